// Stand-in for JSR-75 (PIM), which MicroEmulator 2.0.4 lacks: the phone's address book, read from the
// plain text file that the system property "pim.contacts" names; one contact a line,
// "name;number;number...". Without the property or the file the address book is empty.
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final PIM instance = new PIM();

    public static PIM getInstance() {
        return instance;
    }

    public PIMList openPIMList(int type, int mode) throws PIMException {
        final Vector contacts = new Vector();
        String file = System.getProperty("pim.contacts");
        if (file != null) {
            try {
                BufferedReader in = new BufferedReader(new FileReader(file));
                try {
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        if (line.trim().length() > 0) {
                            contacts.addElement(contact(line.split(";")));
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new PIMException(e.getMessage());
            }
        }
        return new PIMList() {
            public java.util.Enumeration items() {
                return contacts.elements();
            }

            public void close() {
            }
        };
    }

    private static Contact contact(final String[] fields) {
        return new Contact() {
            public int countValues(int field) {
                return field == NAME ? 1 : fields.length - 1;
            }

            // Ignores field and index, giving the whole name as element 0; JSR-75 holds NAME as
            // family, given and other parts.
            public String[] getStringArray(int field, int index) {
                return new String[] { fields[0].trim() };
            }

            public String getString(int field, int index) {
                return fields[index + 1].trim();
            }
        };
    }
}
