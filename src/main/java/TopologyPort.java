import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * This class implements all the options under Port in the Topology menu file
 *
 */
public class TopologyPort extends JFrame implements ActionListener {

    // Button Labels String defined for SNMP Tab
    private static final String[] SNMP_LABELS = UIResources.getStringArray("LabButtonsSNMP");

    // Array of field names of the Topological Port HelpBookMarks
    private static final String[] HELP_BOOKMARKS = UIResources.getStringArray("ArrTPortHelpBookMarks");

    // Default values for the TCP port list
    private static final String[] TCP_DEFAULT_VALUES = UIResources.getStringArray("ArrTCPValues");

    //  Item names for the port info
    private static final String[] PORT_NAMES = {"UseSNMP", "UseTCP", "UseICMP", "UseUDP"};

    // Array of field names of the Topological Methods Tab List
    private static final String[] TAB_NAMES = UIResources.getStringArray("ArrTopoTabNames");

    // Array of field names of the item 
    private static final String[] VALID_NAMES = {"community", "port"};

    // Constant represents the "COMMUNITIES" Literal
    private static final String COMMUNITIES = UIResources.getString("COMMUNITIES");

    // Constant represents the "PORTS" Literal
    private static final String PORTS = UIResources.getString("PORTS");

    //  String for the invalid characters for SNMP values
    private static final String INVALID_CHARS_4_SNMP = "@><#%&*!~()?}{\"'=-|;^`/+[],"; //NOI18N

    //  Location from which the options file is read
    private static final String PORT_FILE_LOCATION = "/cgi-bin/file.cgi?name="; //NOI18N

    //  Name of the general options file
    private static final String GENERAL_PORT_FILE = "topologyOptions.ext"; //NOI18N

    //  String is used to indicate the message to the server
    private static final String CMD_SAVE_MESSAGE = "UPDATEOPTIONS&"; //NOI18N

    //  Maximum number of TCP port
    private static final int MAX_TCP_PORT_NUMBER = 65535;

    JButton add_SNMP, edit_SNMP, delete_SNMP;
    JButton add_TCP, edit_TCP, delete_TCP;
    JButton save_Port, cancel_Port;

    // button For  Help
    JButton cmdHelp;
    JList list_SNMP;
    JList list_TCP;
    DefaultListModel listModel;
    DefaultListModel tcpListModel;
    JTextField txt_SNMP;
    JTextField txt_TCP;

    // JCheckBox for different Topology Protocols

    JCheckBox snmpBox;
    JCheckBox tcpBox;
    JCheckBox udpBox;
    JCheckBox icmpBox;

    JTabbedPane tabbedPane;
    TopologyUI topology;

    /**
     * Constructor for TopolgyPort. It sets the Title heading , tabs, isvisible
     * value to the UI.
     * @param topology Represents Topology UI - Parent frame which invokes 
     * Topology Options window
     */
    public TopologyPort(TopologyUI topology) {
        this.topology = topology;

        // Tabbed panel creation
        tabbedPane = new JTabbedPane();

        // fill in General Tab
        tabbedPane.addTab(TAB_NAMES[0], createGeneralPanel());

        // fill in SNMP Tab
        tabbedPane.addTab(TAB_NAMES[1], createSNMPCommunities());

        // fill in TCP Tab
        tabbedPane.addTab(TAB_NAMES[2], createTCP());

        // This must run after the three tab builders, because it fills the check boxes and both
        // list models that they create.
        readFileDetails();

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // Save Button creation for the Save Event
        save_Port = Utilities.createButton(SNMP_LABELS[3], this);

        // Cancel Button creation for the Cancel Event
        cancel_Port = Utilities.createButton(SNMP_LABELS[4], this);

        panel.add(save_Port);
        panel.add(cancel_Port);

        // Help Button creation
        cmdHelp = Utilities.createHelpButton(this);

        // Setting the Tabbed panel to the Content Panel with the Title to the Topolgy
        JPanel tabPnl = new JPanel(new BorderLayout());
        tabPnl.setBorder(BorderFactory.createLoweredBevelBorder());
        tabPnl.add(Utilities.getHeaderPanelWithHelp(UIResources.getString("TitleTopoOptions"), "empty.gif", cmdHelp), BorderLayout.NORTH);
        tabPnl.add(tabbedPane);
        tabPnl.add(panel, BorderLayout.SOUTH);
        getContentPane().add(tabPnl);

        // Setting the Title to the Topolgy options
        setTitle(UIResources.getString("TitleTopoOptions"));
        ImageIcon imgIco = Utilities.getImageIcon("pdtIcon.gif");
        if (imgIco != null) {
            setIconImage(imgIco.getImage());
        }
        setBounds(240, 240, 509, 372);
        // The window is shown only after its contents, title, icon and bounds are set.
        setVisible(true);
    }

