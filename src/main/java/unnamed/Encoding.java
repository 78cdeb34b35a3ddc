package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import phone.Midlet;

/**
 * Bitmap font: glyphs are frames of sprites, loaded from font_*.fnt files. A .fnt file holds the
 * name of the glyph sprite (UTF), the line height (byte), the glyph count (short), then per glyph
 * its character (char) and width (byte); glyph i is frame i of the sprite. Several files can be
 * loaded into one font. Also decodes texts that are kept in the one-byte code page (Latin and
 * Cyrillic) instead of Unicode.
 */
public final class Encoding extends Assets
{
	/**
	 * Only the first Encoding constructed becomes the shared instance; later ones do not replace
	 * it.
	 */
	private static Encoding	instance	= null;

	/** pixels between two glyphs */
	private byte			spacing		= 0;
	/** character -> {sprite index in sprites, frame, width} */
	private Hashtable		glyphs		= new Hashtable();
	private Sprite[]		sprites		= new Sprite[0];

	public Encoding(byte spacing)
	{
		this.spacing = spacing;
		if (instance == null)
		{
			instance = this;
		}
	}

	static Encoding getInstance()
	{
		if (instance == null)
		{
			// The new object registers itself in its constructor, so later calls return this same
			// one.
			return new Encoding((byte) 0);
		}
		return instance;
	}

	/**
	 * Adds the glyphs of a .fnt file; throws when the file is missing or broken.
	 */
	public final void loadFont(String name)
	{
		if (Midlet.openRawResource(name) == null)
		{
			throw new RuntimeException("Font not found: " + name);
		}
		DataInputStream in = new DataInputStream(Midlet.openResource(name));
		try
		{
			Sprite sprite = new Sprite(in.readUTF());
			// The line height only grows, so the tallest of the loaded fonts wins.
			lineHeight = (short) Math.max(lineHeight, in.readByte());
			// Each file appends one sprite, and its glyphs store the index sprites.length - 1.
			Sprite[] grown = new Sprite[sprites.length + 1];
			System.arraycopy(sprites, 0, grown, 0, sprites.length);
			grown[sprites.length] = sprite;
			sprites = grown;
			int count = in.readShort();
			for (int i = 0; i < count; i++)
			{
				char chr = in.readChar();
				int width = in.readByte();
				// A character that is already loaded is replaced by the glyph from the later file.
				glyphs.put(new Character(chr), new int[] { sprites.length - 1, i, width });
				if (chr == ' ')
				{
					spaceWidth = (short) width;
				}
			}
		}
		catch (Exception e)
		{
			// Any read error, a short file included, becomes a RuntimeException. Glyphs already
			// put before the error stay in the table.
			throw new RuntimeException("Font " + name + ": " + e);
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Codes 0xC0..0xFF are the Cyrillic letters, 0xA8 and 0xB8 the two forms of Yo; the rest are
	 * taken as they are.
	 */
	public final String decode(short[] codes)
	{
		StringBuffer sb = new StringBuffer(codes.length);
		for (int i = 0; i < codes.length; i++)
		{
			int c = codes[i] & 0xFF;
			if (c >= 0xC0)
			{
				// 0xC1 gives U+0411, and 0xFF gives U+044F.
				sb.append((char) (0x0410 + c - 0xC0));
			}
			else if (c == 0xA8)
			{
				sb.append('\u0401');
			}
			else if (c == 0xB8)
			{
				sb.append('\u0451');
			}
			else
			{
				sb.append((char) codes[i]);
			}
		}
		return sb.toString();
	}

	public final short[] decodeText(short[] str)
	{
		// With encoding 1 the same array is returned, undecoded.
		if (Assets.encoding == 1)
		{
			return str;
		}
		return toChars(decode(str));
	}

	public final boolean isEscape(final short chr)
	{
		return chr == '&';
	}

	public final boolean isNewline(final short chr)
	{
		return chr == '^';
	}

	public final boolean isSpace(final short chr)
	{
		return chr == ' ';
	}

	public final short measureWidth(final short[] text, final int start, final int end)
	{
		int wid = 0;
		// end is inclusive.
		for (int i = start; i <= end; i++)
		{
			if (text[i] == '&')
			{
				// An escape pair takes the next character as its selector and is measured as two
				// space widths.
				i++;
				wid += spaceWidth << 1;
			}
			else
			{
				wid += charWidth(text[i]);
			}
		}
		return (short) wid;
	}

	public final int charWidth(final short chr)
	{
		if (chr == '^')
		{
			return 0;
		}
		int[] glyph = (int[]) glyphs.get(new Character((char) chr));
		if (glyph == null)
		{
			// A character with no glyph is measured as a space. drawChars draws nothing for it but
			// still advances by that width.
			return spaceWidth;
		}
		// The spacing is added after every known glyph, the last one included.
		return glyph[2] + spacing;
	}

	public final short[] toChars(final String text)
	{
		final String string = newlinesToCarets(text);
		final short[] chars = new short[string.length()];
		for (int i = 0; i < chars.length; i++)
		{
			chars[i] = (short) string.charAt(i);
		}
		return chars;
	}

	public final String charsToString(final short[] chars)
	{
		final StringBuffer sb = new StringBuffer(chars.length);
		for (int i = 0; i < chars.length; i++)
		{
			sb.append(chars[i] == '^' ? '\n' : (char) chars[i]);
		}
		return sb.toString();
	}

	public final void release()
	{
		glyphs.clear();
		sprites = new Sprite[0];
	}

	/**
	 * Draws chars start..end from x, y; an ampersand draws the frame of style that the next
	 * character selects (its offset from '0').
	 */
	public final void drawChars(final GraphicsContext g, final int x, final int y, final short[] chars, final Sprite style, final int start, final int end)
	{
		int xpos = x;
		for (int i = start; i <= end; i++)
		{
			if (chars[i] == '&')
			{
				i++;
				if (style != null)
				{
					// The selector character gives the frame: '3' selects frame 3.
					style.frameIndex = chars[i] - '0';
					style.posX = xpos;
					// Centres the frame on the line: line height 16 and frame height 10 give y +
					// 3.
					style.posY = y + (lineHeight - style.getFrameHeight(style.frameIndex) >> 1);
					style.paint(g);
					xpos += style.getFrameWidth(style.frameIndex);
				}
				continue;
			}
			int[] glyph = (int[]) glyphs.get(new Character((char) chars[i]));
			if (glyph != null && chars[i] != ' ')
			{
				Sprite s = sprites[glyph[0]];
				s.frameIndex = glyph[1];
				// The glyph sprites are shared, so the transform is reset before every draw.
				s.transform = 0;
				s.posX = xpos;
				s.posY = y;
				s.paint(g);
			}
			xpos += charWidth(chars[i]);
		}
	}
}
