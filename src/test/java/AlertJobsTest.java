/*
 * Drives the Alerts tab of a launched PluginHost through its Swing components, finding buttons and
 * check boxes by their text, windows by their title and fields by the label placed before them.
 * The tests assert on table cells and on the request lines the tab sends, which waitForLine waits
 * for. Every change to a component goes through TestSupport.onEdt, and tearDown disposes all
 * windows and closes the host so each test starts from a fresh launch. The last test calls
 * AlertManager.buildEditList directly, without any window.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

import plugin.PluginHost;

/**
 * The Alerts tab: the stored alerts listed, New / Edit / Copy / Delete through the alert
 * dialog, its rule windows (Rules) and the delivery dialog (AlertDelivery), directly and with
 * tunnelling; then the rules they rest on.
 */
public class AlertJobsTest {

    /**
     * Stored rules of the PortScan alert as expected back in a saved line. The text stops right
     * before RemoteLogin's threshold, so the edit test can append its new threshold and the
     * tunnelling test can search for it as a substring.
     */
    private static final String PORTSCAN_RULES = "{^Scan~NSA~ENABLED~FD_DEVICES=FW-HQ,FW-Branch&FD_PRIORITY=0,1"
            + "&FD_EVENTTYPE=0~60~10~-~-~^,^RemoteLogin~NSA~DISABLED~!FD_DEVICES=RT-Lab&FD_DSTPORT=22,23"
            + "&FD_PROTOCOL=TCP~5000~";

    private PluginHost host;
    private Container tab;

