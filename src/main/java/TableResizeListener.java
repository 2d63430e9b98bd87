import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;

 /**
  * Lets columns stretch to fill the viewport when the table fits, and otherwise keeps their sizes
  * and scrolls horizontally.
  */
 class TableResizeListener extends ComponentAdapter {
	private final JTable table ;
	private final JScrollPane scroller;

	TableResizeListener(JTable table, JScrollPane scroller) {
		this.table = table;
		this.scroller = scroller;
	}

	public void componentResized(ComponentEvent e) {
		// A table without columns stays at AUTO_RESIZE_OFF.
		int mode = JTable.AUTO_RESIZE_OFF;
		/*
		 * Columns are auto-resized only when the table's preferred width
		 * fits into the viewport. Otherwise auto resize is turned off so the
		 * table keeps its preferred column sizes and gets a horizontal
		 * scroller.
		 */
		if (table.getColumnCount() > 0) {
			// True when the preferred width fits the viewport.
			boolean fitsViewport = false;
			try {
				fitsViewport = table.getPreferredSize().width <= scroller
						.getViewport().getExtentSize().width;
			} catch (Exception ex) {
				System.out.println("[CR] ex" + ex.getMessage());
			}
			mode = fitsViewport ? JTable.AUTO_RESIZE_ALL_COLUMNS
					: JTable.AUTO_RESIZE_OFF;
		}
		table.setAutoResizeMode(mode);
	}
}
