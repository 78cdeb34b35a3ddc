/*
 * Dialog box drawn centred over its owner widget, 184 wide, with optional wrapped text and up to
 * two actions. In touch mode the actions are drawn as one or two buttons and hit-tested on
 * release. Otherwise a Cursor handles them as soft keys. Every action goes to owner.fire with this
 * item as caller, and each setter calls layout or requestRepaint so size and display stay current.
 */
package unnamed;

public final class MenuItem extends Widget {
    private Widget owner;
    public WrappedText decoration;
    private Cursor softKeys;
    private int leftIndex;
    private int rightIndex;

    public MenuItem(Widget parent) {
        super(parent.x, parent.getY(), parent.getWidth(), parent.getHeight(), parent.getFontIndex());
        this.owner = null;
        this.decoration = null;
        this.softKeys = null;
        this.leftIndex = -1;
        this.rightIndex = -1;
        this.owner = parent;
        this.width = 184;
        // Centres horizontally; for example, an owner 240 wide puts x at owner.x + 28.
        this.x = this.owner.x + (this.owner.width - this.width >> 1);
        layout();
        if (!Config.touchMode) {
            this.softKeys = new Cursor(this);
        }
    }

    public final void setDecoration(WrappedText decoration) {
        this.decoration = decoration;
        layout();
    }

    /**
     * Height is two border widths, plus the wrapped text height, plus in touch mode a button
     * height and one more border. The box is then centred vertically in the owner.
     */
    private void layout() {
        int m = Game.sprites[this.owner.getFontIndex()].getFrameWidth(22);
        this.height = m << 1;
        if (this.decoration != null) {
            // Text wraps to the inner width, the box width minus twice the side frame's width.
            this.decoration.layout(this.width - (Game.sprites[this.owner.getFontIndex()].getFrameWidth(23) << 1));
            this.height += this.decoration.getHeight();
        }
        if (Config.touchMode) {
            this.height += Game.sprites[this.spriteIndex].getFrameHeight(53) + m;
        }
        this.y = this.owner.getY() + (this.owner.getHeight() - this.height >> 1);
        requestRepaint();
    }

    /**
     * In touch mode only the id is kept and the text is dropped; a button image is drawn instead.
     */
    public final void setLeft(WrappedText text, int id) {
        if (Config.touchMode) {
            this.leftIndex = id;
        } else {
            this.softKeys.setLeftSoftKey(text, id);
            // Without touch, the centre (fire) key gets an empty text carrying the same id.
            this.softKeys.setCenterSoftKey(new WrappedText(-1), id);
        }
        requestRepaint();
    }

    public final void setRight(WrappedText text, int id) {
        if (Config.touchMode) {
            this.rightIndex = id;
        } else {
            this.softKeys.setRightSoftKey(text, id);
        }
        requestRepaint();
    }

    /**
     * In touch mode, two buttons are laid out as equal thirds of the spare width. With width 184
     * and button width 50, spaceX is 28, the left button spans x+28..x+78 and the right button
     * spans x+106..x+156. A lone button is centred. Edges count as hits.
     */
    public final void handleTouch() {
        if (!Config.touchMode) {
            this.softKeys.update();
        } else {
            // Only a release is hit-tested, and the touch is used up afterwards whatever mode
            // it was.
            if (KeyState.touchMode == KeyState.TOUCH_RELEASE) {
                Sprite s = Game.sprites[this.spriteIndex];
                int w = s.getFrameWidth(53);
                int h = s.getFrameHeight(53);
                int spaceX = (this.width - (w << 1)) / 3;
                int gap = Game.sprites[this.spriteIndex].getFrameWidth(22);
                int x = this.x;
                int y = (this.y + this.height) - gap - h;
                if (this.leftIndex != -1) {
                    if (this.rightIndex != -1) {
                        x += spaceX;
                    } else {
                        x += (this.width >> 1) - (w >> 1);
                    }
                    if (KeyState.touchY >= y && KeyState.touchY <= y + h && KeyState.touchX >= x && KeyState.touchX <= x + w) {
                        this.owner.fire(this, this.leftIndex);
                    }
                }
                if (this.rightIndex != -1) {
                    if (this.leftIndex != -1) {
                        // Relies on x still holding the left button's position from the block
                        // above.
                        x += w + spaceX;
                    } else {
                        x = this.x + (this.width >> 1) - (w >> 1);
                    }
                    if (KeyState.touchY >= y && KeyState.touchY <= y + h && KeyState.touchX >= x && KeyState.touchX <= x + w) {
                        this.owner.fire(this, this.rightIndex);
                    }
                }
            }
            KeyState.touchMode = KeyState.TOUCH_NONE;
        }
    }

