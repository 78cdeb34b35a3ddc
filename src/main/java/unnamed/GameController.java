package unnamed;

import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMList;

import phone.Midlet;

/**
 * Screen for sending the WAP link by SMS to a number typed in or picked from contacts. current
 * selects the dialog: 0 main, 1 contact names, 2 numbers of one contact.
 */
public final class GameController extends BaseScreen {

        private String wapLink = null;

        private String wapNumber = null;

        ListPanel mainMenu = null;

        public TextFieldItem numberField = null;

        private ListPanel contactsMenu = null;

        private ListPanel numberMenu = null;

        private FixedArray contactIndex = new FixedArray((byte) 5, (byte) 5, 20);
        
        public boolean dirty = false;

        public GameController (int menuSprite) {
                super(0, 0, Config.screenWidth, Config.screenHeight, menuSprite);
                
                IniFile ini = IniFile.load("sms.ini", ':');
                wapLink = ini.get("WAP-Link");
                wapNumber = ini.get("WAP-Number-Sample");            
                
                // Application properties override the values from sms.ini.
                String wapLinkProp = Midlet.instance.getAppProperty("WAP-Link");
                // An empty property counts as absent, so the sms.ini value stays.
                if (wapLinkProp != null && !"".equals(wapLinkProp)) {
                        wapLink = wapLinkProp;
                }
                
                String wapNumberProp = Midlet.instance.getAppProperty("WAP-Number-Sample");
                if (wapNumberProp != null && !"".equals(wapNumberProp)) {
                        wapNumber = wapNumberProp;
                }                
        }
        
        /**
         * The main dialog is built only once, so text typed into the number field survives
         * reopening.
         */
        public final void advance() {
                setState (0);         
                
                if (mainMenu == null) {
                        mainMenu = new ListPanel (
                                        this,
                                        Game.currentFont, 
                                        StringKeys.TITLE_MAIN, 
                                        spriteIndex);
                        mainMenu.handleAction(StringKeys.SOFT_SELECT, 0);
                        
                        WrappedText labelStr = new WrappedText(Game.currentFont, 
                                        StringKeys.LABEL_NUMBER);
                        // Shows the sample number after the label, separated by a space.
                        labelStr.appendString("" +  ' ' + wapNumber);
                        mainMenu.addItem(new TextLabel(labelStr, 0));
                        
                        
                        numberField = new TextFieldItem(
                        new WrappedText(-1), 
                        new WrappedText(-1),
                        new WrappedText(StringKeys.NUMBER_LABEL).toString(), 
                        18,
                        (byte) 2,
                         new WrappedText(StringKeys.NUMBER_HINT), 0);
                        // The field starts with "+" as the number prefix.
                        numberField.setText("+");
                        mainMenu.addItem(numberField);
                        mainMenu.addItem(new Slider (new WrappedText(
                                        StringKeys.CONTACTS),
                                        new WrappedText(
                                        StringKeys.BUTTON_OK), 1, 0));
                        mainMenu.addItem(new Slider (new WrappedText(
                                        StringKeys.SEND_LINK), 
                                        new WrappedText(StringKeys.BUTTON_OK), 3, 0));
                }
                dirty = false;
        }

        /**
         * When any dialog finishes, the whole screen finishes.
         */
        protected final void onStep() {
                if (state == 0) {
                        mainMenu.processInput();
                        if (mainMenu.needsRepaint()) {
                                requestRepaint();
                        }
                } else if (state == 1) {
                        contactsMenu.processInput();
                        if (contactsMenu.needsRepaint()) {
                                requestRepaint();
                        }       
                } else if (state == 2) {
                        numberMenu.processInput();
                        if (numberMenu.needsRepaint()) {
                                requestRepaint();
                        }       
                }
        }

