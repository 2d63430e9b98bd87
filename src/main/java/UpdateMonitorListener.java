/**
 * Implemented by the container (MonitorUI) that ViewFactory hands to the monitor views it
 * creates; the views are told who shows them.
 */
public interface UpdateMonitorListener {
}
