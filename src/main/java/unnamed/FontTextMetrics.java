/*
 * Measures and draws text with the platform's small, plain, monospace Font, working on text held
 * as short arrays. Three characters are special: space, caret as a line break, and ampersand as an
 * escape whose next character, minus '0', picks a frame of a style sprite drawn inline. toChars
 * and charsToString convert between String and this form, and charsToString turns carets into
 * newlines. measureWidth and drawChars walk an inclusive start to end range and skip the selector
 * after an escape. The constructor fills the inherited lineHeight and spaceWidth and registers the
 * first instance for getInstance.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class FontTextMetrics extends Assets
{
	//============================================================================================================================
	// Fields.
	//============================================================================================================================
	
	private static FontTextMetrics	instance	= null;
	private Font					font		= null;
	
	//============================================================================================================================
	// Constructors.
	//============================================================================================================================
	
	public FontTextMetrics()
	{
		Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		
		this.font		= f;
		lineHeight	= (short)f.getHeight();
		spaceWidth	= (short)f.charWidth(' ');
		
		// Only the first instance built is registered. Later ones still work but are not returned
		// by getInstance.
		if (instance == null)
		{
			instance = this;
		}
	}
	
	static FontTextMetrics getInstance()
	{
		// When none is registered, the new instance registers itself in its constructor, so later
		// calls return that same object.
		if (instance == null)
		{
			return new FontTextMetrics();
		}
		else
		{
			return instance;
		}
	}
	
	//============================================================================================================================
	// Abstract methods' implementation.
	//============================================================================================================================
	
	public final short[] decodeText(short[] str)
	{
		// Encoding value 1 returns the array unchanged. Any other value decodes through Encoding
		// into a String and converts it back with toChars.
		if (Assets.encoding == 1)
		{
			return str;
		}
		else
		{
			return this.toChars(Encoding.getInstance().decode(str));
		}
	}
	
	public final boolean isEscape(final short chr)
	{
		if (chr == '&')
		{
			return true;
		}
		
		return false;
	}
	
	public final boolean isNewline(final short chr)
	{
		if (chr == '^')
		{
			return true;
		}
		
		return false;
	}
	
	public final boolean isSpace(final short chr)
	{
		if (chr == ' ')
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Measures the inclusive range start to end; spaces and carets count as a space width each, and
	 * an escape with its frame selector counts nothing.
	 */
	public final short measureWidth(final short[] text, final int start, final int end)
	{
		short ch;
		short wid = 0;
		
		// The range includes end. For example, "a&1b" from 0 to 3 adds only the widths of a and b,
		// because the escape skips its selector and adds nothing.
		for (int i = start; i <= end; ++i)
		{
			ch = text[i];
			
			if ((ch == ' ') || (ch == '^') || (ch == '&'))
			{
				if (ch == '&')
				{
					i++;
					
					wid += 0;
				}
				else
				{
					wid += spaceWidth;
				}
			}
			else
			{
				wid += this.font.charWidth((char)ch);
			}
		}
		
		return wid;
	}
	
	/**
	 * Unlike measureWidth, a caret counts zero width here, and an ampersand falls through to the
	 * font width.
	 */
	public final int charWidth(final short chr)
	{
		if (chr == ' ')
		{
			return spaceWidth;
		}
		else if (chr == '^')
		{
			return 0;
		}
		else
		{
			return font.charWidth((char)chr);
		}
	}
	
	public final short[] toChars(final String text)
	{
		final String string = newlinesToCarets(text);
		final short[] chars = new short[string.length()];
		
		for (int i = 0, end = chars.length; i < end; i++)
		{
			chars[i] = (short)string.charAt(i);
		}
		
		return chars;
	}
	
	public final String charsToString(final short[] chars)
	{
		final StringBuffer sb = new StringBuffer(chars.length);
		
		for (int i = 0; i < chars.length; i++)
		{
			final char chr = (char)chars[i];
			
			if (chr == '^')
			{
				sb.append('\n');
			}
			else
			{
				sb.append(chr);
			}
		}
		
		return sb.toString();
	}
	
	public final void drawChars(final GraphicsContext g, int x, final int y, final short[] chars, final Sprite style, final int start, final int end)
	{
		int xpos = x;
		
		g.g.setFont(this.font);
		g.setColor(0xFFFFFF);
		
		// Plain characters collect in sb and are drawn as one string starting at x. x moves only
		// after an escape, while xpos tracks the running pen position.
		final StringBuffer sb = new StringBuffer();
		
		for (int i = start; i <= end; i++)
		{
			final char chr = (char)chars[i];
			int wid = 0;
			
			// A caret draws nothing and adds no width.
			if (chr == '^' || chr == '&')
			{
				if (chr == '&')
				{
					// Pending text is flushed before the inline sprite so it lands to the sprite's
					// left.
					g.drawString(sb.toString(), x, y, 0);
					sb.delete(0, sb.length());
					
					/*
					 * Draw escape sequence.
					 */
					
					i++;
					
					// The selector character minus '0' is the frame index, so '3' picks frame 3.
					style.frameIndex = chars[i] - '0';
					style.posX		 = xpos;
					
					final int sh = style.getFrameHeight(style.frameIndex);
					
					// A frame taller than the line is aligned to the line's bottom; a shorter one
					// is centred. For example, lineHeight 12 and a frame 8 high give posY = y + 2.
					if (sh > lineHeight)
					{
						style.posY = y + lineHeight - sh;
					}
					else
					{
						style.posY = y + ((lineHeight - sh) >> 1);
					}
					
					style.paint(g);
					
					wid = style.getFrameWidth(style.frameIndex);
					// Text after the sprite resumes at the sprite's right edge.
					x = xpos + wid;
				}
			}
			else
			{
				sb.append(chr);
				
				wid = font.charWidth(chr);
			}
			
			xpos += wid;
		}
		
		g.drawString(sb.toString(), x, y, 0);
	}
	
	public final void release()
	{
		this.font = null;
	}
}
