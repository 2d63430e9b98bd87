import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Description: Modal dialog for the delivery of an alert: e-mail recipients, an SNMP trap
 * target and the daily time window in which alerts are delivered. The settings travel as ten
 * '~'-terminated fields, "-" marking an unset one:
 * 0 "E-Mail" when mails are sent, 1 recipients (comma separated), 2 "SNMP-Trap" when traps are
 * sent, 3 trap host IP, 4 trap port, 5 community, 6 from hour, 7 from minute, 8 to hour,
 * 9 to minute. The constructor shows the dialog and returns when it is closed.
 * Class Name: AlertDelivery.java
 */
public class AlertDelivery extends JDialog implements ActionListener {

	/** Number of fields of a delivery string */
	public static final int FIELD_COUNT = 10;

	private static final String EMAIL = "E-Mail";
	private static final String SNMP_TRAP = "SNMP-Trap";
	private static final String NONE = "-";
	private static final String INVALID_CHARS = "~^{}|&#";

	private String[] fields = new String[FIELD_COUNT];
	private String finalString;

	private JCheckBox chkEmail, chkTrap;
	private JTextField tfRecipients, tfTrapHost, tfTrapPort, tfCommunity;
	private JComboBox cmbFromHr, cmbFromMin, cmbToHr, cmbToMin;
	private JButton cmdOK, cmdCancel;

	/**
	 * Shows the dialog filled from the given settings and waits until it is closed.
	 * @param deliveryDetails	- the ten-field string, or "" for none
	 */
	public AlertDelivery(String deliveryDetails) {
		super((Frame) null, UIResources.getString("TitleAlertDelivery"), true);
		finalString = deliveryDetails;
		parseFields(deliveryDetails);
		buildUI();
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * Returns the settings as ten '~'-terminated fields; the given string if the dialog was
	 * cancelled.
	 * @return String	- the delivery string
	 */
	public String getFinalStringForDelivery() {
		return finalString;
	}

	private void parseFields(String details) {
		// getTokenizedData keeps empty fields, so the positions stay fixed.
		List tokens = CommonUtils.getTokenizedData(details == null ? "" : details, "~");
		for (int i = 0; i < FIELD_COUNT; i++) {
			String value = i < tokens.size() ? (String) tokens.get(i) : "";
			fields[i] = value.length() == 0 ? NONE : value;
		}
	}

	private String field(int index, String unset) {
		return NONE.equals(fields[index]) ? unset : fields[index];
	}

	private void buildUI() {
		chkEmail = new JCheckBox(UIResources.getString("LblEMail"), EMAIL.equals(fields[0]));
		tfRecipients = new JTextField(field(1, ""), 30);
		chkTrap = new JCheckBox(UIResources.getString("LblSNMPTrap"), SNMP_TRAP.equals(fields[2]));
		tfTrapHost = new JTextField(field(3, ""), 15);
		tfTrapPort = new JTextField(field(4, "162"), 6);
		tfCommunity = new JTextField(field(5, "public"), 15);
		cmbFromHr = createNumberCombo(24, field(6, "0"));
		cmbFromMin = createNumberCombo(60, field(7, "0"));
		cmbToHr = createNumberCombo(24, field(8, "23"));
		cmbToMin = createNumberCombo(60, field(9, "59"));

		JPanel pnl = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0);
		gbc.gridwidth = 2;
		pnl.add(chkEmail, gbc);
		addRow(pnl, gbc, "LblRecipients", tfRecipients);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		pnl.add(chkTrap, gbc);
		addRow(pnl, gbc, "LblTrapHost", tfTrapHost);
		addRow(pnl, gbc, "LblTrapPort", tfTrapPort);
		addRow(pnl, gbc, "LblCommunity", tfCommunity);

		JPanel pnlTime = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		pnlTime.add(cmbFromHr);
		pnlTime.add(new JLabel(":"));
		pnlTime.add(cmbFromMin);
		pnlTime.add(new JLabel(" " + UIResources.getString("LblDeliverTo") + " "));
		pnlTime.add(cmbToHr);
		pnlTime.add(new JLabel(":"));
		pnlTime.add(cmbToMin);
		addRow(pnl, gbc, "LblDeliverFrom", pnlTime);
		pnl.setBackground(Constants.CMD_BAR_BGCLR);

		cmdOK = Utilities.createButton(UIResources.getString("ButtonOK"), this);
		cmdCancel = Utilities.createButton(UIResources.getString("ButtonCancel"), this);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(Utilities.getHeaderPanel(UIResources.getString("TitleAlertDelivery"),
				"configurAlertDelivery_icon.gif"), BorderLayout.NORTH);
		getContentPane().add(pnl, BorderLayout.CENTER);
		getContentPane().add(createButtonBar(cmdOK, cmdCancel), BorderLayout.SOUTH);
	}

