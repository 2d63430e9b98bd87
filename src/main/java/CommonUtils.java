/*
 * Static helpers for the applet's Swing screens: loading resources and cached image icons, reading
 * and splitting "~"- or newline-separated config text, and building styled labels, buttons and
 * header panels. getImageIcon and readConfigFile both load through getResourceAsStream, which
 * tries the class loader first and then retries with the applet's "url-prefix" parameter. The
 * button and header builders take their images from getImageIcon and fall back to text-only
 * widgets when an image is missing. The only shared state is the static icon cache, which is
 * filled lazily.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import netscape.javascript.JSObject;

import org.jdom.Element;

public class CommonUtils {

	/**
	 * Keyed by the name passed to getImageIcon, without the "../images/" prefix; only successful
	 * loads are stored, so a missing image is looked up again on every call.
	 */
	private static Map imagesCache;

	static {
		imagesCache = new HashMap(10);
	}

	public static ImageIcon getImageIcon(String imagePath) {
		ImageIcon icon = (ImageIcon) imagesCache.get(imagePath);
		if (icon == null) {
			// Image names resolve under "../images/", so "help_trans.gif" is requested as
			// "../images/help_trans.gif".
			String resPath = "../images/" + imagePath;
		    InputStream resStream = CommonUtils.getResourceAsStream(resPath);
			if (resStream != null) {
				BufferedInputStream imgStream = new BufferedInputStream(resStream);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int count = 0;
				byte buf[] = new byte[4096];
				// This loop runs at most once, since both the read-failure path and the success
				// path end in break; the break lets a read error skip icon creation.
				while (true) {
					try {
						while ((count = imgStream.read(buf, 0, 4096)) != -1) {
							bos.write(buf, 0, count);
						}
					} catch (IOException ioe) {
						System.err.println(resPath + " :failed to read image. " + ioe.getMessage());
						// no icon is made from a failed read
						try {
							imgStream.close();
						} catch (IOException ieo) {
						}
						break;
					}
					try {
						imgStream.close();
					} catch (IOException ieo) {
						System.err.println(resPath + " :failed to close img file. " + ieo.getMessage());
					}

					// The whole encoded file is handed to the toolkit at once, so the icon is
					// built from the complete bytes.
					Image img = Toolkit.getDefaultToolkit().createImage(bos.toByteArray());
					if (img != null) {
						icon = new ImageIcon(img);
					}
					if (icon != null)
						imagesCache.put(imagePath, icon);
					break;
				}
			}
		}
		return icon;
	}

	public static InputStream getResourceAsStream(String resourcePath) {
		ClassLoader clLoader = CommonUtils.class.getClassLoader();
		InputStream ios = clLoader.getResourceAsStream(resourcePath);
		// If the plain path is not found, it is retried with the "ui-client" "url-prefix"
		// parameter prepended; null comes back when both lookups fail or no prefix is set.
		if (ios == null) {
			String urlPrefix = Utilities.getAppletParam("ui-client", "url-prefix");
			if (urlPrefix != null) {
				StringBuffer buf = new StringBuffer();
				buf.append(urlPrefix).append(resourcePath);
				resourcePath = buf.toString();

				ios = clLoader.getResourceAsStream(resourcePath);
			}
		}
		return ios;
	}

	/**
	 * Normalizes a cfg line by replacing every "~~" with "~-~".
	 */
	public static String normalizeConfigLine(String cfgLine) {
		return getNormalizeLine(cfgLine, "~", "~~");
	}

	/**
	 * Replaces every occurrence of rpToken in cgLine by
	 * tokenSep + "-" + tokenSep until no occurrence is left.
	 */
	public static String getNormalizeLine(String cgLine, String tokenSep,
			String rpToken) {
		// rpToken is passed to replaceAll as a regular expression, so characters such as '.' or
		// '|' keep their regex meaning. Example with "~~": "a~~~b" becomes "a~-~~b" on the first
		// pass and "a~-~-~b" on the second.
		StringBuffer buff = new StringBuffer();
		buff.append(tokenSep);
		buff.append("-");
		buff.append(tokenSep);
		String replacement = buff.toString();

		// a single replaceAll can leave overlapping tokens behind,
		// so repeat until none remains in the line
		while (cgLine.indexOf(rpToken) != -1) {
			cgLine = cgLine.replaceAll(rpToken, replacement);
		}

		return cgLine;
	}

	/**
	 * Walks parent links upward and then reverses, so the list runs from the topmost ancestor down
	 * to node itself; a null node gives an empty list.
	 */
	public static List getPathFromRoot(Element node) {
		List nodes = new ArrayList();
		while (node != null) {
			nodes.add(node);
			node = node.getParentElement();
		}
		Collections.reverse(nodes);
		return nodes;
	}

	public static JLabel createBoldLabel(String text) {
		return createBoldLabel(text, "b");
	}
	

	public static JLabel createBoldLabel(String text, String boldType) {
	    // boldType becomes the tag name, so "h2" yields "<HTML><BODY><h2>text</h2></BODY></HTML>";
	    // text is inserted unescaped, so any markup in it is rendered.
	    StringBuffer html = new StringBuffer("<HTML><BODY>");
		html.append('<').append(boldType).append('>').append(text).append("</").append(boldType).append('>').append("</BODY></HTML>");
		return new JLabel(html.toString());
	}

	public static JButton createHelpButton(ActionListener listener) {
		return createButton("help_trans.gif", "Help", listener, false);
	}

	public static JButton createButton(String label, ActionListener listener) {
		JButton jb =  new JButton(label);
		jb.addActionListener(listener);
		jb.setName(label);
		jb.setOpaque(false);
		jb.setForeground(Color.BLUE);
		jb.setCursor(new Cursor(Cursor.HAND_CURSOR));
		return jb;
	}
	public static JButton createButton(String imgName, String name, ActionListener listener) {
		return  createButton(imgName, name, listener, true);
	}
	

	/**
	 * Callers always get a button. With an icon and showName, it is a text button with the icon
	 * added. With an icon and no name shown, it is a borderless icon-only button, with the name
	 * kept as tooltip and component name. Without an icon, it is a plain text button.
	 */
	public static JButton createButton(String imgName, String name, ActionListener listener, boolean showName) {
		JButton jb = null;
		Dimension dim;
		ImageIcon ico = CommonUtils.getImageIcon(imgName);
		if (ico != null) {
			if (showName) {
				jb = createButton(name, listener);
				jb.setIcon(ico);
			} else {
				jb = new JButton(ico);
				jb.setOpaque(false);
				jb.setBorderPainted(false);
				jb.setContentAreaFilled(false);
				jb.setName(name);
				jb.setCursor(new Cursor(Cursor.HAND_CURSOR));
				jb.addActionListener(listener);
				jb.setToolTipText(name);
				// Leaves a small margin around the icon: a 16x16 icon gives a preferred size of
				// 19x17.
				dim = new Dimension(ico.getIconWidth() + 3, ico.getIconHeight() + 1);
				jb.setPreferredSize(dim);
			}
		} else {
			jb = createButton(name, listener);
		}
		return jb;
	}

	public static void setTableColor(JTable table) {
		table.setSelectionBackground(new Color(203, 216, 254));
		Color clr = new Color(244, 244, 238);
		table.setBackground(clr);
	}

	public static JScrollPane getScrollerForTable(JTable table) {
		JScrollPane scroller = new JScrollPane(table);
		scroller.addComponentListener(new TableResizeListener(table, scroller));
		return scroller;
	}

	/**
	 * Maps "0", "1" and "2" to Standalone, Central and Regional; any other code, including null,
	 * returns null.
	 */
	public static String resolveNSAServerType(String serverTypeCode) {
		String nsaServerType = null;
		if ("0".equals(serverTypeCode)) {
			nsaServerType = "Standalone";
		} else if ("2".equals(serverTypeCode)) {
			nsaServerType = "Regional";
		} else if ("1".equals(serverTypeCode))
			nsaServerType = "Central";
		return nsaServerType;
	}

	/**
	 * This routine scans the input filepath and replaces
	 *		1. back-slashes by forward slashes
	 *		2. spaces by +
	 */
	public static String normalizeFilePath(String filePath) {
		// Example: "C:\my files\a.cfg" becomes "C:/my+files/a.cfg"; filePath must not be null.
		StringBuffer buff = new StringBuffer();
		char[] chars = filePath.toCharArray();
		for (int i=0; i < chars.length; i++) {
			char ch = chars[i];
			if (ch == ' ') {
				buff.append('+');
			} else if (ch == '\\') {
				buff.append('/');
			} else {
				buff.append(ch);
			}
		}
		
		return buff.toString();
	}

	public static String readConfigFile(String filePath) {
		StringBuffer cfgData = null;
		try {
			// Returns null when the resource is absent or a read fails; the bytes are decoded
			// chunk by chunk with the platform default charset.
			InputStream ios = getResourceAsStream(normalizeFilePath(filePath));
			if (ios != null) {
				cfgData = new StringBuffer();
				int cnt = -1;
				byte[] buff = new byte[512];

				try {
					while ((cnt = ios.read(buff)) > 0) {
						cfgData.append(new String(buff, 0, cnt));
					}
				} finally {
					ios.close();
				}
			}
		} catch (IOException ioe) {
			System.out.println("Failed to read cfg-data from " + filePath);
			ioe.printStackTrace();
		}

		return cfgData != null ? cfgData.toString() : null;
	}

	public static List getConfigDetails(String cfgFile) {
		// On an unreadable file this returns the shared immutable empty list, so callers must not
		// add to the result.
		List details = Collections.EMPTY_LIST;
		String cfgData = readConfigFile(cfgFile);
		if (cfgData != null) {
			details = tokenizeCFGData(cfgData, "\n");
		}
		return details;
	}

	public static boolean isHost(String devType) {
		return "UNIX".equalsIgnoreCase(devType)
				|| "WINDOWS".equalsIgnoreCase(devType);
	}

	public static List tokenizeCFGData(String data, String delim) {
		// StringTokenizer treats each character of delim as a separator and drops empty tokens, so
		// "a~~b" yields "a" and "b"; getTokenizedData keeps empty tokens instead.
		StringTokenizer tokenizer = new StringTokenizer(data, delim);
		List tokens = new ArrayList(tokenizer.countTokens());
		while (tokenizer.hasMoreElements()) {
			tokens.add(tokenizer.nextToken());
		}
		return tokens;
	}

	public static List tokenizeCFGData(String data) {
		return tokenizeCFGData(data, "~");
	}

	public static JPanel createImagePanel() {
		JPanel pnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
		pnl.setBackground(Constants.ESA_THEME_COLOR);
		pnl.setOpaque(true);
		return pnl;
	}

	/**
	 * Joins the string forms of the collection's elements, separated by
	 * the given seperator.
	 */
	public static String joinCollection(Collection coll, String seperator) {
		// An empty collection gives ""; elements must be non-null because toString is called on
		// each one.
		boolean isFirst = true;
		StringBuffer buf = new StringBuffer();
		for (Iterator iter = coll.iterator(); iter.hasNext();) {
			if (!isFirst) {
				buf.append(seperator);
			}
			buf.append(iter.next().toString());
			isFirst = false;
		}
		return buf.toString();
	}

	public static JComponent getHeaderPanel(String header, String imageName) {
		JLabel lblDummy = new JLabel("        ");
		lblDummy.setOpaque(true);
		lblDummy.setBackground(Constants.ESA_THEME_COLOR);
		JLabel labelHeader = CommonUtils.createBoldLabel(header, "h2");
		Icon icnHeader = CommonUtils.getImageIcon(imageName);
		if (icnHeader != null)
			labelHeader.setIcon(icnHeader);
		labelHeader.setForeground(Color.WHITE);
		labelHeader.setOpaque(true);
		labelHeader.setBackground(Constants.ESA_THEME_COLOR);
		JPanel pnlHeader = new JPanel(new BorderLayout());
		pnlHeader.add(lblDummy, BorderLayout.WEST);
		pnlHeader.add(labelHeader, BorderLayout.CENTER);
		return pnlHeader;
	}

	public static JComponent getHeaderPanelWithHelp(String header, String imageName, JButton cmdHelp) {
		JPanel pnlHeader = new JPanel(new GridBagLayout());
		// The header takes 95% of the extra width and the help button 5%; gridx++ puts the button
		// in the next column of the same row.
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
		gbc.weightx = .95;
		pnlHeader.add(CommonUtils.getHeaderPanel(header, imageName), gbc);
		gbc.gridx++;
		gbc.weightx = .05;
		pnlHeader.add(cmdHelp, gbc);
		pnlHeader.setBackground(Constants.ESA_THEME_COLOR);
		return pnlHeader;
	}

	public static void showMesgToUser(JApplet applet, String msg) {
		JOptionPane.showMessageDialog(applet, msg);
	}

	public static JComponent setNoteText(String noteStr, Font font, Color bgColor) {
		JTextArea txtArea = new JTextArea(noteStr);
		txtArea.setFont(font);
		txtArea.setEditable(false);
		txtArea.setLineWrap(true);
		txtArea.setWrapStyleWord(true);
		txtArea.setBackground(bgColor);
		return txtArea;
	}

	public static void invokeJScriptMethod(JApplet applet, Object[] args, String methodName) {
		JSObject window = null;
		// Failures, such as no page JavaScript being reachable, go to the applet status bar and
		// the console instead of to the caller.
		try {
			window = JSObject.getWindow(applet);
			window.call(methodName, args);
		} catch (Exception ex) {
			applet.showStatus(ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Matches delim as a whole string and trims each piece, keeping empty tokens between adjacent
	 * delimiters. Example: "a, ,b," with "," gives "a", "", "b"; the final empty remainder is
	 * dropped because only a non-empty tail is added.
	 */
	public static List getTokenizedData(String str, String delim) {
		int index = -1;
		List lstTokens = new ArrayList();
		index = str.indexOf(delim);
		while (index > -1) {
			String token = str.substring(0, index).trim();
			lstTokens.add(token);
			str = str.substring(index + delim.length());
			index = str.indexOf(delim);
		}
		if (str.length() > 0) {
			lstTokens.add(str.trim());
		}

		return lstTokens;
	}
	
	public static long convertStringToLong(String monID) {
		// Any parse failure (null, empty, non-numeric or out of long range) returns 0, which
		// cannot be told apart from a real "0".
		long monQid = 0;
		try {
			monQid = Long.parseLong(monID);
		} catch (Exception e) {
			// unparsable input yields 0
		}
		return monQid;
	}
	
}
