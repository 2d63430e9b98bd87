/*
 * Exercises the applet's monitors inside the plugin host. It loads applet classes by name through
 * the host's class loader and reaches their private fields with TestSupport.field. Helpers walk
 * the component tree, poll until a monitor table shows a given number of rows or until a window of
 * a given type is showing, and count output lines that hold a piece of text, where the page's JS
 * calls and the SERVER requests are logged. The snapshot test rewrites the server's monitor 9 data
 * file and restores the saved bytes in a finally block. The events-window tests construct
 * TopologyViewEvents themselves on the event thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

import plugin.PluginHost;
import server.ManagementServer;

/**
 * The jobs of the monitors: the Event Viewer's seven monitors, the Monitoring Center, a monitor's events
 * window, tunnelling; then the refresh start/stop and the events window's filters.
 */
public class MonitorJobsTest {

    /**
     * Each test sets this field, and tearDown closes the host when it is set.
     */
    private PluginHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.close();
        }
    }

    /**
     * The applet's classes come from the host's loader, and a Class loaded from any other loader
     * would not match the applet's components under isInstance.
     */
    private Class cls(String name) throws Exception {
        return host.loader.loadClass(name);
    }

    /**
     * Walks the tree depth-first and adds matches in tree order. It also recurses into components
     * that match, so a match nested inside another match is found too.
     */
    private static void all(Container root, Class type, List found) {
        Component[] children = root.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                found.add(children[i]);
            }
            if (children[i] instanceof Container) {
                all((Container) children[i], type, found);
            }
        }
    }

    private static List all(Container root, Class type) {
        List found = new ArrayList();
        all(root, type, found);
        return found;
    }

    /** Waits until a monitor's table under root shows that many rows and returns it. */
    private JTable waitForTable(final Container root, final int rows) throws Exception {
        // Only tables inside MonitorTableView components are considered. The first one whose row
        // count equals rows is returned, so the row counts 7, 3 and 4 tell the three table
        // monitors apart.
        final Class view = cls("MonitorTableView");
        // A one-element array lets the anonymous Condition hand the table back, since any local it
        // captures must be final.
        final JTable[] table = new JTable[1];
        TestSupport.waitUntil("a table of " + rows + " rows", new TestSupport.Condition() {
            public boolean holds() {
                List tables = new ArrayList();
                List views = all(root, view);
                for (int i = 0; i < views.size(); i++) {
                    all((Container) views.get(i), JTable.class, tables);
                }
                for (int i = 0; i < tables.size(); i++) {
                    if (((JTable) tables.get(i)).getRowCount() == rows) {
                        table[0] = (JTable) tables.get(i);
                        return true;
                    }
                }
                return false;
            }
        });
        return table[0];
    }

    /** Waits for a showing window of the type, newest first. */
    private static JFrame waitForWindow(final Class type) {
        final JFrame[] found = new JFrame[1];
        TestSupport.waitUntil("a window " + type.getName(), new TestSupport.Condition() {
            public boolean holds() {
                Window[] windows = Window.getWindows();
                // Scans from the end of Window.getWindows. Each pass overwrites found[0], but the
                // loop stops as soon as a showing window of the type is found, so the later entry
                // wins when several windows of that type are showing.
                for (int i = windows.length - 1; i >= 0 && found[0] == null; i--) {
                    found[0] = type.isInstance(windows[i]) && windows[i].isShowing() ? (JFrame) windows[i] : null;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Compares ids as strings, using getMonitorID called by reflection because the class comes
     * from the host's loader. It fails with an AssertionError when no monitor has that id.
     */
    private Object monitorUI(String monID) throws Exception {
        List uis = all(host.frame, cls("MonitorUI"));
        for (int i = 0; i < uis.size(); i++) {
            if (monID.equals(uis.get(i).getClass().getMethod("getMonitorID").invoke(uis.get(i)))) {
                return uis.get(i);
            }
        }
        throw new AssertionError("no monitor " + monID);
    }

    /**
     * Counts lines rather than occurrences, so a line that holds the text twice adds one.
     */
    private static int count(String text) {
        List lines = TestSupport.output();
        int n = 0;
        for (int i = 0; i < lines.size(); i++) {
            n += ((String) lines.get(i)).indexOf(text) >= 0 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void eventViewerShowsSevenMonitorsAndCallsThePage() throws Exception {
        // Clearing before the launch keeps the startup lines, such as the divider report, that the
        // test waits for.
        TestSupport.clearOutput();
        host = TestSupport.launch("");
        // the divider locations of dashBoardSettings.ext, reported as they are applied
        TestSupport.waitForLine("JS UpdateSplitPaneLoc(\"210~400~230~380~780~200\")");
        // The seven monitors are the three table views and the four chart views counted next.
        assertEquals(7, all(host.frame, cls("MonitorUI")).size());
        assertEquals(3, all(host.frame, cls("MonitorTableView")).size());
        assertEquals(4, all(host.frame, cls("MonitorChartsView")).size());
        // The seven-row table is monitor 9's, the one that also gives the snapshot window its
        // seven rows.
        final JTable events = waitForTable(host.frame, 7);
        // severity code 0 of Branch-FW's row is shown by name (read on the event thread, which
        // also replaces the rows and columns on each refresh and paints with the same renderers)
        final String[] shown = new String[3];
        TestSupport.onEdt(new Runnable() {
            public void run() {
                shown[0] = events.getColumnName(0);
                shown[1] = ((JLabel) events.prepareRenderer(events.getCellRenderer(5, 8), 5, 8)).getText();
                shown[2] = ((JLabel) events.getTableHeader().getDefaultRenderer()
                        .getTableCellRendererComponent(events, "FD_DATETIME^Time", false, false, -1, 0)).getText();
            }
        });
        // getColumnName keeps the full id^label name, while the header renderer shows only the
        // part after the caret.
        assertEquals("FD_DATETIME^Time", shown[0]);
        assertEquals("Emergency", shown[1]);
        assertEquals("Time", shown[2]);
        // The other two table monitors are found by their own row counts, 3 and 4.
        waitForTable(host.frame, 3);
        waitForTable(host.frame, 4);
        TestSupport.waitUntil("the line chart's data", new TestSupport.Condition() {
            public boolean holds() throws Exception {
                // Monitor 1010's chart view holds six values once its data has arrived.
                return ((List) TestSupport.field(TestSupport.field(monitorUI("1010"), "view"), "values")).size() == 6;
            }
        });

        Object eventManager = TestSupport.find(host.frame, cls("EventManager"), null);
        // Clears the output so the refresh-interval, fetch and help lines must come from the
        // actions that follow.
        TestSupport.clearOutput();
        // Choosing "10 Secs" reports the interval to the page as 10000 milliseconds and is
        // followed by a request for monitor 9's data.
        TestSupport.select((JComboBox) TestSupport.field(eventManager, "comboRefreshInterval"), "10 Secs");
        TestSupport.waitForLine("JS updateEMRefresh(\"10000\")");
        TestSupport.waitForLine("SERVER 10626: GETMONITORDATA&9&");
        TestSupport.click((JButton) TestSupport.field(eventManager, "btnHelp"));
        TestSupport.waitForLine("JS showHelp(\"eventviewer.htm\")");
        final JSplitPane summary = (JSplitPane) TestSupport.field(eventManager, "summarySplitter");
        // The divider is moved on the event thread. The reported string holds six locations
        // separated by "~", and the summary splitter's location is the fourth of them, so the
        // pattern requires 300 in that place and accepts any digits elsewhere.
        TestSupport.onEdt(new Runnable() {
            public void run() {
                summary.setDividerLocation(300);
            }
        });
        assertTrue(TestSupport.waitForLine("JS UpdateSplitPaneLoc(").matches(
                "JS UpdateSplitPaneLoc\\(\"\\d+~\\d+~\\d+~300~\\d+~\\d+\"\\)"));

        // the events graph slot switched to the EPS monitor
        final Object graph = monitorUI("1011");
        // Switching slot 1011 to Events Per Second saves the pair "1011~20", and the slot's
        // monitor id then reads 20.
        TestSupport.select((JComboBox) TestSupport.field(graph, "comboMonitors"), "Events Per Second");
        TestSupport.waitForLine("JS saveUserDashboardSettings(\"1011~20\")");
        TestSupport.waitUntil("the EPS dial", new TestSupport.Condition() {
            public boolean holds() throws Exception {
                Object view = TestSupport.field(graph, "view");
                // Compares the class by name because the view's class comes from the host's
                // loader.
                return view.getClass().getName().equals("MonitorEPSView")
                        && ((Double) TestSupport.field(view, "eps")).doubleValue() == 125;
            }
        });
        assertEquals("20", graph.getClass().getMethod("getMonitorID").invoke(graph));
    }

    @Test
    public void refreshRunsOnTheIntervalAndStopsWithTheTab() throws Exception {
        // A rate of 500 milliseconds lets three requests arrive within a short wait.
        host = TestSupport.launch("events-refresh-rate=500");
        TestSupport.waitUntil("three refreshes", new TestSupport.Condition() {
            public boolean holds() {
                return count("GETMONITORDATA&9&") >= 3;
            }
        });
        TestSupport.selectTab(host.frame, "Profiles");
        // The short pause lets a request already under way be logged before the baseline is taken.
        // The longer pause spans more than two 500 ms intervals, so a timer that was still running
        // would add lines.
        Thread.sleep(300);
        final int stopped = count("GETMONITORDATA&9&");
        Thread.sleep(1200);
        assertEquals(stopped, count("GETMONITORDATA&9&"));
        TestSupport.selectTab(host.frame, "Event Viewer");
        TestSupport.waitUntil("the refresh again", new TestSupport.Condition() {
            public boolean holds() {
                // Requiring more than one new request shows that the interval has resumed, rather
                // than a single fetch made on the switch back to the tab.
                return count("GETMONITORDATA&9&") > stopped + 1;
            }
        });
    }

    @Test
    public void monitoringCenterShowsTheChosenMonitor() throws Exception {
        host = TestSupport.launch("");
        JButton monitoring = (JButton) TestSupport.find(host.frame, JButton.class, "Monitoring");
        // Two clicks open two Monitoring Centers, and the static getCountOfMonCenters, called with
        // a null target, reports both.
        TestSupport.click(monitoring);
        TestSupport.click(monitoring);
        final Method countOf = cls("Client").getMethod("getCountOfMonCenters");
        assertEquals(Integer.valueOf(2), countOf.invoke(null));
        final JFrame center = waitForWindow(cls("MonitoringCenter"));
        final JList monitors = (JList) TestSupport.field(center, "lstMonitors");
        // The center's list offers nine monitors, and each chosen name swaps the center's view to
        // the matching view class.
        assertEquals(9, monitors.getModel().getSize());
        String[] names = { "Events Per Second", "Traffic Direction", "Alerts Summary" };
        String[] views = { "MonitorEPSView", "MonitorChartsView", "MonitorTableView" };
        for (int i = 0; i < names.length; i++) {
            final String name = names[i];
            TestSupport.onEdt(new Runnable() {
                public void run() {
                    monitors.setSelectedValue(name, false);
                }
            });
            assertEquals(views[i], TestSupport.field(TestSupport.field(center, "monitorUI"), "view").getClass().getName());
        }
        waitForTable(center, 3);
        TestSupport.click((AbstractButton) TestSupport.find(center, JButton.class, "Close"));
        assertFalse(center.isShowing());
        // Closing one center brings the count back down to 1.
        assertEquals(Integer.valueOf(1), countOf.invoke(null));
    }

    @Test
    public void snapshotWindowOfAMonitorShowsItsRows() throws Exception {
        host = TestSupport.launch("");
        waitForTable(host.frame, 7);
        // The saved bytes are written back in the finally block, so later tests read the original
        // monitor 9 data.
        File data = new File(ManagementServer.getDataDir(), "monitordata/9.ext");
        byte[] saved = Files.readAllBytes(data.toPath());
        try {
            // the server has other rows now; the snapshot copies those the monitor shows
            Files.write(data.toPath(), "FD_DEVICE^Device~FD_PRIORITY^Severity\nWeb01~1\n".getBytes());
            TestSupport.click((JButton) TestSupport.field(monitorUI("9"), "btnSnapshot"));
            JFrame window = waitForWindow(cls("TopologyViewEvents"));
            assertEquals("Events View", window.getTitle());
            assertEquals(7, ((JTable) TestSupport.field(TestSupport.field(window, "monView"), "table")).getRowCount());
        } finally {
            Files.write(data.toPath(), saved);
        }
    }

    /** An events window of monitor 9 opened as the topology does, as a snapshot. */
    private int rowsOfEventsWindow(final String filters, final int priority) throws Exception {
        final Object[] window = new Object[1];
        final Class type = cls("TopologyViewEvents");
        TestSupport.onEdt(new Runnable() {
            public void run() {
                try {
                    // Built by reflection on the event thread from monitor "9", a long of 30000,
                    // the filter string, true and the priority. -1 is passed where no severity
                    // limit is wanted.
                    window[0] = type.getConstructor(new Class[] { String.class, long.class, String.class,
                            boolean.class, int.class }).newInstance(new Object[] { "9", Long.valueOf(30000),
                            filters, Boolean.TRUE, Integer.valueOf(priority) });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        ((Window) window[0]).dispose();
        // The row count is read from the table of the window's monView after the window has been
        // disposed.
        return ((JTable) TestSupport.field(TestSupport.field(window[0], "monView"), "table")).getRowCount();
    }

    @Test
    public void eventsWindowKeepsTheRowsItsFiltersAndSeverityAllow() throws Exception {
        host = TestSupport.launch("");
        // With the "-" filter and -1, all seven rows stay, and a priority of 2 leaves one.
        assertEquals(7, rowsOfEventsWindow("-", -1));
        assertEquals(1, rowsOfEventsWindow("-", 2));
        // group and action named in full; "Perimeter,Servers" holds the group but is no Info row
        assertEquals(1, rowsOfEventsWindow("FD_GROUP^Group=Servers~FD_ACTION^Action=Info~", -1));
        // a column named by its id alone, as the topology's node windows do
        assertEquals(2, rowsOfEventsWindow("FD_CLIIP=10.1.1.254~", -1));
        // A leading "!" negates the condition, so 5 of the 7 rows are not Deny. Of the remaining 2
        // Deny rows, a priority of 0 keeps one.
        assertEquals(5, rowsOfEventsWindow("!FD_ACTION^Action=Deny~", -1));
        assertEquals(1, rowsOfEventsWindow("FD_ACTION^Action=Deny~", 0));
    }

    @Test
    public void tunnellingBringsTheSameDataThroughTheProxy() throws Exception {
        TestSupport.clearOutput();
        host = TestSupport.launch("tunneling=1");
        final JTable events = waitForTable(host.frame, 7);
        // read on the event thread, which also replaces the rows and columns on each refresh
        final Object[] device = new Object[1];
        TestSupport.onEdt(new Runnable() {
            public void run() {
                device[0] = events.getValueAt(0, 1);
            }
        });
        assertEquals("Perimeter-FW", device[0]);
        // With tunneling=1, the monitor data request is logged under monitoringProxy.cgi.
        TestSupport.waitForLine("SERVER monitoringProxy.cgi: GETMONITORDATA&9&");
        // No request is logged under SERVER 10626, which is where the data requests appear without
        // tunnelling.
        assertEquals(0, count("SERVER 10626: GETMONITORDATA"));
    }
}
