import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Description: It Creates TableView(MonitorTableView) for Event Viewer on Topology
 * Class Name: TopologyViewEvents.java
 * 
 */

public class TopologyViewEvents extends JFrame{	
	public MonitorUI monitor;
	public MonitorTableView monView;
	String filterStr =  "-";
	
	public TopologyViewEvents(String monID, long refreshRate, String filters, boolean isSnap,int priority) {
			
			createViewEvents(monID, refreshRate, filters, isSnap,priority,false);
	}
	
	public TopologyViewEvents(String monID, long refreshRate, String filters, boolean isSnap,boolean isSelFilterShown) {
		
		createViewEvents(monID, refreshRate, filters, isSnap,-1,isSelFilterShown);
	}
	
	public void createViewEvents(String monID, long refreshRate, String filters, boolean isSnap,int priority,final boolean isSelFilterShown) {
		// Check for Events
		filterStr =  filters;
		// filters must not be null; only an exact "-" means show all events.
		final boolean showAllEvents = filterStr.equals("-");
		// Add Table
		monView = new MonitorTableView(monID,filterStr,isSelFilterShown,true) {
			/**
			* checks each Event Details with the respective Filters Selected
			* On Each Row selected Apply check for Filter , if it Satisfy returns True else False
			*/
			protected boolean showEvent(List filteredCols, boolean isNegated) {
				// Every event passes when the filter string is "-" or no filtered columns are
				// given. Otherwise each column must pass the checks below before the inherited
				// check runs.
				if (! showAllEvents && filteredCols.isEmpty() == false) {
					for (Iterator iter = filteredCols.iterator(); iter.hasNext();) {
						String currCol = (String) iter.next();
						currCol = currCol.trim();
						if (currCol.indexOf("FD_GROUP") > -1) {
							StringBuffer grpColFilter = new StringBuffer();
							grpColFilter.append("FD_GROUP").append('^').append("Group="); 
							int grpColFilterLen = grpColFilter.length(); 
							// The group name lies between "FD_GROUP^Group=" and the next "~", or
							// the next "," if there is no "~". For "FD_GROUP^Group=Core~x" the
							// name is "Core".
							int grpStart = filterStr.indexOf(grpColFilter.toString());
							int grpEnd = filterStr.indexOf("~", grpStart + grpColFilterLen);
							if (grpEnd == -1) {
								grpEnd = filterStr.indexOf(",", grpStart + grpColFilterLen);
							}
							if (grpEnd != -1) {
								String groupName = filterStr.substring(grpStart + grpColFilterLen, grpEnd); 
								// Hide the row when its group column lacks the name, or, when
								// negated, when it contains it.
								if (((currCol.indexOf(groupName) < 0) && (isNegated == false)) || ((currCol.indexOf(groupName) >= 0) && (isNegated == true))) {
									return false;
								}
							}
						}
						else{
						// The trailing separator stops a value from matching a longer filter value
						// that starts with it, so "Den" does not match "Deny~".
						String filterTilde = currCol + "~";
						String filterComma = currCol + ",";
						if (currCol.indexOf("FD_DATETIME")>-1){
							continue;
						}
						// A true result here hides the row.
						boolean isExist = isStringExists(filterStr,filterTilde,filterComma,isNegated);
						if (isExist){
							return false;
						}
						}
					}
					return super.showEvent(filteredCols, isNegated);
				}
				return true;
				
		}
		};
		// Always Add ToolBar on Top of View
		monitor = new MonitorUI(monID, monView, isSnap);
		//Set Toolbar on the View
		monView.setToolBar(monitor.getToolBar());
		monitor.bTopologyEventView = true;
		monView.filters = filterStr;
		monView.severityfilter = priority;
		long monQID =CommonUtils.convertStringToLong(monID);
		monView.upDateViewEvents(monID);
		// Only IDs above 10000 get the generic viewer title; 10000 itself keeps the monitor name.
		monitor.updateMonitorName(monQID > 10000L ? UIResources.getString("TXT_EVENTVIEWER")
				: monView.getMonitorName());
		// Add Title Image
		ImageIcon icon = Utilities.getImageIcon("Monitoring-Topbg.JPG");
		if (icon != null) {
			getContentPane().add(new JLabel(icon, SwingConstants.LEFT), BorderLayout.NORTH);
		}
		setTitle(UIResources.getString("EventsView"));
		getContentPane().add(monitor);
		ImageIcon imgIcon = Utilities.getImageIcon("pdtIcon.gif");
		if(imgIcon != null){
			setIconImage(imgIcon.getImage());
		}
		// Set Bounds
		setBounds(25, 60, 650, 500);
		// Add Current window Close
		addWindowListener(new WindowAdapter() {
			// A JFrame hides on close by default, so the refresh must be stopped here.
			public void windowClosing(WindowEvent we) {
				monitor.stopRefresh(true);
			}
		});
		if (! isSnap) {
			// IDs below 10000 start a one-second refresh and stop it before the refresh rate below
			// is applied.
			if (monQID < 10000L) {
				resetRefresh(1000);
				// Stop Refresh
				monitor.stopRefresh(true);
			}
			resetRefresh(refreshRate);
		}

		// Show Window
		setVisible(true);
	}
	
	/**
	 * Creates Events View from an existing Monitor Table View
	 * @param monView
	 * @param isSnap
	 */
	public TopologyViewEvents(MonitorTableView monView,boolean isSnap){
		// monView here is the parameter; its data goes into this window's view, built by this call.
		this( monView.monID ,MonitoringController.getInstance().getRefreshInterval(), monView.filters,isSnap,monView.severityfilter);
		MonitoringController mc = MonitoringController.getInstance();
		//Checking for Monitoring Data
		String eventsData= mc.getMonitorEventsData(monView.monID);
		if ("".equals(eventsData)){
			this.monView.updateMonitoringData(eventsData, monView.isFromEventMgr());
		}else{
			this.monView.updateMonitoringData(monView.getMonitoringData(), monView.isFromEventMgr());
		}
	}
	/**
	 * Reset Refresh Time
	 * @param refreshRate
	 */
	public void resetRefresh(long refreshRate) {
		// Apply Time
		monitor.startRefresh(refreshRate, true);
	}
	/**
	 * Checking for String found or not
	 * @param mainString
	 * @param searchStr1	- Check for String 1
	 * @param searchStr2	- Check for String 2
	 * @param isNegated
	 * @return
	 */
	public boolean isStringExists(String mainString,String searchStr1, String searchStr2,boolean isNegated){
		// Case is ignored. Without negation the result is true when neither "value~" nor "value,"
		// occurs in mainString; with negation it is true when either one occurs.
		mainString = mainString.toLowerCase();
		searchStr1 = searchStr1.toLowerCase();
		searchStr2 = searchStr2.toLowerCase();
		boolean isExist;
		if (!isNegated){
			isExist = mainString.indexOf(searchStr1) == -1
					&& mainString.indexOf(searchStr2) == -1;
		}else{
			isExist = mainString.indexOf(searchStr1) > -1
					|| mainString.indexOf(searchStr2) > -1;
		}
		return isExist;
	}
}
