package unnamed;

public final class ScoreRow extends MenuItem2 {
	public static Sprite labelFont = null;
	public static Sprite valueFont = null;
	private int value = 0;
	private int flags = 0;
	private WrappedText topIcon = null;
	private WrappedText middleIcon = null;
	private WrappedText bottomIcon = null;
	
	public ScoreRow(WrappedText icon1, WrappedText icon2, int value, int flags, WrappedText icon3) {
		this.value = value;
		this.flags = flags;
		this.topIcon = icon1;
		this.middleIcon = icon2;
		this.bottomIcon = icon3;
		// Row height is the value frame, a 2-pixel gap, then the label frame 0 below it; labelFont
		// and valueFont must be set before any row is built.
		this.height = valueFont.getFrameHeight(this.value) + 2 + labelFont.getFrameHeight(0);
		this.focusable = true;
		this.active = false;
	}
	
	final void layout(int width) {
		this.width = width;
		this.topIcon.layout(width);
		this.middleIcon.layout(width);
		this.bottomIcon.layout(width);
	}
	
	final void paint(GraphicsContext gc, int iwx, int iwy) {
		int x = this.x + iwx;
		int y = this.y + iwy;
		
		int numWidth = valueFont.getFrameWidth(this.value);
		int numHeight = valueFont.getFrameHeight(this.value);
		
		// The top and bottom icons are centred vertically on the row using the top icon's height.
		topIcon.draw(gc, x, y + ((height - topIcon.getHeight()) >> 1), 1);
		
		valueFont.frameIndex = this.value;
		// The value frame starts right after the first line of the top icon.
		valueFont.posX = x + topIcon.getFirstLineWidth(0);
		valueFont.posY = y;
		valueFont.paint(gc);
		
		middleIcon.draw(gc, valueFont.posX + numWidth + 2, y, 1);
		
		// Label frames sit 2 pixels below the value frame, starting at its left edge.
		labelFont.posY = y + numHeight + 2;
		labelFont.posX = valueFont.posX;
		
		// one label frame for each set bit of the flags
		for (int i = 0; i < 8; i++) {
			// Only the low 8 bits of flags are drawn; for flags 5, frames 0 and 2 are drawn side
			// by side.
			if (1 == (1 & (flags >> i))) {
				labelFont.frameIndex = i;
				labelFont.paint(gc);
				labelFont.posX += labelFont.getFrameWidth(i);
			}
		}
		
		bottomIcon.draw(gc, x, y + ((height - topIcon.getHeight()) >> 1), 2);
	}
	
	final void paintCursor(GraphicsContext gc, int x, int y) {
		RotaryKnob.drawBox(gc, this.x + x - 1, this.y + y - 1, width + 2, height + 2, this.fontIndex);
	}
}
