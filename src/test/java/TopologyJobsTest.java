/*
 * Exercises the Topology window of a launched applet end to end: the graph, the filter combos,
 * Refresh and Options, the advanced options, dragging, the node popup and events window, Help,
 * Close and tunnelling. The applet's objects are reached through TestSupport.field and call, by
 * reflection on private fields such as m_hashtable, m_x, m_y and owner, because the classes come
 * from the host's loader. Server commands and page calls are checked as captured stdout lines, so
 * tests clear output before the action whose lines they wait for. Each test launches its own host,
 * which tearDown closes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import plugin.PluginHost;
import server.ManagementServer;

/**
 * The jobs of the Topology window: the graph with its links and event counts, the
 * combos and Show, Refresh and Options, the advanced options, dragging, a node's events window
 * and route map, Help, Close and tunnelling.
 */
public class TopologyJobsTest {

    /**
     * Set by each test and closed in tearDown. A test that relaunches closes the earlier host
     * itself first.
     */
    private PluginHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.close();
        }
    }

    /** Opens the Topology window from the toolbar and returns its graph. */
    static JComponent openGraph(PluginHost host) throws Exception {
        // The toolbar button is found by its text. The graph then appears in its own window, so
        // its class is waited for across showing windows.
        TestSupport.click((JButton) TestSupport.find(host.frame, JButton.class, "Topology"));
        return (JComponent) TestSupport.waitFor(host.loader.loadClass("NetworkGraph"), null);
    }

    /** The node of that ip in the graph. */
    static Object node(JComponent graph, String ip) throws Exception {
        // The graph keeps its nodes in the m_hashtable map, keyed by the ip string.
        return ((Map) TestSupport.field(graph, "m_hashtable")).get(ip);
    }

    static int intOf(Object o, String field) throws Exception {
        return ((Integer) TestSupport.field(o, field)).intValue();
    }

    /** The view (TopologyUI) holding the graph. */
    static Object view(JComponent graph) throws Exception {
        // The graph's owner field leads back to the view holding the combos and buttons.
        return TestSupport.field(graph, "owner");
    }

    static List items(JComboBox combo) {
        List items = new ArrayList();
        for (int i = 0; i < combo.getItemCount(); i++) {
            items.add(combo.getItemAt(i));
        }
        return items;
    }

    /** Presses mouse button 1 at x,y of c, drags it to x+dx,y+dy and releases it there. */
    static void drag(final Component c, final int x, final int y, final int dx, final int dy) throws Exception {
        TestSupport.onEdt(new Runnable() {
            public void run() {
                long when = System.currentTimeMillis();
                int mask = InputEvent.BUTTON1_DOWN_MASK;
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, when, mask, x, y, 1, false, 1));
                // A single MOUSE_DRAGGED to the end point, between press and release, is what the
                // drag test relies on to move the node by dx,dy.
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, when, mask, x + dx, y + dy, 0, false, 1));
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, when, 0, x + dx, y + dy, 1, false, 1));
            }
        });
    }

    /** Opens the popup menu of the node of that ip with the popup button. */
    private void popup(final JComponent graph, String ip) throws Exception {
        Object node = node(graph, ip);
        final int x = intOf(node, "m_x");
        // Adds 10 to m_y, the same offset the other node clicks here use.
        final int y = intOf(node, "m_y") + 10;
        TestSupport.onEdt(new Runnable() {
            public void run() {
                // The press with button 3 is flagged as a popup trigger, so the graph opens the
                // node's menu without a separate release.
                graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3));
            }
        });
    }

    /** Waits until a route map window other than the main graph's shows that many nodes. */
    private static void waitForRouteMap(final JComponent graph, final int nodes) {
        TestSupport.waitUntil("a route map of " + nodes + " nodes", new TestSupport.Condition() {
            public boolean holds() throws Exception {
                // find returns the newest showing match first. The main graph is excluded, so only
                // a separate route-map graph can satisfy the wait.
                Component route = TestSupport.find(graph.getClass(), null);
                return route != graph && ((Map) TestSupport.field(route, "m_hashtable")).size() == nodes;
            }
        });
    }

    private String text(String key) throws Exception {
        // Menu texts are read by key from the applet's UIResources, so the test does not depend on
        // the wording.
        return (String) TestSupport.call(host.loader.loadClass("UIResources"), "getString", new Object[] { key });
    }

    /** Chooses an advanced option and presses Run. */
    private void run(Object view, int option) throws Exception {
        final JComboBox options = (JComboBox) TestSupport.field(view, "m_comboOptions");
        // The option is selected before Run is pressed, because Run acts on the current selection.
        TestSupport.select(options, options.getItemAt(option));
        TestSupport.click((JButton) TestSupport.field(view, "m_runButton"));
    }

    @Test
    public void opensGraphWithLinksAndPollsEventCountsButNotForUser() throws Exception {
        host = TestSupport.launch("");
        TestSupport.clearOutput();
        final JComponent graph = openGraph(host);
        // Nine nodes are read from the topology data.
        assertEquals(9, ((Map) TestSupport.field(graph, "m_hashtable")).size());
        // linked nodes hang one level below the node they link to
        assertTrue(intOf(node(graph, "10.1.1.254"), "m_y") > intOf(node(graph, "10.1.1.1"), "m_y"));
        assertTrue(intOf(node(graph, "10.1.2.1"), "m_y") > intOf(node(graph, "10.1.1.254"), "m_y"));
        // 30000 is the starting refresh interval in ms, reported to the page.
        TestSupport.waitForLine("JS updateTopologyEventCount(\"30000\")");
        TestSupport.waitForLine("SERVER 10626: QUERYEVENTCOUNT&");
        // Counts come from the reply to the poll, so they are awaited rather than read at once.
        TestSupport.waitUntil("the count of 10.1.1.1", new TestSupport.Condition() {
            public boolean holds() throws Exception {
                return intOf(node(graph, "10.1.1.1"), "m_count") == 42;
            }
        });
        assertEquals(1, intOf(node(graph, "10.1.1.1"), "m_severity"));
        // Choosing 60 Secs reports 60000 ms to the page and also becomes the view's refresh rate.
        TestSupport.select((JComboBox) TestSupport.field(view(graph), "comboRefreshInterval"), "60 Secs");
        TestSupport.waitForLine("JS updateTopologyEventCount(\"60000\")");
        assertEquals(Long.valueOf(60000), TestSupport.call(view(graph), "getRefreshRate", new Object[0]));

        host.close();
        // Relaunched as User, pressing Topology shows a message mentioning Topology instead of
        // opening the window, and no graph is showing afterwards.
        host = TestSupport.launch("user-role=User");
        TestSupport.click((JButton) TestSupport.find(host.frame, JButton.class, "Topology"));
        assertTrue(TestSupport.dismissOptionPane().indexOf("Topology") >= 0);
        assertEquals(null, TestSupport.find(host.loader.loadClass("NetworkGraph"), null));
    }

    @Test
    public void vendorModelDeviceNarrowAndShowScrollsToAndMarksDevice() throws Exception {
        host = TestSupport.launch("");
        JComponent graph = openGraph(host);
        Object view = view(graph);
        JComboBox vendor = (JComboBox) TestSupport.field(view, "m_comboVendor");
        JComboBox model = (JComboBox) TestSupport.field(view, "m_comboDevModel");
        JComboBox device = (JComboBox) TestSupport.field(view, "m_comboDevice");
        assertEquals(Arrays.asList(new String[] { "All", "Check Point", "Cisco", "HP", "Juniper", "Microsoft",
                "Red Hat", "Sun" }), items(vendor));
        // Type DEVICE narrows the vendor combo to vendors having such nodes.
        TestSupport.select((JComboBox) TestSupport.field(view, "m_comboType"), "DEVICE");
        assertEquals(Arrays.asList(new String[] { "All", "Microsoft", "Red Hat", "Sun" }), items(vendor));
        TestSupport.select(vendor, "Microsoft");
        // Picking a vendor fills the model and device combos. Picking a model then narrows the
        // devices again, from two to one.
        assertEquals(Arrays.asList(new String[] { "All", "Windows 2003", "Windows XP" }), items(model));
        assertEquals(Arrays.asList(new String[] { "All", "10.1.2.10", "10.1.2.12" }), items(device));
        TestSupport.select(model, "Windows XP");
        assertEquals(Arrays.asList(new String[] { "All", "10.1.2.12" }), items(device));
        TestSupport.select(device, "10.1.2.12");
        TestSupport.click((JButton) TestSupport.field(view, "m_ButtonShow"));
        assertEquals("10.1.2.12", TestSupport.field(graph, "m_SelectedDevice"));
        // Show scrolled the graph to the device, so the vertical scrollbar has left position 0.
        assertTrue(((JScrollPane) TestSupport.field(graph, "m_jscrollpane")).getVerticalScrollBar().getValue() > 0);
        // the mark: the selection colour around the node's icon
        final BufferedImage img = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
        final JComponent g = graph;
        // Paints the graph into an image on the event thread, so a pixel colour can be read.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                g.paint(img.getGraphics());
            }
        });
        Object node = node(graph, "10.1.2.12");
        // Samples a point 19 px left of the node's m_x, at the usual +10 height, and expects a
        // strongly red pixel.
        Color mark = new Color(img.getRGB(intOf(node, "m_x") - 16 - 3, intOf(node, "m_y") + 10));
        assertTrue(mark.toString(), mark.getRed() > 200 && mark.getGreen() < 150);
    }

    @Test
    public void refreshRereadsTreeAndOptionsSaveCallsPageAndServer() throws Exception {
        host = TestSupport.launch("");
        JComponent graph = openGraph(host);
        Object view = view(graph);
        // Refresh rereads this file. The original bytes are restored in finally so the other tests
        // see it unchanged.
        java.nio.file.Path tree = new File(ManagementServer.getDataDir(), "UItopology.ext").toPath();
        byte[] original = Files.readAllBytes(tree);
        try {
            Files.write(tree, (new String(original) + "10.1.5.1~Lab-Switch~SWITCH~HP~ProCurve 2610~2~10.1.1.254\n")
                    .getBytes());
            TestSupport.clearOutput();
            TestSupport.click((JButton) TestSupport.field(view, "m_refreshButton"));
            TestSupport.waitForLine("SERVER 10628: REFRESHTOPOLOGY&");
            // After the refresh, both the graph and the device combo include the new node.
            assertNotNull(node(graph, "10.1.5.1"));
            assertTrue(items((JComboBox) TestSupport.field(view, "m_comboDevice")).contains("10.1.5.1"));
        } finally {
            Files.write(tree, original);
        }
        TestSupport.click((JButton) TestSupport.field(view, "m_generalButton"));
        // The options window is located through its Save button's window ancestor.
        Window port = SwingUtilities.getWindowAncestor(TestSupport.waitFor(JButton.class, "Save"));
        TestSupport.click((JButton) TestSupport.find(port, JButton.class, "Save"));
        // The first argument of the options call starts with UseSNMP:ON, followed by further
        // ~-separated settings.
        assertTrue(TestSupport.waitForLine("JS updateTopologyOptions(").indexOf("\"UseSNMP:ON~") >= 0);
        TestSupport.waitForLine("SERVER 10628: UPDATEOPTIONS&");
        // Save both reports the options and disposes of the window.
        assertFalse(port.isDisplayable());
    }

    @Test
    public void advancedOptionsResetCountRemapResetPositionsAndFlush() throws Exception {
        host = TestSupport.launch("");
        JComponent graph = openGraph(host);
        Object view = view(graph);
        TestSupport.clearOutput();
        // Option 1 lists only licensed nodes, in the file's order.
        run(view, 1);
        JList list = (JList) TestSupport.waitFor(JList.class, null);
        // only the licensed nodes (licence code other than 1 and 2), in nodedetails.ext's order
        assertEquals(Arrays.asList(new String[] { "10.1.1.1", "10.1.4.1", "10.1.2.10", "10.1.3.20" }),
                Arrays.asList(((javax.swing.DefaultListModel) list.getModel()).toArray()));
        Window action = SwingUtilities.getWindowAncestor(list);
        TestSupport.click((JCheckBox) TestSupport.find(action, JCheckBox.class, "All"));
        TestSupport.click((JButton) TestSupport.find(action, JButton.class, "Reset Event Count"));
        // With All checked, the command's argument is [All] rather than a list of nodes.
        TestSupport.waitForLine("SERVER 10626: RESETEVENTCOUNT&[All]");

        run(view, 2);
        list = (JList) TestSupport.waitFor(JList.class, null);
        // Remap lists 7 nodes, more than the four licensed ones. The chosen ip is then sent with a
        // trailing comma.
        assertEquals(7, list.getModel().getSize());
        list.setSelectedValue("10.1.1.254", false);
        TestSupport.click((JButton) TestSupport.find(SwingUtilities.getWindowAncestor(list), JButton.class,
                "Remap Nodes"));
        TestSupport.waitForLine("SERVER 10628: REMAP&10.1.1.254,&");

        run(view, 3);
        // Options 3 and 4 ask first. dismissOptionPane presses the first button, so the action
        // goes ahead.
        assertEquals("Saved node positions will be lost. Continue?", TestSupport.dismissOptionPane());
        // Resetting positions sends 0 to the page and refreshes the tree.
        TestSupport.waitForLine("JS UpdateUserDrags(\"0\")");
        TestSupport.waitForLine("SERVER 10628: REFRESHTOPOLOGY&");

        run(view, 4);
        assertEquals("All node settings will be flushed. Continue?", TestSupport.dismissOptionPane());
        TestSupport.waitForLine("SERVER 10628: FLUSHNODES&");
    }

    @Test
    public void draggedNodeKeepsItsPlaceAfterCloseAndReopen() throws Exception {
        host = TestSupport.launch("");
        JComponent graph = openGraph(host);
        Object node = node(graph, "10.1.4.1");
        int x = intOf(node, "m_x");
        int y = intOf(node, "m_y");
        // Starts the drag at the node's +10 click height; the node moves by exactly 100 and 60.
        drag(graph, x, y + 10, 100, 60);
        assertEquals(x + 100, intOf(node, "m_x"));
        assertEquals(y + 60, intOf(node, "m_y"));
        Window window = SwingUtilities.getWindowAncestor(graph);
        TestSupport.click((AbstractButton) TestSupport.find(window, AbstractButton.class, "Close"));
        assertFalse(window.isDisplayable());

        graph = openGraph(host);
        // Reopening builds a new window, yet the node keeps its dragged place, so positions
        // outlive the window.
        assertTrue(window != SwingUtilities.getWindowAncestor(graph));
        assertEquals(x + 100, intOf(node(graph, "10.1.4.1"), "m_x"));
        assertEquals(y + 60, intOf(node(graph, "10.1.4.1"), "m_y"));
    }

    @Test
    public void nodePopupOpensRouteMapAndDoubleClickOpensEvents() throws Exception {
        host = TestSupport.launch("");
        JComponent graph = openGraph(host);
        popup(graph, "10.1.2.10");
        // The events item is only checked to exist; the route-map item is the one clicked.
        assertNotNull(TestSupport.waitFor(JMenuItem.class, text("MenuNodeEvents")));
        TestSupport.clearOutput();
        TestSupport.click((JMenuItem) TestSupport.waitFor(JMenuItem.class, text("MenuNodeRouteMap")));
        TestSupport.waitForLine("SERVER 10628: MAPTRACEROUTE&10.1.2.10&");
        waitForRouteMap(graph, 4);

        Object node = node(graph, "10.1.2.10");
        // A double-click on the node opens a TopologyViewEvents window listing its events.
        TestSupport.clickAt(graph, intOf(node, "m_x"), intOf(node, "m_y") + 10, 2);
        final Class events = host.loader.loadClass("TopologyViewEvents");
        final Window[] window = new Window[1];
        TestSupport.waitUntil("the events window with the node's one event", new TestSupport.Condition() {
            public boolean holds() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    JTable table = events.isInstance(windows[i]) && windows[i].isShowing()
                            ? (JTable) TestSupport.find(windows[i], JTable.class, null) : null;
                    // Column 2 of the events table holds the node's ip.
                    if (table != null && table.getRowCount() == 1 && "10.1.2.10".equals(table.getValueAt(0, 2))) {
                        window[0] = windows[i];
                        return true;
                    }
                }
                return false;
            }
        });
        // a new event count interval is the events window's refresh rate too
        TestSupport.select((JComboBox) TestSupport.field(view(graph), "comboRefreshInterval"), "120 Secs");
        // The new interval reaches the events window's monitor as 120000 ms.
        assertEquals(Long.valueOf(120000), TestSupport.field(TestSupport.field(window[0], "monitor"), "refreshRate"));
    }

    @Test
    public void helpCloseAndTunnelledCommands() throws Exception {
        // With tunneling=1, event counts go through monitoringProxy.cgi instead of port 10626, and
        // topology commands through topologyProxy.cgi instead of 10628.
        host = TestSupport.launch("tunneling=1");
        TestSupport.clearOutput();
        final JComponent graph = openGraph(host);
        TestSupport.waitForLine("SERVER monitoringProxy.cgi: QUERYEVENTCOUNT&");
        TestSupport.waitUntil("the count of 10.1.2.10", new TestSupport.Condition() {
            public boolean holds() throws Exception {
                return intOf(node(graph, "10.1.2.10"), "m_count") == 13;
            }
        });
        Object view = view(graph);
        TestSupport.click((JButton) TestSupport.field(view, "m_refreshButton"));
        TestSupport.waitForLine("SERVER topologyProxy.cgi: REFRESHTOPOLOGY&");
        popup(graph, "10.1.3.20");
        TestSupport.click((JMenuItem) TestSupport.waitFor(JMenuItem.class, text("MenuNodeRouteMap")));
        TestSupport.waitForLine("SERVER topologyProxy.cgi: MAPTRACEROUTE&");
        waitForRouteMap(graph, 3);

        Window window = SwingUtilities.getWindowAncestor(graph);
        TestSupport.click((AbstractButton) TestSupport.find(window, AbstractButton.class, "Help"));
        TestSupport.waitForLine("JS showHelp(\"topology.htm\")");
        TestSupport.click((AbstractButton) TestSupport.find(window, AbstractButton.class, "Close"));
        assertFalse(window.isDisplayable());
        // Close also clears the applet's topologyFrame reference.
        assertEquals(null, TestSupport.field(host.applet, "topologyFrame"));
    }
}
