// Stand-in for the browser Java plug-in (the applet's host; see README, Stand-ins).
package plugin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFrame;

import server.ManagementServer;

/**
 * Stand-in for the browser's Java plug-in: it starts the management-server stand-in, then shows
 * the Client applet in a frame with an applet stub and context (parameters from
 * stubs/applet.properties, overridable as name=value, and the code base
 * http://127.0.0.1:&lt;port&gt;/applet/), loading the applet classes through a {@link CodeBaseLoader}.
 */
public class PluginHost implements AppletStub, AppletContext {

    /** The Client applet. */
    public final Applet applet;
    /** The frame showing the applet. */
    public final JFrame frame;
    /** The loader that defined the applet classes. */
    public final CodeBaseLoader loader;

    private final Map params = new HashMap();
    private final URL codeBase;

    private PluginHost(Map parameters, final boolean exitOnClose) throws Exception {
        Iterator it = parameters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            params.put(e.getKey().toString().toLowerCase(), e.getValue());
        }
        String port = (String) params.get("http-port");
        ManagementServer.start(exitOnClose && port != null ? Integer.parseInt(port.trim()) : 0);
        codeBase = new URL("http://127.0.0.1:" + ManagementServer.getHttpPort() + "/applet/");
        loader = new CodeBaseLoader(codeBase, PluginHost.class.getClassLoader());
        applet = (Applet) loader.loadClass("Client").getDeclaredConstructor().newInstance();
        frame = new JFrame("Client");
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
                if (exitOnClose) {
                    System.exit(0);
                }
            }
        });
        applet.setStub(this);
        frame.getContentPane().add(applet);
        frame.setSize(1200, 850);
        applet.init();
        applet.start();
        frame.setVisible(true);
    }

    /**
     * Starts the server stand-in and the applet; closing the frame ends the JVM.
     * @param args name=value pairs overriding stubs/applet.properties
     */
    public static void main(String[] args) throws Exception {
        new PluginHost(parameters(args), true);
    }

    /**
     * For tests: starts the applet in this JVM, the server stand-in reused if already running
     * (else started with HTTP on an ephemeral port); closing the frame does not end the JVM.
     * @param args name=value pairs overriding stubs/applet.properties
     * @return the host
     */
    public static PluginHost launch(String[] args) throws Exception {
        return new PluginHost(parameters(args), false);
    }

    /** stubs/applet.properties, overridden by the name=value pairs of args. */
    private static Map parameters(String[] args) throws IOException {
        Properties p = new Properties();
        InputStream in = new FileInputStream("stubs/applet.properties");
        try {
            p.load(in);
        } finally {
            in.close();
        }
        Map params = new HashMap(p);
        for (int i = 0; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq > 0) {
                params.put(args[i].substring(0, eq).trim(), args[i].substring(eq + 1).trim());
            } else if (args[i].trim().length() > 0) {
                System.err.println("Ignored argument (not name=value): " + args[i]);
            }
        }
        return params;
    }

    /**
     * Stops and destroys the applet and disposes of its frame.
     */
    public void close() {
        applet.stop();
        applet.destroy();
        frame.dispose();
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return codeBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    /** The parameter's value, its name matched regardless of case (as HTML param names). */
    public String getParameter(String name) {
        return name == null ? null : (String) params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return null;
    }

    public Applet getApplet(String name) {
        return applet;
    }

    public Enumeration getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
        System.out.println("DOCUMENT " + url);
    }

    public void showDocument(URL url, String target) {
        System.out.println("DOCUMENT " + url + " " + target);
    }

    /** Prints the status line on stdout as STATUS msg (msg may be null). */
    public void showStatus(String status) {
        System.out.println("STATUS " + status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return Collections.EMPTY_LIST.iterator();
    }
}