	/**
	 * Puts the OK and Cancel buttons of an alert's window on a command bar.
	 * @return JPanel	- the bar
	 */
	static JPanel createButtonBar(JButton ok, JButton cancel) {
		JPanel pnlButtons = new JPanel();
		pnlButtons.add(ok);
		pnlButtons.add(cancel);
		pnlButtons.setBackground(Constants.CMD_BAR_BGCLR);
		return pnlButtons;
	}

	private void addRow(JPanel pnl, GridBagConstraints gbc, String labelKey, Component comp) {
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.insets.left = 25;
		pnl.add(new JLabel(UIResources.getString(labelKey)), gbc);
		gbc.gridx = 1;
		gbc.insets.left = 5;
		pnl.add(comp, gbc);
	}

	private JComboBox createNumberCombo(int count, String selected) {
		JComboBox cmb = new JComboBox();
		for (int i = 0; i < count; i++) {
			cmb.addItem(i < 10 ? "0" + i : String.valueOf(i));
		}
		int index = Validations.getIntegerValue(selected);
		cmb.setSelectedIndex(index >= 0 && index < count ? index : 0);
		return cmb;
	}

	/**
	 * Checks the settings; a failed check names the field and keeps the dialog open.
	 * @return String	- the message of the first failed check, or null
	 */
	private String validateInput() {
		if (chkEmail.isSelected()) {
			StringTokenizer ids = new StringTokenizer(tfRecipients.getText(), ",");
			if (!ids.hasMoreTokens()) {
				return "MsgInvalidEmail";
			}
			while (ids.hasMoreTokens()) {
				if (!Validations.isValidEmailId(ids.nextToken().trim())) {
					return "MsgInvalidEmail";
				}
			}
		}
		if (chkTrap.isSelected()) {
			if (!Validations.isValidIP(tfTrapHost.getText().trim())) {
				return "MsgInvalidTrapHost";
			}
			if (!Validations.isValidPort(tfTrapPort.getText().trim())) {
				return "MsgInvalidTrapPort";
			}
			if (!Validations.isValidText(INVALID_CHARS, tfCommunity.getText().trim(), true)) {
				return "MsgInvalidCommunity";
			}
		}
		if (!Validations.isValidTimeBounds(cmbFromHr.getSelectedIndex(), cmbFromMin.getSelectedIndex(),
				cmbToHr.getSelectedIndex(), cmbToMin.getSelectedIndex())) {
			return "MsgInvalidTimeBounds";
		}
		return null;
	}

	private String buildFinalString() {
		StringBuffer recipients = new StringBuffer();
		StringTokenizer ids = new StringTokenizer(tfRecipients.getText(), ",");
		while (ids.hasMoreTokens()) {
			recipients.append(recipients.length() == 0 ? "" : ",").append(ids.nextToken().trim());
		}
		boolean isTrap = chkTrap.isSelected();
		String[] values = {
			chkEmail.isSelected() ? EMAIL : NONE,
			chkEmail.isSelected() ? recipients.toString() : NONE,
			isTrap ? SNMP_TRAP : NONE,
			isTrap ? tfTrapHost.getText().trim() : NONE,
			isTrap ? tfTrapPort.getText().trim() : NONE,
			isTrap ? tfCommunity.getText().trim() : NONE,
			String.valueOf(cmbFromHr.getSelectedIndex()),
			String.valueOf(cmbFromMin.getSelectedIndex()),
			String.valueOf(cmbToHr.getSelectedIndex()),
			String.valueOf(cmbToMin.getSelectedIndex())
		};
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			buffer.append(values[i]).append("~");
		}
		return buffer.toString();
	}

	/**
	 * OK keeps the checked settings, Cancel the given ones; both close the dialog.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == cmdOK) {
			String msgKey = validateInput();
			if (msgKey != null) {
				JOptionPane.showMessageDialog(this, UIResources.getString(msgKey));
				return;
			}
			finalString = buildFinalString();
		}
		dispose();
	}
}
