/*
 * Drives a Swing window for creating, editing or copying an alert built from named rules, then
 * sends the result to a backend. The constructors chain so that the static code tables are filled
 * and buildUI creates the widgets and lists before setAlertSettingsForEdit loads an existing alert
 * through fillRulesIntoTable and saveRule. Row i of the rules table stays aligned with element i
 * of lstSaveFilters, lstCorrelationDevices and lstSelectedDevices. A separate combine list,
 * lstRulesModel with lstRules4Codes, is reshaped by the And, Or, Clear and Finish buttons into
 * finalRegEx. Save runs isValidInput, serializes the alert with getFinalString and sends it by
 * socket or HTTP proxy.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Acts as its own ActionListener: each button built here registers this frame, and actionPerformed
 * dispatches on the event source.
 */
public class ConfigureAlert extends JFrame implements ActionListener {

    private static final String ICO_CONFIGURE_ALERT = "configurAlertDelivery_icon.gif";

    /**
     * Prepended to the loaded alert name when the window opens in copy mode.
     */
    public static final String TXT_COPY_PREFIX = UIResources.getString("TxtCopyPrefix");
    private static final String LBL_SUMMARY = UIResources.getString("Summary");
    /**
     * Padded button labels for the And and Or buttons; their getText value is passed on as the
     * operator string when entries are merged.
     */
    private static final String LBL_AND = " "+UIResources.getString("And")+" ";
    private static final String LBL_OR = "  "+ UIResources.getString("Or")+"  ";
    private static final String DEFAULT_DELIVERY_DETAILS = UIResources.getString("DefaultDeliveryDtls");
    /**
     * Joins filter clauses in display strings; TXT_AND_LENGTH lets getSARuleValueText and
     * getFiltersString cut the joiner left after the last clause.
     */
    public static final String TXT_AND = " AND ";    
    public static final int TXT_AND_LENGTH = TXT_AND.length();    
    /**
     * getOperatorChar maps an operator string to '&' only on an exact match with LBL_AND_TEXT, and
     * to '|' otherwise. LBL_OR_TEXT joins entries when Finish ORs them together and when a loaded
     * expression is shown.
     */
    private static final String LBL_AND_TEXT = " And ";
    private static final String LBL_OR_TEXT = "  Or  ";
    /**
     * Interval suffixes: getIntervalText appends them for the table, and getRefreshInterval strips
     * them again before the interval is serialized.
     */
    private static final String LBL_SEC = " Sec";
    private static final String LBL_MIN = " Min";

    /**
     * Base codes written for each rule by getTypeOfAlert; getBaseForAlert maps NSA to the
     * "Devices" column text and every other code to "Hosts".
     */
    private static final String NSA = "NSA";
    private static final String SA = "SA";

    private static final String TXT_DISABLED = "DISABLED";
    /**
     * Terminator appended after the serialized alert on both the socket path and the proxy path.
     */
    private static final String DONE = "<DONE>";

    /**
     * Command words for the header; buildCommandString picks EDITALERT only for an edit that is
     * not a copy.
     */
    private static final String SOCCMD_CREATEALERT = "CREATEALERT";
    private static final String SOCCMD_EDITALERT = "EDITALERT";
    private static final String SOCCMD_DELETEALERT = "DELETEALERT";

    public static final String EVENT_TYPE_CODE = "FD_EVENTTYPE";
    public static final String FD_SA_EVENTIDENTIFIER = "FD_SA_EVENTID";
    public static final String FD_SA_EVENTDESC = "FD_SA_EVENTDESC";
    public static final String FD_DEV_EVENTDESC = "FD_EVENTDESC";
    public static final String FD_SA_FACILITY = "FD_SA_FACILITY";
    public static final String FD_SA_EVENTTYPE = "FD_SA_EVENTTYPE";
    public static final String TXT_EVENT_SEVERITY = UIResources.getString("TxtEventSeverity");
    public static final String TXT_EVENT_TYPE = UIResources.getString("TxtEventType");
    public static final String TXT_FACILITY_VALUE = UIResources.getString("TxtFacilityValue");
    public static final String TXT_EVENT_DESC = UIResources.getString("TxtEventDesc");
    public static final String FD_EVENTDESC = "FD_EVENTDESC";
    public static final int MAX_SEVERITY_SUPPORTED = 5;

    /**
     * Column headers for the rules table. The width array in getRulesTable has six entries and
     * setColWidth4Table reads one width per header, so this array must not have more than six
     * entries.
     */
    private Object[] EMAIL_TABLE_COLS = UIResources.getStringArray("ArrEmailTableCols");
    private Object[] RULES_TABLE_COLS = UIResources.getStringArray("ArrRuleTableCols");
    /**
     * Display labels for host severity codes; getSeverityText indexes this array with the parsed
     * code number.
     */
    public static String[] SA_EVENT_PRIORITY = UIResources.getStringArray("ArrSaEventPriority");

    /**
     * Characters handed to Validations.isValidText when the alert name is checked;
     * INVALID_CHARS_4_ALERTDESC plays the same part for the description.
     */
    public static final String INVALID_CHARS_4_NAME = "@><#%&*!~()?}{\"'=-|;^`/+[],";

    public static final String INVALID_CHARS_4_ALERTDESC = "@#$%&*!~?}{\"'=-|;^`/+";

    /**
     * Two-way lookup kept in a single map: display names map to filter codes and codes map back to
     * display names, for example "Source IP" to "FD_CLIIP" and "FD_CLIIP" back to "Source IP". The
     * map is static and every constructor call refills it with the same keys. Because "FD_URL" is
     * put twice, the later put leaves it mapped to "Url".
     */
    public static Map FILTERCODES = new HashMap(42);
    /**
     * Maps event type codes, held as strings, to the names getEventTypeText shows; for example "0"
     * becomes "IDS" and "-1" becomes "TRAFFIC".
     */
    private static Map EVENTTYPESCODEMAP = new HashMap(7);

    private JTextField tfAlertName;
    private JTextField tfAlertDesc;
    private JTextPane tfSummary;

    private JButton cmdSave,cmdClose, cmdDeleteRule, cmdDelivery, cmdClear, cmdSubmit;
    private JButton cmdAddDeviceRule, cmdAddHostRule, cmdEditRule, cmdCopyRule, cmdHelp;
    private JButton cmdAnd, cmdOr;

    //Each element present in lstSaveFilters, lstCorrelationDevices and lstSelectedDevices corresponds to the
    // each row present in the Rules table. These lists are used to Save and
    // maintain the rules details which are added in the rules table.
    private List lstSaveFilters, lstCorrelationDevices, lstRules4Codes, lstEditAlertDetails, lstSelectedDevices;

    // lstInitialRules is used to compare the rules during edit. It contains the rules that
    // are configured initially.
    private List lstInitialRules;

    private DefaultTableModel tblRulesModel;
    private JTable tblRules;

    // lstRules to create the Rules and operators. lstRulesModel interfaces the rules that
    // are present in the Rules table.
    private JList lstRules;
    /**
     * lstRulesModel holds the display text of each combine entry. lstRules4Codes holds, at the
     * same index, the code form of that entry with '&' and '|', so every insert, remove and set
     * must be made on both lists.
     */
    private DefaultListModel lstRulesModel;

    /**
     * Base URL given by the caller; only its host is used, as the socket target in
     * sendCommandString.
     */
    URL Url;
    /**
     * deliveryDetails holds the serialized delivery settings. It is empty for a new alert, holds
     * the ten loaded fields joined by "~" when editing, and is overwritten by getDeliveryDetails
     * with its normalized result.
     */
    String userID , userFolder, deliveryDetails;
    /**
     * finalRegEx is the code form of the rule expression that Save sends. selectedDevices is
     * scratch state written by getFiltersString and by the edit branch of actionPerformed.
     */
    String finalRegEx, selectedDevices;    
    /**
     * Set by showDeliveryDetailsUI; when it is present, getDeliveryDetails reads the delivery
     * string from it instead of from deliveryDetails.
     */
    AlertDelivery delivery;
    boolean isEdit, isCopy;
    /**
     * Holds the frame most recently built by the second constructor, which getInstance returns to
     * other classes.
     */
    private static ConfigureAlert instance = null;
    /**
     * References to the open add-device, add-host and edit/copy rule windows. actionPerformed
     * re-shows an existing window instead of creating another, and disposeRulesPanels clears the
     * references.
     */
    public Rules drule, hrule, editrule;

