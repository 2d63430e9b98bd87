import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import org.jdom.Element;

/**
 * A JTable whose first column draws a JTree: table row n is tree row n. It is
 * the base of the Groups, Devices and Hosts tables.
 */
public abstract class DeviceManagerTreeTable extends JTable {

    /** The tree drawn in the tree column. */
    protected TreeTableCellRenderer tree;

    /** The server the tables send their commands to. */
    protected URL serverURL;

    /**
     * Creates the table of the model; its table model is a TreeTableModelAdapter.
     *
     * @param treeTableModel TreeTableModel
     * @param url the server URL
     */
    public DeviceManagerTreeTable(TreeTableModel treeTableModel, URL url) {
        super();
        serverURL = url;

        tree = new TreeTableCellRenderer(treeTableModel);
        super.setModel(new TreeTableModelAdapter(treeTableModel, tree));

        // The table's row selection and the tree's path selection are one model.
        ListToTreeSelectionModelWrapper selectionWrapper = new ListToTreeSelectionModelWrapper();
        tree.setSelectionModel(selectionWrapper);
        setSelectionModel(selectionWrapper.getListSelectionModel());

        tree.setRootVisible(true);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new NodeNameRenderer(treeTableModel instanceof GroupsTreeModel));

        setDefaultRenderer(TreeTableModel.class, tree);
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
        setDefaultRenderer(Boolean.class, new StatusRenderer());

