/*
 * A Swing panel that lists the current user's saved forensic searches and shows the details of the
 * selected one. refreshData reads a per-user file through a CGI path, and updateModel turns each
 * '~'-separated line into a five-column row. Selecting a row runs valueChanged, which splits the
 * packed first cell to fill a fixed-row detail table. In that table the devices value is shown
 * through a shared combo box. Toolbar buttons and cell clicks call browser script methods through
 * Client.invokeJScriptMethod, and new, copy and delete then reload the list. buildUI must run
 * before refreshData, since refreshing uses the tables, models and combo that it creates.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class ForensicManager extends NSAManagerUI
		implements ListSelectionListener, ActionListener, eIQTableListener {

	/**
	 * frscModel columns, as updateModel fills them: 0 packs the serial number and detail fields
	 * joined by '~', 1 is the search name, 2 the report status, 3 the archive path and 4 the
	 * report type. frscDescModel keeps labels in column 0 and values in column 1.
	 */
	DefaultTableModel frscModel, frscDescModel;
	ESATable frscTable;
	JTable frscDescTable;
	String[] forensicDetails = UIResources.getStringArray("forensicDetailsArray");
	String[] forensicHeaders = UIResources.getStringArray("forensicHeadersArray");
	/**
	 * One combo instance serves as both renderer and editor for detail cell (4,1), and
	 * valueChanged refills it from the selected row's device list.
	 */
	private JComboBox devicesCombo;

	public ForensicManager(JApplet applet) {
		super(applet);
	}

	/**
	 * Skips a call made while a refresh is already underway. Leaves the tables unchanged when the
	 * file cannot be read.
	 */
	public void refreshData(JApplet applet) {
		if (isRefreshing)
			return;

		isRefreshing = true;

		String forensicBuffer = readForensicFile("search.ext", applet.getParameter("user-id"));

		if (forensicBuffer != null) {
			// The selection is captured before updateModel clears all rows. Example: if row 5 was
			// selected and only 3 rows remain, row 0 is selected instead.
			int currRow = frscTable != null ? frscTable.getSelectedRow() : -1;
			updateModel(forensicBuffer);
			int rowCnt = frscTable.getRowCount();
			// With no rows there is no selection event to reset the details, so the detail cells
			// and the combo are blanked here.
			if (rowCnt == 0) {
				for (int i = 0; i < forensicDetails.length; ++i) {
					for (int j = 0; j < Constants.forensicDescriptionheaders.length; ++j) {
						frscDescModel.setValueAt("", i, j);
					}
				}
				devicesCombo.removeAllItems();
				frscDescModel.fireTableDataChanged();
			} else {
				int newRow = (currRow != -1 && rowCnt > currRow) ? currRow : 0;
				// Selecting the row fires valueChanged, which rebuilds the detail table for it.
				frscTable.addRowSelectionInterval(newRow, newRow);
			}
		}
		isRefreshing = false;
	}

	public void start(JApplet applet) {
		refreshData(applet);
	}

	public void buildUI(JApplet applet) {
		frscModel = new DefaultTableModel(forensicHeaders, 0);
		frscTable = new ESATable(frscModel);
		setCellWidthNHeight(frscTable);
		frscTable.adorn();
		frscTable.addTableListener(this);
		ListSelectionModel lstModel = frscTable.getSelectionModel();
		lstModel.addListSelectionListener(this);
		frscTable.setDefaultRenderer(String.class,
				new ForensicTabRenderer());
		// Created with one row per forensicDetails label so that valueChanged can write each row
		// by index.
		frscDescModel = new DefaultTableModel(Constants.forensicDescriptionheaders, forensicDetails.length);

		frscDescTable = new JTable(frscDescModel) {
			public Class getColumnClass(int col) {
				return String.class;
			}

			public boolean isCellEditable(int row, int col) {
				// Only the devices value cell is editable, so the combo editor opens there and its
				// list can drop down.
				return (row == 4 && col == 1);
			}
		};

		devicesCombo = new JComboBox();
		devicesCombo.addActionListener(this);

		frscDescTable.getTableHeader().setDefaultRenderer(new MonitoringTableHeaderRenderer());
		frscDescTable.setDefaultRenderer(
				String.class,
				new SelectedDevicesRenderer());
		frscDescTable.setDefaultEditor(
				String.class,
				new SelectedDevicesEditor(this, devicesCombo));
		setWidth4DescTable(frscDescTable);
		Utilities.setTableColor(frscDescTable);

		setLayout(new GridBagLayout());
		// Three stacked rows: the toolbar, the search table taking nearly all extra height, and
		// the detail table.
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
		gbc.weighty = 0.01;
		add(getButtonsPanel(), gbc);
		gbc.gridy++;
		gbc.weighty = 0.985;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		add(new JScrollPane(frscTable), gbc);
		gbc.gridy++;
		gbc.weighty = 0.005;
		add(frscDescTable, gbc);
	}

	private JButton createButton(String iconName, String text) {
		return Utilities.createButton(iconName, text, this);
	}

	private JPanel getButtonsPanel() {
		// The order of the buttons matters. Options sits at index 4 for NSA OEM, which has no
		// host-search button, and at index 5 otherwise. Users who are not Administrator get it
		// disabled.
		boolean isNSA = Client.getInstance().isNSAOEM();
		ArrayList<JButton> buttons = new ArrayList<>(isNSA ? 6 : 7);
		buttons.add(createButton("newsearch_on.gif", UIResources.getString("LblNewSearchDevice")));
		if (!isNSA) {
			buttons.add(createButton("newsearch_on.gif", UIResources.getString("LblNewSearchHosts")));
		}
		buttons.add(createButton("copysearch_on.gif", UIResources.getString("LblCopySearch")));
		buttons.add(createButton("editsearch_on.gif", UIResources.getString("LblEditSearch")));
		buttons.add(createButton("deletesearch_on.gif", UIResources.getString("LblDeleteSearch")));
		buttons.add(createButton(Constants.toolBarMetaData[1], UIResources.getString("Options")));
		buttons.add(Utilities.createHelpButton(this));
		if (!"Administrator".equals(Client.getInstance().getNSAUserRole())) {
			JButton optionBtn = buttons.get(isNSA ? 4 : 5);
			optionBtn.setEnabled(false);
		}
		return super.createToolBar(buttons);
	}

	private void setWidth4DescTable(JTable table) {
		Dimension dim = table.getPreferredSize();
		// Gives the columns a 1:15 ratio of a quarter of the preferred width, e.g. 400 gives 100
		// and 1500.
		int width = dim.width / 4;
		table.getColumnModel().getColumn(0).setPreferredWidth(width);
		table.getColumnModel().getColumn(1).setPreferredWidth(width * 15);
	}

	private void setCellWidthNHeight(JTable table) {
		table.setRowHeight(25);
		Dimension dim = table.getPreferredSize();
		int width = dim.width;
		// Widths are counted in units of one seventieth of the preferred width: column 0 gets 1
		// unit, column 4 gets 2 and the others 55. For example, 700 gives 10, 20 and 550.
		int eachCell = width / 70;

		for (int cellPos = 0; cellPos < forensicHeaders.length; cellPos++) {
			if (cellPos == 0) {
				Utilities.setColumnWidthForTable(table, eachCell, cellPos);
			} else {
				if (cellPos == 4) {
					Utilities.setColumnWidthForTable(table, eachCell * 2, cellPos);
				} else {
					Utilities.setColumnWidthForTable(table, eachCell * 55, cellPos);
				}
			}
		}
	}

	// Each non-empty line is a '~'-separated search definition; selected fields fill one table row.
	private void updateModel(String forensicBuffer) {

		frscModel.setRowCount(0);
		String cellData = "";
		StringBuffer firstCellData = new StringBuffer();
		StringBuffer data = new StringBuffer();
		StringTokenizer forensicTokens = new StringTokenizer(forensicBuffer.toString(), "\n");
		// slNo rises for every line, blank ones included, so a blank second line makes the next
		// search number 3.
		int slNo = 0;
		// addRow copies the array into a new row vector, so one array is reused for every line.
		Object[] frscRow = new Object[5];
		while (forensicTokens.hasMoreTokens()) {
			++slNo;
			String searchDetails = forensicTokens.nextToken();
			if (searchDetails.trim().length() != 0) {
				searchDetails = Utilities.normalizeConfigLine(searchDetails);
				StringTokenizer fieldTokens = new StringTokenizer(searchDetails, "~");
				firstCellData.delete(0, firstCellData.length());
				data.delete(0, data.length());
				firstCellData.append(Integer.toString(slNo));
				int tokenscount = fieldTokens.countTokens();
				for (int i = 0; i < tokenscount; i++) {
					cellData = fieldTokens.nextToken();
					// Field mapping: field 0 is the name; fields 1, 3 and 4 (devices reformatted)
					// go into the packed cell. Fields 5 to 10 join as "f5 f6:f7 f8 f9:f10", and
					// field 11 closes the packed cell as serial~f1~f3~devices~joined~f11. Fields
					// 24, 25 and 26 fill columns 4, 2 and 3, and all other fields are ignored.
					if (i == 0) {
						frscRow[1] = cellData;
					} else {
						if (i == 1 || i == 3) {
							firstCellData.append("~").append(cellData);
						} else {
							if (i == 4) {
								firstCellData.append("~").append(getSelectedDevices(cellData));
							} else {
								if (i == 5) {
									data.append(cellData);
								} else {
									if (i == 6 || i == 8 || i == 9) {
										data.append(" ");
										data.append(cellData);
									} else {
										if (i == 7 || i == 10) {
											data.append(":");
											data.append(cellData);
										} else {
											if (i == 11) {
												firstCellData.append("~").append(data).append("~").append(cellData);
												frscRow[0] = firstCellData.toString();
											} else {
												if (i == 25) {
													frscRow[2] = cellData;
												} else {
													if (i == 26) {
														if ("-".equalsIgnoreCase(cellData)) {
															cellData = "N/A";
														}
														frscRow[3] = cellData;
													} else {
														// Any value other than PDF is shown as an HTML
														// report.
														if (i == 24) {
															if ("PDF".equalsIgnoreCase(cellData)) {
																cellData = "PDF Report";
															} else {
																cellData = "HTML Report";
															}
															frscRow[4] = cellData;
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				frscModel.addRow(frscRow);
			}
		}
	}

	/**
	 * Splits on '|'. A bracketed token is a group: "[All]" gives "All" and "[Lab]" gives "All
	 * devices under Lab". Any other token keeps the text after its last colon, e.g. "a:b:dev1"
	 * gives "dev1". Results are comma-joined.
	 */
	private String getSelectedDevices(String data) {
		String finalDevicesList = "";
		StringTokenizer dev = new StringTokenizer(data, "|");
		while (dev.hasMoreTokens()) {
			String device = dev.nextToken();
			if (device.indexOf('[') == 0) {
				String groupName = device.substring(1, device.length() - 1).trim();
				finalDevicesList += (groupName.equalsIgnoreCase("All") ? groupName
						: ("All devices under " + groupName));
			} else {
				finalDevicesList += device.substring(device.lastIndexOf(":") + 1);
			}
			finalDevicesList += ",";
		}
		// Drops the trailing comma, so the input is expected to hold at least one token.
		finalDevicesList = finalDevicesList.substring(0, finalDevicesList.length() - 1);
		return finalDevicesList;
	}

	private String readForensicFile(String filename, String userName) {

		StringBuffer filePath = new StringBuffer();
		// Builds a path such as /cgi-bin/file.cgi?name=userprofiles/<user>/search.ext, which
		// Utilities.readConfigFile fetches.
		filePath.append("/cgi-bin/file.cgi?name=userprofiles/").append(userName).append('/').append(filename);
		String forensicBuffer = Utilities.readConfigFile(filePath.toString());
		return forensicBuffer != null ? forensicBuffer.toString() : null;
	}

	/**
	 * Returns the raw column 1 value, including any prefix up to a colon that the renderers hide.
	 * Returns null when no row is selected.
	 */
	public String getSelectedSearchName() {
		String searchName = null;
		int row = frscTable.getSelectedRow();

		if (row > -1) {
			searchName = frscModel.getValueAt(row, 1).toString();
		}
		return searchName;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		Object src = actionEvent.getSource();
		Object arg = null;
		String methodName = null;

		if (src instanceof JButton) {
			JButton jb = (JButton) src;
			String cmdName = jb.getName();
			// Buttons are told apart by component name, not by label text.
			if ("New Search (Device)".equals(cmdName) || "New Search (Host)".equals(cmdName)) {
				arg = "New Search (Device)".equals(cmdName) ? "Devices" : "Host";
				methodName = "newSearch";
			} else if ("Options".equals(cmdName)) {
				methodName = "forensicOptions";
			} else if ("Help".equals(cmdName)) {
				arg = "forensic.htm";
				methodName = "showHelp";
			} else {
				// Edit, copy and delete pass the selected search name, which is null when nothing
				// is selected.
				arg = getSelectedSearchName();
				if ("Edit Search".equals(cmdName)) {
					methodName = "editSearch";
				} else if ("Copy Search".equals(cmdName)) {
					methodName = "copySearch";
				} else if ("Delete Search".equals(cmdName)) {
					methodName = "deleteSearch";
				}
			}
			if (methodName != null) {
				Object[] args = { arg };
				Client.invokeJScriptMethod(args, methodName);
				// New and copy add a search and delete removes one, so they reload the list. Edit
				// does not reload.
				if ("New Search (Device)".equals(cmdName) || "New Search (Host)".equals(cmdName)
						|| "Copy Search".equals(cmdName) || "Delete Search".equals(cmdName)) {
					refreshData(Client.getInstance());
				}
			}
		} else {
			if (src instanceof JComboBox) {
				// Picking any entry after the first snaps back to index 0, so the combo only
				// displays the device list.
				if (devicesCombo.getSelectedIndex() > 0)
					devicesCombo.setSelectedIndex(0);
			}
		}

	}

	public void valueChanged(ListSelectionEvent event) {
		int rowSelected = frscTable.getSelectedRow();
		if (rowSelected != -1) {
			String firstCellData = frscModel.getValueAt(rowSelected, 0).toString();
			String[] details = firstCellData.split("~");
			String emptyStr = " ";
			// index walks the packed fields split from column 0. Rows 1 and 2 read details[1] and
			// [2], row 4 reads [3], row 5 reads [4] and row 6 reads [5]. Rows 0 and 3 come from
			// other columns and do not advance it.
			int index = 1;
			int rowIndex = 0;
			for (int row = 0; row < forensicDetails.length; row++) {
				frscDescModel.setValueAt(emptyStr + forensicDetails[rowIndex++], row, 0);

				if (row == 0) {
					String searchName = (String) frscModel.getValueAt(rowSelected, 1);
					// Shows only the text after the first colon, as the search table's renderer
					// does.
					int indexOfColon = searchName.indexOf(":");
					if (indexOfColon > -1) {
						searchName = searchName.substring(indexOfColon + 1);
					}
					frscDescModel.setValueAt(emptyStr + searchName, row, 1);

				} else if (row == 3) {
					frscDescModel.setValueAt(emptyStr + frscModel.getValueAt(rowSelected, 3), row, 1);
				} else if (row == 4) {
					devicesCombo.removeAllItems();
					String str = details[index++];
					// Stored without the leading space the other rows get, because the combo shows
					// this cell.
					frscDescModel.setValueAt(str, row, 1);
					ArrayList finaldeviceList = new ArrayList();
					StringTokenizer stk = new StringTokenizer(str, ",");
					while (stk.hasMoreTokens()) {
						Object value = stk.nextToken();
						// Duplicates are dropped, so "dev1,dev2,dev1" puts dev1 and dev2 in the
						// combo.
						if (!finaldeviceList.contains(value)) {
							finaldeviceList.add(value);
							devicesCombo.addItem(emptyStr + value);
						}
					}
				} else if (row == 6) {
					String data = details[index++];
					data = getFilterNames(data);
					frscDescModel.setValueAt(emptyStr + data, row, 1);
				} else {
					String cellData = details[index];
					if ("-".equalsIgnoreCase(cellData)) {
						cellData = "N/A";
					}
					frscDescModel.setValueAt(emptyStr + cellData, row, 1);
					index++;
				}
			}
			frscDescModel.fireTableDataChanged();
		}
	}

	/**
	 * Each '1' at position i adds Constants.FILTERS[i]; for example, "101" gives FILTERS[0] and
	 * FILTERS[2]. The final character is then removed, so at least one '1' is expected.
	 */
	private String getFilterNames(String data) {
		char onChar = "1".charAt(0);
		StringBuffer finalString = new StringBuffer();
		for (int i = 0; i < data.length(); i++) {
			if (onChar == data.charAt(i)) {
				finalString.append(Constants.FILTERS[i]);
			}
		}
		return finalString.substring(0, finalString.length() - 1);
	}

	/**
	 * Column 0 has no action. Columns 2 and 3 act only when their value is not N/A.
	 */
	public void handleCellSelection(int row, int col) {
		Object data = frscModel.getValueAt(row, col);
		String methodName = null;
		String searchName = getSelectedSearchName();
		switch (col) {
		case 1:
			methodName = "editSearch";
			searchName = (String) frscModel.getValueAt(row, 1);
			break;

		case 2:
			if (!data.toString().equalsIgnoreCase("N/A")) {
				methodName = "showforensicreport";
				searchName = (String) frscModel.getValueAt(row, 1);
			}
			break;

		case 3:
			if (!data.toString().equalsIgnoreCase("N/A")) {
				searchName = (String) frscModel.getValueAt(row, 3);
				// The argument becomes path~size~searchName. File.length is taken on this
				// machine's path and gives 0 when no such file exists there.
				File file = new File(searchName);
				StringBuffer buffer = new StringBuffer(searchName);
				buffer.append("~").append(file.length()).append("~")
						.append((String) frscModel.getValueAt(row, 1));
				searchName = buffer.toString();
				methodName = "openArchive";

			}
			break;

		case 4:
			methodName = "generateForensicReport";
			searchName = (String) frscModel.getValueAt(row, 1);
			break;

		}
		if (methodName != null) {
			Object[] args = { searchName };
			Client.invokeJScriptMethod(args, methodName);
		}
	}

	/**
	 * Returns the shared combo only for a non-empty value in cell (4,1). Any other cell gets no
	 * editor component.
	 */
	private static class SelectedDevicesEditor extends DefaultCellEditor {

		SelectedDevicesEditor(ForensicManager owner, final JComboBox devicesCombo) {
			super(devicesCombo);
			this.owner = owner;
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
				int col) {
			Component comp = null;
			if (value != null) {
				String str = value.toString();
				if (str.length() != 0) {
					if (row == 4 && col == 1) {
						comp = owner.devicesCombo;
					}
				}
			}
			return comp;
		}

		private final ForensicManager owner;
	}

	/**
	 * An inner class rather than a static one, so it reaches the owner's devicesCombo. Empty or
	 * null values render as nothing, and other cells reuse a single label.
	 */
	private class SelectedDevicesRenderer implements TableCellRenderer {
		SelectedDevicesRenderer() {
			label = new JLabel();
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int col) {
			Component comp = null;
			if (value != null) {
				String str = value.toString();
				if (str.length() != 0) {
					if (row == 4 && col == 1) {
						comp = devicesCombo;
					} else {
						label.setText(value.toString());
						comp = label;
					}
				}
			}
			return comp;
		}

		JLabel label;
	}

	private static class ForensicTabRenderer extends DefaultTableCellRenderer {

		/**
		 * The base renderer hands back the same label for every cell, so icon, font, colour and
		 * alignment are reset on each call before the per-column changes.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			Component comp = null;
			int index;

			if (value == null)
				return comp;
			else {
				comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				JLabel label = (JLabel) comp;
				label.setIcon(null);
				label.setFont(new Font("", Font.PLAIN, 12));
				label.setForeground(Color.BLACK);
				label.setHorizontalAlignment(SwingConstants.CENTER);
				String text = value.toString().trim();

				if (column == 1) {
					index = text.indexOf(":");
					if (index > -1)
						text = text.substring(index + 1);
					label.setHorizontalAlignment(SwingConstants.LEFT);
					label.setText(" " + text);
					label.setForeground(Color.blue);
				} else {
					if (column == 2) {
						if (!"N/A".equalsIgnoreCase(text))
							label.setForeground(Color.blue);
						label.setText(text);
					} else {
						if (column == 3) {
							if (!"N/A".equalsIgnoreCase(text)) {
								label.setForeground(Color.blue);
								// Keeps the text after the last backslash, e.g. "C:\x\y.zip" shows
								// "y.zip".
								text = text.substring(text.lastIndexOf('\\') + 1);
							}
							label.setText(text);

						} else {
							if (column == 4) {
								ImageIcon ico = Utilities.getIconForReportType(text);
								if (ico != null) {
									label.setIcon(ico);
								}
								// The report type appears only as the icon that Utilities picks
								// for the text.
								label.setText("");

							} else {
								if (column == 0) {
									// Shows only the serial number ahead of the first '~' in the
									// packed cell.
									text = text.substring(0, text.indexOf("~"));
									label.setText(text);
								}
							}
						}
					}
				}
			}
			return comp;
		}

		private ForensicTabRenderer() {

		}

	}
}
