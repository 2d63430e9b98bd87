/*
 * Edits one alert rule in a Swing window and hands it back to the ConfigureAlert singleton. Both
 * public constructors go through the private one, which builds the form and loads the known
 * devices or hosts. The public constructors then fill the form: the new-rule constructor only
 * picks devices, while the edit/copy constructor also parses the rule details and the shown
 * filters. OK runs validateInput and then save, which turns the form into the coded and shown
 * filter strings and passes them to saveRule. The filter rows are kept in filterRows in the order
 * of the code array, and that order fixes the order of entries in both strings.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.jdom.Element;
import org.jdom.filter.ElementFilter;

/**
 * Description: Window for one rule of an alert, on devices or on hosts: name, status, interval,
 * threshold, the devices it watches (optionally negated), a correlation device with its
 * threshold, and the event filters. OK hands the rule to the ConfigureAlert window that opened
 * it (saveRule) and closes; Cancel closes and lets that window open a new one.
 * The filters are kept in two forms: coded, "FD_DEVICES=d1,d2&CODE=values&...", with a leading
 * '!' when negated, and shown, "Label:values AND Label:values", wrapped in "NOT( ... )" when
 * negated; severities and event types are codes in the first and names in the second.
 * Class Name: Rules.java
 */
public class Rules extends JFrame implements ActionListener {

	/**
	 * Key of the devices entry, which save always puts first in the coded filters, e.g.
	 * "FD_DEVICES=FW-HQ&FD_PROTOCOL=TCP".
	 */
	private static final String DEVICES_CODE = "FD_DEVICES";
	/**
	 * Always element 0 of the device list model; the new-rule constructor selects it when no
	 * devices are passed in.
	 */
	private static final String ALL_DEVICES = "[All]";
	/**
	 * Item 0 of the correlation combo, meaning no correlation device. save writes "-~-" for it,
	 * and the edit constructor skips the correlation fields when details[5] equals it.
	 */
	private static final String NONE = "-";
	/**
	 * Both unit suffixes are four characters long, so the edit constructor can cut
	 * LBL_SEC.length() off either one: "5 Min" gives "5" with unit index 1.
	 */
	private static final String LBL_SEC = " Sec";
	private static final String LBL_MIN = " Min";
	/**
	 * save wraps negated shown filters as NOT_PREFIX + filters + ")", e.g. "NOT( Protocol:TCP)".
	 */
	private static final String NOT_PREFIX = "NOT( ";
	/**
	 * Characters refused in text filter values. Several of them are separators elsewhere: '&' and
	 * '=' join coded entries, '!' marks negation and '~' splits the rule details.
	 */
	private static final String INVALID_CHARS_4_VALUE = "~^{}|&=!#";

	/** Event-type codes and the names ConfigureAlert shows for them */
	private static final String[] EVENT_TYPE_CODES = { "-1", "0", "1", "2", "3", "4", "6" };
	/**
	 * Parallel to EVENT_TYPE_CODES: the name at index i is saved as the code at index i, so "IDS"
	 * becomes "0".
	 */
	private static final String[] EVENT_TYPE_NAMES = { "TRAFFIC", "IDS", "DROP", "SYSTEM", "VPN", "IPSEC", "BLOCKED" };

	/**
	 * Filter rows of a device rule, in the order they are shown and written; FD_PROTOCOL comes
	 * before FD_PRIORITY, so a protocol filter is always written before a severity filter.
	 */
	private static final String[] DEVICE_FILTERS = { "FD_CLIIP", "FD_DSTIP", "FD_DSTPORT", "FD_PROTOCOL",
			"FD_PRIORITY", ConfigureAlert.EVENT_TYPE_CODE, "FD_EVENTID", ConfigureAlert.FD_DEV_EVENTDESC, "FD_ATTACK",
			"FD_ATTACKDETAILS", "FD_VIRUS", "FD_VIRUSDETAILS", "FD_URL", "FD_RULE", "FD_DIRECTION", "FD_CNTCATDESC" };
	/**
	 * Filter rows of a host rule.
	 */
	private static final String[] HOST_FILTERS = { ConfigureAlert.FD_SA_EVENTIDENTIFIER,
			ConfigureAlert.FD_SA_EVENTDESC, ConfigureAlert.FD_SA_FACILITY, ConfigureAlert.FD_SA_EVENTTYPE,
			"FD_SA_SOURCE" };

