/*
 * Posts a command to a server script next to the applet's code base and can return the first line
 * of the reply.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class HTTPClientProxy {

	public static String doPost(String cgiFile,String command, boolean requireResponse){
		String response = null;
		try{
			String urlStr = Client.getInstance().getCodeBase().toExternalForm();
			// Cuts the code base at the slash before its last directory, so a base ending in
			// /app/applet/ ends in /app and cgiFile is appended there.
			int index = urlStr.lastIndexOf('/',urlStr.length()-2);
			StringBuffer newURL = new StringBuffer(urlStr.substring(0,index));
			newURL.append(cgiFile);
			URL url = new URL(newURL.toString());
			URLConnection connection = url.openConnection();
			connection.setDoOutput(true);
			String encArg = null;
			try{
				// The command goes out as the form field cmd, URL-encoded as ISO-8859-1, or with
				// the platform default encoder if that throws.
				encArg = URLEncoder.encode(command,"ISO-8859-1");
			}catch(Exception ex){
				encArg = URLEncoder.encode(command);
			}
			StringBuffer requestBuffer = new StringBuffer("cmd=");
			requestBuffer.append(encArg);
			PrintWriter out = new PrintWriter(connection.getOutputStream());
			out.print(requestBuffer.toString());
			out.close();
			BufferedReader in = new BufferedReader(new InputStreamReader(
			connection.getInputStream()));
			try{
				response = in.readLine();
			}finally{
				in.close();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Any failure is printed and gives null, as does requireResponse false, though the request
		// is still sent.
		return (requireResponse ? response : null);
	}

}
