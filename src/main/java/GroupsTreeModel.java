/*
 * Serves a JDOM document to a tree table: a Regional element shows the Group elements under its
 * Groups child, a Group shows its children, and only Dev elements are leaves. Column 0 renders
 * each element as a "~"-joined text record and column 1 as a monitoring flag. Columns 2 to 8 hold
 * details for primary devices, looked up in the host and device tree models of other managers.
 * Writing column 1 rewrites "mon" or "Status" attributes down through a group, and reloadCount,
 * guarded by the model's monitor, lets stopLoading wait for pending reloads.
 */
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;

import org.jdom.Element;

public class GroupsTreeModel extends AbstractTreeTableModel 
{
	/**
	 * Column classes by index: column 0 is the tree column, column 1 the Boolean monitoring check
	 * box, the rest text. getColumnClass indexes this array directly, so it must cover every
	 * column in Constants.GROUPS_TABLE_COLS.
	 */
	protected static Class[]  cTypes = {TreeTableModel.class, 
		Boolean.class, 
		String.class,
		String.class,
		String.class,
		String.class,
		String.class,
		String.class,
		String.class};
	
	/**
	 * Cleared by stopLoading while it waits for reloads and set again when they are done.
	 */
	protected boolean isValid;
	/**
	 * Number of reloads in progress; changed and read only under the model's monitor so
	 * stopLoading can wait on it.
	 */
	int reloadCount;
	
	/**
	 * When false, Group elements hide children whose type attribute CommonUtils.isHost accepts,
	 * both in getChild and in getChildCount.
	 */
	boolean allowHost = true;
	
	public GroupsTreeModel(Element rootNode)
	{
		super(rootNode);
		
		if(Client.getInstance().isNSAOEM())
		{
			allowHost = false;
		}
	}
	
	private DeviceTreeModel getDeviceTreeModel()
	{
		DeviceManager dmgr = (DeviceManager)Client.getInstance().getManager(DeviceGroupsManager.DEVICES_TAB);
		return dmgr.getTreeModel();
	}
	
	private HostsTreeModel getHostsTreeModel()
	{
		HostsManager hmgr = (HostsManager)Client.getInstance().getManager(DeviceGroupsManager.HOSTS_TAB);
		return hmgr.getTreeModel();
	}
	
	public Object getChild(Object parent, int index) 
	{	
		Element domParent = (Element)parent;
		
		// getChild and getChildCount must agree on indexes. Both filter Group children through
		// getAllowedNodes when hosts are hidden, and both redirect a Regional to its Groups child.
		if("Group".equals(domParent.getName()) && !allowHost)
		{
			return getAllowedNodes(domParent).get(index);
		}
		else if ("Regional".equalsIgnoreCase(domParent.getName())){
			// A Regional element's own children are not shown; its Groups child supplies them, so
			// Groups never appears as a row.
			domParent = domParent.getChild("Groups");
		}
		return domParent.getChildren().get(index);
		
		
	}
	
	public int getChildCount(Object parent){
		Element domNode = (Element)parent;
		String name = domNode.getName();
		if("Regional".equals(name)){
			Element groupsNode = domNode.getChild("Groups");
			// A Regional without a Groups child counts as empty rather than failing.
			return groupsNode != null ? groupsNode.getChildren().size() : 0;
		}else if("Group".equals(domNode.getName()) && !allowHost)
		{
			return getAllowedNodes(domNode).size();
		}
		else
		{
			return domNode.getChildren().size();
		}
	}
	
	/**
	 * Builds a new list on each call in document order, so index i in getChild is the same i-th
	 * non-host child that getChildCount counted.
	 */
	private List getAllowedNodes(Element element)
	{
		List allowedList = new ArrayList();

		List lstChildren = element.getChildren();
		Iterator iter = lstChildren.iterator();
		while(iter.hasNext())
		{
			Element node = (Element)iter.next();
			
			String type = node.getAttributeValue("type");
			
			if(!CommonUtils.isHost(type))
			{
				allowedList.add(node);
			}
		}
		return allowedList;
	}
	
