/*
 * Checks, on a host launched fresh for each test, the rules under the tab jobs. These are which
 * cells isCellEditable allows, how a location edit is validated, and whether the tree-table
 * model's rows, paths and selection match the JTree drawing column 0. It reuses
 * TreeTableJobsTest's helpers to show tabs, find rows by key suffix, and click and edit cells. It
 * reaches the model's getTreeTableModel, getPathLoading, reloadChildren and stopLoading by
 * reflection on runtime classes. The last test runs stopLoading on its own daemon thread and fails
 * if it is still running after TestSupport.TIMEOUT.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import plugin.PluginHost;

/**
 * The rules the tree-table jobs rest on: which monitoring boxes may change, the location
 * checks, and table rows that stay the tree's rows through expand, collapse and selection.
 */
public class TreeTableRulesTest {

    PluginHost host;

    @Before
    public void launch() throws Exception {
        // A new host before each test keeps the edits and removed attributes of one test out of
        // the next.
        host = TestSupport.launch("");
    }

    @After
    public void close() throws Exception {
        host.close();
    }

    /** Asserts, for each row (by the end of its column 0), whether its box may change. */
    static void assertBoxes(JTable table, int col, String[] rows, boolean[] allowed) {
        for (int i = 0; i < rows.length; i++) {
            // An empty entry means row 0, the root, whose text has no key to search. For example,
            // "" with false asserts that the root's box cannot change.
            int row = rows[i].length() == 0 ? 0 : TreeTableJobsTest.rowOf(table, rows[i]);
            assertEquals(rows[i], allowed[i], table.isCellEditable(row, col));
        }
    }

    @Test
    public void monitoringBoxChangesOnlyOnLicensedKnownRows() throws Exception {
        JTable devices = TreeTableJobsTest.showTab(host, "Devices");
        assertBoxes(devices, 4,
            new String[] {"", "10.0.0.5", "~FW-HQ", "~FW-Branch", "~RT-Lab", "~FW-Old", "~SW-Core", "~UnknownDeviceId"},
            new boolean[] {false, false, true, true, false, false, false, false});

        JTable hosts = TreeTableJobsTest.showTab(host, "Hosts");
        assertBoxes(hosts, 4,
            new String[] {"~10.0.1.10~Headquarters~", "~10.0.1.12~Lab~", "~10.0.2.20~Branch Office~",
                "~UnknownHostId~Unknown~"},
            new boolean[] {true, false, false, false});

        // groups: a Group unless its Status is NONE, a primary Dev with ON/OFF
        JTable groups = TreeTableJobsTest.showTab(host, "Groups");
        // Perimeter may change but Archive may not. FW-HQ's own row may change but its FW-HQ\DMZ
        // row may not, and RT-Lab with NONE is fixed.
        assertBoxes(groups, 1,
            new String[] {"", "-~-~10.0.0.1~-~-~-", "-~Perimeter~Default~10.0.0.1~High~5~3", "-~Archive~Default~10.0.0.1~Low~1~1",
                "FW-HQ~Perimeter~-~10.0.0.1~Firewall~-~ON", "FW-HQ\\DMZ~Perimeter~-~10.0.0.1~Firewall~-~ON",
                "RT-Lab~Archive~-~10.0.0.1~Router~-~NONE"},
            new boolean[] {false, false, true, false, true, false, false});
    }

