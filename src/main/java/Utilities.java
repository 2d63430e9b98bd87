import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdom.Element;

/**
 * Description: It Contains Common Utilities Methods to provide Icons, Buttons,
 * 				Labels, Panels and Applet helpers
 * Class Name: Utilities.java
 * 
 */
public class Utilities {
	/**
	 * Get Image specified by Name
	 * @param imageName
	 * @return
	 */
	public static ImageIcon getImageIcon(String imageName) {		
		return CommonUtils.getImageIcon(imageName);
	}
	
	/**
	 * Get Icon for Report Type Specified
	 * @param text
	 * @return
	 */
	public static ImageIcon getIconForReportType(String text) {		
		String imgFile="";
		// Report names are matched ignoring case, and a bare "PDF" also gets the PDF icon.
		if ("HTML Report".equalsIgnoreCase(text)) {
			imgFile = "html_normal.gif";
        } else if ("Text Report".equalsIgnoreCase(text)) {
            imgFile = "text_normal.gif";
        } else if ("MS-Word Report".equalsIgnoreCase(text)) {
            imgFile = "word_normal.gif";
        } else if ("MS-Excel Report".equalsIgnoreCase(text)) {
            imgFile = "excel_normal.gif";
        }else if ( "PDF Report".equalsIgnoreCase(text) || "PDF".equalsIgnoreCase(text) ) {
            imgFile = "pdf_normal.gif";
        } else if ("MHTML Report".equalsIgnoreCase(text)) {
            imgFile = "mhtml_normal.gif";
         }
		
		return getImageIcon(imgFile);
	}
	
	 /**
 	 * Get Icon for Managers Specified
 	 * @param mgrRole
 	 * @return
 	 */
 	public static Icon getManagerIcon(String mgrRole)
	{
		String imgFile = null;
		if("Event Viewer".equals(mgrRole)) {
			imgFile = "EventManager_icon.gif";			
		}
		else if("Profiles".equals(mgrRole)) {
			imgFile = "ProfileManager_icon.gif";
		}
		else if("Alerts".equals(mgrRole))
			imgFile = "AlertManager_icon.gif";
		else if("Forensics".equals(mgrRole))
			imgFile = "Forensic_icon.gif";
		else if("Devices/Hosts".equals(mgrRole))
			imgFile = "DeviceGroupManager_icon.gif";
		else if(DeviceGroupsManager.GROUPS_TAB .equals(mgrRole))
			imgFile = "group_icon.gif";
		else if(DeviceGroupsManager.DEVICES_TAB .equals(mgrRole))
			imgFile = "firewall_icon_enabled.gif";
		else if(DeviceGroupsManager.HOSTS_TAB .equals(mgrRole))
			imgFile = "DeviceManager_icon.gif";
		else if("Topology".equals(mgrRole)) 
			imgFile = "topology_icon.gif";
		
		// Role names are matched with case; an unmatched role returns null without an image
		// lookup.
		if(imgFile != null)
			return getImageIcon(imgFile);					 
		else
			return null;
	}

	/**
	 * Get Tab Font
	 * @return
	 */
	public static Font getTabbedPaneFont() {
		return new Font("Arial", Font.BOLD, 12);
		
	}
		
	/**
	 * Normalizes Config Line by filling empty fields with "-"
	 * @param cgLine
	 */
	public static String normalizeConfigLine(String cgLine) {
		// Only empty fields between two separators are filled, so "a~~b" becomes "a~-~b". A
		// leading or trailing empty field is left as it is.
		return getNormalizeLine(cgLine, "~", "~~");
	}
	
	/**
	 * Normalize Line if it contains Multiple elements mentioned by FIlter Symbol
	 * @param cgLine
	 * @param tokenSep
	 * @param rpToken
	 * @return
	 */
	public static String getNormalizeLine(String cgLine, String tokenSep,String rpToken) {
		StringBuffer replacement = new StringBuffer();
		replacement.append(tokenSep).append("-").append(tokenSep);
		// Looping is needed because replaceAll does not overlap matches. "a~~~b" becomes "a~-~~b"
		// after one pass and "a~-~-~b" after the second. The replacement must never contain
		// rpToken, or the loop never ends.
		while(cgLine.indexOf(rpToken)!= -1){
		    // rpToken is a regular expression, and tokenSep is read as replacement text, so "$" or
		    // "\" in it has special meaning.
		    cgLine =  cgLine.replaceAll(rpToken, replacement.toString());
		}
		return cgLine;
	}

