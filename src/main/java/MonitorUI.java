import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Description: One monitor on screen: a toolbar with its name and the view that ViewFactory
 * makes for its display type. A timer reloads the monitor's data from the monitoring server.
 * In an Event Viewer slot the toolbar offers the other monitors; a table monitor's toolbar
 * opens a snapshot events window (TopologyViewEvents).
 * Class Name: MonitorUI.java
 */
public class MonitorUI extends JPanel implements UpdateMonitorListener, ActionListener {
	/** True in an events window, which keeps its own filtered view when the monitor changes */
	public boolean bTopologyEventView = false;

	private String monID;

	private SaveUserSettingListener saveListener;

	private boolean isFromEventMgr;

	private boolean isSnap;

	MonitorView view;

	/** What the centre shows: the view, or a note that there is none */
	private JComponent content;

	private JToolBar toolBar;

	private JLabel lblTitle;

	/** Monitors offered in an Event Viewer slot; null elsewhere */
	JComboBox comboMonitors;

	private List comboIDs;

	private boolean bFillingCombo;

	JButton btnSnapshot;

	private Timer timer;

	/** Interval in force, -1 while stopped */
	private long refreshRate = -1;

	/**
	 * A monitor in an Event Viewer slot (listener given) or in a Monitoring Center (null).
	 * @param monID	- the monitor
	 * @param listener	- told when the user puts another monitor into the slot
	 * @param isFromEventMgr	- true in the Event Viewer
	 */
	public MonitorUI(String monID, SaveUserSettingListener listener, boolean isFromEventMgr) {
		super(new BorderLayout());
		this.monID = monID;
		this.saveListener = listener;
		this.isFromEventMgr = isFromEventMgr;
		createToolBar();
		MonitoringController.getInstance().addMonitorChangeListener(monID, this);
		buildView();
	}

	/**
	 * A monitor showing a table view made elsewhere (an events window).
	 * @param monID	- the monitor
	 * @param monView	- the view
	 * @param isSnap	- true for a snapshot, which startRefresh leaves as it is
	 */
	public MonitorUI(String monID, MonitorTableView monView, boolean isSnap) {
		super(new BorderLayout());
		this.monID = monID;
		this.isSnap = isSnap;
		this.isFromEventMgr = monView.isFromEventMgr();
		createToolBar();
		MonitoringController.getInstance().addMonitorChangeListener(monID, this);
		setView(monView);
	}

	private void createToolBar() {
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBackground(Constants.TOOLBAR_BGCLR);
		lblTitle = Utilities.createBoldLabel("");
		if (saveListener != null) {
			comboMonitors = new JComboBox();
			comboMonitors.addActionListener(this);
			toolBar.add(comboMonitors);
		} else {
			toolBar.add(lblTitle);
		}
		toolBar.add(Box.createHorizontalGlue());
		btnSnapshot = Utilities.createButton(UIResources.getString("MonitorSnapshot"), this);
		toolBar.add(btnSnapshot);
		add(toolBar, BorderLayout.NORTH);
	}

	/**
	 * Makes the view for the monitor's display type, showing the data last fetched for it.
	 */
	private void buildView() {
		MonitoringController mc = MonitoringController.getInstance();
		String displayType = mc.getMonitorDisplayType(monID);
		MonitorView newView = displayType == null ? null : ViewFactory.createMonitorView(
				displayType, monID, saveListener != null, this, isFromEventMgr);
		if (newView != null)
			newView.updateMonitoringData(mc.getMonitorEventsData(monID), isFromEventMgr);
		setView(newView);
		updateMonitorName(mc.getMonitorName(monID));
		if (comboMonitors != null)
			fillMonitorCombo();
	}

	private void setView(MonitorView newView) {
		if (content != null)
			remove(content);
		view = newView;
		content = view != null ? (JComponent) view : new JLabel(
				UIResources.getString("MonitorNotAvailable"), SwingConstants.CENTER);
		add(content, BorderLayout.CENTER);
		btnSnapshot.setVisible(view instanceof MonitorTableView);
		revalidate();
		repaint();
	}

	private void fillMonitorCombo() {
		MonitoringController mc = MonitoringController.getInstance();
		bFillingCombo = true;
		comboMonitors.removeAllItems();
		comboIDs = mc.getMonitorIDs();
		for (int i = 0; i < comboIDs.size(); i++)
			comboMonitors.addItem(mc.getMonitorName((String) comboIDs.get(i)));
		comboMonitors.setSelectedIndex(comboIDs.indexOf(monID));
		bFillingCombo = false;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnSnapshot) {
			new TopologyViewEvents((MonitorTableView) view, true);
		} else if (!bFillingCombo && comboMonitors.getSelectedIndex() > -1) {
			String newID = (String) comboIDs.get(comboMonitors.getSelectedIndex());
			if (!newID.equals(monID)) {
				String oldID = monID;
				MonitoringController mc = MonitoringController.getInstance();
				mc.removeMonitorChangeListener(oldID, this);
				monID = newID;
				mc.addMonitorChangeListener(newID, this);
				rebuild();
				saveListener.saveUserDashBoardSettings(oldID, newID);
			}
		}
	}

	private void rebuild() {
		buildView();
		if (refreshRate != -1)
			startRefresh(refreshRate);
	}

	/**
	 * Reloads the data now and then every ms milliseconds; a snapshot stays as it is.
	 */
	public void startRefresh(long ms) {
		if (isSnap)
			return;
		stopRefresh();
		refreshRate = ms;
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			public void run() {
				refreshData();
			}
		}, 0, ms);
	}

	/**
	 * As startRefresh(ms); register true registers this monitor with the controller again.
	 */
	public void startRefresh(long ms, boolean register) {
		if (register)
			MonitoringController.getInstance().addMonitorChangeListener(monID, this);
		startRefresh(ms);
	}

	/**
	 * Stops the reloading; the monitor stays registered with the controller.
	 */
	public void stopRefresh() {
		if (timer != null)
			timer.cancel();
		timer = null;
		refreshRate = -1;
	}

	/**
	 * As stopRefresh(); unregister true also drops the registration with the controller.
	 */
	public void stopRefresh(boolean unregister) {
		stopRefresh();
		if (unregister)
			MonitoringController.getInstance().removeMonitorChangeListener(monID, this);
	}

	/**
	 * Runs on the timer's thread: fetches the data, then shows it on the event thread unless
	 * the monitor was changed meanwhile.
	 */
	private void refreshData() {
		final String fetchedID = monID;
		final String data = MonitoringController.getInstance().fetchMonitorData(fetchedID);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (view != null && fetchedID.equals(monID))
					view.updateMonitoringData(data, isFromEventMgr);
			}
		});
	}

	/**
	 * The monitor shown; in an Event Viewer slot it changes when the user picks another.
	 */
	public String getMonitorID() {
		return monID;
	}

	/**
	 * Reads the monitor list again and rebuilds the view for the monitor's (new) name and type;
	 * an events window keeps its view.
	 */
	public void monitorMetaDataChanged(String monID) {
		MonitoringController.getInstance().loadMonitorList();
		if (!bTopologyEventView)
			rebuild();
	}

	/**
	 * The toolbar: the monitor's name (or, in a slot, the monitors to pick from) and Snapshot.
	 */
	public JComponent getToolBar() {
		return toolBar;
	}

	/**
	 * Shows the name as the monitor's title.
	 */
	public void updateMonitorName(String name) {
		lblTitle.setText(name);
	}
}
