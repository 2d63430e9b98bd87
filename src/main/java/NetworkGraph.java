import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Description: The graph of the topology window. It reads the nodes of the topology from
 * UItopology.ext, one node a line as ip~name~type~vendor~model~licence~ip of the linked node,
 * lays them out as a tree hanging from the nodes that link to no other node, and paints each node
 * with its type's icon, its event count and severity, and the links between them. Nodes can be
 * dragged; in the main topology the dragged positions are kept in the client's node position
 * records. A node's popup menu opens its events window and its route map.
 * Class Name: NetworkGraph.java
 */
public class NetworkGraph extends JComponent
{
	/** Item of the vendor, model and device combos that selects every node */
	public static final String ALL = "All";

	/** Separator of the fields of a node line, an event count line and a position record */
	private static final String FIELD_SEP = "~";

	/** Licence code of a node that is not configured in the site */
	private static final String UNCONFIGURED_DEVICE = "1";

	/** Monitor whose events a node's events window shows */
	private static final String EVENTS_MONITOR_ID = "9";

	private static final int ICON_SIZE = 32;
	private static final int SLOT_WIDTH = 120;
	private static final int LEVEL_HEIGHT = 110;
	private static final int LABEL_HEIGHT = 30;
	private static final int MARGIN = 60;

	/** Nodes keyed by ip; values are NetworkNode */
	public Hashtable m_hashtable = new Hashtable();

	/** The device chosen with Show (an ip, or "All"); that node is marked */
	public String m_SelectedDevice;

	/** The scroll pane showing this graph */
	public JScrollPane m_jscrollpane;

	/** Left origin of the layout in the main topology */
	public int MINX_FULL = 50;

	/** Left origin of the layout in the other views */
	public int MINX_COMP = 50;

	/** Top origin of the layout in the main topology */
	public int MINY_FULL = 200;

	/** Top origin of the layout in the other views */
	public int MINY_COMP = 50;

	/** Set when the positions go back to the layout's; the next layout drops every drag */
	public boolean isReset = false;

	private TopologyUI owner;
	private boolean isMainTopology;

	/** The nodes in the order read; guarded by m_hashtable */
	private List m_nodes = new ArrayList();

	/** Dragged positions by ip; values are Point */
	private Map m_dragMap = new HashMap();

	/** Events windows opened from this graph */
	private List m_eventWindows = new ArrayList();

	private Dimension m_size;
	private NetworkNode m_dragNode;
	private Point m_dragOffset;
	private boolean isDragged = false;

	/**
	 * Creates the graph of a topology view.
	 * @param jscrollpane	- the scroll pane that shows the graph
	 * @param preferredSize	- the smallest size of the graph
	 * @param owner	- the topology view holding the graph
	 * @param isMainTopology	- true for the main topology, whose drags are kept in the client
	 */
	public NetworkGraph(JScrollPane jscrollpane, Dimension preferredSize, TopologyUI owner, boolean isMainTopology)
	{
		m_jscrollpane = jscrollpane;
		m_size = new Dimension(preferredSize);
		this.owner = owner;
		this.isMainTopology = isMainTopology;
		setOpaque(true);
		setToolTipText("");
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				NetworkNode node = getNodeAt(e.getPoint());
				if (e.isPopupTrigger()) {
					showPopup(node, e);
				} else if (node != null && SwingUtilities.isLeftMouseButton(e)) {
					m_dragNode = node;
					m_dragOffset = new Point(e.getX() - node.m_x, e.getY() - node.m_y);
				}
			}

			public void mouseReleased(MouseEvent e)
			{
				if (e.isPopupTrigger()) {
					showPopup(getNodeAt(e.getPoint()), e);
				}
				// The main topology keeps each finished drag in the client at once, so a refresh,
				// which reloads the positions from there, keeps it too.
				if (isDragged && NetworkGraph.this.isMainTopology) {
					saveNodesDragDetails();
				}
				m_dragNode = null;
				isDragged = false;
			}

