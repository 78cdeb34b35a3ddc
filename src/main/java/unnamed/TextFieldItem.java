/*
 * A menu item that shows an editable value as a bar built from frames of the font sprite, with an
 * optional prefix label taking the left half. Pressing the soft key or releasing a touch opens a
 * TextInputForm. update then polls the form and, once it is submitted, copies its text into value,
 * lays it out again and marks the item dirty. A prefix whose first line is empty is treated as
 * absent throughout.
 */
package unnamed;

public final class TextFieldItem extends MenuItem2 {
    private TextInputForm input = null;
    private WrappedText prefix = null;
    public WrappedText value = null;

    public TextFieldItem(final WrappedText pPrefix, final WrappedText pValue, final String pTitle, final int pMaxSize, final byte pInputMode, final WrappedText pLabel, final int pId) {
        label = pLabel;
        prefix = pPrefix;
        value = pValue;
        fontIndex = 0;
        input = new TextInputForm(pTitle,"",pMaxSize,pInputMode);
        // The item is as tall as the middle bar frame.
        height = Game.sprites[0].getFrameHeight(30);
        focusable = true;
        active = false;
    }
    public final void setText(final String pText) {
        // Keeps the shown value and the form's text in step; the form picks up the text on its
        // next show.
        value.setText(pText);
        input.setText(pText);
    }

    void layout(final int pWidth) {
        width = pWidth;
        final int itemWidth = Game.sprites[fontIndex].getFrameWidth(30);
        // The value gets the field width less two middle cells. For example, width 200 and cell
        // width 10 leave 180, or 100 - 20 = 80 with a prefix, which itself gets half the width
        // less one space.
        if(prefix == null || prefix.getFirstLineWidth(0) == 0)
            value.layout(width - (itemWidth << 1));
        else {
            prefix.layout((width >> 1) - prefix.getMetrics().spaceWidth);
            value.layout((width >> 1) - (itemWidth << 1));
        }
    }

    boolean contains(final int pX, final int pY) {
        if(prefix == null || prefix.getFirstLineWidth(0) == 0) {
            // Strict bounds, so edge pixels do not count; with a prefix, only the right half
            // responds.
            if(pX > x && pX < x + width && pY > y && pY < y + height) return true;
            return false;
        } else {
            if(pX > x + (width >> 1) && pX < x + width && pY > y && pY < y + height) return true;
            return false;
        }
    }
    void onPointerReleased(final Widget pWidget, final int pX, final int pY) {
        if(KeyState.touchMode == KeyState.TOUCH_RELEASE)
            input.show();
    }
    void onKeys(final Widget pWidget) {
        if(KeyState.softKeyPressed) {
            KeyState.clearKeys();
            input.show();
        }
    }
    void update() {
        // getText also clears the submitted flag, so each submission is applied once.
        if(input.isSubmitted()) {
            value.setText(input.getText());
            final int itemWidth = Game.sprites[fontIndex].getFrameWidth(30);
            if(prefix == null || prefix.getFirstLineWidth(0) == 0)
                value.layout(width - (itemWidth << 1));
            else
                value.layout((width >> 1) - (itemWidth << 1));

            dirty = true;
        }
    }
    void paint(final GraphicsContext pG, final int pX, final int pY) {
        final int px = x + pX; final int py = y + pY;

        Sprite sprite = null;
        // Frame 29 is the end cap (width side) and frame 30 is the repeated middle cell (width
        // cellSize).
        final int side = (sprite = Game.sprites[fontIndex]).getFrameWidth(29);
        final int cellSize = sprite.getFrameWidth(30);
        int offset = 0;
        if(prefix != null && prefix.getFirstLineWidth(0) != 0) {
            offset = width >> 1;
            prefix.draw(pG, px, py + ((height - prefix.getLineOffset(0,0)) >> 1), 2);
        }

        sprite.frameIndex = 29;
        sprite.transform = 0;
        sprite.posX = px + offset; sprite.posY = py;
        sprite.paint(pG);

        final int fieldWidth = prefix == null || prefix.getFirstLineWidth(0) == 0 ? width - (side << 1) : (width >> 1) - (side << 1);
        // Example: fieldWidth 176 and cellSize 10 give j = 18. So 17 cells are drawn left to
        // right, covering 170 pixels, and one more is placed flush with the right end to fill the
        // remaining 6.
        final int j = fieldWidth / cellSize + 1;
        sprite.frameIndex = 30;
        sprite.posX += side;
        for(int i=0; i<j-1; i++) {
            sprite.paint(pG);
            sprite.posX += cellSize;
        }
        // last middle segment is aligned against the right end
        sprite.posX = px + width - side - cellSize;
        sprite.paint(pG);

        sprite.frameIndex = 29;
        // The right cap reuses frame 29 with transform 2, placed at the item's last pixel column.
        sprite.transform = 2;
        sprite.posX = px + width - 1;
        sprite.paint(pG);

        // Text starts one cell in from the left of the field and is offset down by (height -
        // getLineOffset(0,0)) / 2.
        value.drawLines(pG, px + offset + cellSize, py + ((height - value.getLineOffset(0,0)) >> 1),0,0,0);
    }
    void paintCursor(final GraphicsContext pG, final int pX, final int pY) {
        if(prefix == null || prefix.getFirstLineWidth(0) == 0) {
            // The focus box sits one pixel outside the area that contains() accepts.
            RotaryKnob.drawBox(pG, x + pX - 1, y + pY - 1, width + 2, height + 2, fontIndex);
        } else {
            final int offset = width >> 1;
            RotaryKnob.drawBox(pG, x + pX + offset - 1, y + pY - 1, width - offset + 2, height + 2, fontIndex);
        }
    }
}
