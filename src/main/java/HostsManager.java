import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

import org.jdom.Element;

public class HostsManager extends NSAManagerUI implements TreeSelectionListener, ActionListener{

    static final String ADD_HOST =  UIResources.getString("LblAddHost");

    static final String EDIT_HOST = UIResources.getString("LblEditHost");

    static final String DEL_HOST  = UIResources.getString("LblDelete");

    static final String WMI_TEST = UIResources.getString("CmdTxtWMICheck");

    private static final String HOST_HELP = "manage_hosts.htm";

    private static final String[][] cmdsMetaData = {
        { "add_host_icon.gif", ADD_HOST },
        { "edit_host_icon.gif", EDIT_HOST },
        { "delete_host_icon.gif", DEL_HOST },
    };

    private Timer timer;

    private Reloader reloader;

    private JPanel pnlButtons;

    JButton cmdCfgDev;

    protected HostsTreeModel hostsTreeModel;

    protected HostsTreeTable hostsTreeTable;

    private JComboBox regionalCombo;

    private JComboBox hostsCombo;

    private String  hostInfo = "";

    TreePath path;

    Element node;

    public HostsManager(JApplet applet)
    {
        super(applet);
    }


    public void refreshData(JApplet applet){
        // Re-entry guard: a refresh already in progress makes this call a no-op, including the
        // groups-tab refresh at the end.
        if(isRefreshing) return;

        isRefreshing=true;

        if(hostsTreeTable != null){
            updateModel();
            String serverType = applet.getParameter("serverType");
            // A serverType of "1" selects the regional-server combo. Any other value fills the
            // host combo from the single Regional child.
            boolean isCentralNSA = "1".equals(serverType);
            if(isCentralNSA){
                updateRegionalCombo();
            } else {
                Element domParent = (Element) hostsTreeModel.getRoot();
                Element rgnlNode = domParent.getChild("Regional");
                if(rgnlNode != null){
                    updateDevicesCombo(rgnlNode);
                } else {
                    System.out.println("[HM] <Regional> node should never be null");
                }
            }
            boolean disableButtons = true;
            Object root = getTreeModel().getRoot();
            if(root instanceof Element){
                // A root named LOADING is the placeholder createModel builds when the XML could
                // not be fetched. While it is the root, the command buttons stay disabled.
                disableButtons = DeviceGroupsManager.LOADING.equalsIgnoreCase( ((Element) root).getName() );
            }

            enableButtons(!disableButtons);
        }
        isRefreshing=false;

        GroupsManager grpManager = (GroupsManager) Client.getInstance().getManager(DeviceGroupsManager.GROUPS_TAB);
        grpManager.refreshData(applet);
    }

    private void enableButtons(boolean flag){
        // The loop stops one short of the last component, so the last button added in
        // createButtonsPanel (the WMI test button) is never enabled or disabled here and stays
        // usable even while the tree is still loading.
        for (int i = 0; i < pnlButtons.getComponentCount()-1; i++) {
            pnlButtons.getComponent(i).setEnabled(flag);
        }
    }

    public void buildUI(JApplet applet){
        // Nulling the table makes the next start() build the UI lazily through initUI.
        hostsTreeTable = null;
    }

    public void initUI( JApplet applet ){
        hostsTreeModel = createModel();
        hostsTreeTable = createTreeTable( applet );
        hostsTreeTable.expandTree();
        setCellWidthNHeight(hostsTreeTable);
        hostsTreeTable.getTableHeader().setReorderingAllowed(false);
        hostsTreeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        Utilities.setTableColor(hostsTreeTable);

        String serverType = applet.getParameter("serverType");
        boolean isCentralNSA = "1".equals(serverType);

        createButtonsPanel(isCentralNSA);

        setLayout(new BorderLayout());
        add( getCommandBar(isCentralNSA), BorderLayout.NORTH);
        add( new JScrollPane(hostsTreeTable), BorderLayout.CENTER);
    }

