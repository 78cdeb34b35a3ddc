/*
 * Holds text as a short array in the form used by an Assets metrics object and wraps it into lines
 * no wider than a given width. Every constructor and setText end in layout. layout stores one
 * {start, end, width} triple per line, where start and end are inclusive indices into chars. It
 * sets height to the line count times lineHeight plus one pixel between lines. Drawing walks those
 * triples and passes each range to the metrics' drawChars, together with an optional style sprite
 * for ampersand escapes. append rewraps at the current width; setText and the constructors use
 * Config.layoutWidth.
 */
package unnamed;

public final class WrappedText
{
	//============================================================================================================================
	// Fields.
	//============================================================================================================================
	
	public short[][]	lines	= null;
	
	/**
	 * Provides the special-character tests, widths, line height and drawing; all layout and
	 * drawing go through it.
	 */
	private Assets		metrics	= null;
	/**
	 * Optional sprite whose frames are drawn for escapes. Without it, layout reserves two space
	 * widths per escape.
	 */
	private Sprite		style	= null;
	private short[]		chars	= null;
	/**
	 * Width last passed to layout. drawLines measures alignment against it, and append rewraps to
	 * it.
	 */
	private int			width	= 0;
	private int			height	= 0;
	
	//============================================================================================================================
	// Constructors.
	//============================================================================================================================
	
	public WrappedText(int index)
	{
		this.metrics	= Game.currentFont;
		
		// Index -1 gives empty text. Any other index looks up Game.textIndex and decodes it
		// through the metrics.
		if (index == -1)
		{
			this.chars	= new short[0];
		}
		else
		{
			this.chars	= this.metrics.decodeText(Game.textIndex[index]);
		}
		
		this.layout(Config.layoutWidth);
	}
	
	public WrappedText(final Assets tm, final int index)
	{
		this.metrics	= tm;
		
		if (index == -1)
		{
			this.chars	= new short[0];
		}
		else
		{
			this.chars	= tm.decodeText(Game.textIndex[index]);
		}
		
		this.layout(Config.layoutWidth);
	}
	
	public WrappedText(final int index, final String embedSprite)
	{
		this.metrics	= Game.currentFont;
		
		if (index == -1)
		{
			this.chars	= new short[0];
		}
		else
		{
			this.chars	= this.metrics.decodeText(Game.textIndex[index]);
		}
		
		// The style is set before layout so that escape widths come from the sprite's frames.
		this.style		= new Sprite(embedSprite);
		this.layout(Config.layoutWidth);
	}
	
	public WrappedText(String text)
	{
		if (text == null)
		{
			// Null text becomes empty text.
			text = new String();
		}
		
		this.metrics	= Game.currentFont;
		this.chars		= this.metrics.toChars(text);
		
		this.layout(Config.layoutWidth);
	}
	
	public WrappedText(final Assets tm, String text)
	{
		if (text == null)
		{
			text = new String();
		}
		
		this.chars		= tm.toChars(text);
		this.metrics	= tm;
		
		this.layout(Config.layoutWidth);
	}
	
	//============================================================================================================================
	// Text manipulation methods.
	//============================================================================================================================
	
	public final void setText(String text)
	{
		if (text == null)
		{
			text = new String();
		}
		
		this.chars = this.metrics.toChars(text);
		
		this.layout(Config.layoutWidth);
	}
	
	public final void appendText(final WrappedText wt)
	{
		this.append(wt.chars);
	}
	
	public final void appendString(final String str)
	{
		this.append(this.metrics.toChars(str));
	}
	
	public final void append(final short[] src)
	{
		// A new array holds both parts, and the text is rewrapped at the width of the previous
		// layout.
		final short[] buffer = new short[this.chars.length + src.length];
		
		System.arraycopy(this.chars, 0, buffer, 0,                 this.chars.length);
		System.arraycopy(src,        0, buffer, this.chars.length, src.length);
		
		this.chars = buffer;
		
		this.layout(this.width);
	}
	
	public final void setStyle(final String spriteName)
	{
		// The lines are not rewrapped here, so escape widths computed with the previous style stay
		// until layout runs again.
		this.style = new Sprite(spriteName);
	}
	
