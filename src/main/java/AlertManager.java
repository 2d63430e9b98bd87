import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Description: The Alerts tab. Lists the alerts of the user, read from
 * userprofiles/<user-id>/alerts.ext (one alert a line, in the body format that ConfigureAlert
 * sends: name~description~status~{rules}~expression~ten delivery fields), and opens the alert
 * dialog to create, edit or copy one. Delete sends DELETEALERT to the monitoring server.
 * Class Name: AlertManager.java
 */
public class AlertManager extends NSAManagerUI implements ActionListener, eIQTableListener {

	private static final String ALERTS_FILE = "alerts.ext";
	private static final String SOCCMD_DELETEALERT = "DELETEALERT";
	private static final int ALERTS_PORT = 10626;

	private static AlertManager instance = null;

	private String[] alertHeaders = UIResources.getStringArray("ArrAlertHeaders");

	private DefaultTableModel alertModel;
	private ESATable alertTable;
	private JButton cmdNew, cmdEdit, cmdCopy, cmdDelete, cmdHelp;

	/** One stored line per table row, in the same order */
	private List alertLines = new ArrayList();

	/**
	 * Creates the tab; the most recently created one is returned by getInstance.
	 * @param applet	- the applet holding the tab
	 */
	public AlertManager(JApplet applet) {
		super(applet);
		instance = this;
	}

	/**
	 * Returns the Alerts tab.
	 * @return AlertManager
	 */
	public static AlertManager getInstance() {
		return instance;
	}

	/**
	 * Tells whether the user already has an alert of the given name; case is ignored.
	 * @param alertName	- the name to look for
	 * @return boolean	- true if an alert of that name is listed
	 */
	public boolean isAlertAlreadyExists(String alertName) {
		for (int row = 0; row < alertLines.size(); row++) {
			if (alertName.equalsIgnoreCase(getAlertName(row))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the tool bar (New, Edit, Copy, Delete, Help) and the list of alerts.
	 */
	public void buildUI(JApplet applet) {
		alertModel = new DefaultTableModel(alertHeaders, 0);
		alertTable = new ESATable(alertModel);
		alertTable.setRowHeight(25);
		// Relative widths: number, name, description, status, rules.
		int[] widths = { 1, 15, 30, 8, 30 };
		for (int col = 0; col < widths.length && col < alertHeaders.length; col++) {
			alertTable.getColumnModel().getColumn(col).setPreferredWidth(widths[col] * 10);
		}
		alertTable.adorn();
		alertTable.addTableListener(this);
		alertTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int col) {
				JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
				// The name is a link to the alert dialog.
				label.setForeground(col == 1 ? Color.blue : Color.BLACK);
				return label;
			}
		});

		cmdNew = Utilities.createButton("addrule_icon.gif", UIResources.getString("ButtonNewAlert"), this);
		cmdEdit = Utilities.createButton("editrule_icon.gif", UIResources.getString("ButtonEditAlert"), this);
		cmdCopy = Utilities.createButton("copyrule_icon.gif", UIResources.getString("ButtonCopyAlert"), this);
		cmdDelete = Utilities.createButton("deleterule_icon.gif", UIResources.getString("ButtonDeleteAlert"), this);
		cmdHelp = Utilities.createHelpButton(this);
		List buttons = new ArrayList(5);
		buttons.add(cmdNew);
		buttons.add(cmdEdit);
		buttons.add(cmdCopy);
		buttons.add(cmdDelete);
		buttons.add(cmdHelp);

		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.01, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
		add(createToolBar(buttons), gbc);
		gbc.gridy++;
		gbc.weighty = 0.99;
		gbc.fill = GridBagConstraints.BOTH;
		add(new JScrollPane(alertTable), gbc);
	}

	/**
	 * Lists the alerts when the tab is shown.
	 */
	public void start(JApplet applet) {
		refreshData(applet);
	}

	/**
	 * Re-reads the user's alerts and keeps the selected row if it still exists.
	 */
	public void refreshData(JApplet applet) {
		if (isRefreshing) {
			return;
		}
		isRefreshing = true;
		try {
			int currRow = alertTable.getSelectedRow();
			StringBuffer filePath = new StringBuffer("/cgi-bin/file.cgi?name=userprofiles/");
			filePath.append(applet.getParameter("user-id")).append('/').append(ALERTS_FILE);
			List lines = Utilities.getConfigDetails(filePath.toString());

			alertLines.clear();
			for (int i = 0; i < lines.size(); i++) {
				String line = ((String) lines.get(i)).trim();
				if (buildEditList(line) != null) {
					alertLines.add(line);
				}
			}
			fillModel();
			int rowCnt = alertModel.getRowCount();
			if (rowCnt > 0) {
				int newRow = currRow == -1 || rowCnt <= currRow ? 0 : currRow;
				alertTable.addRowSelectionInterval(newRow, newRow);
			}
		} finally {
			isRefreshing = false;
		}
	}

