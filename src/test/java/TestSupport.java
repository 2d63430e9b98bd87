import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import plugin.PluginHost;

/**
 * Helpers of the tests: start the applet in the host stand-in against the server stand-in,
 * find and press components, wait, and read what the program prints on stdout (the page calls
 * "JS name(args)" and the server's "SERVER port: command" lines).
 * The applet's classes are defined by the host's loader (host.loader), so a test's own
 * reference to an applet class (e.g. Client) is another class: reach the applet's objects
 * through its components, or through host.loader.loadClass(name) and reflection.
 */
public class TestSupport {

    /** Longest wait of the helpers, in ms. */
    public static final long TIMEOUT = 10000;

    private static final List lines = Collections.synchronizedList(new ArrayList());

    static {
        final PrintStream original = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            public synchronized void write(int b) {
                original.write(b);
                if (b == '\n') {
                    lines.add(line.toString().replaceAll("\r$", ""));
                    line.reset();
                } else {
                    line.write(b);
                }
            }
        }, true));
    }

    /** A condition to wait for. */
    public interface Condition {
        /** @return whether the condition holds now */
        boolean holds() throws Exception;
    }

    /**
     * Starts the applet in the host stand-in (the server stand-in started once per JVM).
     * @param overrides parameters as on the command line, e.g. "user-role=User serverType=1"
     * @return the host; close() it at the end of the test
     */
    public static PluginHost launch(String overrides) throws Exception {
        return PluginHost.launch(overrides.trim().split("\\s+"));
    }

    /**
     * The first component of the type under root whose name or trimmed text (button, label,
     * text component) equals nameOrText (any, if null).
     * @return the component, or null
     */
    public static Component find(Container root, Class type, String nameOrText) {
        Component[] children = root.getComponents();
        for (int i = 0; i < children.length; i++) {
            Component c = children[i];
            if (type.isInstance(c) && (nameOrText == null || nameOrText.equals(c.getName())
                    || nameOrText.equals(textOf(c)))) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, type, nameOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** As find(root, ...) over all showing windows, newest first. @return the component, or null */
    public static Component find(Class type, String nameOrText) {
        Window[] windows = Window.getWindows();
        for (int i = windows.length - 1; i >= 0; i--) {
            Component found = windows[i].isShowing() ? find(windows[i], type, nameOrText) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until find(type, nameOrText) finds a component in a showing window and returns it. */
    public static Component waitFor(final Class type, final String nameOrText) {
        final Component[] found = new Component[1];
        waitUntil(type.getName() + " " + nameOrText, new Condition() {
            public boolean holds() {
                return (found[0] = find(type, nameOrText)) != null;
            }
        });
        return found[0];
    }

    private static String textOf(Component c) {
        String text = null;
        if (c instanceof AbstractButton) {
            text = ((AbstractButton) c).getText();
        } else if (c instanceof JLabel) {
            text = ((JLabel) c).getText();
        } else if (c instanceof JTextComponent) {
            text = ((JTextComponent) c).getText();
        }
        return text == null ? null : text.trim();
    }

    /**
     * Runs r on the event thread and returns when the event thread has handled it, also when r
     * opened a modal dialog (which is still open then).
     */
    public static void onEdt(Runnable r) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        SwingUtilities.invokeLater(r);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /** Clicks the button on the event thread (see onEdt). */
    public static void click(final AbstractButton button) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** Selects the item in the combo on the event thread (see onEdt). */
    public static void select(final JComboBox combo, final Object item) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                combo.setSelectedItem(item);
            }
        });
    }

    /**
     * Presses and releases mouse button 1 at x,y of the component, as a user's click (clicks in
     * a row: 1 or 2) reaches it, on the event thread (see onEdt).
     */
    public static void clickAt(final Component c, final int x, final int y, final int clicks) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                long when = System.currentTimeMillis();
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, when,
                        InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1));
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, when, 0, x, y, clicks,
                        false, MouseEvent.BUTTON1));
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, when, 0, x, y, clicks,
                        false, MouseEvent.BUTTON1));
            }
        });
    }

    /** Selects the tab of that title in the first tabbed pane under root that has one (see onEdt). */
    public static void selectTab(Container root, final String title) throws Exception {
        final JTabbedPane tabs = findTabs(root, title);
        if (tabs == null) {
            throw new AssertionError("no tab " + title);
        }
        onEdt(new Runnable() {
            public void run() {
                tabs.setSelectedIndex(tabs.indexOfTab(title));
            }
        });
    }

    /** @return the first tabbed pane under root with a tab of that title, or null */
    public static JTabbedPane findTabs(Container root, String title) {
        Component[] children = root.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JTabbedPane && ((JTabbedPane) children[i]).indexOfTab(title) >= 0) {
                return (JTabbedPane) children[i];
            }
            JTabbedPane found = children[i] instanceof Container ? findTabs((Container) children[i], title) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits up to TIMEOUT until the condition holds; fails with what otherwise. */
    public static void waitUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + TIMEOUT;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new AssertionError("Timed out waiting for " + what + (last == null ? "" : ": " + last));
    }

    /** Forgets the stdout lines captured so far. */
    public static void clearOutput() {
        lines.clear();
    }

    /** @return a copy of the stdout lines captured since the last clearOutput */
    public static List output() {
        synchronized (lines) {
            return new ArrayList(lines);
        }
    }

    /** Waits for a stdout line containing text (since the last clearOutput) and returns it. */
    public static String waitForLine(final String text) {
        final String[] found = new String[1];
        waitUntil("a line with " + text, new Condition() {
            public boolean holds() {
                List copy = output();
                for (int i = 0; i < copy.size(); i++) {
                    if (((String) copy.get(i)).indexOf(text) >= 0) {
                        found[0] = (String) copy.get(i);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /**
     * Waits for a showing option pane, presses its first button (OK / Yes) and waits until it is
     * gone.
     * @return its message
     */
    public static String dismissOptionPane() throws Exception {
        final JOptionPane pane = (JOptionPane) waitFor(JOptionPane.class, null);
        click((JButton) find(pane, JButton.class, null));
        waitUntil("the option pane to close", new Condition() {
            public boolean holds() {
                return !pane.isShowing();
            }
        });
        return String.valueOf(pane.getMessage());
    }

    /** A field of an applet object, declared in its class or a superclass (any access). */
    public static Object field(Object o, String name) throws Exception {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Calls the method of that name and argument count declared in the object's class (any
     * access); o may be a Class for a static method.
     */
    public static Object call(Object o, String name, Object[] args) throws Exception {
        Class c = o instanceof Class ? (Class) o : o.getClass();
        java.lang.reflect.Method[] methods = c.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                methods[i].setAccessible(true);
                return methods[i].invoke(o instanceof Class ? null : o, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