    public static ConfigureAlert getInstance() {
        return instance;
    }

    /**
     * Fills the shared code tables, resets the mode flags, routes window closing to disposeAll,
     * then sizes and shows the frame. The widgets are added afterwards by the chained constructor
     * that calls buildUI.
     */
    public ConfigureAlert() {

        FILTERCODES.put("Source IP", "FD_CLIIP");
        FILTERCODES.put("Destination IP", "FD_DSTIP");
        FILTERCODES.put("Destination Port", "FD_DSTPORT");
        FILTERCODES.put("Protocol", "FD_PROTOCOL");
        FILTERCODES.put(TXT_EVENT_SEVERITY, "FD_PRIORITY");
        FILTERCODES.put(TXT_EVENT_TYPE, "FD_EVENTTYPE");
        FILTERCODES.put("Event ID", "FD_EVENTID");
        FILTERCODES.put("Attack Type", "FD_ATTACKDETAILS");
        FILTERCODES.put("Virus ID", "FD_VIRUS");
        FILTERCODES.put("Url", "FD_URL");
        FILTERCODES.put("Flow", "FD_DIRECTION");
        FILTERCODES.put("Attack ID", "FD_ATTACK");
        FILTERCODES.put("Virus Type", "FD_VIRUSDETAILS");
        FILTERCODES.put("Rule", "FD_RULE");
        FILTERCODES.put("Content Category", "FD_CNTCATDESC");
        FILTERCODES.put("Event Identifier", FD_SA_EVENTIDENTIFIER);
        FILTERCODES.put(TXT_EVENT_DESC, FD_SA_EVENTDESC);
        FILTERCODES.put("Facility", FD_SA_FACILITY);
        FILTERCODES.put(TXT_FACILITY_VALUE, FD_SA_EVENTTYPE);        
        FILTERCODES.put("Source", "FD_SA_SOURCE");

        FILTERCODES.put("FD_EVENTID", "Event ID");
        FILTERCODES.put("FD_ATTACK", "Attack ID");
        FILTERCODES.put("FD_VIRUSDETAILS", "Virus Type");
        FILTERCODES.put("FD_CNTCATDESC", "Content Category");
        FILTERCODES.put("FD_RULE", "Rule");
        FILTERCODES.put("FD_CLIIP", "Source IP");
        FILTERCODES.put("FD_DSTIP", "Destination IP");
        FILTERCODES.put("FD_DSTPORT", "Destination Port");
        FILTERCODES.put("FD_PROTOCOL", "Protocol");
        FILTERCODES.put("FD_PRIORITY", TXT_EVENT_SEVERITY);
        FILTERCODES.put("FD_EVENTTYPE", TXT_EVENT_TYPE);
        FILTERCODES.put("FD_URL", "Rule");
        FILTERCODES.put("FD_ATTACKDETAILS", "Attack Type");
        FILTERCODES.put("FD_VIRUS", "Virus ID");
        FILTERCODES.put("FD_URL", "Url");
        FILTERCODES.put("FD_DIRECTION", "Flow");
        FILTERCODES.put(FD_SA_EVENTIDENTIFIER, "Event Identifier");
        FILTERCODES.put(FD_SA_EVENTDESC, TXT_EVENT_DESC);
        FILTERCODES.put(FD_SA_FACILITY, "Facility");
        FILTERCODES.put(FD_SA_EVENTTYPE, TXT_FACILITY_VALUE);
        FILTERCODES.put("FD_SA_SOURCE", "Source");
        FILTERCODES.put("FD_EVENTDESC", TXT_EVENT_DESC);

        EVENTTYPESCODEMAP.put("-1", "TRAFFIC");
        EVENTTYPESCODEMAP.put("0", "IDS");
        EVENTTYPESCODEMAP.put("1", "DROP");
        EVENTTYPESCODEMAP.put("2", "SYSTEM");
        EVENTTYPESCODEMAP.put("3", "VPN");
        EVENTTYPESCODEMAP.put("4", "IPSEC");
        EVENTTYPESCODEMAP.put("6", "BLOCKED");

        lstInitialRules = null;

        isEdit = false;isCopy = false;
        drule = null; hrule = null; editrule = null;
        
        // Closing the window runs the same teardown as Cancel, so Client and AlertManager are
        // notified in both cases.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                disposeAll();
            }
        });

        setBounds(50, 50, 950, 650);
        setVisible(true);

    }

    /**
     * The mode flags are set before buildUI because the header text depends on them, and instance
     * is published only once the UI exists. lstEditAlertDetails starts as an empty list so that
     * getStatusOfAlert and disposeAll always have a list to work on.
     */
    public ConfigureAlert(URL url, String userID, String userFolder, boolean isEdit, boolean isCopy) {

        this();
        setTitle(UIResources.getString("ConfigureAlert"));
        ImageIcon imgIco = Utilities.getImageIcon("pdtIcon.gif");
        if(imgIco != null)
            setIconImage(imgIco.getImage());
        this.isEdit = isEdit;
        this.isCopy = isCopy;
        buildUI();
        instance = this;

        Url = url;
        this.userFolder = userFolder;
        this.userID = userID;
        deliveryDetails = "";
        lstEditAlertDetails = new ArrayList();
    }

    /**
     * Always passes isEdit as true, then loads the given detail list into the form. The list is
     * kept by reference, so when disposeAll clears lstEditAlertDetails it also empties the
     * caller's list.
     */
    public ConfigureAlert(List lstEditDetails, URL url, String userID, String userFolder, boolean isCopy) {
        this(url, userID, userFolder, true, isCopy);
        setTitle(isCopy ? "Copy Alert" : "Edit Alert");
        ImageIcon imgIco = Utilities.getImageIcon("pdtIcon.gif");
        if(imgIco != null)
            setIconImage(imgIco.getImage());

        lstEditAlertDetails = lstEditDetails;
        setAlertSettingsForEdit(lstEditAlertDetails);

    }

    /**
     * Joins a correlation device and its threshold as "device~threshold", the form that
     * getRuleDetailsString later splits at the tilde; "d1" and "5" give "d1~5".
     */
    private String getCorrelationDetails(Object correlationDev, Object correlationThreshold)  {

        StringBuffer buffer = new StringBuffer();
        buffer.append(correlationDev).append("~").append(correlationThreshold);
        
        return buffer.toString();
    }

    /**
     * Turns comma-separated severity codes into labels. It indexes Constants.EVENT_PRIORITIES for
     * "Devices" and SA_EVENT_PRIORITY for any other base. A trailing comma is dropped first and
     * every label is followed by a comma, so "1,3," yields the labels for 1 and 3 each followed by
     * a comma, and callers trim the last comma.
     */
    private String getSeverityText(String severityCode, String base) {

        String code = "";
        StringBuffer buffer = new StringBuffer();

        if(severityCode.endsWith(",")) {
            severityCode = severityCode.substring(0, severityCode.length()-1);
        }

        StringTokenizer tokens = new StringTokenizer(severityCode, ",");
        if("Devices".equalsIgnoreCase(base)) {
            while(tokens.hasMoreTokens()) {
                try {
                    code = tokens.nextToken();
                    int codeValue = Integer.parseInt(code);
                    buffer.append(Constants.EVENT_PRIORITIES[codeValue]).append(",");    
                } catch(NumberFormatException nfe) {
                    System.out.println("UNKNOWN CODE FOR "+ code + " EVENT SEVERITY IN DEVICE");
                }                
            }
        } else {
            while(tokens.hasMoreTokens()) {
                try {
                    //Check for the event severity text.
                    code = tokens.nextToken();
                    int codeValue = Integer.parseInt(code);
                    buffer.append(SA_EVENT_PRIORITY[codeValue]);
                } catch(Exception nfe) {
                    System.out.println("UNKNOWN CODE FOR "+ code + " EVENT SEVERITY IN HOST");
                }
                buffer.append(",");
            }
        }
        return buffer.toString();
    }    

    /**
     * Rewrites a comma-separated list of CODE=value entries as display text. Each entry's code is
     * translated through FILTERCODES and its value is kept from the equals sign on. Facility
     * values are turned into labels through getSeverityText, and entries are joined with TXT_AND.
     * A token without an equals sign is appended after a comma. For example "FD_SA_SOURCE=s1"
     * becomes "Source=s1".
     */
    private String getSARuleValueText(String text) {

        int indexOfFirstEqChar = -1;
        StringTokenizer tokens = new StringTokenizer(text, ",");        
        StringBuffer buffer = new StringBuffer();
        while(tokens.hasMoreTokens()) {
            String token  = tokens.nextToken();
            indexOfFirstEqChar = token.indexOf("=");
            if(indexOfFirstEqChar > -1) {
                String code = token.substring(0, indexOfFirstEqChar);
                code = (String) FILTERCODES.get(code);
                buffer.append(code);
                // The substring keeps the leading '=', which is why the facility case skips it
                // with substring(1) and then adds it back.
                String filterValue = token.substring(indexOfFirstEqChar);
                if(TXT_FACILITY_VALUE.equals(code)) {
                    buffer.append("=").append(getSeverityText(filterValue.substring(1), "Hosts"));
                } else {
                    buffer.append(filterValue);
                }
                buffer.append(TXT_AND);
            } else {
                buffer.append(",").append(token);
            }
        }
        String finalStr = buffer.toString();
        // Removes the joiner left after the last entry.
        if(finalStr.endsWith(TXT_AND)) {
            finalStr = finalStr.substring(0, finalStr.length() - TXT_AND_LENGTH);
        }
        return finalStr;
    }

    /**
     * Maps each non-blank comma-separated event type code to its name; "0,2," gives "IDS,SYSTEM,"
     * and callers trim the trailing comma.
     */
    private String getEventTypeText(String text) {

        if(text.endsWith(",")) {
            text = text.substring(0, text.length()-1);
        }

        StringBuffer buffer = new StringBuffer();
        StringTokenizer tokens = new StringTokenizer(text, ",");
        while(tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if(token.trim().length() != 0) {
                buffer.append(EVENTTYPESCODEMAP.get(token)).append(",");
            }
        }
        return buffer.toString();
    }

    /**
     * Turns a stored filter string with codes into display text. The string is split on '&'. The
     * first token is the device selection: its value after '=' goes into the selectedDevices
     * field, keeping a leading '!' when the selection is negated. Every later token must be
     * CODE=values with a code known to FILTERCODES; it becomes "Name:values", and clauses are
     * joined with TXT_AND. For example "devs=a&FD_DSTPORT=80" gives "Destination Port:80" and sets
     * selectedDevices to "a".
     */
    private String getFiltersString(String filterDetails, String base) {

        StringBuffer filtersBuffer = new StringBuffer();
        String filter = "";

        StringTokenizer tokens = new StringTokenizer(filterDetails, "&");
        boolean isNegateFilter = false;

        // The first token carries the selected devices; a leading '!' negates the filter.
        selectedDevices = tokens.nextToken();
        if(selectedDevices.startsWith("!")) {
            isNegateFilter = true;
        }
        selectedDevices = selectedDevices.substring(selectedDevices.indexOf("=")+1);
        if(isNegateFilter)
            selectedDevices = ("!").concat(selectedDevices);

        while(tokens.hasMoreTokens()) {

            filter = tokens.nextToken();
            int equalityIndex = filter.indexOf("=");

            String filterCode = filter.substring(0, equalityIndex);
            filterCode = (String) FILTERCODES.get(filterCode);

            String filterText = filter.substring(equalityIndex+1);
            String filterValues = "";

            // Values containing "_SA_" hold nested host clauses and go through getSARuleValueText.
            // Otherwise severity, facility value and event type codes are turned into labels, and
            // any other value is shown as stored.
            if(filterText.indexOf("_SA_") > -1) {
                filterValues = getSARuleValueText(filterText);
            } else {
                filterValues = (TXT_EVENT_SEVERITY.equals(filterCode) ? getSeverityText(filterText, "Devices") :
                    (TXT_FACILITY_VALUE.equals(filterCode) ? getSeverityText(filterText, "Hosts") :
                        (filterCode.equals(TXT_EVENT_TYPE) ? getEventTypeText(filterText) : filterText)));
            }

            // Strips the trailing comma that the label helpers leave.
            if(filterValues.endsWith(",")) {
                filterValues = filterValues.substring(0, filterValues.length()-1);
            }

            filtersBuffer.append(filterCode).append(":").append(filterValues);
            filtersBuffer.append(TXT_AND);
        }

        if(filtersBuffer.toString().endsWith(TXT_AND)) {
            return filtersBuffer.substring(0,filtersBuffer.length() - TXT_AND_LENGTH);
        } else {
            return filtersBuffer.toString();
        }

    }

    /**
     * Formats a stored interval for the table. If the value contains "000", everything before the
     * last occurrence is shown as minutes; otherwise the whole number is shown as seconds. "60000"
     * becomes "60 Min" and "30" becomes "30 Sec", and getRefreshInterval reverses this.
     */
    private String getIntervalText(String interval) {
        int index = interval.lastIndexOf("000");
        if( index > -1 ) {
            interval = interval.substring(0,index) + LBL_MIN;
        } else {
            interval = interval + LBL_SEC;
        }
        return interval;
    }

    /**
     * Adds each loaded rule to the table in the order of lstRulesNames. Each rule's detail list is
     * read as name, base code, status, coded filters, interval, threshold, correlation device and
     * correlation threshold. It also rebuilds lstInitialRules from the loaded names, which
     * isRulesEqual compares against on Save.
     */
    private void fillRulesIntoTable(Map rulesMap, List lstRulesNames) {

        int rulesCnt = lstRulesNames.size();
        lstInitialRules = new ArrayList(rulesCnt); 
        String base = "";
        for(int i=0; i<rulesCnt; i++) {

            List lstRuleDetails = (List) rulesMap.get(lstRulesNames.get(i));
            
            String ruleName = (String) lstRuleDetails.get(0);
            base = getBaseForAlert( (String) lstRuleDetails.get(1) );
            // getFiltersString must run before the check below because it sets selectedDevices for
            // this rule. A negated selection wraps the display text as "NOT( ... )", which the
            // edit branch of actionPerformed strips again.
            String finalFilterStr = getFiltersString( (String) lstRuleDetails.get(3), base);
            if(selectedDevices.startsWith("!")) {
                finalFilterStr = "NOT( "+finalFilterStr + ")";
            }
            lstInitialRules.add(ruleName);
            // isNew is true, so each rule appends a row and one element to every parallel list,
            // keeping their indexes aligned; the coded filter string is stored unchanged for
            // saving.
            saveRule(ruleName, (String) lstRuleDetails.get(2), base ,
                        getIntervalText( (String) lstRuleDetails.get(4)),
                        (String) lstRuleDetails.get(5), finalFilterStr,
                        (String) lstRuleDetails.get(3), true,
                        getCorrelationDetails(lstRuleDetails.get(6), lstRuleDetails.get(7)), selectedDevices);

        }
    }

    private String getBaseForAlert(String base) {
        return (NSA.equalsIgnoreCase(base) ? "Devices" : "Hosts");
    }

    /**
     * Turns a coded expression into display text by replacing every '|' with the Or label and
     * every '&' with " AND "; "(r1|r2&r3)" becomes "(r1  Or  r2 AND r3)". Each pass rebuilds the
     * string and searches again from the start, so all occurrences are replaced.
     */
    private String getCorrelationSummaryText(String summary) {

        int index;
            index = summary.indexOf('|');
            while(index > -1) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(summary.substring(0, index)).append(LBL_OR_TEXT).append(summary.substring(index+1));
                summary = buffer.toString();
                index = summary.indexOf('|');
            }

         index = summary.indexOf("&");
        while(index > -1) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(summary.substring(0, index)).append(" AND ").append(summary.substring(index+1));
            summary = buffer.toString();
            index = summary.indexOf("&");
        }

        return summary;
    }

    /**
     * Reads the loaded alert detail list by position: 0 is the name, 1 the description, where "-"
     * means empty, 3 the rules map, 4 the coded expression, 5 to 14 the delivery fields and the
     * last element the ordered rule names. Index 2 holds the status that getStatusOfAlert reads
     * later. An empty list leaves the form blank.
     */
    private void setAlertSettingsForEdit(List lstAlertDetails) {

        if(lstAlertDetails.isEmpty()) {
            return;
        }

        String alertName = (String) lstAlertDetails.get(0);
        alertName = ( isCopy ? TXT_COPY_PREFIX+alertName : alertName );
        tfAlertName.setText(alertName);
        // Edit mode locks the name field. A copy gets the prefix and stays editable, and
        // isValidInput checks copies for a name clash.
        tfAlertName.setEditable(isCopy);

        String alertDesc = (String) lstAlertDetails.get(1);
        alertDesc = ("-".equals(alertDesc) ? "" : alertDesc);
        tfAlertDesc.setText(alertDesc);

        Map rulesMap = (HashMap) lstAlertDetails.get(3);
        List lstRuleNames = (List) lstAlertDetails.get(lstAlertDetails.size() - 1);
        fillRulesIntoTable(rulesMap, lstRuleNames);
        finalRegEx = ((String) lstAlertDetails.get(4));
        tfSummary.setText( getSummaryText (getCorrelationSummaryText( finalRegEx ) ) );

        StringBuffer deliveryDetBuffer = new StringBuffer();
        // Joins the ten delivery fields with each followed by "~", so the string ends with a
        // tilde; getDeliveryDetails later normalizes it through Utilities.normalizeConfigLine.
        for(int i=5; i<= 14; i++) {
             deliveryDetBuffer.append(lstAlertDetails.get(i)).append("~");
        }
        deliveryDetails = deliveryDetBuffer.toString();
    }

    /**
     * Creates the empty parallel lists and finalRegEx before any widget exists. It then stacks the
     * header, the name and toolbar area, the rules and combine area, and the Save/Cancel buttons
     * in one GridBag column, where the weighty values give the rules area most of the height.
     */
    private void buildUI() {

        lstSaveFilters = new ArrayList();
        lstCorrelationDevices = new ArrayList();
        lstSelectedDevices =  new ArrayList();
        lstRules4Codes = new ArrayList();
        finalRegEx = "";

        Container con = getContentPane();
        con.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                                        new Insets(1, 1, 1, 1), 1, 1);

        gbc.weighty = 0.05;
        con.add(getHeaderPanel(), gbc);
        gbc.gridy++;

        gbc.weighty = 0.05;
        con.add(getPrimaryDetails(), gbc);
        gbc.gridy++;

        gbc.weighty = 0.87;
        gbc.insets.left = 5; gbc.insets.right = 5;
        con.add(getRulesAndCorrelationUI(), gbc);
        gbc.gridy++;

        gbc.weighty = 0.03;
        con.add(getFinishButton(), gbc);
    }

    private JComponent getHeaderPanel() {

        String header = (isCopy ? "Copy Alert" : ( isEdit ? "Edit Alert" : "New Alert"));
        cmdHelp = Utilities.createHelpButton(this);
        return Utilities.getHeaderPanelWithHelp(header, "AlertManager_icon.gif", cmdHelp);
    }

    private JPanel getPrimaryDetails() {

        JPanel pnlAlertName = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel lblAlertName = new JLabel( "Alert Name        ");
        tfAlertName = new JTextField(20);
        pnlAlertName.add(lblAlertName);
        pnlAlertName.add(tfAlertName);

        JLabel lblAlertDesc = new JLabel("Alert Description");
        tfAlertDesc = new JTextField(60);
        JPanel pnlAlertDesc = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlAlertDesc.add(lblAlertDesc);
        pnlAlertDesc.add(tfAlertDesc);

        cmdAddDeviceRule = Utilities.createButton("addrule_icon.gif", UIResources.getString("ButtonAddDevRule"),this, true);
        cmdEditRule = Utilities.createButton("editrule_icon.gif", UIResources.getString("ButtonEditRule"),this, true);
        cmdCopyRule = Utilities.createButton("copyrule_icon.gif", UIResources.getString("ButtonCopyRule"),this, true);
        cmdDeleteRule = Utilities.createButton("deleterule_icon.gif", UIResources.getString("ButtonDeleteRule"), this, true);

        JPanel pnlRule = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlRule.add(cmdAddDeviceRule);
        // The host-rule button is created only when the client is not in NSAOEM mode; otherwise
        // cmdAddHostRule stays null and its branch in actionPerformed never matches an event
        // source.
        if(!Client.getInstance().isNSAOEM()) {
        cmdAddHostRule = Utilities.createButton("addrule_icon.gif", UIResources.getString("ButtonAddHostRule"),this, true);
            pnlRule.add(cmdAddHostRule);
        }
        pnlRule.add(cmdEditRule);
        pnlRule.add(cmdCopyRule);
        pnlRule.add(cmdDeleteRule);
        pnlRule.add(getDeliveryControls());
        pnlRule.setBackground(Constants.TOOLBAR_BGCLR);

        JPanel pnlPrimaryDetails = new JPanel(new BorderLayout());
        pnlPrimaryDetails.add(pnlAlertName, BorderLayout.NORTH);
        pnlPrimaryDetails.add(pnlAlertDesc, BorderLayout.CENTER);
        pnlPrimaryDetails.add(pnlRule, BorderLayout.SOUTH);

        pnlAlertName.setBackground(Constants.CMD_BAR_BGCLR);
        pnlAlertDesc.setBackground(Constants.CMD_BAR_BGCLR);

        return pnlPrimaryDetails;
    }

    private JPanel getDeliveryControls() {
        JPanel pnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
        cmdDelivery = Utilities.createButton(ICO_CONFIGURE_ALERT, UIResources.getString("ConfigureAlertDelivery"), this, true);
        pnl.add(cmdDelivery);
        pnl.setBackground(Constants.TOOLBAR_BGCLR);
        return pnl;
    }


    /**
     * Collects the names of rows whose status checkbox in column 0 is off. isValidInput uses this
     * to refuse an alert with no enabled rule, and getSummaryText uses it for its note.
     */
    private List getListOfDisabledRules() {
        List lstDisabledRules = new ArrayList();
        int rulesCnt = tblRules.getRowCount();
        for(int row=0; row< rulesCnt; row++) {
            Object value = tblRules.getValueAt(row, 0);
            if(!((Boolean) value).booleanValue()) {
                lstDisabledRules.add(tblRules.getValueAt(row, 1));
            }
        }
        return lstDisabledRules;
    }

    private JPanel getRulesAndCorrelationUI() {

        JPanel pnl = new JPanel(new GridLayout(2, 1));
        
        JPanel rules = getRulesTable();
        pnl.add(rules);

        JPanel corr = getCorrelationUI();
        pnl.add(corr);

        rules.setBackground(Constants.CMD_BAR_BGCLR);
        corr.setBackground(Constants.CMD_BAR_BGCLR);

        return pnl;
    }

    /**
     * Builds the combine area: the multi-select list of rule entries, with the And, Or, Clear and
     * Finish buttons beside it and the read-only HTML summary below. Multiple-interval selection
     * is needed because And and Or merge every selected entry.
     */
    private JPanel getCorrelationUI() {

        lstRulesModel = new DefaultListModel();

        cmdAnd = Utilities.createButton(LBL_AND, this);

        cmdOr = Utilities.createButton(LBL_OR, this);

        cmdClear = Utilities.createButton(UIResources.getString("ButtonClear"), this);
        cmdClear.setToolTipText(UIResources.getString("ToolTipClearRules"));

        cmdSubmit = Utilities.createButton(UIResources.getString("ButtonFinish"), this);

        tfSummary = new JTextPane();
        tfSummary.setEditable(false);
        tfSummary.setContentType("text/html");

        JPanel pnlUI = new JPanel();
        pnlUI.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                                            new Insets(1, 4, 1, 4), 0, 0);

        lstRules = new JList(lstRulesModel);
        lstRules.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        lstRules.setBorder(BorderFactory.createTitledBorder(UIResources.getString("TitleExistingRules")));
        gbc.weightx = 0.90;
        gbc.gridheight = 5;
        gbc.weighty = 0.6;
        pnlUI.add(new JScrollPane(lstRules, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), gbc);

        gbc.weightx = 0.10;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridx++;
        gbc.gridheight = 1;
        pnlUI.add(new JLabel(UIResources.getString("LabSelectOpr")), gbc);

        gbc.gridy++;
        pnlUI.add(cmdAnd, gbc);
        gbc.gridy++;
        pnlUI.add(cmdOr, gbc);
        gbc.gridy++;
        pnlUI.add(cmdClear, gbc);
        gbc.gridy++;
        pnlUI.add(cmdSubmit, gbc);

        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        pnlUI.add( new JScrollPane(tfSummary, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), gbc );
        tfSummary.setBorder(BorderFactory.createTitledBorder( LBL_SUMMARY ));

        pnlUI.setBorder(BorderFactory.createLineBorder(Color.BLACK));

        return pnlUI;

    }

    private JPanel getFinishButton() {

       cmdSave = Utilities.createButton(UIResources.getString("ButtonSave"), this);
       cmdClose = Utilities.createButton(UIResources.getString("ButtonCancel"), this);
       
        JPanel pnlButtons = new JPanel();
        pnlButtons.add(cmdSave);
        pnlButtons.add(cmdClose);
        pnlButtons.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        pnlButtons.setBackground(Constants.CMD_BAR_BGCLR);

        JPanel pnlFinish = new JPanel(new BorderLayout());
        pnlFinish.add(pnlButtons, BorderLayout.CENTER);
        pnlFinish.setBackground(Constants.CMD_BAR_BGCLR);
        return pnlFinish;
    }

    /**
     * Assigns one preferred width per column, taking the entry of colWidths at the column's
     * position.
     */
    private void setColWidth4Table(JTable table, int[] colWidths) {
        for(int colCnt=0; colCnt < table.getColumnModel().getColumnCount(); colCnt++) {
            table.getColumnModel().getColumn(colCnt).setPreferredWidth(colWidths[colCnt]);
        }
    }

    /**
     * Reverses getIntervalText: "30 Sec" gives "30" and "60 Min" gives "60000". The value must
     * carry one of the two suffixes for the substring to succeed.
     */
    private String getRefreshInterval(String interval) {
        int index = interval.indexOf(LBL_SEC);
        if(index > -1)
            return interval.substring(0, index);
        else
        {
            index = interval.indexOf(LBL_MIN);
            return interval.substring(0,index)+"000";
        }
    }

    private JPanel getRulesTable() {

        // Widths for the six columns, which are status, name, base, interval, threshold and filter
        // text, in the order saveRule builds rows.
        int[] colWidths =       { 12,     100,      12,    12,         16,              550 };
        tblRulesModel = new DefaultTableModel(RULES_TABLE_COLS, 0);
        tblRules = new JTable(tblRulesModel) {

			// Column 0 reports Boolean so that the RulesRenderer registered for Boolean draws it.
			// It is also the only editable column, which lets the user toggle a rule's status
			// directly in the table.
			public Class getColumnClass(int col) {
                return ( col == 0 ? Boolean.class : String.class );
            }

            public boolean isCellEditable(int row, int col) {
                return ( col == 0 ? true : false);
            }

        };

        tblRules.getTableHeader().setReorderingAllowed(false);
        tblRules.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JTableHeader header = tblRules.getTableHeader();
        header.setDefaultRenderer(new MonitoringTableHeaderRenderer());

        setColWidth4Table(tblRules, colWidths);
        tblRules.setDefaultRenderer(Boolean.class, new RulesRenderer());

        JScrollPane scrlPane = new JScrollPane(tblRules);
        JPanel pnlTable = new JPanel(new BorderLayout());
        pnlTable.add(scrlPane, BorderLayout.CENTER);
        pnlTable.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        return pnlTable;
    }

    /**
     * Maps the base column back to the code stored with the rule: "Devices" gives NSA and any
     * other text gives SA.
     */
    private String getTypeOfAlert(int row) {
        return ( ((String) tblRules.getValueAt(row, 2)).trim().equalsIgnoreCase("Devices") ? NSA : SA);
    }

    /**
     * A checked Boolean gives "ENABLED"; an unchecked or non-Boolean value gives DISABLED.
     */
    private String getStatusOfRule(Object value) {
        if( value instanceof Boolean ) {
            return ( ((Boolean) value).booleanValue() ? ( "enabled".toUpperCase()) : TXT_DISABLED );
        } else {
            return TXT_DISABLED;
        }
    }

    /**
     * Serializes every table row as
     * ^name~NSA|SA~status~codedFilters~interval~threshold~corrDevice~corrThreshold~^ followed by a
     * comma, reading the filters and the correlation from the lists at the same index. A
     * correlation entry without a tilde writes "-" for both parts. A row with interval "60 Min"
     * writes "60000".
     */
    private String getRuleDetailsString() {

        StringBuffer buffer = new StringBuffer();
        String correlationDetails = "";
        int tildeIndex = -1;

        for(int row=0; row<tblRules.getRowCount(); row++) {
            correlationDetails = (String) lstCorrelationDevices.get(row);
            tildeIndex = correlationDetails.indexOf("~");
            buffer.append('^').append( (String) tblRules.getValueAt(row, 1)).append("~")
                    .append(getTypeOfAlert(row)).append("~").append(getStatusOfRule( tblRules.getValueAt(row, 0) )).append("~")
                    .append(lstSaveFilters.get(row)).append("~")
                    .append(getRefreshInterval((String) tblRules.getValueAt(row, 3))).append("~")
                    .append(tblRules.getValueAt(row, 4)).append("~")                    
                    .append( tildeIndex != -1 ? correlationDetails.substring(0, tildeIndex) : "-").append("~")
                    .append( tildeIndex != -1 ? correlationDetails.substring(tildeIndex+1) : "-").append("~")
                    .append('^').append(",");
        }
        return buffer.toString();
    }

    /**
     * New alerts and copies start ENABLED. An edited alert keeps the status loaded at index 2 of
     * the detail list, and any value other than enabled becomes DISABLED.
     */
    private String getStatusOfAlert() {

        return ( ! isEdit || isCopy) ?
                    "enabled".toUpperCase() :
                    ( ("enabled".equalsIgnoreCase((String) lstEditAlertDetails.get(2))) ? "enabled".toUpperCase() : TXT_DISABLED );
    }

    /**
     * When finalRegEx is empty or "-", the first combine entry in code form is used and stored, so
     * lstRules4Codes must then hold at least one entry.
     */
    private String getFinalRegularExpression() {
        if ("".equals(finalRegEx) || "-".equals(finalRegEx))
            finalRegEx =  (String) lstRules4Codes.get(0);
       return finalRegEx;
    }

    /**
     * Builds the payload name~description~status~{rules}~expression~delivery, with both text
     * fields trimmed. It calls getDeliveryDetails, which also rewrites deliveryDetails.
     */
    private String getFinalString() {
        StringBuffer finalString = new StringBuffer();

        finalString = finalString.append(tfAlertName.getText().trim()).append("~")
            .append(tfAlertDesc.getText().trim()).append("~").
            append(getStatusOfAlert()).append("~")
            .append("{").append(getRuleDetailsString()).append("}")
            .append("~")
            .append( getFinalRegularExpression() ).append("~")
            .append(getDeliveryDetails());

        return finalString.toString();

    }

    /**
     * Produces the command header, for example "CREATEALERT~user~", choosing EDITALERT only for an
     * edit that is not a copy.
     */
    private String buildCommandString() {

        StringBuffer command = new StringBuffer();
        if (isEdit && !isCopy)
            command.append( SOCCMD_EDITALERT );
        else
            command.append( SOCCMD_CREATEALERT );

        command.append("~").append(userID).append("~");
        return command.toString();
    }

    /**
     * Tunnelled path: posts the command, '#', the payload and DONE in a single request. Only a
     * reply starting with "OK" counts as success; on failure it shows a message chosen by isEdit.
     */
    private boolean sendCommandThruProxy(String command) {

        StringBuffer arg = new StringBuffer();
        arg.append(command).append("#").append(getFinalString()).append(DONE);

        String response = HTTPClientProxy.doPost("/cgi-bin/eIQPostProxy.cgi", arg.toString(), true);
        if ((response != null) && response.startsWith("OK")) {
            return true;
        }else {
            if (isEdit)
                JOptionPane.showMessageDialog(this, "Unable to edit alert.Try again");
            else
                JOptionPane.showMessageDialog(this, "Unable to create alert.Try again");
            return false;
        }
    }

    /**
     * Direct path, as a two-step exchange: it writes the command header, reads up to ten bytes,
     * and only if they equal "OK" ignoring case writes the payload followed by DONE. Any exception
     * shows the server-down message. The streams and the socket are closed afterwards in every
     * case, and true means only that the payload was written.
     */
    private boolean sendCommandString(String command) {

        Client clientInst = Client.getInstance();
        if (clientInst.isTunnelingEnabled()) {
            return sendCommandThruProxy(command);
        }

        boolean alertCreated = false;
        Socket socAlerts = null;
        InputStream is = null;
        OutputStream os = null;

        try {
            socAlerts = new Socket( Url.getHost(), 10626 );
            os = socAlerts.getOutputStream();
            os.write(command.getBytes());

            is = socAlerts.getInputStream();
            // Only a reply that equals "OK" after this single read counts; any other reply is
            // logged and the payload is not sent.
            byte[] data = new byte[10];
            int cnt = is.read(data, 0, data.length);

            if (cnt != -1) {
                String reply = new String(data, 0, cnt);
                if ("OK".equalsIgnoreCase(reply)) {
                    String cmd = getFinalString();
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(cmd).append(DONE);
                    os.write(buffer.toString().getBytes());
                    alertCreated  = true;
                } else {
                    System.out.println("Data from backend while updating alert details :" + reply);
                }
            }
        } catch(Exception ex) {
            showMessage( UIResources.getString("AlertMonitoringServerDown"));
            ex.printStackTrace();
        }

        // Each close is attempted on its own, so a failure closing one resource does not skip the
        // others.
        if(is != null) {
            try { is.close(); } catch(Exception ex) {}
        }

        if(os != null) {
            try { os.close(); } catch(Exception ex) {}
        }

        if(socAlerts != null) {
            try { socAlerts.close(); } catch(Exception ex) {}
        }

        return alertCreated;

    }

    private void showMessage(String message) {
       JOptionPane.showMessageDialog(this, message);
    }
  
    /**
     * Checks in this order: name characters, name length over 127, a name clash for new alerts and
     * copies, description characters, description length over 252, at least one rule, at least one
     * enabled rule, and a usable expression. Each failure shows one message and returns false.
     * With one rule the expression is set directly to "(name)"; with several, isRulesEqual
     * decides.
     */
    private boolean isValidInput() {

        String text = tfAlertName.getText().trim();
        if(!Validations.isValidText(INVALID_CHARS_4_NAME, text, true)) {
            showMessage( UIResources.getString("CAlertInvalidName"));
            return false;
        }
        if(Validations.isCharsCountExceeded(text, 127)) {
            showMessage( UIResources.getString("CAlertCharCount63")) ;
            return false;
        }

        if( (! isEdit )|| isCopy ) {
            AlertManager aManager = AlertManager.getInstance();
            if(aManager.isAlertAlreadyExists(text)) {
                showMessage( UIResources.getString("CAlertNameExists") );            
                return false;
            }
        }

        text = tfAlertDesc.getText().trim();
        if(!Validations.isValidText(INVALID_CHARS_4_ALERTDESC, text )) {
            showMessage( UIResources.getString("CAlertInvalidDescription"));            
            return false;
        }
        if(Validations.isCharsCountExceeded(text, 252)) {
            showMessage( UIResources.getString("CAlertCharCount127"));            
            return false;
        }
        int ruleCnt = tblRules.getRowCount();
        
        if(ruleCnt == 0) { 
            showMessage( UIResources.getString("CAlertEnterRule"));             
            return false;
        }
      
        if(ruleCnt == getListOfDisabledRules().size()) {
        	 JOptionPane.showMessageDialog(this, UIResources.getString("MsgStatusRuleEnabled"));             
        	return false;
        }

        if (ruleCnt == 1)
            finalRegEx = "("+((String) tblRules.getValueAt(0,1)) + ")";
        else {
            if (!isRulesEqual(ruleCnt)) {
                showMessage( UIResources.getString("CAlertCreateRegex"));
                return false;
            }
        }
        
        
        // When no delivery is configured yet, the user may open the delivery settings, but the
        // check returns true whatever the answer.
        if(delivery == null && deliveryDetails.indexOf("SNMP-Trap") == -1 && deliveryDetails.indexOf("E-Mail") == -1) {
            int response = JOptionPane.showConfirmDialog(this, UIResources.
                getString("ConfigAlertNotification"), UIResources.getString("Confirmation"), JOptionPane.YES_NO_OPTION);
            if( response == JOptionPane.YES_OPTION) {                
                showDeliveryDetailsUI();
            }
        }
        
        return true; 
    }


    /**
     * Accepts a multi-rule expression only when one has been built. For edits and copies the table
     * must also hold exactly the names recorded in lstInitialRules. For example, editing an alert
     * with rules A and B and adding C gives 3 rows against 2 names, so Save is refused until
     * Finish rebuilds the expression and refreshes lstInitialRules.
     */
    private boolean isRulesEqual(int rulesCnt) {

        if( finalRegEx.length() == 0  )
            return false;

        if((!isEdit) && (!isCopy))
            return true;

        if (lstInitialRules.size() != rulesCnt)
            return false;

        for (int  i=0; i < rulesCnt; i++) {
            if( !lstInitialRules.contains(tblRules.getValueAt(i, 1)) )
                return false;
        }
        return true;
    }

    /**
     * Keeps the parallel lists in step with the table. A new rule appends one element to the
     * table, lstSaveFilters, lstRulesModel, lstRules4Codes, lstCorrelationDevices and
     * lstSelectedDevices. An update changes the row found by name in every list but the combine
     * list, which keeps its grouping, and a name that is not found is ignored. The rule window
     * references are always cleared afterwards.
     */
    public void saveRule(String ruleName, String status, String base, String interval,
            String threshold, String finalStr,  String finalStrWithCodes, boolean isNew, String correlationDevices,
            String selDevices) {        
        
        // The status becomes true only for "enabled" after trimming, ignoring case; the value
        // order matches the six table columns.
        Object[] row = { Boolean.valueOf("enabled".equalsIgnoreCase(status.trim())), ruleName, base, interval, threshold, finalStr};

        if(isNew) {
            tblRulesModel.addRow(row);
            lstSaveFilters.add( finalStrWithCodes );
            lstRulesModel.addElement(ruleName);
            lstRules4Codes.add(ruleName);
            lstCorrelationDevices.add(correlationDevices);
            lstSelectedDevices.add(selDevices);
        } else {
            int index = getIndexOfRule(ruleName);
            if(index != -1) {
                tblRulesModel.setValueAt(Boolean.valueOf("enabled".equalsIgnoreCase(status.trim())), index, 0);
                tblRulesModel.setValueAt(ruleName, index, 1);
                tblRulesModel.setValueAt(base, index, 2);
                tblRulesModel.setValueAt(interval, index, 3);
                tblRulesModel.setValueAt(threshold, index, 4);
                tblRulesModel.setValueAt(finalStr, index, 5);
                lstSaveFilters.set(index, finalStrWithCodes);
                lstCorrelationDevices.set(index, correlationDevices);
                lstSelectedDevices.set(index, selDevices);
                tblRulesModel.fireTableDataChanged();
                // Reselects the updated row, since a full data-changed event clears the table
                // selection.
                tblRules.setRowSelectionInterval(index, index);
            }
        }
        disposeRulesPanels();
    }

    /**
     * Returns the delivery part of the payload: the default text when nothing is set, otherwise
     * the AlertDelivery result or the loaded string, normalized. The result is written back to
     * deliveryDetails, so later calls start from it.
     */
    public  String getDeliveryDetails() {
        String deliveryString = "";
        if(deliveryDetails.trim().length() == 0 ) {
            deliveryString = DEFAULT_DELIVERY_DETAILS;
        } else {
            if(delivery != null) {
                deliveryString = delivery.getFinalStringForDelivery();
            } else {
                deliveryString = deliveryDetails;
            }
            deliveryString = Utilities.normalizeConfigLine(deliveryString);
        }
        deliveryDetails = deliveryString;
        return deliveryDetails;
    }


    /**
     * Matches names case-insensitively against the rules table's name column and returns -1 when
     * nothing matches.
     */
    private int getIndexOfRule(String name) {
        int row = -1; 

        int rowCnt = tblRules.getRowCount();
        for(row=0; row < rowCnt; ) {
            if( name.equalsIgnoreCase( (String) tblRules.getValueAt(row, 1) ) ) {
                break;
            } else {
                row++;
            }
        }
        // When nothing matches, the loop leaves row equal to rowCnt, which maps to -1; an empty
        // table therefore gives -1 at once.
        return ( row != rowCnt && row != -1 ? row : -1 );
    }

    /**
     * Merges the selected combine entries into one bracketed group. The text form goes at the
     * lowest selected index and the code form at the same index of lstRules4Codes. Entries are
     * read from the highest index down, so removing the higher ones never shifts indexes still to
     * be read. Selecting A and C from [A, B, C] with And gives the text "(C" + And label + "A)"
     * and the code "(C&A)", leaving the group followed by B.
     */
    private void createRegularExpression4Rules(String operatorString) {
        
        Object[] selRulesText = lstRules.getSelectedValues();
        // A single selection does nothing, because there is no pair to join.
        if(selRulesText.length > 1) {
            int[] selRulesIndex = lstRules.getSelectedIndices();
            char operatorChar = getOperatorChar(operatorString);

            StringBuffer lstText = new StringBuffer();
            StringBuffer lstCode = new StringBuffer();

            lstText.append("(");
            lstCode.append("(");

            for(int i= selRulesText.length - 1; i >= 0 ; i--) {
                lstText.append((String) selRulesText[i]);
                lstCode.append((String) lstRules4Codes.get( selRulesIndex[i]));
                if(i != 0){
                    lstText.append(operatorString);
                    lstCode.append(operatorChar);
                    lstRulesModel.remove(selRulesIndex[i]);
                    lstRules4Codes.remove(selRulesIndex[i]);

                }
            }
            lstText.append(")");
            lstCode.append(")");

            lstRulesModel.set( selRulesIndex[0],lstText.toString() );
            lstRules4Codes.set(selRulesIndex[0],lstCode.toString());
        }
    }

    private char getOperatorChar(String operator) {
        return (LBL_AND_TEXT.equals(operator) ? '&' : '|');
    }

    /**
     * Case-insensitive lookup over the table's name column, using the same comparison as
     * getIndexOfRule.
     */
    public boolean isRuleAlreadyExists(String ruleName) {

        String rule = "";

        int rulesCnt = tblRules.getRowCount();
        for(int row =0; row < rulesCnt; row++) {
            rule = (String) tblRules.getValueAt(row, 1);
            if ( rule.equalsIgnoreCase(ruleName) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finish handler: joins every remaining combine entry with Or into one bracketed expression
     * and collapses both combine lists to that single entry. It then shows the expression in the
     * summary and stores the code form in finalRegEx. With entries "(A And B)" and C, the code
     * form becomes "((A&B)|C)". A single entry is bracketed only if it does not already start with
     * "(", and an empty list shows a message and returns false.
     */
    private boolean getFinalExpressionString() {

      int rulesCnt = lstRulesModel.getSize();
      if(rulesCnt == 0) {
          showMessage( UIResources.getString("CALertCreate1Rule") );
          return false;
      }
      StringBuffer txtBuffer = new StringBuffer();
      StringBuffer codeBuffer = new StringBuffer();

      if(rulesCnt == 1) {
        String regExText = (String) lstRulesModel.get(0);
        String regExCode = (String) lstRules4Codes.get(0);
        if( ! regExText.startsWith("(") ) {
            txtBuffer.append("(").append(regExText).append(")");
            codeBuffer.append("(").append(regExCode).append(")");
        } else {
            txtBuffer.append(regExText);
            codeBuffer.append(regExCode);
        }
      } else {
        txtBuffer.append("(");
        codeBuffer.append("(");

        for(int i=0; i < rulesCnt - 1; i++) {
            txtBuffer.append(lstRulesModel.get(i));
            txtBuffer.append(LBL_OR_TEXT);

            codeBuffer.append(  lstRules4Codes.get(i));
            codeBuffer.append('|');
        }
        txtBuffer.append( lstRulesModel.get( rulesCnt - 1) );
        codeBuffer.append( lstRules4Codes.get( rulesCnt - 1) );

        txtBuffer.append(")");
        codeBuffer.append(")");
      }

      lstRulesModel.removeAllElements();
      lstRulesModel.addElement(txtBuffer.toString());
      lstRules4Codes.clear();
      lstRules4Codes.add(codeBuffer.toString());

      tfSummary.setText( getSummaryText(txtBuffer.toString()) );
      finalRegEx = codeBuffer.toString();

      return true;

    }

    /**
     * Wraps the expression in HTML for the summary pane. When rules are disabled, it appends a
     * bold note naming them; two disabled rules r1 and r2 are listed as "r1,r2", with the last
     * comma cut by the replace call.
     */
    private String getSummaryText(String regExpression) {

        StringBuffer summaryBuffer = new StringBuffer("<html><body><font face=arial size=3>");
        summaryBuffer.append(regExpression).append("        ");

        List lstDisabledRules = getListOfDisabledRules();
        int disabledRulesCnt = lstDisabledRules.size();

        if(disabledRulesCnt > 0) {

            summaryBuffer.append("        ").append("<b>Note: </b> ")
                    .append(disabledRulesCnt == 1 ? UIResources.getString("LblTxtRule") : UIResources.getString("LblTxtRules"));

            if(disabledRulesCnt == 1)
                summaryBuffer.append(lstDisabledRules.get(0));
            else {
                for(int i =0; i < disabledRulesCnt; i++) {
                    summaryBuffer.append(lstDisabledRules.get(i)).append(",");
                }
                summaryBuffer.replace(summaryBuffer.length()-1, summaryBuffer.length(),"");
            }

            summaryBuffer.append(disabledRulesCnt == 1 ? UIResources.getString("LblTxtIsDisabled") : UIResources.getString("LblTxtAreDisabled"));
        }
        summaryBuffer.append("</font></body></html>");

        return summaryBuffer.toString();
    }

    /**
     * Creates an AlertDelivery from the current delivery string and takes its result right away.
     * The object is kept so that getDeliveryDetails reads from it again when saving.
     */
    private void showDeliveryDetailsUI() {        
            delivery = new AlertDelivery(deliveryDetails);      
            deliveryDetails = delivery.getFinalStringForDelivery();        
    }

   /**
    * Only drops the three window references, so the next Add or Edit click builds a new Rules
    * window rather than re-showing an old one.
    */
   private void disposeRulesPanels() {
         if(drule != null)
            drule = null;

        if(hrule != null)
            hrule = null;

        if(editrule != null)
            editrule = null;
   }

    /**
     * Shared teardown for window closing, Cancel and a successful Save. It reports the task as
     * completed to Client under the label for the current mode, empties every list, disposes the
     * frame and stops the AlertManager.
     */
    final void disposeAll() {

        String action = ( isCopy ? "Copy Alert" : ( isEdit ? "Edit Alert" : "New Alert" ) );
        Client client = Client.getInstance();
        client.cgiTaskCompleted("Alerts", action);

        lstSaveFilters.clear();
        lstCorrelationDevices.clear();

        lstRules4Codes.clear();
        lstEditAlertDetails.clear();
        lstSelectedDevices.clear();

        disposeRulesPanels();

        if(lstInitialRules != null)
            lstInitialRules.clear();
        super.dispose();
        AlertManager aManager = AlertManager.getInstance();
        aManager.stop();
    }

    /**
     * Restores the combine list to one plain entry per table row, dropping any And/Or groups, and
     * clears the summary; finalRegEx itself keeps its value.
     */
    private void clearRegularEx() {
        lstRulesModel.removeAllElements();
        lstRules4Codes.clear();

        tfSummary.setText("");
        int rowCnt = tblRules.getRowCount();
        for(int row = 0; row < rowCnt; row++) {
            lstRulesModel.addElement(tblRules.getValueAt(row, 1));
            lstRules4Codes.add(tblRules.getValueAt(row, 1));
        }
    }

    public void actionPerformed(ActionEvent actionEvent) {
        
        Object src = actionEvent.getSource();

        if(src == cmdAddDeviceRule) {

            // An existing add-device window is restored and shown instead of opening a second one;
            // the host and edit branches do the same with their windows.
            if(drule != null) {
                drule.setExtendedState(Frame.NORMAL);
                drule.setVisible(true);
                return;
            }
            drule = new Rules(Url, userFolder, true, "");
            drule.setVisible(true);

        }else if(src == cmdAddHostRule) {

            if(hrule != null) {
                hrule.setExtendedState(Frame.NORMAL);
                hrule.setVisible(true);
                return;
            }

            hrule = new Rules(Url, userFolder, false, "");
            hrule.setVisible(true);

        }else if(src == cmdEditRule || src == cmdCopyRule) {

           if( tblRules.getRowCount() == 0 ) {
               showMessage( UIResources.getString("CALertCreate1Rule") );
               return;
           }

           // This local flag means the Copy Rule button was pressed. It shadows the alert-level
           // isCopy field, which the Finish branch reads as this.isCopy.
           boolean isCopy = false;
           if(src == cmdCopyRule) {
                isCopy = true;
            }

            int row = tblRules.getSelectedRow();

            if(row == -1) {
                showMessage(UIResources.getString("MsgSelectRule")+" "+(isCopy ? UIResources.getString("copy") : UIResources.getString("edit"))+".");
                return;
            }

            StringBuffer buffer = new StringBuffer();

            int col = 0;
            boolean isDevice = false;
            
            // Collects status, name, interval and threshold, each followed by "~". Column 2 is
            // skipped because it only sets isDevice, and col ends on the last column, which holds
            // the filter text.
            for(; col < tblRules.getColumnCount() - 1; col++) {
                if(col == 2) {
                    isDevice = "Devices".equalsIgnoreCase((String) tblRules.getValueAt(row, col));
                } else {
                    buffer.append(tblRules.getValueAt(row, col)).append("~");
                }
            }

            String selectedFilters = (String) tblRules.getValueAt(row, col);
            selectedDevices = (String) lstSelectedDevices.get(row);
            // A negated rule shows as "NOT( X)"; stripping the wrapper gives "X", and the device
            // string gets its '!' so the Rules window sees the negation. For a row of true, r1,
            // Devices, 30 Sec, 5, "NOT( X)" with correlation "d~2", the string becomes "true~r1~30
            // Sec~5~X~d~2".
            if(selectedFilters.startsWith("NOT( ")) {
                int len = selectedFilters.length() - ")".length();
                selectedFilters = selectedFilters.substring("NOT( ".length(), len);
                if(!selectedDevices.startsWith("!")) {
                    selectedDevices = ("!").concat(selectedDevices);
                }
            }

            buffer.append(selectedFilters);
            buffer.append("~").append(lstCorrelationDevices.get(row));

                if(editrule != null) {
                    editrule.setExtendedState(Frame.NORMAL);
                    editrule.setVisible(true);
                    return;
                }
                editrule = new Rules(Url, userFolder, buffer.toString(),isDevice, selectedDevices, isCopy);
                editrule.setVisible(true);
            
        } else if( src == cmdDeleteRule ) { // Delete Rule

            // Deleting removes the row and the matching element of each parallel list so indexes
            // stay aligned. It then rebuilds the combine list from the remaining rows, because
            // existing groups may name the deleted rule.
            int index = tblRules.getSelectedRow();
            if( index > -1 ) {
                if(JOptionPane.showConfirmDialog(this, UIResources.getString("AlertDeleteConfirmation"), UIResources.getString("Confirmation"), JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
                    tblRulesModel.removeRow(index);
                    lstSaveFilters.remove(index);
                    lstCorrelationDevices.remove(index);
                    lstSelectedDevices.remove(index);
                    tfSummary.setText("");
                    clearRegularEx();
                }
            } else {
                showMessage( UIResources.getString("CAlertNoRules"));
            }

        } else if( src == cmdSave ) {

              // The window closes only when the backend accepted the alert; otherwise it stays
              // open so the user can try again.
              if(isValidInput()) {
                    String commandString = buildCommandString();
                    if( sendCommandString(commandString) ) {
                        disposeAll();
                    }
            }

        } else if( src == cmdClose ) {
            disposeAll();
        } else if( src == cmdDelivery ) {
            showDeliveryDetailsUI();
         }
        else if( src == cmdSubmit ) {

            if( ! getFinalExpressionString() ){
                return;
            }
            // After Finish in edit or copy mode, the current names become the baseline that
            // isRulesEqual checks, so Save accepts the rebuilt expression.
            if(isEdit || this.isCopy ) {
                    lstInitialRules.clear();
                    int rulesCount = tblRules.getRowCount();
                    for(int i=0; i < rulesCount; i++) {
                        lstInitialRules.add(tblRules.getValueAt(i, 1) );
                    }
            }
        } else if(src == cmdClear) { // Clear
            clearRegularEx();
        } else if(src == cmdAnd) { // AND
            // And and Or need at least two combine entries, and createRegularExpression4Rules also
            // needs at least two of them selected.
            if(lstRulesModel.size() > 1)
                createRegularExpression4Rules(cmdAnd.getText());
        } else if(src == cmdOr) { // OR
            if(lstRulesModel.size() > 1)
                createRegularExpression4Rules(cmdOr.getText());
        } else if(src == cmdHelp) {
            Object[] args = {"alertmanager_addalert.htm"};
            Client.invokeJScriptMethod(args, "showHelp");
        }
    }

    /**
     * Renders the status column with one shared checkbox, whose up or down icon, not its checked
     * state, shows the rule status. It returns null for any cell that is not a Boolean in column
     * 0.
     */
    protected static class RulesRenderer implements TableCellRenderer {

        JCheckBox checkbox;
        RulesRenderer() {
            checkbox = new JCheckBox();
            checkbox.setHorizontalAlignment(JLabel.CENTER);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component comp = null;

            if(value instanceof Boolean &&  column == 0) {
                String imgFile = ( ((Boolean) value).booleanValue() ? "upimg.gif" : "downimg.gif");
                ImageIcon icon = Utilities.getImageIcon(imgFile);
                if(icon != null) {
                    checkbox.setIcon(icon);
                }
                checkbox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
                comp = checkbox;
            }
            return comp;
        }
    }
}
