package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Jobs.get;
import static unnamed.Jobs.tap;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/**
 * The credit shop and the send-to-friend screen, run through phone.Midlet in headless MicroEmulator
 * (large device: touch mode, so a user taps). Coordinates are those of the shipped art on 240x320.
 */
public class ShopTest {
    // shop: package cells, Buy; popup button; friend screen: number field, Contacts, Send link
    static final int CELL_Y = 143, BUY_Y = 223, POPUP_Y = 172, FIELD_Y = 155, CONTACTS_Y = 182, SEND_Y = 208;

    @After
    public void off() throws Exception {
        Jobs.stop();
        // Connection.deliver is static, so a test that turned delivery on would leave it on for
        // the next one, whose first send is expected to fail.
        Connection.deliver = false;
    }

    // ---- jobs ----

    @Test
    public void shopListsPackagesAndBuysOnlyWhenTheMessageIsDelivered() throws Exception {
        boot(null, false);
        openShop();
        SmsPurchaseScreen shop = Game.smsScreen;
        assertEquals("Balance: 0 cr", text(shop, "balanceText"));
        assertEquals("+10 cr *", text(shop, "priceText"));
        assertEquals("* 1 usd", text(shop, "descriptionText"));
        cell(1);
        assertEquals("+25 cr *", text(shop, "priceText"));
        assertEquals("* 2 usd", text(shop, "descriptionText"));

        tap(120, BUY_Y); // the stand-in answers unpaid
        assertEquals("Message not sent.", popup(shop.dialog));
        closePopup(shop.dialog);
        assertEquals(0, shop.balance);
        assertEquals("Balance: 0 cr", text(shop, "balanceText"));

        // From here on sends are reported delivered, so the purchase goes through.
        Connection.deliver = true;
        cell(2);
        tap(120, BUY_Y);
        assertEquals("Message sent.", popup(shop.dialog));
        closePopup(shop.dialog);
        assertEquals(50, shop.balance);
        assertEquals("Balance: 50 cr", text(shop, "balanceText"));
        assertEquals(1, Connection.sent.size());
        // Package 2 is 50 credits; its message goes to 5552 as "CREDITS 50", and it is the only
        // one since boot cleared the list.
        assertArrayEquals(new String[] { "5552", "CREDITS 50" }, (String[]) Connection.sent.get(0));

        boot(null, true); // the phone is switched off and on: the balance was saved
        openShop();
        assertEquals(50, Game.smsScreen.balance);
        assertEquals("Balance: 50 cr", text(Game.smsScreen, "balanceText"));
    }

    @Test
    public void friendScreenSendsTypedNumberAndPicksContacts() throws Exception {
        // One contact a line, name then its numbers: Anna has one number, Boris two.
        boot("Anna;+15550001\nBoris;+15550002;+15550003\n", false);
        GameController friend = openFriendScreen();
        type(friend, "+15550009");
        assertEquals("+15550009", friend.numberField.value.toString());
        tap(120, SEND_Y);
        assertEquals("Message not sent.", popup(friend.mainMenu)); // the stand-in's answer
        tap(120, POPUP_Y);
        // A failed send still returns to the shop list with the balance untouched.
        Phone.waitFor("back in the shop", 3000, () -> Game.smsScreen.state == 1);
        assertEquals(0, Game.smsScreen.balance);

        friend = openFriendScreen();
        tap(120, CONTACTS_Y);
        // A final copy for the lambdas, since friend is reassigned above.
        final GameController f = friend;
        Phone.waitFor("contact names", 3000, () -> f.state == 1);
        tap(40, 180); // Boris: selected, then taken
        tap(40, 180);
        Phone.waitFor("Boris' numbers", 3000, () -> f.state == 2);
        // Tapped twice like the names: the second row of Boris' numbers, +15550003.
        tap(50, 180);
        tap(50, 180);
        Phone.waitFor("number chosen", 3000, () -> f.state == 0);
        assertEquals("+15550003", friend.numberField.value.toString());

        tap(120, CONTACTS_Y);
        Phone.waitFor("contact names", 3000, () -> f.state == 1);
        tap(40, 165); // Anna, already selected: her only number fills the field
        Phone.waitFor("number filled", 3000, () -> f.state == 0);
        assertEquals("+15550001", friend.numberField.value.toString());
        tap(120, FIELD_Y); // the phone's text box starts from the picked number, not the one typed before
        Phone.waitFor("text box", 3000, () -> Phone.current() instanceof Form);
        assertEquals("+15550001", ((TextField) ((Form) Phone.current()).get(0)).getString());
    }

