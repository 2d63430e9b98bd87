import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * Shows a TreeTableModel as a table: table row n is the node on row n of
 * the JTree, so the rows follow every expand, collapse and model change.
 */
public class TreeTableModelAdapter extends AbstractTableModel {

    JTree tree;
    TreeTableModel treeTableModel;

    /**
     * Creates the adapter of the model shown by the tree.
     *
     * @param treeTableModel TreeTableModel
     * @param tree the JTree drawn in the tree column
     */
    public TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree) {
        this.tree = tree;
        this.treeTableModel = treeTableModel;

        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                fireTableDataChanged();
            }
            public void treeCollapsed(TreeExpansionEvent event) {
                fireTableDataChanged();
            }
        });

        treeTableModel.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
                fireTableDataChanged();
            }
            public void treeNodesInserted(TreeModelEvent e) {
                fireTableDataChanged();
            }
            public void treeNodesRemoved(TreeModelEvent e) {
                fireTableDataChanged();
            }
            public void treeStructureChanged(TreeModelEvent e) {
                fireTableDataChanged();
            }
        });
    }

    /**
     * @return the model behind the table
     */
    public TreeTableModel getTreeTableModel() {
        return treeTableModel;
    }

    /**
     * @return the JTree whose rows are the table's rows
     */
    public JTree getTree() {
        return tree;
    }

    public int getColumnCount() {
        return treeTableModel.getColumnCount();
    }

    public String getColumnName(int column) {
        return treeTableModel.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return treeTableModel.getColumnClass(column);
    }

    public int getRowCount() {
        return tree.getRowCount();
    }

    /**
     * Returns the node on the tree row, or null when no node is on it.
     *
     * @param row int
     * @return Object
     */
    protected Object nodeForRow(int row) {
        TreePath treePath = tree.getPathForRow(row);
        return (treePath == null) ? null : treePath.getLastPathComponent();
    }

    /**
     * A row that holds no node gives the model a null node.
     */
    public Object getValueAt(int row, int column) {
        return treeTableModel.getValueAt(nodeForRow(row), column);
    }

    /**
     * Stores the value in the model's node of the row.
     */
    public void setValueAt(Object value, int row, int column) {
        treeTableModel.setValueAt(value, nodeForRow(row), column);
        fireTableRowsUpdated(row, row);
    }
}
