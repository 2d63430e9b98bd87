/*
 * Sends a text command to a server on a new thread for each call. When the Client instance reports
 * tunneling, the command becomes the query of a proxy CGI path chosen by port; otherwise it is
 * written raw to a socket on the server host. No reply is read, and failures are only printed.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

public class CommandSender {

	public static void sendCommand(final String command, final URL serverURL) {
		Runnable runnable = new Runnable() {
			public void run() {
				sendCommandToServer(command, serverURL, 10616);				
			}
		};
		new Thread(runnable).start();
	}
	
	public static void sendCommand(final String command, final URL serverURL, final int port) {
		Runnable runnable = new Runnable() {
			public void run() {
				sendCommandToServer(command, serverURL, port);				
			}
		};
		new Thread(runnable).start();
	}
	
	private static void sendCommandToServer(String command, URL serverURL, int port) {
		Client clientInst = Client.getInstance();
		if(clientInst.isTunnelingEnabled()) {
			String path = "";			
			if (10616 == port) {
				// Example: "a=1&b=2&" becomes "a=1~b=2~" and then "a=1~b=2"; only one trailing "~"
				// is cut.
				String commandStr = command.replaceAll("&", "~");
				if ( commandStr.endsWith("~")) {
					commandStr = commandStr.substring(0, commandStr.length() - 1);
				}
				path = "/cgi-bin/ReportingProxy.cgi?command="+commandStr;
			} else if(10626 == port) {
				path = "/cgi-bin/monitoringProxy.cgi?"+command;
			}
			String normalizedFilePath = Utilities.normalizeFilePath(path);
			// requesting the proxy resource delivers the command; its reply is not read
			InputStream reply = Utilities.getResourceAsStream(normalizedFilePath);
			try {
				if(reply != null) reply.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				if(serverURL == null) {
					// A null serverURL falls back to the applet server; only its host is used,
					// together with the given port.
					serverURL = Utilities.getAppletServer();
				}
				Socket server = new Socket(serverURL.getHost(), port);
				try {
					OutputStream os = server.getOutputStream();
					os.write (command.getBytes());
					os.close();
				} finally {
					server.close();
				}
			} catch (Exception ex) {		
				ex.printStackTrace();
			}
		}
	}

}
