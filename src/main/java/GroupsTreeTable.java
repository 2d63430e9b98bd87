/*
 * Shows the groups tree model in a tree table whose column 1 check boxes, edited through a
 * DevicesEditor, switch monitoring on or off. A user edit flows from setValueAt into the model,
 * which rewrites the element attributes. The row is then refreshed, and a DGMGR_MONITORING command
 * built from the row's column 0 text is posted to the server.
 */
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

import org.jdom.Element;

/*
 *  GroupsTreeTable holds a group table which has Device Monitoring status
 *  editing facility
 */
public class GroupsTreeTable extends DeviceManagerTreeTable
{
	protected GroupsTreeModel groupsTreeModel;
	
	public GroupsTreeTable(TreeTableModel treeTableModel, URL url) 
    {
        super(treeTableModel, url);
       
        DefaultCellEditor booleanEditor = new DevicesEditor(this, new JCheckBox());
        setDefaultEditor(Boolean.class, booleanEditor);
        
    }
    
    protected int getStatusColumnIndex()
    {
        return 1;
    }
    
 	/**
 	 * Column 1 is editable for groups whose Status is not "NONE" and, through isMonitoringAllowed,
 	 * for other nodes. It is never editable for Regional or RegionalServers rows or for secondary
 	 * devices whose column 0 text holds a backslash. Of the other columns only the tree column is
 	 * editable.
 	 */
 	public boolean isCellEditable(int row, int col) 
 	{
 		if (col == 1)
 		{
 			Element node = (Element) getTree().getPathForRow(row).getLastPathComponent();
 			
 			String deviceName = (String) getValueAt(row, 0);
 			
 			String nodeName = node.getName();
 			
 			if ("RegionalServers".equals(nodeName) || "Regional".equals(nodeName) || deviceName.indexOf("\\") > -1)
	        {
	        	return false;
	        }
 			else if("Group".equals(nodeName)) 
 			{
 	        	return !node.getAttributeValue("Status").equals("NONE");
 	        }
 			else
	        {
			    return super.isMonitoringAllowed(row, col);
	        }
 		}
 		else
 		{
 	 		return (col == 0);
 		}
	}

 	public void setValueAt(Object newValue, int row, int col)
    {
        AbstractTableModel model = (AbstractTableModel)getModel();
        model.setValueAt(newValue, row, col);

        if(model instanceof TreeTableModelAdapter)
        {
            TreeTableModelAdapter adapter = (TreeTableModelAdapter)model;
            // Collapsing and re-expanding the row makes the tree re-read the row's children after
            // their attributes changed.
            adapter.getTree().collapseRow(row);
            adapter.getTree().expandRow(row);
        }
        
        handleStatusChangeByUser((Boolean)newValue, row);
            
    }
    
 	
 	/**
 	 * Expands every Group directly under each top-level element's Groups child, dropping the
 	 * Groups element from each path as getPathLoading does. The walk ends at the first top-level
 	 * child without Groups.
 	 */
 	public void expandTree()
	{
    	TreeTableModel model = ((TreeTableModelAdapter)this.getModel()).getTreeTableModel();
    	Element ele = (Element) model.getRoot();

    	if(ele != null)
    	{
    	 	JTree tree = this.getTree();
    	 	
        	Element childValues = null;
        	Element child = null;
        	Element devices = null;
        	
        	Iterator itr = ele.getChildren().iterator();
        	
        	while(itr.hasNext())
        	{
        		childValues = (Element) itr.next();
        		child = childValues.getChild("Groups");
        		
        		if(child == null) 
        			return;

        		Iterator iter = child.getChildren("Group").iterator();
        		while(iter.hasNext()) 
        		{
        			devices = (Element)iter.next();
        			
        			List list = Utilities.getPathFromRoot(devices);
        			list.remove(2);
        				
        			TreePath path = new TreePath(list.toArray());
        			tree.expandPath(path);
        		} 
        	}
    	}
	}
 	
 	protected void handleStatusChangeByUser(boolean newStatus, int row)
 	{
 		String deviceInfo = (String)getValueAt(row, 0); // Groups View first Column.
 		
 		String statusStr = "";
 		
 		if(newStatus)
	    	statusStr = "ON";
	    else 
	    	statusStr = "OFF";
 		
 		sendCommand(deviceInfo, statusStr);
 	}
 	
	/**
	 * Reads the first, second, fourth and fifth "~" fields of the column 0 text. A device id gets
	 * "h" for WINDOWS or UNIX types and "d" otherwise; a group's "-" is sent unchanged. For
	 * example, "D1~G1~-~R1~UNIX~-~ON" switched off sends " DGMGR_MONITORING&R1&G1&hD1&OFF&".
	 */
	private void sendCommand(String value, String monStatus)
    {
		StringTokenizer tokenizer = new StringTokenizer(value, "~");
		
		String devID = tokenizer.nextToken();
		String grpNm = tokenizer.nextToken();
		tokenizer.nextToken();
		String regIP = tokenizer.nextToken();
		String type = tokenizer.nextToken().trim();
		
		//Add d , h for Device and Hosts respectively
		if(!devID.equals("-"))
		{
			if (type.equalsIgnoreCase("WINDOWS") || type.equalsIgnoreCase("UNIX"))
				devID = "h" + devID;	
			else
				devID = "d" + devID;
		}
		
		StringBuffer cmd = new StringBuffer(" DGMGR_MONITORING&");
    	cmd.append(regIP)
    	   .append('&')
    	   .append(grpNm)
    	   .append('&')
    	   .append(devID)
    	   .append('&')
    	   .append(monStatus)
    	   .append('&');
    	
    	CommandSender.sendCommand(cmd.toString(), serverURL);    	
    }
    
}
