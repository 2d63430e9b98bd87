import javax.swing.JPanel;

/**
 * Description: Supertype of the views that ViewFactory creates for a monitor's display type:
 * a panel that shows the data of the monitor.
 * Class Name: MonitorView.java
 */
public abstract class MonitorView extends JPanel {
	/**
	 * Shows the reply the monitoring server gave for the monitor.
	 * @param data	- the reply
	 * @param isFromEventMgr	- true in the Event Viewer and its event windows, where an empty
	 * reply (server not reached) keeps what is shown
	 */
	public abstract void updateMonitoringData(String data, boolean isFromEventMgr);
}