    @After
    public void tearDown() {
        // Disposes every window, including dialogs left open by a failed assertion, so no window
        // from one test is found by title in the next.
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            windows[i].dispose();
        }
        if (host != null) {
            host.close();
        }
    }

    /**
     * Launches with the given parameters and waits until LogonFailures is listed, i.e. until the
     * stored alerts have loaded. Output is cleared only after that, before the test acts.
     */
    private JTable openAlertsTab(String params) throws Exception {
        host = TestSupport.launch(params);
        TestSupport.selectTab(host.frame, "Alerts");
        JTabbedPane tabs = TestSupport.findTabs(host.frame, "Alerts");
        tab = (Container) tabs.getComponentAt(tabs.indexOfTab("Alerts"));
        JTable table = (JTable) TestSupport.find(tab, JTable.class, null);
        waitForRow(table, "LogonFailures", true);
        TestSupport.clearOutput();
        return table;
    }

    /**
     * Column 1 holds the alert or rule name; -1 means it is not listed.
     */
    private static int rowOf(JTable table, String name) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (name.equals(table.getValueAt(row, 1))) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Polls until whether the name is present matches the expected listed flag, so the same helper
     * waits both for a row to appear and for one to go.
     */
    private static void waitForRow(final JTable table, final String name, final boolean listed) {
        TestSupport.waitUntil(name + (listed ? " listed" : " not listed"), new TestSupport.Condition() {
            public boolean holds() {
                return (rowOf(table, name) != -1) == listed;
            }
        });
    }

    /**
     * Matches only showing Frames and Dialogs whose title is equal; other windows give a null
     * title. The one-element array carries the match out of the anonymous condition.
     */
    private static Window window(final String title) {
        final Window[] found = new Window[1];
        TestSupport.waitUntil("window " + title, new TestSupport.Condition() {
            public boolean holds() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    String t = windows[i] instanceof Frame ? ((Frame) windows[i]).getTitle()
                            : windows[i] instanceof Dialog ? ((Dialog) windows[i]).getTitle() : null;
                    if (windows[i].isShowing() && title.equals(t)) {
                        found[0] = windows[i];
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    private static void click(Container root, String text) throws Exception {
        TestSupport.click((AbstractButton) TestSupport.find(root, AbstractButton.class, text));
    }

    /** The component placed right after the label of that text in the label's panel. */
    private static Component after(Container root, String label) {
        // Returns the sibling that follows the label in the same parent, or null when the label is
        // the parent's last child.
        Component l = TestSupport.find(root, JLabel.class, label);
        Container parent = l.getParent();
        for (int i = 0; i < parent.getComponentCount() - 1; i++) {
            if (parent.getComponent(i) == l) {
                return parent.getComponent(i + 1);
            }
        }
        return null;
    }

    /**
     * Sets the text directly, so no key events are involved.
     */
    private static void type(final Component field, final String text) throws Exception {
        TestSupport.onEdt(new Runnable() {
            public void run() {
                ((JTextComponent) field).setText(text);
            }
        });
    }

    /**
     * setSelected only marks the box and fires no action event; the windows read box states when
     * OK or Save is pressed.
     */
    private static void check(Container root, String text) throws Exception {
        final JCheckBox box = (JCheckBox) TestSupport.find(root, JCheckBox.class, text);
        TestSupport.onEdt(new Runnable() {
            public void run() {
                box.setSelected(true);
            }
        });
    }

    private static void select(final JTable table, final int row) throws Exception {
        TestSupport.onEdt(new Runnable() {
            public void run() {
                table.setRowSelectionInterval(row, row);
            }
        });
    }

    private static void selectAll(final JList list) throws Exception {
        TestSupport.onEdt(new Runnable() {
            public void run() {
                list.setSelectionInterval(0, list.getModel().getSize() - 1);
            }
        });
    }

    /**
     * For each case {label, bad value, message, good value}: types the bad value into the field
     * after the label, expects OK to be refused with the message, then types the good value.
     */
    private static void refuses(Window window, String[][] cases) throws Exception {
        // Each case leaves its good value typed in. Because the windows report only the first
        // failed check, the fields must be listed in the window's own check order; a bad threshold
        // is reached only once the name is valid.
        for (int i = 0; i < cases.length; i++) {
            Component field = after(window, cases[i][0]);
            type(field, cases[i][1]);
            click(window, "OK");
            assertEquals(cases[i][0], cases[i][2], TestSupport.dismissOptionPane());
            type(field, cases[i][3]);
        }
    }

    /** Opens the selected alert (Edit Alert / Copy Alert) and returns its window. */
    private Window openAlert(JTable table, String name, String button) throws Exception {
        // The window's title is expected to equal the button text, e.g. "Copy Alert".
        select(table, rowOf(table, name));
        click(tab, button);
        return window(button);
    }

    /**
     * Builds a negated device rule on FW-HQ with a Critical severity and a TCP protocol filter,
     * plus a host rule left at its defaults apart from an event id. Both rules are combined with
     * And, and e-mail delivery is set.
     */
    @Test
    public void newAlertWithDeviceAndHostRulesIsSavedAndListed() throws Exception {
        JTable table = openAlertsTab("");
        click(tab, "New Alert");
        Window alert = window("Configure Alert");
        type(after(alert, "Alert Name"), "NewAlert");
        type(after(alert, "Alert Description"), "Made by the test");

        click(alert, "Add Device Rule");
        Window rule = window("Add Device Rule");
        type(after(rule, "Rule Name"), "DevRule");
        type(after(rule, "Threshold"), "5");
        final JList devices = (JList) TestSupport.find(rule, JList.class, null);
        TestSupport.onEdt(new Runnable() {
            public void run() {
                devices.setSelectedValue("FW-HQ", false);
            }
        });
        check(rule, "All but these (NOT)");
        check(rule, "Critical");
        type(after(rule, "Protocol"), "TCP");
        click(rule, "OK");

        click(alert, "Add Host Rule");
        rule = window("Add Host Rule");
        type(after(rule, "Rule Name"), "HostRule");
        type(after(rule, "Event Identifier"), "4625");
        click(rule, "OK");
        JTable rules = (JTable) TestSupport.find(alert, JTable.class, null);
        // The protocol filter is shown before the severity because rule filters follow their row
        // order, not the order in which they were set.
        assertEquals("NOT( Protocol:TCP AND Event Severity:Critical)", rules.getValueAt(0, 5));
        assertEquals("Event Identifier:4625", rules.getValueAt(1, 5));

        selectAll((JList) TestSupport.find(alert, JList.class, null));
        click(alert, "And");
        click(alert, "Finish");
        // The delivery button shows whole in the row of the rule buttons at the window's size.
        AbstractButton deliveryButton = (AbstractButton) TestSupport.find(alert, AbstractButton.class, "Alert Delivery");
        // The visible part of the button is as tall as the button, so it is not clipped at the
        // window's default size.
        assertEquals(deliveryButton.getHeight(), deliveryButton.getVisibleRect().height);
        click(alert, "Alert Delivery");
        Window delivery = window("Alert Delivery");
        check(delivery, "Send E-Mail");
        type(after(delivery, "Recipients (comma separated)"), "ops@example.com, soc@example.com");
        click(delivery, "OK");
        click(alert, "Save");

        // The host rule keeps the defaults FD_DEVICES=[All], 60 seconds, threshold 1 and "-~-"
        // correlation; the expression lists HostRule before DevRule.
        TestSupport.waitForLine("SERVER 10626: CREATEALERT~admin~NewAlert~Made by the test~ENABLED~"
                + "{^DevRule~NSA~ENABLED~!FD_DEVICES=FW-HQ&FD_PROTOCOL=TCP&FD_PRIORITY=2~60~5~-~-~^,"
                + "^HostRule~SA~ENABLED~FD_DEVICES=[All]&FD_SA_EVENTID=4625~60~1~-~-~^,}~(HostRule&DevRule)~"
                + "E-Mail~ops@example.com,soc@example.com~-~-~-~-~0~0~23~59~");
        waitForRow(table, "NewAlert", true);
        assertFalse(alert.isShowing());
    }

    @Test
    public void editChangesARuleAfterCombiningAndSaves() throws Exception {
        JTable table = openAlertsTab("");
        // A click on the name opens the alert for editing.
        Rectangle cell = table.getCellRect(rowOf(table, "PortScan"), 1, true);
        // A single click in the name cell opens the alert for editing.
        TestSupport.clickAt(table, cell.x + 5, cell.y + 5, 1);
        Window alert = window("Edit Alert");
        // An edited alert keeps its name, so the field is read-only.
        assertFalse(((JTextComponent) after(alert, "Alert Name")).isEditable());
        JTable rules = (JTable) TestSupport.find(alert, JTable.class, null);
        assertEquals("Event Severity:Emergency,Alert AND Event Type:IDS", rules.getValueAt(0, 5));
        assertEquals("NOT( Destination Port:22,23 AND Protocol:TCP)", rules.getValueAt(1, 5));
        // The stored interval of the second rule is shown as "5 Min".
        assertEquals("5 Min", rules.getValueAt(1, 3));

        // Combining leaves one entry in the list; the edited rule is still found in the table.
        selectAll((JList) TestSupport.find(alert, JList.class, null));
        // After combining, the edit list keeps one entry, and Edit Rule must still find row 1 of
        // the rules table.
        click(alert, "Or");
        click(alert, "Finish");
        select(rules, 1);
        click(alert, "Edit Rule");
        Window rule = window("Edit Rule");
        assertEquals("RemoteLogin", ((JTextComponent) after(rule, "Rule Name")).getText());
        assertFalse(((JTextComponent) after(rule, "Rule Name")).isEditable());
        // The stored '!' before the devices must come back as a checked negate box.
        assertTrue(((JCheckBox) TestSupport.find(rule, JCheckBox.class, "All but these (NOT)")).isSelected());
        type(after(rule, "Threshold"), "50");
        click(rule, "OK");
        assertFalse(rule.isShowing());
        // Column 4 of the rules table holds the threshold.
        assertEquals("50", rules.getValueAt(1, 4));
        click(alert, "Save");

        // Only the threshold of RemoteLogin changes in the saved rules; the expression becomes
        // (RemoteLogin|Scan).
        TestSupport.waitForLine("SERVER 10626: EDITALERT~admin~PortScan~Scans and remote logins on the perimeter~"
                + "ENABLED~" + PORTSCAN_RULES + "50~FW-HQ~5~^,}~(RemoteLogin|Scan)~E-Mail~secops@example.com~"
                + "-~-~-~-~0~0~23~59~");
    }

    @Test
    public void copyRefusesTakenOrInvalidNamesThenSavesAndDeleteRemovesIt() throws Exception {
        JTable table = openAlertsTab("");
        Window alert = openAlert(table, "LogonFailures", "Copy Alert");
        Component name = after(alert, "Alert Name");
        assertEquals("Copy of LogonFailures", ((JTextComponent) name).getText());
        // "portscan" is expected to clash with PortScan, so alert names are compared without
        // regard to case.
        type(name, "portscan");
        click(alert, "Save");
        assertEquals("An alert with this name already exists.", TestSupport.dismissOptionPane());
        type(name, "Logon~Copy");
        click(alert, "Save");
        assertEquals("Alert name is empty or contains invalid characters.", TestSupport.dismissOptionPane());
        type(name, "LogonCopy");
        click(alert, "Save");
        // The copy keeps the rule and delivery settings of LogonFailures and is saved as a new
        // alert with CREATEALERT.
        TestSupport.waitForLine("SERVER 10626: CREATEALERT~admin~LogonCopy~~ENABLED~{^BadLogon~SA~ENABLED~"
                + "FD_DEVICES=10.0.1.10&FD_SA_EVENTID=529,539&FD_SA_EVENTTYPE=1~300~3~-~-~^,}~(BadLogon)~"
                + "-~-~SNMP-Trap~10.0.9.5~162~public~8~0~18~0~");
        waitForRow(table, "LogonCopy", true);

        select(table, rowOf(table, "LogonCopy"));
        click(tab, "Delete Alert");
        assertEquals("Delete the selected alert?", TestSupport.dismissOptionPane());
        TestSupport.waitForLine("SERVER 10626: DELETEALERT&admin&LogonCopy&");
        waitForRow(table, "LogonCopy", false);
        // The list was rebuilt without a selection.
        click(tab, "Edit Alert");
        assertEquals("Select an alert first.", TestSupport.dismissOptionPane());
        click(tab, "Help");
        TestSupport.waitForLine("JS showHelp(\"alertmanager.htm\")");
    }

    @Test
    public void tunnellingSavesThroughThePostProxyAndDeletesThroughTheMonitoringProxy() throws Exception {
        // With tunneling=1, creation is expected through eIQPostProxy.cgi and deletion through
        // monitoringProxy.cgi instead of the direct server lines.
        JTable table = openAlertsTab("tunneling=1");
        Window alert = openAlert(table, "PortScan", "Copy Alert");
        type(after(alert, "Alert Name"), "TunnelCopy");
        click(alert, "Save");
        String line = TestSupport.waitForLine("TunnelCopy~Scans and remote logins");
        assertTrue(line, line.startsWith("SERVER eIQPostProxy.cgi: CREATEALERT~admin~"));
        assertTrue(line, line.indexOf(PORTSCAN_RULES) > 0);
        waitForRow(table, "TunnelCopy", true);

        select(table, rowOf(table, "TunnelCopy"));
        click(tab, "Delete Alert");
        TestSupport.dismissOptionPane();
        TestSupport.waitForLine("SERVER monitoringProxy.cgi: DELETEALERT&admin&TunnelCopy&");
        waitForRow(table, "TunnelCopy", false);
    }

    @Test
    public void ruleWindowRefusesBadNamesThresholdsAndFilterValues() throws Exception {
        openAlertsTab("");
        click(tab, "New Alert");
        Window alert = window("Configure Alert");
        click(alert, "Add Device Rule");
        Window rule = window("Add Device Rule");
        refuses(rule, new String[][] {
            { "Rule Name", "", "Rule name is empty or contains invalid characters.", "First" },
            { "Threshold", "0", "Threshold must be a number from 1 to 65535.", "3" },
            { "Source IP", "10.0.0.300", "Invalid value for the filter Source IP", "10.0.0.1-10.0.0.9" },
            { "Destination Port", "1024-80", "Invalid value for the filter Destination Port", "80-1024" },
        });
        // All four fields now hold their good values, so OK saves and the window closes.
        click(rule, "OK");
        assertFalse(rule.isShowing());

        // A cancelled window is forgotten, so Add opens a new one; a taken name is refused.
        click(alert, "Add Device Rule");
        rule = window("Add Device Rule");
        click(rule, "Cancel");
        click(alert, "Add Device Rule");
        Window again = window("Add Device Rule");
        // The cancelled window must not be reused, so Add opens a new window.
        assertTrue(again != rule);
        type(after(again, "Rule Name"), "first");
        click(again, "OK");
        // "first" clashes with the saved rule "First", so rule names are also compared without
        // regard to case.
        assertEquals("A rule with this name already exists.", TestSupport.dismissOptionPane());
        JTable rules = (JTable) TestSupport.find(alert, JTable.class, null);
        assertEquals("Source IP:10.0.0.1-10.0.0.9 AND Destination Port:80-1024", rules.getValueAt(0, 5));
        // The saved rule kept the default interval of 60 seconds.
        assertEquals("60 Sec", rules.getValueAt(0, 3));

        // A copied rule is added under the prefixed name with the same settings.
        select(rules, 0);
        click(alert, "Copy Rule");
        rule = window("Copy Rule");
        assertEquals("Copy of First", ((JTextComponent) after(rule, "Rule Name")).getText());
        click(rule, "OK");
        assertEquals("Copy of First", rules.getValueAt(1, 1));
        // The copy must carry the same shown filters as the rule it was copied from.
        assertEquals(rules.getValueAt(0, 5), rules.getValueAt(1, 5));
    }

    @Test
    public void deliveryDialogChecksItsFieldsAndCancelKeepsTheSettings() throws Exception {
        JTable table = openAlertsTab("");
        Window alert = openAlert(table, "LogonFailures", "Edit Alert");
        click(alert, "Alert Delivery");
        Window delivery = window("Alert Delivery");
        // LogonFailures is stored with an SNMP trap, so the dialog opens with that box already
        // checked.
        assertTrue(((JCheckBox) TestSupport.find(delivery, JCheckBox.class, "Send SNMP Trap")).isSelected());
        check(delivery, "Send E-Mail");
        refuses(delivery, new String[][] {
            { "Recipients (comma separated)", "ops@example", "Enter valid e-mail addresses, separated by commas.",
                "ops@example.com" },
            { "Trap host IP", "10.0.9", "Enter a valid IP address for the trap host.", "10.0.9.5" },
            { "Trap port", "70000", "Enter a trap port from 1 to 65535.", "162" },
            { "Community", "pub~lic", "Enter a community name without the characters ~ ^ { } | & #.", "public" },
        });
        // Cancel must drop the checked e-mail box and the typed values; the saved line still has
        // "-~-" for e-mail and the stored trap settings.
        click(delivery, "Cancel");
        click(alert, "Save");
        TestSupport.waitForLine("SERVER 10626: EDITALERT~admin~LogonFailures~~DISABLED~{^BadLogon~SA~ENABLED~"
                + "FD_DEVICES=10.0.1.10&FD_SA_EVENTID=529,539&FD_SA_EVENTTYPE=1~300~3~-~-~^,}~(BadLogon)~"
                + "-~-~SNMP-Trap~10.0.9.5~162~public~8~0~18~0~");
    }

    @Test
    public void storedLinesBecomeTheEditListOfTheAlertDialog() {
        List details = AlertManager.buildEditList("A~~DISABLED~{^R1~SA~ENABLED~FD_DEVICES=h1~30~2~-~-~^,"
                + "^R2~NSA~DISABLED~!FD_DEVICES=[All]&FD_PROTOCOL=UDP~2000~7~FW-HQ~4~^,}~(R1&R2)~E-Mail~a@b.com~");
        // Expects 16 entries: name, description ("-" when empty), status, the rules map, the
        // expression, ten delivery fields and the list of rule names in stored order.
        assertEquals(16, details.size());
        assertEquals(Arrays.asList(new String[] { "A", "-", "DISABLED" }), details.subList(0, 3));
        Map rules = (Map) details.get(3);
        assertEquals(Arrays.asList(new String[] { "R2", "NSA", "DISABLED", "!FD_DEVICES=[All]&FD_PROTOCOL=UDP",
                "2000", "7", "FW-HQ", "4" }), rules.get("R2"));
        assertEquals("(R1&R2)", details.get(4));
        // Missing delivery fields read as unset.
        assertEquals(Arrays.asList(new String[] { "E-Mail", "a@b.com", "-", "-", "-", "-", "-", "-", "-", "-" }),
                details.subList(5, 15));
        assertEquals(Arrays.asList(new String[] { "R1", "R2" }), details.get(15));

        // Expects null both for a line with no alert and for one whose rule stops after its
        // status.
        assertNull(AlertManager.buildEditList("no alert here"));
        assertNull(AlertManager.buildEditList("A~d~ENABLED~{^R1~SA~ENABLED~^,}~(R1)~"));
    }
}