			public void mouseClicked(MouseEvent e)
			{
				NetworkNode node = getNodeAt(e.getPoint());
				if (node != null && e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					showNodeEvents(node);
				}
			}
		});
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e)
			{
				if (m_dragNode != null) {
					int x = Math.max(ICON_SIZE, e.getX() - m_dragOffset.x);
					int y = Math.max(0, e.getY() - m_dragOffset.y);
					m_dragMap.put(m_dragNode.m_ip, new Point(x, y));
					m_dragNode.m_x = x;
					m_dragNode.m_y = y;
					isDragged = true;
					repaint();
				}
			}
		});
	}

	/**
	 * Reads the node tree from UItopology.ext and lays it out. The main topology shows every node
	 * of it; a view opened on one node starts empty and shows the nodes of its route map
	 * (addNewNodeData). Event counts already shown stay with their nodes.
	 * @return boolean	- true if the file could be read
	 */
	public boolean readNodeTree()
	{
		String data = Utilities.readConfigFile(TopologyManager.TOPOLOGY_EXT_FILE);
		Hashtable oldNodes;
		synchronized (m_hashtable) {
			oldNodes = new Hashtable(m_hashtable);
			m_hashtable.clear();
			m_nodes.clear();
		}
		if (data != null && !owner.isFrame) {
			addNodes(data);
		}
		for (Iterator iter = getNodes().iterator(); iter.hasNext();) {
			NetworkNode node = (NetworkNode) iter.next();
			NetworkNode oldNode = (NetworkNode) oldNodes.get(node.m_ip);
			if (oldNode != null) {
				node.m_severity = oldNode.m_severity;
				node.m_count = oldNode.m_count;
			}
		}
		prePaint(0, 0);
		return data != null;
	}

	/**
	 * Lays the graph out with the dragged positions of the main topology and shows it.
	 */
	public void updateNetworkGraph()
	{
		if (isMainTopology) {
			upDateDragLocationMap();
		} else {
			prePaint(0, 0);
		}
		revalidate();
		repaint();
	}

	/**
	 * Sends a command to the code base host's port, or through the monitoring (10626) or topology
	 * (10628) proxy when tunnelling. The reply of QUERYEVENTCOUNT&, one ip~severity~count a line,
	 * sets the event count and severity of the nodes.
	 * @param cmd	- the command
	 * @param port	- the port
	 */
	public void sendCommand(String cmd, int port)
	{
		boolean isQuery = TopologyUI.CMD_QUERY_EVENT_COUNT.equals(cmd);
		String reply = null;
		try {
			Client client = Client.getInstance();
			InputStream in = null;
			Socket server = null;
			if (client.isTunnelingEnabled()) {
				StringBuffer path = new StringBuffer();
				path.append(port == 10626 ? "/cgi-bin/monitoringProxy.cgi?" : "/cgi-bin/topologyProxy.cgi?cmd=");
				path.append(cmd);
				in = Utilities.getResourceAsStream(Utilities.normalizeFilePath(path.toString()));
			} else {
				server = new Socket(client.getCodeBase().getHost(), port);
				server.getOutputStream().write(cmd.getBytes());
				if (isQuery) {
					server.shutdownOutput();
					in = server.getInputStream();
				}
			}
			if (in != null) {
				StringBuffer buff = new StringBuffer();
				byte[] data = new byte[TopologyManager.MAX_BUFF_LEN];
				int cnt;
				while ((cnt = in.read(data)) != -1) {
					buff.append(new String(data, 0, cnt));
				}
				in.close();
				reply = buff.toString();
			}
			if (server != null) {
				server.close();
			}
		} catch (IOException ioe) {
			System.out.println("Failed to send " + cmd + " to port " + port + ": " + ioe.getMessage());
		}
		if (isQuery && reply != null) {
			setEventCounts(reply);
			repaint();
		}
	}

	/**
	 * Sets every node's event count and severity from an event count reply. Nodes that the reply
	 * does not name have no events; a severity other than "0".."7" is none.
	 * @param reply	- one ip~severity~count a line
	 * @return int	- the number of nodes the reply named
	 */
	int setEventCounts(String reply)
	{
		Map counts = new HashMap();
		for (Iterator iter = Utilities.tokenizeCFGData(reply, "\r\n").iterator(); iter.hasNext();) {
			List fields = CommonUtils.getTokenizedData((String) iter.next(), FIELD_SEP);
			if (fields.size() >= 3) {
				counts.put(fields.get(0), fields);
			}
		}
		int found = 0;
		for (Iterator iter = getNodes().iterator(); iter.hasNext();) {
			NetworkNode node = (NetworkNode) iter.next();
			List fields = (List) counts.get(node.m_ip);
			node.m_severity = -1;
			node.m_count = 0;
			if (fields != null) {
				String severity = (String) fields.get(1);
				node.m_count = (int) CommonUtils.convertStringToLong((String) fields.get(2));
				node.m_severity = (severity.length() == 1 && "01234567".indexOf(severity) >= 0)
									? Integer.parseInt(severity) : -1;
				found++;
			}
		}
		return found;
	}

	/**
	 * Applies a new event refresh rate to the events windows opened from this graph.
	 * @param rate	- the rate in milliseconds
	 */
	public void resetViewEvent(long rate)
	{
		for (Iterator iter = m_eventWindows.iterator(); iter.hasNext();) {
			TopologyViewEvents view = (TopologyViewEvents) iter.next();
			if (view.isDisplayable() && view.isVisible()) {
				view.resetRefresh(rate);
			} else {
				iter.remove();
			}
		}
	}

	/**
	 * Adds the nodes of a route map reply (lines as in UItopology.ext) and lays the graph out again.
	 * @param data	- the reply
	 */
	public void addNewNodeData(String data)
	{
		addNodes(data);
		updateNetworkGraph();
	}

	/**
	 * Adds or replaces the nodes of the given lines; lines that are not nodes are skipped.
	 */
	private void addNodes(String data)
	{
		for (Iterator iter = Utilities.tokenizeCFGData(data, "\r\n").iterator(); iter.hasNext();) {
			NetworkNode node = parseNode((String) iter.next());
			if (node != null) {
				synchronized (m_hashtable) {
					Object oldNode = m_hashtable.put(node.m_ip, node);
					if (oldNode != null) {
						m_nodes.remove(oldNode);
					}
					m_nodes.add(node);
				}
			}
		}
	}

	/**
	 * Reads one node line: ip~name~type~vendor~model~licence~ip of the linked node. The linked ip
	 * may be left out; an empty name is shown as the unknown name.
	 * @param line	- the line
	 * @return NetworkNode	- the node, or null if the line has no ip or fewer than six fields
	 */
	static NetworkNode parseNode(String line)
	{
		List fields = CommonUtils.getTokenizedData(line.trim(), FIELD_SEP);
		if (fields.size() < 6 || ((String) fields.get(0)).length() == 0) {
			return null;
		}
		NetworkNode node = new NetworkNode();
		node.m_ip = (String) fields.get(0);
		node.m_name = (String) fields.get(1);
		if (node.m_name.length() == 0) {
			node.m_name = TopologyUI.UNKNOWN_NAME;
		}
		node.m_type = ((String) fields.get(2)).toUpperCase();
		node.m_vendor = (String) fields.get(3);
		node.m_model = (String) fields.get(4);
		node.m_lic = (String) fields.get(5);
		node.m_link = fields.size() > 6 ? (String) fields.get(6) : "";
		return node;
	}

	/**
	 * Fills the vendor, model and device lists for the type selected in the type model.
	 * @param type	- the type model; its items are set by the view
	 * @param vendor	- the vendor model
	 * @param devModel	- the device model model
	 * @param device	- the device model
	 */
	public void populate4Lists(DefaultComboBoxModel type, DefaultComboBoxModel vendor, DefaultComboBoxModel devModel, DefaultComboBoxModel device)
	{
		populate3Lists((String) type.getSelectedItem(), vendor, devModel, device);
	}

	/**
	 * Fills the vendor list with the vendors of the nodes of the type, then the model and
	 * device lists for every vendor.
	 */
	public void populate3Lists(String type, DefaultComboBoxModel vendor, DefaultComboBoxModel devModel, DefaultComboBoxModel device)
	{
		fillModel(vendor, getValues(type, ALL, ALL, 3));
		populate2Lists(type, ALL, devModel, device);
	}

	/**
	 * Fills the model list with the models of the nodes of the type and vendor, then the device
	 * list for every model.
	 */
	public void populate2Lists(String type, String vendor, DefaultComboBoxModel devModel, DefaultComboBoxModel device)
	{
		fillModel(devModel, getValues(type, vendor, ALL, 4));
		populate1Lists(type, vendor, ALL, device);
	}

	/**
	 * Fills the device list with the ips of the nodes of the type, vendor and model.
	 */
	public void populate1Lists(String type, String vendor, String devModel, DefaultComboBoxModel device)
	{
		fillModel(device, getValues(type, vendor, devModel, 0));
	}

	/**
	 * Returns the sorted values of one field (0 ip, 3 vendor, 4 model) of the nodes that match
	 * the type, vendor and model. The first type option, "All" and null match every node.
	 */
	private Collection getValues(String type, String vendor, String devModel, int field)
	{
		Set values = new TreeSet(String.CASE_INSENSITIVE_ORDER);
		boolean anyType = type == null || ALL.equalsIgnoreCase(type)
							|| type.equals(TopologyUI.TYPE_OPTIONS[0]);
		for (Iterator iter = getNodes().iterator(); iter.hasNext();) {
			NetworkNode node = (NetworkNode) iter.next();
			if ((anyType || type.equalsIgnoreCase(node.m_type))
					&& (vendor == null || ALL.equals(vendor) || vendor.equals(node.m_vendor))
					&& (devModel == null || ALL.equals(devModel) || devModel.equals(node.m_model))) {
				String value = field == 3 ? node.m_vendor : (field == 4 ? node.m_model : node.m_ip);
				if (value.length() > 0) {
					values.add(value);
				}
			}
		}
		return values;
	}

	private static void fillModel(DefaultComboBoxModel model, Collection values)
	{
		model.removeAllElements();
		model.addElement(ALL);
		for (Iterator iter = values.iterator(); iter.hasNext();) {
			model.addElement(iter.next());
		}
	}

	/**
	 * Lays the nodes out as trees: the nodes that link to no node of the graph head a tree, each
	 * node's linked nodes hang one level below it, and a node is centred over the nodes below it.
	 * The origin is MINX/MINY (FULL in the main topology, COMP otherwise) moved by x and y. The
	 * dragged positions then replace the laid out ones; after a reset there are none.
	 * @param x	- the horizontal move of the origin
	 * @param y	- the vertical move of the origin
	 */
	public void prePaint(int x, int y)
	{
		if (isReset) {
			m_dragMap.clear();
			isReset = false;
		}
		int originX = (isMainTopology ? MINX_FULL : MINX_COMP) + x + SLOT_WIDTH / 2;
		int originY = (isMainTopology ? MINY_FULL : MINY_COMP) + y;
		List nodes = getNodes();
		Map children = new HashMap();
		List roots = new ArrayList();
		for (Iterator iter = nodes.iterator(); iter.hasNext();) {
			NetworkNode node = (NetworkNode) iter.next();
			Object parent = m_hashtable.get(node.m_link);
			if (parent == null || parent == node) {
				roots.add(node);
			} else {
				List list = (List) children.get(parent);
				if (list == null) {
					list = new ArrayList();
					children.put(parent, list);
				}
				list.add(node);
			}
		}
		// Nodes whose links form a loop are reached from no head; they head their own tree.
		roots.addAll(nodes);
		Set placed = new HashSet();
		int[] column = { 0 };
		int width = m_size.width;
		int height = m_size.height;
		for (Iterator iter = roots.iterator(); iter.hasNext();) {
			NetworkNode node = (NetworkNode) iter.next();
			if (!placed.contains(node)) {
				placeNode(node, 0, children, placed, column, originX, originY);
			}
		}
		for (Iterator iter = nodes.iterator(); iter.hasNext();) {
			NetworkNode node = (NetworkNode) iter.next();
			Point drag = (Point) m_dragMap.get(node.m_ip);
			if (drag != null) {
				node.m_x = drag.x;
				node.m_y = drag.y;
			}
			width = Math.max(width, node.m_x + SLOT_WIDTH / 2 + MARGIN);
			height = Math.max(height, node.m_y + ICON_SIZE + LABEL_HEIGHT + MARGIN);
		}
		if (width != m_size.width || height != m_size.height) {
			m_size = new Dimension(width, height);
			revalidate();
		}
	}

	/**
	 * Places a node and the nodes below it; returns the node's x.
	 */
	private int placeNode(NetworkNode node, int depth, Map children, Set placed, int[] column,
							int originX, int originY)
	{
		placed.add(node);
		int first = -1;
		int last = -1;
		List list = (List) children.get(node);
		if (list != null) {
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				NetworkNode child = (NetworkNode) iter.next();
				if (!placed.contains(child)) {
					last = placeNode(child, depth + 1, children, placed, column, originX, originY);
					if (first == -1) {
						first = last;
					}
				}
			}
		}
		node.m_x = (first == -1) ? originX + SLOT_WIDTH * column[0]++ : (first + last) / 2;
		node.m_y = originY + LEVEL_HEIGHT * depth;
		node.m_layoutX = node.m_x;
		node.m_layoutY = node.m_y;
		return node.m_x;
	}

	/**
	 * Returns the x of the centre of the device's node, 0 if there is no such node.
	 * @param device	- the device combo item (an ip)
	 */
	public int getNodeX(String device)
	{
		NetworkNode node = (NetworkNode) m_hashtable.get(device);
		return node != null ? node.m_x : 0;
	}

	/**
	 * Returns the y of the top of the device's node, 0 if there is no such node.
	 * @param device	- the device combo item (an ip)
	 */
	public int getNodeY(String device)
	{
		NetworkNode node = (NetworkNode) m_hashtable.get(device);
		return node != null ? node.m_y : 0;
	}

	/**
	 * Drops every dragged position, in the main topology also the client's records.
	 */
	public void cleanAll()
	{
		m_dragMap.clear();
		if (isMainTopology) {
			Client.getInstance().clearTopologyNodePositions();
		}
	}

	/**
	 * Reloads the dragged positions from the client's records and lays the graph out with them.
	 */
	public void upDateDragLocationMap()
	{
		m_dragMap.clear();
		for (Iterator iter = Client.getInstance().getTopologyNodePositions().iterator(); iter.hasNext();) {
			List fields = CommonUtils.getTokenizedData((String) iter.next(), FIELD_SEP);
			if (fields.size() >= 4) {
				m_dragMap.put(fields.get(0), new Point(
								(int) CommonUtils.convertStringToLong((String) fields.get(2)),
								(int) CommonUtils.convertStringToLong((String) fields.get(3))));
			}
		}
		prePaint(0, 0);
	}

	/**
	 * Keeps the dragged positions in the client's records, one list of ten fields a node: ip,
	 * name, x, y, the laid out x and y, MINX_FULL, MINY_FULL, MINX_COMP and MINY_COMP. A record
	 * of a node that is not in the graph now is kept as it was.
	 */
	public void saveNodesDragDetails()
	{
		Client client = Client.getInstance();
		Map records = new HashMap();
		for (Iterator iter = client.getTopologyNodePositions().iterator(); iter.hasNext();) {
			List fields = CommonUtils.getTokenizedData((String) iter.next(), FIELD_SEP);
			if (fields.size() >= 10 && !m_hashtable.containsKey(fields.get(0))) {
				records.put(fields.get(0), fields);
			}
		}
		for (Iterator iter = getNodes().iterator(); iter.hasNext();) {
			NetworkNode node = (NetworkNode) iter.next();
			Point drag = (Point) m_dragMap.get(node.m_ip);
			if (drag != null) {
				List record = new ArrayList(10);
				record.add(node.m_ip);
				record.add(node.m_name);
				record.add(Integer.valueOf(drag.x));
				record.add(Integer.valueOf(drag.y));
				record.add(Integer.valueOf(node.m_layoutX));
				record.add(Integer.valueOf(node.m_layoutY));
				record.add(Integer.valueOf(MINX_FULL));
				record.add(Integer.valueOf(MINY_FULL));
				record.add(Integer.valueOf(MINX_COMP));
				record.add(Integer.valueOf(MINY_COMP));
				records.put(node.m_ip, record);
			}
		}
		client.setTopologyNodePositions(records.values());
	}

	/**
	 * Returns the size the nodes need, at least the size given at creation.
	 */
	public Dimension getPreferredSize()
	{
		return m_size;
	}

	/**
	 * Paints the background, the links and the nodes.
	 */
	protected void paintComponent(Graphics g)
	{
		prePaint(0, 0);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(TopologyUI.m_dimWhite);
		g2.fillRect(0, 0, getWidth(), getHeight());
		List nodes = getNodes();
		g2.setColor(TopologyUI.m_cBlue);
		g2.setStroke(new BasicStroke(2));
		for (Iterator iter = nodes.iterator(); iter.hasNext();) {
			NetworkNode node = (NetworkNode) iter.next();
			NetworkNode parent = (NetworkNode) m_hashtable.get(node.m_link);
			if (parent != null && parent != node) {
				g2.drawLine(node.m_x, node.m_y + ICON_SIZE / 2, parent.m_x, parent.m_y + ICON_SIZE / 2);
			}
		}
		g2.setStroke(new BasicStroke(1));
		for (Iterator iter = nodes.iterator(); iter.hasNext();) {
			paintNode(g2, (NetworkNode) iter.next());
		}
		g2.dispose();
	}

	/**
	 * Paints a node: the selected device's mark, the icon in a frame of its severity colour, the
	 * name and ip below on the background, and the event count above its right corner.
	 */
	private void paintNode(Graphics2D g2, NetworkNode node)
	{
		int left = node.m_x - ICON_SIZE / 2;
		int top = node.m_y;
		if (node.m_ip.equals(m_SelectedDevice)) {
			g2.setColor(TopologyUI.m_cRed);
			g2.fillRoundRect(left - 6, top - 6, ICON_SIZE + 12, ICON_SIZE + 12, 10, 10);
		}
		g2.setColor(Color.WHITE);
		g2.fillRect(left, top, ICON_SIZE, ICON_SIZE);
		ImageIcon icon = Utilities.getImageIcon(getIconName(node));
		if (icon != null) {
			g2.drawImage(icon.getImage(), left, top, ICON_SIZE, ICON_SIZE, this);
		}
		Color severityColor = (Color) TopologyManager.colorMap.get(String.valueOf(node.m_severity));
		boolean isDisabled = UNCONFIGURED_DEVICE.equals(node.m_lic);
		g2.setColor(severityColor != null ? severityColor
					: (isDisabled ? TopologyUI.m_cLightGray : TopologyUI.m_cBlue));
		g2.drawRect(left, top, ICON_SIZE, ICON_SIZE);
		FontMetrics fm = g2.getFontMetrics();
		int labelWidth = Math.max(fm.stringWidth(node.m_name), fm.stringWidth(node.m_ip));
		g2.setColor(TopologyUI.m_dimWhite);
		g2.fillRect(node.m_x - labelWidth / 2, top + ICON_SIZE + 1, labelWidth, 2 * fm.getAscent() + 2);
		g2.setColor(isDisabled ? Color.GRAY : Color.BLACK);
		g2.drawString(node.m_name, node.m_x - fm.stringWidth(node.m_name) / 2, top + ICON_SIZE + fm.getAscent());
		g2.drawString(node.m_ip, node.m_x - fm.stringWidth(node.m_ip) / 2, top + ICON_SIZE + 2 * fm.getAscent());
		if (node.m_count > 0) {
			String count = String.valueOf(node.m_count);
			int badge = Math.max(fm.getAscent() + 4, fm.stringWidth(count) + 6);
			g2.setColor(severityColor != null ? severityColor : TopologyUI.m_cRed);
			g2.fillOval(left + ICON_SIZE - badge / 2, top - badge / 2, badge, badge);
			g2.setColor(Color.WHITE);
			g2.drawString(count, left + ICON_SIZE - fm.stringWidth(count) / 2, top + fm.getAscent() / 2 - 1);
		}
	}

	/**
	 * Returns the icon of a node by type: the disabled icon for an unconfigured node where the
	 * type has one, the severity icon for a node with events, else the plain icon.
	 */
	static String getIconName(NetworkNode node)
	{
		boolean isDisabled = UNCONFIGURED_DEVICE.equals(node.m_lic);
		int severity = node.m_count > 0 ? node.m_severity : -1;
		String[] eventIcons;
		String plainIcon;
		if (TopologyUI.FIREWALL_NODE.equals(node.m_type)) {
			if (isDisabled) {
				return TopologyUI.FIREWALL_DISABLED_ICON;
			}
			eventIcons = TopologyUI.FIREWALL_EVENTS_ICONS;
			plainIcon = TopologyUI.FIREWALL_NODE_ICON;
		} else if (TopologyUI.ROUTER_NODE.equals(node.m_type)) {
			eventIcons = TopologyUI.ROUTER_EVENTS_ICONS;
			plainIcon = TopologyUI.ROUTER_NODE_ICON;
		} else if (TopologyUI.SWITCH_NODE.equals(node.m_type)) {
			eventIcons = TopologyUI.SWITCH_EVENTS_ICONS;
			plainIcon = TopologyUI.SWITCH_NODE_ICON;
		} else {
			if (isDisabled) {
				return TopologyUI.HOST_DISABLED_ICON;
			}
			// Hosts have no plain icon; one without events shows the info icon.
			eventIcons = TopologyUI.HOST_EVENTS_ICONS;
			plainIcon = TopologyUI.HOST_EVENTS_ICONS[6];
		}
		return severity >= 0 ? eventIcons[severity] : plainIcon;
	}

	/**
	 * Shows a node's details and events as the tool tip.
	 */
	public String getToolTipText(MouseEvent e)
	{
		NetworkNode node = getNodeAt(e.getPoint());
		if (node == null) {
			return null;
		}
		String[] values = { node.m_name, node.m_ip, node.m_type, node.m_vendor, node.m_model };
		StringBuffer tip = new StringBuffer("<html>");
		for (int i = 0; i < values.length && i < TopologyUI.NODE_DETAILS.length; i++) {
			tip.append(TopologyUI.NODE_DETAILS[i]).append(": ").append(values[i]).append("<br>");
		}
		if (node.m_count > 0 && TopologyUI.EVENTS_DETAILS.length > 1) {
			tip.append(TopologyUI.EVENTS_DETAILS[0]).append(": ")
				.append(node.m_severity >= 0 ? Constants.EVENT_PRIORITIES[node.m_severity] : "-")
				.append("<br>").append(TopologyUI.EVENTS_DETAILS[1]).append(": ").append(node.m_count);
		}
		return tip.append("</html>").toString();
	}

	/**
	 * Returns the node whose icon or labels are at the point, the one painted last first.
	 */
	private NetworkNode getNodeAt(Point point)
	{
		List nodes = getNodes();
		for (int i = nodes.size() - 1; i >= 0; i--) {
			NetworkNode node = (NetworkNode) nodes.get(i);
			Rectangle area = new Rectangle(node.m_x - SLOT_WIDTH / 2 + 10, node.m_y,
											SLOT_WIDTH - 20, ICON_SIZE + LABEL_HEIGHT);
			if (area.contains(point)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Shows a node's popup menu: its events window and its route map.
	 */
	private void showPopup(final NetworkNode node, MouseEvent e)
	{
		if (node == null) {
			return;
		}
		JPopupMenu popup = new JPopupMenu(node.m_name);
		JMenuItem eventsItem = new JMenuItem(UIResources.getString("MenuNodeEvents"));
		eventsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				showNodeEvents(node);
			}
		});
		JMenuItem routeItem = new JMenuItem(UIResources.getString("MenuNodeRouteMap"));
		routeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				TopologyUI.createNewTopology(node.m_ip, owner.getRefreshRate());
			}
		});
		popup.add(eventsItem);
		popup.add(routeItem);
		popup.show(this, e.getX(), e.getY());
	}

	/**
	 * Opens the events window of a node, refreshing at the view's rate.
	 */
	private void showNodeEvents(NetworkNode node)
	{
		String filters = "FD_CLIIP=" + node.m_ip + FIELD_SEP;
		m_eventWindows.add(new TopologyViewEvents(EVENTS_MONITOR_ID, owner.getRefreshRate(), filters, false, -1));
	}

	/**
	 * Returns a copy of the node list, safe against the route map thread.
	 */
	private List getNodes()
	{
		synchronized (m_hashtable) {
			return new ArrayList(m_nodes);
		}
	}

	/**
	 * A node of the topology.
	 */
	public static class NetworkNode
	{
		/** Licence code: "1" unconfigured, "2" configured, any other licensed for event counts */
		public String m_lic;
		String m_ip;
		String m_name;
		String m_type;
		String m_vendor;
		String m_model;
		String m_link;
		int m_severity = -1;
		int m_count = 0;
		int m_x;
		int m_y;
		int m_layoutX;
		int m_layoutY;
	}
}