	/**
	 * Get All path from root
	 * @param node
	 * @return
	 */
	public static List getPathFromRoot(Element node)
	{
		// The list runs from the topmost ancestor down to node; a null node gives an empty list.
		List nodes = new ArrayList();
		while(node != null) {
			nodes.add(node);
			node = node.getParentElement();
		}
		Collections.reverse(nodes);
		return nodes;
	}

	/**
	 * Gets device name for display based on perspective
	 * @param node
	 * @return String
	 */
	public static String getDeviceDisplayName(Element node, boolean groupsPerspective) 
	{
		String dispName = null;
		String nodeName = node.getName();
		if("Regional".equals(nodeName) || "Syslog".equals(nodeName))
		{
			// For these nodes the ip attribute is used as a resource key, not shown directly.
			dispName = UIResources.getString(node.getAttributeValue("ip")); 
		}
		else if("Dev".equals(nodeName))
		{
			// Devices show their IP in the groups view and their uId otherwise.
			dispName = node.getAttributeValue(groupsPerspective ? "ip" : "uId");
		}
		else if("VDev".equals(nodeName) ||
				"Group".equals(nodeName))
		{			
			dispName = node.getAttributeValue("name");
		} 
		else if("Host".equals(nodeName))
		{ 
			dispName = node.getAttributeValue("uId");
		} 
		else
			dispName = nodeName;
		
		return dispName;
	}
	
	/**
	 * 	Creates label with text bold
	 * @param text
	 * @return
	 */
	public static JLabel createBoldLabel(String text)
	{	
		return createBoldLabel(text, "b");
	}

	/**
	 * 	Creates label with text bold
	 * @param text
	 * @param boldType
	 * @return
	 */
	public static JLabel createBoldLabel(String text, String boldType)
	{	
		return CommonUtils.createBoldLabel(text, boldType);
	}

	/**
	 * Creates Button with Help icon
	 * For Dialog
	 * @param listener
	 * @return
	 */
	public static JButton createHelpButton(ActionListener listener)
	{
		// The help button shows only its icon, with no text.
		return createButton("help_trans.gif", "Help", listener, false);
	}

	/**
	 * Creates Button with No image Text Specified
	 * @param label
	 * @param listener
	 * @return
	 */
	public static JButton createButton(String label, ActionListener listener)
	{
		return CommonUtils.createButton(label, listener);
	}
	
	/**
	 * Creates Button with image and Text Specified
	 * @param imgName
	 * @param name
	 * @param listener
	 * @return
	 */
	public static JButton createButton(String imgName, String name, 
										ActionListener listener)
	{	
		return createButton(imgName, name, listener, true);
	}

	/**
	 * Creates Button with image and Text Specified if specified 
	 * @param imgName
	 * @param name
	 * @param listener
	 * @param showName
	 * @return
	 */
	public static JButton createButton(String imgName, String name, 
										ActionListener listener, 
										boolean showName)
	{
		return CommonUtils.createButton(imgName, name, listener, showName);
	}
	
	/**
	 * sets the table color
	 * @param table
	 */
	public static void setTableColor(JTable table)
	{
		CommonUtils.setTableColor(table);
	}

	/**
	 * Gets scroller for specified Table
	 * @param table
	 * @return
	 */
	public static JScrollPane getScrollerForTable(JTable table)
	{
		return CommonUtils.getScrollerForTable(table);
	}	
	
	/**
	 * Normalize File Path
	 * @param filePath
	 * @return
	 */
	public static String normalizeFilePath(String filePath)
	{
		return CommonUtils.normalizeFilePath(filePath);
	}
	
	/**
	 * Reads File and converts to string
	 * @param filePath
	 * @return
	 */
	public static String readConfigFile(String filePath)
	{
		return CommonUtils.readConfigFile(filePath);
	}

	/**
	 * Gets details read from configuration file
	 * @param cfgFile
	 * @return
	 */
	public static List getConfigDetails(String cfgFile)
	{
		return CommonUtils.getConfigDetails(cfgFile);
	}

	/**
	 * Checks whether it is host or device
	 * @param devType
	 * @return
	 */
	public static boolean isHost(String devType)
	{
		return CommonUtils.isHost(devType);
	}

	/**
	 * Parses CFG Data
	 * @param data
	 * @param delim
	 * @return
	 */
	public static List tokenizeCFGData(String data, String delim)
	{
		return CommonUtils.tokenizeCFGData(data, delim);
	}
	
	public static List tokenizeCFGData(String data)
	{
		return tokenizeCFGData(data, "~");
	}

