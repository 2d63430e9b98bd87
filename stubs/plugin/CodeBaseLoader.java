// Stand-in for the browser Java plug-in's class loader (see README, Stand-ins).
package plugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stand-in for the class loader of the browser's Java plug-in. It defines the applet's classes
 * (the default package) itself from the bytes its parent holds, so that they ask this loader for
 * their resources, and resolves every resource name the parent does not hold against the code
 * base with one GET, as the plug-in fetched them from the web server.
 */
public class CodeBaseLoader extends ClassLoader {

    private final URL codeBase;

    /**
     * @param codeBase the applet's code base, e.g. http://127.0.0.1:8180/applet/
     * @param parent the loader holding the class files and the bundled resources
     */
    public CodeBaseLoader(URL codeBase, ClassLoader parent) {
        super(parent);
        this.codeBase = codeBase;
    }

    /**
     * Default-package classes are defined here (child first); all others come from the parent.
     */
    protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.indexOf('.') >= 0) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class c = findLoadedClass(name);
            if (c == null) {
                URL res = getParent().getResource(name + ".class");
                byte[] bytes = null;
                try {
                    bytes = res == null ? null : readAll(res.openStream());
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    /**
     * The parent's resource if it holds it, else the body of a GET of the name resolved against
     * the code base (null for an answer of 400 or more, or an I/O failure).
     */
    public InputStream getResourceAsStream(String name) {
        URL local = getParent().getResource(name);
        if (local != null) {
            return getParent().getResourceAsStream(name);
        }
        byte[] body = fetch(name);
        return body == null ? null : new ByteArrayInputStream(body);
    }

    /**
     * The parent's resource if it holds it, else a URL of the code base whose content is the
     * body already fetched with one GET (null if that fails).
     */
    public URL getResource(String name) {
        URL local = getParent().getResource(name);
        if (local != null) {
            return local;
        }
        final byte[] body = fetch(name);
        if (body == null) {
            return null;
        }
        try {
            return new URL(null, toURL(name).toExternalForm(), new URLStreamHandler() {
                protected URLConnection openConnection(URL u) {
                    return new URLConnection(u) {
                        public void connect() {
                        }

                        public InputStream getInputStream() {
                            return new ByteArrayInputStream(body);
                        }
                    };
                }
            });
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Resolves the name against the code base, keeping the query and quoting only the characters
     * a URI query may not hold (space, |, ", <, >, ^, `, {, }).
     */
    private URL toURL(String name) throws Exception {
        URL u = new URL(codeBase, name);
        URI uri = new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), null);
        return new URL(uri.toASCIIString());
    }

    private byte[] fetch(String name) {
        try {
            HttpURLConnection con = (HttpURLConnection) toURL(name).openConnection();
            con.setUseCaches(false);
            int code = con.getResponseCode();
            if (code >= 400) {
                con.disconnect();
                return null;
            }
            return readAll(con.getInputStream());
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }
}