	public final Sprite getStyle()
	{
		return this.style;
	}
	
	//============================================================================================================================
	// Text layout method.
	//
	// Splits the text into lines that are not wider than the given width.
	//============================================================================================================================
	
	public final void layout(final int newWidth)
	{
		int		lineIndex	= 0;
		int		lineWidth	= 0;
		boolean	skip		= false;
		boolean	lineEnds	= false;
		// startPos -1 means no line is open; endPos -1 means no break point has been found yet in
		// the open line.
		short	startPos	= -1;
		short	endPos		= -1;
		
		if (newWidth <= 0)
		{
			throw new RuntimeException("To small width for resize text (" + newWidth + ").");
		}
		else
		{
			width = newWidth;
		}
		
		// Starts with one zeroed line, so empty text still yields a single line of width 0.
		lines = new short[][] {{0, 0, 0}};
		
		for (short index = 0; index < chars.length; index++)
		{
			final short chr = chars[index];
			
			if (startPos == -1)
			{
				// After a wrap, leading spaces are skipped before the next line opens.
				if (skip == true && metrics.isSpace(chr))
				{
					continue;
				}
				else
				{
					skip = false;
				}
				
				startPos = index;
				lineWidth = 0;
			}
			
			if (metrics.isNewline(chr))
			{
				// At a line break, a preceding character that is neither space nor line break ends
				// the line there. Otherwise the last word end found, or the line's start, is used.
				if (index > 0 && metrics.isNewline(chars[index - 1]) == false && metrics.isSpace(chars[index - 1]) == false)
				{
					endPos = (short)(index - 1);
				}
				
				if (endPos == -1)
				{
					endPos = startPos;
				}
				
				lineEnds = true;
			}
			else
			{
				final boolean isEscape	= metrics.isEscape(chr);
				final boolean isSpace	= metrics.isSpace(chr);
				int charWidth			= 0;
				
				if (isEscape == true)
				{
					// An escape takes two characters: the marker and its frame selector.
					index++;
					
					if (this.style == null)
					{
						charWidth = metrics.spaceWidth << 1;
					}
					else
					{
						charWidth = style.getFrameWidth(chars[index] - '0');
					}
				}
				else
				{
					charWidth = metrics.charWidth(chr);
				}
				
				lineWidth += charWidth;
				
				// On overflow, the line closes and spaces right after it will be skipped.
				if (lineWidth > newWidth)
				{
					lineEnds = true;
					skip = true;
					
					// When a word end is known and a non-space overflowed, the next word is
					// measured starting after that word end. Measuring stops at a space or line
					// break, or once the word reaches the line width.
					if (endPos != -1 && isSpace == false)
					{
						int nextWordWidth = 0;
						boolean inWord = false;
						int textStart = 0;
						
						if (endPos == -1)
						{
							textStart = 0;
						}
						else
						{
							textStart = endPos + 1;
						}
						
						for (int i = textStart; i < chars.length && nextWordWidth < newWidth; i++)
						{
							if (inWord == false)
							{
								if (metrics.isSpace(chars[i]) == false)
								{
									inWord = true;
								}
							}
							
							if (inWord == true)
							{
								if (metrics.isEscape(chars[i]) == true)
								{
									i++;
									
									if (style == null)
									{
										nextWordWidth += metrics.spaceWidth << 1;
									}
									else
									{
										nextWordWidth += style.getFrameWidth(chars[i] - '0');
									}
								}
								else
								{
									if (metrics.isNewline(chars[i]))
									{
										break;
									}
									else
									{
										if (metrics.isSpace(chars[i]) == true)
										{
											break;
										}
										else
										{
											nextWordWidth += metrics.charWidth(chars[i]);
										}
									}
								}
							}
						}
						
						// A word wider than a whole line is broken just before the overflowing
						// character, or before its escape marker. Otherwise the line ends at the
						// last word end and the loop resumes after it, so the word moves to the
						// next line.
						if (nextWordWidth > newWidth)
						{
							index--;
							
							if (isEscape == true)
							{
								index--;
							}
							
							endPos = index;
						}
						else
						{
							index = endPos;
						}
					}
					else
					{
						// No word end yet, or a space overflowed: break just before this
						// character (before the marker of an escape pair). A character or
						// frame wider than the whole line stays alone on its line.
						if (index - (isEscape ? 1 : 0) > startPos)
						{
							index--;
							
							if (isEscape == true)
							{
								index--;
							}
						}
						
						endPos = index;
					}
				}
				else if (isSpace == false)
				{
					// A non-space that is the last character or is followed by a space marks a
					// word end.
					if (
						index == chars.length - 1
						||
						(
							index < chars.length - 1 && metrics.isSpace(chars[index + 1])
						)
					)
					{
						endPos = index;
					}
				}
				
				// Reaching the last character closes the open line.
				if (index == chars.length - 1 && startPos != -1)
				{
					lineEnds = true;
				}
			}
			
			if (lineEnds == true)
			{
				// The row table grows by ten rows when it is full.
				if (lineIndex >= lines.length)
				{
					growLines(lines.length + 10);
				}
				
				lines[lineIndex][0] = startPos;
				lines[lineIndex][1] = endPos;
				// The stored width is measured again over the final range with measureWidth.
				lines[lineIndex][2] = metrics.measureWidth(chars, lines[lineIndex][0], lines[lineIndex][1]);
				
				lineIndex++;
				startPos	= -1;
				endPos		= -1;
				lineEnds	= false;
			}
		}
		
		// Unused rows are trimmed so that lines.length equals the line count.
		if (lines.length > 1 && lineIndex < lines.length)
		{
			growLines(lineIndex);
		}
		
		if (lines.length == 1)
		{
			lines[0][2] = (short)lineWidth;
			height	= metrics.lineHeight;
		}
		else
		{
			height	= lines.length * metrics.lineHeight + lines.length - 1;
		}
	}
	
