/*
 * Shows a one-shot frame that lets the user pick entries from a shared list model and send either
 * an event-count reset or a node remap command to the topology view. The constructor builds the
 * header, the list panel from createRemapNodes and the cancel row, then shows the frame.
 * actionPerformed handles the "All" checkbox, help, cancel and the action button. A built command
 * goes through TopologyUI.sendTopologyCommand, after which the frame drops its topology reference
 * and disposes itself.
 */
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ToplogyAction extends JFrame implements ActionListener
{	
    /**
     * Two help anchors: index 0 is used when the frame label is the reset option, index 1
     * otherwise.
     */
    private static final String [] HELP_BOOKMARKS     = UIResources.getStringArray("ArrTopoHelpBookMarks");
	JCheckBox    checkbox;
	JList        actionList;
	DefaultListModel listModel;
	JButton      button, cancel;
	JButton      cmdHelp ;
	String       labelStr;
	TopologyUI   topology;
    /**
     * Read from the Client singleton in the constructor; when true, each command gets "args="
     * right after its first '&'.
     */
    boolean isTunnelingEnabled = false;
	
	public  ToplogyAction(String label, DefaultListModel listModel, TopologyUI topology)
	{
		this.labelStr = label;
		this.topology = topology;
        cmdHelp = Utilities.createHelpButton(this);
		JPanel panel  = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0 , 1.0, 
				                                        GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				                                        new Insets(0, 0, 0, 0), 0, 0);
		gbc.weighty = 0.001;
		panel.add(Utilities.getHeaderPanelWithHelp(label, "empty.gif", cmdHelp), gbc);
		
		this.listModel = listModel;
        Client clientInst = Client.getInstance();
        isTunnelingEnabled = clientInst.isTunnelingEnabled();
		++gbc.gridy;
		gbc.weighty = 0.994;
		gbc.fill    = GridBagConstraints.BOTH;
		gbc.insets.left   = gbc.insets.top = gbc.insets.right =  10;
		gbc.insets.bottom = 3;
		// createRemapNodes must run before the cancel row is built, because it creates the cancel
		// button added just below.
		panel.add(createRemapNodes(labelStr), gbc);
		++gbc.gridy;
		gbc.weighty = 0.005;
		gbc.fill    = GridBagConstraints.HORIZONTAL;
		gbc.insets.left = gbc.insets.top = gbc.insets.right = 0;
		gbc.insets.bottom = 0;
		JPanel cnlPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		cnlPanel.add(cancel);
		panel.add(cnlPanel, gbc);
		panel.setBorder(BorderFactory.createLoweredBevelBorder());
		getContentPane().add(panel);
		setTitle(label);
		ImageIcon imgIco = Utilities.getImageIcon("pdtIcon.gif");
		if(imgIco != null)
			setIconImage(imgIco.getImage());
		setBounds(240, 240, 467, 378);
		setVisible(true);
	}
	
	/**
	 * Creates the checkbox, list, action and cancel components with this frame as their listener,
	 * and lays out the checkbox above the scrolling list with the action button beside it.
	 */
	private JPanel createRemapNodes(String label)
	{
		checkbox = new JCheckBox("All");
		checkbox.addActionListener(this);
		actionList = new JList(listModel);
		button     = Utilities.createButton(label, this);
		cancel     = Utilities.createButton("Cancel", this);
		
		JPanel pnl = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
														GridBagConstraints.WEST, GridBagConstraints.NONE,
														new Insets(1, 10, 1, 1), 0, 0);
		gbc.weighty = 0.2;
		pnl.add(checkbox, gbc);
		gbc.gridx = 0;
		++gbc.gridy;
		gbc.weightx = 0.8;
		gbc.weighty = 0.8;
		gbc.anchor  = GridBagConstraints.CENTER;
		gbc.fill    = GridBagConstraints.BOTH;
		gbc.insets.bottom = 10;
		pnl.add(new JScrollPane(actionList), gbc);
		++gbc.gridx;
		gbc.weightx = 0.4;
		gbc.fill    = GridBagConstraints.NONE;
		pnl.add(button, gbc);
		pnl.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		return pnl;
	}
	
	public void  actionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();
		int count  = listModel.getSize();
		if(obj instanceof JCheckBox)
		{
			// With an empty model there is nothing to select, so the toggle is ignored; otherwise
			// it selects or clears every index from 0 to count - 1.
			if(count > 0)
			{
				if(checkbox.isSelected() &&  count > 0)
					actionList.setSelectionInterval(0, count - 1);
				else
					actionList.removeSelectionInterval(0, count - 1);

				actionList.revalidate();
				actionList.repaint();
			}
		}
        else if(obj == cmdHelp)
        {
            Object [] args = {"topology.htm#" + (TopologyManagerUI.ADVANCED_OPTIONS[1].equals(labelStr)
                                                 ? HELP_BOOKMARKS[0] : HELP_BOOKMARKS[1]) };

            Client.invokeJScriptMethod(args, "showHelp");
        }
		else
		{
			String txt = e.getActionCommand();
			StringBuffer actionBuff = new StringBuffer();
            int            port = 0;
            if("Cancel".equals(txt))
            {
				super.dispose();
				return;
            }
			
            if(TopologyManagerUI.ADVANCED_OPTIONS[1].equals(txt))
			{
				// Both actions need at least one selected entry; with none a message is shown and
				// the frame stays open.
				if(actionList.isSelectionEmpty()) //Nothing is selected..
				{
					JOptionPane.showMessageDialog(this, UIResources.getString("TopSelOneToResetEvCntMsg"));
					return;
				}
                // The reset command goes two ports below the topology server port, 10628 - 2 =
                // 10626.
                port   = TopologyManager.SERVER_PORT - 2;
				actionBuff.append("RESETEVENTCOUNT").append('&');
                if (isTunnelingEnabled)
                    actionBuff.append("args=");
                // A checked "All" sends the literal "[All]"; otherwise each selected entry gets a
                // trailing comma, so entries a and b without tunneling give
                // "RESETEVENTCOUNT&a,b,".
                if(checkbox.isSelected())//Means all is selected..
                    actionBuff.append("[").append("All").append("]");
                else
                {	for(int cnt = 0; cnt < count; cnt++)
                    {
                        if(actionList.isSelectedIndex(cnt))
                            actionBuff.append(listModel.getElementAt(cnt)).append(",");
                    }
                }
			}
			else if(TopologyManagerUI.ADVANCED_OPTIONS[2].equals(txt))
			{
				if(actionList.isSelectionEmpty()) //Nothing is selected..
				{
					JOptionPane.showMessageDialog(this, UIResources.getString("TopSelOneToReMapNodeMsg"));
					return;
				}
                port   = TopologyManager.SERVER_PORT;
				actionBuff.append(TopologyUI.CMD_REMAP).append('&');
                if (isTunnelingEnabled)
                    actionBuff.append("args=");
				for(int cnt = 0; cnt < count; cnt++)
		        {
		            if(actionList.isSelectedIndex(cnt)) 
		                actionBuff.append(listModel.getElementAt(cnt)).append(",");
		        }
				// The remap command ends with a final '&', so with tunneling on and a, b selected
				// it reads CMD_REMAP + "&args=a,b,&".
				actionBuff.append('&');
			}
			topology.sendTopologyCommand(actionBuff.toString(), port);
			// Releasing the topology reference before dispose leaves this frame unable to send
			// again.
			topology = null;
	        super.dispose();	 
		}
	}
}
