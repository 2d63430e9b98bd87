/*
 * A tree table for the host hierarchy that validates edits, then turns them into server commands.
 * Location edits in column 2 and monitoring toggles in column 4 are first stored through the
 * superclass. The table then re-reads the row's column 0 details string, takes its first three
 * tilde-separated fields and sends a command to serverURL. isCellEditable limits which cells reach
 * setValueAt. The inner editor gives the monitoring check box an up or down icon.
 */
import java.awt.Component;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.jdom.Element;

public class HostsTreeTable extends DeviceManagerTreeTable
{
	private static final String specialChars = "&#><|;[]~'%^*!$";

	public HostsTreeTable(TreeTableModel treeTableModel, URL url)
	{
		super(treeTableModel, url);
		DefaultCellEditor booleanEditor = new DevicesEditor(this, new JCheckBox());
		// The Boolean editor serves the monitoring check box and the String editor serves the text
		// columns.
		setDefaultEditor(Boolean.class, booleanEditor);
		DefaultCellEditor strEditor = new DevicesEditor(this, new JTextField());
		setDefaultEditor(String.class, strEditor);
	}

	/**
	 * Expands the path to every grandchild of the root, which opens each Regional node and its
	 * children so that the Hosts under each Syslog node are visible.
	 */
	public  void expandTree()
	{
		TreeTableModel model = ((TreeTableModelAdapter) getModel()).getTreeTableModel();
		List list;
		Element ele = (Element) model.getRoot();
		for(Iterator itr = ele.getChildren().iterator();itr.hasNext();) 
		{
			Element childValues = (Element)itr.next();
			Element devices = null;
			for(Iterator iter = childValues.getChildren().iterator();iter.hasNext();)
			{
				devices = (Element)iter.next();
				list = Utilities.getPathFromRoot(devices); 
				TreePath path = new TreePath(list.toArray());
				tree.expandPath(path);
			}
		}
	}

	protected int getStatusColumnIndex()
	{
		// Matches the Boolean monitoring column in HostsTreeModel.colTypes.
		return 4;
	}

	public void setValueAt(Object value, int row, int column)
	{ 
		if(column == 2) 
		{
			/*
			   1. Location should not be empty
			   2. Location can have 60 charecters
			 */
			String location = (String)value;
			// The limits apply to the trimmed text: a value of only spaces is rejected, and 60
			// non-space-bounded characters pass while 61 are refused. Each refusal returns before
			// the value is stored or sent.
			if(location.trim().length() == 0)
			{
				JOptionPane.showMessageDialog(this, UIResources.getString("LOCATION_FIELD_EMPTY"));
				return;
			}
			if(location.trim().length() > 60)
			{
				JOptionPane.showMessageDialog(this, UIResources.getString("LOCATION_EXCEEDS_LIMIT"));
				return;
			}
			if(!Validations.isValidText("&#>+@()=\\,/:-<|;[]~'%^*!$\"", location))
			{
				JOptionPane.showMessageDialog(this, UIResources.getString("SPECIAL_CHARS_NOTALLOWED"));
				return;
			}
			else if(Validations.isStringExists(Constants.INVALID_STR_LOCATION, location))
			{
				JOptionPane.showMessageDialog(this, UIResources.getString("SPECIAL_STRS_NOTALLOWED_ALERT")+"\n"+UIResources.getString("SPECIAL_STRS_NOTALLOWED"));
				return;
			}
		}
		super.setValueAt(value, row, column );
		// Requires at least three tilde tokens in column 0, as Host rows have. With details
		// "R~S~H~..." and location "Lab", the command is " HMGR_CONFIGUREHOST&R&S&H&Lab". A
		// monitoring toggle to true gives " HMGR_MONITORING&R&S&H&ON".
		String details = getValueAt(row, 0).toString();
		if(details.trim().length() > 0)
		{
			StringTokenizer tokens = new StringTokenizer(details, "~");
			StringBuffer deviceDetails = new StringBuffer(""); 
			deviceDetails.append(tokens.nextToken()).append("&").append(tokens.nextToken()).append("&").append(tokens.nextToken()).append("&");

			StringBuffer command = new StringBuffer(" ");
			if(column == 2)  
			{
				command.append("HMGR_CONFIGUREHOST&").append(deviceDetails).append(value);
			}
			else if(column == 4) 
			{
				command.append("HMGR_MONITORING&").append(deviceDetails);
				String monStatus = ((Boolean)value).booleanValue() ? "ON": "OFF"; 
				command.append(monStatus);
			} 
			// For any other column the command is still sent, and it is just the single leading
			// space.
			CommandSender.sendCommand(command.toString(), serverURL);
		}
	}


	public boolean isCellEditable(int  row, int  col)
	{
		// Model cells that are null, such as most columns of Regional and Syslog rows, can never
		// be edited.
		Object val =  getValueAt(row, col);
		if(val ==  null) 
		{
			return false;
		}
		if(col == getStatusColumnIndex()) 
		{
			if("N/A".equalsIgnoreCase(val.toString()))
			{
				return false;
			}
			// A status cell reading "N/A", or a row whose details contain "UnknownHostId",
			// cannot toggle monitoring. Other rows defer to the superclass.
			String deviceInfo = (String)getValueAt(row, 0);
			if(deviceInfo.indexOf("UnknownHostId") != -1)
			{
				return false;
			}
			return super.isMonitoringAllowed(row, col);
		}
		// Besides the status column, only column 0 and the Location column accept edits.
		return  (col  ==  0) || (col  ==  2);
	}


	private static class DevicesEditor  extends DefaultCellEditor
	{
		private final HostsTreeTable table;

		public DevicesEditor(HostsTreeTable table, JCheckBox comp)
		{
			super(comp);
			this.table = table;
			comp.setHorizontalAlignment(JCheckBox.CENTER);
		}

		public DevicesEditor(HostsTreeTable table,  JTextField comp) 
		{
			super(comp);
			this.table = table;
		}
		public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column)
		{
			Component comp = super.getTableCellEditorComponent(table,value,isSelected,row,column);
			// Checks the status column through the enclosing table, because the JTable parameter
			// shadows the field of the same name. If the image cannot be loaded, the check box
			// keeps its current icon.
			if((value instanceof Boolean) &&  column == this.table.getStatusColumnIndex()) 
			{
				boolean monEnabled = ((Boolean)value).booleanValue();
				String imgPath = monEnabled ? "upimg.gif" : "downimg.gif"; 
				Icon icon = Utilities.getImageIcon(imgPath);
				if(icon != null) 
				{
					((JCheckBox)comp).setIcon(icon);
				}
			} 
			return  comp;
		}
	}
}
