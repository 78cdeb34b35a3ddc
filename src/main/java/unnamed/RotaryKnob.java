/*
 * Draws a dial sprite whose frame and orientation follow a continuous angle, and provides static
 * helpers that draw the cornered cursor box used by menu items. Each quarter turn is split into
 * segmentCount frames. drawAt snaps the angle to the nearest segment, picks one of four sprite
 * transforms for the quadrant, and picks one of three frame bases from a level value.
 */
package unnamed;

public class RotaryKnob {
    public Sprite gauge;
    private int originX;
    private int middleX;
    private int baseX;
    private int segmentCount;
    public float angle;
    private float startOffset;
    private float segmentAngle;
    private int quadrant;
    private int segmentIndex;

    public RotaryKnob(Sprite gauge, int originX, int segmentCount) {
        // Uses originX for all three frame bases, with no start offset.
        this(gauge, originX, segmentCount, originX, originX, 0.0f);
    }

    public RotaryKnob(Sprite gauge, int originX, int segmentCount, int middleX, int baseX, float startOffset) {
        this.gauge = gauge;
        this.originX = originX;
        this.middleX = middleX;
        this.baseX = baseX;
        this.segmentCount = segmentCount;

        this.angle = 0.0f;
        // The angle covered by one frame is a quarter turn divided by segmentCount.
        this.segmentAngle = 1.5707964f / (float) segmentCount;
        this.startOffset = startOffset;
    }

    public final void drawAt(GraphicsContext g2, int x, int y, int level) {
        // Normalises the public angle field into 0..2π in place.
        while (angle < 0.0f) {
            angle += 6.2831855f;
        }
        while (angle > 6.2831855f) {
            angle -= 6.2831855f;
        }

        // Snap to nearest segment boundary
        float angleCeil = (float) (Math.ceil((angle + startOffset) / segmentAngle) * (double) segmentAngle);
        float angleFloor = (float) (Math.floor((angle + startOffset) / segmentAngle) * (double) segmentAngle);
        // Example: segmentCount 4 gives a segmentAngle of about 0.3927, so an angle of 1.0 lies
        // between 0.785 and 1.178 and snaps to the nearer value, 1.178.
        float snappedAngle = Math.abs(angle + startOffset - angleCeil) < Math.abs(angle + startOffset - angleFloor) ? angleCeil : angleFloor;

        while (snappedAngle < 0.0f) {
            snappedAngle += 6.2831855f;
        }
        while (snappedAngle > 6.2831855f) {
            snappedAngle -= 6.2831855f;
        }

        float indexCeil = (float) Math.ceil(snappedAngle / segmentAngle);
        float indexFloor = (float) Math.floor(snappedAngle / segmentAngle);
        // Gives the nearest segment number over the whole turn: 1.178 gives 3, and an angle of 2.0
        // snaps to 1.963 and gives 5.
        this.segmentIndex = (int) (Math.abs(indexCeil - snappedAngle / segmentAngle) < Math.abs(indexFloor - snappedAngle / segmentAngle) ? indexCeil : indexFloor);

        this.quadrant = 1;
        // Each full segmentCount moves to the next quadrant, and quadrant 4 wraps back to 1; with
        // 4 segments, index 5 becomes index 1 in quadrant 2.
        while (this.segmentIndex >= this.segmentCount) {
            this.segmentIndex -= this.segmentCount;
            ++this.quadrant;
            if (this.quadrant > 4) {
                this.quadrant = 1;
            }
        }

        if (this.quadrant == 1) {
            this.gauge.transform = 0;
        } else if (this.quadrant == 2) {
            this.gauge.transform = 6;
        } else if (this.quadrant == 3) {
            this.gauge.transform = 3;
        } else {
            this.gauge.transform = 5;
        }

        // A level above 70 uses the originX frames, a level above 30 uses middleX, and anything
        // else uses baseX.
        if (level > 70) {
            this.gauge.frameIndex = this.originX + this.segmentIndex;
        } else if (level > 30) {
            this.gauge.frameIndex = this.middleX + this.segmentIndex;
        } else {
            this.gauge.frameIndex = this.baseX + this.segmentIndex;
        }

        this.gauge.posX = x;
        this.gauge.posY = y;
        this.gauge.paint(g2);
    }

    public RotaryKnob() {
    }

    public static int widthOf(int fontIndex) {
        return Game.sprites[fontIndex].getFrameWidth(42);
    }

    /**
     * Draws corner frame 42 at the top and frame 43 at the bottom, with transform 0 on the left
     * and transform 2 on the right, then joins them with lines in the font's cursor colour, inset
     * by the corner width.
     */
    public static void drawBox(GraphicsContext g2, int x, int y, int w, int h, int fontIndex) {
        int corner = RotaryKnob.widthOf(fontIndex);
        Sprite sprite = Game.sprites[fontIndex];
        sprite.frameIndex = 42;
        sprite.transform = 0;
        sprite.posX = x;
        sprite.posY = y;
        sprite.paint(g2);
        sprite.frameIndex = 43;
        sprite.posY = y + h - 1;
        sprite.paint(g2);
        sprite.frameIndex = 42;
        sprite.transform = 2;
        sprite.posX = x + w - 1;
        sprite.posY = y;
        sprite.paint(g2);
        sprite.frameIndex = 43;
        sprite.posY = y + h - 1;
        sprite.paint(g2);
        g2.setColor(StringKeys.cursorColors[fontIndex]);
        g2.drawLine(x + corner, y, x + w - corner - 1, y);
        g2.drawLine(x + w - 1, y + corner, x + w - 1, y + h - corner - 1);
        g2.drawLine(x + w - corner - 1, y + h - 1, x + corner, y + h - 1);
        g2.drawLine(x, y + h - corner - 1, x, y + corner);
    }
}
