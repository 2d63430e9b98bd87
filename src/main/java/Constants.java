import java.awt.Color;

/**
 * Description: Colours, table columns and other fixed values shared by the managers.
 * Class Name: Constants.java
 */
public class Constants {

	/** Background of the tool bars, command bars and the severity legend (a light colour) */
	public static final Color TOOLBAR_BGCLR = new Color(222, 231, 247);

	/** Background of the main tool bar and of the alert form panels */
	public static final Color CMD_BAR_BGCLR = new Color(238, 242, 250);

	/** Band behind the white header texts (a dark colour) */
	public static final Color ESA_THEME_COLOR = new Color(23, 70, 150);

	/** Columns of the devices tree table; 10 entries, one per column type of DeviceTreeModel */
	public static final String[] DEVICE_TABLE_COLS = {
		"Devices", "Type", "Location", "License", "Monitoring",
		"Applied Groups", "Applied Policy", "Internal IP", "External IP", "Device ID"
	};

	/** Columns of the groups tree table; 9 entries. Column 5 must stay "Host Name" (GroupsManager) */
	public static final String[] GROUPS_TABLE_COLS = {
		"Groups", "Monitoring", "Type", "Location", "Internal IP",
		"Host Name", "External IP", "Device ID", "Applied Groups"
	};

	/** Columns of the hosts tree table; 10 entries, one per column type of HostsTreeModel */
	public static final String[] HOST_TABLE_COLS = {
		"Hosts", "Type", "Location", "Licence", "Monitoring",
		"Applied Groups", "Applied Policy", "Host Name", "IP Address", "User Name"
	};

	/** Words not allowed in a location; lower case, matched as substrings of the lower-cased input */
	public static final String[] INVALID_STR_LOCATION = {
		"script", "iframe", "applet", "onload", "onerror", "onmouseover"
	};

	/** Severity legend: label and image name pairs, from Emergency (0) to Debug (7) */
	public static final String[] eventSeverityImages = {
		"Emergency", "firewall_icon_emergency.gif",
		"Alert", "firewall_icon_alert.gif",
		"Critical", "firewall_icon_critical.gif",
		"Error", "firewall_icon_error.gif",
		"Warning", "firewall_icon_warn.gif",
		"Notice", "firewall_icon_notice.gif",
		"Info", "firewall_icon_info.gif",
		"Debug", "firewall_icon_debug.gif"
	};

	/** Items of the refresh interval combos, "<seconds> Secs"; "30 Secs" is the default */
	public static final String[] refreshTimes = {
		"10 Secs", "20 Secs", "30 Secs", "60 Secs", "120 Secs", "300 Secs", "600 Secs"
	};

	/** Columns of the forensic description table: property name and value */
	public static final String[] forensicDescriptionheaders = {
		"Property", "Value"
	};

	/** Pairs of tool bar command name and icon file, as in Client's tool bar */
	public static final String[] toolBarMetaData = {
		"CMD_OPTIONS", "Options_Np1.gif",
		"CMD_APP_STATUS", "Appstatus_Np1.gif",
		"CMD_USR_MGR", "UserManager_Np1.gif",
		"CMD_LICENSE_MGR", "Licensing_Np1.gif",
		"CMD_ASSETS", "Assetviewer_Np1.gif",
		"CMD_IR", "InstantReports_Np1.gif",
		"CMD_MONITORING", "monitors_Np1.gif",
		"CMD_TOPOLOGY", "topology_icon.gif"
	};

	/** Names of the forensic search filters, by position in the filter mask; each ends with ',' */
	public static final String[] FILTERS = {
		"Source IP,", "Destination IP,", "Source Port,", "Destination Port,", "Protocol,",
		"Severity,", "Event Type,", "Event Description,", "User Name,", "Action,"
	};

	/** Device event severity names by severity code, 0 Emergency to 7 Debug */
	public static final String[] EVENT_PRIORITIES = {
		"Emergency", "Alert", "Critical", "Error", "Warning", "Notice", "Info", "Debug"
	};
}
