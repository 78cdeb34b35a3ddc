package unnamed;

/**
 * A line or paragraph of text in a panel; it takes no focus.
 */
public final class TextLabel extends MenuItem2
{
	private WrappedText text = null;

	public TextLabel(WrappedText text, int fontIndex)
	{
		this.text = text;
		this.fontIndex = fontIndex;
		// Height before the first layout is whatever the unwrapped text reports.
		this.height = text.getHeight();
	}

	public final void setText(String value)
	{
		text.setText(value);
		// Width 0 means no layout yet; the first layout wraps the new text.
		if (width > 0)
		{
			layout(width);
		}
		dirty = true;
	}

	final void layout(int pWidth)
	{
		width = pWidth;
		text.layout(pWidth);
		height = text.getHeight();
	}

	final void paint(GraphicsContext g, int pX, int pY)
	{
		text.draw(g, x + pX, y + pY, 0);
	}
}
