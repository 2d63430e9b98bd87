/**
 * Picks a MonitorView implementation from a display-type string, matching table and dial types
 * case-insensitively and chart types by case-sensitive prefix; any other type prints a message and
 * returns null.
 */
public class ViewFactory{

	public static MonitorView createMonitorView( String displayType,
		String monID, boolean isSecondary,
		UpdateMonitorListener updateMonListener, boolean isFromEventMgr ){

		if ( "TABLE".equalsIgnoreCase( displayType ) ){
			return new MonitorTableView( monID, updateMonListener, isFromEventMgr );
		}
		else if ( "EPSDIAL".equalsIgnoreCase( displayType ) ){
			return new MonitorEPSView( updateMonListener,isFromEventMgr );
		}
		else if ( displayType.startsWith( "CHART" ) ){
			int startIndex = displayType.indexOf( "-" );
			if ( startIndex > -1){
				// For "CHART-LINE" the chart view gets "LINE"; a chart type without a hyphen
				// prints both messages.
				String viewType = displayType.substring( startIndex + 1 );
				return new MonitorChartsView( viewType, monID,
					isSecondary, updateMonListener, isFromEventMgr );
					
			}
			System.out.println("[VF]INVALID CHART TYPE :"+displayType);
		}
		System.out.println("[VF] Invalid display type :"+displayType);
		return null;

	}
}
