import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: Shows a chart monitor's reply, one "label~value" row a line, as the chart kind
 * its display type names: LINE, BAR, PIE or TAPE (one strip cut in proportion to the values).
 * Class Name: MonitorChartsView.java
 */
public class MonitorChartsView extends MonitorView {
	private static final int MARGIN = 25;

	/** Chart kind, the text after "CHART-" */
	String viewType;

	/** Labels of the rows, in reply order */
	List labels = new ArrayList();

	/** Values (Double) of the rows */
	List values = new ArrayList();

	private boolean isSecondary;

	/**
	 * @param viewType	- LINE, BAR, PIE or TAPE (any case); other kinds draw as LINE
	 * @param monID	- the monitor
	 * @param isSecondary	- true for a small dashboard slot: no value labels
	 * @param updateMonListener	- the MonitorUI that shows the view
	 * @param isFromEventMgr	- true in the Event Viewer
	 */
	public MonitorChartsView(String viewType, String monID, boolean isSecondary,
			UpdateMonitorListener updateMonListener, boolean isFromEventMgr) {
		this.viewType = viewType.toUpperCase();
		this.isSecondary = isSecondary;
		setBackground(Color.WHITE);
	}

	/**
	 * Rows without a '~' or with a value that is no number are skipped.
	 */
	public void updateMonitoringData(String data, boolean isFromEventMgr) {
		if (data.trim().length() == 0 && isFromEventMgr)
			return;
		List newLabels = new ArrayList();
		List newValues = new ArrayList();
		String[] lines = Validations.tokenizeCFGData(data, "\r\n");
		for (int i = 0; i < lines.length; i++) {
			int sep = lines[i].indexOf('~');
			try {
				Double value = Double.valueOf(lines[i].substring(sep + 1).trim());
				if (sep > -1) {
					newLabels.add(lines[i].substring(0, sep).trim());
					newValues.add(value);
				}
			} catch (NumberFormatException nfe) {
				// not a chart row
			}
		}
		labels = newLabels;
		values = newValues;
		repaint();
	}

	private static Color getColor(int i) {
		return (Color) EventViewerRenderer.colorMap.get(String.valueOf(i % 8));
	}

	private double getValue(int i) {
		return ((Double) values.get(i)).doubleValue();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.BLACK);
		if (values.isEmpty()) {
			g2.drawString(UIResources.getString("NoMonitorData"), MARGIN, MARGIN);
			return;
		}
		int w = getWidth() - 2 * MARGIN;
		int h = getHeight() - 2 * MARGIN;
		double max = 0;
		double total = 0;
		for (int i = 0; i < values.size(); i++) {
			max = Math.max(max, getValue(i));
			total += getValue(i);
		}
		if ("PIE".equals(viewType) || "TAPE".equals(viewType)) {
			int legendX = drawShares(g2, w, h, total);
			for (int i = 0; i < labels.size(); i++) {
				g2.setColor(getColor(i));
				g2.fillRect(legendX, MARGIN + i * 16, 10, 10);
				g2.setColor(Color.BLACK);
				g2.drawString(labels.get(i) + (isSecondary ? "" : " (" + Math.round(getValue(i))
						+ ")"), legendX + 14, MARGIN + i * 16 + 10);
			}
			return;
		}
		// axes
		g2.drawLine(MARGIN, MARGIN, MARGIN, MARGIN + h);
		g2.drawLine(MARGIN, MARGIN + h, MARGIN + w, MARGIN + h);
		if (max <= 0)
			max = 1;
		g2.drawString(String.valueOf(Math.round(max)), 2, MARGIN + 10);
		int n = values.size();
		int step = w / n;
		FontMetrics fm = g2.getFontMetrics();
		int prevX = -1;
		int prevY = -1;
		for (int i = 0; i < n; i++) {
			int valH = (int) (getValue(i) / max * (h - 15));
			int x = MARGIN + i * step;
			if ("BAR".equals(viewType)) {
				g2.setColor(getColor(i));
				g2.fillRect(x + step / 6, MARGIN + h - valH, step * 2 / 3, valH);
			} else {
				x += step / 2;
				g2.setColor(getColor(2));
				g2.fillOval(x - 3, MARGIN + h - valH - 3, 6, 6);
				if (prevX != -1)
					g2.drawLine(prevX, prevY, x, MARGIN + h - valH);
				prevX = x;
				prevY = MARGIN + h - valH;
				x -= step / 2;
			}
			g2.setColor(Color.BLACK);
			String label = (String) labels.get(i);
			if (fm.stringWidth(label) < step)
				g2.drawString(label, x + (step - fm.stringWidth(label)) / 2, MARGIN + h + 15);
			if (!isSecondary)
				g2.drawString(String.valueOf(Math.round(getValue(i))), x + step / 3,
						MARGIN + h - valH - 5);
		}
	}

	/**
	 * Draws the pie, or the tape strip, and returns where a legend may start.
	 */
	private int drawShares(Graphics2D g2, int w, int h, double total) {
		if (total <= 0)
			total = 1;
		boolean isPie = "PIE".equals(viewType);
		int size = isPie ? Math.max(Math.min(w, h), 10) : 0;
		int stripW = w * 2 / 3;
		double start = 0;
		for (int i = 0; i < values.size(); i++) {
			double share = getValue(i) / total;
			g2.setColor(getColor(i));
			if (isPie) {
				int from = (int) Math.round(start * 360);
				g2.fillArc(MARGIN, MARGIN, size, size, from,
						(int) Math.round((start + share) * 360) - from);
			} else {
				g2.fillRect(MARGIN + (int) (start * stripW), MARGIN, (int) Math.ceil(share * stripW),
						30);
			}
			start += share;
		}
		return MARGIN + (isPie ? size : stripW) + 15;
	}
}
