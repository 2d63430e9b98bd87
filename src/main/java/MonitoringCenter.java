import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Description: Window listing the monitors of monitors.ext; the chosen one is shown in a
 * MonitorUI that refreshes on the window's interval. Any number of centers may be open;
 * closing one removes it from Client.
 * Class Name: MonitoringCenter.java
 */
public class MonitoringCenter extends JFrame implements ActionListener, ListSelectionListener {
	private DefaultListModel monitorNames = new DefaultListModel();

	JList lstMonitors = new JList(monitorNames);

	/** Ids in the order of the list */
	private List monitorIDs;

	/** The monitor shown, null before the first choice */
	MonitorUI monitorUI;

	private JPanel pnlMonitor = new JPanel(new BorderLayout());

	JComboBox comboRefreshInterval = new JComboBox(Constants.refreshTimes);

	private JButton btnHelp;

	private long refreshRate = MonitoringController.getInstance().getRefreshInterval();

	/**
	 * @param userID	- the user
	 * @param serverType	- "Standalone", "Regional", "Central" or null, shown in the banner
	 * @param userInfo	- the banner's user line (HTML)
	 */
	public MonitoringCenter(String userID, String serverType, String userInfo) {
		super(UIResources.getString("MonitoringCenter"));
		ImageIcon imgIcon = Utilities.getImageIcon("pdtIcon.gif");
		if (imgIcon != null)
			setIconImage(imgIcon.getImage());
		URL url = null;
		try {
			url = Utilities.constructURL("/images/Monitoring-Topbg.JPG");
		} catch (MalformedURLException mfe) {
			mfe.printStackTrace();
		}
		Object[] actions = { new AbstractAction(UIResources.getString("ButtonClose")) {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		} };
		Box pnlTop = Box.createVerticalBox();
		pnlTop.add(new BannerUI(url, serverType, userInfo, actions, "White", "Red"));
		comboRefreshInterval.setSelectedItem((refreshRate / 1000) + " Secs");
		comboRefreshInterval.addActionListener(this);
		btnHelp = Utilities.createHelpButton(this);
		pnlTop.add(Utilities.getHeaderToolBarForEViewerNMonitoring(comboRefreshInterval, btnHelp,
				new JLabel()));
		getContentPane().add(pnlTop, BorderLayout.NORTH);

		lstMonitors.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lstMonitors.addListSelectionListener(this);
		JScrollPane scrlMonitors = new JScrollPane(lstMonitors);
		scrlMonitors.setBorder(BorderFactory.createTitledBorder(UIResources.getString("Monitors")));
		getContentPane().add(scrlMonitors, BorderLayout.WEST);
		getContentPane().add(pnlMonitor);

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				close();
			}
		});
		setBounds(50, 50, 950, 650);
		refreshMonitorList();
		if (!monitorIDs.isEmpty())
			lstMonitors.setSelectedIndex(0);
	}

	/**
	 * Shows the monitor chosen in the list, refreshing on the window's interval.
	 */
	public void valueChanged(ListSelectionEvent e) {
		int index = lstMonitors.getSelectedIndex();
		if (e.getValueIsAdjusting() || index < 0)
			return;
		String monID = (String) monitorIDs.get(index);
		if (monitorUI != null) {
			if (monID.equals(monitorUI.getMonitorID()))
				return;
			monitorUI.stopRefresh(true);
			pnlMonitor.remove(monitorUI);
		}
		monitorUI = new MonitorUI(monID, (SaveUserSettingListener) null, false);
		pnlMonitor.add(monitorUI);
		monitorUI.startRefresh(refreshRate);
		pnlMonitor.revalidate();
		pnlMonitor.repaint();
	}

	/**
	 * Help calls the page's showHelp; a new interval restarts the monitor shown.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnHelp) {
			Object[] args = { "monitoringcenter.htm" };
			Client.invokeJScriptMethod(args, "showHelp");
		} else {
			String interval = (String) comboRefreshInterval.getSelectedItem();
			refreshRate = Long.parseLong(interval.substring(0, interval.indexOf(' ')) + "000");
			if (monitorUI != null)
				monitorUI.startRefresh(refreshRate);
		}
	}

	/**
	 * Stops the monitors of all open centers.
	 */
	public static void shutDown() {
		if (Client.lstMonCenter == null)
			return;
		for (int i = 0; i < Client.lstMonCenter.size(); i++) {
			MonitorUI monUI = ((MonitoringCenter) Client.lstMonCenter.get(i)).monitorUI;
			if (monUI != null)
				monUI.stopRefresh(true);
		}
	}

	/**
	 * Stops this center's monitor and disposes the window.
	 */
	public void disposeAll() {
		if (monitorUI != null)
			monitorUI.stopRefresh(true);
		dispose();
	}

	private void close() {
		disposeAll();
		Client.removeMonCenter(this);
	}

	/**
	 * Reads the monitor list again and shows the chosen monitor with its new name and type.
	 */
	public void refreshViewList() {
		if (monitorUI != null)
			monitorUI.monitorMetaDataChanged(monitorUI.getMonitorID());
	}

	/**
	 * Reads the monitor list again, keeping the chosen monitor chosen.
	 */
	public void refreshMonitorList() {
		MonitoringController mc = MonitoringController.getInstance();
		mc.loadMonitorList();
		monitorIDs = mc.getMonitorIDs();
		lstMonitors.removeListSelectionListener(this);
		monitorNames.clear();
		for (int i = 0; i < monitorIDs.size(); i++)
			monitorNames.addElement(mc.getMonitorName((String) monitorIDs.get(i)));
		if (monitorUI != null)
			lstMonitors.setSelectedIndex(monitorIDs.indexOf(monitorUI.getMonitorID()));
		lstMonitors.addListSelectionListener(this);
	}
}
