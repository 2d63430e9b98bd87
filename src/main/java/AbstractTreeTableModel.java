import java.awt.EventQueue;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of the tree-table models over a JDOM tree. It holds the root and the
 * TreeModelListeners; the subclasses supply the children and the columns.
 *
 * @see TreeTableModel
 * @see TreeTableModelAdapter
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {

    protected Object root;
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Creates the model over the given root.
     *
     * @param root the root element
     */
    public AbstractTreeTableModel(Object root) {
        this.root = root;
    }

    /**
     * Returns the root of the tree.
     *
     * @return Object
     */
    public Object getRoot() {
        return root;
    }

    /**
     * Replaces the root and tells the listeners that the whole tree changed,
     * on the event dispatch thread.
     *
     * @param newRoot the new root element
     */
    public void setRoot(Object newRoot) {
        root = newRoot;
        if(EventQueue.isDispatchThread()) {
            fireTreeStructureChanged();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fireTreeStructureChanged();
                }
            });
        }
    }

    /**
     * Returns the index of child under parent, counted the way getChild
     * counts, or -1.
     *
     * @param parent Object
     * @param child Object
     * @return int
     */
    public int getIndexOfChild(Object parent, Object child) {
        int count = getChildCount(parent);
        for(int i = 0; i < count; i++) {
            if(getChild(parent, i) == child) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The tree column is the only one the tree itself edits; the tables
     * decide the others.
     *
     * @param node Object
     * @param column int
     * @return boolean
     */
    public boolean isCellEditable(Object node, int column) {
        return getColumnClass(column) == TreeTableModel.class;
    }

    /**
     * Values are changed through setValueAt, so nothing is done here.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }

    /**
     * Tells every listener that the tree below the current root changed.
     */
    protected void fireTreeStructureChanged() {
        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = new TreeModelEvent(this, new Object[] {root});
        for(int i = listeners.length - 2; i >= 0; i -= 2) {
            if(listeners[i] == TreeModelListener.class) {
                ((TreeModelListener)listeners[i + 1]).treeStructureChanged(e);
            }
        }
    }
}