        /**
         * Command ids: 0 and 6 close the main dialog, 1 builds the contact list, 4 takes a chosen
         * contact, 5 a chosen number, 2 returns to the main dialog, 3 sends. Ids 4 and 5 cast
         * source to ScrollableList.
         */
        public final void fire(Object source, int cmdId) {
                if (cmdId == 0) {                        
                        mainMenu.closeMenu();
                        finished = true;
                } else if (cmdId == 1) {
                        
                        PIMList list = null;                        
                        try {
                                // Opened read-only. Contacts lacking either a name or a number are
                                // skipped.
                                list = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
                                Enumeration e = list.items();
                                contactIndex.clear();
                                
                                while (e.hasMoreElements()) {
                                        Contact contact = (Contact) e.nextElement();
                                        int nameItemCount = contact.countValues(Contact.NAME);
                                        int telItemCount = contact.countValues(Contact.TEL);
                                        if ((telItemCount > 0) && (nameItemCount > 0)) {                                                
                                                // The key is the non-null name parts, each followed
                                                // by a space and lowercased. The same key is later
                                                // looked up from the list's selected text.
                                                String key = new String();
                                                String[] name = contact.getStringArray(Contact.NAME, 0);
                                                for (int i = 0; i < name.length; i++) {
                                                        if (name[i] != null) {
                                                                 key = key + name[i] + ' ';
                                                        }
                                                }                                               
                                                key = Assets.toLowerCyrillic(key);
                                                
                                                String[] numbers = new String[telItemCount];
                                                for (int i = 0; i < telItemCount; i++) {
                                                        // Numbers pass through the same lowercasing as
                                                        // names.
                                                        numbers[i] = Assets.toLowerCyrillic(contact.getString(Contact.TEL, i));
                                                }
                                                contactIndex.put(key, numbers);
                                        }
                                }                                                             
                        } catch (Exception e) {                                
                                  
                        } finally {
                                // Any failure while reading stops collection but keeps entries
                                // already added. The list is closed in any case, and close errors
                                // are ignored.
                                if (list != null) {
                                        try {
                                                list.close();
                                        } catch (Exception e) {
                                             
                                        }
                                }
                        }
                                               
                        // An empty index shows a message instead of opening the contacts dialog.
                        if (contactIndex.size == 0) {
                                mainMenu.showMenu(StringKeys.NO_CONTACTS, StringKeys.BUTTON_CLOSE, 6, -1, -1);
                        } else {                                
                                contactsMenu = new ListPanel (this, Game.defaultFont, StringKeys.CONTACTS, spriteIndex);
                                contactsMenu.handleAction(StringKeys.SOFT_SELECT, 2);
                                
                                Object[] content = contactIndex.keys();
                                WrappedText[] lines = new WrappedText[contactIndex.size];
                                for (int i = 0; i < lines.length; i++) {
                                        // Entries are cast to String, so toArray must return the
                                        // name keys.
                                        lines[i] = new WrappedText(Game.defaultFont, (String) content[i]);                                                        
                                }
                                contactsMenu.addItem(new ScrollableList(lines, lines.length, 
                                                new WrappedText(StringKeys.CHOOSE_NUMBER), 4)); 
                                changeState(1);
                        }                                               
                } else if (cmdId == 4) {
                        ScrollableList list = (ScrollableList) source;
                        String[] numbers = (String[]) contactIndex.get(list.getSelectedText());
                        
                        // A single number fills the field directly; several open a chooser.
                        if (numbers.length == 1) {
                                numberField.setText(numbers[0]);
                                changeState(0);
                        } else {
                                WrappedText[] lines = new WrappedText[numbers.length];
                                for (int i = 0; i < lines.length; i++) {
                                        lines[i] = new WrappedText(Game.defaultFont, numbers[i]);                                                        
                                }
                                numberMenu = new ListPanel (this, Game.defaultFont, 
                                                StringKeys.CONTACTS, spriteIndex);
                                numberMenu.handleAction(StringKeys.SOFT_SELECT, 1);                                
                                numberMenu.addItem(new ScrollableList(lines, lines.length, 
                                                new WrappedText(Game.defaultFont, StringKeys.CHOOSE_NUMBER), 5));
                                changeState(2);
                        }
                } else if (cmdId == 5) {
                        ScrollableList list = (ScrollableList) source;
                        numberField.setText(list.getSelectedText());
                        changeState(0);                
                } else if (cmdId == 3) {
                        // The sending message appears first. Sms.send runs on this thread, and
                        // SmsSendTask then runs on a new thread.
                        mainMenu.showMenu(StringKeys.SENDING, -1, 6, -1, -1);

                                TextFieldItem item = numberField;           
                                String number = item.value.toString().toString();
                                SmsSender.init (number, wapLink);
                                SmsSendTask task = new SmsSendTask (this);
                                Thread thread = new Thread(task);
                                thread.start();
                        
                } else if (cmdId == 2) {
                        changeState(0);
                } else if (cmdId == 6) {
                        mainMenu.closeMenu();
                }
        }

        /**
         * Only the dialog for the current screen is painted.
         */
        protected final void paint(GraphicsContext ctx) {
                if (state == 0) {
                        mainMenu.paint(ctx);
                } else if (state == 1) {
                        contactsMenu.paint(ctx);
                } else if (state == 2) {
                        numberMenu.paint(ctx);
                }
        }
}
