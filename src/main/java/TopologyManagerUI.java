/*
 * Applet panel that hosts one TopologyUI and ties its polling task to the applet lifecycle. The
 * first start reads the refresh rate and creates the view, later starts re-register the manager's
 * timer task and reload the topology, and stop removes that task.
 */
import java.awt.Color;

import javax.swing.JApplet;

public class TopologyManagerUI extends NSAManagerUI
{
	public static final String [] ADVANCED_OPTIONS    = UIResources.getStringArray("ArrAdvancedOptions");
	public static final String EVENT_COUNT           =  UIResources.getString("LabUpdateEventCount");
	public static final String RESET_EVENT_COUNT     = "eventCount";
	public static final String RUN_SEL_OPTIONS       =  UIResources.getString("Run");
	
	TopologyUI topUI = null;  
	/**
	 * -1 marks a rate not yet read from the applet.
	 */
	long refreshRate = -1;

    public TopologyManagerUI(JApplet applet)
    {
        super(applet);
    }
    
	//Called by the time when the data needs to be refreshed
    public void refreshData(JApplet applet)
    {
        if(isRefreshing) 
           return;
	}

	public void setRefreshInterval(long newRefreshRate)
	{
	    refreshRate = newRefreshRate;
   }

    public void buildUI(JApplet applet)
    {
        setBackground(Color.WHITE);
    }

	public void start(JApplet applet)
	{
		if(refreshRate == -1)
		{
			// The rate comes from the "eventCount" applet parameter; an unparseable value such as
			// "abc" falls back to 30 * 1000 = 30000 ms.
			String rate = applet.getParameter(RESET_EVENT_COUNT).trim();
			try
			{
				refreshRate = Long.valueOf(rate);
			}
			catch(NumberFormatException nfe)
			{
			    System.out.println("applet provided invalid refresh rate " + rate);
				nfe.printStackTrace();
				refreshRate = 30 * 1000;
			}
		}
		if(topUI == null)
		{
			topUI = new TopologyUI(false,refreshRate, null);
			add(topUI);
		}
		else
		{
			TopologyManager.getInstance().createTask(topUI);
            topUI.loadTopology();  //RELOAD THE TOPOLOGY AGAIN
		}
	}
	
	public void saveDragNodeLocation()
	{
		if(topUI != null)
			topUI.saveDragNodeLocation();
	}
	
	public void stop()
	{
		if(topUI != null)
            TopologyManager.getInstance().removeTask(topUI); //REMOVE THE TASK FOR THIS TOPOLOGY UI
	}
	
	public void cleanUp()
	{
		if(topUI != null)
			topUI.cleanAll();
	}
}
