// Stand-in for the management server (see README, Stand-ins).
package server;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the management server, on 127.0.0.1: HTTP (file.cgi, the proxy CGIs, placeholder
 * images) and the command sockets 10616, 10626 and 10628. It prints every command it receives as
 * SERVER &lt;port or cgi&gt;: &lt;command&gt; and answers the queries the applet reads back from a
 * working copy of the data folder (system property data.dir, default stubs/data).
 */
public class ManagementServer {

    private static final String DONE = "<DONE>";
    private static HttpServer http;
    private static File dataDir;
    private static byte[] placeholder;

    /**
     * Starts the server once per JVM (later calls do nothing).
     * @param httpPort the HTTP port, 0 for any free one
     */
    public static synchronized void start(int httpPort) throws IOException {
        if (http != null) {
            return;
        }
        dataDir = copy(new File(System.getProperty("data.dir", "stubs/data")),
                Files.createTempDirectory("server-data").toFile());
        ByteArrayOutputStream img = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", img);
        placeholder = img.toByteArray();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        int[] ports = { 10616, 10626, 10628 };
        for (int i = 0; i < ports.length; i++) {
            final ServerSocket ss = new ServerSocket(ports[i], 50, local);
            daemon(new Runnable() {
                public void run() {
                    while (true) {
                        try {
                            final Socket s = ss.accept();
                            daemon(new Runnable() {
                                public void run() {
                                    serve(s);
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 50);
        http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }
        }));
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    handleHttp(ex);
                } finally {
                    ex.close();
                }
            }
        });
        http.start();
        System.out.println("SERVER started: http://127.0.0.1:" + getHttpPort() + "/ data " + dataDir);
    }

    /** @return the HTTP port */
    public static int getHttpPort() {
        return http.getAddress().getPort();
    }

