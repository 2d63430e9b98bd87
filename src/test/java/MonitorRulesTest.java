import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

/**
 * Issue 4, the rules the monitor jobs rest on: display-type dispatch, reading the replies, the
 * severity filter and the per-row showEvent.
 */
public class MonitorRulesTest {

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
        assertEquals("PIE", ((MonitorChartsView) chart).viewType);
        assertNull(ViewFactory.createMonitorView("CHART", "14", true, null, true));
        assertNull(ViewFactory.createMonitorView("GAUGE", "14", true, null, true));
    }

    @Test
    public void tableReadsColumnsAndRowsAndNamesThem() {
        MonitorTableView view = new MonitorTableView("9", (UpdateMonitorListener) null, true);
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
        assertEquals(0, center.table.getColumnCount());

        MonitoringTableHeaderRenderer header = new MonitoringTableHeaderRenderer();
        String[] names = { "FD_DEVICE^Device", "Rule Name", null };
        String[] shown = { "Device", "Rule Name", "" };
        for (int i = 0; i < names.length; i++) {
            assertEquals(shown[i], ((JLabel) header.getTableCellRendererComponent(view.table, names[i], false,
                    false, -1, 0)).getText());
        }
        assertEquals("Emergency", MonitorTableView.setPriorityName("0", -1));
        assertEquals("Debug", MonitorTableView.setPriorityName("7", -1));
        assertEquals("8", MonitorTableView.setPriorityName("8", -1));
        assertEquals("Crit", MonitorTableView.setPriorityName("2", 4));
    }

    @Test
    public void severityFilterAndShowEventDecideEachRow() {
        final List seen = new ArrayList();
        MonitorTableView view = new MonitorTableView("9", "!FD_ACTION^Action=Deny~FD_DEVICE=fw1~", false, true) {
            protected boolean showEvent(List filteredCols, boolean isNegated) {
                seen.add(filteredCols + " " + isNegated);
                return !filteredCols.contains("FD_DEVICE=fw3");
            }
        };
        view.severityfilter = 3;
        view.updateMonitoringData("FD_DEVICE^Device~FD_ACTION^Action~FD_DSTIP^Destination~FD_PRIORITY^Severity\n"
                + "fw1~Deny~10.0.0.1~3\nfw2~Accept~10.0.0.2~2\nfw3~Allow~10.0.0.3~3\nfw4~Drop~10.0.0.4~3\n", true);
        // severity 2 never reaches showEvent; the columns the filter names come in full or by id
        assertEquals(Arrays.asList(new String[] { "[FD_DEVICE=fw1, FD_ACTION^Action=Deny] true",
                "[FD_DEVICE=fw3, FD_ACTION^Action=Allow] true", "[FD_DEVICE=fw4, FD_ACTION^Action=Drop] true" }), seen);
        assertEquals(2, view.table.getRowCount());
        assertEquals("fw4", view.table.getValueAt(1, 0));
        // the base class keeps every row of the severity
        MonitorTableView plain = new MonitorTableView("9", "FD_ACTION^Action=Deny~", false, true);
        plain.updateMonitoringData(view.getMonitoringData(), true);
        assertEquals(4, plain.table.getRowCount());
    }

    @Test
    public void chartAndDialReadTheirReplies() {
        MonitorChartsView chart = new MonitorChartsView("bar", "1011", false, null, true);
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
        assertEquals(0, dial.eps, 0);
        assertEquals(100, MonitorEPSView.getDialMax(0));
        assertEquals(1000, MonitorEPSView.getDialMax(125));
        assertEquals(1000, MonitorEPSView.getDialMax(1000));
    }
}
