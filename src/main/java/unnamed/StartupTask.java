/*
 * Sends an SMS and updates the purchase screen with the result. On success it adds the selected
 * provider amount to the balance, stops the engine, rewrites the balance text and shows the sent
 * message; on failure it shows the not-sent message.
 */
package unnamed;

import phone.Midlet;

final class StartupTask implements Runnable {

	private final SmsPurchaseScreen owner;

	StartupTask(SmsPurchaseScreen owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		final boolean sent = SmsSender.send();
		if (sent) {
			int idx = owner.purseList.selected;
			owner.balance += owner.providerClasses[idx];
			Midlet.stopEngine();
			owner.balanceText.setText(new WrappedText(Game.currentFont, StringKeys.BALANCE).toString() + ' ' + owner.formatPrice(owner.balance));
			owner.dialog.relayout();
			owner.dialog.showMenu(StringKeys.SMS_SENT, StringKeys.SMS_CAPTION, owner.active ? 4 : 5, -1, -1);
		} else {
			owner.dialog.showMenu(StringKeys.SMS_NOT_SENT, StringKeys.SMS_CAPTION, 5, -1, -1);
		}
	}
}