	public int getColumnCount()
	{
        return Constants.GROUPS_TABLE_COLS.length;
    }

	public String getColumnName(int column)
    { 
        return Constants.GROUPS_TABLE_COLS[column];
    }
	
    public Class getColumnClass(int column)
    {
        return cTypes[column];
    }
    
	/**
	 * Builds the column 0 text as fields joined by "~", the layout GroupsTreeTable.sendCommand
	 * splits. A Dev gives ip, parent group name, "-", ip of the nearest Regional ancestor, type,
	 * "-", Status; a Group gives "-", name, parent name, Regional ip, imp, impfac, sevfac. For
	 * example, a Dev with ip D1 and type UNIX in group G1 under a Regional with ip R1 gives
	 * "D1~G1~-~R1~UNIX~-~ON" when Status is ON. Other element names give just the name.
	 */
	private String getDeviceValue(Element ele)
	{
		if (ele == null)
			return "";
		
		String regServerIP = "";
		String grpName = "";
		String deviceID = "";
		String status = "";
			
		StringBuffer valBuff = new StringBuffer();
		
		if("Regional".equals(ele.getName()))
		{			
			valBuff.append("-").append("~")        // DeviceID
				   .append("-").append("~")        // Group Name
				   .append(ele.getAttributeValue("ip")).append("~")  // Regional Server IP
				   .append("-").append("~")        // Type
				   .append("-").append("~")        // Location
				   .append("-");                      //permissions  
		}
		else if("Group".equals(ele.getName()))
		{			
			String parentElement = ele.getParentElement().getName();
			Element e = ele.getParentElement();
			
			// Climbs from the parent until a Regional element is found, whose ip fills the fourth
			// field.
			while(true){ 
				if("Regional".equals(parentElement)){
					break;
				}	
				e = e.getParentElement();
				parentElement = e.getName();
			}
			regServerIP = e.getAttributeValue("ip");
			
			valBuff.append("-").append("~")         // DeviceID
			       .append(ele.getAttributeValue("name")).append("~")         // Group Name
			       .append(ele.getParentElement().getAttributeValue("name")).append("~") // Regional Severs
			       .append(regServerIP).append("~")
			       .append(ele.getAttributeValue("imp")).append("~")          // Type
			       .append(ele.getAttributeValue("impfac")).append("~")           // Location
			       .append(ele.getAttributeValue("sevfac"));                      // permissions
		}
		else if ("Dev".equals(ele.getName())) 
		{
			Element deviceNode = ele;

			Element e = deviceNode.getParentElement();
			
			while(e != null){
				if("Regional".equals(e.getName()))
					break;
			  	
				e = e.getParentElement();
			}
			
			// A Dev with no Regional ancestor gets "N/A" as its server field.
			regServerIP = e != null ? e.getAttributeValue("ip") : "N/A";
			grpName = deviceNode.getParentElement().getAttributeValue("name");
			deviceID = deviceNode.getAttributeValue("ip");
			String type = deviceNode.getAttributeValue("type");
			String location = "-";
			status =  deviceNode.getAttributeValue("Status");

			valBuff.append(deviceID).append("~")
			       .append(grpName).append("~")
			       .append("-").append("~")
			       .append(regServerIP).append("~")
			       .append(type).append("~") // Type
			       .append(location).append("~") //Location
			       .append(status);			
		}
		else
			valBuff.append(ele.getName());
		return valBuff.toString();
	}
	
