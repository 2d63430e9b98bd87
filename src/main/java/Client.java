/*
 * Builds a Swing applet that shows a tabbed set of manager panels under a toolbar, reading user,
 * server and language settings from applet parameters. init creates and builds the managers, keeps
 * them in a map keyed by role name, and adds one tab per visible role. start schedules a shared
 * Timer task that refreshes whichever tab is selected. Tab changes stop the old manager and start
 * the new one, and can refuse roles a plain "User" may not open. Toolbar actions open a topology
 * window or monitoring centers, or call JavaScript functions in the host page. The last created
 * instance is kept in a static field for page callbacks and helpers.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import netscape.javascript.JSObject;

/**
 * Also listens to its own tab pane, so stateChanged runs each time the selected tab changes.
 */
public class Client
    extends JApplet
    implements ChangeListener
{
    // Instance members
    private JTabbedPane tabbedPane;

    // Names for the various commands
    private static final String CMD_OPTIONS     = "CMD_OPTIONS";
    /**
     * Each command name is also the resource key for its toolbar button text.
     */
    private static final String CMD_ASSETS      = "CMD_ASSETS";
    private static final String CMD_APP_STATUS  = "CMD_APP_STATUS";
    private static final String CMD_USR_MGR     = "CMD_USR_MGR";
    private static final String CMD_LICENSE_MGR = "CMD_LICENSE_MGR";
    private static final String CMD_IR          = "CMD_IR";
    private static final String CMD_MONITORING  = "CMD_MONITORING";
    private static final String CMD_TOPOLOGY    = "CMD_TOPOLOGY";
    /**
     * Suffix of the per-user file that holds the topology refresh period.
     */
    public static final String  TOPOLOGYREFRESHTIME_EXT = "topologyRefreshTime.ext";
    /**
     * Resolved from the resources once, when the class is loaded.
     */
    protected static final String LOADING = UIResources.getString("Loading");

    /**
     * A value of -1 means no timer has been scheduled yet, so the first updateRefreshRate always
     * sees a change unless the parameter itself is -1.
     */
    long refreshRate = -1; // in milliseconds
    Timer refreshTimer;
    RefresherTask refresher;

    /**
     * Maps role names such as "Event Viewer" or "Hosts" to the manager panels built in
     * createManagers.
     */
    Map managerMap;
    private boolean EnableTunneling = false;
    TopologyUI ftopUI = null;

    // Static fields to store user info.
    private static String NSATypeCode;
    private static String NSAUserRole;
    private static String userID;

    private final static String NORMAL_USR_NO = 
                                           UIResources.getString("NormalUserInfo"); 
    private final static String CONTACT_ADMIN = 
                                          UIResources.getString("ContactAdministrator"); 

    // flag to indicate if we are dealing with a NSA-OEM Product
    private boolean isNSA = false;

    /**
     * Index into topMgrs, not into the tab pane; the two differ when the "Forensics" tab is
     * hidden.
     */
    int currentManager = 0;

    // 'NSA' Managers
    String[] nsaMgrs = { "Event Viewer",
                         "Alerts",
                         "Profiles",
                         "Forensics",
                         "Groups",
                         "Devices"
    };

    // 'ESA' Managers
    String[] esaMgrs = { "Hosts" };

    // Titles of the managers displayed on the top-level tab pane.
    String[] esaMgrsTitle = UIResources.getStringArray( "ArrTopManagers" );
    /**
     * Reuses the first six localized titles, so the "ArrTopManagers" resource must have at least
     * six entries or construction fails.
     */
    String[] nsaMgrsTitle = { esaMgrsTitle[ 0 ],
                              esaMgrsTitle[ 1 ],
                              esaMgrsTitle[ 2 ],
                              esaMgrsTitle[ 3 ],
                              esaMgrsTitle[ 4 ],
                              esaMgrsTitle[ 5 ] 
                            };

    /**
     * Set by init and read through getInstance by the timer task and the JavaScript helper.
     */
    static Client client;

    //List to maintain the monitoring center objects
    static List lstMonCenter;
	
    /**
     * Static and shared. In NSA mode it stays the immutable empty list, so only the non-NSA
     * constructor gives a list that setTopologyNodePositions can fill.
     */
    static List topologyNodePositions = Collections.EMPTY_LIST;

    /**
     * Stays set after the first toolbar click so later clicks reuse the same window.
     */
    JFrame topologyFrame = null;
    
    public static Client getInstance()
    {
        return client;
    }

    public boolean isNSAOEM()
    {
        return this.isNSA;
    }
    
    public String getUserID()
    {
        return userID;
    }
    
    public static String getNSAServerTypeCode()
    {
        return NSATypeCode;
    }

    public String getNSAUserRole()
    {
        return NSAUserRole;
    }
    public boolean isTunnelingEnabled()
    {
    	return EnableTunneling;
    }

    // -------------------------------------------------------------------------
    // Applet stuff
    public Client()
    {
        // The resource is trimmed and compared without case, so " nsa " also selects NSA mode.
        String CATEGORY = UIResources.getString( "OEM_CATEGORY" ).trim();
        isNSA = CATEGORY.equalsIgnoreCase( "NSA" );

        // The map capacity is sized to the number of role names for the chosen mode: six in NSA
        // mode, seven otherwise.
        if ( isNSA )
        {
            managerMap = new HashMap( nsaMgrs.length );
        }
        else
        {
            managerMap = new HashMap( nsaMgrs.length + esaMgrs.length );
            topologyNodePositions = new ArrayList();
        }

        // Cleared so that init is what publishes the instance.
        client = null;
    }

    String [] topMgrs = { "Event Viewer" };

    /**
     * Reads applet parameters, builds all managers and lays out the toolbar above the tabs. The
     * tabs are added in topMgrs order, which stateChanged relies on to map a tab index back to a
     * role.
     */
    public void init()
    {
        String[] topMgrsTitle = null;

        // A previously published instance is torn down before this one takes over the static
        // state.
        if ( client != null )
        {
            client.destroy();
        }

        client       = this;
        refresher    = new RefresherTask( this );

        Container cp;

        // If the platform look and feel cannot be set, the default one stays in use.
        try
        {
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        }
        catch ( Exception e )
        {
        }

        // Only "NSACHN" and "NSAJAP" switch the resources; any other value, or no value, keeps the
        // current language.
        String langN = super.getParameter( "language" );

        if ( langN != null )
        {
        	String prodLang = langN.trim();
        	String langName = null;
            if ( "NSACHN".equalsIgnoreCase( prodLang ) )
                langName = "chinese";
            else if ( "NSAJAP".equalsIgnoreCase( prodLang ) )
                langName = "japanese";

            if ( langName != null )
            	UIResources.loadResources( langName );
        }

        // Replaced on each init, so the static count of monitoring centers starts at zero.
        lstMonCenter = new ArrayList();

        NSAUserRole = getParameter( "user-role" );

        NSATypeCode = getParameter( "serverType" );
        userID      = getParameter("user-id");

        // Only a value that parses to 1 enables tunneling; "0", "yes" or a missing parameter all
        // leave it off.
        String useTunneling = getParameter( "tunneling" );
        if(useTunneling != null)
        {
        	try 
        	{
        		EnableTunneling = Integer.parseInt( useTunneling ) == 1;
			} 
        	catch (NumberFormatException nfe) 
			{
        		EnableTunneling = false;
			}
        }
        else
        {
            EnableTunneling = false;
        }
        if(EnableTunneling)
        {
        	System.out.println("Tunneling Enabled");
        }
        else
        {
        	System.out.println("Tunneling -NOT- Enabled.");
        }

        // Server type "1" marks a central server, where the forensics manager is neither built nor
        // shown.
        boolean isCentralNSA = "1".equals( NSATypeCode );

        // Must run before the tab loop below, which takes each tab's panel from managerMap.
        createManagers( isCentralNSA );

        if ( isNSA )
        {
            topMgrs      = nsaMgrs;
            topMgrsTitle = nsaMgrsTitle;
        }
        else
        {
            // Non-NSA mode shows the six NSA roles followed by "Hosts", seven in all.
            ArrayList managers = new ArrayList( Arrays.asList(nsaMgrs) );
            managers.addAll( Arrays.asList(esaMgrs) );

            // The one-element default array is too small for seven names, so toArray allocates a
            // new array.
            topMgrs = (String[])managers.toArray( topMgrs );
            managers.clear();

            // Titles are matched to topMgrs by index, so the seventh localized title labels
            // "Hosts".
            topMgrsTitle = esaMgrsTitle;
        }

        tabbedPane = new JTabbedPane();

        // Skipping "Forensics" here leaves tab indexes one lower than topMgrs indexes for every
        // later role.
        for ( int i=0, len=topMgrs.length; i < len ; i++ )
        {
            String role = topMgrs[i];

            // Hide "Forensics" on Central NSA
            if ( isCentralNSA && "Forensics".equals(role) )
                continue;

            // Tabs whose role has no icon are added with a title only.
            Icon ico = Utilities.getManagerIcon( topMgrs[i] );

            if ( ico != null )
                tabbedPane.addTab( topMgrsTitle[i], ico, getManager(topMgrs[i]) );
            else
                tabbedPane.addTab( topMgrsTitle[i], getManager(topMgrs[i]) );
        }

        tabbedPane.setFont( Utilities.getTabbedPaneFont() );

        // The toolbar sits on top and the tabs below; the divider starts 50 pixels down and the
        // top part takes 20% of any extra space.
        JSplitPane splitter = new JSplitPane( JSplitPane.VERTICAL_SPLIT );
        splitter.add( getToolBar()  ); // top-component
        splitter.add( tabbedPane ); // bottom-component
        splitter.setOneTouchExpandable( true );
        splitter.setResizeWeight( 0.2 );
        splitter.setDividerSize( 8 );
        splitter.setDividerLocation( 50 );

        cp=getContentPane();
        cp.setLayout( new BorderLayout() );
        cp.add( splitter );

        // Registered after all tabs are added, so building the tabs does not trigger stateChanged.
        tabbedPane.addChangeListener( this );

        // Roles a plain "User" may open; stateChanged refuses every other tab for that role.
        normalUserACL = new ArrayList(3);
        normalUserACL.add("Event Viewer" );
        normalUserACL.add("Profiles");
        normalUserACL.add("Forensics");
    }

    /**
     * Field initializers run at construction, so init's assignment above replaces this empty list.
     */
    List normalUserACL = Collections.EMPTY_LIST;

    /**
     * Builds a non-floating toolbar with one borderless hand-cursor button per command, each bound
     * to an NSAAction.
     */
    public JComponent getToolBar()
    {
        JToolBar tools = new JToolBar( UIResources.getString( "NSAToolBar" ) );
        tools.setBackground( Constants.CMD_BAR_BGCLR );
        tools.setFloatable( false );

        // Pairs of command name and icon file
        String[] toolBarMetaData = {
                                      CMD_OPTIONS, "Options_Np1.gif", 
                                      CMD_APP_STATUS, "Appstatus_Np1.gif", 
                                      CMD_USR_MGR, "UserManager_Np1.gif", 
                                      CMD_LICENSE_MGR, "Licensing_Np1.gif",
                                      CMD_ASSETS, "Assetviewer_Np1.gif",
                                      CMD_IR, "InstantReports_Np1.gif",
                                      CMD_MONITORING, "monitors_Np1.gif",
                                      CMD_TOPOLOGY, "topology_icon.gif"
        };
        
        // Server type "2" marks a regional server, where license management only shows a message.
        boolean isRegional = "2".equals( NSATypeCode );

        // Entries come in pairs, so i is the command name and i+1 its icon file.
        for ( int i = 0; i < toolBarMetaData.length; i += 2 ) 
        {
            String text = toolBarMetaData[i].trim();


            // NSA mode has no asset viewer or topology, so those buttons are left out.
            if ( isNSA && ( text.equals( CMD_ASSETS ) || text.equals( CMD_TOPOLOGY ) ) )
                continue;

            Icon ico    = Utilities.getImageIcon( toolBarMetaData[i+1] );
            Action act  = new NSAAction( this, text, ico, isRegional );
            JButton jb  = tools.add( act );
            // Replaces the action name shown on the button with the localized text for that
            // command.
            jb.setText( UIResources.getString( text ).trim() );
            // remove the borders of the buttons
            jb.setOpaque( false );
            jb.setBorderPainted( false );
            jb.setContentAreaFilled( false );
            jb.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
        }

        return tools;
    }

    /**
     * Tells each listening monitor panel whose ID equals monID that its metadata changed.
     */
    public void updateMonitoring( String monID ) 
	{
        // The controller's listener list is wrapped in a synchronized view before it is walked.
        List monChangeListenerList = Collections.synchronizedList(MonitoringController.getInstance().getMonitorChangeListenersList( monID ));
        
        // List equality compares contents, so any empty list skips the loop.
        if( !monChangeListenerList.equals( Collections.EMPTY_LIST ) )
        {
            int listSize = monChangeListenerList.size() ;
            for( int mon = 0 ; mon < listSize ; mon++ ) 
			{
               MonitorUI monUI = (MonitorUI) monChangeListenerList.get(mon);
		// Listeners registered for the ID are still checked against it before being notified.
		if ( monUI.getMonitorID().equals( monID ) ) 
			monUI.monitorMetaDataChanged(monID);
			}
        }
    }

    /**
     * Maps a role name to its tab icon; any role not listed here, such as "Groups", gets null.
     */
    private static Icon getIcon( String mgrRole )
    {
        String imgFile = null;

        if( "Event Viewer".equals( mgrRole ) )
            imgFile = "EventManager_icon.gif";
        else if( "Profiles".equals( mgrRole ) )
            imgFile = "ProfileManager_icon.gif";
        else if( "Alerts".equals( mgrRole ) )
            imgFile = "AlertManager_icon.gif";
        else if( "Forensics".equals( mgrRole ) )
            imgFile = "Forensic_icon.gif";
        else if( "Devices/Hosts".equals( mgrRole ) )
            imgFile = "firewall_icon_enabled.gif";
        else if ( "Topology".equals( mgrRole ) )
            imgFile = "topology_icon.gif";

        if ( imgFile != null )
            return Utilities.getImageIcon( imgFile );

        return null;
    }

    /**
     * Builds the manager panels and registers them in managerMap under the role names used in
     * nsaMgrs and esaMgrs.
     */
    private void createManagers( boolean isCentralNSA )
    {
        // 'NSA' managers
        EventManager   eventsUI    = new EventManager( this );
        ProfileManager profileUI   = new ProfileManager( this );
        AlertManager   alertsUI    = new AlertManager( this );
        GroupsManager  groupsUI    = new GroupsManager( this );
        DeviceManager  devUI       = new DeviceManager( this );

        // The map keys must match the role strings in nsaMgrs and esaMgrs exactly, because init
        // and stateChanged look panels up by those strings.
        managerMap.put( "Event Viewer", eventsUI);
        managerMap.put( "Alerts", alertsUI );
        managerMap.put( "Profiles", profileUI );
        managerMap.put( "Groups", groupsUI);
        managerMap.put( "Devices", devUI);

        eventsUI.buildUI( this );
        alertsUI.buildUI( this );
        profileUI.buildUI( this );
        devUI.buildUI( this );

        // Build 'ESA' managers, if required.
        if ( !isNSA )
        {
            HostsManager hostsUI = new HostsManager( this );
            managerMap.put( "Hosts", hostsUI );
            hostsUI.buildUI( this );
        }

        // Build 'common' managers
        // take out forensic tab for central NSA
        if( !isCentralNSA )
        {
            // On a central server no "Forensics" entry exists, so getManager("Forensics") returns
            // null there.
            ForensicManager forUI = new ForensicManager( this );
            managerMap.put( "Forensics", forUI );
            forUI.buildUI( this );
        }
    }

    /**
     * Returns null for any role not put into managerMap.
     */
    public NSAManagerUI getManager( String mgrID )
    {
        return (NSAManagerUI) managerMap.get( mgrID );
    }

    /**
     * Called by the applet host after init and each time the applet is shown again.
     */
    public void start()
    {
        // Schedules or reschedules the shared refresh timer before the selected manager starts.
        updateRefreshRate();

        NSAManagerUI mgr = (NSAManagerUI) tabbedPane.getSelectedComponent();

        if ( mgr != null )
            mgr.start( this );
    }

    /**
     * Stops only the selected manager; the refresh timer keeps running until destroy.
     */
    public void stop()
    {
        NSAManagerUI mgr = (NSAManagerUI) tabbedPane.getSelectedComponent();

        mgr.stop();
    }

    /**
     * Tears down in order: the timer, every manager, the monitoring controller, then every open
     * monitoring center.
     */
    public void destroy()
    {
        // The managers are cleaned up below, so the refresher must not reach them any more.
        if ( refreshTimer != null )
            refreshTimer.cancel();

        // Each registered manager gets cleanUp before the map is emptied.
        Iterator itr = managerMap.values().iterator();

        while ( itr.hasNext() )
        {
            NSAManagerUI mgr = (NSAManagerUI) itr.next();
            mgr.cleanUp();
        }

        managerMap.clear();

        // The controller is looked up again here and only destroyed when an instance exists.
        MonitoringController mc = MonitoringController.getInstance();

        if ( mc != null )
            mc.destroy();

        // Each open monitoring center window is disposed along with the shared monitoring service.
        if ( lstMonCenter != null )
        {
            for ( int i=0, monCenterCnt = lstMonCenter.size(); i < monCenterCnt; i++ )
            {
                MonitoringCenter monCenter = (MonitoringCenter) lstMonCenter.get( i );
                MonitoringCenter.shutDown();
                monCenter.disposeAll();
            }
        }

        lstMonCenter.clear();
    }

    /**
     * Maps the newly selected tab to a role, checks that a plain "User" may open it, then stops
     * the old manager and starts the new one.
     */
    public void stateChanged( ChangeEvent e )
    {
        // This is a tab index, which is converted to a topMgrs index below.
        int newMgr = tabbedPane.getSelectedIndex();
        boolean isCentralNSA = "1".equals( NSATypeCode );

        // The "Forensics" tab is hidden on Central NSA, so later tabs shift by one
        if ( isCentralNSA && newMgr >= 3 )
        {
            // Example: on a central server tab 4 is "Devices"; adding one gives topMgrs[5], which
            // is "Devices".
            newMgr++;
        }

        // Reselecting the current manager, including the reset after a refusal below, does
        // nothing.
        if ( newMgr == currentManager )
            return;

        // Administrators and other roles skip the access check.
        if ( "User".equals( NSAUserRole ) )
        {
            String mgrRole = topMgrs[newMgr];

            // Roles outside the access list are refused with a message naming the section.
            if ( normalUserACL.contains( mgrRole ) == false )
            {
                StringBuffer buffer = new StringBuffer( NORMAL_USR_NO );
                
                // Picks the localized section name; any role not matched here, such as "Hosts"
                // missing from the chain, falls through to the "topology" text only if it matches
                // none of the listed names.
                buffer.append( "Groups".equals( mgrRole ) ? 
                                                       UIResources.getString("groups") :
                               ( "Devices".equals( mgrRole ) ? 
                                                       UIResources.getString("devices") : 
                                ( "Hosts".equals( mgrRole ) ? 
                                                       UIResources.getString("hosts") : 
                                  ( "Alerts".equals( mgrRole ) ? 
                                                       UIResources.getString("alerts") : 
                                              UIResources.getString("topology") ) ) ) 
                             ).append( CONTACT_ADMIN );

                JOptionPane.showMessageDialog( this, buffer.toString() );
                // Moves the selection back, which fires stateChanged again and returns early
                // because the index equals currentManager.
                tabbedPane.setSelectedIndex( currentManager );

                return;
            }
        }

        // The old manager is stopped before currentManager changes, so exactly one manager is
        // running after a switch.
        getManager( topMgrs[currentManager] ).stop();
        currentManager = newMgr;
        getManager( topMgrs[currentManager] ).start( this );
    }

    /**
     * Period in milliseconds of the shared refresh timer, or -1 before start has scheduled it.
     */
    public long getRefreshRate()
    {
        return refreshRate;
    }

    /**
     * Reads the "refresh-rate" parameter and reschedules the timer only when the value differs
     * from the current period.
     */
    private void updateRefreshRate()
    {
        long newRate = -1;
        // A missing parameter is passed as null to Long.valueOf, which throws
        // NumberFormatException and so takes the 30000 default.
        String param = getParameter( "refresh-rate" );

        try
        {
            newRate = Long.valueOf( param ).longValue();
        }
        catch( NumberFormatException nfe )
        {
            System.out.println( "Invalid refresh rate: " + param );
            newRate = 30000;
        }

        // Example: "60000" on the first start differs from -1, so the task first runs after 5
        // seconds and then every 60 seconds.
        if ( newRate != refreshRate )
        {
            // The old timer and task are cancelled so two timers never refresh at once.
            if ( refreshTimer != null )
            {
                refreshTimer.cancel();
                refresher.cancel();
                refreshTimer = null;
            }

            // A new Timer is needed because a cancelled Timer accepts no more tasks.
            refreshTimer  = new Timer();
            refreshRate = newRate;

            // 5 sec delay for execution.
            refreshTimer.schedule( refresher, 5000L, refreshRate );
        }
    }

    /**
     * Called when a server-side task finishes; it refreshes the matching manager on the Swing
     * event thread. The action argument is not read.
     */
    public void cgiTaskCompleted( final String managerName, String action )
    {
        final Client client = this;

        // The refresh touches Swing components, so it is queued on the event dispatch thread.
        SwingUtilities.invokeLater( new Runnable() 
        {
                public void run()
                {
                    NSAManagerUI manager;

                    // Three server-side names map to the short map keys; any other name is used as
                    // the key itself.
                    if ( "Device Manager".equalsIgnoreCase( managerName ) )
                        manager = client.getManager("Devices" );
                    else if( "GroupManager".equalsIgnoreCase(managerName ) )
                        manager = client.getManager( "Groups" );
                    else if ( "Host Manager".equalsIgnoreCase( managerName ) )
                        manager = client.getManager( "Hosts" );
                    else
                        manager = client.getManager( managerName );

                    // A refresh is skipped while the manager is still busy with an earlier one.
                    if ( manager.isRefreshing() == false )
                        manager.refreshData( client );
                }
            } );

    }

    /**
     * Timer task that refreshes the manager in the selected tab; it runs on the Timer's own
     * thread, not the Swing thread.
     */
    private static class RefresherTask
        extends TimerTask
    {
        private final Client client;

        private RefresherTask( Client client )
        {
            this.client = client;
        }

        /**
         * Each run refreshes only the selected tab, so hidden managers stay unrefreshed until
         * selected.
         */
        public void run()
        {
            JApplet applet = getInstance();
            // Reads the selected tab through the Client given at construction.
            NSAManagerUI mgr = (NSAManagerUI) client.tabbedPane.getSelectedComponent();

            // A run that comes while the previous refresh is still going is skipped rather than
            // queued.
            if ( mgr.isRefreshing() == false )
                mgr.refreshData( applet );
        }
    }

    /**
     * Returns 0 before the first init has created the list.
     */
    public static int getCountOfMonCenters()
    {
        return lstMonCenter == null ? 0 : lstMonCenter.size();
    }

    /**
     * Called when a monitoring center closes so it is no longer refreshed or disposed.
     */
    public static void removeMonCenter( MonitoringCenter monCenter ) 
    {
        if ( lstMonCenter.contains( monCenter ) )
            lstMonCenter.remove( monCenter );
    }

    // Handles tool bar items
    // ----------------------
    static class NSAAction
        extends AbstractAction
    {
        String taskName;
        boolean isRegional;

        final Client client;

        /**
         * Each action keeps its command name, which actionPerformed compares against the CMD_
         * constants.
         */
        NSAAction( Client client, String name, Icon ico, boolean isRgnl )
        {
            super( name, ico );
            this.client = client;

            this.taskName    = name;
            this.isRegional  = isRgnl;
        }

        /**
         * Handles a toolbar click: regional license management shows a message, topology and
         * monitoring open local windows, and any other command calls a JavaScript function in the
         * page.
         */
        public void actionPerformed( ActionEvent e )
        {
            // On a regional server the license manager is not opened; a message is shown instead.
            if( isRegional && CMD_LICENSE_MGR.equals( taskName ) )
            {
                JOptionPane.showMessageDialog( null, UIResources.getString( "MsgLicenceManagement" ) );
            }
            else if ( CMD_TOPOLOGY.equals( taskName ) ) 
            {
                // Plain users get the same refusal text format as in stateChanged.
                if ( "User".equals( NSAUserRole ) )
                {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append( NORMAL_USR_NO ).append( UIResources.getString( "topology" ) )
                                                   .append( CONTACT_ADMIN );

                    JOptionPane.showMessageDialog( null, buffer.toString() );
                    
                    return;
                }

                // Reopens and restores the existing window instead of building a second one.
                if( client.topologyFrame != null )
                {
                    client.topologyFrame.setVisible( true );
                    client.topologyFrame.setExtendedState( Frame.NORMAL );
                }
                else
                {
                    // The first click builds the window with a topology panel whose refresh period
                    // comes from the user's settings file.
                    client.topologyFrame = new JFrame( UIResources.getString( "Topology" ) );

                    ImageIcon imgIco = Utilities.getImageIcon( "pdtIcon.gif" );
                    if ( imgIco != null )
                        client.topologyFrame.setIconImage( imgIco.getImage() );

                    // The panel is kept on the Client so saveAllResources can store dragged node
                    // positions.
                    client.ftopUI = new TopologyUI( client.getTopologyRefreshRate() );

                    Container cp = client.topologyFrame.getContentPane();
                    cp.setLayout( new BorderLayout() );
                    cp.add( client.ftopUI );
                    // A JFrame hides on close by default, so the frame stays and the next click
                    // shows it again.
                    client.topologyFrame.addWindowListener( new WindowAdapter()
                    {
                        public void windowClosing( WindowEvent event )
                        {
                            client.ftopUI.removeTopology();
                        }
                    } );
                    client.topologyFrame.setSize(1000, 715);
                    client.topologyFrame.setVisible( true );
                }
            }
            else if ( CMD_MONITORING.equals( taskName ) ) 
            {
                	// Each click opens a new monitoring center, tracked in the static list for
                	// refreshing and cleanup.
                	MonitoringCenter monCenter = new MonitoringCenter( userID, CommonUtils.resolveNSAServerType( NSATypeCode ), client.getUserInfo() );
                    monCenter.setVisible( true );
                    lstMonCenter.add( monCenter );
            }
            else 
            {
                // The page functions are called with no arguments.
                Object[] args = new Object[0];
                String functionName  = null;

                if ( CMD_LICENSE_MGR.equals( taskName ) )
                    functionName = "showLicenseManager";
                else if ( CMD_USR_MGR.equals( taskName ) )
                    functionName = "showUserManager";
                else if ( CMD_ASSETS.trim().equals( taskName ) )
                    functionName = "showAssetViewer";
                else if ( CMD_OPTIONS.equals( taskName ) )
                    functionName = "showOptions";
                else if ( CMD_APP_STATUS.equals( taskName ) )
                    functionName = "showAppStatus";
                else if ( CMD_IR.equals( taskName ) )
                    functionName = "showReporting";

                // An unknown command leaves the function name null.
                invokeJScriptMethod( args, functionName );
            }
        }
    }

    /**
     * Calls a named JavaScript function in the browser window that holds the applet, through
     * LiveConnect.
     */
    public static void invokeJScriptMethod( Object[] args, String methodName ) 
	{
        JApplet applet = Client.getInstance();
        try 
		{
                // Uses the static instance, so this works only after init has published it.
                JSObject window = JSObject.getWindow( applet );
            window.call( methodName, args );
        }
		catch ( Exception ex ) 
		{
            // Failures do not propagate; the message goes to the browser status bar and the trace
            // to the console.
            applet.showStatus( ex.getMessage() );
            ex.printStackTrace();
            }
        }

    /**
     * Asks every open monitoring center to reload its view list.
     */
    public void refreshViewList() 
	{
        if( lstMonCenter != null )
		{
            int monCenterSize = lstMonCenter.size();
            for (int i = 0; i < monCenterSize; i++) 
			{
				MonitoringCenter monCenter = (MonitoringCenter) lstMonCenter.get(i);
				monCenter.refreshViewList();
			}
        }
		else
		{
            System.out.println("[MC] moncenter is null to refreshViewList");
        }
    }

    /**
     * Asks every open monitoring center to reload its monitor list.
     */
    public void refreshMonitorList() 
	{
        if( lstMonCenter != null )
		{
            int monCenterSize = lstMonCenter.size();
            for( int i = 0; i < monCenterSize; i++ ) 
			{
				MonitoringCenter monCenter = (MonitoringCenter) lstMonCenter.get(i);
        monCenter.refreshMonitorList();
			}
        }
		else
		{
            System.out.println("[MC] moncenter is null for refreshMonitorsList");
			}
        }
    /**
     * Stores dragged topology node positions, then for an Administrator sends all saved positions
     * to the page function "UpdateUserDrags".
     */
    public void saveAllResources() 
	{
        // The panel first stores its dragged node positions.
        if ( ftopUI != null ) 
		ftopUI.saveDragNodeLocation();
        
        // Plain users never send positions, and an empty list sends nothing.
        if ( "Administrator".equals( NSAUserRole ) && !topologyNodePositions.isEmpty() ) 
		{
        	StringBuffer nodesPos = new StringBuffer();
        	
			Iterator itr = topologyNodePositions.iterator();
			while ( itr.hasNext() ) 
			{
				List list = (List) itr.next();
				 // Each entry is written as ten values joined by "~" and ended by "|", e.g. [a, b,
				 // 1, 2, 3, 4, 5, 6, 7, 8] gives "a~b~1~2~3~4~5~6~7~8|".
				 if ( list != null && list.size() > 1 ) 
				{	
					nodesPos.append( list.get(0) ).append( "~" )
		    			    .append( list.get(1) ).append( "~" )
		    			    .append( list.get(2).toString() ).append( "~" )
		    			    .append( list.get(3).toString() ).append( "~" )
		    			    .append( list.get(4).toString() ).append( "~" )
		    			    .append( list.get(5).toString() ).append( "~" )
		    			    .append( list.get(6).toString() ).append( "~" )
		    			    .append( list.get(7).toString() ).append( "~" )
		    			    .append( list.get(8).toString() ).append( "~" )
		    			    .append( list.get(9).toString() ).append( '|' );
					 }
		     }
        	
            // All records go as one string in a single argument.
            Object[] args = new Object[] { nodesPos.toString() };
            Client.invokeJScriptMethod( args, "UpdateUserDrags" );
	}
	}

    /**
     * Returns each saved position as its own "~"-joined string of ten values, without the "|"
     * ending used in saveAllResources.
     */
    public Collection getTopologyNodePositions() {
    	Collection nodesList = new ArrayList();
    if( !topologyNodePositions.isEmpty() )
    	{
    	Iterator itr = topologyNodePositions.iterator();
		while ( itr.hasNext() ) {
			List list = (List) itr.next();
			// Null entries and entries of one element or fewer are skipped.
			if ( list != null && list.size() > 1 ) { 
				StringBuffer nodesPos = new StringBuffer(); 				
				nodesPos.append( list.get(0) ).append( "~" )
					    .append( list.get(1) ).append( "~" )
                        .append( list.get(2).toString() ).append( "~" )
                        .append( list.get(3).toString() ).append( "~" )
                        .append( list.get(4).toString() ).append( "~" ) 
                        .append( list.get(5).toString() ).append( "~" )
                        .append( list.get(6).toString() ).append( "~" )
                        .append( list.get(7).toString() ).append( "~" )
                        .append( list.get(8).toString() ).append( "~" )
                        .append( list.get(9).toString() );
				nodesList.add( nodesPos.toString() );
		     }
		  }
    	}
    return nodesList;
    }

    /**
     * Replaces all saved positions; the new collection should hold lists in the ten-value layout
     * the formatters expect.
     */
    public void setTopologyNodePositions( Collection nodePos ) {
    clearTopologyNodePositions();
    topologyNodePositions.addAll( nodePos );
}

    /**
     * Empties the shared static list, which affects every instance.
     */
    public void clearTopologyNodePositions() {
	topologyNodePositions.clear();
}

    /**
     * Reads the topology refresh period in milliseconds from the user's settings file, or uses
     * 30000 when none is set.
     */
    private long getTopologyRefreshRate() {
        long refreshTime = 30000; //30 Sec's
    	// Example: user "jo" reads
    	// "/cgi-bin/file.cgi?name=userprofiles/jo/topologyRefreshTime.ext".
    	StringBuffer buffer = new StringBuffer("/cgi-bin/file.cgi?name=userprofiles/");
    	buffer.append( userID ).append( "/" ).append( TOPOLOGYREFRESHTIME_EXT );
    	String rate = Utilities.readConfigFile( buffer.toString() );
    if ( rate != null ) 
	{
		try 
		{
			// An empty file keeps the default; text such as " 45000 " is trimmed and gives 45000.
			if( !"".equals( rate ) )
            {
				refreshTime = Long.valueOf( rate.trim() ).longValue();
            }
		} 
		catch( NumberFormatException nfe ) 
		{
        	// Text that is not a number is logged and the default is used.
        	System.out.println( "invalid top-refresh rate " + rate );
        	nfe.printStackTrace();
        	refreshTime = 30000;
		}
    }
    return refreshTime;
}

    /**
     * Drops the topology panel and window references so the next toolbar click builds a new
     * window.
     */
    public void removeTopology() {
	if ( ftopUI != null ) {
		ftopUI = null;
	}
	if ( topologyFrame != null ) {
		topologyFrame = null;
	}
}

    /**
     * Builds an HTML label of the form "User: id / role @ host" for the monitoring center.
     */
    public String getUserInfo() 
	{
        StringBuffer userInfo = new StringBuffer( "<HTML><BODY><font face=arial size=3>" );
		
    userInfo.append( "<b>User: </b>" ).append( userID ).append( " / " );
		
    // Plain users see a localized label; other roles are shown as their raw role name.
    if ( "User".equals( NSAUserRole ) )
            userInfo.append( UIResources.getString( "NORMAL_USER" ) );
    else
            userInfo.append( NSAUserRole );

    // The host is taken from the applet's code base URL.
    userInfo.append( " @ " ).append( getCodeBase().getHost() )
    .append( "</font></BODY></HTML>" );

    return userInfo.toString();
}
}