    /** @return the working copy of the data folder the server reads and writes */
    public static File getDataDir() {
        return dataDir;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /** Copies the folder; the copy is deleted when the JVM ends (unless files were added). */
    private static File copy(File from, File to) throws IOException {
        to.deleteOnExit();
        File[] files = from.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File target = new File(to, files[i].getName());
            if (files[i].isDirectory()) {
                target.mkdirs();
                copy(files[i], target);
            } else {
                Files.copy(files[i].toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                target.deleteOnExit();
            }
        }
        return to;
    }

    /** One socket connection: an alert exchange, or a command with an optional reply. */
    private static void serve(Socket s) {
        String port = String.valueOf(s.getLocalPort());
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String cmd = read(in, null);
            if (cmd.startsWith("CREATEALERT~") || cmd.startsWith("EDITALERT~")) {
                out.write("OK".getBytes());
                out.flush();
                String body = read(in, DONE);
                storeAlert(port, cmd, body.endsWith(DONE) ? body.substring(0, body.length() - DONE.length()) : body);
            } else {
                String reply = answer(port, cmd);
                if (reply != null) {
                    out.write(reply.getBytes("ISO-8859-1"));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /** Reads up to EOF, the end marker, or the end of a command that is answered on the open socket. */
    private static String read(InputStream in, String end) throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        while (!(end == null ? complete(sb.toString()) : sb.toString().endsWith(end)) && (c = in.read()) != -1) {
            sb.append((char) c);
        }
        return sb.toString();
    }

    private static boolean complete(String s) {
        if (s.startsWith("CREATEALERT~") || s.startsWith("EDITALERT~")) {
            return count(s, '~') >= 2;
        }
        if (s.startsWith("GETMONITORDATA&") || s.startsWith("MAPTRACEROUTE&")) {
            return count(s, '&') >= 2;
        }
        return s.startsWith("DELETEALERT&") ? count(s, '&') >= 3 : s.startsWith("QUERYEVENTCOUNT&");
    }

    private static int count(String s, char c) {
        int n = 0;
        for (int i = s.indexOf(c); i >= 0; i = s.indexOf(c, i + 1)) {
            n++;
        }
        return n;
    }

    /** Prints the command and returns its reply (null for a command with none). */
    private static String answer(String source, String cmd) throws IOException {
        System.out.println("SERVER " + source + ": " + cmd.trim());
        String[] f = cmd.trim().split("&", -1);
        if (f[0].equals("GETMONITORDATA") && f.length > 1) {
            return readFile("monitordata/" + f[1] + ".ext");
        } else if (f[0].equals("QUERYEVENTCOUNT")) {
            return readFile("topologyEvents.ext");
        } else if (f[0].equals("MAPTRACEROUTE") && f.length > 1) {
            return readFile("routes/" + f[1] + ".ext");
        } else if (f[0].equals("DELETEALERT") && f.length > 2) {
            editAlerts(f[1], f[2], null);
            return "";
        }
        return null;
    }

    private static void storeAlert(String source, String header, String body) throws IOException {
        System.out.println("SERVER " + source + ": " + header + body);
        String user = header.split("~")[1];
        String line = body.replace('\r', ' ').replace('\n', ' ').trim();
        editAlerts(user, header.startsWith("EDIT") ? line.split("~")[0] : null, line);
    }

    /**
     * Rewrites userprofiles/user/alerts.ext: the line named name is replaced by line (removed if
     * line is null); line is appended if no line has that name.
     */
    private static synchronized void editAlerts(String user, String name, String line) throws IOException {
        File f = file("userprofiles/" + user + "/alerts.ext");
        List lines = new ArrayList();
        if (f.exists()) {
            lines.addAll(Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1));
        }
        boolean found = false;
        for (ListIterator it = lines.listIterator(); !found && name != null && it.hasNext();) {
            if (((String) it.next()).split("~")[0].equals(name)) {
                found = true;
                if (line == null) {
                    it.remove();
                } else {
                    it.set(line);
                }
            }
        }
        if (!found && line != null) {
            lines.add(line);
        }
        f.getParentFile().mkdirs();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            sb.append(lines.get(i)).append('\n');
        }
        Files.write(f.toPath(), sb.toString().getBytes("ISO-8859-1"));
    }

    private static File file(String name) {
        return name.indexOf("..") >= 0 ? null : new File(dataDir, name);
    }

    private static String readFile(String name) throws IOException {
        File f = file(name);
        return f != null && f.isFile() ? new String(Files.readAllBytes(f.toPath()), "ISO-8859-1") : "";
    }

    private static byte[] bytes(String s) throws IOException {
        return s == null ? new byte[0] : s.getBytes("ISO-8859-1");
    }

    private static void handleHttp(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        query = query == null ? "" : URLDecoder.decode(query, "UTF-8");
        String cgi = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;
        if (path.startsWith("/images/")) {
            body = placeholder;
        } else if (path.equals("/cgi-bin/file.cgi") && query.startsWith("name=")) {
            File f = file(query.substring(5));
            body = f != null && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } else if (path.equals("/cgi-bin/ReportingProxy.cgi")) {
            answer(cgi, query.startsWith("command=") ? query.substring(8) : query);
            body = new byte[0];
        } else if (path.equals("/cgi-bin/monitoringProxy.cgi")) {
            body = bytes(answer(cgi, query));
        } else if (path.equals("/cgi-bin/topologyProxy.cgi")) {
            String cmd = query.replaceFirst("^cmd=", "").replaceFirst("&args=", "&");
            body = bytes(answer(cgi, cmd));
        } else if (path.equals("/cgi-bin/eIQPostProxy.cgi")) {
            String cmd = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1")
                    .replaceFirst("^cmd=", ""), "ISO-8859-1");
            int hash = cmd.indexOf('#');
            if (hash > 0 && (cmd.startsWith("CREATEALERT~") || cmd.startsWith("EDITALERT~"))) {
                storeAlert(cgi, cmd.substring(0, hash + 1), cmd.substring(hash + 1).replaceFirst("<DONE>$", ""));
            } else {
                answer(cgi, cmd);
            }
            body = "OK\n".getBytes();
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        }
    }
}
