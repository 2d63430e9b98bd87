/**
 * Told when the user puts another monitor into a dashboard slot, so that the choice is saved.
 */
public interface SaveUserSettingListener {
	/**
	 * The slot that showed oldMonID now shows newMonID.
	 */
	public void saveUserDashBoardSettings(String oldMonID, String newMonID);
}
