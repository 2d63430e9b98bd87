/*
 * Builds a Swing panel that draws a network topology graph in a scroll pane, under a banner, an
 * options bar and a row of filter combo boxes for type, vendor, model and device. Each constructor
 * runs buildTopologyUI first, because it creates m_NWGraph and every combo; only then does it read
 * the node tree and fill the combo models from the graph. The panel runs in one of three modes:
 * main view, zoom popup (isZoom), or separate frame (isFrame). The mode decides which controls
 * exist and whether changes reach the page script and the main topology manager. actionPerformed
 * dispatches every control event by its source. removeTopology unregisters the refresh task and
 * closes the enclosing window.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The panel is the action listener for its own combos and buttons, so one actionPerformed serves
 * all of them and branches on the event source.
 */
public class TopologyUI extends JPanel
									implements TopologyListener, ActionListener
{		
	/**
	 * UNCONFIGURED_DEVICE value denotes the devices that are not
	 * configured in the site. It has got just node details like nodeType,
	 * nodeDesc and nodeIP
	 */
	private static final String UNCONFIGURED_DEVICE = "1";
	
	/**
	 * CONFIGURED_DEVICE value denotes the device that are configured in
	 * the site as well as discovered for events and have the node details
	 */
	private static final String CONFIGURED_DEVICE = "2";
	
	/**
	 * Sent to TopologyManager.SERVER_PORT by runFlushNodesOperation, followed by a refresh.
	 */
	private static final String CMD_FLUSH_NODES = "FLUSHNODES&";

	/**
	 * Translucent colours: the fourth constructor argument is alpha, so 150 of 255 lets the graph
	 * show through.
	 */
	public	static final Color		m_cRed = new Color(255, 0, 0, 150);
    public  static final Color		m_cBlue = new Color(0, 0, 255, 180);
    public  static final Color      m_cGreen = new Color(0, 200, 0, 80);
    public	static final Color      m_cLightGray = new Color(204, 204, 204);
	public  static final Color      m_dimWhite = new Color(255, 254, 241);

	public  static final String 	SHOW_MESSAGE = UIResources.getString("MsgTopoShow");

    public  static final String[]   NODE_DETAILS = UIResources.getStringArray("ArrNodeDtls");
    public  static final String[]   EVENTS_DETAILS = UIResources.getStringArray("ArrEventDtls");

    /**
     * Eight icon file names per device type, one per severity from emergency down to debug. The
     * order is the same in all four arrays, so one severity index selects the matching icon in
     * each.
     */
    public  static final String[]   FIREWALL_EVENTS_ICONS = 
	{ 
		"firewall_icon_emergency.gif", "firewall_icon_alert.gif", 
		"firewall_icon_critical.gif", "firewall_icon_error.gif",
		"firewall_icon_warn.gif", "firewall_icon_notice.gif",
		"firewall_icon_info.gif", "firewall_icon_debug.gif"
    };
    public static final String[]   HOST_EVENTS_ICONS =
	{ 
		"Host_icon_Emergency.gif", "Host_icon_Alert.gif", 
		"Host_icon_Critical.gif", "Host_icon_Error.gif",
		"Host_icon_Warn.gif", "Host_icon_Notice.gif",
		"Host_icon_Info.gif", "Host_icon_Debug.gif"
    }; 
    public static final String[]   SWITCH_EVENTS_ICONS =
	{ 
		"switch_Emergency.gif", "switch_Alert.gif", 
		"switch_Critical.gif", "switch_Error.gif",
		"switch_Warn.gif", "switch_Notice.gif",
		"switch_Info.gif", "switch_Debug.gif"
    };
    public static final String[]   ROUTER_EVENTS_ICONS =
	{ 
		"router_Emergency.gif", "router_Alert.gif", 
		"router_Critical.gif", "router_Error.gif",
		"router_Warn.gif", "router_Notice.gif",
		"router_Info.gif", "router_Debug.gif"
    };
    
    /**
     * COMBO_LABELS is read by position: 0 type, 1 vendor, 2 model, 3 device and 4 the
     * advanced-options label. TYPE_OPTIONS becomes the item list of the type combo.
     */
    public  static final String[]   TYPE_OPTIONS = UIResources.getStringArray("ArrTypeOpts");    public  static final String[]   COMBO_LABELS = UIResources.getStringArray("ArrComboLbls");
	
	public  static final String 	FIREWALL_DISABLED_ICON = "firewall_icon_disabled.gif";
	public  static final String 	HOST_DISABLED_ICON = "Host_icon_disabled.gif";
	public	static final String     ROUTER_NODE_ICON="router_icon.gif";
	public	static final String     SWITCH_NODE_ICON="Switch_icon.gif";
	public  static final String 	FIREWALL_NODE_ICON="firewall_icon.gif";
	
	public	static final String 	CMD_QUERY_EVENT_COUNT = "QUERYEVENTCOUNT&"; 
	public	static final String 	RESET_EVENT_COUNT = "RESETEVENTCOUNT";
	
	// Node types
	public	static final String     DEVICE_NODE = "DEVICE";
	public	static final String     ROUTER_NODE = "ROUTER";
	public	static final String     SWITCH_NODE = "SWITCH";
	public	static final String     FIREWALL_NODE = "FIREWALL";

	// Remap
	public static final String 		REMAP = UIResources.getString("Remap");
	
	public static final String 		CMD_REMAP = UIResources.getString("REMAP");
	
	public	static final String     RESET_ALL_EVENTS = UIResources.getString("LabReset");
	public	static final String     GENERAL_BUTTON_NAME = UIResources.getString("Options");

    public static String            CMMD_SEP_TOKEN = ",,";

	public	static String           UNKNOWN_NAME = UIResources.getString("Unknown");

	public static final String		RESET_REFRESHTIME = "eventCount";
	
	/**
	 * Holds the panel's preferred size, captured in buildTopologyUI before any child is added, and
	 * passed to NetworkGraph.
	 */
	private Dimension		        preferredSize;
		
	public	NetworkGraph            m_NWGraph;
    public	JComboBox               m_comboType;
    public	JComboBox               m_comboVendor;
    public	JComboBox               m_comboDevModel;
    public	JComboBox               m_comboDevice;
    private long                    refreshRate;
    private JComboBox               comboRefreshInterval;
    /**
     * Decides whether createModel adds the refresh button. The frame constructor clears it before
     * building, so frames have no refresh button.
     */
    public	boolean                 isRefresh = true;
    public	boolean                 isFrame;
    public	boolean                 isZoom;
    /**
     * Result of readNodeTree. While false, upDateModels disables the device combo and
     * getEventsDetails sends nothing.
     */
    public	boolean                 fileExist = false;
    public	JButton                 m_ButtonShow;
	public	JButton	                m_refreshButton;
	public	JButton	                m_generalButton;
	public  JButton                 btnZoom;
    private JComboBox               m_comboOptions;
    private JButton                 m_runButton;
	JScrollPane jscrollpane;
	/**
	 * Set only through the popup constructor. setDefaultDragSettings uses it to reset the main
	 * view as well.
	 */
	TopologyUI		topMainUI = null;

	private static final String BANNER_ACTIONS[] = { "ButtonHelp", "ButtonClose" };
	
	public TopologyUI(long refreshRate)
	{
		// Builds the main view: not a popup, and with no parent view.
		this(false, refreshRate, null);
	}
	
	/**
	* Creates the main topology view, or a zoom popup when isPopup is set
	*/
	public TopologyUI(boolean isPopup, long refreshRate, TopologyUI topMainUI)
	{
		this.topMainUI = topMainUI;
		this.refreshRate = refreshRate;
		m_NWGraph = null;
		isFrame = false;
		isZoom = isPopup;
		// upDateModels runs inside this build while fileExist is still false, so the device combo
		// starts disabled. loadTopology below fills the lists once the tree has been read.
		buildTopologyUI();
		fileExist = m_NWGraph.readNodeTree();
		m_NWGraph.updateNetworkGraph();
		loadTopology();
	}
	
	/**
	* Creates a topology view for a separate frame showing the given node
	*/
	public TopologyUI(String node, long refreshRate)
	{
		m_NWGraph = null;
        isFrame = true;
        isZoom = false;
		this.refreshRate = refreshRate;

		JProgressBar prgBar = new JProgressBar();
		// The bar is titled but not yet added; it goes to the south region at the end of this
		// constructor.
		prgBar.setBorder(BorderFactory.createTitledBorder(UIResources.getString("Reading")));
		isRefresh = false;
		buildTopologyUI();
		fileExist = m_NWGraph.readNodeTree();
		m_NWGraph.updateNetworkGraph();
		if(fileExist) {
			// The mapper gets this panel, the node and the bar, and runs on its own thread.
			new NodeTopologyMapper(this, node, prgBar).start();
		} else {
			prgBar.setVisible(false);
			// Added without a constraint, the label goes to BorderLayout's center, where it is
			// laid out in place of the topology panel.
			add(new JLabel(SHOW_MESSAGE, SwingConstants.CENTER));
		}		
		// Fills the lists directly rather than through loadTopology, so isRefresh stays false for
		// frames.
		upDateModels(m_NWGraph);
		add(prgBar, BorderLayout.SOUTH);
	}

	public void cleanUp()
	{
		TopologyManager.getInstance().removeTask(this);
	}
	
	/**
	 * Sets isRefresh before refilling the combos from the graph.
	 */
	public void loadTopology()
	{
		isRefresh = true;
		upDateModels(m_NWGraph);
	}
	
    public long getRefreshRate()
    {
        return refreshRate;
    }
	
	
	/**
	 * Creates the panel that displays the combo box for the user
	 * to select the different options available in the UI
	 * @return JPanel
	 */
	private JPanel createOptionsPanel()
	{
		
		// Layout: severity legend to the west, advanced options in the center (not for frames),
		// refresh interval to the east. For frames, m_comboOptions and m_runButton therefore stay
		// null.
		JPanel pnlEventSeverityLegends = Utilities.getEventSeverityLegend(true);

		// comboRefreshInterval must exist before buildTopologyUI selects the current rate in it.
		comboRefreshInterval = new JComboBox(Constants.refreshTimes);
		comboRefreshInterval.addActionListener(this);
		
		JPanel optionPnl = new JPanel(new BorderLayout());
		optionPnl.add(pnlEventSeverityLegends, BorderLayout.WEST);
		
		if(!isFrame){
			optionPnl.add(advancedOptions());
		}
		
		JPanel refreshPnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
		refreshPnl.add(new JLabel(TopologyManagerUI.EVENT_COUNT));
		refreshPnl.add(comboRefreshInterval);
		refreshPnl.add(Box.createHorizontalStrut(5));
		
		optionPnl.add(refreshPnl, BorderLayout.EAST);		
		optionPnl.setBackground(Constants.TOOLBAR_BGCLR);
		pnlEventSeverityLegends.setBackground(Constants.TOOLBAR_BGCLR);
		refreshPnl.setBackground(Constants.TOOLBAR_BGCLR);
		return optionPnl;
	}
	
    /**
     * Creates the panel that displays the advanced options combo
     * box and a execute button to run the selected option.
     * @return JPanel which comprises of the compo box and the button
     */
    private JPanel advancedOptions()
    {
		JPanel advancedPnl = new JPanel();
        // Visible combo: createComboBox adds its label and this listener. Item 0 acts as "no
        // option", because actionPerformed ignores index 0.
        m_comboOptions = createComboBox(COMBO_LABELS[4], advancedPnl, true);
        addComboItems(m_comboOptions, TopologyManagerUI.ADVANCED_OPTIONS);
		m_runButton = Utilities.createButton(TopologyManagerUI.RUN_SEL_OPTIONS, this);
		advancedPnl.add(m_runButton);
		advancedPnl.setOpaque(false);
		return advancedPnl;
    }
	
	public void getEventsDetails()
	{
	    // Queries event counts only once a node tree has been read.
	    if(!fileExist) {
		    return;
	    }
		
	    if(m_NWGraph != null) {
		    m_NWGraph.sendCommand(CMD_QUERY_EVENT_COUNT, 10626);
		}
	}

	public void resetEvents(long rate)
	{
	    if(m_NWGraph != null) {
		    m_NWGraph.resetViewEvent(rate);
        }
	}

	/**
	 * Merges the new data into the graph, then refills all four combo models so the filters list
	 * the new nodes.
	 */
	public void addNewNodeData(String newData)
	{
	    if(m_NWGraph != null) {
		    m_NWGraph.addNewNodeData(newData);
		    upDateModels(m_NWGraph);	
		} else {
			System.out.println("How come i recvd new data before initializing Graph");
		}
		
	}

	private JComponent getBanner()
	{
		Client client = Client.getInstance();
		String svrTypeCode = Client.getNSAServerTypeCode();
		URL url = null;
		// The banner image is resolved through Utilities.constructURL. If that URL is malformed,
		// the class loader's resource lookup is used, which may return null.
		String imgPath = "../images/Topology-Topbg.JPG";
		try {
			url = Utilities.constructURL(imgPath);
		} catch(MalformedURLException mfe) {
			url = getClass().getClassLoader().getResource(imgPath);
		}
		return new BannerUI(url, CommonUtils.resolveNSAServerType(svrTypeCode),
				client.getUserInfo(), getTopButtons(),"White","Red");
	}
	
	private void buildTopologyUI()
	{
		jscrollpane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
		                        JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		// Taken before any child is added, so it reflects the empty panel.
		preferredSize = getPreferredSize();
		
		// Only a view that is neither zoomed nor framed is treated as the main topology.
		boolean isMainTopology = !isZoom && !isFrame;
		
		m_NWGraph = new NetworkGraph(jscrollpane, preferredSize, this, isMainTopology);
		JViewport viewport = jscrollpane.getViewport();
		viewport.setOpaque(false);
		viewport.add(m_NWGraph);
		JPanel pnlTopology = new JPanel(new BorderLayout());
		// createHeader also creates all combos, including comboRefreshInterval, which is needed
		// further down.
		pnlTopology.add(createHeader(), BorderLayout.NORTH);
		pnlTopology.add(jscrollpane);
		pnlTopology.setBackground(m_dimWhite);
		setLayout(new BorderLayout());
		setBackground(Constants.TOOLBAR_BGCLR);
		setOpaque(true);
		add(getBanner(), BorderLayout.NORTH);
		add(pnlTopology);
		// Converts the rate from milliseconds to the combo's text, for example 30000 to "30" plus
		// the resource suffix. setSelectedItem on a non-editable combo changes the selection only
		// if that text equals an entry of Constants.refreshTimes.
		String strRate=refreshRate/1000 + UIResources.getString(" Secs");
		comboRefreshInterval.setSelectedItem(strRate);
		// Registers this view's periodic task only after all controls and the graph exist.
		TopologyManager.getInstance().createTask(this);
	}

    /**
     * Creates the header panel comprising of the combo drop
     * downs which allows the user to select the various
     * criteria by which he wants to display the list of
     * devices, their associations and
     * status.
     * @return JComponent holding the options panel and the combo panel
     */
    private JComponent createHeader()
    {
		Box pnl = Box.createVerticalBox();
		pnl.add(createOptionsPanel());
		pnl.add(createModel(m_NWGraph));
		return pnl;
	}
	
	public JPanel createModel(NetworkGraph m_TGraph)
	{
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		// The type combo is created hidden, so createComboBox attaches no listener; the listener
		// is added here instead.
		m_comboType = createComboBox(COMBO_LABELS[0], panel, false);
		m_comboType.addActionListener(this);
		
		m_comboVendor = createComboBox(COMBO_LABELS[1], panel, true);
		m_comboVendor.addActionListener(this);
		
		m_comboDevModel = createComboBox(COMBO_LABELS[2], panel, true);
		m_comboDevModel.addActionListener(this);
		
		m_comboDevice = createComboBox(COMBO_LABELS[3], panel, true);
		m_comboDevice.addActionListener(this);
		
		m_ButtonShow = Utilities.createButton(UIResources.getString("Show"), this);
		m_refreshButton = Utilities.createButton("refresh_icon.gif", "Refresh", this, 
														false);
		
		panel.add(m_ButtonShow);
		if(!isFrame){
			m_generalButton = Utilities.createButton(UIResources.getString("Options"), this);
			panel.add(m_generalButton);
		}
		// Frames clear isRefresh before building, so only the main view and popups get the refresh
		// button.
		if(isRefresh) {
			panel.add(m_refreshButton);
		}
		addComboItems(m_comboType, TYPE_OPTIONS);
		upDateModels(m_TGraph);
		return panel;
	}
	
	private void addComboItems(JComboBox combo, String[] options)
	{
		DefaultComboBoxModel comboModel = 
			(DefaultComboBoxModel)combo.getModel();
		// Appends every option in array order; existing items are kept.
		int cnt = 0;
		for(cnt = 0; cnt < options.length; cnt++) {
			comboModel.addElement(options[cnt]);
		}
	}
	
	/*
	If the node tree file exists, fill the combobox models by calling populate4Lists(),
	otherwise disable the device combobox.
	*/
	private void upDateModels(NetworkGraph m_TGraph)
	{
		// Re-enables the device combo when a tree exists again, for example after a refresh reads
		// a new file.
		if(fileExist) {
			if(!m_comboDevice.isEnabled()) {
				m_comboDevice.setEnabled(true);
			}
			m_TGraph.populate4Lists((DefaultComboBoxModel)m_comboType.getModel(),
									(DefaultComboBoxModel)m_comboVendor.getModel(),
									(DefaultComboBoxModel)m_comboDevModel.getModel(),
									(DefaultComboBoxModel)m_comboDevice.getModel());			
		} else {
			m_comboDevice.setEnabled(false);
		} 
	}
	
	/*
	  creates comboboxes with the given name and visibilty and adds them to the panel.
	*/
	private JComboBox createComboBox(String label, JPanel container,
                                     boolean isVisible)
	{
		// Hidden combos are neither labelled nor given a listener; only their model is used.
		JComboBox combobox = new JComboBox(new DefaultComboBoxModel()); 
		if(isVisible) {
			combobox.addActionListener(this);
            combobox.setPreferredSize(new Dimension(120, 20));
            JLabel lbl = new JLabel("   " + label + ": ");
            container.add(lbl);
			container.add(combobox);
		}	
		return combobox;		
	}
	
	/**
	 * Re-entry guard for the cascading combos. Repopulating downstream models can fire events on
	 * those combos, and while the flag is set their branches skip repopulation.
	 */
	boolean flag = false;
	public void actionPerformed(ActionEvent actionEvent)
	{
        Object src = actionEvent.getSource();
		String selItem = "";
		if(src == comboRefreshInterval) {
			String newInterval = (String)comboRefreshInterval.getSelectedItem();
			// The interval text is a number, a space, then a unit. Example: "30 Secs" gives index
			// 2, so "30" plus "000" yields "30000" milliseconds. Text without a space gives index
			// -1, and substring then throws.
			int index = newInterval.indexOf(' ');
			String milliSecs = newInterval.substring(0,index) + "000";
			// Set the refresh interval in the main topology
			 if(!isFrame&&!isZoom){
			     Object args[] = { milliSecs };
			     Client.invokeJScriptMethod(args, "updateTopologyEventCount");
            }
			
			long resetEventCnt = Long.parseLong(milliSecs);
            // An unchanged rate returns here, before the task is rescheduled and events are reset.
            if(refreshRate == resetEventCnt) {
                 return;
            }
            refreshRate = resetEventCnt;
			TopologyManager topMgr = TopologyManager.getInstance();
			topMgr.createTask(this);
			// Do this only for main Form
			if(!isFrame&&!isZoom){
				Client client = Client.getInstance();
				if(client != null) {
					TopologyManagerUI tpMgrUI = (TopologyManagerUI)client.getManager("Topology");
					if(tpMgrUI != null) {
						tpMgrUI.setRefreshInterval(resetEventCnt);
					}
				}
			}
			resetEvents(resetEventCnt);
		} else if(src == m_runButton) {
            // Index 0 is treated as no selection, so null skips the whole branch.
            String selOption = m_comboOptions.getSelectedIndex() > 0 ? ((String)m_comboOptions.getSelectedItem()).trim() : null;
            if (selOption != null) {
				if(selOption.equals(UIResources.getString("KeyResetPositions"))) {
					setDefaultDragSettings();
        			return;
				}
				
				if(TopologyManagerUI.ADVANCED_OPTIONS[4].equals(selOption)){
					runFlushNodesOperation();
					return;
				} else {

					// Each line of the node details file is split at the first "~". The trimmed
					// text before it is an IP, looked up in the graph's node table. Lines without
					// "~", empty IPs, unknown IPs and IPs already listed are skipped. The loop
					// also stops as soon as the node table is empty.
					List nodeDetails = Utilities.getConfigDetails(
										"/cgi-bin/file.cgi?name=nodedetails.ext");
					if(nodeDetails.isEmpty()) {
						JOptionPane.showMessageDialog(this, 
											UIResources.getString("TopNodeDetNotAvlMsg"));
						return;
					}

					DefaultListModel listModel = new DefaultListModel();
					for(Iterator iter = nodeDetails.iterator(); iter.hasNext()
									&& !m_NWGraph.m_hashtable.isEmpty(); ) {      
					   	// Trim to ignore leading/trailing spaces
				   		String line = ((String)iter.next()).trim();
                        int separator = line.indexOf("~");
                        if (separator == -1) {
                             continue;
                        }
                        String nodeIP = line.substring(0, separator).trim();
						NetworkGraph.NetworkNode node = null;
						if (nodeIP.length() > 0) {
							node = (NetworkGraph.NetworkNode)m_NWGraph.m_hashtable
												.get(nodeIP);
							if(node != null && (node == null ||
										listModel.indexOf(nodeIP) <= -1)) {
								String nodeLic = node.m_lic;
								// ADVANCED_OPTIONS[1] collects nodes whose m_lic is neither "1"
								// nor "2". ADVANCED_OPTIONS[2] collects every node whose m_lic is
								// not "1". Any other option adds nothing, so it returns below
								// without a message.
								if(TopologyManagerUI.ADVANCED_OPTIONS[1].equals(selOption)) {
									if(!UNCONFIGURED_DEVICE.equals(nodeLic) &&
																	!CONFIGURED_DEVICE.equals(nodeLic)) {
										listModel.addElement(nodeIP);
									}
								} else if(TopologyManagerUI.ADVANCED_OPTIONS[2].equals(selOption)) {
									if(!UNCONFIGURED_DEVICE.equals(nodeLic)) {
										listModel.addElement(nodeIP);
									}
								}
							}
						}
					}
					if(listModel.size() == 0) {
						if(TopologyManagerUI.ADVANCED_OPTIONS[1].equals(selOption)) {
							JOptionPane.showMessageDialog(this, 
								UIResources.getString("TopNoLicForRecCntMsg"));
						} else if(TopologyManagerUI.ADVANCED_OPTIONS[2].equals(selOption)) {
							JOptionPane.showMessageDialog(this, 
								UIResources.getString("TopNoConfDevForReMapMsg"));
						}
						return;
					}
					new ToplogyAction(selOption, listModel, this);
				}
            }
        } else if(src == m_comboType && !flag) {
            // Choosing a type repopulates vendor, model and device for that type.
            flag = true;
            selItem = (String) m_comboType.getSelectedItem();
			if(selItem != null) {
				DefaultComboBoxModel vendorModel =
					(DefaultComboBoxModel) m_comboVendor.getModel();

				DefaultComboBoxModel devModelModel
					= (DefaultComboBoxModel) m_comboDevModel.getModel();

				DefaultComboBoxModel deviceModel
					= (DefaultComboBoxModel) m_comboDevice.getModel();

				m_NWGraph.populate3Lists(selItem, vendorModel,devModelModel,deviceModel);
			}
			flag = false;

		} else if(src == m_comboVendor && !flag) {
            flag = true;
            String selType = (String) m_comboType.getSelectedItem();
            selItem = (String) m_comboVendor.getSelectedItem();
            if(selItem != null) {
                DefaultComboBoxModel devModelModel =
                    (DefaultComboBoxModel) m_comboDevModel.getModel();

                DefaultComboBoxModel deviceModel =
                    (DefaultComboBoxModel) m_comboDevice.getModel();

				// Detach the device combo from its model while the lists are repopulated
				deviceModel.removeListDataListener(m_comboDevice);			
				m_NWGraph.populate2Lists(selType, selItem, devModelModel, deviceModel);
				deviceModel.addListDataListener(m_comboDevice);
            }
			flag = false;
		} else if(src == m_comboDevModel && !flag) {
			flag = true;
			String selType = (String) m_comboType.getSelectedItem();
			String selVendor = (String) m_comboVendor.getSelectedItem();
			selItem = (String) m_comboDevModel.getSelectedItem();
			
			if(selItem != null) {
				DefaultComboBoxModel deviceModel =
					(DefaultComboBoxModel) m_comboDevice.getModel();
		
				// Uses all three upper selections to narrow the device list.
				m_NWGraph.populate1Lists(selType, selVendor, selItem, deviceModel);
			}
			flag = false;
		} else if(src == m_comboDevice) {
			selItem = (String) m_comboDevice.getSelectedItem();
		} else if(src == m_ButtonShow) {
			// Scroll the view so that the selected device is in sight
			String selection = (String) m_comboDevice.getSelectedItem();
			m_NWGraph.m_SelectedDevice = selection;
			JScrollBar jbv = m_NWGraph.m_jscrollpane.getVerticalScrollBar();
			JScrollBar jbh = m_NWGraph.m_jscrollpane.getHorizontalScrollBar();
			m_NWGraph.repaint();
			// With "All" the graph is repainted but the view is not scrolled.
			if("All".equals(selection)) {
				return;
			}
    	    if(m_NWGraph.m_SelectedDevice != null) {
        	    // prePaint runs before the node coordinates are read with getNodeX and getNodeY.
        	    m_NWGraph.prePaint(0,0);
				int rx = m_NWGraph.getNodeX(m_NWGraph.m_SelectedDevice);
				// Horizontal scroll from the node's x, with width as the scrollbar width. Examples
				// for width 800: rx -20 sets 80; rx 500 (below 700) sets 0; rx 750 sets 200; rx
				// 820 (below 850) sets 70; rx 1200 sets 1200/2-50 = 550.
				if(rx <= 0) {
					jbh.setValue(rx+100);
				} else {
					int width = jbh.getWidth();
					int value = 0;
					if(rx <= width) {
						value = ((rx < (width-100)) ? 0 : 200);
					} else if(rx > width) {
						value = ((rx < (width+50)) ? 70 : (rx/2) - 50);
					}
					jbh.setValue(value);
				}
				int ry = m_NWGraph.getNodeY(m_NWGraph.m_SelectedDevice);
				// Same rule vertically, using the node's y and the scrollbar height.
				if(ry <= 0) {
					jbv.setValue(ry+100);
				} else {
					int height = jbv.getHeight();
					int value = 0;
					if(ry <= height) {
						value = ((ry < (height-100)) ? 0 : 200);
					} else if(ry > height) {
						value = ((ry < (height+50)) ? 70 : (ry/2) - 50);					}
					jbv.setValue(value);
				}
            }
		} else if(src == m_refreshButton) {
			// false keeps the user's dragged node positions.
			refresh(m_NWGraph, false);
		} else if (src == m_generalButton) {
			new TopologyPort(this);
		}
	}

	private void runFlushNodesOperation()
	{
		// Nothing is sent unless the user confirms.
		int confirm = JOptionPane.showConfirmDialog(this, UIResources.getString("flushNodeSettings"),
									UIResources.getString("Confirmation"), JOptionPane.YES_NO_OPTION);
		if(confirm == JOptionPane.YES_OPTION) {
			if(m_NWGraph != null) {
				m_NWGraph.sendCommand(CMD_FLUSH_NODES, TopologyManager.SERVER_PORT);
				refresh(m_NWGraph, false);
			}
		}
	}
	
	/* Resets the user's node drag positions in the page script and in the
	   graphs of this topology and of the main topology
	*/
    private void setDefaultDragSettings()
    {
        int confirm = JOptionPane.showConfirmDialog(this,
        		UIResources.getString("TopoLoseSettings"),
					UIResources.getString("Confirmation"), JOptionPane.YES_NO_OPTION);
        if(confirm == JOptionPane.YES_OPTION) {
			// "0" is passed to the page script's UpdateUserDrags. Both this view and, for a popup,
			// the main view are then cleared and refreshed with default settings.
			Object args[] = { "0" };
			Client.invokeJScriptMethod(args, "UpdateUserDrags");
			if(m_NWGraph != null) {
				m_NWGraph.cleanAll();
				refresh(m_NWGraph, true);
			}
			if (topMainUI != null && topMainUI.m_NWGraph != null) {
				topMainUI.m_NWGraph.cleanAll();
				topMainUI.refresh(topMainUI.m_NWGraph, true);
			}
        }
    }

	/**
	* This method creates a new topology frame
	*/
	public static void createNewTopology(String nodeList, long refreshRate)
    {
        TopologyUI ftopUI = new TopologyUI(nodeList, refreshRate);
		// Builds a frame-mode panel for the given node list and shows it in its own window.
		createFrame(nodeList, ftopUI);
    }
	
	/**
	* This method creates frame for an existing topology ui
	*/
	private static void createFrame(String nodeList, TopologyUI ftopUI)
	{
		JFrame newFrame = new JFrame(UIResources.getString("Topology"));
		ImageIcon imgIco = Utilities.getImageIcon("pdtIcon.gif");
		if(imgIco != null) {
			newFrame.setIconImage(imgIco.getImage());
		}
		final TopologyUI ttobj = ftopUI;
		Container cp = newFrame.getContentPane();
		cp.setLayout(new BorderLayout());

		cp.add(ttobj);
		// Closing the window runs the same teardown as the banner's close button.
		newFrame.addWindowListener(new WindowAdapter()
		{  
			public void windowClosing(WindowEvent evt)
			{
				ttobj.removeTopology();
			}
		});

		// 875 pixels wide when a node list is given, 950 otherwise, at 25, 60 with height 500.
		int width = nodeList != null ? 875 : 950;
		newFrame.setBounds(25, 60, width, 500);
		newFrame.setVisible(true);
	}

	public void refresh(NetworkGraph m_NWGraph, boolean isDefaultSettings)
	{
		// Both scrollbars return to the origin before the server is asked to refresh and the tree
		// is reread.
		m_NWGraph.m_jscrollpane.getVerticalScrollBar().setValue(0);
		m_NWGraph.m_jscrollpane.getHorizontalScrollBar().setValue(0);
		if(m_NWGraph != null){
			m_NWGraph.sendCommand("REFRESHTOPOLOGY&", TopologyManager.SERVER_PORT);
		}
		fileExist = m_NWGraph.readNodeTree();
		if(!isDefaultSettings) {
			// true discards drag state: the minimum offsets go back to 50 for x and 200 for y, and
			// isReset is set. false instead updates the graph's drag location map.
			m_NWGraph.upDateDragLocationMap();
		} else {
			m_NWGraph.MINX_FULL = 50;
			m_NWGraph.MINX_COMP = 50;
			m_NWGraph.MINY_FULL = 200;
			m_NWGraph.MINY_COMP = 200;
			m_NWGraph.isReset = true;
		}
		m_NWGraph.repaint();
		// Refills the combos, because the reread tree may list different nodes.
		upDateModels(m_NWGraph);
	}

	public void sendTopologyCommand(String command, int port)
	{	
		if(m_NWGraph != null) {
			m_NWGraph.sendCommand(command, port);
		}
	}	

	public void saveDragNodeLocation()
	{
		if(m_NWGraph != null) {
			m_NWGraph.saveNodesDragDetails();
		}			
	}	

	public void cleanAll()
	{
		if(m_NWGraph != null) {
			m_NWGraph.cleanAll();
		}
	}

	/**
	 * Builds one action per BANNER_ACTIONS entry, labelled from resources; the entry itself is
	 * kept as the id that decides what the action does.
	 */
	public Object[] getTopButtons()
	{
		ArrayList btns = new ArrayList(BANNER_ACTIONS.length);
		for(int i = 0; i < BANNER_ACTIONS.length; ++i){
			String actID=BANNER_ACTIONS[i];
			btns.add(new TopologyAction(this, UIResources.getString(actID), actID));
		}
		return btns.toArray();
	}

	private static class TopologyAction extends AbstractAction
	{
		String taskName;
		String actID;
		private final TopologyUI owner;
		TopologyAction(TopologyUI owner, String name, String actID)
		{
			super(name);
			this.owner = owner;
			this.actID = actID;
		}

		public void actionPerformed(ActionEvent e)
		{
			// Ids are compared ignoring case. Close tears this view down; Help asks the page
			// script to show the topology help page.
			if("ButtonClose".equalsIgnoreCase(actID)){
				owner.removeTopology();
			} else if("ButtonHelp".equalsIgnoreCase(actID)){
				Object args[] = { "topology.htm" };
				Client.invokeJScriptMethod(args, "showHelp");
			}
		}
	}

	public void removeTopology()
	{ 
		// Drag positions are saved for the main view and popups, never for frames.
		if (!isFrame) {
			saveDragNodeLocation();
		}
		// Unregisters the refresh task before the graph reference is dropped.
		cleanUp();
		if (m_NWGraph != null) {
			m_NWGraph = null;
		}		
		// Only if the panel sits in a window is that window hidden and disposed. For non-frame
		// views, the client is then told the topology was removed.
		Window w = SwingUtilities.getWindowAncestor(TopologyUI.this);
		if(w != null){
			w.setVisible(false);
			w.dispose();
			if (!isFrame) {
				//Currently applicable for main topology only
				Client.getInstance().removeTopology();
			}
		}
	}	
}
