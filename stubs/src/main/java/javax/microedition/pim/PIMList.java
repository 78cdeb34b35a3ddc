// Stand-in for JSR-75 (PIM), which MicroEmulator 2.0.4 lacks: an open list of the address book.
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    Enumeration items() throws PIMException;

    void close() throws PIMException;
}