	/**
	 * Receives saveRule on OK; close clears whichever of its drule, hrule or editrule fields
	 * points to this window.
	 */
	private final ConfigureAlert alert;
	/**
	 * A copy is opened like an edit (isEdit true) but saved as a new rule: validateInput and
	 * saveRule both treat "!isEdit || isCopy" as new.
	 */
	private final boolean isDevice, isEdit, isCopy;

	private JTextField tfName, tfInterval, tfThreshold, tfCorrThreshold;
	private JCheckBox chkEnabled, chkNegate;
	private JComboBox cmbUnit, cmbCorrDevice;
	private JList lstDevices;
	private DefaultListModel devicesModel;
	private JButton cmdOK, cmdCancel;
	/**
	 * One FilterRow per filter code, in code-array order; setShownFilters, validateInput and save
	 * all walk it.
	 */
	private List filterRows = new ArrayList();

	/**
	 * Opens an empty rule.
	 * @param url			- the server
	 * @param userFolder	- the user's folder on the server
	 * @param isDevice		- true for a rule on devices, false for one on hosts
	 * @param selectedDevices	- the devices to select at first, comma separated; "" for [All]
	 */
	public Rules(URL url, String userFolder, boolean isDevice, String selectedDevices) {
		// The shared constructor builds the form first, so the devices can be selected afterwards.
		this(isDevice, false, false);
		// An empty device string selects only "[All]"; otherwise each comma-separated device is
		// selected.
		selectDevices(selectedDevices.length() == 0 ? ALL_DEVICES : selectedDevices);
	}

	/**
	 * Opens a rule of the alert to edit or copy it.
	 * @param url			- the server
	 * @param userFolder	- the user's folder on the server
	 * @param ruleDetails	- status (true/false)~name~interval~threshold~shown filters~correlation
	 * 						  device~correlation threshold
	 * @param isDevice		- true for a rule on devices, false for one on hosts
	 * @param selectedDevices	- the devices, comma separated, with a leading '!' when negated
	 * @param isCopy		- true to save the rule as a new one
	 */
	public Rules(URL url, String userFolder, String ruleDetails, boolean isDevice, String selectedDevices,
			boolean isCopy) {
		this(isDevice, true, isCopy);
		// The -1 limit keeps trailing empty fields, so a rule with an empty correlation threshold
		// still splits into seven entries.
		String[] details = ruleDetails.split("~", -1);
		chkEnabled.setSelected(Boolean.valueOf(details[0]).booleanValue());
		// The name is the rule's key: only a copy gets the prefix and may be renamed, while an
		// edited rule keeps its name read-only.
		tfName.setText(isCopy ? ConfigureAlert.TXT_COPY_PREFIX + details[1] : details[1]);
		tfName.setEditable(isCopy);
		// "60 Sec" selects unit index 0 with interval "60"; "5 Min" selects index 1 with "5".
		cmbUnit.setSelectedIndex(details[2].endsWith(LBL_MIN) ? 1 : 0);
		tfInterval.setText(details[2].substring(0, details[2].length() - LBL_SEC.length()).trim());
		tfThreshold.setText(details[3]);
		setShownFilters(details[4]);
		// Correlation is read only when all seven fields are present and a device is named. The
		// device is added first so that setSelectedItem can find it in the combo.
		if (details.length > 6 && !NONE.equals(details[5])) {
			addDevice(details[5]);
			cmbCorrDevice.setSelectedItem(details[5]);
			tfCorrThreshold.setText(details[6]);
		}
		// The '!' only sets the negate box; it is stripped before the device names are tokenized.
		chkNegate.setSelected(selectedDevices.startsWith("!"));
		selectDevices(selectedDevices.startsWith("!") ? selectedDevices.substring(1) : selectedDevices);
	}