	/**
	 * Returns TRUE or FALSE for "ON" or "OFF" in a primary Dev's mon attribute or a Group's Status
	 * attribute, and "-" for any other value. Secondary devices (ip containing a backslash) and
	 * all other elements give null.
	 */
	private Object getMonStatusValue(Element ele)
	{
		if (ele == null)
		{
		 	return Boolean.FALSE;
		}
		
		Object obj = null;
		String nodeName = ele.getName();
		
		// Check whether the given node is devicenode.
		if ("Dev".equals(nodeName))
		{
			String primaryDevice = ele.getAttributeValue("ip"); 
			if (primaryDevice.indexOf("\\") == -1) // To get the primary device only.
			{
				String value = ele.getAttributeValue("mon");
				
				if("ON".equals(value)) // Check the attribute value.
					obj = Boolean.TRUE;
				else if("OFF".equals(value)) // Check the attribute value.
					obj = Boolean.FALSE;
				else
					obj = "-";
			}
		}
		else if("Group".equals(nodeName))
		{
			String value = ele.getAttributeValue("Status"); // Check the attribute value.
			if("ON".equals(value))
				obj = Boolean.TRUE;
			else if("OFF".equals(value))
				obj = Boolean.FALSE;
			else
				obj = "-";
		}
		
		return obj;
	}
	
	/**
	 * Propagates a status downward. A Group stores it in Status and passes it to every child, so
	 * nested groups and their devices follow. A Dev changes mon only when it is primary and mon is
	 * not "NONE", so devices marked "NONE" keep it.
	 */
	private void setMonStatus(Element ele, String statusStr)
	{
		String nodeName = ele.getName();
		
		if ("Dev".equals(nodeName)) // check whether the selected node is device node
		{
			String primaryDevice = ele.getAttributeValue("ip"); 
			if (primaryDevice.indexOf("\\") == -1 && !"NONE".equals(ele.getAttributeValue("mon")))// check for only the main device
			{
				ele.setAttribute("mon", statusStr); // set status of the main device as the monitoring status
			}
		}
		else if("Group".equals(nodeName))
		{
			ele.setAttribute("Status", statusStr);
			
			Iterator groupChildren = ele.getChildren().iterator();
			while(groupChildren.hasNext()) // Loop thru the childrens   	
			{      
				Element child = (Element)groupChildren.next();
				setMonStatus(child, statusStr); // recursive call to set the status
			}         
		}
	}
	