    public void start(JApplet applet ){
        if( hostsTreeTable == null ){
            initUI(applet);
        }

        // A new Reloader and Timer are created on every start(). stop() removes these listeners,
        // so start and stop must be paired. The 500 ms repeating timer is not started here;
        // reload() starts it.
        TreeTableModelAdapter adapter = (TreeTableModelAdapter) hostsTreeTable.getModel();
        reloader = new Reloader(adapter);
        timer = new Timer(500, reloader);
        timer.setRepeats(true);
        reloader.setTimer(timer);
        JTree tree = hostsTreeTable.getTree();
        tree.addTreeExpansionListener(reloader);
        tree.addTreeSelectionListener(this);

        refreshData(applet);
    }

    public void stop(){
        if(timer != null){
            timer.stop();
        }
        if(hostsTreeTable != null){
            JTree tree = hostsTreeTable.getTree();
            tree.removeTreeExpansionListener(reloader);
            tree.removeTreeSelectionListener(this);
            reloader = null;
        }
    }

    private void createButtonsPanel(boolean isCentralNSA){
        pnlButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (int i = 0; i < cmdsMetaData.length; i++) {
            pnlButtons.add(Utilities.createButton(cmdsMetaData[i][0], cmdsMetaData[i][1],
                                                        this, true));
        }

        cmdCfgDev = Utilities.createButton( "configure_newdevice_icon.gif",
                                           ConfigureNewDevicesUI.CFG_HOST_TITLE, this, true);
        pnlButtons.add(cmdCfgDev);

        JButton cmdPolicyMgr = Utilities.createButton("policy_manager.gif", "Policy Manager", this, true);
        pnlButtons.add(cmdPolicyMgr);

        JButton cmdTestWMI = Utilities.createButton("Collectivity.gif", WMI_TEST , this, true);
        pnlButtons.add(cmdTestWMI);
    }

    private JPanel createIconButtons(boolean isCentralNSA){
        ArrayList icons = new ArrayList(2);

        icons.add(DeviceGroupsManager.getRefreshButton(hostsTreeTable, isCentralNSA));
        if(!isCentralNSA)
            icons.add(DeviceGroupsManager.getHelpButton(HOST_HELP));

        return super.createToolBar(icons);
    }

    public HostsTreeModel getTreeModel() {
        if( hostsTreeModel == null){
            hostsTreeModel = createModel();
        }

        return hostsTreeModel;
    }

    protected String getXMLFilePath(){
        return "/cgi-bin/file.cgi?name=hosts.xml";
    }

    private void setCellWidthNHeight(JTable table){

        Dimension dim = table.getPreferredSize();
        int width = dim.width;
        // Column 0 gets 10/24 of the preferred table width and every other column gets 2/24. For
        // example, 960 px gives eachCell 40, so 400 px for column 0 and 80 px for the rest. The
        // table needs at least GROUPS_TABLE_COLS.length columns.
        int eachCell = width/24;

        TableColumn column = null ;

        //Setting the column width of the hosts table
        for(int cellPos = 0 ; cellPos < Constants.GROUPS_TABLE_COLS.length; cellPos++ ){
            column = table.getColumnModel().getColumn(cellPos);

            if(cellPos==0){
                column.setPreferredWidth(eachCell*10);
            }
            else{
                column.setPreferredWidth(eachCell*2);
            }
        }
    }

    protected HostsTreeTable createTreeTable( JApplet applet ){
        URL url = applet.getCodeBase();
        return new HostsTreeTable( hostsTreeModel, url );
    }

    private JPanel getCommandBar(boolean isCentralNSA){
        JPanel pnlHdr = new JPanel(new BorderLayout());
        pnlHdr.add(pnlButtons, BorderLayout.WEST);
        pnlHdr.add(createComboPane(isCentralNSA));
        pnlHdr.add(createIconButtons(isCentralNSA), BorderLayout.EAST);
        pnlHdr.setBackground(Constants.TOOLBAR_BGCLR);
        pnlButtons.setBackground(Constants.TOOLBAR_BGCLR);
        return pnlHdr;
    }


