package unnamed;

public final class LabeledCell extends MenuItem2 {
	private Sprite icon = null;
	public WrappedText text = null;
	
	public LabeledCell(Sprite icon, WrappedText text) {
		this.icon = icon;
		this.text = text;
	
		this.focusable = false;
		this.active = false;
	}
	
	final void layout(int maxWidth) {
		this.text.layout(maxWidth);
	  this.width = text.getWidth();
		// Height is the larger of the text and the current icon frame.
		this.height = Math.max(this.text.getHeight(), this.icon.getFrameHeight(this.icon.frameIndex));
	}
	
	final void paint(GraphicsContext gc, int iwx, int iwy) {
		int width = this.icon.getFrameWidth(this.icon.frameIndex);
		int height = this.icon.getFrameHeight(this.icon.frameIndex);
		int textWidth = this.text.getFirstLineWidth(0);
		int textHeight = this.text.getHeight();
		width += textWidth;
		this.icon.transform = 0;
		// Text and icon frame are centred together as one block, the text on the left and the icon
		// right after its first line.
		this.icon.posX = this.x + iwx + ((this.width - width) >> 1) + textWidth;
		this.icon.posY = this.y + iwy;
		this.icon.paint(gc);
  	// The text is centred vertically against the icon frame height.
  	this.text.draw(gc, this.x + iwx + ((this.width - width) >> 1), this.y + iwy + ((height - textHeight) >> 1), 1);
	}
}
