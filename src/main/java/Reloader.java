/*
 * Refreshes one tree-table row after a tree node expands or collapses: the listener records the
 * row of the path the model reports as loading, and the next timer tick fires a table change for
 * that row.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

public class Reloader implements ActionListener, TreeExpansionListener {

    int reloadRow;
    Timer timer;
    TreeTableModelAdapter adapter;

    public Reloader(TreeTableModelAdapter adapter) {
        this.reloadRow = -1;
        setTreeTable(adapter);
    }

    public void setTreeTable(TreeTableModelAdapter newAdapter) {
        adapter = newAdapter;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public void actionPerformed(ActionEvent ae) {
        // Stopping the timer makes each start produce one reload; setTimer must run before the
        // first tick.
        timer.stop();
        if(this.reloadRow != -1) {
            generateChangeEvent(reloadRow);
        }
        // Reset so a tick with no new expansion fires nothing.
        reloadRow = -1;
    }

    protected void generateChangeEvent(int row) {
        if(row != -1) {
            // the last argument is the column that changed
            adapter.fireTableChanged(new TableModelEvent(adapter,row,row,1));
        }
    }

    /** TreeExpansionListener methods */
    public void treeExpanded(TreeExpansionEvent te) {
        updateRow(te.getPath().getLastPathComponent());
    }

    public void treeCollapsed(TreeExpansionEvent te) {
        updateRow(te.getPath().getLastPathComponent());
    }

    protected void updateRow(Object node) {
        TreePath reloadPath = adapter.getTreeTableModel().getPathLoading(node);
        // A null path leaves any row recorded earlier in place.
        if(reloadPath != null) {
            reloadRow = adapter.getTree().getRowForPath(reloadPath);
        }
    }
}
