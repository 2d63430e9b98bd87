/**
 ******************************************************************************
 * A mediator between the class updating data and renderer 
 *
 */
public interface TopologyListener 
{
    /**
     * Called by the updating side to pass new node data to the renderer.
     */
    public void addNewNodeData(String data);
    public long getRefreshRate();
}
