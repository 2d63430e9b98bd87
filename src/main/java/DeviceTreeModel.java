/*
 * Presents a JDOM element tree as a tree table of devices: the root's children are walked as
 * regional nodes, their children as syslog nodes, and theirs as devices ("Dev"), whose children
 * are virtual devices ("VDev"). getChild and getChildCount read element children directly.
 * getValueAt maps each column to an attribute of a Dev element, with column 0 joining ancestor IPs
 * and ids by "~" so the table can rebuild a device's address. setValueAt writes location and
 * monitoring edits back into the element attributes. stopLoading and reloadChildren share
 * reloadCount under this model's lock, and getDeviceNode searches the three fixed levels for one
 * device.
 */
import java.util.Iterator;

import javax.swing.tree.TreePath;

import org.jdom.Element;

public class DeviceTreeModel extends AbstractTreeTableModel    {
	
    /**
     * Column classes by index: column 0 is the tree column, column 4 is Boolean so it shows and
     * edits as a check box, and the rest are strings.
     */
    protected static Class[]  cTypes = {TreeTableModel.class, String.class, String.class, String.class, Boolean.class, String.class, String.class, String.class, String.class, String.class};

	/**
	 * Cleared by stopLoading while it waits for pending reloads, and set again once none remain.
	 */
	protected boolean isValid;
    /**
     * Number of reloads in progress; it is changed only while holding this model's lock, and
     * stopLoading waits until it reaches zero.
     */
    int reloadCount;
        
    public DeviceTreeModel(Element  rootEle)  {
		super(rootEle);
    }

    public Object  getChild(Object parent, int index)  {                
		Element domParent = (Element)parent;
		return domParent.getChildren().get(index);
    }
	
	public int getChildCount(Object node) {
		Element domNode = (Element)node;
		return domNode.getChildren().size();
	}
	
	public int   getColumnCount()  {
		return Constants.DEVICE_TABLE_COLS.length;
	}
    
    public String getColumnName(int column) {
		return Constants.DEVICE_TABLE_COLS[column];
    }
    
    public Class   getColumnClass(int column)    {
		return cTypes[column];
    }
	
	//Utility
	protected String resolveLicenseStatus(String licInfo) {
		// Null gives "N/A"; otherwise the trimmed text is mapped, e.g. "0" gives "Expired", "-1"
		// "Permanent", "-2" "No", and " 30 " gives "30 Days Left".
		if(licInfo == null)
		return "N/A";
		
		licInfo = licInfo.trim();
		
		String licenseStatus = "";
		
		if ("0".equals(licInfo)) {
			licenseStatus = "Expired";
		} else if ("-1".equals(licInfo)) {
			licenseStatus = "Permanent";
		} else if ("-2".equals(licInfo)) {
			licenseStatus = "No";
		} else {
			licenseStatus = licInfo + " Days Left";
		}
		return licenseStatus;
	}
	
	
	
	
	
	/**
	 * Returns "N/A" for the fixed padded marker string, TRUE for "ON" in any case and FALSE for
	 * anything else, so column 4 yields a Boolean only for real monitoring states.
	 */
	protected Object resolveMonStatus(String monStatus)
	{
		if("        NONE        ".equalsIgnoreCase(monStatus))
		return "N/A";
		
		return "ON".equalsIgnoreCase(monStatus)?Boolean.TRUE:Boolean.FALSE;		
	}
	
	/**
	 * Builds regionalIP~syslogIP~uId for a Dev element, e.g. "ip1~ip2~d7"; the syslog IP comes
	 * from the direct parent and the regional IP from the nearest ancestor named Regional. The
	 * value argument is overwritten, not read.
	 */
	private Object getDeviceDetails(Element ele, Object value)
	{
		Element device = ele;
		Element syslogNode = ele.getParentElement();
		String syslogIP = (syslogNode!=null) ? syslogNode.getAttributeValue("ip"):"N/A";
		value = ele.getAttributeValue("uId");
        String regionalIP = null;
		
		// walk up to the enclosing Regional node
		while((device!=null) && !("Regional".equals(device.getName())))
		{
			device = device.getParentElement();
		}
		
		regionalIP = device.getAttributeValue("ip");
		value = (regionalIP+"~"+syslogIP+"~"+ele.getAttributeValue("uId"));		
		
		return value;
	}
	
