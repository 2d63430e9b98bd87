/*
 * Runs one periodic polling task per TopologyUI on a shared Timer and hands out a single lazily
 * created instance. createTask replaces any earlier task for the same view and schedules
 * TopologyUI.getEventsDetails every refresh period. removeTask and cleanUp cancel tasks, and
 * destroy also stops the timer and clears the instance so the next getInstance starts afresh.
 */
import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TopologyManager
{
    public static final int         SERVER_PORT            = 10628;
    public static final int         MAX_BUFF_LEN           = 3096;
	public static final String      ESA_NODE = "ESA";
    public static final String      TOPOLOGY_EXT_FILE      = "/cgi-bin/file.cgi?name=UItopology.ext";
    public static final String      NODE_DETAILS_EXT_FILE  = "/cgi-bin/file.cgi?name=nodedetails.ext";
    private static TopologyManager  _instance = null;
	Map   tasksMap     = new HashMap();
    Timer refreshTimer = new Timer();
	/**
	 * Maps the color codes "0" to "7" to fixed display colors.
	 */
	static Map colorMap = new HashMap(7);
	
	static 
	{
		colorMap.put("0", new Color(255, 0,   0 ));//Red
		colorMap.put("1", new Color(228, 2,   247 ));//Pink
		colorMap.put("2", new Color(53,  104, 255 ));//Blue
		colorMap.put("3", new Color(229, 181, 13  ));//Yellow
		colorMap.put("4", new Color(255, 140, 26  ));//Orange
		colorMap.put("5", new Color(0,   128, 56  ));//DarkGreen
		colorMap.put("6", new Color(67,   201, 201  ));//Cyan
		colorMap.put("7", new Color(74, 74, 151  ));//Violet
	}
    
	private TopologyManager()
	{
	}    
	
	public void createTask(TopologyUI topUI)
	{
		// Cancelling any existing task first keeps at most one task per view in the map.
		removeTask(topUI);
		
        //Create a command task and schedule it
		TimerTask4Command task = new TimerTask4Command(topUI);
		tasksMap.put(topUI, task);
        long refreshRate = topUI.getRefreshRate();
        // First run after one second, then every refreshRate milliseconds; a rate of zero or below
        // falls back to 30000 ms.
        try
        {	refreshTimer.schedule(task, (long) 1000, ((refreshRate > 0) ? refreshRate : 30000));
        }
        catch (IllegalStateException ise) 
        {//refreshTimer could be dead, so re-create it..
            refreshTimer.cancel();
            refreshTimer = null;
            refreshTimer = new Timer();
            refreshTimer.schedule(task, (long) 1000, ((refreshRate > 0) ? refreshRate : 30000));
        }
	}
	
	public void removeTask(TopologyUI uid)
	{
		TimerTask4Command tsk = (TimerTask4Command) tasksMap.remove(uid);
		if(tsk != null)
			tsk.cancel();
	}	
	
	public synchronized void cleanUp()
	{
		Iterator iter = tasksMap.keySet().iterator();
		while(iter.hasNext())
		{
			TopologyUI topUI = (TopologyUI) iter.next();
			// Each view is cleaned up before its task is cancelled; the map is cleared only after
			// the loop.
			topUI.cleanUp();
			TimerTask task = (TimerTask) tasksMap.get(topUI);
			if(task != null)
				task.cancel();
		}
		tasksMap.clear();
	}
	
    /**
     * This method must be explicitly called when the UI is no longer used 
     */
	public synchronized void destroy()
	{
        cleanUp();
		refreshTimer.cancel();
        _instance = null;
	}
    
    public static synchronized TopologyManager getInstance()
	{
		return getInstance(true);
	}

	public static synchronized TopologyManager getInstance(boolean createIfNotAvailable)
	{
	 	if(_instance == null)
			 _instance = new TopologyManager();
	 	return _instance;
	}
	
	/**
	 * Each tick polls its view for event details; stop clears the view reference so later ticks do
	 * nothing.
	 */
	private static class TimerTask4Command  extends TimerTask
	{
		TopologyUI  tpUId;
		
		TimerTask4Command(TopologyUI uid)
		{
			tpUId = uid;
		}
		
		public void run()
		{
			if (tpUId != null) 
                tpUId.getEventsDetails();
		}
		
		public void stop()
		{
			tpUId = null;
		}
	}        
}
