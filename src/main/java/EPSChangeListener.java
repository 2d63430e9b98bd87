/**
 * Callback that receives failover information as a string to refresh an EPS view.
 */
public interface EPSChangeListener {
	public void updateEPSView(String failoverInfo);
}