	public boolean isDeviceNode(Element ele)
	{ 
		if (ele != null && "Dev".equalsIgnoreCase(ele.getName())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Drops one trailing comma from a group list, e.g. "G1,G2," becomes "G1,G2"; a string without
	 * one is returned as is.
	 */
	private String getGroupsNames(String grpsStr)
	{
		if(grpsStr.endsWith(","))
		{
			grpsStr = grpsStr.substring(0, grpsStr.length() - ",".length());
		}
		return grpsStr;
	}
	
	/**
	 * Columns 0 and 1 come from getDeviceValue and getMonStatusValue. Columns 2 to 8 are filled
	 * only for primary Dev elements. Their ip and type pick a node from the hosts tree model when
	 * Utilities.isHost accepts the type, or from the devices tree model otherwise, and that node's
	 * attributes supply the cell. Every other element yields an empty string.
	 */
	public Object getValueAt(Object node, int column)
	{
		Element ele = (Element) node;
		Object obj = null;

		boolean isHostNode = false;
		
		if (column == 0)
			obj = getDeviceValue(ele);
		else if (column == 1)
			obj = getMonStatusValue(ele);
		else 
		{
			String deviceIP = "";

			if (isDeviceNode(ele))
			{ 
				deviceIP = ele.getAttributeValue("ip");
				if (deviceIP.indexOf("\\") == -1) // To get the Primary Device
				{
					String grpsStr;
					String devType = ele.getAttributeValue("type"); 
					
					isHostNode = Utilities.isHost(devType);
					
					if(isHostNode)
					{
						Element hostNode = getHostsTreeModel().getHostNode(deviceIP);
						
						// Reset so that a host the hosts model does not know yields an empty cell
						// rather than the ip.
						deviceIP = "";
						
						if (hostNode != null)
						{
							if (column == 2)
							{
								deviceIP = devType; // Type
							}
							else if (column == 3)
							{
								deviceIP = hostNode.getAttributeValue("loc"); // Location
							}
							else if (column == 4)
							{
								deviceIP = hostNode.getAttributeValue("uId"); 
							}
							else if(column == 5)
							{
								deviceIP = hostNode.getAttributeValue("name");
								
							}
							else if(column == 6 || column == 7)
							{
								deviceIP = "-";
							}
							else if (column == 8)
							{
								grpsStr = hostNode.getAttributeValue("grps");
								deviceIP = getGroupsNames(grpsStr);
							}
						}
					}
					else if (!isHostNode)
					{
						Element deviceNode = getDeviceTreeModel().getDeviceNode(deviceIP, devType);
						
						deviceIP = "";
						
						if (deviceNode != null)
						{
							if (column == 2)
							{
								deviceIP = devType; // Type
							}
							else if (column == 3)
							{
								deviceIP = deviceNode.getAttributeValue("loc"); // Location
							}
							else if (column == 4)
							{
								deviceIP = deviceNode.getAttributeValue("int"); // Internal IP
							}
							else if(column==5)
							{
								deviceIP = "-";
							}
							else if (column == 6)
							{
								deviceIP = deviceNode.getAttributeValue("ext"); // External IP
							}
							else if (column == 7)
							{
								deviceIP = deviceNode.getAttributeValue("Id"); // Id
							}
							else if (column == 8)
							{
								grpsStr = deviceNode.getAttributeValue("grps");
								deviceIP = getGroupsNames(grpsStr);
							}
						}
					}
					else
						deviceIP = "";
				}
				else
					deviceIP = "";
			}
			obj = deviceIP;
		} 
		return obj;
	}
	
	/**
	 * Only column 1 is written: the Boolean becomes "ON" or "OFF" and setMonStatus applies it to
	 * the element and, for a group, its subtree. Other columns are ignored.
	 */
	public void setValueAt(Object aValue, Object node, int column) {
		if (!(node instanceof Element)) {
			throw new ClassCastException("GroupsTreeModel supports only Element objects");
		}
		Element elem = (Element) node;
		if (column == 1) {
			String statusStr = ((Boolean)aValue).booleanValue() ? "ON" : "OFF";
			setMonStatus(elem, statusStr);
		}
	}
	
	/**
	 * Blocks the caller until reloadCount drops to zero; reloadChildren calls notifyAll after each
	 * change. An interrupt is ignored and the loop waits again.
	 */
	public void stopLoading()
	{        
		isValid = false;
		synchronized(this) 
		{
			while (reloadCount>0) 
			{
				try 
				{
					this.wait();
				} 
				catch (InterruptedException ie) 
				{
				}
			}
		}
		isValid=true;
	}
	
	/**
	 * Counted under the model's lock, which stopLoading also waits on. The children are read from
	 * the loaded document, so the reload ends at once and wakes stopLoading.
	 */
	public void reloadChildren(Object node)
	{        
		synchronized(this) 
		{
			reloadCount++;
			reloadCount--;
			this.notifyAll();
		}
	}

	public String getPath(Object node)
	{
		return node.toString();
	}
	
	/** Return the path for the given node
	 * @param node Element for which path has to be found
	 */
	public TreePath getPathLoading(Object node) {
		// A node that is not an Element has no path and gives null. The "Groups" element, which
		// the view skips, is dropped: [root, Regional, Groups, Group] becomes [root, Regional, Group].
		if (node instanceof Element) {
			List path = Utilities.getPathFromRoot((Element)node);
			if (path.size() > 2) path.remove(2);
			return new TreePath(path.toArray());
		}
		else {
			return null;
		}             
	}

	/**
	 * Only Dev elements are leaves, so empty groups and regionals still show as expandable.
	 */
	public boolean isLeaf(Object node) {
		if (node instanceof Element) {
			Element domNode = (Element)node;
			return "Dev".equals(domNode.getName());
		}
		else {
			System.out.println("expected Element. Rcvd " + node.getClass());
			return false;
		}

	}
}
