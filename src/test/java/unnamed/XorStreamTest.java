package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** A save goes out through XorOutputStream and comes back through XorInputStream. */
public class XorStreamTest {
    @Test
    public void savedBytesComeBackThroughEveryReadForm() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(new XorOutputStream(buf, (byte) 'a'));
        out.writeInt(-2);
        out.writeUTF("en");
        out.write(new byte[] { 1, (byte) 0xFF, 'a' }, 0, 3);
        out.write(new byte[] { 7, 8 });
        out.close();
        byte[] masked = buf.toByteArray();
        // The last five bytes are 1, 0xFF, 'a', 7, 8; each is XORed with the key, so 0xFF is
        // stored as 0xFF ^ 'a' and 'a' as 0.
        assertEquals((byte) (0xFF ^ 'a'), masked[masked.length - 5 + 1]);

        XorInputStream in = new XorInputStream(new ByteArrayInputStream(masked), (byte) 'a');
        DataInputStream data = new DataInputStream(in);
        assertEquals(-2, data.readInt());
        assertEquals("en", data.readUTF());
        assertEquals(1, in.read());
        assertEquals(0xFF, in.read()); // a flipped byte is not end of stream
        byte[] two = new byte[4];
        // Reads the 'a' byte, which was stored as zero, into offset 2 only.
        assertEquals(1, in.read(two, 2, 1));
        assertArrayEquals(new byte[] { 0, 0, 'a', 0 }, two);
        assertEquals(1, in.skip(1));
        // skip dropped 7, so one byte, 8, is left.
        assertEquals(1, in.read(two));
        assertEquals(8, two[0]);
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(two));
    }
}
