/*
 * Drives the Profiles and Forensics tabs of a launched applet. It checks what the user's files put
 * in the list and description tables, and which page calls the clicks and buttons print. openTab
 * sets the shared fields host, tab, list and description that the helpers read, so it must run
 * first in each test. Clicks go through TestSupport's event-thread helpers, and page calls are
 * read back as captured stdout lines starting with "JS ". The last test rewrites the admin profile
 * files on disk and restores them afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

import plugin.PluginHost;
import server.ManagementServer;

/**
 * The Profiles and Forensics tabs: the lists from the user's files, the description pane
 * of the selected row, the buttons and the clickable cells (ESATable) calling the page.
 */
public class ProfileForensicTest {

    private PluginHost host;
    private Container tab;
    private JTable list, description;

    /**
     * Closes whatever host the test launched. host stays null if the launch itself failed.
     */
    @After
    public void tearDown() {
        if (host != null) {
            host.close();
        }
    }

    /** Opens the tab and finds it, its list (an ESATable) and its description table. */
    private void openTab(String title, int rows) throws Exception {
        host = TestSupport.launch("");
        TestSupport.selectTab(host.frame, title);
        JTabbedPane tabs = TestSupport.findTabs(host.frame, title);
        tab = (Container) tabs.getComponentAt(tabs.indexOfTab(title));
        // The class is loaded through host.loader because find matches with isInstance, and only
        // the applet loader's ESATable matches the list.
        list = (JTable) TestSupport.find(tab, host.loader.loadClass("ESATable"), null);
        List tables = new ArrayList();
        collectTables(tab, tables);
        // The first table left after removing the list is taken as the description pane, so a
        // change in component order would pick the wrong table.
        tables.remove(list);
        description = (JTable) tables.get(0);
        final int count = rows;
        // The rows may arrive after the tab shows. Waiting for the count and for row 0 to be
        // selected keeps later reads of the description pane from seeing it empty.
        TestSupport.waitUntil(count + " rows", new TestSupport.Condition() {
            public boolean holds() {
                return list.getRowCount() == count && list.getSelectedRow() == 0;
            }
        });
    }

    /**
     * Walks depth-first in component order and does not search inside a JTable's own children.
     */
    private static void collectTables(Container root, List tables) {
        for (int i = 0; i < root.getComponentCount(); i++) {
            Component c = root.getComponent(i);
            if (c instanceof JTable) {
                tables.add(c);
            } else if (c instanceof Container) {
                collectTables((Container) c, tables);
            }
        }
    }

    private String[] column(JTable table, int col) {
        String[] values = new String[table.getRowCount()];
        for (int row = 0; row < values.length; row++) {
            // String.valueOf turns a null cell into "null" instead of throwing.
            values[row] = String.valueOf(table.getValueAt(row, col));
        }
        return values;
    }

    /** Each cell of the list's column as its renderer draws it: the text, then "*" if blue. */
    private String drawn(final int col) throws Exception {
        final List cells = new ArrayList();
        TestSupport.onEdt(new Runnable() {
            public void run() {
                for (int row = 0; row < list.getRowCount(); row++) {
                    // prepareRenderer applies the table's per-cell styling, so the label carries
                    // the colour a user would see; a blue link cell comes out as, e.g.,
                    // DailyTraffic*.
                    JLabel label = (JLabel) list.prepareRenderer(list.getCellRenderer(row, col), row, col);
                    cells.add(label.getText().trim() + (Color.blue.equals(label.getForeground()) ? "*" : ""));
                }
            }
        });
        return cells.toString();
    }

    private void clickCell(int row, int col) throws Exception {
        Rectangle r = list.getCellRect(row, col, true);
        // Clicks the centre of the cell rectangle so the event lands inside that cell.
        TestSupport.clickAt(list, r.x + r.width / 2, r.y + r.height / 2, 1);
    }

