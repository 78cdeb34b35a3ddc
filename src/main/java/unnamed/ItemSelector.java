/*
 * A menu item that cycles through a list of sprites, shows the current one centred between a left
 * and a right arrow glyph, fires changeEvent 11 when the index moves and fires selectEvent 12 on
 * selection. Both keys and pointer step the index with wraparound over count entries, and both are
 * throttled through lastChangeTime. leftActive and rightActive choose which arrow is drawn
 * highlighted; update clears them once the same 250-unit interval has passed.
 */
package unnamed;

public final class ItemSelector extends MenuItem2 {
    private int changeEvent = 0;
    private int selectEvent = 0;
    /**
     * items and itemCodes are parallel arrays read at index; only the first count entries are
     * used, and the constructor fixes their capacity at 10.
     */
    public Sprite[] items = null;
    public byte[] itemCodes = null;
    private int index = 0;
    public int count = 0;
    /**
     * Records the Game.currentTime of the last index change, which drives both the input throttle
     * and the arrow highlight timeout.
     */
    private long lastChangeTime = 0L;
    private boolean leftActive = false;
    private boolean rightActive = false;

    public ItemSelector(int fontIndex, WrappedText label, int menuEvent) {
        this.fontIndex = fontIndex;
        this.changeEvent = 11;
        this.label = label;
        this.selectEvent = 12;
        this.items = new Sprite[10];
        this.itemCodes = new byte[10];
        this.focusable = true;
        this.active = false;
    }

    /**
     * Returns the code paired with the item currently shown.
     */
    public final byte currentCode() {
        return this.itemCodes[this.index];
    }

    final void layout(int availableWidth) {
        this.width = availableWidth;
    }

    final boolean contains(int px, int py) {
        // The comparisons are strict, so a point exactly on the border is outside.
        if (px > this.x && px < this.x + this.width && py > this.y && py < this.y + this.height) {
            return true;
        }
        return false;
    }

    final void onPointerReleased(Widget owner, int px, int py) {
        // Changes are rate-limited to one per 250 units of Game.currentTime, and pointer input
        // works only in touch mode 2.
        if (KeyState.touchMode == KeyState.TOUCH_RELEASE && Game.currentTime - this.lastChangeTime > 250L) {
            // The current item's frame width splits the row into three zones: right of the item
            // steps forward, left of it steps back, and over it fires selectEvent. Example: x 0,
            // width 200 and an item 40 wide step forward past 120 and back below 80.
            int currentWidth = this.items[this.index].getFrameWidth(this.items[this.index].frameIndex);
            if (px > this.x + (this.width >> 1) + (currentWidth >> 1)) {
                this.index++;
                this.rightActive = true;
            } else if (px < this.x + (this.width >> 1) - (currentWidth >> 1)) {
                this.index--;
                this.leftActive = true;
            } else {
                owner.fire(this, this.selectEvent);
            }
            // Wraparound: stepping back from 0 goes to count-1, and stepping past count-1 goes to
            // 0.
            if (this.index < 0) {
                this.index = this.count - 1;
            }
            if (this.index >= this.count) {
                this.index = 0;
            }
            // changeEvent also fires after a tap on the item itself, with the index unchanged, and
            // that tap restarts the throttle as well.
            owner.fire(this, this.changeEvent);
            this.lastChangeTime = Game.currentTime;
            this.dirty = true;
        }
    }

    final void onKeys(Widget owner) {
        // Only up and down are throttled; down moves to the next item and lights the right arrow,
        // and up does the reverse.
        if (Game.currentTime - this.lastChangeTime > 250L) {
            if (KeyState.downPressed) {
                KeyState.clearKeys();
                this.index++;
                if (this.index >= this.count) {
                    this.index = 0;
                }
                owner.fire(this, this.changeEvent);
                this.lastChangeTime = Game.currentTime;
                this.rightActive = true;
                this.dirty = true;
            } else if (KeyState.upPressed) {
                KeyState.clearKeys();
                this.index--;
                if (this.index < 0) {
                    this.index = this.count - 1;
                }
                owner.fire(this, this.changeEvent);
                this.lastChangeTime = Game.currentTime;
                this.leftActive = true;
                this.dirty = true;
            }
        }
        // The soft or select key fires selectEvent on every press, without the 250-unit throttle.
        if (KeyState.softKeyPressed || KeyState.selectPressed) {
            KeyState.clearKeys();
            owner.fire(this, this.selectEvent);
        }
    }

    /**
     * Clears both arrow highlights once more than 250 units have passed since the last change, and
     * marks the item for repaint.
     */
    final void update() {
        if ((this.leftActive || this.rightActive) && Game.currentTime - this.lastChangeTime > 250L) {
            this.leftActive = false;
            this.rightActive = false;
            this.dirty = true;
        }
    }

    final void paint(GraphicsContext gc, int ofx, int ofy) {
        int pX = this.x + ofx;
        int pY = this.y + ofy;
        Sprite glyph = Game.sprites[this.fontIndex];
        // Frame 56 is drawn for a highlighted arrow and 55 otherwise; the height of frame 55
        // (barH) is used to centre both arrows vertically.
        int barH = glyph.getFrameHeight(55);
        if (this.count > 0) {
            if (this.leftActive) {
                glyph.frameIndex = 56;
            } else {
                glyph.frameIndex = 55;
            }
            glyph.transform = 0;
            // The y is (height-barH)/2 plus half the chosen frame's height; height 30, barH 10 and
            // a frame 10 high give 10+5 = 15.
            int leftY = pY + (this.height - barH >> 1) + (glyph.getFrameHeight(glyph.frameIndex) >> 1);
            glyph.posX = pX + 3;
            glyph.posY = leftY;
            glyph.paint(gc);
            if (this.rightActive) {
                glyph.frameIndex = 56;
            } else {
                glyph.frameIndex = 55;
            }
            // The right arrow reuses the same frames with transform 2 and is placed 3 pixels in
            // from the right edge.
            glyph.transform = 2;
            int rightX = pX + this.width - 3;
            glyph.posX = rightX;
            glyph.posY = leftY;
            glyph.paint(gc);
            // calcFrameBounds fills the static Sprite.bounds, and entries 0 and 2 are then
            // subtracted so the frame's own offset does not move the centred item; it must run
            // before those entries are read.
            this.items[this.index].calcFrameBounds(this.items[this.index].frameIndex);
            int itemW = this.items[this.index].getFrameWidth(this.items[this.index].frameIndex);
            int itemH = this.items[this.index].getFrameHeight(this.items[this.index].frameIndex);
            this.items[this.index].posX = pX + (this.width >> 1) - Sprite.bounds[0] - (itemW >> 1);
            this.items[this.index].posY = pY + (this.height >> 1) - Sprite.bounds[2] - (itemH >> 1);
            this.items[this.index].paint(gc);
        }
    }

    final void paintCursor(GraphicsContext gc, int ofx, int ofy) {
        // The cursor box extends 1 pixel beyond the item on every side.
        RotaryKnob.drawBox(gc, this.x + ofx - 1, this.y + ofy - 1, this.width + 2, this.height + 2, this.fontIndex);
    }
}
