/*
 * Launches the client applet in the plugin host with a parameter string, then checks the frame it
 * shows: the order of its tab titles, the option-pane messages for a plain user and a regional
 * server, and the page calls captured in TestSupport's output lines. Each test keeps its
 * PluginHost in a field so tearDown closes it even when an assertion fails. The destroy test
 * closes the host itself and clears the field so it is not closed a second time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.Test;

import plugin.PluginHost;

/**
 * The applet starts in the host stand-in against the server stand-in and shows its
 * tabs; the branches of the user role and the server type.
 */
public class ClientStartTest {

    /**
     * Set by each test, and closed by tearDown unless the test has already closed it and set it to
     * null.
     */
    private PluginHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.close();
        }
    }

    /**
     * Returns the titles in tab order, so the assertions check the order of the tabs as well as
     * which ones are present.
     */
    private List tabTitles() {
        JTabbedPane tabs = TestSupport.findTabs(host.frame.getContentPane(), "Event Viewer");
        List titles = new ArrayList();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i));
        }
        return titles;
    }

    @Test
    public void administratorSeesAllTabsAndToolbarCallsThePage() throws Exception {
        host = TestSupport.launch("");
        assertTrue(host.frame.isShowing());
        assertEquals(Arrays.asList(new String[] { "Event Viewer", "Alerts", "Profiles", "Forensics", "Groups",
                "Devices", "Hosts" }), tabTitles());
        // Clears the output so that the line waited for can only come from the click that follows.
        TestSupport.clearOutput();
        TestSupport.click((JButton) TestSupport.find(host.frame, JButton.class, "Options"));
        TestSupport.waitForLine("JS showOptions()");
    }

    @Test
    public void userOnCentralHasNoForensicsAndNoAccessToDevices() throws Exception {
        // With these parameters the Forensics tab is left out, while Devices stays as a tab and
        // only refuses access when it is selected.
        host = TestSupport.launch("user-role=User serverType=1");
        assertEquals(Arrays.asList(new String[] { "Event Viewer", "Alerts", "Profiles", "Groups", "Devices",
                "Hosts" }), tabTitles());
        TestSupport.selectTab(host.frame, "Devices");
        assertEquals("Normal users do not have access to the Device Manager. Please contact your administrator.",
                TestSupport.dismissOptionPane());
        // After the message is dismissed, the selection goes back to index 0, the Event Viewer
        // tab.
        assertEquals(0, TestSupport.findTabs(host.frame, "Devices").getSelectedIndex());
    }

    @Test
    public void licenseManagerOnRegionalShowsMessageInsteadOfPage() throws Exception {
        host = TestSupport.launch("serverType=2");
        TestSupport.clearOutput();
        TestSupport.click((JButton) TestSupport.find(host.frame, JButton.class, "License Manager"));
        assertEquals("License management is available only on the Central server.", TestSupport.dismissOptionPane());
        // The output was cleared before the click, so the absence of the line shows that the
        // button never called the page.
        assertFalse(TestSupport.output().toString().indexOf("JS showLicenseManager") >= 0);
    }

    @Test
    public void destroyEndsTheRefreshTimer() throws Exception {
        host = TestSupport.launch("");
        // Reads the private timer by reflection before closing, while the host still holds the
        // applet.
        Timer timer = (Timer) TestSupport.field(host.applet, "refreshTimer");
        host.close();
        // Setting the field to null keeps tearDown from closing the host again.
        host = null;
        try {
            // Timer.schedule throws IllegalStateException once the timer is cancelled, so a
            // schedule that succeeds means destroy left the timer running.
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 1000);
            fail("the refresh timer still runs");
        } catch (IllegalStateException expected) {
            // cancelled
        }
    }
}
