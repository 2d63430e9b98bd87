import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Description: Header cells of the monitoring and description tables: a column named
 * "FD_CODE^Label" shows its label, any other name shows as it is.
 * Class Name: MonitoringTableHeaderRenderer.java
 */
public class MonitoringTableHeaderRenderer extends DefaultTableCellRenderer {

	public MonitoringTableHeaderRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col) {
		String name = value == null ? "" : value.toString();
		super.getTableCellRendererComponent(table, name.substring(name.indexOf('^') + 1),
				false, false, row, col);
		setFont(getFont().deriveFont(Font.BOLD));
		setBackground(Constants.TOOLBAR_BGCLR);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		return this;
	}
}