    /**
     * This method will populate the SNMP Tab.
     * @return A panel which contains the SNMP stuff
     */
    public JPanel createSNMPCommunities() {

        //	Label for the new community field
        JLabel lbl_SNMP = new JLabel(UIResources.getString("LabNewCommunity"));

        // A text field for entering values like community name or tcp port value
        txt_SNMP = new JTextField(20);
        listModel = new DefaultListModel();
        list_SNMP = new JList(listModel);

        // Only one selection at a time
        list_SNMP.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Add button creation
        add_SNMP = Utilities.createButton(SNMP_LABELS[0], this);

        // Edit Button Event Creation
        edit_SNMP = Utilities.createButton(SNMP_LABELS[1], this);

        // delete button creation for the delete event
        delete_SNMP = Utilities.createButton(SNMP_LABELS[2], this);
        return setPanelLayout(lbl_SNMP, txt_SNMP, list_SNMP, add_SNMP, edit_SNMP, delete_SNMP);
    }

    /**
     * This method will set the panel for SNMP and TCP.
     */
    private JPanel setPanelLayout(JLabel lbl, JTextField txt, JList list, JButton add, JButton edit, JButton delete) {
        JPanel snmpPnl = new JPanel(new GridBagLayout());
        // One constraints object is reused for every cell, and each step changes only some fields.
        // The order of the assignments below decides every component's cell, span and insets.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 1, 1), 0, 0);
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(lbl);
        panel.add(txt);
        // The top row spans both columns: the label and field take 0.2 of the spare height, and
        // the list row below takes 0.8.
        gbc.gridwidth = 2;
        gbc.weighty = 0.2;
        snmpPnl.add(panel, gbc);

        gbc.gridy++;

        gbc.gridx = 0;
        gbc.gridwidth = 1;
        // The list spans three rows in column 0. The add, edit and delete buttons fill rows 1 to 3
        // of column 1 beside it.
        gbc.gridheight = 3;
        gbc.weighty = 0.8;
        gbc.insets.top = 1;
        gbc.insets.left = 20;
        gbc.insets.bottom = 20;

        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;

        JScrollPane scroller = new JScrollPane(list);
        scroller.setPreferredSize(list.getPreferredSize());
        snmpPnl.add(scroller, gbc);

        gbc.gridx++;
        gbc.gridheight = 1;

        gbc.fill = GridBagConstraints.CENTER;
        gbc.insets.top = 30;
        gbc.insets.bottom = 1;
        snmpPnl.add(add, gbc);

        gbc.gridy++;
        gbc.insets.top = 5;
        snmpPnl.add(edit, gbc);

        gbc.gridy++;
        gbc.insets.bottom = 20;
        snmpPnl.add(delete, gbc);
        return snmpPnl;
    }