    private JPanel createComboPane(boolean isCentralNSA){

        DeviceNodeCellRenderer renderer = new DeviceNodeCellRenderer();

        Object[] syslogItems = {"        NONE        "};
        hostsCombo = new JComboBox(syslogItems);
        hostsCombo.setRenderer(renderer);

        JPanel pane = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints(
            0, 0, 1, 1, 1, 1,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0);

        if(isCentralNSA){
            regionalCombo = new JComboBox();
            regionalCombo.setRenderer(renderer);
            // The combo is filled before this class is registered as its listener, so filling it
            // does not call actionPerformed. Once listeners are attached, as in refreshData,
            // refilling a model can fire actionPerformed with the NONE item selected.
            updateRegionalCombo();
            regionalCombo.addActionListener(this);

            pane.add( new JLabel( UIResources.getString("LabRegional") ), gbc);

            gbc.gridx++;
            pane.add( regionalCombo, gbc);

            gbc.gridx++;
            regionalCombo.addActionListener(this);
        } else {
            Element domParent = (Element) hostsTreeModel.getRoot();
            Element rgnlNode = domParent.getChild("Regional");
            if(rgnlNode != null){
                updateDevicesCombo(rgnlNode);
            } else {
                System.out.println("[HM] <Regional> node should never be null");
            }
        }

        // Registered only after updateDevicesCombo has filled the combo, for the same reason as
        // the regional combo.
        hostsCombo.addActionListener(this);
        pane.add( new JLabel( UIResources.getString("Hosts") ), gbc);
        gbc.gridx++;
        pane.add(hostsCombo, gbc);
        gbc.gridx++;

        pane.setBackground(Constants.TOOLBAR_BGCLR);

        return pane;
    }


    private void setCellWidthNHeight(DeviceTreeTable deviceTreeTable){
        deviceTreeTable.setRowHeight(20);
        TableColumn column = null ;
        int eachCell = 25;
        for(int cellPos = 0 ; cellPos < 9 ; cellPos++){
            column = deviceTreeTable.getColumnModel().getColumn(cellPos);
            if(cellPos == 0){
                column.setPreferredWidth(eachCell*8);
            }
            else if(cellPos==5){
                column.setPreferredWidth(eachCell*4);
            }
            else if(cellPos==4){
                column.setPreferredWidth(eachCell);
            }
            else {
                column.setPreferredWidth(eachCell*3);
            }
        }
    }

    public void valueChanged(TreeSelectionEvent e){
        // A cleared selection leaves no host to act on.
        path = e.getNewLeadSelectionPath();
        if(path != null){
            getDataforSelectedPath(path);
        } else {
            hostInfo = "";
        }
    }



    private void getSelectedRowData(){
        TreePath path=hostsTreeTable.getTree().getSelectionPath();
        getDataforSelectedPath(path);
    }

    private void getDataforSelectedPath(TreePath path){
        node=(Element)path.getLastPathComponent();
        // Column 0 text of the selected node becomes hostInfo, which the edit and delete commands
        // send.
        hostInfo = (String) getTreeModel().getValueAt( node,0);
        processCellSelection(hostsTreeTable.getSelectedRow(),
                             hostsTreeTable.getSelectedColumn());
    }

    protected HostsTreeModel createModel(){
        Element root = DeviceGroupsManager.buildDOM(getXMLFilePath());

        if(pnlButtons != null){
            enableButtons(root != null);
        }

        // When the fetch fails, a LOADING placeholder root is used instead. Buttons are toggled
        // only once pnlButtons exists; during initUI this runs before the panel is created.
        if(root == null){
            root = new Element(DeviceGroupsManager.LOADING);
        }

        return new HostsTreeModel(root);
    }

    public void updateModel(){
        final JTree tree = hostsTreeTable.getTree();
        final TreePath path = tree.getSelectionPath();

        Element newRoot = DeviceGroupsManager.buildDOM(getXMLFilePath());
        // A failed fetch keeps the current tree and selection as they are.
        if(newRoot == null){
            return;
        }

        hostsTreeModel.setRoot(newRoot);
        // The model root is replaced on the calling thread, but the tree reload and expansion
        // always run on the event dispatch thread.
        if(EventQueue.isDispatchThread()){
            refreshUI(path);
        } else {
            SwingUtilities.invokeLater( new Runnable(){
                public void run(){
                        refreshUI(path);
                    }
                }
            );
        }
    }

    private void refreshUI(TreePath path){
        reload(hostsTreeModel.getRoot());
        hostsTreeTable.expandTree();
    }

    private DeviceManager getDeviceManager(){
        NSAManagerUI dgMgr = Client.getInstance().getManager("Devices/Hosts");
        return (DeviceManager) dgMgr.getAssociate(DeviceGroupsManager.DEVICES_TAB);
    }

