/*
 * Edits one string on a native LCDUI Form. The form, holding a TextField and a hint line, is built
 * on the first show. show then pauses the game and displays the form. OK lowercases and checks the
 * text against the mode's allowed characters, and an invalid entry keeps the form open with an
 * error. A valid entry stores the text, returns to the full-screen canvas, resumes the game and
 * sets submitted, while Cancel returns without changing anything. The owner polls isSubmitted and
 * then calls getText, which consumes the flag.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import phone.Midlet;

public final class TextInputForm implements CommandListener {
    private final char []qwertyChars= { 'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p', 'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 'z', 'x', 'c', 'v', 'b', 'n', 'm', '1', '2', '3', '4', '5', '6', '7','8', '9', '0' };
    private final char []symbolChars= { '+', '#', '*', '1', '2', '3', '4', '5', '6', '7','8', '9', '0' };
    private final char []digitChars= { '1', '2', '3', '4', '5', '6', '7','8', '9', '0' };

    /**
     * Shared by all instances and created once, on the first show of any form.
     */
    private static Command okCommand = null;
    private static Command cancelCommand = null;

    private TextField textField = null;
    private Form form = null;
    /**
     * Error text built once for all instances from a string key.
     */
    private static String invalidPrefix = null;

    private String title = null;
    private String text = null;
    private int maxSize = 0;
    private byte inputMode = (byte)0;
    private String hint = null;

    /**
     * Set only by a valid OK and cleared by getText; the owning item polls it on each update.
     */
    private boolean submitted = false;

    public TextInputForm(final String pTitle, final String pText, final int pMaxSize, final byte pInputMode) {
        title = pTitle;
        text = pText;
        maxSize = pMaxSize;
        inputMode = pInputMode;
        // Modes: 0 is free text with no hint, 1 letters and digits, 2 phone-number symbols and 3
        // digits; the hint shown under the field follows the mode.
        if(inputMode == 1) {
            hint = new WrappedText(StringKeys.hintLetters).toString();
        } else if(inputMode == 2) {
            hint = new WrappedText(StringKeys.hintSymbols).toString();
        } else if(inputMode == 3) {
            hint = new WrappedText(StringKeys.hintDigits).toString();
        } else {
            hint = new String();
        }
        if(invalidPrefix == null) invalidPrefix = new WrappedText(StringKeys.invalidPrefixMessage).toString();
    }

    public final void show() {
        // The form is built on the first show and reused after that; each show starts from the
        // current text, so a later setText reaches it too.
        if(form == null) {
            form = new Form(title.toString());
            switch(inputMode) {
            case 0:
                textField = new TextField(title.toString(),text.toString(),maxSize,TextField.ANY );
                break;
            case 1:
                textField = new TextField(title.toString(),text.toString(),maxSize,TextField.ANY);
                break;
            case 2:
                textField = new TextField(title.toString(),text.toString(),maxSize,TextField.PHONENUMBER);
                break;
            case 3:
                textField = new TextField(title.toString(),text.toString(),maxSize,TextField.DECIMAL);
                break;
            default:
                break;
            }
            if(okCommand == null) {
                okCommand = new Command(new WrappedText(StringKeys.okLabel).toString(),Command.OK,1);
                cancelCommand = new Command(new WrappedText(StringKeys.cancelLabel).toString(),Command.CANCEL,1);
            }
            form.append(textField);
            form.append(new StringItem(null, hint));
            form.addCommand(okCommand);
            form.addCommand(cancelCommand);
            form.setCommandListener(this);
        }
        // Refreshed on every show because the reused TextField would otherwise still hold input
        // typed before a cancel.
        textField.setString(text);
        // The game is paused before the form replaces the canvas, and commandAction resumes it
        // when the canvas returns.
        Midlet.pauseGame();
        Midlet.display.setCurrent(form);
    }

    public final boolean isSubmitted() {
        return submitted;
    }

    public final String getText() {
        // Reading the text consumes the submission.
        if(submitted) submitted = false;
        return text;
    }

    public final void setText(String pText) {
        text = pText;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == okCommand) {
            // Validation runs on the converted string, and that string is what gets stored.
            final String newText = Assets.toLowerCyrillic(textField.getString());
            boolean allValid = true;
            {
            char []valid = null;
            if(inputMode == 1) {
                valid = qwertyChars;
            } else if(inputMode == 2) {
                valid = symbolChars;
            } else if(inputMode == 3) {
                valid = digitChars;
            }
            // Mode 0 has no list and accepts anything; otherwise each character must appear in the
            // mode's list, and an empty string passes. For example, "ab1" passes in mode 1 while
            // "ab!" stops at the '!'.
            if(valid != null) {
                for(int t=0; t<newText.length(); t++) {
                    boolean found = false;
                    char ch = newText.charAt(t);
                    for(int v=0; v<valid.length; v++) {
                        if(ch == valid[v]) {
                            found = true;
                            break;
                        }
                    }
                    if(!found) {
                        allValid = false;
                        break;
                    }
                }
            }
            }
            if(!allValid) {
                // Index 1 is the hint item appended after the field; it is replaced by the error
                // plus the hint, and the form stays open with the typed text.
                form.set(1, new StringItem(null, invalidPrefix + ' '+ hint));
                return;
            }
            text = newText;
            // The canvas goes back to full-screen mode before it is shown again in place of the
            // form.
            Midlet.canvas.setFullScreenMode(true);
            Midlet.display.setCurrent(Midlet.canvas);
            Midlet.resumeGame();
            submitted = true;
        } else if(command == cancelCommand) {
            // Cancel restores the canvas without touching text or submitted, so the value stays as
            // it was.
            Midlet.canvas.setFullScreenMode(true);
            Midlet.display.setCurrent(Midlet.canvas);
            Midlet.resumeGame();
        } 
    }
}
