/*
 * Builds and drives a Swing panel that shows device groups as a tree table loaded from an XML
 * document on the server. A toolbar holds add, edit and delete buttons, a refresh button, a help
 * button, and combo boxes for jumping to a group. start builds the UI on its first call, wires a
 * timer-driven Reloader and tree listeners, then calls refreshData, which rebuilds the DOM,
 * refills the combos and enables buttons unless the root is the loading placeholder. Selecting a
 * Group row stores its first-column value in deviceInfo, which the edit and delete commands pass
 * to a script method. actionPerformed clears that value after each event.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JApplet;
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

/**
 * This the table shown in UI for the Manage groups feature.
 */

public class GroupsManager extends NSAManagerUI
implements TreeSelectionListener, ActionListener
{
    /**
     * actionPerformed matches an event's action command against these labels to choose which
     * script method to invoke.
     */
    static final String ADD_GROUP = UIResources.getString("LabAddGroup");
    static final String EDIT_GROUP = UIResources.getString("LabEditGroup");
    static final String DEL_GROUP = UIResources.getString("LabDeleteGroup");

    private static final String GROUP_HELP = "manage_groups.htm";
    /**
     * Each row pairs an icon file with a label; createButtonsPanel turns the rows, in order, into
     * the first three toolbar buttons.
     */
    private static final String [][] cmdsMetaData =
    {
        {"add_group_icon.gif", ADD_GROUP},
        {"edit_group_icon.gif", EDIT_GROUP},
        {"delete_group_icon.gif", DEL_GROUP}
    };

    /**
     * Created anew by each start, stopped by stop, and started by reload when it is not running;
     * it fires the reloader every 500 ms.
     */
    private Timer timer;
    /**
     * True only when the applet's serverType parameter is "1"; then a regional combo is shown, and
     * groups are listed for the region chosen in it.
     */
    private boolean isCentralNSA;
    private Reloader reloader;
    private JComboBox regionalCombo;
    private JComboBox groupsCombo;

    private JPanel pnlButtons;
    protected GroupsTreeModel groupsTreeModel;
    protected GroupsTreeTable groupsTreeTable;
    /**
     * First-column value of the selected Group node, or empty when the selection is cleared or is
     * not a Group.
     */
    protected String deviceInfo;


    /**
     * Set by the constructor, so getInstance returns the most recently constructed manager, or
     * null before any.
     */
    private static GroupsManager instance = null;

    public static GroupsManager getInstance(){
        return instance;
    }

    public GroupsManager( JApplet applet)
    {
        super(applet);
        instance = this;
    }

    /**
     * Refresh the UI with the latest contents. Just update the model
     */
    
    public void refreshData(JApplet applet)
    {
        // A call that arrives while a refresh is under way returns at once; the flag is reset at
        // the end of this method.
        if (isRefreshing)
            return;

        isRefreshing = true;
        if (groupsTreeTable != null)
        {
            // Model and combos are updated only once initUI has created the table; before that
            // only the button state below is computed.
            updateModel();
            
            if (isCentralNSA) {
                 updateRegionalCombo();
            }else {
                    // Without a central server, groups come from the root's Regional child.
                    Element domParent = (Element) this.getTreeModel().getRoot();
                    Element rgnlNode = domParent.getChild("Regional");
                    if(rgnlNode != null){
                        updateGroupCombo(rgnlNode);
                    }else{
                        System.out.println("[GM] <Regional> node should never be null");
                    }
                    
            }
        }

        // Buttons stay disabled unless the root is an Element whose name differs from the LOADING
        // placeholder that createModel installs when the DOM cannot be built.
        boolean disableButtons = true;
        Object root = this.getTreeModel().getRoot();
        if (root instanceof Element)
        {
            disableButtons = DeviceGroupsManager.LOADING.equalsIgnoreCase(((Element)root).getName());
        }
        if (pnlButtons != null)
            enableButtons( !disableButtons );

        isRefreshing = false;
    }

    private void enableButtons( boolean flag ){
        // The loop stops one short of the last component, so the help button, added last, stays
        // enabled while the three commands and the refresh button are toggled.
        for(int i=0; i<pnlButtons.getComponentCount()-1; i++)
        {
            pnlButtons.getComponent(i).setEnabled( flag );
        }
    }

    /**
     * Resets the table so that it is built on the next start.
     */
    public void buildUI( JApplet applet )
    {
        // Clearing the table makes the next start call initUI again.
        groupsTreeTable = null;
    }

    /*
     * Build the initial table and toolbars.
     */
    public void initUI( JApplet applet )
    {
        // isCentralNSA must be set before createButtonsPanel and createComboPane read it, and the
        // model must exist before createTreeTable passes it to the table.
        isCentralNSA = "1".equals(applet.getParameter("serverType"));

        groupsTreeModel = createModel();        
        groupsTreeTable = createTreeTable( applet );
        groupsTreeTable.expandTree();
        setCellWidthNHeight( groupsTreeTable );
        groupsTreeTable.getTableHeader().setReorderingAllowed(false);
       
        //Do not show the Host Name column in NSA OEM mode.
        if(Client.getInstance().isNSAOEM()){
            // This runs after the widths are set by column index, so it hides the column from the
            // view while the model keeps it.
            groupsTreeTable.getColumnModel().removeColumn(groupsTreeTable.getColumn("Host Name"));
        }
        
        groupsTreeTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        Utilities.setTableColor( groupsTreeTable );

        // The buttons panel must exist before getCommandBar places it.
        createButtonsPanel();

        setLayout( new BorderLayout() );
        add( getCommandBar(), BorderLayout.NORTH );
        add( new JScrollPane( groupsTreeTable ), BorderLayout.CENTER );
    }

    public void start(JApplet applet) 
    {
       // Later starts reuse the built UI but still create a fresh Reloader and Timer and register
       // the listeners again.
       if( groupsTreeTable == null)
           initUI( applet );

       TreeTableModelAdapter adapter = (TreeTableModelAdapter)groupsTreeTable.getModel();
       reloader = new Reloader( adapter );
       // The repeating timer is not started here; reload starts it on the first reload.
       timer = new Timer( 500,  reloader);
       timer.setRepeats(true);
       reloader.setTimer( timer );
       JTree tree = groupsTreeTable.getTree();
       tree.addTreeExpansionListener(reloader);
       tree.addTreeSelectionListener(this);
       refreshData( applet );
    }

    public void stop() 
    {
         // Listeners added by start are removed here, so a following start does not register them
         // twice.
         if (timer != null)
             timer.stop();
         if (groupsTreeTable!=null){
            JTree tree = groupsTreeTable.getTree();
            tree.removeTreeExpansionListener(reloader);
            tree.removeTreeSelectionListener(this);
            reloader = null;
         }
    }

    private void createButtonsPanel(){
        pnlButtons = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
        pnlButtons.setBackground( Constants.TOOLBAR_BGCLR );
        for(int i=0; i<cmdsMetaData.length; i++)
            pnlButtons.add(Utilities.createButton(cmdsMetaData[i][0], cmdsMetaData[i][1], this, true) );
        pnlButtons.add( DeviceGroupsManager.getRefreshButton(groupsTreeTable, isCentralNSA));
        pnlButtons.add( DeviceGroupsManager.getHelpButton(GROUP_HELP ));
    }

    public GroupsTreeModel getTreeModel() {
         if (groupsTreeModel==null)
           groupsTreeModel = createModel();
         return groupsTreeModel;
    }

    protected String getXMLFilePath() {
        return "/cgi-bin/file.cgi?name=groups.xml";
    }

    /**
     * Splits the table's preferred width into 27 units: column 0 gets 10, column 1 gets 1, column
     * 8 gets 4 and the rest get 2. For example, a width of 2700 gives units of 100, so column 0 is
     * 1000, column 8 is 400 and the others are 200. Integer division makes every width zero when
     * the preferred width is under 27. The table must have at least GROUPS_TABLE_COLS.length
     * columns.
     */
    private void setCellWidthNHeight( JTable table ) {
        Dimension dim = table.getPreferredSize();
        int width = dim.width;
        int eachCell = width/27;
        TableColumn column = null;
        for (int cellPos = 0; cellPos < Constants.GROUPS_TABLE_COLS.length; cellPos++) {
            column = table.getColumnModel().getColumn(cellPos);
            if (cellPos == 0) {
                column.setPreferredWidth(eachCell*10);
            }
            else if (cellPos == 1){
                column.setPreferredWidth(eachCell);
            }
            else if (cellPos == 8){
                column.setPreferredWidth(eachCell*4);
            }
            else
               column.setPreferredWidth(eachCell*2);
       }
    }

    protected GroupsTreeTable createTreeTable( JApplet applet) {
        // The applet's code base URL is handed to the table.
        URL url = applet.getCodeBase();
        return new GroupsTreeTable(groupsTreeModel,url);
    }

    private JPanel getCommandBar(){
         JPanel pnlHdr = new JPanel( new BorderLayout() );
         pnlHdr.setBackground( Constants.TOOLBAR_BGCLR );
         // The combo pane takes the BorderLayout centre, and the buttons sit to the west.
         pnlHdr.add( createComboPane() );
         pnlHdr.add( pnlButtons, BorderLayout.WEST );
         return  pnlHdr;
    }

    private JPanel createComboPane() {
        GroupNodeCellRenderer renderer = new GroupNodeCellRenderer();
        // The padded NONE placeholder sets the combo's initial width and is re-added first
        // whenever a combo is refilled. actionPerformed treats any selected item that is not an
        // Element as NONE.
        Object[] groupItems = {"        NONE        "};
        
        groupsCombo = new JComboBox(groupItems);
        groupsCombo.setRenderer(renderer);
        JPanel pane = new JPanel();
        
        // With a central server, the regional combo lists the root's children, and the groups
        // combo is filled only once a region is chosen.
        if( isCentralNSA ) {
             regionalCombo = new JComboBox();
             regionalCombo.setRenderer(renderer);
             updateRegionalCombo();
             regionalCombo.addActionListener(this);
             pane.add( new JLabel("Regional:"));
             pane.add( regionalCombo );
        }
        else {
                Element domParent = (Element) this.getTreeModel().getRoot();
                Element rgnlNode = domParent.getChild("Regional");
                if(rgnlNode != null){
                    updateGroupCombo(rgnlNode);
                }else{
                    System.out.println("[GM] <Regional> node should never be null");
                }
        }
        
        pane.add( new JLabel("  "+UIResources.getString("Groups")+":" ));
        pane.add( groupsCombo );
        groupsCombo.addActionListener(this);
        pane.setBackground( Constants.TOOLBAR_BGCLR );
        return pane;
    }

    
/*
 * Compute the cell width and height.
 */
    private void setCellWidthNHeight(DeviceTreeTable deviceTreeTable) {
        deviceTreeTable.setRowHeight(20);
        deviceTreeTable.getPreferredSize();
        int eachCell = 25;
        TableColumn column = null;
        int columnCnt = Constants.GROUPS_TABLE_COLS.length;
        for (int cellPos = 0; cellPos < columnCnt; cellPos++) {
            column = deviceTreeTable.getColumnModel().getColumn(cellPos);
            if (cellPos == 0){
                column.setPreferredWidth(eachCell*8);
               
            }
            else if (cellPos == 5){
                column.setPreferredWidth(eachCell*4);
            }else if (cellPos == 4){
                column.setPreferredWidth(eachCell);
            }
            else
               column.setPreferredWidth(eachCell*3);
       }
    }

    /**
     * Fired by the tree's selection listener that start registers.
     */
    public void valueChanged( TreeSelectionEvent e ){
         // A cleared selection leaves no group to act on.
         TreePath path = e.getNewLeadSelectionPath();
         if( path != null )
             getDataforSelectedPath(path);
         else
             deviceInfo = "";
    }

    /**
     * Used when a row is selected but deviceInfo is empty; it reads the tree's current selection
     * path.
     */
    private void getSelectedRowData(){
         TreePath path = groupsTreeTable.getTree().getSelectionPath();
         getDataforSelectedPath(path);
    }

    private void getDataforSelectedPath(TreePath path){
         // Only Group nodes yield a value, namely column 0 of that node in the tree model.
         Element node = (Element)path.getLastPathComponent();
         if( "Group".equals(node.getName()) )
             deviceInfo = (String)getTreeModel().getValueAt(node, 0);
         else
             deviceInfo = "";
    }

    /**
     * When buildDOM returns null, the root becomes a LOADING element and the buttons are disabled.
     * On the first call from initUI pnlButtons is still null, so that step is skipped.
     */
    protected GroupsTreeModel createModel() {
        Element root = DeviceGroupsManager.buildDOM( getXMLFilePath() );
        if (pnlButtons != null) enableButtons(root != null);
        if (root==null)
           root = new Element(DeviceGroupsManager.LOADING);
        return new GroupsTreeModel( root );
    }
    
    public void updateModel(){
        JTree tree = groupsTreeTable.getTree();
        final TreePath path = tree.getSelectionPath();                    
        Element newRoot = DeviceGroupsManager.buildDOM(getXMLFilePath());
        
        // Do not update the model if the DOM could not be built.
        if (newRoot==null) return;
        groupsTreeModel.setRoot( newRoot );
        // Swing components must be updated on the event dispatch thread, so a call from another
        // thread defers refreshUI through invokeLater.
        if( EventQueue.isDispatchThread() )
            refreshUI( path );
        else {
                SwingUtilities.invokeLater( new Runnable() {
                                                public void run() {
                                                    refreshUI( path );
                                                }
                                            });
                 }
    }

    private void refreshUI(TreePath path)
    {
        // Reloads the children from the root, then expands every node again.
        reload( groupsTreeModel.getRoot() );
        groupsTreeTable.expandTree();
    }

    private DeviceManager getDeviceManager() {
            return (DeviceManager) Client.getInstance().getManager(DeviceGroupsManager.DEVICES_TAB);
    }

    protected void reload( Object node ){
            groupsTreeModel.reloadChildren( node );
            // Starting the timer here means the Reloader runs every 500 ms from the first reload
            // until stop.
            if ( (timer!=null) && !( timer.isRunning() ) )
             timer.start();
    }

    /**
     * Events come from three sources: the regional combo, the groups combo, or a toolbar button
     * identified by its action command.
     */
    public void actionPerformed(ActionEvent ae){
        Object obj = ae.getSource();        
        // Regional Combo listener
        if(obj == regionalCombo) {
            Object data = regionalCombo.getSelectedItem();
            if(data instanceof Element) {
                updateGroupCombo((Element)data);
                Element ele = (Element)regionalCombo.getModel().getSelectedItem();
                regionalCombo.setSelectedItem(ele.getAttributeValue("ip"));
            } else {
                // "NONE" is selected
                DefaultComboBoxModel model = (DefaultComboBoxModel)groupsCombo.getModel();
                // Choosing NONE in the regional combo leaves only NONE in the groups combo and
                // clears the table selection.
                model.removeAllElements();
                model.addElement("        NONE        ");
                regionalCombo.setSelectedItem(data);
                groupsTreeTable.clearSelection();
            }
        }else if (obj == groupsCombo) //groups Combo
        {
            Object data = groupsCombo.getSelectedItem();
            if(data instanceof Element) {
                // Expanding and selecting the group in the tree also fires valueChanged through
                // the tree's listener.
                expandGroupNode((Element)data);
                Element ele = (Element)groupsCombo.getModel().getSelectedItem();
                groupsCombo.setSelectedItem(ele.getAttributeValue("name"));
            } else {
                // "NONE" is selected
                groupsCombo.setSelectedItem(data);
                groupsTreeTable.clearSelection();
            }
        }else{
            String text = ae.getActionCommand();
            String methodName=null;
            Object arg = null;
            // When a row is selected but deviceInfo is still empty, the value is reread from the
            // tree's selection before the command uses it.
            int rowSel = groupsTreeTable.getSelectedRow();
            if(rowSel > -1 && deviceInfo.trim().length()== 0){
               getSelectedRowData();
            }

            if (ADD_GROUP.equals(text))
            {
                methodName = "AddGroup";
            } else if (EDIT_GROUP.equals(text))
            {
                arg = deviceInfo;
                methodName = "EditGroup";
            }
            else if (DEL_GROUP.equals(text))
            {
                arg = deviceInfo;
                methodName = "DeleteGroup";
            }
            
            if (methodName != null) {
                Client client = Client.getInstance();
                String strRole = client.getNSAUserRole();
                // Users with role "User" see a restriction message and no script runs. The return
                // also skips the deviceInfo reset at the end.
                if ("User".equals(strRole)) {
                    JOptionPane.showMessageDialog(client,
                    UIResources.getString("NormalUserRestriction"));
                    return;
                }
                // Add passes a one-element array holding null; edit and delete pass the selected
                // group's value.
                Object[] args = {arg};
                Client.invokeJScriptMethod(args, methodName);
            }
        }
        // Cleared after every event, so the next command derives its value from the selection
        // again.
        deviceInfo = "";
    }
    
    private void updateRegionalCombo() {
        // Fills the combo with NONE, then every child element of the root, shown by its ip
        // attribute. It relies on regionalCombo, which exists only with a central server.
        DefaultComboBoxModel model = (DefaultComboBoxModel)regionalCombo.getModel();
        model.removeAllElements();
        model.addElement("        NONE        ");
        Element domParent = (Element) groupsTreeModel.getRoot();
            
        Iterator itr = domParent.getChildren().iterator();
        while(itr.hasNext()){
            Element childValues = (Element)itr.next();
            model.addElement(childValues);
        }
    }

    private void updateGroupCombo(Element rgnlNode){
        DefaultComboBoxModel model = (DefaultComboBoxModel)groupsCombo.getModel();
        model.removeAllElements();
        model.addElement("        NONE        ");
        
         // Collects the Group elements under every Groups child of the region into one flat list
         // after NONE.
         Iterator itr = rgnlNode.getChildren("Groups").iterator();
         while(itr.hasNext()){
            Element groups = (Element)itr.next();
            Iterator iter = groups.getChildren("Group").iterator();
            while(iter.hasNext()){
                Element group = (Element)iter.next();
                model.addElement(group);
            }
         }
    }

    private void expandGroupNode(Element groupNode){
            List list = Utilities.getPathFromRoot(groupNode);
            // Drops the third element of the path from the root, so the path given to the tree
            // skips that level; the list must hold at least three elements.
            list.remove(2);
            TreePath path = new TreePath(list.toArray());
            groupsTreeTable.getTree().expandPath(path);
            groupsTreeTable.getTree().setSelectionPath(path);
            
            // After selecting the node, the selected cell is scrolled into view.
            int row = groupsTreeTable.getSelectedRow();
            int col = groupsTreeTable.getSelectedColumn();
            Rectangle rect = groupsTreeTable.getCellRect(row, col, false);
            groupsTreeTable.scrollRectToVisible(rect);
    }
    
    public static boolean isHost(Element ele){
        String type = ele.getAttributeValue("type");
        // True for type UNIX or WINDOWS in any case. A missing attribute yields null, which
        // equalsIgnoreCase treats as no match.
        return ("UNIX".equalsIgnoreCase(type) || "WINDOWS".equalsIgnoreCase(type)) ? true : false;
    }
    
    /**
     * Shows Group elements by their name attribute, other elements by ip, and other non-null
     * values by toString; null keeps the default text.
     */
    private static class GroupNodeCellRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list,
                        Object value, int index, boolean isSelected,
                        boolean cellHasFocus) {
            Component comp = super.getListCellRendererComponent(list, value,
                            index, isSelected, cellHasFocus);
            JLabel lbl = (JLabel) comp;
            if( value instanceof Element ) {
                Element node = (Element)value;
                if(node.getName().equals("Group"))
                   lbl.setText(node.getAttributeValue("name"));
                else 
                   lbl.setText(node.getAttributeValue("ip"));                
            } else if(value != null) {
                lbl.setText(value.toString());
            }
            return comp;
        }
    }
}
