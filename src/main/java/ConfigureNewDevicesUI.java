/*
 * Builds a Swing frame where the user picks, for each new device or host element, which value
 * identifies it: the int, ext or Id attribute for devices, or ip or name for hosts. The user also
 * enters a location, and OK sends one edit command per row to the server. The constructor builds
 * one ButtonGroup per element before any panel, then the location panel, the column checkboxes and
 * the radio-button grid, because the grid reads both the groups and the checkbox list.
 * actionPerformed handles every control: a checked column box selects that column in every row
 * through setCGFSelections, a direct radio click unchecks all boxes, and OK validates the location
 * and posts the commands through CommandSender.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdom.Element;

/**
 * Class showing options to select fields to edit in a new device or host
 */
public class ConfigureNewDevicesUI extends JFrame implements ActionListener {
  public static final String CFG_DEVICE_TITLE = UIResources.getString("LblConfigureDevices");
  private static final String[] DEVICE_DETAILS = UIResources.getStringArray("ArrDeviceDtls");
  public static final String CFG_HOST_TITLE = UIResources.getString("ConfigureHosts");
  private static final String[] HOST_DETAILS = UIResources.getStringArray("ArrHostDtls");
  private static final String CMD_EDIT_DEVICE = " DMGR_EDITDEVICE";
  private static final String CMD_EDIT_HOST = " HMGR_CONFIGUREHOST";
  private static final String CMD_BUTTONGROUP = "BUTTONGROUPS";
  private static final String[] HELP_LIST = new String[] {"configure_devices.htm",
      "configure_hosts.htm"};
  private static final String CFG_NOTE_TEXT_DEVICES = UIResources.getString("LblCfgTxt_Devices");
  private static final String CFG_NOTE_TEXT_HOSTS = UIResources.getString("LblCfgTxt_Hosts");
  
  /**
   * One group per element of newDevices, at the same index; each holds the visible radio buttons
   * followed by one blank, disabled button used to clear the visible choice.
   */
  private ButtonGroup[] grpButtons;
  /**
   * One JCheckBox per label in colNames, in column order; actionPerformed reads them by fixed
   * position (0 to 2 for devices, 0 and 1 for hosts).
   */
  private List checkList;
  private JTextField txtLocation;
  private JButton cmdCancel;
  private JButton cmdOK;
  private JButton cmdHelp;
  
  private boolean cfgDevice; // true : configure device , false : configure host
  /**
   * Column labels for the current mode; the length sets how many checkboxes are built and how many
   * buttons per row are laid out.
   */
  private String[] colNames;
  URL svrURL;
  /**
   * Elements whose int/ext/Id or ip/name attributes fill each row; their parent and grandparent
   * elements supply the syslog and regional ip used on OK.
   */
  List newDevices;
  
  /**
   * configures a new device/host
   * @param devices list of devices/hosts to be configured
   */
  public ConfigureNewDevicesUI(List devices, boolean shouldCfgDevice, URL svrURL) {
    newDevices = devices;
    cfgDevice = shouldCfgDevice;
    this.svrURL = svrURL;
    // Needs newDevices and cfgDevice set first, since layout reads both.
    initUIComponents();
    setTitle(cfgDevice ? CFG_DEVICE_TITLE : CFG_HOST_TITLE);
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    ImageIcon imgIco = Utilities.getImageIcon("pdtIcon.gif");
    if (imgIco != null) {
      setIconImage(imgIco.getImage());
    }
    setBounds(25, 25, 510, 500);
    setVisible(true);
  }
  