    /**
     * This method will Create the contents of the General tab
     * @return Panel which contains the General option components
     */
    private JPanel createGeneralPanel() {
        String[] PROTOCOL_ROUTES = UIResources.getStringArray("LabProtocolRoutes");
        // Five rows hold only three boxes, so the last two rows stay empty and keep the boxes at a
        // fifth of the height each.
        JPanel generalPnl = new JPanel(new GridLayout(5, 1));
        //	JCheckBox for SNMP Protocol
        snmpBox = new JCheckBox(PROTOCOL_ROUTES[0]);

        //	JCheckBox for ICMP Protocol
        icmpBox = new JCheckBox(PROTOCOL_ROUTES[1]);

        //	JCheckBox for TCP Protocol
        tcpBox = new JCheckBox(PROTOCOL_ROUTES[2]);

        //	JCheckBox for UDP Protocol, not added to the panel
        udpBox = new JCheckBox(PROTOCOL_ROUTES[3]);

        generalPnl.add(snmpBox);
        generalPnl.add(icmpBox);
        generalPnl.add(tcpBox);
        return generalPnl;
    }

    /**
     * This method will create the TCP Tab.
     * @return Panel which contains the TCP Tab components
     */
    private JPanel createTCP() {
        // Label for the new port field
        JLabel lbl_TCP = new JLabel(UIResources.getString("LabNewTCPPort"));

        txt_TCP = new JTextField(20);
        tcpListModel = new DefaultListModel();
        list_TCP = new JList(tcpListModel);

        //	Only one selection at a time
        list_TCP.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // add button creation
        add_TCP = Utilities.createButton(SNMP_LABELS[0], this);

        //	Edit button creation
        edit_TCP = Utilities.createButton(SNMP_LABELS[1], this);

        //	Delete button creation
        delete_TCP = Utilities.createButton(SNMP_LABELS[2], this);
        return setPanelLayout(lbl_TCP, txt_TCP, list_TCP, add_TCP, edit_TCP, delete_TCP);
    }

    /**
     * This method is to read the details from the general options file.
     */
    private void readFileDetails() {
        StringBuffer readbuff = new StringBuffer();
        readbuff.append(PORT_FILE_LOCATION).append(GENERAL_PORT_FILE);
        String str = Utilities.readConfigFile(readbuff.toString());
        if (str == null) {
            // With no options file, every protocol is selected, including UDP, which has no box on
            // screen. The SNMP list starts with the "Public" resource entry and the TCP list with
            // the default ports.
            setEnablePorts();                           
            listModel.addElement(UIResources.getString("Public"));

            for (int cnt = 0; cnt < TCP_DEFAULT_VALUES.length; cnt++) {
                tcpListModel.addElement(TCP_DEFAULT_VALUES[cnt]);
            }
            
            System.out.println("topologyOptions.ext file does not exist ");
            return;
        }

        String portStr = null;
        StringTokenizer token = new StringTokenizer(str, "\n"); //NOI18N
       
        // If less than 3 protocols exists then enables/selects all the protocols
        int count = token.countTokens();
        // With fewer than three non-blank lines, every protocol is selected and the method returns
        // before any line is parsed, so both lists stay empty.
        if(count < 3) {
            System.out.println("[ToplogyOptions.ext] fewer tokens");
            setEnablePorts();
            return;
        }
        while (token.hasMoreTokens()) {
            portStr = token.nextElement().toString().trim();
            if (portStr.length() > 0) {
                // Each line has the form "Type:STATUS~LABEL:v1,v2,". For "UseTCP:ON~PORTS:80,443,"
                // the status is the text between the first ':' and '~' ("ON") and the type is
                // "UseTCP". Without '~', the status runs to the end of the line.
                String status = portStr.indexOf('~') > 0 ? portStr.substring(portStr.indexOf(':') + 1, portStr.indexOf('~')).trim(): portStr.substring(portStr.indexOf(':') + 1).trim();
                String portType = portStr.substring(0, portStr.indexOf(':')).trim();

                if (PORT_NAMES[0].equals(portType)) {
                    snmpBox.setSelected(status.equals("ON"));                
                    // Everything after the last ':' is the value list.
                    // "UseSNMP:ON~COMMUNITIES:a,b," yields "a,b,", which is then split on commas
                    // with blanks skipped.
                    String snmpStr = portStr.substring(portStr.lastIndexOf(':') + 1).trim();                

                    if (snmpStr.length() > 0 && snmpStr != null) {
                        StringTokenizer stk = new StringTokenizer(snmpStr, ",");
                        while (stk.hasMoreTokens()) {                        
                            String details = stk.nextToken().trim();
                            if (details.length() > 0) {
                                listModel.addElement(details);
                            }
                        }
                    }
                } 
                else if (PORT_NAMES[1].equals(portType)) { 
                    tcpBox.setSelected(status.equals("ON"));                
                    String tcpStr = portStr.substring(portStr.lastIndexOf(':') + 1).trim();                

                    if (tcpStr.length() > 0 && tcpStr != null) {
                        StringTokenizer stk = new StringTokenizer(tcpStr, ",");
                        while (stk.hasMoreTokens()) {                        
                            String details = stk.nextToken().trim();
                            if (details.length() > 0) {
                                tcpListModel.addElement(details);
                            }
                        }
                    }
                } 
				else if (PORT_NAMES[2].equals(portType)) { 
                    icmpBox.setSelected(status.equals("ON"));                
                }
            }
        }
    }

