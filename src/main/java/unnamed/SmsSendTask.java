/*
 * Sends the preset SMS through SmsSender when run. It then sets controller.dirty on success or
 * clears it on failure, and shows the matching popup in the main menu.
 */
package unnamed;

final class SmsSendTask implements Runnable {
	/**
	 * Holds a reference to this instance's parent object.
	 */
	private final GameController controller;
	
	SmsSendTask(GameController controller) {
		this.controller = controller;
	}
	
	final public void run() {
		if (SmsSender.send()) {
			this.controller.dirty = true;
			this.controller.mainMenu.showMenu(StringKeys.SMS_SENT, StringKeys.SMS_POPUP, 0, -1, -1);
		} else {
			this.controller.dirty = false;
			this.controller.mainMenu.showMenu(StringKeys.SMS_FAILED, StringKeys.SMS_POPUP, 0, -1, -1);
		}
	}
}