    private void clickButton(String name) throws Exception {
        TestSupport.click((AbstractButton) TestSupport.find(tab, AbstractButton.class, name));
    }

    /** Clicks the cells, expecting no page call, then the last one, expecting exactly line. */
    private void expectOnlyLastCalls(int[][] cells, String line) throws Exception {
        // Clearing first means only the calls caused by these clicks are counted.
        TestSupport.clearOutput();
        for (int i = 0; i < cells.length; i++) {
            clickCell(cells[i][0], cells[i][1]);
        }
        // Waiting for the expected line before counting makes sure the last click's call has
        // printed. Any earlier click that also called the page would push the count above 1.
        TestSupport.waitForLine(line);
        int calls = 0;
        List out = TestSupport.output();
        for (int i = 0; i < out.size(); i++) {
            calls += ((String) out.get(i)).startsWith("JS ") ? 1 : 0;
        }
        assertEquals(out.toString(), 1, calls);
        assertTrue(out.toString(), out.contains(line));
    }

    @Test
    public void profilesListDescriptionButtonsAndCellsCallThePage() throws Exception {
        openTab("Profiles", 3);
        // Unlisted has no entry in profilereport.ext.
        assertEquals("[DailyTraffic, WeeklyAttacks, VpnUsage]", Arrays.asList(column(list, 1)).toString());
        assertEquals("[ Profile Name,  Data Source,  Selected Devices,  DNS Lookup,  Filter Template,  Report Types]",
                Arrays.asList(column(description, 0)).toString());
        assertEquals("[ DailyTraffic,  fw_traffic, All,FW-HQ,  Do not resolve IP addresses,  Traffic Summary, "
                + " Combined Report,Individual Report]", Arrays.asList(column(description, 1)).toString());
        // The number column is never drawn blue. The name column is always blue, and the report
        // column only where a report exists, not for N/A.
        assertEquals("[1, 2, 3] [DailyTraffic*, WeeklyAttacks*, VpnUsage*] [2024-05-01 10:00*, N/A, 2024-04-28 08:00*]", drawn(0) + " " + drawn(1) + " " + drawn(2));

        // A click selects its row before the page is called with that row's profile.
        expectOnlyLastCalls(new int[][] { { 2, 1 } }, "JS editProfile(\"VpnUsage\")");
        assertEquals(2, list.getSelectedRow());
        // The description pane follows the selection, here showing VpnUsage's data source.
        assertEquals(" ODBC Data Source (DSN)", description.getValueAt(1, 1));
        // Row 1 has no report yet (N/A); the number column is not a link.
        expectOnlyLastCalls(new int[][] { { 1, 2 }, { 0, 0 }, { 0, 2 } }, "JS showReport(\"DailyTraffic\")");
        expectOnlyLastCalls(new int[][] { { 1, 3 } }, "JS showReports(\"WeeklyAttacks\")");
        assertEquals(" Syslog Server", description.getValueAt(1, 1));
        // The argument joins the profile's fields with ~, including its F:fw_traffic.log source
        // and its device list.
        expectOnlyLastCalls(new int[][] { { 0, 4 } },
                "JS generateReport(\"DailyTraffic~F:fw_traffic.log~All,FW-HQ~0~Traffic Summary~0,1\")");

        TestSupport.clearOutput();
        // Buttons are found by their text. Delete acts on the row then selected, which the
        // preceding clicks left at DailyTraffic.
        clickButton("New Profile");
        TestSupport.waitForLine("JS newProfile(null)");
        clickButton("Delete Profile");
        TestSupport.waitForLine("JS deleteProfile(\"DailyTraffic\")");
        clickButton("Help");
        TestSupport.waitForLine("JS showHelp(\"profiles.htm\")");
    }