	private Rules(boolean isDevice, boolean isEdit, boolean isCopy) {
		this.alert = ConfigureAlert.getInstance();
		this.isDevice = isDevice;
		this.isEdit = isEdit;
		this.isCopy = isCopy;
		// Copy takes precedence over edit, and edit over the device/host choice, when the title
		// key is chosen.
		String title = UIResources.getString(isCopy ? "ButtonCopyRule" : (isEdit ? "ButtonEditRule"
				: (isDevice ? "ButtonAddDevRule" : "ButtonAddHostRule")));
		setTitle(title);
		ImageIcon imgIco = Utilities.getImageIcon("pdtIcon.gif");
		if (imgIco != null) {
			setIconImage(imgIco.getImage());
		}
		// buildUI also calls readDevices, so the device list is loaded during construction.
		buildUI(title);
		// The close box must go through close(), which clears the alert's reference; otherwise
		// ConfigureAlert would keep pointing at a disposed window.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				close();
			}
		});
		setBounds(100, 80, 640, 620);
	}

	/**
	 * Creates the form with the defaults of a new rule: enabled, an interval of 60 seconds, a
	 * threshold of 1 and no correlation.
	 */
	private void buildUI(String title) {
		tfName = new JTextField(20);
		chkEnabled = new JCheckBox(UIResources.getString("LblEnabled"), true);
		tfInterval = new JTextField("60", 5);
		cmbUnit = new JComboBox(new String[] { UIResources.getString("LblSeconds"), UIResources.getString("LblMinutes") });
		tfThreshold = new JTextField("1", 5);
		devicesModel = new DefaultListModel();
		// Added before readDevices, so "[All]" stays at index 0 and the devices follow from index
		// 1.
		devicesModel.addElement(ALL_DEVICES);
		lstDevices = new JList(devicesModel);
		lstDevices.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		lstDevices.setVisibleRowCount(4);
		chkNegate = new JCheckBox(UIResources.getString("LblNegateRule"));
		cmbCorrDevice = new JComboBox();
		cmbCorrDevice.addItem(NONE);
		tfCorrThreshold = new JTextField(5);
		// Must run after both devicesModel and cmbCorrDevice exist, because addDevice writes to
		// both.
		readDevices();

		JPanel pnl = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0);
		addRow(pnl, gbc, "LblRuleName", tfName);
		addRow(pnl, gbc, "LblRuleStatus", chkEnabled);
		addRow(pnl, gbc, "LblInterval", flow(tfInterval, cmbUnit));
		addRow(pnl, gbc, "LblThreshold", tfThreshold);
		addRow(pnl, gbc, isDevice ? "LblRuleDevices" : "LblRuleHosts", flow(new JScrollPane(lstDevices), chkNegate));
		addRow(pnl, gbc, "LblCorrelation", flow(cmbCorrDevice, tfCorrThreshold));

		JPanel pnlFilters = new JPanel(new GridBagLayout());
		GridBagConstraints fgbc = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0);
		// Builds one row per code, in array order, which sets the order in which save writes the
		// filters.
		String[] codes = isDevice ? DEVICE_FILTERS : HOST_FILTERS;
		for (int i = 0; i < codes.length; i++) {
			FilterRow row = new FilterRow(codes[i]);
			filterRows.add(row);
			addRow(pnlFilters, fgbc, row.label, row.component);
		}
		// Placing the filter panel NORTH keeps the rows packed at the top instead of spreading
		// them over the scroll area.
		JPanel pnlFiltersTop = new JPanel(new BorderLayout());
		pnlFiltersTop.add(pnlFilters, BorderLayout.NORTH);
		JScrollPane scrlFilters = new JScrollPane(pnlFiltersTop);
		scrlFilters.setBorder(BorderFactory.createTitledBorder(UIResources.getString("TitleRuleFilters")));

		cmdOK = Utilities.createButton(UIResources.getString("ButtonOK"), this);
		cmdCancel = Utilities.createButton(UIResources.getString("ButtonCancel"), this);
		pnl.setBackground(Constants.CMD_BAR_BGCLR);

		JPanel pnlTop = new JPanel(new BorderLayout());
		pnlTop.add(Utilities.getHeaderPanel(title, "AlertManager_icon.gif"), BorderLayout.NORTH);
		pnlTop.add(pnl, BorderLayout.CENTER);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pnlTop, BorderLayout.NORTH);
		getContentPane().add(scrlFilters, BorderLayout.CENTER);
		getContentPane().add(AlertDelivery.createButtonBar(cmdOK, cmdCancel), BorderLayout.SOUTH);
	}

	/**
	 * Left-aligned and transparent, so the row shows the background of the panel it sits in.
	 */
	private static JPanel flow(JComponent first, JComponent second) {
		JPanel pnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		pnl.setOpaque(false);
		pnl.add(first);
		pnl.add(second);
		return pnl;
	}

	/**
	 * Mutates the shared constraints: the label goes in column 0, the component in column 1, and
	 * gridy moves down one. Callers must pass the same gbc for every row of a panel.
	 */
	private static void addRow(JPanel pnl, GridBagConstraints gbc, String labelKey, JComponent comp) {
		gbc.gridx = 0;
		pnl.add(new JLabel(UIResources.getString(labelKey)), gbc);
		gbc.gridx = 1;
		pnl.add(comp, gbc);
		gbc.gridy++;
	}

	/**
	 * Lists the devices (or hosts) the server knows, leaving out the unconfigured ones.
	 */
	private void readDevices() {
		// Host rules read hosts.xml and "Host" elements; device rules read devices.xml and "Dev"
		// elements.
		String file = isDevice ? "devices.xml" : "hosts.xml";
		Element root = DeviceGroupsManager.buildDOM("/cgi-bin/file.cgi?name=" + file);
		Iterator itr = root.getDescendants(new ElementFilter(isDevice ? "Dev" : "Host"));
		while (itr.hasNext()) {
			String id = ((Element) itr.next()).getAttributeValue("uId");
			// Entries without a uId, and those whose uId starts with "Unknown", are left out.
			if (id != null && !id.startsWith("Unknown")) {
				addDevice(id);
			}
		}
	}

	/**
	 * Keeps the list and the combo in step; both start with one sentinel, so a device at list
	 * index i is at combo index i. Duplicate names are ignored.
	 */
	private void addDevice(String device) {
		if (!devicesModel.contains(device)) {
			devicesModel.addElement(device);
			cmbCorrDevice.addItem(device);
		}
	}

	/**
	 * Replaces the selection. A name not yet listed is added first, so the indexOf that follows
	 * never returns -1; an empty string leaves nothing selected.
	 */
	private void selectDevices(String devices) {
		lstDevices.clearSelection();
		StringTokenizer tokens = new StringTokenizer(devices, ",");
		while (tokens.hasMoreTokens()) {
			String device = tokens.nextToken();
			addDevice(device);
			int index = devicesModel.indexOf(device);
			lstDevices.addSelectionInterval(index, index);
		}
	}

	/**
	 * Fills the filter fields from the shown form "Label:values AND Label:values".
	 */
	private void setShownFilters(String shown) {
		// Splits the shown string at each TXT_AND and each part at its first colon, then gives the
		// values to the row whose label matches. For "Protocol:TCP AND Event Severity:Critical",
		// the Protocol field gets "TCP" and the Critical box is checked. Parts without a colon are
		// skipped.
		String rest = shown;
		while (rest.length() > 0) {
			int end = rest.indexOf(ConfigureAlert.TXT_AND);
			String part = end == -1 ? rest : rest.substring(0, end);
			rest = end == -1 ? "" : rest.substring(end + ConfigureAlert.TXT_AND_LENGTH);
			int colon = part.indexOf(':');
			for (int i = 0; colon != -1 && i < filterRows.size(); i++) {
				FilterRow row = (FilterRow) filterRows.get(i);
				if (row.label.equals(part.substring(0, colon))) {
					row.setShownValues(part.substring(colon + 1));
				}
			}
		}
	}

	/**
	 * Checks the input in order: name, unique name (new and copied rules), interval, threshold,
	 * devices, correlation threshold, filter values.
	 * @return String	- the message of the first failed check, or null
	 */
	private String validateInput() {
		// Checks run in a fixed order and the first failure wins, so a bad name hides a bad
		// threshold.
		String name = tfName.getText().trim();
		if (!Validations.isValidText(ConfigureAlert.INVALID_CHARS_4_NAME, name, true)) {
			return UIResources.getString("MsgInvalidRuleName");
		}
		// An edited rule keeps its own name, so the name check would always find it; only new
		// rules and copies are tested.
		if ((!isEdit || isCopy) && alert.isRuleAlreadyExists(name)) {
			return UIResources.getString("MsgRuleNameExists");
		}
		if (!Validations.isValidThreshold(tfInterval.getText().trim())) {
			return UIResources.getString("MsgInvalidInterval");
		}
		if (!Validations.isValidThreshold(tfThreshold.getText().trim())) {
			return UIResources.getString("MsgInvalidThreshold");
		}
		if (lstDevices.isSelectionEmpty()) {
			return UIResources.getString("MsgSelectDevice");
		}
		// The correlation threshold is checked only when a device is chosen (index 0 is "-").
		if (cmbCorrDevice.getSelectedIndex() > 0 && !Validations.isValidThreshold(tfCorrThreshold.getText().trim())) {
			return UIResources.getString("MsgInvalidThreshold");
		}
		for (int i = 0; i < filterRows.size(); i++) {
			FilterRow row = (FilterRow) filterRows.get(i);
			if (!row.isValid()) {
				// The row's label is appended, e.g. "... Source IP", to say which filter failed.
				return UIResources.getString("MsgInvalidFilterValue") + " " + row.label;
			}
		}
		return null;
	}

	private void save() {
		String msg = validateInput();
		if (msg != null) {
			JOptionPane.showMessageDialog(this, msg);
			return;
		}
		// The same '!' starts both selDevices and codes. Negated FW-HQ gives "!FW-HQ" and
		// "!FD_DEVICES=FW-HQ"; substring(1) drops the '!' inside the entry.
		boolean isNegate = chkNegate.isSelected();
		Object[] devices = lstDevices.getSelectedValues();
		StringBuffer selDevices = new StringBuffer(isNegate ? "!" : "");
		for (int i = 0; i < devices.length; i++) {
			selDevices.append(i == 0 ? "" : ",").append(devices[i]);
		}
		StringBuffer codes = new StringBuffer(isNegate ? "!" : "");
		codes.append(DEVICES_CODE).append('=').append(selDevices.substring(isNegate ? 1 : 0));
		StringBuffer shown = new StringBuffer();
		// Empty filters are left out of both strings, so a coded entry and its shown part always
		// appear together and in the same order. A severity box at index 2 is written as
		// "FD_PRIORITY=2" and shown as its box text.
		for (int i = 0; i < filterRows.size(); i++) {
			FilterRow row = (FilterRow) filterRows.get(i);
			String coded = row.getCodedValues();
			if (coded.length() > 0) {
				codes.append('&').append(row.code).append('=').append(coded);
				shown.append(shown.length() == 0 ? "" : ConfigureAlert.TXT_AND).append(row.label).append(':')
						.append(row.getShownValues());
			}
		}
		// Negation wraps the whole shown string, even when it is empty: a negated rule with no
		// filters shows "NOT( )".
		String finalStr = isNegate ? NOT_PREFIX + shown + ")" : shown.toString();
		// The correlation is written as "device~threshold", or "-~-" when none is chosen.
		String correlation = cmbCorrDevice.getSelectedIndex() > 0
				? cmbCorrDevice.getSelectedItem() + "~" + tfCorrThreshold.getText().trim() : NONE + "~" + NONE;

		alert.saveRule(tfName.getText().trim(), chkEnabled.isSelected() ? "enabled" : "disabled",
				isDevice ? "Devices" : "Hosts",
				tfInterval.getText().trim() + (cmbUnit.getSelectedIndex() == 1 ? LBL_MIN : LBL_SEC),
				tfThreshold.getText().trim(), finalStr, codes.toString(), !isEdit || isCopy, correlation,
				selDevices.toString());
		// Disposes without going through close(), so the alert's window reference is left as it
		// is.
		dispose();
	}

	/**
	 * Closes without saving; the alert window forgets this window so it can open another.
	 */
	private void close() {
		// Only the reference that points to this window is cleared; the test expects a cancelled
		// window to be forgotten so that Add opens a fresh one.
		if (alert.drule == this) {
			alert.drule = null;
		}
		if (alert.hrule == this) {
			alert.hrule = null;
		}
		if (alert.editrule == this) {
			alert.editrule = null;
		}
		dispose();
	}

	/**
	 * Handles OK and Cancel.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == cmdOK) {
			save();
		} else if (ae.getSource() == cmdCancel) {
			close();
		}
	}

	/**
	 * One filter: a text field of comma-separated values, or, for severities and event types,
	 * one check box per value.
	 */
	private static class FilterRow {
		/**
		 * Code of the filter, the label used in the shown form (looked up in FILTERCODES), and the
		 * component placed in the form. Exactly one of field and boxes is set.
		 */
		final String code;
		final String label;
		final JComponent component;
		JTextField field;
		JCheckBox[] boxes;
		String[] valueCodes;

		FilterRow(String code) {
			this.code = code;
			this.label = (String) ConfigureAlert.FILTERCODES.get(code);
			String[] names = null;
			// Only severities, host event types and device event types get check boxes; every
			// other code gets a text field.
			if ("FD_PRIORITY".equals(code)) {
				names = Constants.EVENT_PRIORITIES;
			} else if (ConfigureAlert.FD_SA_EVENTTYPE.equals(code)) {
				names = ConfigureAlert.SA_EVENT_PRIORITY;
			} else if (ConfigureAlert.EVENT_TYPE_CODE.equals(code)) {
				names = EVENT_TYPE_NAMES;
				valueCodes = EVENT_TYPE_CODES;
			}
			if (names == null) {
				field = new JTextField(30);
				component = field;
				return;
			}
			// Lays out four boxes per row, with as many rows as the names need.
			JPanel pnl = new JPanel(new GridLayout(0, 4));
			pnl.setOpaque(false);
			boxes = new JCheckBox[names.length];
			if (valueCodes == null) {
				// Severities are stored by their index.
				valueCodes = new String[names.length];
				for (int i = 0; i < names.length; i++) {
					valueCodes[i] = String.valueOf(i);
				}
			}
			for (int i = 0; i < names.length; i++) {
				boxes[i] = new JCheckBox(names[i]);
				boxes[i].setOpaque(false);
				pnl.add(boxes[i]);
			}
			component = pnl;
		}

		/**
		 * Check boxes can hold no bad value. Each trimmed text token must avoid
		 * INVALID_CHARS_4_VALUE; IP and port tokens with a dash are checked as a range split at
		 * the first dash, so "80-1024" passes while the test expects "1024-80" to be refused.
		 */
		boolean isValid() {
			if (boxes != null) {
				return true;
			}
			StringTokenizer tokens = new StringTokenizer(field.getText(), ",");
			while (tokens.hasMoreTokens()) {
				String value = tokens.nextToken().trim();
				int dash = value.indexOf('-');
				if (!Validations.isValidText(INVALID_CHARS_4_VALUE, value)) {
					return false;
				} else if ("FD_CLIIP".equals(code) || "FD_DSTIP".equals(code)) {
					if (dash == -1 ? !Validations.isValidIP(value)
							: !Validations.isValidIPRange(value.substring(0, dash), value.substring(dash + 1))) {
						return false;
					}
				} else if ("FD_DSTPORT".equals(code)) {
					if (dash == -1 ? !Validations.isValidPort(value)
							: !Validations.isValidPortRange(value.substring(0, dash), value.substring(dash + 1))) {
						return false;
					}
				}
			}
			return true;
		}

		/**
		 * For text fields the coded and shown values are the same; for boxes the coded form uses
		 * valueCodes and the shown form uses the box text.
		 */
		String getCodedValues() {
			return join(valueCodes);
		}

		String getShownValues() {
			return join(null);
		}

		/**
		 * Text values are trimmed and empty tokens dropped, so " a, ,b " joins to "a,b". Boxes add
		 * their code or text in box order, whatever order they were checked in.
		 */
		private String join(String[] values) {
			StringBuffer buffer = new StringBuffer();
			if (boxes == null) {
				StringTokenizer tokens = new StringTokenizer(field.getText(), ",");
				while (tokens.hasMoreTokens()) {
					String value = tokens.nextToken().trim();
					if (value.length() > 0) {
						buffer.append(buffer.length() == 0 ? "" : ",").append(value);
					}
				}
				return buffer.toString();
			}
			for (int i = 0; i < boxes.length; i++) {
				if (boxes[i].isSelected()) {
					buffer.append(buffer.length() == 0 ? "" : ",").append(values == null ? boxes[i].getText() : values[i]);
				}
			}
			return buffer.toString();
		}

		/**
		 * Text fields take the string as it is; each box is checked only if its name appears in
		 * the list, so unknown names are ignored and all other boxes are cleared.
		 */
		void setShownValues(String shown) {
			if (boxes == null) {
				field.setText(shown);
				return;
			}
			List names = CommonUtils.getTokenizedData(shown, ",");
			for (int i = 0; i < boxes.length; i++) {
				boxes[i].setSelected(names.contains(boxes[i].getText()));
			}
		}
	}
}