	private void fillModel() {
		alertModel.setRowCount(0);
		for (int i = 0; i < alertLines.size(); i++) {
			List details = buildEditList((String) alertLines.get(i));
			String desc = (String) details.get(1);
			String status = "enabled".equalsIgnoreCase((String) details.get(2)) ? "Enabled" : "Disabled";
			Object[] row = { String.valueOf(i + 1), details.get(0), "-".equals(desc) ? "" : desc,
					UIResources.getString(status), details.get(4) };
			alertModel.addRow(row);
		}
	}

	/**
	 * Builds the edit data that ConfigureAlert reads from one stored alert line: 0 name,
	 * 1 description ("-" for none), 2 status, 3 a HashMap of rule name to its eight fields
	 * (name, NSA or SA, status, coded filters, interval, threshold, correlation device and
	 * threshold), 4 the expression, 5 to 14 the delivery fields, 15 the rule names in order.
	 * @param line	- name~description~status~{^rule~...~^,...}~expression~delivery fields
	 * @return List	- a new list of 16 elements, or null if the line is not an alert
	 */
	static List buildEditList(String line) {
		int rulesStart = line.indexOf("~{");
		int rulesEnd = line.lastIndexOf("}~");
		if (rulesStart == -1 || rulesEnd < rulesStart) {
			return null;
		}
		// The name and description cannot hold '~', '{' or '}', so the cuts above are safe.
		List details = CommonUtils.getTokenizedData(line.substring(0, rulesStart), "~");
		if (details.size() != 3 || ((String) details.get(0)).length() == 0) {
			return null;
		}
		if (((String) details.get(1)).length() == 0) {
			details.set(1, "-");
		}

		Map rules = new HashMap();
		List ruleNames = new ArrayList();
		StringTokenizer blocks = new StringTokenizer(line.substring(rulesStart + 2, rulesEnd), "^");
		while (blocks.hasMoreTokens()) {
			String block = blocks.nextToken();
			if (",".equals(block.trim())) {
				continue;
			}
			List rule = CommonUtils.getTokenizedData(block, "~");
			if (rule.size() < 8) {
				return null;
			}
			rules.put(rule.get(0), rule);
			ruleNames.add(rule.get(0));
		}
		details.add(rules);

		List tail = CommonUtils.getTokenizedData(line.substring(rulesEnd + 2), "~");
		for (int i = 0; i <= AlertDelivery.FIELD_COUNT; i++) {
			String value = i < tail.size() ? (String) tail.get(i) : "";
			details.add(value.length() == 0 ? "-" : value);
		}
		details.add(ruleNames);
		return details;
	}

	private String getAlertName(int row) {
		String line = (String) alertLines.get(row);
		return line.substring(0, line.indexOf('~'));
	}

	private void openAlert(boolean isCopy) {
		int row = alertTable.getSelectedRow();
		if (row == -1) {
			JOptionPane.showMessageDialog(this, UIResources.getString("MsgSelectAlert"));
			return;
		}
		Client client = Client.getInstance();
		String userID = client.getUserID();
		// ConfigureAlert clears the list it is given when it closes, so it gets a new one.
		new ConfigureAlert(buildEditList((String) alertLines.get(row)), client.getCodeBase(), userID,
				"userprofiles/" + userID, isCopy);
	}

	private void deleteAlert() {
		int row = alertTable.getSelectedRow();
		if (row == -1) {
			JOptionPane.showMessageDialog(this, UIResources.getString("MsgSelectAlert"));
			return;
		}
		if (JOptionPane.showConfirmDialog(this, UIResources.getString("MsgDeleteAlertConfirm"),
				UIResources.getString("Confirmation"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		Client client = Client.getInstance();
		StringBuffer command = new StringBuffer(SOCCMD_DELETEALERT);
		command.append('&').append(client.getUserID()).append('&').append(getAlertName(row)).append('&');
		CommandSender.sendCommand(command.toString(), client.getCodeBase(), ALERTS_PORT);
		// The server has taken the alert off; the list shows that at once.
		alertLines.remove(row);
		fillModel();
	}

	/**
	 * Handles the tool bar buttons.
	 */
	public void actionPerformed(ActionEvent ae) {
		Object src = ae.getSource();
		if (src == cmdNew) {
			Client client = Client.getInstance();
			String userID = client.getUserID();
			new ConfigureAlert(client.getCodeBase(), userID, "userprofiles/" + userID, false, false);
		} else if (src == cmdEdit) {
			openAlert(false);
		} else if (src == cmdCopy) {
			openAlert(true);
		} else if (src == cmdDelete) {
			deleteAlert();
		} else if (src == cmdHelp) {
			Object[] args = { "alertmanager.htm" };
			Client.invokeJScriptMethod(args, "showHelp");
		}
	}

	/**
	 * A click on an alert's name opens it for editing.
	 */
	public void handleCellSelection(int row, int col) {
		if (col == 1) {
			openAlert(false);
		}
	}
}
