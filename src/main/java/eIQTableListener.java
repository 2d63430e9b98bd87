public interface eIQTableListener {
	/**
	 * Row (model index) comes before column in this callback's parameters.
	 */
	public void handleCellSelection(int row, int column);
}