    /**
     * This method will enables/selects all the protocols
     */
    private void setEnablePorts() {
        snmpBox.setSelected(true);
        tcpBox.setSelected(true);
        udpBox.setSelected(true);
        icmpBox.setSelected(true);                
    }

    /**
     * This methiod will get invoked when  user performs an action.
     * @param e the event that characterizes the action.
     */
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();

        if (obj == add_SNMP) {
            String text = txt_SNMP.getText().trim();
            // SNMP text is trimmed, then limited to 32 characters before the duplicate and
            // character checks. On a length error the field is cleared; on a duplicate it is kept.
            if(text.length() > 32){
                txt_SNMP.setText("");
                showPopupMessage(UIResources.getString("MsgSNMPLen"));
                return;
            }                    
            if(isPortAlreadyExist(listModel, text, "")){
                showPopupMessage(text + " " + UIResources.getString("MsgNewSNMP"));  
                return;
            }
            txt_SNMP.setText("");
            addPorts(listModel, text, VALID_NAMES[0]);
        } else if (obj == edit_SNMP) {
            editPorts(list_SNMP, VALID_NAMES[0]);
        } else if (obj == delete_SNMP) {
            if(deletePorts(list_SNMP, listModel, VALID_NAMES[0]))
                txt_SNMP.setText("");
        }

