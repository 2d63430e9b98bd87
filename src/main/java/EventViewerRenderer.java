/*
 * Renders cells of event monitor tables, colouring each cell from a severity code, giving HTML
 * tooltips to long-text columns and replacing priority values with names. The severity comes from
 * the last column when its ID is FD_PRIORITY; otherwise monitor "12" derives it from the column
 * position, and other monitors shade odd rows gray. Codes missing from colorMap fall back to
 * white, or blue when selected.
 */
import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class EventViewerRenderer extends DefaultTableCellRenderer {
	/**
	 * Only "12" changes how severity is chosen.
	 */
	String monitorID = "0";

	private static final String SETGRAY = "Gray";

	/**
	 * Keys "0" to "7" are severity codes; "Gray" marks the odd-row shading.
	 */
	static Map colorMap = new HashMap(8);

	static {
		colorMap.put("0", new Color(255, 0, 0));
		colorMap.put("1", new Color(255, 155, 255));
		colorMap.put("2", new Color(121, 155, 255));
		colorMap.put("3", new Color(251, 236, 133));
		colorMap.put("4", new Color(255, 153, 51));
		colorMap.put("5", new Color(0, 204, 51));
		colorMap.put("6", new Color(168, 230, 230));
		colorMap.put("7", new Color(128, 128, 192));
		colorMap.put(SETGRAY, new Color(232, 232, 232));
	}

	public EventViewerRenderer() {
		this("0");
	}

	public EventViewerRenderer(String monID) {
		this.monitorID = monID;
	}

	/*
	 * Tooltip is written for the first of the native log string shown in a
	 * table cell This code will ambigious when the column starts with two/more
	 * columname with similar startwith characteristics
	 */
	public static String getEventToolTip(String colName, String rowValue) {
		// A column matches when its name is a listed prefix followed directly by '^', e.g.
		// "FD_NATIVELOG^Log"; a bare "FD_ATTACK" has no character there, so charAt throws and the
		// match is skipped. No match returns null, which clears the cell's tooltip.
		String[] toolTipCols = { "FD_EVENTDESC",
				"FD_NATIVELOG", "FD_ATTACKDETAILS",
				"FD_VIRUSDETAILS", "FD_ATTACK" };
		String toolTipText = null;
		for (int i = 0; i < toolTipCols.length; i++) {
			if (!colName.startsWith(toolTipCols[i]))
				continue;

			try {
				if ('^' == colName
						.charAt(toolTipCols[i].length())) {
					toolTipText = generateToolTipText(rowValue);
					break;
				}
			} catch (IndexOutOfBoundsException ibe) {
				// column name has no separator after the prefix; ignored
			}
		}
		return toolTipText;
	}

	public Component getTableCellRendererComponent(JTable tblEvents,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int col) {
		Component comp = super.getTableCellRendererComponent(tblEvents, value,
				isSelected, hasFocus, row, col);

		TableModel model = tblEvents.getModel();

		String severity = getSeverityCode(model, row, col);

		Color bgColor = null;

		if (null != severity) {

			bgColor = (Color) colorMap.get(severity);
		}

		String colName = model.getColumnName(col);
		String toolTiptext = getEventToolTip(colName,
				(String) model.getValueAt(row, col));
		((JLabel) comp).setToolTipText(toolTiptext);

		if (colName.indexOf("FD_PRIORITY") > -1) {
			String severityVal = ((String) model.getValueAt(row, col)).trim();
			((JLabel) comp).setText(MonitorTableView.setPriorityName(
					severityVal, -1));
		}

		if (bgColor != null) {
			comp.setBackground(bgColor);

			// The light yellow "3" and light cyan "6" backgrounds get blue text when selected
			// instead of white.
			Color fgColor = isSelected ? Color.WHITE : Color.BLACK;

			if (severity.equals("3") || severity.equals("6")
					|| severity.equalsIgnoreCase("Error")) {
				fgColor = isSelected ? Color.BLUE : Color.BLACK;
			}

			// A selected gray row turns blue so the selection stays visible.
			if (severity.equals(SETGRAY)) {
				bgColor = (isSelected) ? Color.BLUE : bgColor;
			}

			comp.setBackground(bgColor);

			comp.setForeground(fgColor);
		} else {
			comp.setBackground(isSelected ? Color.BLUE : Color.WHITE);

			comp.setForeground(isSelected ? Color.WHITE : Color.BLACK);
		}

		return comp;
	}

	private String getSeverityCode(TableModel model, int row, int col) {

		String severity = "";

		int lastColIndex = model.getColumnCount() - 1;
		String colName = model.getColumnName(lastColIndex);

		int idNameSeperator = colName.indexOf('^');

		String colId = (idNameSeperator != -1) ? (colName.substring(0,
				idNameSeperator)) : colName;

		if ("FD_PRIORITY".equals(colId)) {
			severity = (String) model.getValueAt(row, lastColIndex);
		} else {

			colName = model.getColumnName(col);

			// For monitor 12, column 3 gives "1" (pink); columns 0 and 1 give negative codes with
			// no colour.
			int rescol = col - 2;

			if (monitorID.equals("12")) {
				severity = Integer.toString(rescol);
			} else {
				// Even rows keep "", which has no colour entry and so renders white.
				if (row % 2 == 1)
					severity = SETGRAY;

			}
		}

		return severity;
	}

	public static String generateToolTipText(String value) {

		value = value.trim();

		// Escaping '<' keeps the cell text from being read as HTML tags inside the tooltip markup.
		value = value.replaceAll("<", "&#60;");

		int length = value.length();

		// Width scales with text length up to 80 characters, e.g. 40 characters gives 40*500/80 =
		// 250 pixels; longer text is capped at 500.
		length = (length > 80) ? 500 : (length * 500) / 80;

		StringBuffer toolText = new StringBuffer(
				"<HTML><body><table width =" + length + "><tr><td>&nbsp;");

		toolText.append(value).append("&nbsp; </td></tr></table></body></html>");
		

		return toolText.toString();
	}

}
