import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * TreeTableModel is the model used by a JTreeTable. It extends TreeModel
 * to add methods for getting inforamtion about the set of columns each
 * node in the TreeTableModel may have.
 * Note that you will not need call the methods of TreeModel on this instance.
 * The TableModel part of this JTreeTable handles that.
 *
 * @see JTreeTable
 * @see TreeTableModelAdapter
 */

public interface TreeTableModel extends TreeModel {
    /**
     * Returns the number of columns in the table.
     *
     * @return the number of columns in the table
     */
    public int getColumnCount();

    /**
     * Returns the name for a particular column.
     * 
     * @param int column
     * @return String
     */
    public String getColumnName(int column);

    /**
     * Returns the type for a particular column.
     * 
     * @param int column
     * @return Class
     */
    public Class getColumnClass(int column);
    /**
     * Returns the value of the node at <code>column</code>.
     * 
     * @param Object node
     * @param int column
     * @return Object
     */
    public Object getValueAt(Object node, int column);

    /**
     * Returns true if the cell at <code>column</code>
     * is editable.  Otherwise, setValueAt on the node will not change
     * the value
     * 
     * @param Object node
     * @param int column
     */
    public boolean isCellEditable(Object node, int column);

    /**
     * Sets the value of the node at <code>column</code>.
     * 
     * @param Object aValue
     * @param Object node
     * @param int column
     */
    public void setValueAt(Object aValue, Object node, int column);
    
    /**
     * Returns the path to the node under consideration
     * 
     * @param lastNode
     * @return
     */
    public TreePath getPathLoading(Object lastNode);
}
