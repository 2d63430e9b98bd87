/*
 * Drives the Devices, Hosts and Groups tabs of a launched plugin host through real Swing clicks
 * and edits, then checks the command lines and "JS" page calls that show up on TestSupport's
 * output. Each test launches its host lazily through open and reuses it for later tabs by passing
 * null parameters, and close disposes it after every test. The static helpers find a row by the
 * tail of its column 0 text, click the centre of a cell and commit edits on the event thread, and
 * TreeTableRulesTest reuses them. Most checks clear the output, act, then wait for one expected
 * line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import plugin.PluginHost;
import server.ManagementServer;

/**
 * The Groups, Devices and Hosts tabs as a user works them: the tree tables read from the
 * sample groups.xml, devices.xml and hosts.xml, their check boxes, location cells, dialog and
 * buttons, with the commands on the server stand-in's output and the page calls as "JS ...".
 */
public class TreeTableJobsTest {

    /**
     * JUnit makes a new instance for each test method, so this is null at the start of every test
     * and open launches it on first use.
     */
    PluginHost host;

    @After
    public void close() throws Exception {
        // Null when a test failed before open ran, and the guard keeps close from adding a
        // NullPointerException to that failure.
        if (host != null) {
            host.close();
        }
    }

    /** Starts the applet (if not yet) and shows the tab; @return the tab's tree table. */
    JTable open(String params, String tab) throws Exception {
        // The parameters only take effect on the first call of a test. Later calls pass null and
        // just switch tabs on the running host.
        if (host == null) {
            host = TestSupport.launch(params);
        }
        return showTab(host, tab);
    }

    /** Shows the tab; @return its tree table, laid out. */
    static JTable showTab(PluginHost host, String tab) throws Exception {
        TestSupport.selectTab(host.frame, tab);
        // Takes the first JTable below the selected tab, which is the tab's tree table.
        final JTable table = (JTable) TestSupport.find(selectedTab(host), JTable.class, null);
        // A freshly shown table has zero width until layout runs, and getCellRect and the clicks
        // need real bounds, so this polls until layout has happened.
        TestSupport.waitUntil("the laid out table", new TestSupport.Condition() {
            public boolean holds() {
                return table.getWidth() > 0;
            }
        });
        return table;
    }

    static Container selectedTab(PluginHost host) {
        // The tabbed pane is found by its "Devices" title. Its selected component is whichever tab
        // was shown last, so callers must show a tab before searching it.
        return (Container) TestSupport.findTabs(host.frame, "Devices").getSelectedComponent();
    }

    static JTree tree(JTable table) throws Exception {
        // getTree is looked up on the table's runtime class because the declared type is only
        // JTable. The returned tree draws column 0 and shares its rows with the table.
        return (JTree) table.getClass().getMethod("getTree", new Class[0]).invoke(table, new Object[0]);
    }