	/**
	 * Check for whether is licensed or not
	 * @param node
	 * @return boolean
	 */
	public static boolean isLicensed(Element node)
	{
		// A missing attribute counts as licensed. Only "No" in any case, "-2" and "0" mean
		// unlicensed.
		String licInfo = node.getAttributeValue("lic");
		return !("No".equalsIgnoreCase(licInfo) ||
					"-2".equals(licInfo) || "0".equals(licInfo));
	}

	/**
	 * Shows Legends for Each Event Color Id from Constants Class
	 * @param bPopup
	 * @return
	 */
	public static JPanel getEventSeverityLegend(boolean bPopup)
	{
		JPanel pnlLegend = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnlLegend.setBackground(Constants.ESA_THEME_COLOR);
    	pnlLegend.setOpaque(true);
		// The array holds label and image name pairs in turn. Stepping by 2 to length-1 ignores a
		// trailing unpaired entry, so length 6 uses i = 0, 2 and 4.
		for (int i = 0; i < Constants.eventSeverityImages.length - 1; i += 2) {		
			JLabel lbl = new JLabel(Constants.eventSeverityImages[i]);
			// bPopup picks black text and otherwise white; the blue background is overridden by
			// the header toolbar.
			lbl.setForeground(bPopup ? Color.BLACK : Color.WHITE);
			ImageIcon icon = getImageIcon(Constants.eventSeverityImages[i + 1]);
			if (icon != null) {
				lbl.setIcon(icon);
			}
			pnlLegend.add(lbl);
		}
		return pnlLegend;		
	}

	/**
	 * Joins collection into a string with seperator specified
	 * @param coll
	 * @param seperator
	 * @return
	 */
	public static String joinCollection(Collection coll, String seperator)
	{
		return CommonUtils.joinCollection(coll, seperator);
	}
	
	/**
	 * Creates Image panel for dialog
	 * @return
	 */
	public static JPanel createImagePanel() 
	{
		return CommonUtils.createImagePanel();
	}

	/**
	 * Gets Image for header panel
	 * @param header
	 * @param imageName
	 * @return
	 */
	public static JComponent getHeaderPanel(String header, String imageName)
	{
		return CommonUtils.getHeaderPanel(header, imageName);
	}

	/**
	 * Gets Image for header panel with command button
	 * @param header
	 * @param imageName
	 * @param cmdHelp
	 * @return
	 */
	public static JComponent getHeaderPanelWithHelp(String header, String imageName, JButton cmdHelp)
	{
		return CommonUtils.getHeaderPanelWithHelp(header, imageName, cmdHelp);
	}

	/**
	 * Shows client Side Massage
	 * @param applet
	 * @param msg
	 */
	public static void showMesgToUser(JApplet applet, String msg)
	{
		CommonUtils.showMesgToUser(applet, msg);
	}
	
	/**
	 * Creates Note component with given text, font and background color
	 * @param noteStr
	 * @param font
	 * @param bgColor
	 */
	public static JComponent setNoteText(String noteStr, Font font, Color bgColor) {
		return CommonUtils.setNoteText(noteStr, font, bgColor);
	}
	
	/**
	 * Gets Applet URL Server
	 * @return
	 */
	public static URL getAppletServer() {
		URL urlSvr = null;
		JApplet applet = Client.getInstance();
		// The result is null when there is no Client instance.
		if(applet != null) {
			urlSvr = applet.getCodeBase();
		}
		return urlSvr;
	}
	
	/**
	 * Provides Applet object if applet is present
	 * @param appletName
	 * @return
	 */
	public static JApplet getApplet(String appletName)
	{
		JApplet applet = null;
		// Only "ui-client" is recognised, ignoring case. Any exception from the lookup leaves the
		// result null.
		if ("ui-client".equalsIgnoreCase(appletName)) {
			try{
				applet = Client.getInstance();
			}
			catch(Exception ex){
				//applet is not there
			}
		}		
		return applet;
	}
	
	/**
	 * Provides Parameter value for specifed name for specifed applet
	 * @param appletName
	 * @param paramName
	 * @return String
	 */
	public static String getAppletParam(String appletName, String paramName) 
	{
		String paramValue = null;
		JApplet applet = getApplet(appletName);
		// The result is null when there is no applet or it has no such parameter.
		if (applet != null)
			paramValue = applet.getParameter(paramName);
		
		return paramValue;
	}
		