        // No gaps and one row height, so the tree rows line up with the table rows.
        setIntercellSpacing(new Dimension(0, 0));
        setRowHeight(getRowHeight());

        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                int col = columnAtPoint(e.getPoint());
                if(row != -1 && col != -1) {
                    processCellSelection(row, col);
                }
            }
        });
    }

    /**
     * @return the tree drawn in the tree column
     */
    public JTree getTree() {
        return tree;
    }

    /**
     * Keeps the tree's row height equal to the table's.
     */
    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        if(tree != null && tree.getRowHeight() != rowHeight) {
            tree.setRowHeight(rowHeight);
        }
    }

    /**
     * Called with the view row and column of a cell the user clicks.
     * Does nothing here.
     *
     * @param row int
     * @param col int
     */
    public void processCellSelection(int row, int col) {
    }

    /**
     * @return the model column of the monitoring check boxes
     */
    protected abstract int getStatusColumnIndex();

    /**
     * Tells whether the monitoring box of the row may change: the cell must
     * hold a box (a Boolean) and the row's node must be licensed.
     *
     * @param row int
     * @param col int
     * @return boolean
     */
    public boolean isMonitoringAllowed(int row, int col) {
        TreePath path = tree.getPathForRow(row);
        if(path == null || !(getValueAt(row, col) instanceof Boolean)) {
            return false;
        }
        return Utilities.isLicensed((Element)path.getLastPathComponent());
    }

    /**
     * The JTree that draws the tree column. It paints itself shifted so that
     * the row being drawn is the one visible in the cell.
     */
    protected class TreeTableCellRenderer extends JTree implements TableCellRenderer {

        protected int visibleRow;

        public TreeTableCellRenderer(TreeTableModel model) {
            super(model);
        }

        /**
         * The tree is as high as the table.
         */
        public void setBounds(int x, int y, int w, int h) {
            super.setBounds(x, 0, w, DeviceManagerTreeTable.this.getHeight());
        }

        public void paint(Graphics g) {
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            visibleRow = row;
            return this;
        }
    }

    /**
     * Shows a node by its display name instead of its "~" key.
     */
    private static class NodeNameRenderer extends DefaultTreeCellRenderer {

        private final boolean groupsPerspective;

        NodeNameRenderer(boolean groupsPerspective) {
            this.groupsPerspective = groupsPerspective;
            setBackgroundNonSelectionColor(null);
            setBackgroundSelectionColor(null);
            setBorderSelectionColor(null);
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {
            Object name = (value instanceof Element)
                ? Utilities.getDeviceDisplayName((Element)value, groupsPerspective) : value;
            return super.getTreeCellRendererComponent(tree, name, sel, expanded, leaf, row, false);
        }
    }

    /**
     * Never starts an edit of the tree column. A press left of a node's label
     * (on its handle), or a double click on the label, expands or collapses it.
     */
    private class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
            return tree;
        }

        public Object getCellEditorValue() {
            return null;
        }

        public boolean isCellEditable(EventObject e) {
            if(e instanceof MouseEvent && ((MouseEvent)e).getID() == MouseEvent.MOUSE_PRESSED) {
                MouseEvent me = (MouseEvent)e;
                int row = rowAtPoint(me.getPoint());
                int col = columnAtPoint(me.getPoint());
                TreePath path = tree.getPathForRow(row);
                if(path != null && !tree.getModel().isLeaf(path.getLastPathComponent())) {
                    int x = me.getX() - getCellRect(row, col, true).x;
                    if(x < tree.getPathBounds(path).x || me.getClickCount() == 2) {
                        if(tree.isExpanded(path)) {
                            tree.collapsePath(path);
                        } else {
                            tree.expandPath(path);
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Draws the monitoring column: a centred check box for a Boolean, the
     * text for anything else ("N/A", "-").
     */
    private class StatusRenderer implements TableCellRenderer {

        private final JCheckBox checkBox = new JCheckBox();
        private final DefaultTableCellRenderer textRenderer = new DefaultTableCellRenderer();

        StatusRenderer() {
            checkBox.setHorizontalAlignment(SwingConstants.CENTER);
            checkBox.setBorderPainted(false);
            textRenderer.setHorizontalAlignment(JLabel.CENTER);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            if(!(value instanceof Boolean)) {
                return textRenderer.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);
            }
            checkBox.setSelected(((Boolean)value).booleanValue());
            checkBox.setOpaque(isSelected);
            checkBox.setBackground(table.getSelectionBackground());
            return checkBox;
        }
    }

    /**
     * Editor of the check box and text columns. A Boolean in the status
     * column shows upimg.gif or downimg.gif when the images are there.
     */
    protected static class DevicesEditor extends DefaultCellEditor {

        private final DeviceManagerTreeTable treeTable;

        public DevicesEditor(DeviceManagerTreeTable treeTable, JCheckBox comp) {
            super(comp);
            this.treeTable = treeTable;
            comp.setHorizontalAlignment(SwingConstants.CENTER);
        }

        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
            Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            if(value instanceof Boolean && column == treeTable.getStatusColumnIndex()) {
                String imgPath = ((Boolean)value).booleanValue() ? "upimg.gif" : "downimg.gif";
                Icon icon = Utilities.getImageIcon(imgPath);
                if(icon != null) {
                    ((JCheckBox)comp).setIcon(icon);
                }
            }
            return comp;
        }
    }

    /**
     * A tree selection model that follows the table's list selection, and
     * moves it when the tree's selection changes.
     */
    private class ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel {

        protected boolean updatingListSelectionModel;

        ListToTreeSelectionModelWrapper() {
            setSelectionMode(SINGLE_TREE_SELECTION);
            getListSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    updateSelectedPathsFromSelectedRows();
                }
            });
        }

        ListSelectionModel getListSelectionModel() {
            return listSelectionModel;
        }

        public void resetRowSelection() {
            if(!updatingListSelectionModel) {
                updatingListSelectionModel = true;
                try {
                    super.resetRowSelection();
                } finally {
                    updatingListSelectionModel = false;
                }
            }
        }

        protected void updateSelectedPathsFromSelectedRows() {
            if(updatingListSelectionModel) {
                return;
            }
            updatingListSelectionModel = true;
            try {
                List paths = new ArrayList();
                int min = listSelectionModel.getMinSelectionIndex();
                int max = listSelectionModel.getMaxSelectionIndex();
                for(int i = min; i >= 0 && i <= max; i++) {
                    TreePath path = listSelectionModel.isSelectedIndex(i) ? tree.getPathForRow(i) : null;
                    if(path != null) {
                        paths.add(path);
                    }
                }
                if(paths.isEmpty()) {
                    clearSelection();
                } else {
                    setSelectionPaths((TreePath[])paths.toArray(new TreePath[paths.size()]));
                }
            } finally {
                updatingListSelectionModel = false;
            }
        }
    }
}