	private void growLines(final int newSize)
	{
		// Copies row references into a new array of newSize, truncating when it is smaller. New
		// rows start as zeroed triples.
		short[][] aux = new short[newSize][3];
		
		if (aux.length > lines.length)
		{
			System.arraycopy(lines, 0, aux, 0, lines.length);
		}
		else
		{
			System.arraycopy(lines, 0, aux, 0, aux.length);
		}
		
		lines = aux;
	}
	
	//============================================================================================================================
	// Query methods.
	//============================================================================================================================
	
	public final int getWidth()
	{
		return width;
	}
	
	public final int getFirstLineWidth(final int defaultWidth)
	{
		return lines[0][2];
	}
	
	public final int getHeight()
	{
		return height;
	}
	
	public final int getLineOffset(final int width, final int lineCount)
	{
		// Height of lineCount + 1 lines with one-pixel gaps; the width is ignored. For example,
		// with line height 12, lineCount 2 gives 38 and lineCount 0 gives 12.
		return (lineCount + 1) * metrics.lineHeight + (lineCount + 1 > 1 ? lineCount : 0);
	}
	
	public final Assets getMetrics()
	{
		return this.metrics;
	}
	
	public final String toString()
	{
		return this.metrics.charsToString(this.chars);
	}
	
	//============================================================================================================================
	// Text draw methods.
	//============================================================================================================================
	
	public final void draw(final GraphicsContext g, final int x, final int y, final int align)
	{
		drawLines(g, x, y, 0, lines.length - 1, align);
	}
	
	public final void drawLines(final GraphicsContext g, final int x, final int y, final int startLine, final int endLine, final int align)
	{
		// Empty text draws nothing.
		if (chars.length == 0)
		{
			return;
		}
		
		int row = 0;
		int xOffset = 0;
		
		for (int line = startLine; line <= endLine; line++)
		{
			row = line - startLine;
			xOffset = 0;
			
			// Align 0 centres and align 2 right-aligns within the layout width. Any other value
			// leaves lines at x.
			if (align == 0 /* CENTER */)
			{
				xOffset = (width - lines[line][2]) >> 1;
			}
			else if (align == 2 /* RIGHT */)
			{
				xOffset = width - lines[line][2];
			}
			
			// Rows are spaced by line height plus one pixel, matching the height computed in
			// layout.
			metrics.drawChars(g, x + xOffset,	y + row * metrics.lineHeight + row, chars, style, lines[line][0], lines[line][1]);
		}
	}
}
