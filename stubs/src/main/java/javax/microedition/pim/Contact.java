// Stand-in for JSR-75 (PIM), which MicroEmulator 2.0.4 lacks: one entry of the address book.
package javax.microedition.pim;

public interface Contact {
    int NAME = 106;
    int TEL = 115;

    int countValues(int field);

    String[] getStringArray(int field, int index);

    String getString(int field, int index);
}
