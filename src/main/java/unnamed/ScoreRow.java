package unnamed;

public final class ScoreRow extends MenuItem2 {
	public static Sprite medalSprite = null;
	public static Sprite avatarSprite = null;
	private int avatarFrame = 0;
	private int flags = 0;
	private WrappedText topIcon = null;
	private WrappedText middleIcon = null;
	private WrappedText bottomIcon = null;
	
	public ScoreRow(WrappedText icon1, WrappedText icon2, int avatarFrame, int flags, WrappedText icon3) {
		this.avatarFrame = avatarFrame;
		this.flags = flags;
		this.topIcon = icon1;
		this.middleIcon = icon2;
		this.bottomIcon = icon3;
		// Row height is the avatar frame, a 2-pixel gap, then the medal frame 0 below it; medalSprite
		// and avatarSprite must be set before any row is built.
		this.height = avatarSprite.getFrameHeight(this.avatarFrame) + 2 + medalSprite.getFrameHeight(0);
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
		
		int avatarWidth = avatarSprite.getFrameWidth(this.avatarFrame);
		int avatarHeight = avatarSprite.getFrameHeight(this.avatarFrame);
		
		// The top and bottom icons are centred vertically on the row using the top icon's height.
		topIcon.draw(gc, x, y + ((height - topIcon.getHeight()) >> 1), 1);
		
		avatarSprite.frameIndex = this.avatarFrame;
		// The avatar frame starts right after the first line of the top icon.
		avatarSprite.posX = x + topIcon.getFirstLineWidth(0);
		avatarSprite.posY = y;
		avatarSprite.paint(gc);
		
		middleIcon.draw(gc, avatarSprite.posX + avatarWidth + 2, y, 1);
		
		// Medal frames sit 2 pixels below the avatar frame, starting at its left edge.
		medalSprite.posY = y + avatarHeight + 2;
		medalSprite.posX = avatarSprite.posX;
		
		// one medal frame for each set bit of the flags
		for (int i = 0; i < 8; i++) {
			// Only the low 8 bits of flags are drawn; for flags 5, frames 0 and 2 are drawn side
			// by side.
			if (1 == (1 & (flags >> i))) {
				medalSprite.frameIndex = i;
				medalSprite.paint(gc);
				medalSprite.posX += medalSprite.getFrameWidth(i);
			}
		}
		
		bottomIcon.draw(gc, x, y + ((height - topIcon.getHeight()) >> 1), 2);
	}
	
	final void paintCursor(GraphicsContext gc, int x, int y) {
		RotaryKnob.drawBox(gc, this.x + x - 1, this.y + y - 1, width + 2, height + 2, this.fontIndex);
	}
}
