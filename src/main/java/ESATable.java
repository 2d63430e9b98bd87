import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Description: Read-only list table of the managers' tabs. A click on a cell is passed on to
 * the registered eIQTableListeners as model row and model column, after the table has moved
 * its selection to the clicked row.
 * Class Name: ESATable.java
 */
public class ESATable extends JTable {

	private List tableListeners = new ArrayList(2);

	/**
	 * Creates the table over the given model and starts listening for cell clicks.
	 * @param model	- the table model
	 */
	public ESATable(TableModel model) {
		super(model);
		// Added after the UI delegate's own listener, and a click follows the press that
		// selects the row, so the listeners see the clicked row as the selected one.
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				if (!SwingUtilities.isLeftMouseButton(me)) {
					return;
				}
				int row = rowAtPoint(me.getPoint());
				int col = columnAtPoint(me.getPoint());
				if (row != -1 && col != -1) {
					fireCellSelection(row, convertColumnIndexToModel(col));
				}
			}
		});
	}

	/**
	 * Every cell of the managers' lists holds text, so the renderer each manager registers for
	 * String draws them.
	 * @return Class	- String for every column
	 */
	public Class getColumnClass(int col) {
		return String.class;
	}

	/**
	 * Cells only show data; every action goes through the cell listeners.
	 * @return boolean	- always false
	 */
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	/**
	 * Applies the look of the managers' tables: the monitoring header, fixed column order,
	 * single-row selection and the table colours.
	 */
	public void adorn() {
		getTableHeader().setDefaultRenderer(new MonitoringTableHeaderRenderer());
		getTableHeader().setReorderingAllowed(false);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		Utilities.setTableColor(this);
	}

	/**
	 * Registers a listener for cell clicks.
	 * @param listener	- told the row and column of each clicked cell
	 */
	public void addTableListener(eIQTableListener listener) {
		tableListeners.add(listener);
	}

	private void fireCellSelection(int row, int col) {
		for (Iterator itr = tableListeners.iterator(); itr.hasNext();) {
			((eIQTableListener) itr.next()).handleCellSelection(row, col);
		}
	}
}
