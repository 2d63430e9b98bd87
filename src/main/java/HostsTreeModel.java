/*
 * Presents a JDOM tree of Regional, Syslog and Host elements as a ten-or-more-column tree table in
 * which only Host elements are leaves and carry per-column data. getValueAt reads each cell from
 * element attributes, and for a Host's column 0 it packs the ancestors' ip values and the host
 * attributes into one tilde-separated string. The editing table splits that string to address
 * commands. getHostNode walks the same three-level hierarchy to find a host by its uId attribute.
 */
import java.util.Iterator;

import org.jdom.Element;

public class HostsTreeModel extends DeviceTreeModel
{
	/**
	 * Ten column types, indexed like getValueAt's cases; column 0 is TreeTableModel
	 * so the tree draws there, and column 4 is Boolean so monitoring renders as a check box.
	 * getColumnClass therefore accepts only columns 0 to 9.
	 */
	static protected Class[]  colTypes = new Class [] {
			TreeTableModel.class,
			String.class,
			String.class,
			String.class,
			Boolean.class,
			String.class,
			String.class,
			String.class,
			String.class,
			String.class,
	};

	public HostsTreeModel(Element e)
	{
		super(e);
	}

	public Class getColumnClass(int column)
	{
		return colTypes[column];
	}

	public int getColumnCount()
	{
		return Constants.HOST_TABLE_COLS.length; 
	}

	public String getColumnName(int column)
	{
		return Constants.HOST_TABLE_COLS[column]; 
	}


	/**
	 * Climbs parents until an element named Regional (or null) is reached, then joins ten fields,
	 * each followed by "~": regional ip, parent ip (or "N/A" with no parent), host ip, name, user,
	 * a literal "-", type, bii, uId, loc. For example, parents with ip R and S and a host with ip
	 * H give "R~S~H~name~user~-~type~bii~uId~loc~". The first three fields must stay in this order
	 * because HostsTreeTable reads them by position.
	 */
	protected Object getDeviceDetails(Element ele, Object value)
	{
		Element device = ele;		
		Element syslogNode = ele.getParentElement();		
		String syslogIP = syslogNode != null ? syslogNode.getAttributeValue("ip") : "N/A";
		value = ele.getAttributeValue("uId");
		for(;;) 
		{
			if(device == null || "Regional".equals(device.getName())) 
			{
				break;
			} 
			device = device.getParentElement();
		}
		String regionalIP = device.getAttributeValue("ip");
		StringBuffer details = new StringBuffer();
		details.append(regionalIP).append("~").
			append(syslogIP).append("~").
			append(ele.getAttributeValue("ip")).append("~").
			append(ele.getAttributeValue("name")).append("~").
			append(ele.getAttributeValue("user")).append("~").
			append("-").append("~").
			append(ele.getAttributeValue("type")).append("~").
			append(ele.getAttributeValue("bii")).append("~").
			append(ele.getAttributeValue("uId")).append("~").
			append(ele.getAttributeValue("loc")).append("~");

		return details.toString();
	}

	public Object getValueAt(Object node, int column)
	{
		if(node == null) return "";

		Element ele = (Element) node;
		Object value = null;
		switch (column)
		{
			// Column 0 carries each row's label: the packed details for a Host, the ip for a
			// Regional, "parentIp~ownIp" for a Syslog and the element name for any other element.
			case 0: //Hosts details
				if("Host".equals(ele.getName())) 
				{		
					value = getDeviceDetails(ele, value);
				}
				else if("Regional".equals(ele.getName()))
				{
					value = ele.getAttributeValue("ip");
				}
				else if("Syslog".equals(ele.getName()))
				{
					Element regNode = ele.getParentElement();		
					String regIP = regNode != null ? regNode.getAttributeValue("ip") : "N/A";
					value = regIP + "~" + ele.getAttributeValue("ip");
				}
				else
				{
					value = ele.getName();
				}
				break;
			case 1: //Type
				if("Host".equals(ele.getName())) 
				{
					value = ele.getAttributeValue("type");
				}
				else if("Syslog".equalsIgnoreCase(ele.getName()))
				{
					value = "Syslog Collector";
				}
				break;
			case 2: //Location
				if("Host".equals(ele.getName())) 
				{
					value = ele.getAttributeValue("loc");
				}
				break;
			case 3: //Licence
				if("Host".equals(ele.getName())) 
				{
					value = ele.getAttributeValue("lic");
					value = resolveLicenseStatus(value.toString());
				}
				break;
			case 4: //Monitoring
				if("Host".equals(ele.getName())) 
				{
					// Produces the Boolean that column 4 needs for its check box.
					value =  resolveMonStatus(ele.getAttributeValue("mon").toString());
				}
				break;
			case 5: //Applied Groups
				if("Host".equals(ele.getName())) 
				{
					String grps = ele.getAttributeValue("grps");
					if(grps != null)
					{
						grps = grps.trim();
						int len = grps.length();
						// Drops one trailing comma after trimming, so " a,b, " becomes "a,b".
						// "a,," becomes "a,", and an empty string stays empty.
						value = (len > 0 && grps.charAt(len - 1) == ',') ?  grps.substring(0, len - 1) : grps;
					}
				}
				break;

			case 6: //Applied Policy
				if("Host".equals(ele.getName())) 
				{
					value = ele.getAttributeValue("policy");
				}
				break;
			case 7: //Host Name
				if("Host".equals(ele.getName())) 
				{
					value = ele.getAttributeValue("name");
				}
				break;
			case 8: //IP Address
				if("Host".equals(ele.getName())) 
				{
					value = ele.getAttributeValue("ip");
				}
				break;


			case 9: //User Name
				if("Host".equals(ele.getName())) 
				{
					value = ele.getAttributeValue("user");
				}
				break;

			case 10: //BII Status
				if("Host".equals(ele.getName())) 
				{
					value = ele.getAttributeValue("bii");
				}
				break;

			default: 
				// nop
		}
		// Non-Host elements leave value null for every column except 0, and Syslog also fills
		// column 1. HostsTreeTable treats a null cell as not editable.
		return value;
	}


	/**
	 * Only Host elements are leaves, so Regional and Syslog nodes always show as expandable, even
	 * with no children.
	 */
	public boolean isLeaf(Object node)
	{
		if(node instanceof Element) 
		{
			Element domNode = (Element) node;			
			return "Host".equals(domNode.getName());
		} 
		System.out.println("expected Element. Rcvd " + node.getClass());
		return false;
	}

	/**
	 * Looks three levels below the root (root children, then their children, then theirs) for an
	 * element whose uId equals hostID. hostID must not be null. The method returns null when
	 * nothing matches.
	 */
	public Element getHostNode(String hostID)
	{
		Element reqdNode = null;
		Element root = (Element)getRoot();

		for(Iterator regChildren = root.getChildren().iterator();regChildren.hasNext();) 
		{
			Element regional = (Element) regChildren.next();
			for(Iterator sysChildren = regional.getChildren().iterator();sysChildren.hasNext();) 
			{
				Element syslog = (Element)sysChildren.next();
				for(Iterator devChildren = syslog.getChildren().iterator();devChildren.hasNext();) 	
				{
					Element device = (Element)devChildren.next();
					String uniqueId = device.getAttributeValue("uId");
					if(hostID.equals(uniqueId)) 
					{
						reqdNode = device;
						break;
					}
				}
			}
		}
		return reqdNode;
	}

}
