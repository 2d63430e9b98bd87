import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Description: Shows an EPSDIAL monitor's reply, the events per second, as a dial whose scale
 * grows by powers of ten with the value.
 * Class Name: MonitorEPSView.java
 */
public class MonitorEPSView extends MonitorView implements EPSChangeListener {
	/** Events per second shown */
	double eps = 0;

	/** Text shown under the value */
	String info = "";

	/**
	 * @param updateMonListener	- the MonitorUI that shows the view
	 * @param isFromEventMgr	- true in the Event Viewer
	 */
	public MonitorEPSView(UpdateMonitorListener updateMonListener, boolean isFromEventMgr) {
		setBackground(Color.WHITE);
	}

	public void updateMonitoringData(String data, boolean isFromEventMgr) {
		if (data.trim().length() == 0 && isFromEventMgr)
			return;
		updateEPSView(data.trim());
	}

	/**
	 * Takes the EPS text: the rate, optionally followed by '~' and a note (such as the
	 * collector taken over by failover) shown under the value. Text that is no number gives 0.
	 */
	public void updateEPSView(String failoverInfo) {
		int sep = failoverInfo.indexOf('~');
		String rate = sep > -1 ? failoverInfo.substring(0, sep) : failoverInfo;
		info = sep > -1 ? failoverInfo.substring(sep + 1).trim() : "";
		try {
			eps = Double.parseDouble(rate.trim());
		} catch (NumberFormatException nfe) {
			eps = 0;
		}
		repaint();
	}

	/**
	 * Top of the scale: the least power of ten, 100 at the least, not below the value.
	 */
	private static long getDialMax(double value) {
		long max = 100;
		while (max < value)
			max *= 10;
		return max;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int size = Math.max(Math.min(getWidth() - 20, 2 * (getHeight() - 50)), 40);
		int x = (getWidth() - size) / 2;
		int y = 15;
		long max = getDialMax(eps);
		// green, yellow and red thirds of the half circle, left to right
		String[] bands = { "5", "3", "0" };
		g2.setStroke(new BasicStroke(8));
		for (int i = 0; i < bands.length; i++) {
			g2.setColor((Color) EventViewerRenderer.colorMap.get(bands[i]));
			g2.drawArc(x, y, size, size, 180 - i * 60, -60);
		}
		g2.setStroke(new BasicStroke(1));
		g2.setColor(Color.BLACK);
		g2.drawString("0", x, y + size / 2 + 15);
		String strMax = String.valueOf(max);
		g2.drawString(strMax, x + size - g2.getFontMetrics().stringWidth(strMax), y + size / 2 + 15);
		double angle = Math.PI * (1 - Math.min(eps, max) / max);
		int cx = x + size / 2;
		int cy = y + size / 2;
		g2.setStroke(new BasicStroke(3));
		g2.drawLine(cx, cy, cx + (int) (Math.cos(angle) * size * 0.45),
				cy - (int) (Math.sin(angle) * size * 0.45));
		g2.setStroke(new BasicStroke(1));
		String value = Math.round(eps) + " " + UIResources.getString("EPS");
		g2.drawString(value, cx - g2.getFontMetrics().stringWidth(value) / 2, cy + 20);
		g2.drawString(info, cx - g2.getFontMetrics().stringWidth(info) / 2, cy + 35);
	}
}