    /** @return the first row whose column 0 ends with text */
    static int rowOf(JTable table, String text) {
        // Matching the end of column 0 lets callers name a row by the tail of its tilde-joined
        // key, for example "~FW-Branch". The first match wins, so a suffix must pick out one row.
        for (int row = 0; row < table.getRowCount(); row++) {
            if (String.valueOf(table.getValueAt(row, 0)).endsWith(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Clicks the middle of the cell (clicks 1 or 2). */
    static void clickCell(JTable table, int row, int col, int clicks) throws Exception {
        // With spacing included, a cell at x=100 and 80 wide is clicked at x=140, its middle,
        // which stays clear of the tree's expand handle in column 0.
        Rectangle cell = table.getCellRect(row, col, true);
        TestSupport.clickAt(table, cell.x + cell.width / 2, cell.y + cell.height / 2, clicks);
    }

    /** Types text into the cell's editor and ends the edit, as the user's Enter does. */
    static void editCell(final JTable table, final int row, final int col, final String text) throws Exception {
        // Editing must run on the event thread. stopCellEditing commits the text just as Enter
        // would, and that commit fires the location checks and the command. The editor is cast to
        // JTextField, so only text columns can be edited this way.
        TestSupport.onEdt(new Runnable() {
            public void run() {
                table.editCellAt(row, col);
                ((JTextField) table.getEditorComponent()).setText(text);
                table.getCellEditor().stopCellEditing();
            }
        });
    }

    static void clearSelection(final JTable table) throws Exception {
        // Clears the table selection on the event thread.
        TestSupport.onEdt(new Runnable() {
            public void run() {
                table.clearSelection();
            }
        });
    }

    void press(String text) throws Exception {
        // The search covers only the selected tab, so a button with the same label on another tab
        // is never pressed. The assert message names the label that was missing.
        JButton button = (JButton) TestSupport.find(selectedTab(host), JButton.class, text);
        assertNotNull(text, button);
        TestSupport.click(button);
    }

    void pressIcon(String toolTip) throws Exception {
        // Icon buttons carry no text, so they are matched by tooltip across every nested JButton
        // of the tab.
        Component[] all = allOf(selectedTab(host), JButton.class);
        for (int i = 0; i < all.length; i++) {
            if (toolTip.equals(((JButton) all[i]).getToolTipText())) {
                TestSupport.click((JButton) all[i]);
                return;
            }
        }
        throw new AssertionError("no button " + toolTip);
    }

    static Component[] allOf(Container root, Class type) {
        // Walks depth first, collecting matches at every level, including matches that are
        // themselves containers.
        java.util.List found = new java.util.ArrayList();
        Component[] children = root.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                found.add(children[i]);
            }
            if (children[i] instanceof Container) {
                found.addAll(java.util.Arrays.asList(allOf((Container) children[i], type)));
            }
        }
        return (Component[]) found.toArray(new Component[found.size()]);
    }

    @Test
    public void tabsShowTheirTreesExpandCollapseAndRefresh() throws Exception {
        // The refresh-rate parameter is passed only here, on the call that launches. The other
        // tabs reuse this host, so the file re-read awaited at the end runs with this setting.
        JTable groups = open("refresh-rate=2000", "Groups");
        int hq = rowOf(groups, "FW-HQ~Perimeter~-~10.0.0.1~Firewall~-~ON");
        assertEquals(Boolean.TRUE, groups.getValueAt(hq, 1));
        assertEquals("Headquarters", groups.getValueAt(hq, 3));
        assertEquals("mail01", groups.getValueAt(rowOf(groups, "10.0.1.10~Servers~-~10.0.0.1~WINDOWS~-~ON"), 5));

        JTable hosts = open(null, "Hosts");
        int web = rowOf(hosts, "~10.0.1.11~DMZ~");
        assertEquals("15 Days Left", hosts.getValueAt(web, 3));
        assertEquals("root", hosts.getValueAt(web, 9));

        JTable devices = open(null, "Devices");
        // Row 0 is the root, whose column 0 text has no tilde key.
        assertEquals("RegionalServers", devices.getValueAt(0, 0));
        int branch = rowOf(devices, "~FW-Branch");
        assertEquals("30 Days Left", devices.getValueAt(branch, 3));
        assertEquals("192.168.2.1", devices.getValueAt(branch, 7));

        // a press on the syslog's handle collapses its five devices, a double click expands them
        int rows = devices.getRowCount();
        int syslog = rowOf(devices, "10.0.0.1~10.0.0.5");
        // The tree's row bounds cover the node's label. Six pixels to its left lands on the expand
        // handle, so a single press collapses the node.
        Rectangle label = tree(devices).getRowBounds(syslog);
        TestSupport.clickAt(devices, label.x - 6, label.y + label.height / 2, 1);
        assertEquals(rows - 5, devices.getRowCount());
        // Once the five devices are hidden, the row after the syslog is its next sibling.
        assertEquals("10.0.0.1~Unconfigured Devices", devices.getValueAt(syslog + 1, 0));
        clickCell(devices, syslog, 0, 2);
        assertEquals(rows, devices.getRowCount());
        // After expanding again, FW-Branch is back at its first row, so the indexes taken earlier
        // stay valid.
        assertEquals(branch, rowOf(devices, "~FW-Branch"));

        // Clearing first means waitForLine can only match the command this Refresh sends.
        TestSupport.clearOutput();
        pressIcon(UIResources.getString("Refresh"));
        TestSupport.waitForLine("DMGR_REFRESHSYSLOG&");

        // the applet's refresh timer reads the server's file again
        File file = new File(ManagementServer.getDataDir(), "devices.xml");
        // Rewrites the first "Branch Office" in the server's devices.xml to "Annex" and waits for
        // FW-Branch's location cell to show it. The original bytes are then written back so later
        // tests read the sample unchanged.
        String xml = new String(Files.readAllBytes(file.toPath()), "US-ASCII");
        Files.write(file.toPath(), xml.replaceFirst("Branch Office", "Annex").getBytes("US-ASCII"));
        // Copied into finals because the anonymous Condition can only capture final locals.
        final JTable table = devices;
        final int row = branch;
        TestSupport.waitUntil("the new location", new TestSupport.Condition() {
            public boolean holds() {
                return "Annex".equals(table.getValueAt(row, 2));
            }
        });
        Files.write(file.toPath(), xml.getBytes("US-ASCII"));
    }

    @Test
    public void centralServerResyncsTheSelectedRegional() throws Exception {
        JTable devices = open("serverType=1", "Devices");
        JComboBox regional = (JComboBox) TestSupport.find(selectedTab(host), JComboBox.class, null);
        assertEquals(2, regional.getItemCount());
        clickCell(devices, rowOf(devices, "10.0.0.1"), 1, 1);
        TestSupport.clearOutput();
        pressIcon(UIResources.getString("Refresh"));
        TestSupport.waitForLine("DMGR_RESYNCALL&10.0.0.1~");
    }

    @Test
    public void tickingMonitoringSendsItsCommandUnlessForbidden() throws Exception {
        JTable devices = open("", "Devices");
        int lab = rowOf(devices, "~RT-Lab");
        // RT-Lab's monitoring box may not change, as TreeTableRulesTest checks, so this click is
        // expected to send nothing. The assert at the end verifies that.
        clickCell(devices, lab, 4, 1);
        int branch = rowOf(devices, "~FW-Branch");
        clickCell(devices, branch, 4, 1);
        TestSupport.waitForLine("DMGR_MONITORING&10.0.0.1&10.0.0.5&FW-Branch&ON");
        assertEquals(Boolean.TRUE, devices.getValueAt(branch, 4));
        assertEquals(Boolean.FALSE, devices.getValueAt(lab, 4));

        JTable hosts = open(null, "Hosts");
        int unknown = rowOf(hosts, "~UnknownHostId~Unknown~");
        clickCell(hosts, unknown, 4, 1);
        clickCell(hosts, rowOf(hosts, "~10.0.1.11~DMZ~"), 4, 1);
        TestSupport.waitForLine("HMGR_MONITORING&10.0.0.1&10.0.0.5&10.0.1.11&ON");
        assertEquals(Boolean.FALSE, hosts.getValueAt(unknown, 4));

        JTable groups = open(null, "Groups");
        clickCell(groups, rowOf(groups, "FW-Branch~Perimeter~-~10.0.0.1~Firewall~-~OFF"), 1, 1);
        // A group's box sends DGMGR_MONITORING with the group name and the new state.
        TestSupport.waitForLine("DGMGR_MONITORING&10.0.0.1&Perimeter&dFW-Branch&ON&");

        String sent = TestSupport.output().toString();
        assertFalse(sent, sent.indexOf("RT-Lab") >= 0 || sent.indexOf("10.0.1.50") >= 0);
    }

    @Test
    public void editingLocationSendsItsCommandOrShowsItsMessage() throws Exception {
        JTable devices = open("", "Devices");
        int hq = rowOf(devices, "~FW-HQ");
        // A location of only blanks counts as empty. It raises LOCATION_FIELD_EMPTY and leaves the
        // cell at its old value.
        editCell(devices, hq, 2, "   ");
        assertEquals(UIResources.getString("LOCATION_FIELD_EMPTY"), TestSupport.dismissOptionPane());
        assertEquals("Headquarters", devices.getValueAt(hq, 2));
        editCell(devices, hq, 2, "Main Hall");
        TestSupport.waitForLine("DMGR_EDITDEVICE&10.0.0.1&10.0.0.5&FW-HQ&FW-HQ&Main Hall");
        assertEquals("Main Hall", devices.getValueAt(hq, 2));

        JTable hosts = open(null, "Hosts");
        editCell(hosts, rowOf(hosts, "~10.0.1.10~Headquarters~"), 2, "Annex");
        TestSupport.waitForLine("HMGR_CONFIGUREHOST&10.0.0.1&10.0.0.5&10.0.1.10&Annex");
        // Splitting on the command name and subtracting one counts its occurrences, for example "a
        // DMGR_EDITDEVICE b" splits into 2 parts, giving 1. This shows that the blank edit sent
        // nothing and the host edit used HMGR_CONFIGUREHOST.
        assertEquals(1, TestSupport.output().toString().split("DMGR_EDITDEVICE").length - 1);
    }

    @Test
    public void configureDialogSendsOneCommandPerNewItem() throws Exception {
        open("", "Devices");
        press(UIResources.getString("LblConfigureDevices"));
        // Ticking the dialog's first detail column ticks it for every item, so each unconfigured
        // device gets its own command with the same location.
        configure(UIResources.getStringArray("ArrDeviceDtls")[0], "Lab 2");
        TestSupport.waitForLine("DMGR_EDITDEVICE&10.0.0.1&Unconfigured Devices&192.168.9.1&192.168.9.1&Lab 2&");
        TestSupport.waitForLine("DMGR_EDITDEVICE&10.0.0.1&Unconfigured Devices&192.168.9.2&192.168.9.2&Lab 2&");

        open(null, "Hosts");
        press(UIResources.getString("ConfigureHosts"));
        configure(UIResources.getStringArray("ArrHostDtls")[0], "Lab 3");
        TestSupport.waitForLine("HMGR_CONFIGUREHOST&10.0.0.1&10.0.0.5&10.0.1.50&Lab 3&");
        TestSupport.waitForLine("HMGR_CONFIGUREHOST&10.0.0.1&10.0.0.6&10.0.2.51&Lab 3&");
    }

    /** In the open dialog: ticks the column for every item, types the location, presses OK. */
    private void configure(String column, final String location) throws Exception {
        // Waits because the dialog appears only after the press is handled. The column's check box
        // also leads to the dialog window.
        JCheckBox columnBox = (JCheckBox) TestSupport.waitFor(JCheckBox.class, column);
        Window dialog = SwingUtilities.getWindowAncestor(columnBox);
        TestSupport.click(columnBox);
        final JTextField field = (JTextField) TestSupport.find(dialog, JTextField.class, null);
        TestSupport.onEdt(new Runnable() {
            public void run() {
                field.setText(location);
            }
        });
        // Cleared just before OK so only the dialog's commands are waited for.
        TestSupport.clearOutput();
        TestSupport.click((AbstractButton) TestSupport.find(dialog, JButton.class, UIResources.getString("ButtonOK")));
        // OK disposes the dialog, so it is no longer displayable.
        assertFalse(dialog.isDisplayable());
    }

    @Test
    public void buttonsCallThePageWithTheSelectedRow() throws Exception {
        JTable devices = open("", "Devices");
        // With no row selected, Delete asks for a device instead of calling the page.
        press(UIResources.getString("Delete"));
        assertEquals(UIResources.getString("SelectDevicePrompt"), TestSupport.dismissOptionPane());
        String[] labels = {"LabAddDevice", "LabAddVirtDevice", "Delete"};
        String[] calls = {"addNonConfiguredFirewalls(\"10.0.0.1~10.0.0.5~FW-Branch\")",
            "addNonConfiguredVirtualFirewalls(\"10.0.0.1~10.0.0.5~FW-Branch\")",
            "deleteNonConfiguredFirewalls(\"10.0.0.1~10.0.0.5~FW-Branch~192.168.2.1~203.0.113.2~0017C5000002\")"};
        for (int i = 0; i < labels.length; i++) {
            // The row is clicked again before each button so every press starts from the same
            // selection.
            clickCell(devices, rowOf(devices, "~FW-Branch"), 1, 1);
            press(UIResources.getString(labels[i]));
            TestSupport.waitForLine("JS " + calls[i]);
        }
        // a selection cleared (as choosing NONE in a combo does) leaves no device to delete
        clickCell(devices, rowOf(devices, "~FW-Branch"), 1, 1);
        // Clicking and then clearing leaves no selected row, and Delete prompts again.
        clearSelection(devices);
        press(UIResources.getString("Delete"));
        assertEquals(UIResources.getString("SelectDevicePrompt"), TestSupport.dismissOptionPane());
        press(UIResources.getString("ButtonPolicyMgnr"));
        TestSupport.waitForLine("JS policyManager(\"Devices\")");
        pressIcon("Help");
        TestSupport.waitForLine("JS showHelp(\"devicemanager.htm\")");

        JTable groups = open(null, "Groups");
        // The expected text includes the closing parenthesis, so the waits below match the whole
        // EditGroup and DeleteGroup calls. AddGroup gets null even with a group selected.
        String perimeter = "\"-~Perimeter~Default~10.0.0.1~High~5~3\")";
        clickCell(groups, rowOf(groups, "-~Perimeter~Default~10.0.0.1~High~5~3"), 2, 1);
        press(UIResources.getString("LabAddGroup"));
        TestSupport.waitForLine("JS AddGroup(null)");
        press(UIResources.getString("LabEditGroup"));
        TestSupport.waitForLine("JS EditGroup(" + perimeter);
        press(UIResources.getString("LabDeleteGroup"));
        TestSupport.waitForLine("JS DeleteGroup(" + perimeter);

        JTable hosts = open(null, "Hosts");
        press(UIResources.getString("LblDelete"));
        assertEquals(UIResources.getString("SelectHostPrompt"), TestSupport.dismissOptionPane());
        String web = "\"10.0.0.1~10.0.0.5~10.0.1.11~web01~root~-~UNIX~Not Installed~10.0.1.11~DMZ~\")";
        String[][] hostCalls = {{"LblEditHost", "editHost(" + web}, {"LblDelete", "delHost(" + web},
            {"CmdTxtWMICheck", "testWMI(" + web}, {"ButtonPolicyMgnr", "policyManager(\"Host\")"}};
        for (int i = 0; i < hostCalls.length; i++) {
            clickCell(hosts, rowOf(hosts, "~10.0.1.11~DMZ~"), 1, 1);
            press(UIResources.getString(hostCalls[i][0]));
            TestSupport.waitForLine("JS " + hostCalls[i][1]);
        }
        clickCell(hosts, rowOf(hosts, "~10.0.1.11~DMZ~"), 1, 1);
        clearSelection(hosts);
        press(UIResources.getString("LblDelete"));
        assertEquals(UIResources.getString("SelectHostPrompt"), TestSupport.dismissOptionPane());
        // The syslog row's key, server then syslog, is what addHost receives.
        clickCell(hosts, rowOf(hosts, "10.0.0.1~10.0.0.6"), 1, 1);
        press(UIResources.getString("LblAddHost"));
        TestSupport.waitForLine("JS addHost(\"10.0.0.1~10.0.0.6\")");
    }
}