    protected void reload(Object node){
        hostsTreeModel.reloadChildren(node);
        // Each reload makes sure the repeating reload timer is running.
        if (! timer.isRunning()){
            timer.start();
        }
    }

    public void processCellSelection(int row,int col){
        handleCellSelection(row,col);
    }

    private void handleCellSelection(int row,int col){

        // This reads the field path set by valueChanged, not the path a caller passed to
        // getDataforSelectedPath.
        node=(Element)path.getLastPathComponent();
        String deviceInfo = (String) hostsTreeTable.getValueAt( row,0);

        if(col==0 && deviceInfo.indexOf("UnknownHostId") >-1){
            StringBuffer cmd = new StringBuffer();
            if (hostsTreeTable.getValueAt(row,2) != null) {
                String SyslogIP=node.getParentElement().getAttributeValue("ip");
                String RegionalIP=node.getParentElement().getParentElement().getAttributeValue("ip");
                cmd.append(RegionalIP).append("~").
                append(SyslogIP).append("~").
                    append(node.getAttributeValue("ip")).append("~").
                    append(node.getAttributeValue("name")).append("~").
                    append(hostsTreeTable.getValueAt(row,2));
                Object[] args = new Object[] { cmd.toString() };
                Client.invokeJScriptMethod( args, "configureUnknownHost");
            }
        }

    }

    public void actionPerformed(ActionEvent e){
        Object obj = e.getSource();
        if(obj == regionalCombo){
            Object data = regionalCombo.getSelectedItem();
            if(data instanceof Element){
                updateDevicesCombo((Element)data);
            } else {
                DefaultComboBoxModel model = (DefaultComboBoxModel) hostsCombo.getModel();
                model.removeAllElements();
                model.addElement("        NONE        ");
                hostsTreeTable.clearSelection();
            }
        } else if(obj == hostsCombo){
            Object data = hostsCombo.getSelectedItem();
            if(data instanceof Element){
                expandSyslogNode((Element)data);
            } else {
                hostsTreeTable.clearSelection();
            }
        } else if( obj == cmdCfgDev){
            DeviceManager.configureNewDevices(hostsTreeModel, false);
        } else {
            Object arg = null;
            String text= e.getActionCommand();
            String methodName = null;

            int rowSel = hostsTreeTable.getSelectedRow();
            // Pick up the selected row's data if none has been captured yet
            if (rowSel > -1 && hostInfo.trim().length() == 0) {
                getSelectedRowData();
            }

            if(ADD_HOST.equals( text)){
                String hostData = null;
                Element root = (Element) getTreeModel().getRoot();
                List rgnlSvrs = root.getChildren("Regional");
                // With exactly one Regional holding exactly one Syslog, that Syslog's row text is
                // used without asking for a selection. Otherwise the selected row's column 0 is
                // used.
                if( rgnlSvrs.size() == 1 ){
                    Element rgnlNode = (Element) rgnlSvrs.get(0);
                    List sysCollectors = rgnlNode.getChildren("Syslog");
                    if(sysCollectors.size() == 1){
                        hostData= (String) getTreeModel().getValueAt(sysCollectors.get(0),0);
                    }
                }

                if(hostData == null){
                    int selectedRow =  hostsTreeTable.getSelectedRow();
                    hostData = (String) hostsTreeTable.getValueAt(selectedRow, 0);
                }

                boolean allowAdd = hostData != null;
                if( hostData != null){
                    String[] rowValues = Validations.tokenizeCFGData(hostData, "~");
                    allowAdd = rowValues.length == 2; // only rows with exactly two "~"-separated parts accept new hosts
                }
                if( !allowAdd){
                    JOptionPane.showMessageDialog(this, UIResources.getString("MsgHMAddHost") );
                    return;
                }
                arg = hostData;
                methodName = "addHost";
            } else if( EDIT_HOST.equals( text) ){
                arg = hostInfo;
                methodName = "editHost";
            } else if( DEL_HOST.equals( text) ){

                Client client = Client.getInstance();

                if( hostInfo.equals("")){
                    Utilities.showMesgToUser(client , UIResources.getString("SelectHostPrompt"));
                    return;
                }

                String serverType = Client.getNSAServerTypeCode();

                if(! "1".equals(serverType) ){
                    Element ele=(Element)hostsTreeModel.getRoot();
                    // When the server type is not "1" and the root has a single child, deleting
                    // row 1, the first row under row 0, is refused.
                    if(ele.getChildren().size()==1 && hostsTreeTable.getSelectedRow()==1){
                        Utilities.showMesgToUser( client , UIResources.getString("CannotDeleteMsg"));
                        return;
                    }
                }
                arg = hostInfo;
                methodName = "delHost";
            } else if("Policy Manager".equals( text)){
                arg = "Host";
                methodName = "policyManager";
            } else if (WMI_TEST.equals(text)) {
                int selectedRow = hostsTreeTable.getSelectedRow();
                if (selectedRow == -1) {
                    JOptionPane.showMessageDialog(this, UIResources.getString("MsgHMSelectHost"));
                    return;
                }

                arg = hostsTreeTable.getValueAt(selectedRow, 0);
                if (arg == null) {
                    return;
                }
                methodName = "testWMI";
            }

            // Command text matching none of the known labels shows the under-construction message
            // and sends nothing.
            if(methodName == null){
                Client client = Client.getInstance();
                JOptionPane.showMessageDialog(client, text + UIResources.getString("LabUnderConstruction"));
                return;
            }

            Object[] args = new Object[] { arg };
            Client.invokeJScriptMethod( args, methodName);

        }
        // After any dispatched command the captured row text is cleared, so edit and delete need a
        // fresh selection. The early returns above leave it in place.
        hostInfo="";
    }