  private void initUIComponents() {
    colNames = (cfgDevice ? DEVICE_DETAILS : HOST_DETAILS);
    // Groups come before any panel because addButtonGroupsPanel walks grpButtons, and its
    // last-column check needs checkList, which addCheckboxPanel fills just before it.
    createButtonGroups();
    JPanel confPnl = new JPanel(new GridBagLayout());
    confPnl.setBorder(BorderFactory.createLoweredBevelBorder());
    GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
    // The header and button rows take almost no extra height; the middle row at 0.998 absorbs
    // resizing.
    gbc.weighty = 0.001;
    String header = cfgDevice ? CFG_DEVICE_TITLE : CFG_HOST_TITLE;
    cmdHelp = Utilities.createHelpButton(this);
    confPnl.add(Utilities.getHeaderPanelWithHelp(header, "configure_newdevice_icon.gif",
            cmdHelp), gbc);
    gbc.gridy++;
    gbc.weighty = 0.998;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets.top = 10;
    gbc.insets.left = 10;
    gbc.insets.right = 10;
    confPnl.add(setConfigureLayout(), gbc);
    gbc.gridy++;
    gbc.weighty = 0.001;
    // Reusing gbc across add calls works because GridBagLayout copies the constraints on add.
    gbc.insets.top = 3;
    gbc.insets.left = 3;
    gbc.insets.right = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    confPnl.add(getButtonsPanel(), gbc);
    super.getContentPane().add(confPnl);
  }
  