	/**
	 * Get URL from appletpath Append to the code Base
	 * @param resourcePath
	 * @return
	 * @throws MalformedURLException
	 */
	public static URL constructURL(String resourcePath)
			throws MalformedURLException {
		String urlStr = Client.getInstance().getCodeBase().toExternalForm();
		// Searching from length-2 skips the trailing slash of the code base, so the last directory
		// is dropped: ".../app/lib/" gives ".../app". resourcePath should therefore begin with
		// "/". A Client instance must exist, because unlike getAppletServer there is no null
		// check.
		int index = urlStr.lastIndexOf('/', urlStr.length() - 2);
		StringBuffer newURL = new StringBuffer(urlStr.substring(0, index));
		newURL.append(resourcePath);
		return new URL(newURL.toString());
	}

	/**
	 * Returns input stream for specified resource path
	 * @param resourcePath
	 * @return
	 */
	public static InputStream getResourceAsStream(String resourcePath)
	{
		return CommonUtils.getResourceAsStream(resourcePath);
	}
	
	/**
	 * Converts String to Long Monitor Id
	 * @param monID
	 * @return
	 */
	public static long convertStringToLong(String monID){
		return CommonUtils.convertStringToLong(monID);
	}
	
	/**
	 * Get Header ToolBar for Event Viewer or Monitoring
	 * With Event Colors and Refresh Options and Note
	 * @param cmbBox
	 * @param btn
	 * @param lblNote
	 * @return
	 */
	public static JComponent getHeaderToolBarForEViewerNMonitoring(JComboBox cmbBox, JButton btn, JLabel lblNote)
	{
		JPanel pnlCmds = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		Dimension dim = pnlCmds.getMinimumSize();
		pnlCmds.setMinimumSize(setDimensionForComponent(dim.width,30));
		pnlCmds.add(createBoldLabel(UIResources.getString("Refresh") + ":"));
		pnlCmds.add(cmbBox);
		pnlCmds.add(btn);
		pnlCmds.add(Box.createHorizontalStrut(5));
		
		JPanel pnlNote = new JPanel();
		dim = pnlNote.getMinimumSize();
		pnlNote.setMinimumSize(setDimensionForComponent(dim.width,30));
		// The given label is changed in place: its text and icon are replaced.
		lblNote.setText(UIResources.getString("lblEventsTable"));
		ImageIcon icon = getImageIcon("delivery_icon.gif");
		if(icon != null){
			lblNote.setIcon(icon);	
		}
		pnlNote.add(lblNote);
		pnlNote.setBackground(Constants.TOOLBAR_BGCLR);
		JPanel pnlEventSeverityLegends = getEventSeverityLegend(true);
		dim = pnlEventSeverityLegends.getMinimumSize();
		pnlEventSeverityLegends.setMinimumSize(setDimensionForComponent(dim.width,30));
		JPanel pnlOptions = new JPanel(new BorderLayout());
		pnlOptions.add(pnlEventSeverityLegends,BorderLayout.WEST);
		// With no constraint the note goes to the centre, between the legend and the refresh
		// controls.
		pnlOptions.add(pnlNote);
		pnlOptions.add(pnlCmds,BorderLayout.EAST);
		pnlEventSeverityLegends.setBackground(Constants.TOOLBAR_BGCLR);
		pnlOptions.setBackground(Constants.TOOLBAR_BGCLR);
		pnlEventSeverityLegends.setBackground(Constants.TOOLBAR_BGCLR);
		pnlCmds.setBackground(Constants.TOOLBAR_BGCLR);
		// Fixes the preferred size at the size computed once all parts are added.
		pnlOptions.setPreferredSize(pnlOptions.getPreferredSize());
		return pnlOptions;  
	}
	/**
	 * Set PreferredSize to the Components
	 * @param prefWidth
	 * @param prefHeight
	 * @return
	 */
	public static Dimension setDimensionForComponent(int prefWidth, int prefHeight){
		return new Dimension(prefWidth,prefHeight);					 
	}
	
	/**
	 * Sets column Width for Table Column
	 * @param table
	 * @param width
	 * @param col
	 */
	public static void setColumnWidthForTable(JTable table, int width, int col){
		TableColumn column = table.getColumnModel().getColumn(col);
		TableCellRenderer headerRenderer = column.getHeaderRenderer();
		if (headerRenderer == null) {
			headerRenderer = table.getTableHeader().getDefaultRenderer();
		}
		Object headerValue = column.getHeaderValue();
		Component headerComp = headerRenderer.getTableCellRendererComponent(table, headerValue,	false, false, 0, col);
		// The width never falls below the header's preferred width. col is an index into the
		// column model.
		width = Math.max(width, headerComp.getPreferredSize().width);
		column.setPreferredWidth(width);
			
	}
}
