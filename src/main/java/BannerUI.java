/*
 * Builds a banner panel with a tiled background image, a right-aligned toolbar of action buttons
 * on the top row and a user-info label below it. Colour names passed to the constructor are turned
 * into hex strings through a shared table, and those strings are decoded whenever a button or
 * label is coloured. The panel also listens for mouse events on its own buttons, so hovering
 * switches a button's text between the link colour and the normal text colour.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class BannerUI extends JPanel implements MouseListener
{
  TexturePaint texture;
  String txtColor;
  String linkColor;
  /**
   * Maps colour names to hex strings that Color.decode accepts; any name not in the table is used
   * as given, so a hex string also works.
   */
  public static HashMap COLOR_CODE = new HashMap(12);

  static
  {
    COLOR_CODE.put("Red", "#FF0000");
    COLOR_CODE.put("Blue", "#0000FF");
    COLOR_CODE.put("Green", "#00CC00");
    COLOR_CODE.put("Pink", "#CC00FF");
    COLOR_CODE.put("Brown", "#660000");
    COLOR_CODE.put("Purple", "#800080");
    COLOR_CODE.put("Black", "#000000");
    COLOR_CODE.put("Cyan", "#00FFFF");
    COLOR_CODE.put("Yellow", "#FFFF33");
    COLOR_CODE.put("White", "#FFFFFF");
    COLOR_CODE.put("Orange", "#FF9900");
    
  }
  BannerUI(URL imgURL, String svrType, String userInfo, Object actions[], String txtcolor, String linkcolor)
  {
    super();
    // Both colours must be resolved before getToolBar and getUInfo run, because those methods
    // decode txtColor.
    txtColor = getComponentColor(txtcolor);
    linkColor = getComponentColor(linkcolor);
    try
    {
      BufferedImage bgImg = ImageIO.read(imgURL); 
      // Fall back to the bundled background image
      if(bgImg == null)
      {
        String imgPath="../images/Monitoring-Topbg.JPG";
        InputStream imgStream = CommonUtils.getResourceAsStream(imgPath);
        bgImg = ImageIO.read(imgStream);
        imgStream.close();
      }
      Rectangle rect = new Rectangle(0, 0, bgImg.getWidth(null),bgImg.getHeight(null));
      texture = new TexturePaint(bgImg, rect);
      // Non-opaque so that super.paintComponent leaves the texture drawn by paintComponent in
      // place.
      setOpaque(false);
    } catch(Exception ex) { ex.printStackTrace(); texture = null; }
    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 0,
        GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
        new Insets(0,2,0,2), 0, 0);
    // Column 0 holds the glue, and the toolbar and label share column 2 in rows 0 and 1.
    add(Box.createHorizontalGlue(), gbc);
    gbc.gridx = 2;
    gbc.gridy = 0;
    add(getToolBar(actions), gbc);
		
    gbc.gridx = 2;
    gbc.gridy = 1;
    // Insert the server type before the closing font tag
    String mainStr=userInfo;
    String extn=null;
    // For example, "<font color=x>Admin</font>" with server type "Prod" becomes "<font
    // color=x>Admin    -    <b>Prod</b></font>"; without a closing tag the text is shown unchanged
    // and the server type is left out.
    int index=mainStr.indexOf("</font>");
    if(index != -1)
    {
   	 extn = mainStr.substring(index);
   	 mainStr = mainStr.substring(0,index);
    }
    if(extn != null)
    	mainStr=mainStr+"    -    <b>"+svrType+"</b>"+extn;
    
    // GridBagLayout copies the constraints on add, so this bottom inset affects only the label.
    gbc.insets.bottom = 5;
    add(getUInfo(mainStr), gbc);
			
  }

  public void paintComponent(Graphics g)
  {
    Graphics2D g2 = (Graphics2D) g;
    g2.setPaint(texture);
    // The texture fills the visible area before the superclass paints.
    g.fillRect(0, 0, getVisibleRect().width, getVisibleRect().height);
    super.paintComponent(g);
   }
  
  private JComponent getToolBar(Object actions[])
  {
    Font jbFont = new Font("Arial", Font.PLAIN, 13);
    Cursor cursor = new Cursor(Cursor.HAND_CURSOR);
    JToolBar tools = new JToolBar();
    JButton jb;
    for(int i=0; i < actions.length;i++)
    {
      jb = tools.add(((Action) actions[i]));
      jb.setFont(jbFont);
      jb.setForeground(Color.decode(txtColor));
      jb.setFocusPainted(false);
      jb.setBorderPainted(false);
      jb.setOpaque(false);
      jb.setContentAreaFilled(false);
      jb.setCursor(cursor);
      jb.addMouseListener(this);
      // A "|" label goes between each pair of buttons but not after the last one, so three actions
      // give button | button | button.
      if(i != (actions.length -1))
        tools.add(getUInfo("|"));
    }
    tools.setFloatable(false);
    tools.setOpaque(false);
    // The FlowLayout.RIGHT wrapper keeps the toolbar against the right edge.
    JPanel pnlTools = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    pnlTools.setOpaque(false);
    pnlTools.add(tools);
    return pnlTools;
  }		

  private JComponent getUInfo(String userInfo)
  {
    JLabel lblInfo = new JLabel(userInfo,SwingConstants.TRAILING);
    lblInfo.setForeground(Color.decode(txtColor));     
    return lblInfo;
  }

  private String getComponentColor(String color)
  {
    if(COLOR_CODE.containsKey(color))
     color =((String) COLOR_CODE.get(color));
    return color;
  }
	public void mouseClicked(MouseEvent e) {
		
	}

	/**
	 * Switches to the link colour on hover; mouseExited restores the text colour.
	 */
	public void mouseEntered(MouseEvent e) {
		Object src = e.getSource();
		if(src instanceof JButton)
		{
			JButton btn = (JButton) src;
			btn.setForeground(Color.decode(linkColor));
		}
	}

	public void mouseExited(MouseEvent e) {
		Object src = e.getSource();
		if(src instanceof JButton)
		{
			JButton btn = (JButton) src;
			btn.setForeground(Color.decode(txtColor));
		}
	}

	public void mousePressed(MouseEvent e) {
		
	}

	public void mouseReleased(MouseEvent e) {
		
	}

	
}