    /**
     * Ignores the incoming caller and always reports this item to the owner.
     */
    public final void fire(Object caller, int actionId) {
        this.owner.fire(this, actionId);
    }

    /**
     * Draws a tiled border from sprite frames: 22 for the top corners, 24 for the bottom corners,
     * 25 for the top edge, 26 for the bottom edge and 23 for the sides. Right-hand pieces use
     * transform 2 anchored at x+width-1.
     */
    public final void paint(GraphicsContext g) {
        Sprite s = Game.sprites[this.spriteIndex];
        int margin = Game.sprites[this.spriteIndex].getFrameWidth(22);
        // For width 184 and margin 8, columns is 22, so the loop draws 21 edge tiles from x+8.
        int columns = ((this.width - (margin << 1)) / margin) + 1;
        int rows = ((this.height - (margin << 1)) / margin) + 1;
        s.frameIndex = 22;
        s.transform = 0;
        s.posX = this.x;
        s.posY = this.y;
        s.paint(g);
        s.transform = 2;
        s.posX = (this.x + this.width) - 1;
        s.paint(g);
        s.frameIndex = 24;
        s.transform = 0;
        s.posX = this.x;
        s.posY = (this.y + this.height) - margin;
        s.paint(g);
        s.transform = 2;
        s.posX = (this.x + this.width) - 1;
        s.paint(g);
        s.transform = 0;
        s.posX = this.x + margin;
        for (int i = 0; i < columns - 1; i++) {
            s.frameIndex = 25;
            s.posY = this.y;
            s.paint(g);
            s.frameIndex = 26;
            s.posY = (this.y + this.height) - margin;
            s.paint(g);
            s.posX += margin;
        }
        // A last tile placed flush at the right end covers any remainder when the inner width is
        // not a multiple of margin.
        s.frameIndex = 25;
        s.posY = this.y;
        s.posX = (this.x + this.width) - (margin << 1);
        s.paint(g);
        s.frameIndex = 26;
        s.posY = (this.y + this.height) - margin;
        s.paint(g);
        s.frameIndex = 23;
        s.posY = this.y + margin;
        for (int i = 0; i < rows - 1; i++) {
            s.transform = 0;
            s.posX = this.x;
            s.paint(g);
            s.transform = 2;
            s.posX = (this.x + this.width) - 1;
            s.paint(g);
            s.posY += margin;
        }
        s.transform = 0;
        s.posX = this.x;
        s.posY = (this.y + this.height) - (margin << 1);
        s.paint(g);
        s.transform = 2;
        s.posX = (this.x + this.width) - 1;
        s.paint(g);
        // The inside is filled with a colour chosen by the owner's font index.
        g.setColor(StringKeys.colors[this.owner.getFontIndex()]);
        g.fillRect(this.x + margin, this.y + margin, this.width - (margin << 1), this.height - (margin << 1));
        if (this.decoration != null) {
            this.decoration.draw(g, this.x + margin, this.y + margin, 0);
        }
        // Without touch, the soft keys paint themselves and no buttons are drawn.
        if (!Config.touchMode) {
            this.softKeys.paint(g);
            return;
        }
        Sprite s2 = Game.sprites[this.spriteIndex];
        int margin2 = s2.getFrameWidth(53);
        int spaceX = (this.width - (margin2 << 1)) / 3;
        if (this.leftIndex != -1) {
            s2.frameIndex = 53;
            s2.transform = 0;
            if (this.rightIndex != -1) {
                s2.posX = this.x + spaceX;
            } else {
                s2.posX = this.x + (this.width >> 1) - (margin2 >> 1);
            }
            s2.posY = (this.y + this.height) - margin;
            s2.paint(g);
        }
        if (this.rightIndex != -1) {
            s2.frameIndex = 54;
            s2.transform = 0;
            if (this.leftIndex != -1) {
                // Adds to the left button's posX, so the left button must be painted first.
                s2.posX += margin2 + spaceX;
            } else {
                s2.posX = this.x + (this.width >> 1) - (margin2 >> 1);
            }
            s2.posY = (this.y + this.height) - margin;
            s2.paint(g);
        }
    }
}
