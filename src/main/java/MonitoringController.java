import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Description: Single holder of the monitoring data: the monitors' names and display types
 * (read from monitors.ext, one "id~name~displayType" a line), the last data fetched for each
 * monitor from the monitoring server, the MonitorUIs registered for each monitor, and the
 * refresh interval.
 * Class Name: MonitoringController.java
 */
public class MonitoringController {
	/** Port of the monitoring server on the code-base host */
	private static final int MONITORING_PORT = 10626;

	private static final String MONITORS_FILE = "/cgi-bin/file.cgi?name=monitors.ext";

	private static final String GET_DATA_CMD = "GETMONITORDATA&";

	private static MonitoringController _instance;

	/** Monitor ids in the order of monitors.ext */
	private List monitorIDs = new ArrayList();

	/** id to { name, displayType } */
	private Map monitorInfo = new HashMap();

	/** id to the last reply fetched */
	private Map monitorData = Collections.synchronizedMap(new HashMap());

	/** id to the List of MonitorUIs registered for it */
	private Map listeners = new HashMap();

	private long refreshInterval = 30000;

	private MonitoringController() {
		loadMonitorList();
	}

	/**
	 * Returns the controller, creating it (and reading the monitor list) on first use.
	 */
	public static synchronized MonitoringController getInstance() {
		if (_instance == null)
			_instance = new MonitoringController();
		return _instance;
	}

	/**
	 * Reads monitors.ext again; lines with fewer than three fields are skipped.
	 */
	public synchronized void loadMonitorList() {
		List ids = new ArrayList();
		Map info = new HashMap();
		Iterator itr = CommonUtils.getConfigDetails(MONITORS_FILE).iterator();
		while (itr.hasNext()) {
			String[] fields = Validations.tokenizeCFGData(((String) itr.next()).trim(), "~");
			if (fields.length >= 3) {
				ids.add(fields[0]);
				info.put(fields[0], new String[] { fields[1], fields[2] });
			}
		}
		monitorIDs = ids;
		monitorInfo = info;
	}

	/**
	 * Monitor ids in the order of the monitor list.
	 */
	public synchronized List getMonitorIDs() {
		return monitorIDs;
	}

	/**
	 * The monitor's name, or its id when the list does not hold it.
	 */
	public synchronized String getMonitorName(String monID) {
		String[] info = (String[]) monitorInfo.get(monID);
		return info != null ? info[0] : monID;
	}

	/**
	 * "TABLE", "EPSDIAL" or "CHART-&lt;kind&gt;"; null when the list does not hold the monitor.
	 */
	public synchronized String getMonitorDisplayType(String monID) {
		String[] info = (String[]) monitorInfo.get(monID);
		return info != null ? info[1] : null;
	}

	/**
	 * The last data fetched for the monitor, "" if none yet.
	 */
	public String getMonitorEventsData(String monID) {
		String data = (String) monitorData.get(monID);
		return data != null ? data : "";
	}

	/**
	 * Asks the monitoring server for the monitor's data: socket 10626 of the code-base host,
	 * or the monitoring proxy when tunnelling. Reads the reply to its end and keeps it as the
	 * monitor's last data. Returns "" when the server cannot be reached (the last data stays).
	 */
	public String fetchMonitorData(String monID) {
		String command = GET_DATA_CMD + monID + "&";
		Client client = Client.getInstance();
		StringBuffer response = new StringBuffer();
		try {
			InputStream is;
			Socket server = null;
			if (client.isTunnelingEnabled()) {
				String path = "/cgi-bin/monitoringProxy.cgi?" + command;
				is = Utilities.getResourceAsStream(Utilities.normalizeFilePath(path));
				if (is == null)
					return "";
			} else {
				URL codeBase = client.getCodeBase();
				server = new Socket(codeBase.getHost(), MONITORING_PORT);
				OutputStream os = server.getOutputStream();
				os.write(command.getBytes());
				os.flush();
				server.shutdownOutput();
				is = server.getInputStream();
			}
			byte[] data = new byte[TopologyManager.MAX_BUFF_LEN];
			for (;;) {
				int cnt = is.read(data, 0, data.length);
				if (cnt == -1)
					break;
				response.append(new String(data, 0, cnt));
			}
			is.close();
			if (server != null)
				server.close();
		} catch (Exception ex) {
			System.out.println("[MC] failed to get data of monitor " + monID + ": " + ex);
			return "";
		}
		String reply = response.toString();
		monitorData.put(monID, reply);
		return reply;
	}

	/**
	 * Registers a MonitorUI for the monitor (once).
	 */
	public synchronized void addMonitorChangeListener(String monID, MonitorUI monUI) {
		List lst = (List) listeners.get(monID);
		if (lst == null) {
			lst = new ArrayList();
			listeners.put(monID, lst);
		}
		if (!lst.contains(monUI))
			lst.add(monUI);
	}

	/**
	 * Drops a MonitorUI's registration for the monitor.
	 */
	public synchronized void removeMonitorChangeListener(String monID, MonitorUI monUI) {
		List lst = (List) listeners.get(monID);
		if (lst != null)
			lst.remove(monUI);
	}

	/**
	 * A copy of the MonitorUIs registered for the monitor, empty if none.
	 */
	public synchronized List getMonitorChangeListenersList(String monID) {
		List lst = (List) listeners.get(monID);
		return lst != null ? new ArrayList(lst) : Collections.EMPTY_LIST;
	}

	/**
	 * Sets the interval that new event windows take.
	 * @param ms	- interval in milliseconds
	 * @param isFromEventMgr	- true when the Event Viewer sets it
	 */
	public void setRefreshInterval(long ms, boolean isFromEventMgr) {
		refreshInterval = ms;
	}

	/**
	 * The interval last set, in milliseconds; 30000 until one is set.
	 */
	public long getRefreshInterval() {
		return refreshInterval;
	}

	/**
	 * Stops every registered monitor and drops the controller; the next getInstance makes a
	 * new one.
	 */
	public void destroy() {
		List all = new ArrayList();
		synchronized (this) {
			Iterator itr = listeners.values().iterator();
			while (itr.hasNext())
				all.addAll((List) itr.next());
			listeners.clear();
		}
		for (Iterator itr = all.iterator(); itr.hasNext();)
			((MonitorUI) itr.next()).stopRefresh();
		synchronized (MonitoringController.class) {
			_instance = null;
		}
	}
}
