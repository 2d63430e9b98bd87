public interface eIQTableListener {
	/**
	 * Column comes before row in this callback's parameters.
	 */
	public void handleCellSelection(int column, int row);
}