    @Test
    public void locationMustBeShortAndFreeOfForbiddenCharactersAndWords() throws Exception {
        JTable devices = TreeTableJobsTest.showTab(host, "Devices");
        int hq = TreeTableJobsTest.rowOf(devices, "~FW-HQ");
        // Exactly 60 characters. One more is refused for length, while this value itself is
        // accepted and sent below.
        String sixty = "Building 7 Floor 3 Room 12 Rack 4 Shelf 2 Slot 1 North Wings";
        assertEquals(60, sixty.length());
        String[] bad = {sixty + "X", "Hall (east)", "Lab-2", "the Script room"};
        String[] messages = {"LOCATION_EXCEEDS_LIMIT", "SPECIAL_CHARS_NOTALLOWED", "SPECIAL_CHARS_NOTALLOWED",
            "SPECIAL_STRS_NOTALLOWED_ALERT"};
        for (int i = 0; i < bad.length; i++) {
            TreeTableJobsTest.editCell(devices, hq, 2, bad[i]);
            // Compared with startsWith because the shown message may carry more text after the
            // stored string. After each refusal the cell still holds Headquarters.
            assertTrue(bad[i], TestSupport.dismissOptionPane().startsWith(UIResources.getString(messages[i])));
            assertEquals("Headquarters", devices.getValueAt(hq, 2));
        }
        TreeTableJobsTest.editCell(devices, hq, 2, sixty);
        TestSupport.waitForLine("DMGR_EDITDEVICE&10.0.0.1&10.0.0.5&FW-HQ&FW-HQ&" + sixty);

        JTable hosts = TreeTableJobsTest.showTab(host, "Hosts");
        int mail = TreeTableJobsTest.rowOf(hosts, "~10.0.1.10~Headquarters~");
        TreeTableJobsTest.editCell(hosts, mail, 2, "Rack;4");
        // On the hosts tab the message must match exactly.
        assertEquals(UIResources.getString("SPECIAL_CHARS_NOTALLOWED"), TestSupport.dismissOptionPane());
        assertEquals("Headquarters", hosts.getValueAt(mail, 2));
        // The regex alternation counts both command names together. Only the 60-character device
        // edit was sent.
        assertEquals(1, TestSupport.output().toString().split("_EDITDEVICE|_CONFIGUREHOST").length - 1);
    }

    @Test
    public void tableRowsStayTheTreeRows() throws Exception {
        JTable groups = TreeTableJobsTest.showTab(host, "Groups");
        JTree tree = TreeTableJobsTest.tree(groups);
        // The table's model wraps the tree-table model, and the wrapped model is fetched by
        // reflection on the runtime class.
        Object model = groups.getModel().getClass().getMethod("getTreeTableModel", new Class[0])
            .invoke(groups.getModel(), new Object[0]);
        int servers = TreeTableJobsTest.rowOf(groups, "-~Servers~Default~10.0.0.1~Medium~3~2");

        // collapsing Perimeter moves Servers up by its three devices, on the tree and the table
        int perimeter = TreeTableJobsTest.rowOf(groups, "-~Perimeter~Default~10.0.0.1~High~5~3");
        Rectangle label = tree.getRowBounds(perimeter);
        // Six pixels left of the label is Perimeter's expand handle, so this press collapses it.
        TestSupport.clickAt(groups, label.x - 6, label.y + label.height / 2, 1);
        // The table's row count follows the tree's after the collapse.
        assertEquals(tree.getRowCount(), groups.getRowCount());
        assertEquals(servers - 3, TreeTableJobsTest.rowOf(groups, "-~Servers~Default~10.0.0.1~Medium~3~2"));
        // The tree's nodes are JDOM elements, so the node at Servers' new row can be checked by
        // its name attribute.
        Element group = (Element) tree.getPathForRow(servers - 3).getLastPathComponent();
        assertEquals("Servers", group.getAttributeValue("name"));

        // the Reloader's path of a node (without the skipped <Groups>) is the node's tree row
        TreePath loading = (TreePath) model.getClass().getMethod("getPathLoading", new Class[] {Object.class})
            .invoke(model, new Object[] {group});
        // getPathLoading must build the same path the tree shows, so it resolves to Servers'
        // current row.
        assertEquals(servers - 3, tree.getRowForPath(loading));

        // a row without a node gives no value and no error
        assertEquals("", groups.getValueAt(-1, 0));
        // Row -1 and the row one past the end both give "" instead of an exception.
        assertEquals("", groups.getValueAt(groups.getRowCount(), 4));

        // a table row selects the tree's node; a device picked in the combo selects its row
        TreeTableJobsTest.clickCell(groups, servers - 3, 3, 1);
        assertEquals(group, tree.getSelectionPath().getLastPathComponent());

        JTable devices = TreeTableJobsTest.showTab(host, "Devices");
        Element device = (Element) TreeTableJobsTest.tree(devices).getPathForRow(
            TreeTableJobsTest.rowOf(devices, "~FW-Old")).getLastPathComponent();
        Object devicesModel = devices.getModel().getClass().getMethod("getTreeTableModel", new Class[0])
            .invoke(devices.getModel(), new Object[0]);
        TreePath devicePath = (TreePath) devicesModel.getClass().getMethod("getPathLoading", new Class[] {Object.class})
            .invoke(devicesModel, new Object[] {device});
        // The same path rule holds on the Devices tab, checked for FW-Old.
        assertEquals(TreeTableJobsTest.rowOf(devices, "~FW-Old"), TreeTableJobsTest.tree(devices).getRowForPath(devicePath));
        final JComboBox combo = (JComboBox) TestSupport.find(TreeTableJobsTest.selectedTab(host), JComboBox.class, null);
        final Object item = device;
        // Choosing the element in the tab's combo on the event thread must select its table row.
        TestSupport.onEdt(new Runnable() {
            public void run() {
                combo.setSelectedItem(item);
            }
        });
        assertEquals(TreeTableJobsTest.rowOf(devices, "~FW-Old"), devices.getSelectedRow());
    }