        // This is a separate chain from the SNMP one. Each source is a distinct button, so at most
        // one branch across both chains runs.
        if (obj == add_TCP) {            
            String text = txt_TCP.getText();
            // The TCP field is cleared before validation, so a rejected value is not left in the
            // field.
            txt_TCP.setText("");
            addPorts(tcpListModel, text, VALID_NAMES[1] + UIResources.getString("MsgTCPLen"));
        } else if (obj == edit_TCP) {
            editPorts(list_TCP, VALID_NAMES[1]);
        } else if (obj == delete_TCP) {
            if(deletePorts(list_TCP,tcpListModel, VALID_NAMES[1]))
                txt_TCP.setText("");
        } else if (obj == save_Port) {

            // Saving needs TCP or ICMP selected. SNMP alone is not enough to save.
            if(!tcpBox.isSelected() && !icmpBox.isSelected()) {
                showPopupMessage(UIResources.getString("MsgGenPortSelected"));
                return;
            }                    
            
            StringBuffer optionsBuffer = new StringBuffer();            
            
            // Saved form: "UseSNMP:ON~" + COMMUNITIES + ":a,b,|UseTCP:OFF~" + PORTS +
            // ":80,|UseICMP:ON". Every value carries a trailing comma. The reader drops empty
            // tokens, so that comma does no harm.
            optionsBuffer.append(setPortValues(0, snmpBox.isSelected(), COMMUNITIES, list_SNMP)).append('|').
                    append(setPortValues(1, tcpBox.isSelected(), PORTS, list_TCP)).append('|').
                    append(setPortValues(2, icmpBox.isSelected(), "", null));
            
            Object[] arg = {optionsBuffer.toString()};
            
            Client.invokeJScriptMethod(arg, "updateTopologyOptions"); 
            topology.sendTopologyCommand(CMD_SAVE_MESSAGE, TopologyManager.SERVER_PORT);
            // The window closes only after the options are handed to the page script and the save
            // command is sent.
            super.dispose();
        } else if (obj == cancel_Port) {
            super.dispose();
        } else if (obj == cmdHelp) {
            // The selected tab index picks the help bookmark, so HELP_BOOKMARKS needs at least one
            // entry per tab (three).
            Object[] args = {"topology_options.htm#" + HELP_BOOKMARKS[tabbedPane.getSelectedIndex()]};
            Client.invokeJScriptMethod(args, "showHelp");
        }
    }
    
    /**
     *  This method is used to check the given value for port or snmp 
     *  already exist in the list 
     *  @param model 
     *  @param str
     *  @param prevStr       
     */
    private boolean isPortAlreadyExist(DefaultListModel model, String str, String prevStr) {
        for (int cnt = 0; cnt < model.getSize(); cnt++) {
            String modelValue =  model.getElementAt(cnt).toString().trim();            
            // Matching ignores case, so "Public" and "public" count as duplicates. prevStr exempts
            // the entry being edited, so re-saving it unchanged passes. Adds pass "" for prevStr.
            if((!prevStr.equalsIgnoreCase(modelValue)) && (str.equalsIgnoreCase(modelValue))) { 
                // either of the add or edit fail for port already exist
                return true;
            }            
        }
        return false;    
    }    
    
    /**
	*  This method is used to form the string used in SNMP and TCP on save
	*  @param ch
	*  @param status
	*  @param portStr
	*  @param list
	*/
    private String setPortValues(int ch, boolean status, String portStr, JList list){
        StringBuffer portbuff = new StringBuffer();
        portbuff.append(PORT_NAMES[ch]).append(":").append(status ? "ON" : "OFF"); //NOI18N

        // Only SNMP (0) and TCP (1) get a "~LABEL:values" section. ICMP is written as "UseICMP:ON"
        // or "UseICMP:OFF" alone.
        if ((ch == 0 || ch == 1) && list != null) {
            DefaultListModel model = (DefaultListModel) list.getModel();
            StringBuffer buff = new StringBuffer();
            String port = null;
            for (int cnt = 0; cnt < model.getSize(); cnt++) {
                // Values are lowercased and blanks skipped, so the saved file never holds an empty
                // entry.
                port = model.elementAt(cnt).toString().trim().toLowerCase();
                if (port.length() > 0) {
                    buff.append(port).append(","); //NOI18N
                }
            }
            portbuff.append("~").append(portStr).append(":").append(buff);
        }
        return portbuff.toString();    
    }
    
    
    /**
     *  This method is used to add the  given value for port or snmp
     *  @param model
     *  @param txt
     *  @param type
     */
    private void addPorts(DefaultListModel model, String txt, String type){
        boolean isSnmp = (model == listModel);
        boolean isValid = isSnmp ? Validations.isValidText(INVALID_CHARS_4_SNMP, txt, true) : Validations.isValidPort(txt);
        if(isValid){
            if(!isSnmp) {
                // TCP duplicates are checked on the value as rewritten by getIntegerValue, and
                // that rewritten form is what gets stored, not the raw text.
                txt = "" + Validations.getIntegerValue(txt);                                    
                if(isPortAlreadyExist(model, txt, "")) { 
                    showPopupMessage( txt + " " + UIResources.getString("MsgNewTCP"));
                    return;                   
                }  

            }
            model.addElement(txt);
        } else{
          showPopupMessage(UIResources.getString("MsgValidTPort") + " " + type + ".");
        }           
    }
    
    /**
     *  This method is used to edit the  selected value for port or snmp
     *  @param list
     *  @param type
     */
    private void editPorts(JList list, String type){
        if (list.isSelectionEmpty()){
            // The message says "select one" when the list has entries, or "none" when it is empty.
            String str = "";
            if(list.getModel().getSize() > 0){
                str = UIResources.getString("TPortSubLblSelect") + " " + type + " " + UIResources.getString("TPortSubLblFromListEd");              
            } else{
                str = UIResources.getString("No") + " " + type + " " + UIResources.getString("TPortSubLblInListEd");               
            }           
            showPopupMessage(str);
            return;
        }
        
        // The dialog starts with the selected value. A null result means it was cancelled and the
        // list is left unchanged.
        String text = JOptionPane.showInputDialog(this, type, list.getSelectedValue().toString());
        
        if (text == null) {//do nothing
            return;
        }
        text = text.trim();
        boolean isSnmp = (list == list_SNMP);
        // Only SNMP communities have the 32-character limit. TCP text goes straight to port
        // validation.
        if(text.length() > 32 && isSnmp) {
            txt_SNMP.setText("");
            showPopupMessage(UIResources.getString("MsgSNMPLen"));
            return;    
        }
        boolean isValid = isSnmp ?  Validations.isValidText(INVALID_CHARS_4_SNMP, text, true) : Validations.isValidPort(text);
        if (!isValid) {
            String str =  !isSnmp ? UIResources.getString("MsgTCPLen") : "";
            showPopupMessage(UIResources.getString("MsgValidTPort") + " " + type + "  " + str + ".");
            return;
        }    
        // The index is read after validation. Single selection mode guarantees one index while the
        // selection is not empty.
        int ch = list.getSelectedIndex();
        
        DefaultListModel model = (DefaultListModel) list.getModel();
        
        String prevStr =  model.getElementAt(ch).toString().trim();                           
        
        if(!isSnmp) {
            text = "" + Validations.getIntegerValue(text); 
        }            
        
        if(isPortAlreadyExist(model, text, prevStr)) { 
            String str_msg = isSnmp ? "MsgNewSNMP" : "MsgNewTCP";
            showPopupMessage( text + " " + UIResources.getString(str_msg));
            return;                   
        }    
            
        // Edited values are stored in lower case. Added SNMP values keep their case until save
        // lowercases everything.
        model.set(ch, text.toLowerCase());     
    }
    
    /**
     *  This method is used to delete the  selected value for port or snmp
     *  @param list
     *  @param model
     *  @param type
     */
    private boolean deletePorts(JList list, DefaultListModel model, String type){        
        String str = "";
        if (list.isSelectionEmpty()) {
            if(model.getSize() > 0) {                
                str = UIResources.getString("TPortSubLblSelect") + " " + type + " " + UIResources.getString("TPortSubLblFromList");               
            } else{                
                str =  UIResources.getString("No") + " " + type + " " + UIResources.getString("TPortSubLblItemDel");                
            }           
            showPopupMessage(str);
            
        } else if(model.getSize() == 1){            
            str =  UIResources.getString("TPortSubLblCannotDel") + " " + type + " " + UIResources.getString("TPortSubLblPresent");               
            showPopupMessage(str);
        } else{
            String title = "Delete " + type;
            String msg = "Are you sure you want to delete  " + list.getSelectedValue().toString() + " ?"; //NOI18N
            if (JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                int index = list.getSelectedIndex();
              
                model.removeElementAt(index);
                // The selection is cleared explicitly after the removal, so no stale index is left
                // selected.
                list.removeSelectionInterval(index, index);
                list.repaint();
                list.revalidate();  
                return true;              
            } 
        }
        return false;           
    }
    
    /**
     *  This method is used to message popup window
     *  @param message     
     */
    private void showPopupMessage(String message){
        JOptionPane.showMessageDialog(this, message);    
    }
} //End of class
