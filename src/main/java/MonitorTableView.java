import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Description: Shows a table monitor's reply: the first line names the columns
 * ("FD_CODE^Label~..."), each further line is a row, fields separated by '~'. Rows are kept when
 * they pass the severity filter and showEvent; cells are drawn by EventViewerRenderer.
 * Class Name: MonitorTableView.java
 */
public class MonitorTableView extends MonitorView {
	private static final String PRIORITY_COL = "FD_PRIORITY";

	/** Id of the monitor shown */
	String monID;

	/**
	 * Items "FD_CODE^Label=value" or "FD_CODE=value", each ending in '~' or ','; "-" shows all
	 * rows, a leading '!' negates the items.
	 */
	String filters = "-";

	/** Severity code "0".."7" whose rows alone are shown; -1 shows all */
	int severityfilter = -1;

	private boolean bFromEventMgr;

	private String monitoringData = "";

	private DefaultTableModel model;

	JTable table;

	private JPanel pnlTop;

	private JLabel lblFilter;

	/**
	 * View made by ViewFactory for a TABLE monitor.
	 * @param monID	- the monitor
	 * @param updateMonListener	- the MonitorUI that shows the view
	 * @param isFromEventMgr	- true in the Event Viewer
	 */
	public MonitorTableView(String monID, UpdateMonitorListener updateMonListener,
			boolean isFromEventMgr) {
		this(monID, "-", false, isFromEventMgr);
	}

	/**
	 * View of an events window.
	 * @param monID	- the monitor
	 * @param filter	- the filter string (see filters)
	 * @param isSelFilterShown	- true to show the filter in force above the table
	 * @param isFromEventMgr	- true when the rows are events of the Event Viewer
	 */
	public MonitorTableView(String monID, String filter, boolean isSelFilterShown,
			boolean isFromEventMgr) {
		setLayout(new BorderLayout());
		this.monID = monID;
		this.filters = filter;
		this.bFromEventMgr = isFromEventMgr;
		model = new DefaultTableModel() {
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		table = new JTable(model);
		table.setDefaultRenderer(Object.class, new EventViewerRenderer(monID));
		table.getTableHeader().setDefaultRenderer(new MonitoringTableHeaderRenderer());
		table.getTableHeader().setReorderingAllowed(false);
		pnlTop = new JPanel(new BorderLayout());
		if (isSelFilterShown) {
			lblFilter = new JLabel();
			pnlTop.add(lblFilter, BorderLayout.SOUTH);
		}
		add(pnlTop, BorderLayout.NORTH);
		add(Utilities.getScrollerForTable(table));
	}

	/**
	 * Decides whether a row that passed the severity filter is shown. filteredCols holds
	 * "FD_CODE^Label=value" for each column the filter string names. Every row is shown here;
	 * events windows override this.
	 */
	protected boolean showEvent(List filteredCols, boolean isNegated) {
		return true;
	}

	/**
	 * Name of a severity code "0".."7" (emergency to debug); other text is returned as it is.
	 * @param severity	- the code
	 * @param maxChars	- longest name returned, -1 for the whole name
	 */
	public static String setPriorityName(String severity, int maxChars) {
		String name = severity;
		int code = Validations.getIntegerValue(severity);
		if (code >= 0 && code * 2 < Constants.eventSeverityImages.length) {
			name = Constants.eventSeverityImages[code * 2];
		}
		if (maxChars > 0 && name.length() > maxChars) {
			name = name.substring(0, maxChars);
		}
		return name;
	}

	/**
	 * Loads the monitor's data from the server now and shows it with the filters in force.
	 */
	public void upDateViewEvents(String monID) {
		this.monID = monID;
		if (lblFilter != null) {
			String shown = "-".equals(filters) ? "" : filters.replaceAll("[A-Z_]+\\^", "");
			lblFilter.setText(UIResources.getString("SelectedFilter") + ": " + shown);
		}
		updateMonitoringData(MonitoringController.getInstance().fetchMonitorData(monID),
				bFromEventMgr);
	}

	/**
	 * The monitor's name from the monitor list.
	 */
	public String getMonitorName() {
		return MonitoringController.getInstance().getMonitorName(monID);
	}

	/**
	 * True in the Event Viewer and its event windows.
	 */
	public boolean isFromEventMgr() {
		return bFromEventMgr;
	}

	/**
	 * The reply shown last.
	 */
	public String getMonitoringData() {
		return monitoringData;
	}

	/**
	 * Puts the monitor's toolbar above the table.
	 */
	public void setToolBar(JComponent toolBar) {
		pnlTop.add(toolBar, BorderLayout.NORTH);
		revalidate();
	}

	public void updateMonitoringData(String data, boolean isFromEventMgr) {
		if (data.trim().length() == 0 && isFromEventMgr && model.getColumnCount() > 0)
			return;
		monitoringData = data;
		List lines = CommonUtils.tokenizeCFGData(data, "\r\n");
		String[] cols = new String[0];
		List rows = new ArrayList();
		if (!lines.isEmpty()) {
			cols = (String[]) CommonUtils.getTokenizedData((String) lines.get(0), "~").toArray(
					new String[0]);
			int prioCol = -1;
			// the key each column is filtered by, null when the filter string names it not:
			// an item may name the column in full or by its id alone
			String[] keys = new String[cols.length];
			for (int i = 0; i < cols.length; i++) {
				if (cols[i].startsWith(PRIORITY_COL))
					prioCol = i;
				int sep = cols[i].indexOf('^');
				String key = (sep == -1 || filters.indexOf(cols[i] + "=") > -1) ? cols[i]
						: cols[i].substring(0, sep);
				if (!"-".equals(filters) && filters.indexOf(key + "=") > -1)
					keys[i] = key;
			}
			boolean isNegated = filters.startsWith("!");
			for (int i = 1; i < lines.size(); i++) {
				List fields = CommonUtils.getTokenizedData((String) lines.get(i), "~");
				String[] row = new String[cols.length];
				List filteredCols = new ArrayList();
				for (int c = 0; c < cols.length; c++) {
					row[c] = c < fields.size() ? (String) fields.get(c) : "";
					if (keys[c] != null)
						filteredCols.add(keys[c] + "=" + row[c]);
				}
				boolean isSeverityShown = severityfilter == -1 || prioCol == -1
						|| String.valueOf(severityfilter).equals(row[prioCol]);
				if (isSeverityShown && showEvent(filteredCols, isNegated))
					rows.add(row);
			}
		}
		model.setDataVector((Object[][]) rows.toArray(new Object[0][]), cols);
	}
}
