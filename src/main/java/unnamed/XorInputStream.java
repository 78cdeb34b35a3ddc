/*
 * Wraps another InputStream and XORs each byte it returns with a one-byte key, so applying the
 * same key twice gives back the original bytes. The single-byte read masks its result to 0..255
 * and passes -1 through as end of stream. The array reads transform only the bytes the source
 * reported. skip, available, close, mark, reset and markSupported go straight to the source, so
 * skipped bytes are never transformed and the read position is the source's own.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that XORs every byte read with a fixed key.
 */
public final class XorInputStream extends InputStream
{
	//============================================================================================================================
	// Fields.
	//============================================================================================================================
	
	private byte			key		= 0;
	private InputStream	source	= null;
	
	//============================================================================================================================
	// Constructors.
	//============================================================================================================================
	
	public XorInputStream(final InputStream arg, final byte key)
	{
		this.source	= arg;
		this.key	= key;
	}
	
	//============================================================================================================================
	// Main methods.
	//============================================================================================================================
	
	public final int read() throws IOException
	{
		final int result = this.source.read();
		
		if (result != -1)
		{
			// The mask cancels the sign extension of the byte key. For example, 0x10 XOR a key of
			// 0xF0 gives 0xE0 after masking instead of a negative int.
			return (result ^  this.key) & 0xFF;
		}
		else
		{
			return -1;
		}
	}
	
	public final int read(final byte[] buffer) throws IOException
	{
		final int len = this.source.read(buffer);
		
		// When the source returns -1 the loop runs zero times, so -1 passes through unchanged.
		for (int i = 0; i < len; i++)
		{
			buffer[i] ^= key;
		}
		
		return len;
	}
	
	public final int read(final byte[] buffer, final int offset, final int	length) throws IOException
	{
		final int len = this.source.read(buffer, offset, length);
		
		if (len > 0)
		{
			// Only the len bytes starting at offset are transformed; the rest of the buffer is
			// left as it was.
			for (int i = offset; i < offset + len; i++)
			{
				buffer[i] ^= key;
			}
		}
		
		return len;
	}
	
	public final long skip(final long n) throws IOException
	{
		return this.source.skip(n);
	}
	
	public final int available() throws IOException
	{
		return this.source.available();
	}
	
	public final void close() throws IOException
	{
		this.source.close();
	}
	
	public final void mark(final int     readlimit)
	{
		this.source.mark(readlimit);
	}
	
	public final void reset() throws IOException
	{
		this.source.reset();
	}
	
	public final boolean markSupported()
	{
		return this.source.markSupported();
	}
}