    @Test
    public void emptyAddressBookAndEmptyNumberSendNothing() throws Exception {
        boot(null, false);
        GameController friend = openFriendScreen();
        tap(120, CONTACTS_Y);
        assertEquals("No contacts with phone numbers.", popup(friend.mainMenu));
        closePopup(friend.mainMenu);
        // Closing the popup leaves the friend screen in its first state, not in the contact list.
        assertEquals(0, friend.state);

        Connection.deliver = true;
        // Sending is on, yet an empty number sends nothing and reports failure.
        type(friend, "");
        tap(120, SEND_Y);
        assertEquals("Message not sent.", popup(friend.mainMenu));
        tap(120, POPUP_Y);
        Phone.waitFor("back in the shop", 3000, () -> Game.smsScreen.state == 1);
        assertEquals(0, Connection.sent.size());
        assertEquals(0, Game.smsScreen.balance);
    }

    @Test
    public void deliveredLinkToANewNumberAddsTenCreditsAtMostThreeTimes() throws Exception {
        boot(null, false);
        Connection.deliver = true;
        sendCode("+15550009");
        assertEquals("Code accepted: 10 credits added.", popup(Game.smsScreen.dialog));
        closePopup(Game.smsScreen.dialog);
        assertEquals(10, Game.smsScreen.balance);
        assertArrayEquals(new String[] { "+15550009", "http://localhost/game.jad" }, (String[]) Connection.sent.get(0));

        sendCode("+15550009"); // the same number again: sent, nothing added
        // No popup at all when the number already got a code.
        assertNull(Game.smsScreen.dialog.getMenu());
        assertEquals(10, Game.smsScreen.balance);
        assertEquals(2, Connection.sent.size());

        sendCode("+15550010");
        closePopup(Game.smsScreen.dialog);
        sendCode("+15550011");
        closePopup(Game.smsScreen.dialog);
        // Three distinct numbers at 10 credits each; +15550009 counted once.
        assertEquals(30, Game.smsScreen.balance);
        // three codes used: the list keeps only the packages
        assertEquals(3, ((int[]) get(Game.smsScreen, "itemStates")).length);
    }

    // ---- the rules the shop's list rests on ----

    @Test
    public void packagePricedZeroIsLeftOutAndTheOthersKeepTheirOwnNumbers() throws Exception {
        boot(null, false);
        SmsPurchaseScreen shop = Game.smsScreen; // the main menu is up: nothing else touches the shop
        ((String[]) get(shop, "prices"))[1] = "0";
        shop.buildMenu();
        assertEquals(3, ((int[]) get(shop, "itemStates")).length); // two packages and "enter code"
        openShop();
        Connection.deliver = true;
        // Cell 1 now shows the former third package: 50 cr for 3 usd.
        cell(1);
        assertEquals("+50 cr *", text(shop, "priceText"));
        assertEquals("* 3 usd", text(shop, "descriptionText"));
        tap(120, BUY_Y);
        assertEquals("Message sent.", popup(shop.dialog));
        // The message is still "CREDITS 50", so a package keeps its own number, not its place in
        // the list.
        assertArrayEquals(new String[] { "5552", "CREDITS 50" }, (String[]) Connection.sent.get(0));
        assertEquals(50, shop.balance);
    }

    // ---- helpers ----

    /** Starts the game (restart: record stores kept) with the given address book and goes to the main menu. */
    static void boot(String contacts, boolean restart) throws Exception {
        // Without the property the address book reads as empty.
        if (contacts == null) {
            System.clearProperty("pim.contacts");
        } else {
            File f = File.createTempFile("contacts", ".txt");
            f.deleteOnExit();
            FileWriter w = new FileWriter(f);
            w.write(contacts);
            w.close();
            System.setProperty("pim.contacts", f.getPath());
        }
        // Cleared so that index 0 of sent is the first message of this run.
        Connection.sent.clear();
        if (restart) {
            Jobs.againToMenu(false, true);
        } else {
            Jobs.toMenu(false, true);
        }
    }

