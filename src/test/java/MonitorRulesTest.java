/*
 * Checks how monitor views are chosen from a display-type string and how each view parses a reply,
 * with no host running. ViewFactory.createMonitorView should give a table, dial or chart view, and
 * null for a bare CHART or an unknown type. Each test feeds reply text to updateMonitoringData and
 * reads the parsed fields directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

import org.junit.Test;

/**
 * The rules the monitor jobs rest on: display-type dispatch and reading the replies.
 */
public class MonitorRulesTest {

    /**
     * Gathers every column of one row, so a whole row compares with a single list equality.
     */
    private static List row(JTable table, int row) {
        List values = new ArrayList();
        for (int c = 0; c < table.getColumnCount(); c++) {
            values.add(table.getValueAt(row, c));
        }
        return values;
    }

    @Test
    public void viewFactoryDispatchesOnTheDisplayType() {
        assertTrue(ViewFactory.createMonitorView("table", "9", false, null, true) instanceof MonitorTableView);
        assertTrue(ViewFactory.createMonitorView("EPSDIAL", "20", false, null, true) instanceof MonitorEPSView);
        MonitorView chart = ViewFactory.createMonitorView("CHART-pie", "14", true, null, true);
        // The lower-case suffix after CHART- is expected upper-cased in viewType.
        assertEquals("PIE", ((MonitorChartsView) chart).viewType);
        assertNull(ViewFactory.createMonitorView("CHART", "14", true, null, true));
        assertNull(ViewFactory.createMonitorView("GAUGE", "14", true, null, true));
    }

    @Test
    public void tableReadsColumnsAndRowsAndNamesThem() {
        MonitorTableView view = new MonitorTableView("9", (UpdateMonitorListener) null, true);
        // Headers are code^title joined by ~. The blank line adds no row, and the short fw2 line
        // is padded with empty cells.
        view.updateMonitoringData("FD_DEVICE^Device~FD_ACTION^Action~FD_PRIORITY^Severity\r\nfw1~~3\r\n\r\nfw2\r\n", true);
        assertEquals(2, view.table.getRowCount());
        assertEquals(Arrays.asList(new String[] { "fw1", "", "3" }), row(view.table, 0));
        assertEquals(Arrays.asList(new String[] { "fw2", "", "" }), row(view.table, 1));
        // the Event Viewer keeps its rows when the server is not reached; elsewhere they go
        view.updateMonitoringData("", true);
        assertEquals(2, view.table.getRowCount());
        MonitorTableView center = new MonitorTableView("9", (UpdateMonitorListener) null, false);
        center.updateMonitoringData(view.getMonitoringData(), false);
        center.updateMonitoringData("", false);
        // The empty reply leaves zero columns, not just zero rows.
        assertEquals(0, center.table.getColumnCount());
    }

    @Test
    public void chartAndDialReadTheirReplies() {
        MonitorChartsView chart = new MonitorChartsView("bar", "1011", false, null, true);
        // Lines are label~value. A line with no ~ or with a non-numeric value is dropped, and
        // spaces are trimmed, so "fw3 ~ 2.5" gives fw3 and 2.5.
        chart.updateMonitoringData("fw1~10\nno value\nfw2~many\nfw3 ~ 2.5\n", true);
        assertEquals(Arrays.asList(new String[] { "fw1", "fw3" }), chart.labels);
        assertEquals(Arrays.asList(new Double[] { Double.valueOf(10), Double.valueOf(2.5) }), chart.values);
        chart.updateMonitoringData(" ", true);
        assertEquals(2, chart.values.size());

        MonitorEPSView dial = new MonitorEPSView(null, false);
        dial.updateMonitoringData("125~Collector B (failover)\n", false);
        assertEquals(125, dial.eps, 0);
        assertEquals("Collector B (failover)", dial.info);
        dial.updateMonitoringData("", false);
        // An empty reply resets the rate to zero rather than keeping the last one.
        assertEquals(0, dial.eps, 0);
    }
}
