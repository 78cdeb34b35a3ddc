package unnamed;

public final class LabeledCell extends MenuItem2 {
	private Sprite textStyle = null;
	public WrappedText icon = null;
	
	public LabeledCell(Sprite textStyle, WrappedText icon) {
		this.textStyle = textStyle;
		this.icon = icon;
	
		this.focusable = false;
		this.active = false;
	}
	
	final void layout(int maxWidth) {
		this.icon.layout(maxWidth);
	  this.width = icon.getWidth();
		// Height is the larger of the icon and the current text frame.
		this.height = Math.max(this.icon.getHeight(), this.textStyle.getFrameHeight(this.textStyle.frameIndex));
	}
	
	final void paint(GraphicsContext gc, int iwx, int iwy) {
		int width = this.textStyle.getFrameWidth(this.textStyle.frameIndex);
		int height = this.textStyle.getFrameHeight(this.textStyle.frameIndex);
		int iconWidth = this.icon.getFirstLineWidth(0);
		int iconHeight = this.icon.getHeight();
		width += iconWidth;
		this.textStyle.transform = 0;
		// Icon and text frame are centred together as one block, the icon on the left and the text
		// right after its first line.
		this.textStyle.posX = this.x + iwx + ((this.width - width) >> 1) + iconWidth;
		this.textStyle.posY = this.y + iwy;
		this.textStyle.paint(gc);
  	// The icon is centred vertically against the text frame height.
  	this.icon.draw(gc, this.x + iwx + ((this.width - width) >> 1), this.y + iwy + ((height - iconHeight) >> 1), 1);
	}
}
