/*
 * A menu item that shows one choice from a list of texts between a left and a right arrow, with an
 * optional prefix text in the left half. layout fixes the sizes, and contains, onPointerReleased,
 * paint and paintCursor all rebuild the same arrow-and-margin geometry from maxItemWidth. Touch
 * and key input go through stepForward and stepBack, which change selectedIndex, notify the owning
 * widget and set a held flag that paint shows as a pressed arrow until update clears it.
 */
package unnamed;

public final class ChoiceSpinner
extends MenuItem2 {

    private WrappedText prefix = null;
    private WrappedText[] items = null;
    /**
     * Must be a valid index when the item is constructed, because the constructor reads
     * items[selectedIndex]; the step methods keep it in 0..items.length-1 by wrapping.
     */
    public int selectedIndex = 0;
    /**
     * A value of -1 means no widget is notified when the choice changes.
     */
    private int listenerId = 0;
    /**
     * Time of the last step; the step methods, onKeys and the held-arrow reset in update all wait
     * until more than 250 has passed since it.
     */
    private long lastChangeTime = 0L;
    private boolean leftHeld = false;
    private boolean rightHeld = false;
    private int margin = 0;
    private int maxItemWidth = 0;

    public ChoiceSpinner(WrappedText prefix, WrappedText[] items, int selectedIndex, int listenerId, int fontIndex) {
        this.prefix = prefix;
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.listenerId = listenerId;
        this.label = new WrappedText(StringKeys.CHOICE_LABEL);
        this.fontIndex = fontIndex;
        // Height and margin come from the initially selected item, and the margin is that text's
        // space width.
        this.height = this.items[selectedIndex].getLineOffset(0, 0);
        this.margin = this.items[selectedIndex].getMetrics().spaceWidth;
        this.focusable = true;
        this.active = false;
    }

    final void layout(int width) {
        this.width = width;
        int arrowWidth = Game.sprites[this.fontIndex].getFrameWidth(36);
        if (this.prefix == null) {
            int i = 0;
            while (i < this.items.length) {
                // First pass: wrap each item to what is left after two arrows and two margins,
                // taken from the full width, or from the right half when there is a prefix.
                this.items[i].layout(this.width - (arrowWidth << 1) - (this.margin << 1));
                ++i;
            }
        } else {
            int prefixWidth = (this.width >> 1) - this.margin;
            this.prefix.layout(prefixWidth);
            int i = 0;
            while (i < this.items.length) {
                this.items[i].layout((this.width >> 1) - (arrowWidth << 1) - (this.margin << 1));
                ++i;
            }
        }
        // Second pass: rewrap every item to the widest first line, so all choices share one box
        // and the arrows stay in place when the selection changes.
        this.maxItemWidth = 0;
        int i = 0;
        while (i < this.items.length) {
            if (this.items[i].getFirstLineWidth(0) > this.maxItemWidth) {
                this.maxItemWidth = this.items[i].getFirstLineWidth(0);
            }
            ++i;
        }
        int j = 0;
        while (j < this.items.length) {
            this.items[j].layout(this.maxItemWidth);
            ++j;
        }
    }

    final boolean contains(int px, int py) {
        int arrowWidth = Game.sprites[this.fontIndex].getFrameWidth(36);
        // The hit box spans the widest item plus both arrows and both margins; width - totalWidth
        // is computed before the shift. Example: width 120, maxItemWidth 60, arrowWidth 8 and
        // margin 4 give totalWidth 84 and left = x + 18.
        int totalWidth = this.maxItemWidth + (arrowWidth << 1) + (this.margin << 1);
        int left;
        if (this.prefix == null) {
            left = this.x + (this.width - totalWidth >> 1);
        } else {
            left = this.x + (this.width >> 1);
        }
        if (px >= left && px <= left + totalWidth && py >= this.y && py <= this.y + this.height) {
            return true;
        }
        return false;
    }

    @Override
    final void onPointerReleased(Widget widget, int px, int py) {
        // Acts only in the release touch mode.
        if (KeyState.touchMode != KeyState.TOUCH_RELEASE) return;
        int arrowWidth = Game.sprites[this.fontIndex].getFrameWidth(36);
        int totalWidth = this.maxItemWidth + (arrowWidth << 1) + (this.margin << 1);
        int left;
        if (this.prefix == null) {
            left = this.x + (this.width - totalWidth >> 1);
        } else {
            left = this.x + (this.width >> 1);
        }
        // Tapping the left half steps back, anything else steps forward
        if (px >= left && px <= left + (totalWidth >> 1)) {
            this.stepBack(widget);
            return;
        }
        this.stepForward(widget);
    }

    private void stepForward(Widget widget) {
        // Ignores a step within 250 of the previous one; stepping past the last item wraps to 0.
        if (Game.currentTime - this.lastChangeTime <= 250L) return;
        ++this.selectedIndex;
        if (this.selectedIndex >= this.items.length) {
            this.selectedIndex = 0;
        }
        if (this.listenerId != -1) {
            widget.fire(this, this.listenerId);
        }
        this.lastChangeTime = Game.currentTime;
        this.rightHeld = true;
        this.dirty = true;
    }

    private void stepBack(Widget widget) {
        // Uses the same 250 wait; stepping below 0 wraps to the last item.
        if (Game.currentTime - this.lastChangeTime <= 250L) return;
        --this.selectedIndex;
        if (this.selectedIndex < 0) {
            this.selectedIndex = this.items.length - 1;
        }
        if (this.listenerId != -1) {
            widget.fire(this, this.listenerId);
        }
        this.lastChangeTime = Game.currentTime;
        this.leftHeld = true;
        this.dirty = true;
    }

    @Override
    final void onKeys(Widget widget) {
        if (Game.currentTime - this.lastChangeTime <= 250L) return;
        // Down, soft key or select step forward, and up steps back; clearKeys consumes the press
        // so it is not handled again.
        if (KeyState.downPressed || KeyState.softKeyPressed || KeyState.selectPressed) {
            KeyState.clearKeys();
            this.stepForward(widget);
            return;
        }
        if (!KeyState.upPressed) return;
        KeyState.clearKeys();
        this.stepBack(widget);
    }

    @Override
    final void update() {
        // Drops the pressed-arrow look once more than 250 has passed since the last step, and
        // marks the item for repaint.
        if ((!this.leftHeld && !this.rightHeld) || Game.currentTime - this.lastChangeTime <= 250L) return;
        this.leftHeld = false;
        this.rightHeld = false;
        this.dirty = true;
    }

    @Override
    final void paint(GraphicsContext g2, int transX, int transY) {
        transX = this.x + transX;
        transY = this.y + transY;
        Sprite sprite = Game.sprites[this.fontIndex];
        int arrowWidth = sprite.getFrameWidth(36);
        int arrowHeight = sprite.getFrameHeight(36);
        int contentX = 0;
        if (this.prefix != null) {
            this.prefix.drawLines(g2, transX, transY, 0, 0, 2);
            contentX = this.width >> 1;
        }
        // Frame 37 draws a held arrow and frame 36 a normal one.
        if (this.leftHeld) {
            sprite.frameIndex = 37;
        } else {
            sprite.frameIndex = 36;
        }
        sprite.transform = 0;
        // Centres the arrow vertically against the selected item's line offset.
        sprite.posY = transY + (this.items[this.selectedIndex].getLineOffset(0, 0) - arrowHeight >> 1);
        if (this.prefix == null) {
            // Without a prefix, the left arrow sits one margin and one arrow width left of the
            // centred item; with a prefix, it starts at the middle.
            sprite.posX = transX + (this.width - this.maxItemWidth >> 1) - arrowWidth - this.margin;
        } else {
            sprite.posX = transX + contentX;
        }
        sprite.paint(g2);
        if (this.rightHeld) {
            sprite.frameIndex = 37;
        } else {
            sprite.frameIndex = 36;
        }
        sprite.transform = 2;
        // Moves to the right arrow's position: the widest item plus both arrows and both margins,
        // less one. Example: maxItemWidth 60, arrowWidth 8 and margin 4 move it 83 pixels.
        sprite.posX += this.maxItemWidth + (arrowWidth << 1) + (this.margin << 1) - 1;
        sprite.paint(g2);
        if (this.prefix == null) {
            this.items[this.selectedIndex].drawLines(g2, transX + (this.width - this.maxItemWidth >> 1), transY, 0, 0, 0);
            return;
        }
        this.items[this.selectedIndex].drawLines(g2, transX + contentX + arrowWidth + this.margin, transY, 0, 0, 0);
    }

    @Override
    final void paintCursor(GraphicsContext g2, int transX, int transY) {
        transX = this.x + transX;
        transY = this.y + transY;
        int arrowWidth = Game.sprites[this.fontIndex].getFrameWidth(36);
        // The cursor box is four arrow widths wider than the widest item, and it is padded by the
        // corner frame width plus one pixel on each side.
        int boxWidth = this.maxItemWidth + (arrowWidth << 2);
        int corner = RotaryKnob.widthOf(this.fontIndex);
        if (this.prefix == null) {
            RotaryKnob.drawBox(g2, transX + (this.width - boxWidth >> 1) - corner - 1, transY - 1, boxWidth + (corner << 1) + 2, this.height + 2, this.fontIndex);
            return;
        }
        // With a prefix, the box reaches left from the middle so that it also covers the prefix's
        // first line and its margin.
        RotaryKnob.drawBox(g2, transX + (this.width >> 1) - this.margin - this.prefix.getFirstLineWidth(0) - corner - 1, transY - 1, this.prefix.getFirstLineWidth(0) + this.margin + (corner << 1) + boxWidth + 1, this.height + 2, this.fontIndex);
    }
}
