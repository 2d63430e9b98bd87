/*
 * Shows a user's report profiles in a table above a two-column description table, and passes
 * profile actions to page scripts through Client.invokeJScriptMethod. buildUI must run before
 * start or refreshData, because those use the models, tables and combo it creates. refreshData
 * reads per-user config files through getProfilesData, rebuilds the profile rows in
 * readProfilesData, then reselects a row. That selection fires valueChanged, which decodes the
 * "~"-joined meta string hidden in column 0 into the description rows and the devices combo.
 * Toolbar buttons and clicks on profile cells (handleCellSelection) call scripts, and button
 * actions reload the data afterwards.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class ProfileManager extends NSAManagerUI implements ActionListener, ListSelectionListener, eIQTableListener {

    /**
     * Labels for the description rows, one per row in column 0; valueChanged reads one meta field
     * for each label after the first, so this array must line up with the meta string built in
     * readProfilesData.
     */
    private static final String []descRows = UIResources.getStringArray("ArrProfileDescRows");
    /**
     * Column headers of the description table; setWidth4DescTable sizes its columns 0 and 1.
     */
    private static final String []headers = UIResources.getStringArray("ArrProfileHeader");

    /**
     * Positions of fields in a "~"-split profiles.ext line, as read by readProfilesData.
     */
    private static final int    SELECTED_FILEPATH_COL = 2;
    private static final int    SELECTED_DEVICES_COL = 3;
    private static final int    LAST_REPORT_TIME_COL = 4;
    private static final int    DNS_LOOKUP_COL = 6;
    private static final int    FILTER_TEMPLATE_COL = 8;
    /**
     * REPORT_TYPES_COL is the highest index read, so each profiles.ext line needs at least 22
     * non-empty fields or get throws IndexOutOfBoundsException.
     */
    private static final int    REPORT_TYPES_COL = 21;

    /**
     * Codes compared by getReportType (0 to 3) and by getDNSLookup (0 and 1).
     */
    private static final String ZERO = "0";
    private static final String ONE = "1";
    private static final String TWO = "2";
    private static final String THREE = "3";

    /**
     * Shown as the file source in valueChanged when the meta file-path field is "-".
     */
    private static final String DSN_SOURCE = UIResources.getString("DSN_SOURCE");

    private static final String DONOT_RESOLVEIP = UIResources.getString("LblUnresolveIPName");
    private static final String RESOLVE_UNRESOLVEDIP = UIResources.getString("LblResolveIPName");
    private static final String RESOLVE_USING_CACHE = UIResources.getString("LblResolveIPCache");


    private static final String COMBINED_REPORT = UIResources.getString("CombinedReport");
    private static final String INDIVIDUAL_REPORT = UIResources.getString("IndividualReport");
    private static final String GROUP_REPORT = UIResources.getString("GroupReport");
    private static final String INTERFACE_REPORT = UIResources.getString("InterfaceReport");
    /**
     * Shown by getFileSource when the trimmed source is exactly six characters long.
     */
    private static final String SYSLOG_SERVER = "Syslog Server";

    /**
     * Headers of the profile table; setCellWidthNHeight sizes one column per entry, and each row
     * from readProfilesData holds meta, name, last report time, report type and report format in
     * that order.
     */
    String []profileHeaders = UIResources.getStringArray("profileHeadersArray");

    /**
     * Shared by the description table's renderer and editor, which both return it for cell (2,1);
     * valueChanged refills it with the selected profile's devices.
     */
    private JComboBox devicesCombo;

    /**
     * prfModel holds one row per profile; descModel holds the description of the selected profile.
     */
    DefaultTableModel prfModel, descModel;

    ESATable prfTable;

    JTable descTable;

    public ProfileManager(JApplet applet) {
        super(applet);
    }

    public void refreshData(JApplet applet) {
        // A call that arrives while a refresh is running returns at once without reading anything.
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        // The selection is captured before readProfilesData empties the model, because removing
        // the rows clears it.
        int currRow =  prfTable != null ? prfTable.getSelectedRow() : -1;
        // read the profile data
        readProfilesData(applet.getParameter("user-id"));
        int rowCnt = prfModel.getRowCount();
        // With no profiles nothing gets selected, so valueChanged will not run; the old
        // description and combo entries are blanked here instead.
        if(rowCnt == 0) {
            for (int j=0; j<descRows.length; j++) {
                for (int k=0; k<headers.length; k++) {
                    descModel.setValueAt("", j, k);
                }
            }
            devicesCombo.removeAllItems();
            descModel.fireTableDataChanged();
        } else {
            // Keeps the old row if it still exists, otherwise falls back to the first row.
            // Example: previous row 5 with 3 rows gives 0; with 10 rows it stays 5. Selecting
            // fires valueChanged, which fills the description.
            int newRow = currRow == -1 || rowCnt <= currRow ? 0 : currRow;
            prfTable.addRowSelectionInterval(newRow, newRow);
        }
        isRefreshing = false;
    }

    public void start(JApplet applet) {
        refreshData(applet);
    }

    public void buildUI(JApplet applet) {
        //create profile table
        prfModel =  new DefaultTableModel(profileHeaders, 0);
        prfTable = new ESATable(prfModel);
        setCellWidthNHeight(prfTable);
        prfTable.adorn();
        // Cell clicks arrive through handleCellSelection and selection changes through
        // valueChanged.
        prfTable.addTableListener(this);
        prfTable.setDefaultRenderer(String.class, new ProfileTabRenderer(this));

        ListSelectionModel lstModel = prfTable.getSelectionModel();
        lstModel.addListSelectionListener(this);

        JScrollPane scroller = new JScrollPane(prfTable);

        // create description table
        descModel = new DefaultTableModel(headers, descRows.length);
        descTable = new JTable(descModel) {
            public Class getColumnClass(int col) {
                return String.class;
            }
            // Only the devices value cell (row 2, column 1) is editable, so the combo editor can
            // open there and nowhere else.
            public boolean isCellEditable(int row, int col) {
                return row == 2 && col == 1;
            }
        };

        devicesCombo = new JComboBox();
        // Any pick past the first item is put back in actionPerformed, so the combo acts as a list
        // to browse rather than a choice.
        devicesCombo.addActionListener(this);
        descTable.getTableHeader().setDefaultRenderer(new MonitoringTableHeaderRenderer());
        descTable.getTableHeader().setReorderingAllowed(false);

        // Both are installed for String, the only column class this table reports, so they cover
        // every cell.
        descTable.setDefaultRenderer(String.class, new SelectedDevicesRenderer());
        descTable.setDefaultEditor(String.class, new SelectedDevicesEditor(this,devicesCombo));

        setWidth4DescTable(descTable);
        Utilities.setTableColor(descTable);
        JScrollPane descScroller = new JScrollPane(descTable);
        // A 1x1 minimum size lets the split divider shrink either table almost to nothing.
        Dimension dim = new Dimension(1,1);
        descScroller.setMinimumSize(dim);
        scroller.setMinimumSize(dim);

        setLayout(new GridBagLayout());
        // Row 0 holds the toolbar with a tiny vertical weight; the split pane goes in row 1 and
        // takes almost all extra height.
        GridBagConstraints gbc = new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.FIRST_LINE_START,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0);
        gbc.weighty=0.01;
        add(getButtonsPanel(),gbc);

        JSplitPane splitPane= new JSplitPane(JSplitPane.VERTICAL_SPLIT,scroller,descScroller);
        splitPane.setOneTouchExpandable(true);
        // The top profile table gets about three quarters of any extra height.
        splitPane.setResizeWeight(0.753);
        splitPane.setDividerSize(7);

        gbc.gridy=gbc.gridy+1;
        gbc.weighty=0.99;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill=GridBagConstraints.BOTH;
		add(splitPane,gbc);
    }

    private JButton createButton(String iconName, String text) {
        return Utilities.createButton(iconName, text, this);
    }

    private JPanel getButtonsPanel() {
        ArrayList buttons = new ArrayList(5);
        buttons.add(createButton("newProfile_on.gif",UIResources.getString("ButtonNewProfile")));
        buttons.add(createButton("copyProfile_on.gif",UIResources.getString("ButtonCopyProfile")));
        buttons.add(createButton("editProfile_on.gif",UIResources.getString("ButtonEditProfile")));
        buttons.add(createButton("deleteProfile_on.gif",UIResources.getString("ButtonDeleteProfile")));
        buttons.add(Utilities.createHelpButton(this));
        return super.createToolBar(buttons);
    }

    private void setWidth4DescTable(JTable table) {
        Dimension dim = table.getPreferredSize();
        // Column 1 gets fifteen times the width of column 0; with a preferred table width of 400
        // this gives 100 and 1500, and the table then scales them to fit.
        int width = dim.width/4;

        table.getColumnModel().getColumn(0).setPreferredWidth(width);
        table.getColumnModel().getColumn(1).setPreferredWidth(width*15);
    }

    private void setCellWidthNHeight(JTable prfTable) {
        prfTable.setRowHeight(25);
        Dimension dim = prfTable.getPreferredSize();
        int width = dim.width;
        // Widths are in units of one eightieth of the preferred width: column 0 gets one unit,
        // column 4 two, and every other column seventy. With width 800 that is 10, 20 and 700.
        int eachCell = width/80;
        TableColumn column = null;

        for (int cellPos = 0; cellPos < profileHeaders.length; cellPos++) {
            column = prfTable.getColumnModel().getColumn(cellPos);
            if(cellPos == 0) {
                column.setPreferredWidth(eachCell);
            } else if(cellPos == 4) {
                column.setPreferredWidth(eachCell*2);
            } else {
                column.setPreferredWidth(eachCell*70);
            }
        }
    }

    /**
     * Collects the text before the first "~" on each non-blank line of reports.ext. Lines without
     * "~" are skipped. A missing file gives an empty list.
     */
    private List getReportTypes(String userName) {

        // A null result means the file could not be read.
        String reportNames = getProfilesData("reports.ext", userName);
        if(reportNames == null) {
            return Collections.EMPTY_LIST;
        }

        StringTokenizer tokenizer = new StringTokenizer(reportNames.toString(), "\n");
        List repTypes = new ArrayList(tokenizer.countTokens());
        String repNameDetails = "";

        int index = -1;
        while (true) {
            if(!tokenizer.hasMoreElements()) {
                break;
            }

            repNameDetails = tokenizer.nextToken();

            if(repNameDetails.trim().length() == 0) {
                continue;
            }

            index = repNameDetails.indexOf("~");
            if(index != -1) {
                repTypes.add(repNameDetails.substring(0, index));
            }
        }

        return repTypes;
    }

    /**
     * Maps each trimmed profile name to the remaining "~" fields of its profilereport.ext line;
     * readProfilesData takes index 0 as the report type and index 1 as the format. A later line
     * with the same name replaces an earlier one, and a missing file gives an empty map.
     */
    private Map getProfileReportMap(String userName) {

        String reportNames = getProfilesData("profilereport.ext", userName);
        if(reportNames == null) {
            return Collections.EMPTY_MAP;
        }

        StringTokenizer tokenizer = new StringTokenizer(reportNames.toString(), "\n");
        Map map = new HashMap(tokenizer.countTokens());
        String reportData = null;
        List tokens = null;
        String profileName = null;

        while (true) {
            if(!tokenizer.hasMoreElements()) {
                break;
            }

            reportData = tokenizer.nextToken();
            tokens = tokenizeCFGData(reportData);
            if(tokens.isEmpty()) {
                continue;
            }
            profileName = tokens.remove(0).toString();
            // Keys are trimmed, but readProfilesData looks names up untrimmed, so a name with
            // surrounding spaces in profiles.ext finds no entry.
            map.put(profileName.trim(), tokens);
        }

        return map;
    }


    /**
     * StringTokenizer treats adjacent '~' as one separator, so an empty field gives no element and
     * every later field moves down one position.
     */
    private List tokenizeCFGData(String data) {
        StringTokenizer tokenizer = new StringTokenizer(data, "~");
        List tokens = new ArrayList(tokenizer.countTokens());

        while (true) {
            if(!tokenizer.hasMoreElements()) {
                break;
            }
            tokens.add(tokenizer.nextToken());
        }

        return tokens;
    }


    /**
     * Rebuilds prfModel from profiles.ext, keeping only profiles that have a non-empty entry in
     * profilereport.ext. Each kept row gets the meta string serial~file path~devices~DNS
     * code~filter template~report type codes; valueChanged and handleCellSelection read that order
     * back.
     */
    private void readProfilesData(String userName) {

        Map profileReportsMap = getProfileReportMap(userName);
        String profilesBuffer = getProfilesData("profiles.ext", userName);

        // Rows are cleared before the early return, so an unreadable file leaves the table empty
        // rather than showing old rows.
        prfModel.setRowCount(0);

        if(profilesBuffer == null || profileReportsMap.isEmpty()) {
            profileReportsMap.clear();
            return;
        }

        List reportTypes = getReportTypes(userName);
        StringTokenizer profilesList = new StringTokenizer(profilesBuffer.toString(), "\n");
        String reportType = null;
        String reportFormat = null;
        String profData = "";
        int slNo = 1;
        StringBuffer profileMetaInfo = new StringBuffer();
        String []prfRow = new String[5];

        while (true) {
            if(!profilesList.hasMoreTokens()) {
                break;
            }
            profData = profilesList.nextToken();

          	// The *_COL positions above index into this split.
          	List profileTokens = tokenizeCFGData(Utilities.normalizeConfigLine(profData));
            if(profileTokens.isEmpty()) {
                System.out.println("[PM Error] no suff. data "+profData);
                continue;
            }
            String profileName = (String)profileTokens.get(0);
            List profileReportData = (List)profileReportsMap.get(profileName);
            // Profiles with no report entry are left out and use up no serial number, so serials
            // run 1, 2, 3 over shown rows only.
            if(profileReportData == null || profileReportData.isEmpty()) {
            	continue;
            }
            // A report entry must hold at least two fields, type then format.
            reportType = (String)profileReportData.get(0);
            reportFormat = (String)profileReportData.get(1);
            // The buffer and prfRow are reused for every line; DefaultTableModel.addRow copies the
            // array's values into a new row, so refilling the array leaves earlier rows unchanged.
            profileMetaInfo = profileMetaInfo.delete(0, profileMetaInfo.length());
            // Selected devices are stored already converted to the readable comma list, which
            // valueChanged splits on ',' for the combo.
            profileMetaInfo.append(slNo++).append("~")
                .append((String)profileTokens.get(SELECTED_FILEPATH_COL)).append("~")
                .append(getSelectedDevices((String)profileTokens.get(SELECTED_DEVICES_COL))).append("~")
                .append((String)profileTokens.get(DNS_LOOKUP_COL)).append("~")
                .append((String)profileTokens.get(FILTER_TEMPLATE_COL)).append("~")
                .append((String)profileTokens.get(REPORT_TYPES_COL));
            prfRow[0] = profileMetaInfo.toString();
            prfRow[1] = profileName;
            prfRow[2] = (String)profileTokens.get(LAST_REPORT_TIME_COL);
            prfRow[3] = reportType;
            prfRow[4] = reportFormat;

            prfModel.addRow(prfRow);
            profileTokens.clear();
        }

        profileReportsMap.clear();
        reportTypes.clear();

    }

    /**
     * Turns the '>'-separated entries between the first and last '|' into a comma list. "[All]"
     * stays "All". "[x]" becomes "All devices under x". Any other entry keeps the text after its
     * last ':'. Example: "a|[All]>g:h:dev1|" gives "All,dev1". Returns "-" for null or fewer than
     * two '|'.
     */
    private String getSelectedDevices(String data) {
        if (data == null) {
            return "-";
        }
        
        int index = data.indexOf('|');
        if (index == -1 || index == data.lastIndexOf('|')) {
            return "-";
        }
        String devices = data.substring(index + 1, data.lastIndexOf('|'));
        
        String finalDevicesList = "";
        // An empty span between the bars becomes "-", which passes through the loop unchanged
        // since it has no '[' or ':'.
        if(devices.length()==0) {
            devices = "-";
        }

        String []dev = devices.split(">");
        for(int i = 0; i < dev.length; i++) {
            String device = dev[i];

            if (device.indexOf('[') == 0)	{
                String groupName = device.substring(1, device.length() - 1).trim();
                finalDevicesList = finalDevicesList + (groupName.equalsIgnoreCase("All") ? groupName :("All devices under "+groupName));
            } else {
                finalDevicesList = finalDevicesList + device.substring(device.lastIndexOf(":") + 1);
            }

            finalDevicesList = finalDevicesList + ",";
        }
        // Drops the comma added after the last entry.
        finalDevicesList = finalDevicesList.substring(0, finalDevicesList.length() - 1);
        return finalDevicesList;

    }

    /**
     * Reads the file under userprofiles/<userName> through the file.cgi path; null when
     * Utilities.readConfigFile returns null.
     */
    private String getProfilesData(String filename, String userName) {
        StringBuffer filePath = new StringBuffer();
        filePath.append("/cgi-bin/file.cgi?name=userprofiles/")
        .append(userName).append('/').append(filename);
        String profileBuffer = Utilities.readConfigFile(filePath.toString());
        return profileBuffer !=null ? profileBuffer.toString() : null;

    }

    /**
     * Column 1 of the selected row, or null when no row is selected.
     */
    public String getSelectedProfileName() {
        String profileName = null;
        int row = prfTable.getSelectedRow();
        if(row > -1) {
            profileName = prfModel.getValueAt(row, 1).toString();
        }
        return profileName;
    }

    /*
    * handles action events of profile manager
    */
    public void actionPerformed(ActionEvent actionEvent) {
        Object src = actionEvent.getSource();
        String methodName = null;
        String selectedProfile = null;
        if(src instanceof JButton) {
            JButton jb = (JButton)src;
            // Buttons are matched by component name, not by label, so a button does something only
            // when its name equals one of these strings.
            String cmdName = jb.getName();
            if("New Profile".equals(cmdName)) {
                methodName = "newProfile";
            } else if("Help".equals(cmdName)) {
                // Help shows the help page and returns before the data reload below.
                Object []args = {"profiles.htm"};
	            Client.invokeJScriptMethod(args, "showHelp");
	            return;
            } else {
                // With no selection the script receives null as the profile name, as New Profile
                // always does.
                int row = prfTable.getSelectedRow();
                if(row != -1) {
                    selectedProfile = getSelectedProfileName();
                }
                if("Edit Profile".equals(cmdName)) {
                    methodName = "editProfile";
                } else if("Copy Profile".equals(cmdName)) {
                    methodName = "copyProfile";
                } else if("Delete Profile".equals(cmdName)) {
                    methodName = "deleteProfile";
                }
            }
            if(methodName != null) {
                Object []args = {selectedProfile};
	            Client.invokeJScriptMethod(args, methodName);
	            // Reloads once the script call returns, keeping the current row if it still
	            // exists.
	            refreshData(Client.getInstance());
            }
        } else if(src instanceof JComboBox) {
            // Picking any device past the first puts the selection back to index 0; the action
            // event this fires sees index 0 and stops there.
            if(devicesCombo.getSelectedIndex()>0) {
                devicesCombo.setSelectedIndex(0);
            }
        }
    }

    /*
    * returns the corresponding report types
    */
    private String getReportType(String type) {
        // Maps a comma list of codes to labels, e.g. "0,2" gives COMBINED_REPORT and GROUP_REPORT
        // joined by a comma. Unknown codes are dropped. At least one known code is needed,
        // otherwise the empty buffer makes substring(0, -1) throw.
        type = type.trim();
        StringTokenizer tokens = new StringTokenizer(type, ",");
        StringBuffer reportType = new StringBuffer();

        String token = "";

        while (true) {
            if(!tokens.hasMoreTokens()) {
                break;
            }
            token = tokens.nextToken();

            if(ZERO.equalsIgnoreCase(token)) {
                reportType.append(COMBINED_REPORT).append(",");
            } else if(ONE.equalsIgnoreCase(token)) {
                reportType.append(INDIVIDUAL_REPORT).append(",");
            } else if(TWO.equalsIgnoreCase(token)) {
                reportType.append(GROUP_REPORT).append(",");
            } else if(THREE.equalsIgnoreCase(token)) {
                reportType.append(INTERFACE_REPORT).append(",");
            }
        }
        return reportType.substring(0, reportType.length()-1);
    }

    /*
    * returns DNS lookup option. 0-do not resolve, 1- resolve unresolved names,
    * anything else - resolve unresolved IP's using cache only.
    */
    private String getDNSLookup(String lookUp) {
        if(ZERO.equalsIgnoreCase(lookUp)) {
            return DONOT_RESOLVEIP;
        } else if(ONE.equalsIgnoreCase(lookUp)) {
            return RESOLVE_UNRESOLVEDIP;
        } else {
            return RESOLVE_USING_CACHE;
        }
    }

    /*
    * returns the data source.
    */
    private String getFileSource(String source) {
        // A trimmed length of exactly six means the syslog server; otherwise the first two and
        // last four characters are cut off, so "xxabcdyyyy" gives "abcd". Shorter trimmed input
        // throws StringIndexOutOfBoundsException.
        String fileSource = "";
        source = source.trim();
        if (source.length()==6) {
            fileSource = SYSLOG_SERVER;
        } else {
            fileSource = source.substring(2, source.length()-4);
        }
        return fileSource;
    }

    /*
    * display corresponding description table on selection of profile
    */
    public void valueChanged(ListSelectionEvent e) {

        // Rebuilds the description from the selected row's meta string: row 0 gets the name, each
        // middle row one meta field, and the last row the report types.
        int selectedRow = prfTable.getSelectedRow();
        if(selectedRow > -1) {

            // Restores one row per label before cells are written by index.
            descModel.setRowCount(descRows.length);
            String profileMetaInfo = (String)prfModel.getValueAt(selectedRow, 0);

            StringTokenizer data = new StringTokenizer(profileMetaInfo, "~");
            // data is consumed in order while dataValues is read by index; both have to point at
            // the same field.
            String dataValues[] = Validations.tokenizeCFGData(profileMetaInfo, "~");

            // Skips the serial number, which the description does not show.
            data.nextToken();
            String emptyStr = " ";
            descModel.setValueAt(emptyStr + descRows[0], 0, 0);

            descModel.setValueAt(emptyStr + prfModel.getValueAt(selectedRow, 1), 0, 1);

            int row = 1;
            // row always equals i here, so meta field i lands in description row i.
            for (int i=1; i < descRows.length-1; i++) {

                descModel.setValueAt(emptyStr + descRows[i], row, 0);
                // For the file-path row, "-" shows DSN_SOURCE, and the token is still consumed so
                // that later fields stay aligned.
                if(i==SELECTED_FILEPATH_COL-1) {

                    if(dataValues[i].equals("-")) {
                        descModel.setValueAt(emptyStr + DSN_SOURCE, i, 1);
                        data.nextToken();
                    } else {
                        descModel.setValueAt(emptyStr + getFileSource(data.nextToken()), i, 1);
                    }
                } else if(i==SELECTED_DEVICES_COL-1) {
                    // Devices land in row 2, the one cell where the combo renders and edits; a
                    // device repeated in the comma list is added to the combo once.
                    devicesCombo.removeAllItems();
                    String str = data.nextToken();
                    Object value;
                    ArrayList finaldeviceList = new ArrayList();
                    descModel.setValueAt(str, i, 1);
                    StringTokenizer stk = new StringTokenizer(str,",");

                    while(true) {
                        if(!stk.hasMoreTokens()) {
                            break;
                        }
                        else {
                            value = stk.nextToken();
                            if(!finaldeviceList.contains(value)) {
                                finaldeviceList.add(value);
                                devicesCombo.addItem(emptyStr + value);
                            }
                        }
                    }

                } else if(i==3) {
                    descModel.setValueAt(emptyStr + getDNSLookup(data.nextToken()), i, 1);
                } else {
                    // Any other middle row, such as the filter template, is shown as stored.
                    descModel.setValueAt(emptyStr + data.nextToken(), i, 1);
                }
                row++;
            }
            descModel.setValueAt(emptyStr + descRows[descRows.length-1], row, 0);
            // The last meta field holds the report type codes.
            descModel.setValueAt(emptyStr + getReportType(data.nextToken()), row, 1);
            descModel.fireTableDataChanged();
        }
    }

    /**
     * Sends a click on a profile cell to a page script. Columns 1 to 4 act, matching the blue
     * cells drawn by ProfileTabRenderer; column 0 does nothing, and column 2 does nothing while it
     * reads N/A.
     */
    public void handleCellSelection(int row, int col) {

        Object data = prfModel.getValueAt(row, col);
        String methodName = null;
        // The profile name comes from the selected row, not from the row argument.
        String selectedProfile = getSelectedProfileName();
        Object arg = null;
        switch (col) {
            case 1:
                methodName = "editProfile";
                arg = selectedProfile;
                break;

            case 2:{
                if(!"N/A".equalsIgnoreCase((String)data)) {
                    methodName = "showReport";
                    arg = selectedProfile;
                }
                break;
            }
            case 3:
                methodName = "showReports";
                arg = selectedProfile;
                break;

            case 4: {
                methodName = "generateReport";
                // Replaces the leading serial number with the profile name: meta "3~p~d~1~f~0,1"
                // for profile "Daily" becomes "Daily~p~d~1~f~0,1".
                String profileMetaInfo = prfModel.getValueAt(row, 0).toString();
                profileMetaInfo = profileMetaInfo.substring(profileMetaInfo.indexOf("~"));
                StringBuffer profile = new StringBuffer();
                profile.append(selectedProfile).append(profileMetaInfo);
                arg = profile.toString();
            	break;
            }
        }

        if(methodName != null) {
            Object []args = {arg};
            Client.invokeJScriptMethod(args, methodName);
        }
    }


    /**
     * Editor over the shared devices combo; it returns the combo only for a non-empty value in
     * cell (2,1) and null elsewhere, matching the one cell isCellEditable allows.
     */
    private static class SelectedDevicesEditor extends DefaultCellEditor {

        private final ProfileManager manager;

        SelectedDevicesEditor(ProfileManager manager,JComboBox devicesCombo) {
            super(devicesCombo);
            this.manager = manager;
          }

        public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected, int row, int col) {
            Component comp =  null;
            if (value!= null ) {
                String str = value.toString();
                if(str.length() != 0 && (row == 2) && (col == 1)) {
                    comp = manager.devicesCombo;
                }
            }
            return comp;
        }
        }

    /**
     * Draws the shared combo in cell (2,1) and one reused label in every other cell; null or empty
     * values get no component.
     */
    private class SelectedDevicesRenderer implements TableCellRenderer {
		  JLabel label = new JLabel();

		  SelectedDevicesRenderer() { }

		  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			Component comp = null;
			if (value!= null) {
				String str = value.toString();
		    	if (str.length() != 0) {
					if ((row == 2) && (col == 1)) {
						comp = devicesCombo;
                    } else {
						label.setText(str);
						comp = label;
                    }
                }
            }
	        return comp;
        }
    }

    /**
     * Draws profile cells: column 0 shows only the serial before the first '~', columns 1 and 3
     * are blue, column 2 is blue unless N/A, and column 4 shows an icon chosen from the report
     * format text.
     */
    private static class ProfileTabRenderer extends DefaultTableCellRenderer {

        private final ProfileManager manager;

        private ProfileTabRenderer(ProfileManager manager) {
            this.manager = manager;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            Component comp = null;
            if (value== null) {
                return comp;
            }
            comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,col);
            JLabel label = (JLabel)comp;
            // DefaultTableCellRenderer returns the same label for every cell, so font, icon,
            // colour and alignment are reset on each call before the column-specific changes.
            label.setFont(new Font("",Font.PLAIN,12));
            label.setIcon(null);
            label.setForeground(Color.BLACK);
            label.setHorizontalAlignment(JLabel.CENTER);
            String text = value.toString().trim();
            if (col == 0) {
                // Meta strings from readProfilesData always contain '~', which this cut needs.
                text = text.substring(0, text.indexOf('~'));
                label.setText(text);
            } else if(col == 1 || col == 3) {
                if(col == 1) {
                    text = " " + text;
                    label.setHorizontalAlignment(JLabel.LEFT);
                }
                label.setText(text);
                label.setForeground(Color.blue);
            } else if (col == 2) {
                label.setText(text);
                if(!"N/A".equalsIgnoreCase(text)) {
                    label.setForeground(Color.blue);
                }
            } else if(col == 4) {
                label.setText("");
                label.setIcon(Utilities.getIconForReportType(text));
            }

            return comp;
        }
    }

}