    static void openShop() throws Exception {
        tap(120, 114); // "Buy credits"
        // smsScreen may still be null, or a finished shop from before.
        Phone.waitFor("shop list", 3000, () -> Game.smsScreen != null && !Game.smsScreen.finished && Game.smsScreen.state == 1
                && !Game.smsScreen.stateEntered);
    }

    /** Opens the shop if needed, picks "enter code" and Buy: the send-to-friend screen. */
    static GameController openFriendScreen() throws Exception {
        // A finished shop is opened again from the main menu; otherwise the open list is reused.
        if (Game.smsScreen.finished) {
            openShop();
        }
        SmsPurchaseScreen shop = Game.smsScreen;
        // Cell 3 is "enter code", after the three packages; it exists only while codes remain (see
        // the job on three codes).
        cell(3);
        tap(120, BUY_Y);
        // The friend screen is the shop's current process, read from its private field.
        GameController friend = (GameController) get(shop, "process");
        Phone.waitFor("friend screen", 3000, () -> shop.state == 2 && friend.state == 0 && !friend.stateEntered);
        return friend;
    }

    /** Enter code: types the number, sends the link and comes back to the shop list. */
    static void sendCode(String number) throws Exception {
        GameController friend = openFriendScreen();
        type(friend, number);
        tap(120, SEND_Y);
        // Asserts a delivered send, so Connection.deliver must already be true.
        assertEquals("Message sent.", popup(friend.mainMenu));
        tap(120, POPUP_Y);
        Phone.waitFor("back in the shop", 3000, () -> Game.smsScreen.state == 1 && !Game.smsScreen.stateEntered);
    }

    /** Taps the number field, types into the phone's text box and presses its OK command. */
    static void type(GameController friend, String number) throws Exception {
        tap(120, FIELD_Y);
        Phone.type(number);
        TextInputForm box = (TextInputForm) get(friend.numberField, "input");
        // The text box is gone, its submission consumed and the field shows the number: the OK has
        // been handled.
        Phone.waitFor("number taken", 3000, () -> !(Phone.current() instanceof Form) && !box.isSubmitted()
                && number.equals(friend.numberField.value.toString()));
    }

    /** Waits for the panel's popup and returns its text. */
    static String popup(ListPanel panel) throws Exception {
        // The progress popups are passed over so that the result is returned; sending gets a
        // longer wait.
        Phone.waitFor("popup", 5000, () -> panel.getMenu() != null && panel.getMenu().decoration != null && !"Sending SMS...".equals(panel.getMenu().decoration.toString())
                && !"Sending...".equals(panel.getMenu().decoration.toString()));
        return panel.getMenu().decoration.toString();
    }

    static void closePopup(ListPanel panel) throws Exception {
        tap(120, POPUP_Y);
        Phone.waitFor("popup closed", 3000, () -> panel.getMenu() == null);
    }

    /** Taps package cell c of the shop's list (purse icons 24 px wide, spread over the list's width). */
    static void cell(int c) throws Exception {
        GridSelector g = Game.smsScreen.purseList;
        // With width 200 and four items, gap = (200 - 96) / 5 = 20, and cell 1's centre is 20 + 44
        // + 12 = 76 px from the list's left. Integer division leaves the spare pixels at the
        // right.
        int n = ((int[]) get(Game.smsScreen, "itemStates")).length, gap = (g.width - 24 * n) / (n + 1);
        tap(ListPanel.offsetX + g.x + c * (24 + gap) + gap + 12, CELL_Y);
        // Waiting on the selection makes the price labels read afterwards belong to cell c.
        Phone.waitFor("cell " + c, 3000, () -> g.selected == c);
    }

    static String text(Object screen, String label) throws Exception {
        return get(get(screen, label), "text").toString();
    }
}
