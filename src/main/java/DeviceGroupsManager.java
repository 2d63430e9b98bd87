/*
 * Shows the groups, devices and hosts managers as tabs and keeps only the selected one running.
 * buildUI adds a tab per role, leaving out hosts when Client.getInstance().isNSAOEM() is true.
 * stateChanged stops the previously selected associate before starting the new one, and
 * refreshData and start go to whichever tab is selected. createAssociates fills the inherited
 * associates map keyed by tab title, which getAssociate reads. Static helpers parse an XML
 * resource into a detached JDOM root and build refresh and help buttons that post server commands
 * or call a page script.
 */
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class DeviceGroupsManager extends NSAManagerUI implements ChangeListener {
  
  public static final String DEVICES_TAB = UIResources.getString("Devices");
  public static final String GROUPS_TAB = UIResources.getString("Groups");
  public static final String HOSTS_TAB = UIResources.getString("Hosts");
  
  protected static final String LOADING = UIResources.getString("Loading");
  
  private JTabbedPane tabbedPane;
  
  /**
   * Tab order; tab index i matches assocRoles[i] because the only tab that can be left out, hosts,
   * comes last.
   */
  private String[] assocRoles = new String[] {GROUPS_TAB, DEVICES_TAB, HOSTS_TAB};
  
  /**
   * Index of the running associate in assocRoles, kept so stateChanged can stop it before the
   * selection moves.
   */
  int currentAssociate = 0;
  
  public DeviceGroupsManager(JApplet applet) {
    super(applet);
  }
  
  public void refreshData(JApplet applet) {
    NSAManagerUI mgr = (NSAManagerUI) tabbedPane.getSelectedComponent();
    if (mgr != null) {
      mgr.refreshData(applet);
    }
  }
  
  public void buildUI(JApplet applet) {
    // create all tabs
    tabbedPane = new JTabbedPane();
    for (int i = 0; i < assocRoles.length; i++) {
      if (!(Client.getInstance().isNSAOEM()) || !(assocRoles[i].equals(HOSTS_TAB))) {
        Icon ico = Utilities.getManagerIcon(assocRoles[i]);
        if (ico != null) {
          tabbedPane.addTab(assocRoles[i], ico, getAssociate(assocRoles[i]));
        } else {
          tabbedPane.addTab(assocRoles[i], getAssociate(assocRoles[i]));
        }
      }
    }
    tabbedPane.setFont(Utilities.getTabbedPaneFont());
    add(tabbedPane);
    // add listener to tabbed pane
    tabbedPane.addChangeListener(this);
    super.buildUI(applet);
  }
  
  public void start(JApplet applet) {
    NSAManagerUI mgr = (NSAManagerUI) tabbedPane.getSelectedComponent();
    if (mgr != null) {
      mgr.start(applet);
    }
  }
  
  public static Element buildDOM(String filePath) {
    Element root = null;
    try {
      InputStream ios = Utilities.getResourceAsStream(filePath);
      if (ios != null) {
        // Non-validating parse; the root is detached so it can be used without its Document.
        SAXBuilder builder = new SAXBuilder(false);
        Document doc = builder.build(ios);
        ios.close();
        root = doc.detachRootElement();
      }
    } catch (IOException ioe) {
      System.out.println("Failed to read " + filePath);
      ioe.printStackTrace();
    } catch (JDOMException jde) {
      System.out.println("Failed to build DOM " + filePath);
      jde.printStackTrace();
    }
    // A missing resource or a failed read or parse yields a placeholder element named by the
    // Loading text instead of null.
    if (root == null) {
      root = new Element(LOADING);
    }
    return root;
  }
  
  public void stop() {
    cleanUp();
  }
  
  public static JButton getRefreshButton(final DeviceManagerTreeTable treeTable,
      final boolean isCentralNSA) {
    Action action = new AbstractAction() {
      public void actionPerformed(ActionEvent ae) {
        StringBuffer command = new StringBuffer();
        if (isCentralNSA) {
          // Central mode asks for a resync; with a Regional node selected, its ip and "~" are
          // appended after "&", otherwise the command ends at "&".
          command.append(" DMGR_RESYNCALL&");
          if (treeTable == null) {
            System.out.println("how could i not have treeTable");
            return;
          }
          // If a regional node is selected, append its IP to the request
          JTree tree = treeTable.getTree();
          TreePath path = tree.getSelectionPath();
          if (path != null) {
            Element node = (Element) path.getLastPathComponent();
            if ("Regional".equals(node.getName())) {
              String ipStr = node.getAttributeValue("ip");
              if (ipStr != null) {
                command.append(ipStr).append("~");
              }
            }
          }
        } else {
          command.append(" DMGR_REFRESHSYSLOG&");
        }
        CommandSender.sendCommand(command.toString(), treeTable.serverURL);
      }
    };
    return Utilities.createButton("refresh_icon.gif", UIResources.getString("Refresh"), action,
        false);
  }
  
  public static JButton getHelpButton(final String helpFile) {
    Action action = new AbstractAction() {
      public void actionPerformed(ActionEvent ae) {
        Object args[] = new Object[] {helpFile};
        Client.invokeJScriptMethod(args, "showHelp");
      }
    };
    return Utilities.createHelpButton(action);
  }
  
  public void stateChanged(ChangeEvent e) {
    // first stop the current associate
    NSAManagerUI ui = getAssociate(assocRoles[currentAssociate]);
    if (ui == null) {
      return;
    }
    ui.stop();
    // start the newly selected associate
    currentAssociate = tabbedPane.getSelectedIndex();
    getAssociate(assocRoles[currentAssociate]).start(Client.getInstance());
  }
  
  protected void createAssociates() {
    JApplet client = Client.getInstance();
    NSAManagerUI devUI = new DeviceManager(client);
    associates = new HashMap(3);
    associates.put(DEVICES_TAB, devUI);
    NSAManagerUI grpsUI = new GroupsManager(client);
    associates.put(GROUPS_TAB, grpsUI);
    NSAManagerUI hostsUI = new HostsManager(client);
    associates.put(HOSTS_TAB, hostsUI);
  }
}
