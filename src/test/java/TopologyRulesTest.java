import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import plugin.PluginHost;
import server.ManagementServer;

/**
 * The rules the Topology jobs rest on: the node file and the event count reply. One
 * Topology window serves both; its event count polling is stopped so that only the tests set
 * the counts.
 */
public class TopologyRulesTest {

    private static PluginHost host;
    private static JComponent graph;

    @BeforeClass
    public static void openTopology() throws Exception {
        host = TestSupport.launch("");
        graph = TopologyJobsTest.openGraph(host);
        TestSupport.call(TopologyJobsTest.view(graph), "cleanUp", new Object[0]);
    }

    @AfterClass
    public static void close() {
        host.close();
    }

    private static Object graph(String method, Object[] args) throws Exception {
        return TestSupport.call(graph, method, args);
    }

    private static Object parse(String line) throws Exception {
        return TestSupport.call(graph.getClass(), "parseNode", new Object[] { line });
    }

    private static Object node(String ip) throws Exception {
        return TopologyJobsTest.node(graph, ip);
    }

    private static String icon(String ip) throws Exception {
        return (String) TestSupport.call(graph.getClass(), "getIconName", new Object[] { node(ip) });
    }

    @Test
    public void nodeLinesBecomeNodesKeyedByIp() throws Exception {
        Object node = parse(" 10.2.0.1~Edge~router~Acme~R1~3~10.2.0.254 ");
        assertEquals("10.2.0.1 Edge ROUTER Acme R1 3 10.2.0.254", TestSupport.field(node, "m_ip") + " "
                + TestSupport.field(node, "m_name") + " " + TestSupport.field(node, "m_type") + " "
                + TestSupport.field(node, "m_vendor") + " " + TestSupport.field(node, "m_model") + " "
                + TestSupport.field(node, "m_lic") + " " + TestSupport.field(node, "m_link"));
        node = parse("10.2.0.2~~DEVICE~Acme~PC~1");
        assertEquals("Unknown", TestSupport.field(node, "m_name"));
        assertEquals("", TestSupport.field(node, "m_link"));
        assertNull(parse("10.2.0.3~Short~DEVICE~Acme~PC"));
        assertNull(parse("~NoIp~DEVICE~Acme~PC~2~"));

        // a route map line replaces the node of its ip and links new nodes below
        graph("addNewNodeData", new Object[] {
                "10.1.1.1~Edge-FW~FIREWALL~Check Point~VPN-1 Edge~3~\nnot a node\n10.1.9.9~New~DEVICE~X~Y~2~10.1.1.1" });
        Map nodes = (Map) TestSupport.field(graph, "m_hashtable");
        assertEquals(10, nodes.size());
        assertEquals("Edge-FW", TestSupport.field(node("10.1.1.1"), "m_name"));
        assertTrue(TopologyJobsTest.intOf(node("10.1.9.9"), "m_y") > TopologyJobsTest.intOf(node("10.1.1.1"), "m_y"));

        // no node file: no tree, an empty graph; the file back: the file's nodes alone
        Path tree = new File(ManagementServer.getDataDir(), "UItopology.ext").toPath();
        Path moved = tree.resolveSibling("UItopology.moved");
        Files.move(tree, moved);
        try {
            assertEquals(Boolean.FALSE, graph("readNodeTree", new Object[0]));
            assertTrue(nodes.isEmpty());
        } finally {
            Files.move(moved, tree);
        }
        assertEquals(Boolean.TRUE, graph("readNodeTree", new Object[0]));
        assertEquals(9, nodes.size());
    }

    @Test
    public void eventCountReplySetsCountsSeveritiesAndIcons() throws Exception {
        assertEquals(Integer.valueOf(3), graph("setEventCounts", new Object[] {
                "10.1.1.1~3~5\n10.9.9.9~1~1\n10.1.2.10~9~4\r\nno fields\n10.1.2.11~0~2\n" }));
        assertEquals(5, TopologyJobsTest.intOf(node("10.1.1.1"), "m_count"));
        assertEquals("firewall_icon_error.gif", icon("10.1.1.1"));
        // a severity other than 0..7 is none: the count shows, with the plain icon
        assertEquals(-1, TopologyJobsTest.intOf(node("10.1.2.10"), "m_severity"));
        assertEquals(4, TopologyJobsTest.intOf(node("10.1.2.10"), "m_count"));
        assertEquals("Host_icon_Info.gif", icon("10.1.2.10"));
        assertEquals("Host_icon_Emergency.gif", icon("10.1.2.11"));
        // a node the reply does not name has no events; an unconfigured node is disabled
        assertEquals(0, TopologyJobsTest.intOf(node("10.1.1.254"), "m_count"));
        assertEquals("router_icon.gif", icon("10.1.1.254"));
        assertEquals("Switch_icon.gif", icon("10.1.3.1"));
        assertEquals("Host_icon_disabled.gif", icon("10.1.2.12"));
        assertEquals(Integer.valueOf(0), graph("setEventCounts", new Object[] { "" }));
        assertEquals(0, TopologyJobsTest.intOf(node("10.1.1.1"), "m_count"));
    }
}