  private JComponent setConfigureLayout() {
    JPanel panelSel = new JPanel(new GridBagLayout());
    panelSel.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
    GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(1, 10, 1, 10), 0, 0);
    gbc.weighty = 0.08;
    // adding location panel
    panelSel.add(getLocationPanel(), gbc);
    gbc.insets.bottom = 0;
    gbc.gridy++;
    gbc.weighty = 0.003;
    // adding checkboxes
    panelSel.add(addCheckboxPanel(), gbc);
    gbc.insets.top = 0;
    gbc.insets.bottom = 10;
    gbc.gridy++;
    // The scrollable grid takes nearly all extra height, so a long list scrolls inside the frame.
    gbc.weighty = 0.917;
    gbc.fill = GridBagConstraints.BOTH;
    panelSel.add(new JScrollPane(addButtonGroupsPanel()), gbc);
    return panelSel;
  }
  
  private JPanel addCheckboxPanel() {
    JPanel chPanel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 10, 2, 2), 0, 0);
    checkList = new ArrayList(colNames.length);
    // Each checkbox's action command is its label text, which actionPerformed matches against
    // DEVICE_DETAILS or HOST_DETAILS.
    gbc.weightx = 1.0 / colNames.length;
    for (int j = 0; j < colNames.length; j++) {
      JCheckBox ch = new JCheckBox(colNames[j]);
      ch.addActionListener(this);
      checkList.add(ch);
      chPanel.add(ch, gbc);
      // Set after the add, so the 90-pixel right gap applies only to the third checkbox, and later
      // ones go back to 1.
      gbc.insets.right = (j == 1) ? 90 : 1;
      gbc.gridx++;
    }
    chPanel.setBorder(BorderFactory.createLineBorder(new Color(127, 157, 185)));
    return chPanel;
  }
  
  private JPanel addButtonGroupsPanel() {
    JPanel pnl = new JPanel(new BorderLayout());
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
        new Insets(0, 10, 0, 2), 0, 0);
    gbc.weightx = 1.0 / colNames.length;
    // Starts at -1 so it equals newDevices.size() - 1 exactly when every row's last visible button
    // reads "-"; with an empty list it stays -1 and the last checkbox is disabled too.
    int hypenCnt = -1;
    String hypen = "-";
    // Only the first count buttons per row are placed, so the blank clearing button added last in
    // each group never appears.
    int count = cfgDevice ? DEVICE_DETAILS.length : HOST_DETAILS.length;
    for (int i = 0; i < newDevices.size(); i++) {
      Enumeration btns = grpButtons[i].getElements();
      for (int cnt = 0; btns.hasMoreElements() && cnt != count; cnt++) {
        AbstractButton btn = (AbstractButton) btns.nextElement();
        // Incremented before the add, so buttons occupy grid columns 1 to count and column 0 stays
        // empty.
        gbc.gridx++;
        if ((cnt == count - 1) && (hypen.equals(btn.getText()))) {
          btn.setText(hypen + " ");
          hypenCnt++;
        }
        btn.setActionCommand(CMD_BUTTONGROUP);
        btn.addActionListener(this);
        panel.add(btn, gbc);
        // Only the first button of a row gets the 10-pixel left gap; it is restored at row end.
        gbc.insets.left = 0;
      }
      gbc.gridx = 0;
      gbc.insets.left = 10;
      gbc.gridy++;
    }
    // disable the last checkbox when no row has a value for that column
    if (hypenCnt == newDevices.size() - 1) {
      JCheckBox ch = (JCheckBox) checkList.get(count - 1);
      ch.setEnabled(false);
    }
    pnl.add(panel, BorderLayout.NORTH);
    return pnl;
  }
  
  private void createButtonGroups() {
    int count = newDevices.size();
    grpButtons = new ButtonGroup[count];
    Element node;
    for (int row = 0; row < count; row++) {
      node = (Element) newDevices.get(row);
      grpButtons[row] = createButtonGroup(node);
    }
  }
  
  private ButtonGroup createButtonGroup(Element node) {
    ButtonGroup grp = new ButtonGroup();
    // Each visible button's text is the raw attribute value; a value of "-" means none, so that
    // button is disabled but still added, which keeps column positions aligned across rows.
    if (cfgDevice) {
      String intIP = node.getAttributeValue("int");
      String extIP = node.getAttributeValue("ext");
      String devID = node.getAttributeValue("Id");
      JRadioButton rb1 = new JRadioButton(intIP);
      if ("-".equals(intIP)) {
        rb1.setEnabled(false);
      }
      JRadioButton rb2 = new JRadioButton(extIP);
      if ("-".equals(extIP)) {
        rb2.setEnabled(false);
      }
      JRadioButton rb3 = new JRadioButton(devID);
      if ("-".equals(devID)) {
        rb3.setEnabled(false);
      }
      grp.add(rb1);
      grp.add(rb2);
      grp.add(rb3);
    } else {
      String hostIP = node.getAttributeValue("ip");
      String hostName = node.getAttributeValue("name");
      JRadioButton rb1 = new JRadioButton(hostIP);
      if ("-".equals(hostIP)) {
        rb1.setEnabled(false);
      }
      JRadioButton rb2 = new JRadioButton(hostName);
      if ("-".equals(hostName)) {
        rb2.setEnabled(false);
      }
      grp.add(rb1);
      grp.add(rb2);
    }
    // Selecting this blank last button deselects the others in the group, which is how
    // setCGFSelections clears a row when a column box is unchecked.
    JRadioButton rb = new JRadioButton();
    rb.setEnabled(false);
    grp.add(rb);
    return grp;
  }
  
  private JPanel getLocationPanel() {
    String note_lbl = cfgDevice ? CFG_NOTE_TEXT_DEVICES : CFG_NOTE_TEXT_HOSTS;
    JTextArea txtArea = new JTextArea(note_lbl);
    txtArea.setEditable(false);
    txtArea.setLineWrap(true);
    txtArea.setWrapStyleWord(true);
    txtArea.setFont(new Font("Ariel", Font.PLAIN, 12));
    txtArea.setBackground(super.getBackground());
    JLabel lblLoc = new JLabel("Location");
    // Pre-filled with a default text, which passes the empty check on OK unless the user clears
    // it.
    txtLocation = new JTextField(UIResources.getString("Unknown"), 20);
    JPanel pnlLoc = new JPanel(new FlowLayout(FlowLayout.CENTER));
    pnlLoc.add(lblLoc);
    pnlLoc.add(Box.createHorizontalStrut(5));
    pnlLoc.add(txtLocation);
    JPanel pnl = new JPanel(new BorderLayout());
    pnl.add(pnlLoc, BorderLayout.NORTH);
    pnl.add(txtArea);
    return pnl;
  }
  
  private JPanel getButtonsPanel() {
    cmdCancel = Utilities.createButton(UIResources.getString("ButtonCancel"), this);
    cmdOK = Utilities.createButton(" " + UIResources.getString("ButtonOK") + "  ", this);
    JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
    pnlButtons.add(cmdOK);
    pnlButtons.add(cmdCancel);
    return pnlButtons;
  }
  
  private String getCmdString() {
    // Both constants start with a space, and the string is sent unchanged as the command prefix.
    return cfgDevice ? CMD_EDIT_DEVICE : CMD_EDIT_HOST;
  }
  
  public void actionPerformed(ActionEvent actionEvent) {
    // Trimmed so the comparisons below match; every event passes through the checkbox block first,
    // and for a command matching no column label num stays 0 and nothing is selected.
    String src = actionEvent.getActionCommand().trim();
    JCheckBox internalBox, externalBox, deviceIdBox, hostIPBox, hostNameBox;
    // The column boxes act as one exclusive choice: checking one unchecks the others before the
    // rows are updated.
    if (cfgDevice) {
      internalBox = (JCheckBox) checkList.get(0);
      externalBox = (JCheckBox) checkList.get(1);
      deviceIdBox = (JCheckBox) checkList.get(2);
      int num = 0, cnt = 1;
      boolean devBool = false;
      if (src.equals(DEVICE_DETAILS[0])) {
        if (externalBox.isSelected()) {
          externalBox.setSelected(false);
        }
        if (deviceIdBox.isSelected()) {
          deviceIdBox.setSelected(false);
        }
        devBool = internalBox.isSelected();
        num = 1;
      } else if (src.equals(DEVICE_DETAILS[1])) {
        if (internalBox.isSelected()) {
          internalBox.setSelected(false);
        }
        if (deviceIdBox.isSelected()) {
          deviceIdBox.setSelected(false);
        }
        devBool = externalBox.isSelected();
        num = 2;
      } else if (src.equals(DEVICE_DETAILS[2])) {
        if (internalBox.isSelected()) {
          internalBox.setSelected(false);
        }
        if (externalBox.isSelected()) {
          externalBox.setSelected(false);
        }
        devBool = deviceIdBox.isSelected();
        num = 3;
      }
      // cnt is 1, so a checked box gives its 1-based column and an unchecked one gives length + 1.
      // With three labels, checking the second box gives 2: setCGFSelections selects buttons 0
      // then 1, leaving ext selected in every row. Unchecking gives 4, which walks all four
      // buttons and ends on the blank one, clearing every row.
      int index = devBool ? cnt * num : DEVICE_DETAILS.length + 1;
      if (num > 0) {
        setCGFSelections(index, true);
      }
    } else {
      hostIPBox = (JCheckBox) checkList.get(0);
      hostNameBox = (JCheckBox) checkList.get(1);
      int num = 0, cnt = 1;
      boolean hosBool = false;
      if (src.equals(HOST_DETAILS[0])) {
        if (hostNameBox.isSelected()) {
          hostNameBox.setSelected(false);
        }
        hosBool = hostIPBox.isSelected();
        num = 1;
      } else if (src.equals(HOST_DETAILS[1])) {
        if (hostIPBox.isSelected()) {
          hostIPBox.setSelected(false);
        }
        hosBool = hostNameBox.isSelected();
        num = 2;
      }
      // Same scheme for hosts: 1 or 2 for a checked box, HOST_DETAILS.length + 1 to land on the
      // blank button.
      int index = hosBool ? cnt * num : HOST_DETAILS.length + 1;
      if (num > 0) {
        setCGFSelections(index, true);
      }
    }
    // A radio click changes a single row, so no column box describes all rows any longer and all
    // are unchecked.
    if (src.equals(CMD_BUTTONGROUP)) {
      for (int i = 0; i < colNames.length; i++) {
        JCheckBox chBox = (JCheckBox) checkList.get(i);
        if (chBox.isSelected()) {
          chBox.setSelected(false);
        }
      }
    }
    // /on help button pressed
    Object source = actionEvent.getSource();
    if (source == cmdHelp) {
      String strHelp = cfgDevice ? HELP_LIST[0] : HELP_LIST[1];
      Object args[] = new Object[] {strHelp};
      Client.invokeJScriptMethod(args, "showHelp");
    } else if (source == cmdCancel) {
      setVisible(false);
      super.dispose();
    }
    
    // /On OK button pressed
    else if (source == cmdOK) {
      // Trimmed once here; the location must be 1 to 60 characters and pass
      // Validations.isValidText against the listed characters.
      String location = txtLocation.getText().trim();
      if (location.length() == 0) {
        JOptionPane.showMessageDialog(this, UIResources.getString("LOCATION_FIELD_EMPTY"));
        return;
      } else if (location.trim().length() > 60) {
        JOptionPane.showMessageDialog(this, UIResources.getString("LOCATION_EXCEEDS_LIMIT"));
        return;
      } else if (!Validations.isValidText("&#>+@()=\\,/:-<|;[]~\'%^*!$\"", location)) {
        JOptionPane.showMessageDialog(this, UIResources.getString("SPECIAL_CHARS_NOTALLOWED"));
        return;
      }
      // "~~" marks a row with no usable choice; such rows send nothing.
      String uniqueID = "~~", regnlIP = "", syslogIP = "", commandString;
      StringBuffer command = new StringBuffer();
      for (int i = 0; i < grpButtons.length; i++) {
        uniqueID = "~~";
        // Cleared per row so each command is sent on its own.
        command.delete(0, command.length());
        Enumeration btns = grpButtons[i].getElements();
        while (btns.hasMoreElements()) {
          AbstractButton btn = (AbstractButton) btns.nextElement();
          // Disabled buttons are skipped, so a column pick that landed on a "-" value or on the
          // blank button leaves the row at "~~".
          if (btn.isEnabled() && btn.isSelected()) {
            uniqueID = btn.getText();
            break;
          }
        }
        if (!("~~".equals(uniqueID))) {
          Element devNode = (Element) newDevices.get(i);
          // The element's parent carries the syslog ip and the grandparent the regional ip; a
          // missing parent at either level only prints a message and skips that row.
          Element syslogNode = devNode.getParentElement();
          if (syslogNode != null) {
            syslogIP = syslogNode.getAttributeValue("ip");
            Element regNode = syslogNode.getParentElement();
            if (regNode != null) {
              regnlIP = regNode.getAttributeValue("ip");
              commandString = getCmdString();
              // /send the edit command to the server
              command.append(commandString).append('&').append(regnlIP).append('&').append(
                  syslogIP).append('&').append(uniqueID).append('&');
              if (CMD_EDIT_DEVICE.equalsIgnoreCase(commandString)) {
                command.append(uniqueID).append('&');
              }
              command.append(location).append('&');
              CommandSender.sendCommand(command.toString(), svrURL);
            } else {
              System.out.println("[CND] REGIONAL IP NULL FOR " + uniqueID);
            }
          } else {
            System.out.println("[CND] SYSLOG IP NULL FOR " + uniqueID);
          }
        }
      }
      // Disposes after the loop whether or not any row was sent.
      super.dispose();
    }
  }
  
  /**
   * Walks the first count buttons of each group, selecting each in turn; since a ButtonGroup keeps
   * one selection, button count - 1 ends selected. If count exceeds a group's button count, the
   * whole method returns at once and leaves later rows unchanged.
   */
  private void setCGFSelections(int count, boolean status) {
    Enumeration btns;
    AbstractButton btn;
    for (int i = 0; i < newDevices.size(); i++) {
      btns = grpButtons[i].getElements();
      int buttonCount = grpButtons[i].getButtonCount();
      for (int cnt = 0; btns.hasMoreElements(); cnt++) {
        if (count > buttonCount) {
          return;
        }
        if (cnt == count) {
          break;
        }
        btn = (AbstractButton) btns.nextElement();
        btn.setSelected(status);
      }
    }
    return;
  }
}
