/*
 * Builds and drives a Swing tab that shows a device tree-table loaded from devices.xml, with
 * toolbar buttons and combo boxes above it. start builds the UI on first use, creates a repeating
 * 60-second timer with a Reloader, attaches tree listeners and calls refreshData. refreshData
 * re-reads the XML into the shared DeviceTreeModel, refills the combos and then refreshes the
 * groups tab. Tree selections and cell clicks keep a "~"-separated description of the chosen row
 * in deviceInfo, which actionPerformed passes to a named script method through
 * Client.invokeJScriptMethod before clearing it. The serverType parameter selects a central
 * layout, with a Regional combo and fewer buttons, or a regional one.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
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
 * Registered as the ActionListener for every button and both combos, and as tree selection
 * listener while started; all state lives in instance fields except serverURL, which is static so
 * the static configureNewDevices can pass it on.
 */
public class DeviceManager extends NSAManagerUI
    implements ActionListener, TreeSelectionListener
{

    /**
     * actionPerformed compares the event's action command against these label strings to pick the
     * script method to call.
     */
    private static final String ADD_DEVICE              = UIResources.getString("LabAddDevice");
    private static final String ADD_VIRT_DEVICE         = UIResources.getString("LabAddVirtDevice");
    private static final String DEL_DEVICE              = UIResources.getString("Delete");
    private static final String REFRESH_ALL             = UIResources.getString("Refresh");

    /**
     * Index 0 is the help page for a central server, index 1 for any other server type;
     * createIconButtons picks by isCentralNSA.
     */
    private static final String[] DEVICES_HELP = { "devicemanager_central.htm",
						   "devicemanager.htm" };


    /**
     * Icon and label pairs for the first buttons of the panel; createButtonsPanel starts at index
     * 2 on a central server, so there only the delete button is built from this table.
     */
    private static final String[][] cmdsMetaData =
    {
      { "add_device_icon.gif",         ADD_DEVICE       },
      { "add_virtual_device_icon.gif", ADD_VIRT_DEVICE  },
      { "delete_device_icon.gif",      DEL_DEVICE       },
    };

    /**
     * Holds, in column order, the buttons built from cmdsMetaData, then cmdCfgDev, then the policy
     * manager button; enableButtons relies on that order.
     */
    JPanel              pnlButtons;
    JButton             cmdCfgDev;
    protected DeviceTreeModel deviceTreeModel;
    protected DeviceTreeTable treeTable;
    /**
     * Describes the current selection as the column 0 value, or value~~type when the row has a
     * type in column 1; actionPerformed resets it to empty after handling an event.
     */
    public String deviceInfo = "";
    /**
     * Created anew by each start call and started lazily by reload; stop only halts it.
     */
    protected Timer             timer;
    private Reloader reloader;
    /**
     * True when the serverType parameter is "1"; set in initUI and read by every layout and
     * command decision after it.
     */
    private boolean isCentralNSA;
    private JScrollPane devicesScroller;
    private JComboBox regionalCombo;
    private JComboBox devicesCombo;
    /**
     * Set from the applet code base on each initUI call.
     */
    static URL serverURL;


    public DeviceManager(JApplet applet)
    {
        super(applet);
    }


    /**
     * Only clears the table so that start knows to build the UI on its first call.
     */
    public void buildUI(JApplet applet)
    {
        treeTable = null;	// lazy created
    }


    public void initUI(JApplet applet)
    {
        // Create resources
        serverURL = applet.getCodeBase();
	// A missing parameter gives null, which is not "1", so the layout falls back to the
	// non-central form.
	String serverType = applet.getParameter("serverType");
	isCentralNSA = "1".equals(serverType);

        // The combos built later read the root of deviceTreeModel, which createTreeTable assigns,
        // so this must precede createButtonsPanel and getCommandBar.
        treeTable = createTreeTable(); //JComboBox must load after createTreeTable

        treeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setLayout(new BorderLayout());

        // Create command buttons panel
        createButtonsPanel();

        // getCommandBar adds pnlButtons, so createButtonsPanel has to run first.
        add(getCommandBar(), BorderLayout.NORTH);

        add(new JScrollPane(treeTable), BorderLayout.CENTER);

	// Expand tree

	treeTable.expandTree();
    }


    /**
     * Guards against reentry with isRefreshing, rebuilds the model from the XML, refills the combo
     * boxes for the server type and sets button state.
     */
    public void refreshData(JApplet applet)
    {
      if(isRefreshing) return;
      isRefreshing = true;

      if (treeTable != null)
      {
	updateModel();
	if(isCentralNSA)
	  updateRegionalCombo(); //Load JComboBox with Regional Servers

	else {

	     Element domParent = (Element)deviceTreeModel.getRoot();
	     Element rgnlNode = domParent.getChild("Regional");
	     if(rgnlNode != null)
	     updateDevicesCombo(rgnlNode);
	     // Load devices for this regionalnsa from <Regional>

	   else
	     System.out.println("[DM] <Regional> node should never be null");
	}
	//enable buttons if xml load not in progress in devicegroups tab.
	boolean disableButtons = true;
	Object root = getTreeModel().getRoot();
	if(root instanceof Element)
	{
	  // Buttons stay disabled while the root element has the DeviceGroupsManager.LOADING name, and
	  // also when the root is not an Element at all.
	  disableButtons = DeviceGroupsManager.LOADING.equalsIgnoreCase(((Element)root).getName());
	}
	enableButtons(!disableButtons);
      }

	// Refresh Groups Tab also
	isRefreshing = false;
	// The groups tab is refreshed after the flag is cleared and whether or not this table exists
	// yet; the cast requires that manager to be a GroupsManager.
	GroupsManager grpManager =
         (GroupsManager)Client.getInstance().getManager(DeviceGroupsManager.GROUPS_TAB);
        grpManager.refreshData(applet);
    }


    protected String getXMLFilePath()
    {
	// Relative path handed to DeviceGroupsManager.buildDOM by both createModel and updateModel.
	return  "/cgi-bin/file.cgi?name=devices.xml";
    }


    /**
     * Skips the first and last components of pnlButtons. On a non-central server the panel holds
     * five buttons, so indexes 1 to 3 change (add virtual, delete, configure); on a central server
     * it holds three, so only index 1, the configure button, changes.
     */
    private void enableButtons(boolean flag)
    {
      for(int i=1; i<pnlButtons.getComponentCount()-1; i++)
      {
	pnlButtons.getComponent(i).setEnabled(flag);
      }
    }


    /**
     * Builds the UI on the first call, then wires a fresh Reloader and timer; the timer is not
     * started here but by reload, which refreshData reaches through updateModel unless buildDOM
     * returns null.
     */
    public void start(JApplet applet)
    {
        if (treeTable == null)
            initUI(applet);
	TreeTableModelAdapter adapter = (TreeTableModelAdapter) treeTable.getModel();

	reloader = new Reloader(adapter);

	// The timer must exist before refreshData below, since reload calls timer.isRunning.
	timer = new Timer(60000, reloader);
	timer.setRepeats(true);
	reloader.setTimer(timer);

	treeTable.getTree().addTreeExpansionListener(reloader);
        treeTable.getTree().addTreeSelectionListener(this);
        refreshData(applet);
    }

    /**
     * Halts the timer and detaches both tree listeners; the Reloader reference is dropped and the
     * next start makes a new one.
     */
    public void stop()
    {
	if (timer != null)
        {
            timer.stop();
        }
	if (treeTable != null)
        {
            JTree tree = treeTable.getTree();
            tree.removeTreeExpansionListener(reloader);
            tree.removeTreeSelectionListener(this);
            reloader = null;
        }
    }


    /**
     * Three columns in one row: buttons, combo pane, icon buttons. Weights are 0.1, 0.8, 0.1 on a
     * central server and 0.3, 0.6, 0.1 otherwise, so the combo pane takes most of the spare width
     * in both cases.
     */
    private JPanel getCommandBar()
    {
        JPanel pnlHdr = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1,
                                                        1.0d,1.0d,
                                                        GridBagConstraints.WEST,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(0, 0, 0, 0),
                                                        0, 0);
        gbc.weightx = isCentralNSA? 0.1d: 0.3d;
	pnlHdr.add(pnlButtons, gbc);

        gbc.weightx = isCentralNSA? 0.8d: 0.6d;
	gbc.gridx++;
	gbc.anchor = isCentralNSA? GridBagConstraints.CENTER: GridBagConstraints.WEST;
	// Fill stays off for both the combo pane and the icon bar, so they keep their preferred size
	// inside their cells.
	gbc.fill = GridBagConstraints.NONE;
	pnlHdr.add(createComboPane(), gbc);

	gbc.weightx = 0.1;
	gbc.gridx++;
	gbc.anchor = GridBagConstraints.EAST;
	pnlHdr.add(createIconButtons(), gbc);

	pnlHdr.setBackground(Constants.TOOLBAR_BGCLR);
	pnlButtons.setBackground(Constants.TOOLBAR_BGCLR);

	return pnlHdr;
    }


    /**
     * Toolbar with a refresh button for the tree table and a help button whose page depends on the
     * server type.
     */
    private JPanel createIconButtons()
    {
      String devicesHelp = isCentralNSA? DEVICES_HELP[0]: DEVICES_HELP[1];
      ArrayList icons = new ArrayList(2);
      icons.add(DeviceGroupsManager.getRefreshButton(treeTable, isCentralNSA));
      icons.add(DeviceGroupsManager.getHelpButton(devicesHelp));
      return super.createToolBar(icons);
    }

    /**
     * Buttons go left to right, gridx rising by one per button. With weightx .333 the three
     * central buttons share the width evenly; otherwise each of the five gets .166.
     */
    private void createButtonsPanel()
    {
        pnlButtons = new JPanel(new GridBagLayout());
        GridBagConstraints gbc =
            new GridBagConstraints(0, 0,
                                   1, 1, 1.0d, 1.0d,
                                   GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                   new Insets(0,0,0,0), 0, 0);

	if (isCentralNSA)
        {
            gbc.insets.left = gbc.insets.right = 4;
            gbc.weightx = .333d;
        }
	else
        {
            gbc.weightx = .166d;
        }

        // Central servers skip both add buttons by starting at index 2.
        for (int i = isCentralNSA ? 2: 0; i < cmdsMetaData.length; i++)
        {
            JButton b = Utilities.createButton(cmdsMetaData[i][0], cmdsMetaData[i][1], this, true);

            pnlButtons.add(b, gbc);
            gbc.gridx++;
        }

	//Config Dev button
	cmdCfgDev =
	  Utilities.createButton("configure_newdevice_icon.gif",
		ConfigureNewDevicesUI.CFG_DEVICE_TITLE, this, true);
	// The loop already advanced gridx past the last table button, so the configure button takes
	// the next column.
	pnlButtons.add(cmdCfgDev, gbc);

	JButton cmdPolicyMgr = Utilities.createButton("policy_manager.gif",
	   UIResources.getString("ButtonPolicyMgnr"), this, true);
	gbc.gridx++;
	pnlButtons.add(cmdPolicyMgr, gbc);
    }

    public JTree getTree()
    {
        return treeTable.getTree();
    }


    /**
     * Creates the model on the first call; later calls return the same object, whose root
     * updateModel replaces in place.
     */
    public DeviceTreeModel getTreeModel()
    {
        if (deviceTreeModel == null)
        {
            deviceTreeModel = createModel();
        }
        return deviceTreeModel;
    }


    /**
     * Called through the tree table's processCellSelection. Any cell sets deviceInfo to the column
     * 0 value; a click in column 0 also adds ~~type from column 1 and, when column 7, 8 or 9 holds
     * a value, appends columns 7, 8, 9, 3 and 2 each after a ~ and passes the string to
     * configureUnConfiguredDevice. For name fw, type T and values a to e this gives
     * fw~~T~a~b~c~d~e.
     */
    final void handleCellSelection(int row, int col)
    {
        deviceInfo = (String)treeTable.getValueAt(row,0);

	if(col == 0)
	{
         if (treeTable.getValueAt(row,1) != null)
          {
          String deviceType = (String)treeTable.getValueAt(row,1);
          deviceInfo = deviceInfo + "~" + "~" + deviceType;
          }
	  StringBuffer cmd = new StringBuffer(deviceInfo);
	  int[] cols = {7,8,9,3,2};
          // this check is to differentiate configured devices
          if ((treeTable.getValueAt(row,7) != null) ||
            (treeTable.getValueAt(row,8) != null) ||
            (treeTable.getValueAt(row,9) != null))
          {
	  for (int i=0; i<cols.length; i++)
	  {
        	// A null cell is appended as the text null by StringBuffer.append.
        	cmd.append("~").append(treeTable.getValueAt(row,cols[i]));
	  }

          Object[] args = {cmd.toString()};
          Client.invokeJScriptMethod(args,"configureUnConfiguredDevice");

         }
        }
    }

    /**
     * True on the first path whose last component has uId UnknownDeviceId; a null or empty array
     * gives false. Each last component must be an Element or the cast fails.
     */
    private boolean isNewDeviceSelected(TreePath[] paths)
    {

	  if(paths == null) return false;

	  boolean newDeviceSelected = false;
	  for(int i=0; i < paths.length; i++)
	  {
            Element node = (Element)paths[i].getLastPathComponent();
	    String uid = node.getAttributeValue("uId");

            if("UnknownDeviceId".equals(uid))
            {
              newDeviceSelected = true;
	      break;
            }
	  }
	  return newDeviceSelected;
    }


    /**
     * Walks the subtree depth first, listing a node before its descendants, and collects Dev
     * elements with uId UnknownDeviceId and Host elements with UnknownHostId. A non-matching leaf
     * yields an empty list; each call returns a new list.
     */
    public static List getSelectedNewDevices(Element node)
    {
	List newDevs = new ArrayList();

	String uid = node.getAttributeValue("uId");
	if(("Dev".equals(node.getName()) && "UnknownDeviceId".equals(uid))
	  || ("Host".equals(node.getName()) && "UnknownHostId".equals(uid)) )
	{
	  newDevs.add(node);
	}

        for (Iterator iter = node.getChildren().iterator(); iter.hasNext(); )
        {
            Element child = (Element)iter.next();

	    newDevs.addAll(getSelectedNewDevices(child));
	}

	return newDevs;
    }


    public void valueChanged(TreeSelectionEvent e)
    {
      // A cleared selection leaves no row to act on.
      TreePath path = e.getNewLeadSelectionPath();
      if(path != null)
        getDataforSelectedPath(path);
      else
        deviceInfo = "";
    }


    /**
     * Rebuilds deviceInfo from the tree's current selection; a row must be selected, since the
     * path is dereferenced without a null check.
     */
    private void getSelectedRowData()
    {
      TreePath path = treeTable.getTree().getSelectionPath();
      getDataforSelectedPath(path);
    }


    /**
     * Reads the column 0 value straight from the model, then uses the path's visible row to read
     * the type in column 1. A row named R with type T becomes R~~T; a row without a type leaves
     * just R.
     */
    private void getDataforSelectedPath(TreePath path)
    {
      Element node = (Element)path.getLastPathComponent();
      deviceInfo = (String)deviceTreeModel.getValueAt(node, 0);

      int row = treeTable.getTree().getRowForPath(path);
      if(treeTable.getValueAt(row,1) != null)
      {
        String deviceType = (String)treeTable.getValueAt(row,1);
        StringBuffer buff = new StringBuffer();
        buff.append(deviceInfo).append("~").append("~").append(deviceType);
        deviceInfo = buff.toString();
      }
    }


    /**
     * The anonymous subclass routes each cell selection to handleCellSelection.
     */
    protected DeviceTreeTable createTreeTable()
    {
        deviceTreeModel = getTreeModel();
	DeviceTreeTable treeTable = new DeviceTreeTable(deviceTreeModel, serverURL)
        {
            public void processCellSelection(int row, int col)
            {
                handleCellSelection(row, col);
            }
        };
        setCellWidthNHeight(treeTable);
        Utilities.setTableColor(treeTable);  //Sets treeTable color
        // With reordering off, the view column indexes used elsewhere (1, 2, 3, 7, 8, 9) keep
        // pointing at the same data.
        treeTable.getTableHeader().setReorderingAllowed(false);
        return treeTable;
    }


    /**
     * Builds the Devices combo for every server type and the Regional combo only on a central
     * server; both start with the NONE entry and share one renderer.
     */
    private JPanel createComboPane()
    { //JComboBox must load after createTreeTable

      DeviceNodeCellRenderer renderer = new DeviceNodeCellRenderer();
      Object[] syslogItems = {"        NONE        "};
      devicesCombo = new JComboBox(syslogItems);
      devicesCombo.setRenderer(renderer); //set custom cell renderer
      JPanel pane = new JPanel();
      if(isCentralNSA)
      {
	regionalCombo = new JComboBox();
	regionalCombo.setRenderer(renderer); //set custom cell renderer
	updateRegionalCombo();
        regionalCombo.addActionListener(this);
	pane.add(new JLabel(UIResources.getString("Regional")+":"));
	pane.add(regionalCombo);
        regionalCombo.addActionListener(this);
      }
      else
      {
	// A non-central server lists only the devices below its own Regional element.
	Element domParent = (Element)deviceTreeModel.getRoot();
	Element rgnlNode = domParent.getChild("Regional");
	if(rgnlNode != null)
	updateDevicesCombo(rgnlNode);
	// Load devices for this regionalnsa from <Regional>

	else
	System.out.println("[DM] <Regional> node should never be null");
      }

      devicesCombo.addActionListener(this);
      pane.add(new JLabel(" "+UIResources.getString("Devices")+":"));
      if(!isCentralNSA)
      {
	//Reduce width of devices combo
	int height = devicesCombo.getPreferredSize().height;
	int width = devicesCombo.getPreferredSize().width;

        // Caps the preferred width at 120: a width of 150 becomes 120, one of 100 stays 100.
        devicesCombo.setPreferredSize(
	  new Dimension((width>119? 120:width), height));
      }

      pane.add(devicesCombo);
      pane.setBackground(Constants.TOOLBAR_BGCLR);
      return pane;
    }


    /**
     * Sets row height to 20 and preferred widths in 25-pixel units: column 0 gets 200, column 5
     * gets 100, column 4 gets 50 and every other column up to 9 gets 75. The table needs at least
     * ten columns or getColumn throws.
     */
    private void setCellWidthNHeight(DeviceTreeTable treeTable)
    {
      treeTable.setRowHeight(20);

      treeTable.getPreferredSize();

      int eachCell = 25;
      TableColumn column = null;

      for ( int  cellPos = 0; cellPos <= 9; cellPos++ )
      {
        column = treeTable.getColumnModel().getColumn(cellPos);

        if(cellPos == 0)
        {
          column.setPreferredWidth(eachCell*8);
        }
        else if(cellPos == 5)
        {
          column.setPreferredWidth(eachCell*4);
        }
        else if (cellPos == 4)
        {
          column.setPreferredWidth(eachCell*2);
        }
        else {
          column.setPreferredWidth(eachCell*3);
        }
      }
    }


    /**
     * Returns a model even when buildDOM gives null; buttons are only toggled when the panel
     * exists, which during the first createTreeTable call it does not.
     */
    protected DeviceTreeModel createModel()
    {
	Element newRoot = DeviceGroupsManager.buildDOM(getXMLFilePath());

        if(pnlButtons != null)
	  enableButtons(newRoot != null);

	return new DeviceTreeModel(newRoot);
    }


    /**
     * Keeps the current model and root when the XML cannot be read. Otherwise swaps in the new
     * root and runs refreshUI on the event dispatch thread, directly when already there and
     * through invokeLater otherwise, since Swing components are to be touched only on that thread.
     */
    public void updateModel()
    {
	JTree tree = treeTable.getTree();
	TreePath path = tree.getSelectionPath();

	Element newRoot = DeviceGroupsManager.buildDOM(getXMLFilePath());

	if(newRoot == null)
	  return;

	deviceTreeModel.setRoot(newRoot);

	 if(EventQueue.isDispatchThread())
	 {
	  refreshUI(path);
	 }
	 else
	 {
	  SwingUtilities.invokeLater(new Runnable()
	  {
	   public void run()
	    {
	     refreshUI(path);
            }
          });
	 }
    }


    /**
     * Reloads the root's children and expands the whole tree again.
     */
    private void refreshUI(TreePath path)
    {
      reload(deviceTreeModel.getRoot());
      treeTable.expandTree();
    }

    /**
     * Collects every new device or host under the model's root; with none found it shows a message
     * worded by isDevices and returns, otherwise it hands the list to ConfigureNewDevicesUI.
     */
    public static void configureNewDevices(AbstractTreeTableModel model,
                                             boolean isDevices)
    {
	Element root = (Element)model.getRoot();
	List newDevs = getSelectedNewDevices(root);

	if(newDevs.isEmpty())
	{
	  String message = (isDevices) ?
	  "There are no new Devices to configure.":
	  "There are no new Hosts to configure.";

	  JOptionPane.showMessageDialog(Client.getInstance(), message);
	  return;
	}

	new ConfigureNewDevicesUI(newDevs, isDevices, serverURL);
    }

    /**
     * Starts the timer on the first reload after start; timer is null until start runs, so reload
     * must not be reached earlier.
     */
    protected void reload(Object node)
    {
        deviceTreeModel.reloadChildren(node);
        if (!timer.isRunning())
        {
            timer.start();
        }
    }

    /**
     * Dispatches on the event source: the regional combo refills the devices combo, the devices
     * combo selects a device in the tree, and anything else is a toolbar button whose action
     * command picks a script method. deviceInfo is cleared at the end, but the early returns leave
     * it as it was.
     */
    public void actionPerformed(ActionEvent event)
    {
        Object obj = event.getSource();

	if(obj == regionalCombo)
	{
	  Object data = regionalCombo.getSelectedItem();
	  // Choosing the NONE String empties the devices combo back to that single entry and clears
	  // the table selection.
	  if(data instanceof Element)
	  {
	    updateDevicesCombo((Element)data);
	    Element ele = (Element)regionalCombo.getModel().getSelectedItem();
	    regionalCombo.setSelectedItem(ele.getAttributeValue("ip"));
	  }
	  else
	  {
	     DefaultComboBoxModel model =
	     (DefaultComboBoxModel)devicesCombo.getModel();
	     model.removeAllElements();
	     model.addElement("        NONE        ");
	     treeTable.clearSelection();
          }
        }

	else if(obj == devicesCombo)
        {
          Object data = devicesCombo.getSelectedItem();

          if(data instanceof Element)
          {
            // A device Element is expanded, selected and scrolled into view; NONE clears the table
            // selection.
            expandSyslogNode((Element)data);
          }
          else
          {
            treeTable.clearSelection();
          }
        }

	else
	{
	// The configure button skips the role check and the script call and opens the configuration
	// dialog directly.
	if(obj == cmdCfgDev)
        {
            configureNewDevices(deviceTreeModel, true);
            return;
        }

        int rowSel = treeTable.getSelectedRow();
	// When a row is selected but an earlier action cleared deviceInfo, it is rebuilt from the tree
	// selection.
	if (rowSel > -1 && deviceInfo.trim().length() == 0)
	{
	   getSelectedRowData();
        }

        String text = event.getActionCommand();
        String methodName = null;
	String arg = deviceInfo;
        if (ADD_DEVICE.equals(text))
        {
            methodName = "addNonConfiguredFirewalls";

	    // On a non-central server with nothing usable selected, or with the RegionalServers row,
	    // the column 0 value of row 1 is used instead.
	    if(!isCentralNSA &&
	       ( (deviceInfo == null) || (deviceInfo.trim().length() == 0)
	        || "RegionalServers".equalsIgnoreCase(deviceInfo)))
	    {
	      deviceInfo = (String)treeTable.getValueAt(1,0);
	      arg = deviceInfo;
	    }
        }
	else if (ADD_VIRT_DEVICE.equals(text))
        {
            methodName = "addNonConfiguredVirtualFirewalls";
        }
        else if (DEL_DEVICE.equals(text))
        {
            //check if NonConfigured Firewall selected

            String[] parts = arg.split("~");

            // A ~ in the argument means the row carried a type, which is handled as a
            // non-configured firewall; the int, ext and Id attributes of a selected Dev are
            // appended, with - for each one missing. For fw~~T and a Dev with only int set to a,
            // the argument becomes fw~~T~a~-~-.
            if (parts.length > 1 )
            {
                  String intIP = null;
                  String extIP = null;
		  String devID = null;

                  TreePath path = treeTable.getTree().getSelectionPath();
                  if(path != null)
                  {
                    Element node = (Element)path.getLastPathComponent();
                    if("Dev".equals(node.getName()))
                    {
                      //retrieve interface ips for non configured FW
                      intIP = node.getAttributeValue("int");
                      extIP = node.getAttributeValue("ext");
		      devID = node.getAttributeValue("Id");
                    }
                  }

                  StringBuffer buff = new StringBuffer(arg);
                  buff.append("~").append((intIP != null? intIP: "-"))
			  .append("~").append((extIP != null? extIP: "-"))
			  .append("~").append((devID != null? devID: "-"));
                  arg = buff.toString();

                  methodName = "deleteNonConfiguredFirewalls";
            }
            else
            {
		// Without a ~ the selection is handled as a regional server; an empty deviceInfo prompts
		// the user and returns.
		Client client = Client.getInstance();

                if(deviceInfo.equals(""))
                {
		  Utilities.showMesgToUser(client, UIResources.getString("SelectDevicePrompt"));
                  return;
	        }

	        // On any server type other than "1", deleting row 1 is refused while the root has
	        // exactly one child.
	        String serverType = Client.getNSAServerTypeCode();
	        if(!"1".equals(serverType))
                {
		  Element ele = (Element)deviceTreeModel.getRoot();
                  if(ele.getChildren().size() == 1 && treeTable.getSelectedRow() == 1)
                  {
		    Utilities.showMesgToUser(client, UIResources.getString("CannotDeleteMsg"));
		    return;
	          }
                }
                methodName = "deleteRegionalServer";
            }
        }

	else if("Policy Manager".equals(text))
        {
          arg = "Devices";
          methodName = "policyManager";
        }

	// Every script call is refused with a dialog for the User role; other roles pass the single
	// argument to the named method.
	if (methodName != null)
        {
          Client client = Client.getInstance();
          String strRole = client.getNSAUserRole();
	  if(("User").equals(strRole))
	  {
            JOptionPane.showMessageDialog(client, "Normal users cannot manage groups/devices. Please contact your administrator.");
            return;
          }
          Object[] args = { arg };
          Client.invokeJScriptMethod(args, methodName);
        }
	}

	deviceInfo = "";
    }

    /**
     * Rebuilds the Regional combo as NONE followed by each child element of the root, which the
     * renderer shows by its ip attribute.
     */
    private void updateRegionalCombo()
    {
	DefaultComboBoxModel model =
            (DefaultComboBoxModel)regionalCombo.getModel();
	model.removeAllElements();
	model.addElement("        NONE        ");

	Element domParent = (Element)deviceTreeModel.getRoot();

	for (Iterator itr = domParent.getChildren().iterator(); itr.hasNext();)
	{
            Element childValues = (Element)itr.next();
            model.addElement(childValues);
        }
    }


    /**
     * Lists, after NONE, each Dev under each Syslog child of the given element, skipping devices
     * whose uId is UnknownDeviceId, so only known devices can be picked.
     */
    private void   updateDevicesCombo(Element rgnlNode)
    {
	DefaultComboBoxModel model =
	(DefaultComboBoxModel)devicesCombo.getModel();
	model.removeAllElements();
	model.addElement("        NONE        ");

	for (Iterator itr = rgnlNode.getChildren("Syslog").iterator();itr.hasNext();)
	{
	  Element syslog = (Element)itr.next();

	  for (Iterator iter = syslog.getChildren("Dev").iterator(); iter.hasNext(); )
	  {
            Element device = (Element)iter.next();
	    String uid = device.getAttributeValue("uId");
	    if (! "UnknownDeviceId".equals(uid))
            {
	      model.addElement(device);
            }
	  }
	}
    }


	/**
	 * Expands and selects the path from the root to the given element, then scrolls the table so
	 * the cell it reports as selected is visible.
	 */
	private void expandSyslogNode(Element syslogNode)
    {
        List list = Utilities.getPathFromRoot(syslogNode);
        TreePath path = new TreePath(list.toArray());
        treeTable.getTree().expandPath(path);
        treeTable.getTree().setSelectionPath(path);
        int row = treeTable.getSelectedRow();
        int col = treeTable.getSelectedColumn();
        treeTable.scrollRectToVisible(treeTable.getCellRect(row, col, false));
    }

	/**
	 * Shows Dev elements by their uId and any other element by its ip attribute; non-Element
	 * values such as the NONE entry show their toString text, and a null value keeps the default
	 * renderer's text.
	 */
	private static class DeviceNodeCellRenderer
        extends DefaultListCellRenderer
    {
        public Component getListCellRendererComponent(JList list,
                                                        Object value,
                                                        int index,
                                                        boolean isSelected,
                                                        boolean cellHasFocus)
        {
            Component comp = super.getListCellRendererComponent(list, value,
                                                                index,
                                                                isSelected,
                                                                cellHasFocus);
            JLabel lbl = (JLabel) comp;

            if(value instanceof Element)
            {
              Element node = (Element)value;
              if(node.getName().equals("Dev"))
              {
                lbl.setText(node.getAttributeValue("uId"));
              }
              else
              {
                lbl.setText(node.getAttributeValue("ip"));
              }
            }
            else if(value != null)
            {
              lbl.setText(value.toString());
            }

            return comp;
        }
    }
}
