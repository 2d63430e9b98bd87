/*
 * Builds an applet panel that places seven MonitorUI monitors in nested split panes under a
 * toolbar with a refresh-interval combo and a help button. buildUI must run first, because it
 * creates the monitors and splitters that start, stop and the listeners use. In buildUI, defaults
 * for monitor IDs and divider positions are overridden by a per-user settings file, and only then
 * are the monitors created. Refresh changes stop every monitor, store the new rate and restart
 * them all. Divider moves and combo choices are pushed to the hosting page through
 * Client.invokeJScriptMethod.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

public class EventManager extends NSAManagerUI implements ActionListener,
		PropertyChangeListener, SaveUserSettingListener {
	/**
	 * Applet parameter read by start only while refreshRate is still -1.
	 */
	private static final String EVENTS_REFRESH_RATE = "events-refresh-rate";

	/**
	 * Page script function that receives the six divider locations joined by "~".
	 */
	private static final String UPDATE_SPLITTERLOC = "UpdateSplitPaneLoc";

	private static final String TAPE_CHART_CODE = "CHART-TAPE";

	public static final String ALERTS_TABLE_CODE = "11";

	private static final String SAVE_DASHBOARD_SETTINGS = "saveUserDashboardSettings";

	public static final String PROTOCOL_ACTIVITY_PIE = "14";

	public static final String PORT_ACTIVITY_PIE = "999";

	// event viewer monitors
	MonitorUI eventSummary;

	MonitorUI alertsSummary;

	MonitorUI eventsGraph;

	MonitorUI mainEventView;

	MonitorUI lineChart;

	MonitorUI srcDestMon;

	MonitorUI srcProtocolMon;

	/**
	 * A 1x1 minimum size lets a split pane drag a monitor down to almost nothing.
	 */
	private static final Dimension dim = new Dimension(1, 1);

	/**
	 * Slot order: 0 line chart, 1 events graph, 2 alerts summary, 3 event summary, 4 srcDestMon, 5
	 * srcProtocolMon, 6 main event view; buildUI may overwrite these before the monitors are
	 * created.
	 */
	private String[] dashBoardMonIDs = { "1010", "1011", ALERTS_TABLE_CODE,
			"12", PORT_ACTIVITY_PIE, PROTOCOL_ACTIVITY_PIE,
			"9" };

	List DashBoardMonList;

	/**
	 * Divider positions in the same order as the splitters array in buildUI and the string built
	 * by updateDeviderLocation, so a saved string can be read straight back.
	 */
	String[] splitPaneLoc = { "200", "380", "220", "370", "770", "190" };

	String username;

	JButton btnHelp;

	JComboBox comboRefreshInterval;

	/**
	 * Refresh period in milliseconds; -1 means no interval has been chosen yet.
	 */
	private long refreshRate = -1;

	private JSplitPane eventsSplitter;

	private JSplitPane eventViewerSplitter;

	private JSplitPane chartGraphSplitter;

	private JSplitPane summarySplitter;

	private JSplitPane portProtocolSplitter;

	private JSplitPane eventsTableRightMonitorsSplitter;

	public EventManager(JApplet applet) {
		super(applet);
	}

	public void refreshData(JApplet applet) {
	}

	/**
	 * Monitors are stopped before the rate changes and restarted by refreshMonitors; -1 falls back
	 * to 30000, shown as "30 Secs" because the rate is divided by 1000.
	 */
	public void setRefreshInterval(long newRefreshRate) {
		stop();
		refreshRate = (newRefreshRate != -1) ? newRefreshRate : 30000;

		String strRate = "" + (refreshRate / 1000) + " Secs";

		comboRefreshInterval.setSelectedItem(strRate);

		refreshMonitors();
	}

	/**
	 * The controller's interval is set before each of the seven monitors restarts with the same
	 * rate.
	 */
	private void refreshMonitors() {

		// apply the refresh interval to all the monitors of this page
		MonitoringController monController = MonitoringController.getInstance();

		monController.setRefreshInterval(refreshRate, true);

		mainEventView.startRefresh(refreshRate);
		eventSummary.startRefresh(refreshRate);
		alertsSummary.startRefresh(refreshRate);
		lineChart.startRefresh(refreshRate);
		eventsGraph.startRefresh(refreshRate);
		srcDestMon.startRefresh(refreshRate);
		srcProtocolMon.startRefresh(refreshRate);
	}

	public void stop() {

		mainEventView.stopRefresh();
		eventSummary.stopRefresh();
		alertsSummary.stopRefresh();
		lineChart.stopRefresh();
		eventsGraph.stopRefresh();
		srcDestMon.stopRefresh();
		srcProtocolMon.stopRefresh();

	}

	/**
	 * With a valid parameter such as "60000", setRefreshInterval does the first refresh; a missing
	 * or non-numeric one makes Long.valueOf throw NumberFormatException, the rate becomes 30000,
	 * and refreshMonitors runs below without updating the combo.
	 */
	public void start(JApplet applet) {
		// the refresh interval is read from the applet parameter only if no
		// interval has been set yet
		boolean refreshStarted = false;
		try {
			if (refreshRate == -1) {
				String rate = applet.getParameter(EVENTS_REFRESH_RATE);
				try {
					refreshRate = Long.valueOf(rate).longValue();
					setRefreshInterval(refreshRate);
					// call to setRefreshInterval does the first refresh
					refreshStarted = true;
				} catch (NumberFormatException nfe) {
					System.out.println("applet provided invalid refresh rate "
							+ rate);
					nfe.printStackTrace();
					refreshRate = 30000; // something sane if the applet param
											// is invalid
				}
			}
		} catch (Exception ex) {
			applet.showStatus(ex.getMessage());
			ex.printStackTrace();
		}
		if (!refreshStarted)
			refreshMonitors();
	}

	/**
	 * dupMonID refers to the dashBoardMonIDs array itself, so with eight "~" tokens the tokens at
	 * 0, 2, 4 and 6 are written into slots 0 to 3 of the field, and slots 4 to 6 keep their
	 * values; e.g. "a~x~b~y~c~z~d~w" sets the first four slots to a, b, c, d. Any other token
	 * count returns the token array unchanged.
	 */
	private String[] getDashBoardMonitorsList(String dashBoardMons) {

		String[] monIDList = Validations.tokenizeCFGData(dashBoardMons.trim(),
				"~");

		int length = monIDList.length;

		String[] dupMonID = dashBoardMonIDs;

		if (8 == length) {
			dupMonID[0] = monIDList[0];

			dupMonID[1] = monIDList[2];

			dupMonID[2] = monIDList[4];

			dupMonID[3] = monIDList[6];
		} else {

			dupMonID = monIDList;
		}

		return dupMonID;
	}

	public void buildUI(JApplet applet) {
		Container con = this;
		// Row 0 holds the toolbar with horizontal fill and no vertical weight; row 1 takes the
		// split panes and all spare space.
		GridBagConstraints gbc = new GridBagConstraints(0, 0,
				1, 1, // 1x1 grid size
				1.0, 0.0, // any extra wx and wy
				GridBagConstraints.WEST, // alignment
				GridBagConstraints.HORIZONTAL, // fill
				new Insets(0, 0, 0, 0), // insets
				0, 0); // padx, pady
		con.setLayout(new GridBagLayout());
		con.add(getOptionsPanel(), gbc);

		// monitor ids and divider locations are read from the user's saved
		// dashboard settings, if any
		username = applet.getParameter("user-id");
		StringBuffer buffer = new StringBuffer("/cgi-bin/file.cgi?name=userprofiles/");
		buffer.append(username).append(
				"/dashBoardSettings.ext");

		// The file is read as a list of lines: line one holds monitor IDs, an optional line two
		// holds divider locations; an empty list keeps every default.
		List dashBoardDetails = CommonUtils.getConfigDetails(buffer.toString());

		int dashBoardDetailsSize = dashBoardDetails.size();
		if (0 != dashBoardDetailsSize) {
			String[] dupMonID = dashBoardMonIDs;
			if (1 == dashBoardDetailsSize) {
				dupMonID = getDashBoardMonitorsList((String) dashBoardDetails
						.get(0));
			} else if (2 == dashBoardDetailsSize) { // second line holds the
													// splitter locations
				dupMonID = getDashBoardMonitorsList((String) dashBoardDetails
						.get(0));

				String[] splitPaneLocFromFile = Validations
						.tokenizeCFGData((String) dashBoardDetails.get(1), "~");

				// Only exactly six locations replace the defaults, so splitPaneLoc always has six
				// entries and the splitters loop below stays in bounds.
				if (6 == splitPaneLocFromFile.length) {
					splitPaneLoc = splitPaneLocFromFile;
				}
			}

			// Seven IDs replace the array; fewer overwrite only the leading slots, and of more
			// only the first seven are taken.
			if (7 == dupMonID.length) {
				dashBoardMonIDs = dupMonID;
			} else {
				for (int i = 0; i < dupMonID.length && i < dashBoardMonIDs.length; i++) {
					dashBoardMonIDs[i] = dupMonID[i];
				}
			}
		}

		// Monitors are created only after dashBoardMonIDs is final, because each reads its ID from
		// a fixed slot.
		mainEventView = createMainEventView();

		JComponent lineChartsView = getEventsAndLineGraph();

		eventsSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				lineChartsView, mainEventView);
		eventsSplitter.setOneTouchExpandable(true);
		eventsSplitter.setResizeWeight(0.2);
		eventsSplitter.setDividerSize(7);
		// Every splitter reports divider moves to propertyChange, which sends the current layout
		// to the page.
		eventsSplitter.addPropertyChangeListener(
				JSplitPane.DIVIDER_LOCATION_PROPERTY, this);

		eventsTableRightMonitorsSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				eventsSplitter, getRightPaneMonitors());
		eventsTableRightMonitorsSplitter.setOneTouchExpandable(true);
		eventsTableRightMonitorsSplitter.setResizeWeight(0.2);
		eventsTableRightMonitorsSplitter.setDividerSize(7);
		eventsTableRightMonitorsSplitter.addPropertyChangeListener(
				JSplitPane.DIVIDER_LOCATION_PROPERTY, this);

		JComponent summaryView = showSummaryAndAverageEvents(applet);

		// The vertical split puts the events and right-hand monitors above the summary pane,
		// sharing spare height evenly (resize weight 0.5).
		eventViewerSplitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				eventsTableRightMonitorsSplitter, summaryView);
		
		eventViewerSplitter.setOneTouchExpandable(true);
		eventViewerSplitter.setResizeWeight(0.5);
		eventViewerSplitter.setDividerSize(7);
		eventViewerSplitter.addPropertyChangeListener(
				JSplitPane.DIVIDER_LOCATION_PROPERTY, this);

		gbc.gridy++;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;

		con.add(eventViewerSplitter, gbc);
		
		// Index order must match splitPaneLoc; e.g. the default "380" goes to eventViewerSplitter.
		JSplitPane[] splitters = {eventsSplitter, 
				eventViewerSplitter, 
				chartGraphSplitter,
				summarySplitter,
				eventsTableRightMonitorsSplitter,
				portProtocolSplitter};
		int splitterLoc = -1;
		for(int i=0;i<splitPaneLoc.length;i++) {
			splitterLoc = Validations.getIntegerValue(splitPaneLoc[i]);			
			// Zero and negative values are skipped, leaving the split pane's own layout.
			if(splitterLoc > 0 )
				splitters[i].setDividerLocation(splitterLoc);
		}
		

	}

	private MonitorUI createMainEventView() {

		mainEventView = new MonitorUI(dashBoardMonIDs[6], this, true);
		return mainEventView;
	}

	private JComponent getEventsAndLineGraph() {
		lineChart = new MonitorUI(dashBoardMonIDs[0], this, true);
		lineChart.setMinimumSize(dim);
		eventsGraph = new MonitorUI(dashBoardMonIDs[1], this, true);
		eventsGraph.setMinimumSize(dim);
		// The chart gets 70% of any extra height over the events graph.
		chartGraphSplitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, lineChart,
				eventsGraph);
		chartGraphSplitter.setOneTouchExpandable(true);
		chartGraphSplitter.setResizeWeight(0.7);
		chartGraphSplitter.setDividerSize(7);
		chartGraphSplitter.addPropertyChangeListener(
				JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
		return chartGraphSplitter;
	}
	

	private JComponent getRightPaneMonitors() {

		srcDestMon = new MonitorUI(dashBoardMonIDs[4], this, true);
		srcDestMon.setMinimumSize(dim);
		
	
		srcProtocolMon = new MonitorUI(dashBoardMonIDs[5], this, true);
		srcProtocolMon.setMinimumSize(dim);
		
		portProtocolSplitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				srcDestMon, srcProtocolMon);
		portProtocolSplitter.setOneTouchExpandable(true);
		portProtocolSplitter.setResizeWeight(0.7);
		portProtocolSplitter.setDividerSize(7);
		portProtocolSplitter.addPropertyChangeListener(
				JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
		return portProtocolSplitter;
 	}

	private JComponent showSummaryAndAverageEvents(JApplet applet) {
		alertsSummary = new MonitorUI(dashBoardMonIDs[2], this, true);

		eventSummary = new MonitorUI(dashBoardMonIDs[3], this, true);
		eventSummary.setBorder(BorderFactory.createLineBorder(Color.BLACK));

		summarySplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, alertsSummary,
				eventSummary);
		summarySplitter.setOneTouchExpandable(true);
		summarySplitter.setResizeWeight(0.2);
		summarySplitter.setDividerSize(7);
		summarySplitter.addPropertyChangeListener(
				JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
		return summarySplitter;
	}

	

	private JComponent getOptionsPanel() {

		// Each combo item must start with a number of seconds followed by a space, since
		// actionPerformed parses it that way.
		comboRefreshInterval = new JComboBox<>(Constants.refreshTimes);
		comboRefreshInterval.addActionListener(this);

		btnHelp = Utilities.createHelpButton(this);

		JLabel lblNote = new JLabel();
		return Utilities.getHeaderToolBarForEViewerNMonitoring(
				comboRefreshInterval, btnHelp, lblNote);
	}

	public void actionPerformed(ActionEvent e) {

		Object src = e.getSource();

		if (src == comboRefreshInterval) {
			String newInterval = (String) comboRefreshInterval
					.getSelectedItem();

			int index = newInterval.indexOf(' ');

			// "30 Secs" has its space at index 2, giving "30" + "000" = "30000" milliseconds.
			String milliSecs = newInterval.substring(0, index) + "000";

			refreshRate = Long.valueOf(milliSecs).longValue();

			setRefreshInterval(refreshRate);

			Object[] args = { milliSecs };

			// The page script receives the millisecond string, e.g. "30000".
			Client.invokeJScriptMethod(args, "updateEMRefresh");
		} else if (src == btnHelp) {
			Object[] args = { "eventviewer.htm" };
			Client.invokeJScriptMethod(args, "showHelp");
		}
	}

	/**
	 * True only for "1", case ignored.
	 */
	private boolean showNoEvents(String showEvents) {
		// 1 for show no events
		return "1".equalsIgnoreCase(showEvents) ? true
				: false;
	}

	private void updateDeviderLocation() {
		StringBuffer buffer = new StringBuffer();
		// -1 is JSplitPane's location before one is set; the string is sent only once the
		// last-built splitter has a location, e.g. "200~380~220~370~770~190".
		if (portProtocolSplitter.getDividerLocation() != -1) {
			buffer.append(eventsSplitter.getDividerLocation()).append(
					"~").append(
					eventViewerSplitter.getDividerLocation()).append(
					"~").append(
					chartGraphSplitter.getDividerLocation()).append(
					"~").append(
							summarySplitter.getDividerLocation()).append(
									"~").append(
							eventsTableRightMonitorsSplitter.getDividerLocation()).append(
									"~").append(
							portProtocolSplitter.getDividerLocation());
			
			Object[] args = { buffer.toString() };
			Client.invokeJScriptMethod(args, UPDATE_SPLITTERLOC);
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName() == JSplitPane.DIVIDER_LOCATION_PROPERTY) {
			updateDeviderLocation();
		}
	}

	/**
	 * Sends "oldID~newID" to the page script that saves the dashboard choice.
	 */
	public void saveUserDashBoardSettings(String oldMonID, String newMonID) {
		MonitoringController monController = MonitoringController.getInstance();
		
		monController.getMonitorDisplayType(newMonID);
		StringBuffer strArg = new StringBuffer();
		strArg.append(oldMonID).append("~").append(newMonID);

		Object args[] = { strArg.toString() };
		Client.invokeJScriptMethod(args, SAVE_DASHBOARD_SETTINGS);

	}
}