    @Test
    public void groupBoxReachesEveryPrimaryDeviceAlsoOneWithoutStatus() throws Exception {
        final JTable groups = TreeTableJobsTest.showTab(host, "Groups");
        JTree tree = TreeTableJobsTest.tree(groups);
        final Element unix = (Element) tree.getPathForRow(
            TreeTableJobsTest.rowOf(groups, "10.0.1.11~Servers~-~10.0.0.1~UNIX~-~OFF")).getLastPathComponent();
        int last = TreeTableJobsTest.rowOf(groups, "192.168.1.1~Servers~-~10.0.0.1~Firewall~-~OFF");
        // Dropping mon on the event thread leaves the UNIX device without any status while the
        // table may be drawing it.
        TestSupport.onEdt(new Runnable() {
            public void run() {
                unix.removeAttribute("mon");
            }
        });
        TreeTableJobsTest.clickCell(groups, TreeTableJobsTest.rowOf(groups, "-~Servers~Default~10.0.0.1~Medium~3~2"), 1, 1);
        // Ticking the Servers group sends its command with "-" in the device place.
        TestSupport.waitForLine("DGMGR_MONITORING&10.0.0.1&Servers&-&ON&");
        assertEquals("ON", unix.getAttributeValue("mon"));
        assertEquals(Boolean.TRUE, groups.getValueAt(last, 1));
    }

    @Test
    public void stopLoadingReturnsAfterAReload() throws Exception {
        String[] tabs = {"Devices", "Groups"};
        for (int i = 0; i < tabs.length; i++) {
            JTable table = TreeTableJobsTest.showTab(host, tabs[i]);
            final Object model = table.getModel().getClass().getMethod("getTreeTableModel", new Class[0])
                .invoke(table.getModel(), new Object[0]);
            // Reloading the root's children starts a load that stopLoading has to stop.
            model.getClass().getMethod("reloadChildren", new Class[] {Object.class})
                .invoke(model, new Object[] {TreeTableJobsTest.tree(table).getModel().getRoot()});
            // stopLoading runs on its own thread so a call that never returns fails the test
            // rather than hanging it. Checked exceptions are wrapped because run cannot throw
            // them.
            Thread stop = new Thread() {
                public void run() {
                    try {
                        model.getClass().getMethod("stopLoading", new Class[0]).invoke(model, new Object[0]);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            // A daemon thread left blocked does not keep the JVM alive after the tests.
            stop.setDaemon(true);
            stop.start();
            stop.join(TestSupport.TIMEOUT);
            // Still alive after the timeout means stopLoading did not return after the reload.
            assertFalse(tabs[i], stop.isAlive());
        }
    }
}
