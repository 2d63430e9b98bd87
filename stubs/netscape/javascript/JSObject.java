// Stand-in for the browser's JavaScript window (see README, Stand-ins).
package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser's JavaScript bridge (the page's <code>window</code> object).
 * There is no browser here: every call the applet makes on the page is printed on stdout
 * as <code>JS name(args)</code> (strings in double quotes, null as null, comma-separated)
 * and answers null. Compiled in place of the JDK's class (see --limit-modules in pom.xml).
 */
public class JSObject {

    private static final JSObject WINDOW = new JSObject();

    /**
     * Returns the page window of the given applet.
     * @param applet the applet asking (unused: there is one page)
     * @return the window stand-in
     */
    public static JSObject getWindow(Applet applet) {
        return WINDOW;
    }

    /**
     * Prints the call as <code>JS name(args)</code> on stdout.
     * @param name the page function's name
     * @param args its arguments (may be null)
     * @return always null
     */
    public Object call(String name, Object[] args) {
        StringBuffer sb = new StringBuffer("JS ").append(name).append('(');
        for (int i = 0; args != null && i < args.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            if (args[i] instanceof String) {
                sb.append('"').append(args[i]).append('"');
            } else {
                sb.append(args[i]);
            }
        }
        System.out.println(sb.append(')').toString());
        return null;
    }
}
