import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JProgressBar;

/**
 * 	Establishes connection with the topology server for Topology Mapping and
 * 	passes the response on to the topology listener.
 * 	The request goes through a tunnel when tunneling is enabled.
 */
public class NodeTopologyMapper extends Thread {
	/** Name of the command. Its used to Map Topology */
	private static final String COMMAND_NAME = "MAPTRACEROUTE";
	private TopologyListener tplgLstnr;
	private String cmdTopology;
	private JProgressBar prgBar;
	/**
	 * Constructs a new NodeTopologyMapper instance with topology connections
	 * @param lstnr Listener that receives the new topology data
	 * @param newNode New node selected for Topology mapping
	 * @param bar JProgressBar
	 */
	public NodeTopologyMapper(TopologyListener lstnr, String newNode, JProgressBar bar) {
		prgBar = bar;
		prgBar.setIndeterminate(true);
		tplgLstnr = lstnr;
		StringBuffer buff = new StringBuffer();
		// Produces "MAPTRACEROUTE&node&", or "MAPTRACEROUTE&args=node&" when tunneling, which
		// run() sends as is.
		buff.append(COMMAND_NAME).append('&');
		Client clientInst = Client.getInstance();
		if(clientInst.isTunnelingEnabled()) {
			buff.append("args=");
		}
		buff.append(newNode).append('&');
		cmdTopology = buff.toString();
	}
	
	/*
	 * Establishes a TCP/IP connection (or a tunneled request) for the topology command and
	 * retrieves the response sent back by the server.
	 * @see java.lang.Runnable#run()
	 * {@link Client#getInstance()}
	 */
	public void run(){
		// Runs on its own thread; with no client or code base it returns without sending anything
		// and leaves the bar unchanged.
		URL topologyServer = null;
		boolean isTunneling = false;
		Client client = Client.getInstance();
		if(client != null){
			isTunneling = client.isTunnelingEnabled();
			topologyServer = client.getCodeBase();			
		}
		if(topologyServer == null){
			System.out.println("Topology Server URL couldnot be found");
			return;
		}
		try{
			prgBar.setVisible(true);
			StringBuffer response = new StringBuffer(); 
			if(!isTunneling){
				// Direct mode connects to port 10628 on the code base host. The request bytes use
				// the platform default charset, and reading continues until the server closes the
				// stream.
				Socket server = new Socket(topologyServer.getHost(), TopologyManager.SERVER_PORT);
				try{
					OutputStream os  = server.getOutputStream();	
					os.write(cmdTopology.getBytes());
					InputStream is  = server.getInputStream();	
					byte[] data = new byte[TopologyManager.MAX_BUFF_LEN];
					for(;;) {
						int cnt = is.read(data, 0, data.length);
						if(cnt == -1) break;
						String rowStr = new String(data, 0, cnt);
						response.append(rowStr);
					}
					is.close();
					os.close();
				}finally{
					server.close();
				}
			}
			else{
				String requestPath = "/cgi-bin/topologyProxy.cgi?cmd=" + cmdTopology;
				String normalizedFilePath = Utilities.normalizeFilePath(requestPath);
				// Tunneled mode fetches through the CGI path; a null stream leaves the response
				// empty.
				InputStream ios = Utilities.getResourceAsStream(normalizedFilePath);
				if(ios != null){
					try{
						byte[] data = new byte[TopologyManager.MAX_BUFF_LEN];
						for(;;) {
							int cnt = ios.read(data, 0, data.length);
							if(cnt == -1) break;
							String rowStr = new String(data, 0, cnt);
							response.append(rowStr);
						}
					}finally{
						ios.close();
					}
				}
			}
			if (response != null){
				String newTopologyData = response.toString().trim();
				// An empty or whitespace-only response never reaches the listener.
				if (newTopologyData.length() != 0){
					tplgLstnr.addNewNodeData(newTopologyData);
				}
			}
			BorderFactory.createTitledBorder("Completed");
			prgBar.setVisible(false);
		}
		catch(Exception ex){
			// Any failure, in either mode, only hides the progress bar; the listener is not
			// called.
			System.out.println("Failed to connect to port No :10628");
			prgBar.setVisible(false);
		}	
	}
	
}