	private Object getVirtualDeviceDetails(Element ele, Object value)
	{
		String virtualDevice = ele.getAttributeValue("name");
		Element parentDevice = ele.getParentElement();	
		// Appends the virtual device name to its parent Dev's details, giving four "~" fields such
		// as ip1~ip2~d7~v1.
		value = getDeviceDetails(parentDevice, value)+"~"+virtualDevice;
		
		return value;
	}

    /**
     * Only column 2 (stored as the loc attribute) and column 4 (a Boolean stored as mon "ON" or
     * "OFF") can be written; any other column throws IllegalArgumentException.
     */
    public void  setValueAt(Object newValue, Object node, int col) 
    {
		if(!(node instanceof Element))
		{
			throw new ClassCastException("DeviceTreeModel supports only Element objects");
		}
		Element elem = (Element)node;
		switch(col)
		{
			case 2:
				elem.setAttribute("loc", newValue.toString());
				break;
				
			case 4:
				String statusStr = (((Boolean)newValue).booleanValue()) ? "ON": "OFF";
				elem.setAttribute("mon",statusStr);
				break;
				
			default:
				throw new IllegalArgumentException(col+" column is not editable");
		}

    }
    
	/**
	 * Columns that do not apply to a node's type leave value null, which DeviceTreeTable treats as
	 * not editable.
	 */
	public Object getValueAt(Object node, int column)   {
		
		if(node==null)
			return "";
		
    		Element ele = (Element) node;
			Object value = null;
			
    		switch(column)  {
    			case 0  :

						// Column 0 holds the "~"-joined address that DeviceTreeTable.setValueAt
						// splits to find the regional, syslog and device ids.
						if("Dev".equals(ele.getName()))
						{
							value = getDeviceDetails(ele, value);
						}
						
						else if("VDev".equals(ele.getName()))
						{
							value = getVirtualDeviceDetails(ele, value);
						}
						
						else if("Regional".equals(ele.getName()))
						{
							value = ele.getAttributeValue("ip");
						}
						
						else if("Syslog".equals(ele.getName())) {						
							Element regNode = ele.getParentElement();
							String regIP = (regNode!=null)? regNode.getAttributeValue("ip"):"N/A";
							value = regIP+"~"+ele.getAttributeValue("ip");									
						}
						else {
							value = ele.getName();
						}
						break;

    			case 1  :	{
								String nodeName = ele.getName();
								if("Dev".equals(nodeName))
								{
									value = ele.getAttributeValue("type");
								}
								else if("Syslog".equalsIgnoreCase(nodeName)) {
									String ipVal = ele.getAttributeValue("ip");
									// The syslog node whose ip is "Unconfigured Devices" gets no
									// type label.
									if("Unconfigured Devices".equalsIgnoreCase(ipVal) == false)
										value = "Syslog Server";				
								}			
							}
							
							break; 
							
    			case 2  :	if("Dev".equals(ele.getName()))
								value = ele.getAttributeValue("loc");
							
							break;
    			case 3  :	if("Dev".equals(ele.getName()))
							{
								value = ele.getAttributeValue("lic");
								
								value = resolveLicenseStatus((String) value);						
							}
							break;
    			
				case 4  :	
    						if("Dev".equals(ele.getName()))
							{
								value = resolveMonStatus(ele.getAttributeValue("mon").toString());						
							}
							break;

				case 5 :
							if("Dev".equals(ele.getName()))
							{
								String grps = ele.getAttributeValue("grps");
								if(grps!=null)
								{
									grps = grps.trim();
									
									// drop a trailing comma
									int len = grps.length();
									// For example "g1,g2," becomes "g1,g2"; an empty string is
									// returned unchanged.
									value = (len > 0 && grps.charAt(len-1)==',' ? grps.substring(0, len-1):grps);
								}
								
							}
							break;
				case 6  :	
					Element parent = ele.getParentElement();
						
						// no policy is shown for devices under unconfigured syslog servers
						if(parent!= null && "Syslog".equalsIgnoreCase(parent.getName()))
						{
							String ipVal = parent.getAttributeValue("ip");
							if("Unconfigured Devices".equalsIgnoreCase(ipVal))
							{
								break;
							}
						}
						
						if("Dev".equals(ele.getName()))
						{
							value = ele.getAttributeValue("policy");
						}
						break;
				
				case 7  :
							if("Dev".equals(ele.getName()))
								value = ele.getAttributeValue("int");
							
							break;
							
				case 8 :
							if("Dev".equals(ele.getName()))
								value = ele.getAttributeValue("ext");
							
							break;

				case 9 :
							if("Dev".equals(ele.getName()))
								value = ele.getAttributeValue("Id");
							
							break;

    			
    		} 
    		return value;
    	
    }