    @Test
    public void forensicsListDescriptionButtonsAndCellsCallThePage() throws Exception {
        openTab("Forensics", 3);
        // The model keeps the D: and H: prefixes, but drawn(1) below shows the names without them.
        assertEquals("[D:FailedLogins, H:HostEvents, PortProbe]", Arrays.asList(column(list, 1)).toString());
        // Column 2 is skipped here; row 0 has a blue archive cell while the other rows show N/A.
        assertEquals("[1, 2, 3] [FailedLogins*, HostEvents*, PortProbe*] [FailedLogins.zip*, N/A, N/A]", drawn(0) + " " + drawn(1) + " " + drawn(3));
        assertEquals("[ FailedLogins,  Failed logins on the firewalls,  Last 7 days,  C:\\archives\\FailedLogins.zip, "
                + "All,FW-HQ,  Weekly 09:00 Monday 17:30,  Source IP,Destination IP,Event Description,User Name]",
                Arrays.asList(column(description, 1)).toString());

        // The doubled backslashes are Java escapes for single backslashes in the archive path.
        expectOnlyLastCalls(new int[][] { { 0, 3 } },
                "JS openArchive(\"C:\\archives\\FailedLogins.zip~0~D:FailedLogins\")");
        // Row 1 has neither a report nor an archive.
        expectOnlyLastCalls(new int[][] { { 1, 2 }, { 1, 3 }, { 1, 1 } }, "JS editSearch(\"H:HostEvents\")");
        // The click on row 1 switched the pane to HostEvents, whose fifth description row names
        // its device group.
        assertEquals("All devices under Servers", description.getValueAt(4, 1));
        expectOnlyLastCalls(new int[][] { { 0, 2 } }, "JS showforensicreport(\"D:FailedLogins\")");
        expectOnlyLastCalls(new int[][] { { 2, 4 } }, "JS generateForensicReport(\"PortProbe\")");

        TestSupport.clearOutput();
        clickButton("New Search (Host)");
        // The search kind from the button's text is passed as the call's argument.
        TestSupport.waitForLine("JS newSearch(\"Host\")");
        clickButton("Options");
        TestSupport.waitForLine("JS forensicOptions(null)");
        clickButton("Edit Search");
        TestSupport.waitForLine("JS editSearch(\"PortProbe\")");
    }

    @Test
    public void profilesWithoutADeviceListOrReportsFileShowTheirSource() throws Exception {
        // Both files are saved as raw bytes so the finally block can put them back exactly.
        File dir = new File(ManagementServer.getDataDir(), "userprofiles/admin");
        File profiles = new File(dir, "profiles.ext");
        File reports = new File(dir, "reports.ext");
        byte[] savedProfiles = Files.readAllBytes(profiles.toPath());
        byte[] savedReports = Files.readAllBytes(reports.toPath());
        try {
            // WeeklyAttacks' device field has no bar, VpnUsage's one bar; no reports.ext
            Files.write(profiles.toPath(), new String(savedProfiles, "US-ASCII")
                    .replace("~1|[Perimeter]>0:1:FW-Branch|~", "~1~")
                    .replace("~-~1||~", "~F:vpn_users.log~1|[All]~").getBytes("US-ASCII"));
            // With reports.ext gone, no profile has report data while the tab loads.
            Files.delete(reports.toPath());
            openTab("Profiles", 3);
            // WeeklyAttacks, with no bar in its device field, shows the syslog source. VpnUsage's
            // F:vpn_users.log shows as vpn_users, without the prefix and extension.
            String[] sources = {" Syslog Server", " vpn_users"};
            for (int row = 1; row <= 2; row++) {
                clickCell(row, 0);
                assertEquals(sources[row - 1], description.getValueAt(1, 1));
                // The Selected Devices row reads "-" in both cases.
                assertEquals("-", description.getValueAt(2, 1));
            }
        } finally {
            // Restores both files even when an assertion fails, so the other tests see the
            // original data.
            Files.write(profiles.toPath(), savedProfiles);
            Files.write(reports.toPath(), savedReports);
        }
    }
}