    private void updateRegionalCombo(){
        DefaultComboBoxModel model = (DefaultComboBoxModel) regionalCombo.getModel();
        model.removeAllElements();
        // The padded NONE string is the first item and means "no selection". Choosing it, or any
        // other non-Element item, clears the host list or the table selection. Its spaces also
        // widen the combo's preferred size.
        model.addElement("        NONE        ");
        Element domParent = (Element) hostsTreeModel.getRoot();
        for( Iterator itr = domParent.getChildren().iterator(); itr.hasNext();){
            Element childValues = (Element) itr.next();
            model.addElement(childValues);
        }
    }

    private void updateDevicesCombo(Element rgnlNode){
        DefaultComboBoxModel model = (DefaultComboBoxModel) hostsCombo.getModel();
        model.removeAllElements();
        model.addElement("        NONE        ");
        for (Iterator itr = rgnlNode.getChildren("Syslog").iterator(); itr.hasNext();) {
           Element syslog = (Element) itr.next();
           for( Iterator iter = syslog.getChildren("Host").iterator();iter.hasNext();){
               Element device = (Element) iter.next();
               String uid= device.getAttributeValue("uId");
               // Hosts whose uId is "UnknownHostId" are left out of the host combo. They are
               // reached only by clicking them in the table.
               if(! "UnknownHostId".equals(uid)){
                   model.addElement(device);
               }
           }
        }
    }

    /**
     * Expands and selects the element's path in the tree, then scrolls the selected cell into
     * view. The combo passes Host elements here.
     */
    private void expandSyslogNode(Element syslogNode){
        List list = Utilities.getPathFromRoot(syslogNode);
        TreePath path = new TreePath(list.toArray());
        hostsTreeTable.getTree().expandPath(path);
        hostsTreeTable.getTree().setSelectionPath(path);

        int row = hostsTreeTable.getSelectedRow();
        int col = hostsTreeTable.getSelectedColumn();
        hostsTreeTable.scrollRectToVisible(hostsTreeTable.getCellRect(row, col, false));
    }

    private static class DeviceNodeCellRenderer extends DefaultListCellRenderer{

        public Component getListCellRendererComponent(JList list, Object value,
                                                      int index, boolean isSelected, boolean cellHasFocus){
            Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            JLabel lbl = (JLabel) comp;
            if(value instanceof Element){
                Element node = (Element) value;
                String display = null;
                // Host items are shown by their uId attribute; every other element is shown by its
                // ip attribute.
                if("Host".equals(node.getName())){
                    display = node.getAttributeValue("uId");
                } else {
                    display = node.getAttributeValue("ip");
                }
                lbl.setText(display);
            } else if(value != null){
                lbl.setText(value.toString());
            }
            return comp;
        }

    }
}