	/**
	 * Clears isValid, waits on this model's monitor until reloadCount drops to zero, then sets
	 * isValid again; an interruption is swallowed and the wait resumes.
	 */
	public void stopLoading()  {
		
		isValid = false;
		synchronized (this)  {
			while (reloadCount > 0) {
			try  {
		    	wait();
					}
			catch (InterruptedException ie)  {}  
		    }
		}
		isValid = true;
	}


    public void reloadChildren(Object node)  {
		synchronized (this) {
				reloadCount++;
				// the children are read from the loaded document, so the reload ends at once
				reloadCount--;
				// Wakes any thread in stopLoading so it rechecks reloadCount.
				notifyAll();
				}
    }
	
	public String getPath(Object o) {
		return o.toString();
	}
	
	public TreePath getPathLoading(Object node) {
		
		if(node instanceof Element) {
			return new TreePath(Utilities.getPathFromRoot((Element)node).toArray());
		}
		return null;
	}

    /**
     * Only VDev elements are leaves, so other elements stay expandable even with no children; a
     * non-Element node is logged and treated as a non-leaf.
     */
    public boolean isLeaf(Object node) {
		if(node instanceof Element) {
			Element domNode = (Element)node;
			return ("VDev".equals(domNode.getName()));
		}
		else	{
			System.out.println("expected Element. Rcvd "+node.getClass());
			return false;
		}
    }
	
	/**
	 * Scans root, regional, syslog and device levels. A device matches when its uId equals devID,
	 * or, when its type equals devType, when devID equals its int, ext or Id attribute.
	 */
	public Element getDeviceNode(String devID, String devType)
	{
		Element reqdNode   = null;
		Element root = (Element) getRoot();
		
		Iterator regChildren = (root.getChildren()).iterator();
		while(regChildren.hasNext())
		{
			Element regional = (Element)regChildren.next();
			Iterator sysChildren = regional.getChildren().iterator();

			while(sysChildren.hasNext())
			{
				Element syslog = (Element)sysChildren.next();

				Iterator devChildren = syslog.getChildren().iterator();
				nextDevice:
				while(devChildren.hasNext()) 
				{
					Element device 		= (Element)devChildren.next();
					String uniqueId = device.getAttributeValue(("uId"));

					if(devID.equals(uniqueId)) 
					{
						reqdNode = device ;
						// Leaves only this syslog's device loop; the outer loops keep scanning, so
						// a match under a later syslog replaces this one.
						break nextDevice;
					}
					
					String type = device.getAttributeValue("type");
					
					if(type.equals(devType) == true)
					{
						String intIP = device.getAttributeValue("int");

						String extIP = device.getAttributeValue("ext");
						
						String uID = device.getAttributeValue("Id");
						
						 if(devID.equals(intIP) || devID.equals(extIP) || devID.equals(uID))
						 {
						 reqdNode = device;
						 break nextDevice;
						 }
						
						else
						{
							continue nextDevice;
						}

					}
					else 
				 	{
						continue nextDevice;
					}

				}
				
			}
		}


	return reqdNode;

	}

}
