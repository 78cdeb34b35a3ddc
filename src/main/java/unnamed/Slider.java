/*
 * Draws a captioned button from a left cap, a tiled middle and a mirrored right cap. It sends its
 * index to the listener when tapped, or when select or a soft key is pressed during its onKeys.
 */
package unnamed;

public final class Slider extends MenuItem2
{

    private WrappedText caption = null;
    private int index = 0;
    private int capWidth = 0;
    private int spacing = 0;

    public Slider( WrappedText text, WrappedText lbl, int index, int fontIndex )
    {
        caption = text;
        label = lbl;
        this.index = index;
        this.fontIndex = fontIndex;

        Sprite image = Game.sprites[ fontIndex ];
        height = image.getFrameHeight( 32 );
        capWidth = image.getFrameWidth( 31 );
        spacing = image.getFrameWidth( 32 );
        // Initial width fits the caption's first line between the two caps.
        width = caption.getFirstLineWidth( 0 ) + ( capWidth << 1 );
        focusable = true;
        active = false;
    }

    final void layout( int width )
    {
        // The caption wraps to the space between the caps; the stored width is not changed here.
        caption.layout( width - ( capWidth << 1 ) );
    }

    final boolean contains( int tX, int tY )
    {
        // Strict comparisons, so the edges do not count as inside.
        if( tX > x &&
                tX < x + width &&
                tY > y &&
                tY < y + height )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    final void onPointerReleased( Widget listener, int tX, int tY )
    {
        if( KeyState.touchMode == KeyState.TOUCH_RELEASE )
        {
            listener.fire( this, index );
        }
    }

    final void onKeys( Widget listener )
    {
        if( KeyState.softKeyPressed || KeyState.selectPressed )
        {
            // Keys are cleared before firing so the listener does not see the same press.
            KeyState.clearKeys();
            listener.fire( this, index );
        }
    }

    final void paint( GraphicsContext g, int x, int y )
    {
        x += this.x;
        y += this.y;

        Sprite image = Game.sprites[ fontIndex ];
        image.frameIndex = 31;
        image.transform = 0;
        image.posX = x;
        image.posY = y;
        image.paint( g );

        // count - 1 middle tiles from the left cap, then one tile aligned to the right cap. E.g.
        // width 100, cap 10, tile 16 give 80 / 16 + 1 = 6: five tiles from x + 10 and the last at
        // x + 74.
        int count = ( width - ( capWidth << 1 ) ) / spacing + 1;
        image.frameIndex = 32;
        image.posX += capWidth;
        for( int i = 0; i < count - 1; i++ )
        {
            image.paint( g );
            image.posX += spacing;
        }
        image.posX = x + width - capWidth - spacing;
        image.paint( g );

        image.frameIndex = 31;
        image.transform = 2;
        image.posX = x + width - 1;
        image.paint( g );

        // The caption is centred vertically by its first line's height and drawn with align 1.
        caption.drawLines( g,
                x + capWidth, y + ( ( height - caption.getLineOffset( 0, 0 ) ) >> 1 ),
                0, 0, 1 );
    }

    /**
     * Only the two top corners of the focus frame are drawn, one pixel outside the widget, with
     * the right one mirrored.
     */
    final void paintCursor( GraphicsContext g, int x, int y )
    {
        // top-left
        Game.sprites[ fontIndex ].frameIndex = 69;
        Game.sprites[ fontIndex ].transform = 0;
        Game.sprites[ fontIndex ].posX = x + this.x - 1;
        Game.sprites[ fontIndex ].posY = y + this.y - 1;
        Game.sprites[ fontIndex ].paint( g );

        // top-right
        Game.sprites[ fontIndex ].transform = 2;
        Game.sprites[ fontIndex ].posX = x + this.x - 1 + width + 2;
        Game.sprites[ fontIndex ].paint( g );
    }
}
