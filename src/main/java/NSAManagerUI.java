import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * 
 * 	Base class for the Java Swing UI components.
 */
public abstract class NSAManagerUI extends JPanel {
	protected boolean isRefreshing = false;
	/**
	 * EMPTY_MAP is immutable, so a subclass that registers associates must install its own mutable
	 * map in createAssociates.
	 */
	protected Map associates = Collections.EMPTY_MAP;
	
	/**
	 * Both calls are overridable and run before subclass fields are initialized, so overrides must
	 * not depend on subclass state.
	 */
	NSAManagerUI(JApplet applet) {
		createAssociates();
		setLayout(getMgrLayout());
	}
	/**
	 * Refreshes the UI with the current data.
	 * @param applet - Applet framework to communicate with various parts  
	 */
	public abstract void refreshData(JApplet applet);
	
	/**
	 * Returns the refresh status. Returns <code>true</code> if UI is refreshing with new
	 * info, otherwise <code>false</code>
	 * @return boolean
	 */
	public boolean isRefreshing() {
		return isRefreshing;
	}
	
	/**
	 * Creates the tool bar by grouping the tool buttons into a panel.
	 * @param tools This contains the list of tool buttons.
	 * @return JPanel
	 */
	protected JPanel createToolBar(List tools) {
		// Empties the caller's list after adding its items, so the list must be mutable and is not
		// reusable. The width follows the content; the height is fixed at 32.
		JPanel pnlTools = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnlTools.setBackground(Constants.TOOLBAR_BGCLR);
		for(Iterator iter = tools.iterator();iter.hasNext();) {
			pnlTools.add((JComponent)iter.next());
		}
		pnlTools.add(Box.createHorizontalStrut(3));
		tools.clear();
		Dimension dim = pnlTools.getPreferredSize(); 
		dim.height = 32;
		pnlTools.setPreferredSize(dim);
		return pnlTools;
	}
	
	/**
	 * Called during applet loading. Subclasses should try to create the UI in 
	 * this method. All the present UI components of that class will be inserted 
	 * onto this panel. Subclasses should call this inturn for their associates
	 * @param applet - Applet which provides the basic functionality for
	 * this Swing based GUI.
	 */
	public void buildUI(JApplet applet) {
		// Lifecycle calls recurse through associates; overriding subclasses should call super to
		// keep that chain going.
		for(Iterator itr = associates.values().iterator();itr.hasNext();) {
			NSAManagerUI associate = (NSAManagerUI)itr.next();
			associate.buildUI(applet);
		}
	}
	
	/**
	 * Called when the applet is started and elicits any thread creation for 
	 * may be required for that class. Subclasses should overwrite this method
	 * if any thread management is required. Must call for its associates.
	 * @param applet - Applet which provides the basic functionality for
	 * this Swing based GUI.
	 */
	public void start(JApplet applet) {
		for(Iterator itr = associates.values().iterator();itr.hasNext();) {
			NSAManagerUI associate = (NSAManagerUI)itr.next();
			associate.start(applet);
		}
	}
	
	/**
	 * Called when the applet is stopped and elicits any thread created for 
	 * may be required for that class. Subclasses should overwrite this method
	 * if any thread management is required. Must call for its associates.
	 */
	public void stop() {
		for(Iterator itr = associates.values().iterator();itr.hasNext();) {
			NSAManagerUI associate = (NSAManagerUI)itr.next();
			associate.stop();
		}
	}
	
	/**
	 * Called when the applet is destroyed completely. Should free up all the 
	 * available resources so that tbe GC could collect it. Subclasses can overwrite
	 * this method to do its private processing. Associates will be cleaned inturn.
	 */
	public void destroy() {
		// Associates get cleanUp rather than destroy, and the map is then emptied so later
		// lifecycle calls reach none of them.
		for(Iterator itr = associates.values().iterator();itr.hasNext();) {
			NSAManagerUI associate = (NSAManagerUI)itr.next();
			associate.cleanUp();
		}
		associates.clear();
	}
	
	/**
	 * Creates the layout manager that would be suitable for the current 
	 * UI. By default border layout is considered, but subclass can overwrite
	 * this if necessary.
	 * @return LayoutManager
	 */
	protected LayoutManager getMgrLayout() {
		return new BorderLayout();
	}
	
	/**
	 * Clean Up resources that may be required by this component
	 */
	public void cleanUp() {
		for(Iterator itr = associates.values().iterator();itr.hasNext();) {
			NSAManagerUI associate = (NSAManagerUI)itr.next();
			associate.cleanUp();
		}
	}
	
	/**
	 * Creates the map of associate objects. By default an empty map is assumed.
	 * Subclasses can provide their own UI component implementation classes.
	 */
	protected void createAssociates() {
		associates = Collections.EMPTY_MAP;
	}
	
	/**
	 * Returns the component object associated with this role
	 * @param role
	 * @return NSAManagerUI
	 */
	public NSAManagerUI getAssociate(String role) {
		// Returns null for an unknown role.
		return (NSAManagerUI)associates.get(role);
	}
}
