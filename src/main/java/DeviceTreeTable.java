/*
 * Shows the device model as an editable tree table and turns edits of a device's location or
 * monitoring state into commands sent to the server. setValueAt validates a new location, stores
 * the value through the base table into the model, then splits column 0's "~"-joined address into
 * a "&"-separated command for CommandSender. isCellEditable limits editing to columns 0 and 2 and,
 * after extra checks, the monitoring column. The nested editor shows an up or down icon on the
 * monitoring check box.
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
import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;

import org.jdom.Element;

public class DeviceTreeTable extends DeviceManagerTreeTable {
	
	public DeviceTreeTable(TreeTableModel treeTableModel, URL url) {
		super(treeTableModel, url);
		
		// Boolean cells (the monitoring column) edit through a centered check box, and String
		// cells through a text field.
		DefaultCellEditor booleanEditor = new DevicesEditor(this, new JCheckBox());
		setDefaultEditor(Boolean.class, booleanEditor);
			
		DefaultCellEditor strEditor = new DevicesEditor(this, new JTextField());
		setDefaultEditor(String.class, strEditor);
	}
		
	/**
	 * Expands the path to every grandchild of the root, the syslog level, so the devices under
	 * each are visible.
	 */
	public void expandTree()	{
		 TreeTableModel model = ((TreeTableModelAdapter)getModel()).getTreeTableModel();
		
		 Element ele = (Element)model.getRoot();
		 Iterator itr = ele.getChildren().iterator();
		
		while(itr.hasNext()) {
			Element childValues = (Element)itr.next();
			
			Element devices = null;

			Iterator iter = childValues.getChildren().iterator();
			while(iter.hasNext())	{
				devices = (Element) iter.next();
					
				List list = Utilities.getPathFromRoot(devices);						
				TreePath path = new TreePath(list.toArray());
				tree.expandPath(path);             
			}
		}
	}
	
	protected int getStatusColumnIndex() {
		return 4;
	}
	
	@Override
	public void setValueAt(Object value, int row, int column) 
	{
		// A location is rejected with a message, and nothing is stored or sent, when it is blank
		// after trimming, longer than 60 characters, or contains a listed special character or a
		// string from Constants.INVALID_STR_LOCATION.
		if(column==2) {
			String location = (String)value;
			if(location.trim().length()==0) {
				JOptionPane.showMessageDialog(this, UIResources.getString("LOCATION_FIELD_EMPTY"));
				return;
			}
			
			if(location.trim().length() > 60)	{
				JOptionPane.showMessageDialog(this, UIResources.getString("LOCATION_EXCEEDS_LIMIT"));
				return;
			}
			
			String invalidCharacters = "&#>+@()=\\,/:-<|;[]~'%^*!$\"";
			if(Validations.isValidText(invalidCharacters, location) == false) {
				JOptionPane.showMessageDialog(this, UIResources.getString("SPECIAL_CHARS_NOTALLOWED"));
				return;
			}
			
			if(Validations.isStringExists(Constants.INVALID_STR_LOCATION, location)) {
				JOptionPane.showMessageDialog(this, UIResources.getString("SPECIAL_STRS_NOTALLOWED_ALERT")+"\n"+UIResources.getString("SPECIAL_STRS_NOTALLOWED"));
				return;
			}
		}
		
		super.setValueAt(value, row, column);

		// Read after storing; for a device, column 0 is regionalIP~syslogIP~uId, so the first
		// three tokens give its address.
		String details = getValueAt(row, 0).toString();
				
		if(details.trim().length() > 0) {
		
			StringTokenizer tokens = new StringTokenizer(details, "~");	

			StringBuffer deviceDetails = new StringBuffer("");
			
			deviceDetails.append(tokens.nextToken()).append('&');                /* regionalIP */
			deviceDetails.append(tokens.nextToken()).append('&');				 /* syslogIP */
			
			String device = tokens.nextToken();
			deviceDetails.append(device).append('&');							 /* device id */
		
			StringBuffer command = new StringBuffer(" ");

			if(column == 2) {
				// For example, with address ip1~ip2~d7 and location Lab this sends "
				// DMGR_EDITDEVICE&ip1&ip2&d7&d7&Lab".
				command.append("DMGR_EDITDEVICE&").append(deviceDetails).append(device).append('&').append(value);
			} else if(column == 4){
				// With the same address, monitoring on sends " DMGR_MONITORING&ip1&ip2&d7&ON".
				command.append("DMGR_MONITORING&").append(deviceDetails);
				
				String monStatus = (((Boolean)value).booleanValue()) ? "ON": "OFF";
				command.append(monStatus);
			}
			
			CommandSender.sendCommand(command.toString(), serverURL);
		}	
	}	
	
	@Override
	public boolean isCellEditable(int row, int col)   {
		// A null value, which the model returns for columns that do not apply to the node, is
		// never editable.
		Object val = getValueAt(row, col);
		
		if(val == null) {
			return false;		
		}
			
		if(col == getStatusColumnIndex()) {	
			if("N/A".equalsIgnoreCase(val.toString())) {
				return false;
			}

			// Monitoring cannot be toggled when the status is N/A or column 0 contains
			// "UnknownDeviceId"; otherwise the base table decides.
			String deviceInfo = (String)getValueAt(row, 0);
			if(deviceInfo.indexOf("UnknownDeviceId")!= -1) {
				return false;
			}

			return super.isMonitoringAllowed(row, col);	
		}
	
		return col == 0 || col == 2;
	}

	
	private static class DevicesEditor extends DefaultCellEditor {
		
		private final DeviceTreeTable treeTable;
		
		public DevicesEditor(DeviceTreeTable treeTable, JCheckBox comp) {
			super(comp);
			
			this.treeTable = treeTable;
			comp.setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		public DevicesEditor(DeviceTreeTable treeTable, JTextField comp) {
			super(comp);
			this.treeTable = treeTable;
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
			
			// Only the monitoring column's check box gets an icon, up when monitoring is on and
			// down when it is off; if the image cannot be loaded, the default check box look
			// stays.
			if(value instanceof Boolean && column==4) {
				boolean monEnabled = ((Boolean)value).booleanValue();
				
				String imgPath = (monEnabled) ? "upimg.gif" : "downimg.gif";
				Icon icon = Utilities.getImageIcon(imgPath);
				if(icon!=null) {
					((JCheckBox) comp).setIcon(icon);
				}
			}
			return comp;
		}
	}
}
