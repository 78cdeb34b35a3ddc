/*
 * OutputStream wrapper that XORs every byte with a single-byte key before passing it on, so XORing
 * again with the same key restores the data. close and flush are delegated unchanged.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class XorOutputStream extends OutputStream {
    private byte key;
    private OutputStream out = null;

    public XorOutputStream(OutputStream outputStream, byte k) {
        this.out = outputStream;
        this.key = k;
    }

    public final void close() throws IOException {
        this.out.close();
    }

    public final void flush() throws IOException {
        this.out.flush();
    }

    /**
     * Writes one byte at a time to the wrapped stream. A null array is passed straight through.
     */
    public final void write(byte[] b) throws IOException {
        if (b != null) {
            for (int i = 0; i < b.length; i++) {
                this.out.write(b[i] ^ this.key);
            }
            return;
        }
        this.out.write(b);
    }

    /**
     * Only the len bytes starting at off are encoded, each as its own write call.
     */
    public final void write(byte[] b, int off, int len) throws IOException {
        if (b != null) {
            for (int i = 0; i < len; i++) {
                this.out.write(b[off + i] ^ this.key);
            }
            return;
        }
        this.out.write(b, off, len);
    }

    /**
     * The byte key widens to int with its sign, but OutputStream.write keeps only the low 8 bits,
     * so the result is the same as a byte XOR.
     */
    public final void write(int b) throws IOException {
        this.out.write(b ^ this.key);
    }
}
