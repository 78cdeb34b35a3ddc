/*
 * Shows wrapped text inside a framed box ten lines tall and scrolls it a line at a time by keys or
 * by dragging. layout wraps the text and sizes the box. It must run before paint or scrolling,
 * since it sets totalItems and lastVisible. Every scroll step then calls updateRange to keep
 * lastVisible in step with scrollOffset. The dragging flag is shared by key and pointer handling
 * and gates downward scrolling. When the text has more lines than fit, a scroll bar is drawn down
 * the right side.
 */
package unnamed;

public final class ScrollBar extends MenuItem2
{

    private WrappedText      content         = null;
    private int     visibleItems    = 0;
    private int     align           = 0;
    private int     totalItems      = 0;
    /**
     * Index of the first line drawn; lastVisible is the last one, clamped to the final line.
     */
    private int     scrollOffset    = 0;
    private int     lastVisible     = 0;
    /**
     * Must be set for moveDown to scroll; moveUp at the top and moveDown on the last page clear
     * it.
     */
    private boolean dragging        = false;
    /**
     * Touch Y at which the current drag last counted a line; it moves by one line height per line
     * scrolled.
     */
    private int     dragStartY      = 0;

    /**
     * The arrowIndex, numVisible and thumb arguments are not used: ten visible lines and a
     * text align of 1 are always set here.
     */
    public ScrollBar( WrappedText text, int arrowIndex, int numVisible, int thumb )
    {
        content = text;
        visibleItems = 10;
        align = 1;
        fontIndex = 0;
        focusable = true;
        active = true;
    }

    final void layout( int width )
    {
        super.width = width;
        // tmp, the width of corner frame 27, serves as the border size: half of it insets the text
        // on each side.
        int tmp = Game.sprites[ fontIndex ].getFrameWidth( 27 );
        content.layout( super.width - tmp );
        // Height covers the first ten lines plus one border; it is taken from this first wrap and
        // kept after any rewrap.
        height = content.getLineOffset( 0, visibleItems - 1 ) + tmp;

        totalItems = content.lines.length;
        if( totalItems > visibleItems )
        {
            // Too many lines for the box: rewrap narrower to leave room for the scroll bar and a
            // further half border. That can add lines, so the count is read again.
            content.layout( super.width - tmp - ( tmp >> 1 ) - Icons.scrollBarWidth( fontIndex ) );
            totalItems = content.lines.length;
        }
        updateRange();
    }

    private void updateRange()
    {
        // Example: offset 3 with ten visible lines gives 12, which is clamped to 7 when the text
        // has only eight lines.
        lastVisible = scrollOffset + ( visibleItems - 1 );
        if( lastVisible > totalItems - 1 )
        {
            lastVisible = totalItems - 1;
        }
    }

    final void moveUp()
    {
        // A negative offset jumps to the last full page, or to 0 if everything fits.
        if( scrollOffset < 0 )
        {
            if( totalItems > visibleItems )
            {
                scrollOffset = totalItems - visibleItems;
            }
            else
            {
                scrollOffset = 0;
            }
            dragging = true;
            updateRange();
            dirty = true;
        }
        else if( scrollOffset > 0 )
        {
            scrollOffset--;
            updateRange();
            dirty = true;
        }
        else
        {
            // Already at the top: clearing dragging makes the next moveDown arm instead of scroll.
            dragging = false;
        }
    }

    /**
     * Scrolls only while armed, and reaching the last page disarms. A call while disarmed just
     * arms, so after moveUp hits the top it takes two moveDown calls to move one line.
     */
    final void moveDown()
    {
        if( scrollOffset < 0 )
        {
            scrollOffset = 0;
            updateRange();
            dirty = true;
        }
        else if( dragging )
        {
            if( scrollOffset + visibleItems < totalItems )
            {
                scrollOffset++;
                updateRange();
                dirty = true;
            }
            else
            {
                dragging = false;
            }
        }
        else
        {
            dragging = true;
        }
    }

    final boolean canMoveUp()
    {
        if( scrollOffset > 0 )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    final boolean canMoveDown()
    {
        // False for a negative offset as well as on the last page.
        if( scrollOffset >= 0 && scrollOffset + visibleItems < totalItems )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    final boolean contains( int tX, int tY )
    {
        // Strict comparisons, so points on the border edges count as outside.
        if( tX > x &&
                tX < x + super.width &&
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

    final void onPointerPressed( Widget listener, int tX, int tY )
    {
        // A release arms downward scrolling.
        if( KeyState.touchMode == KeyState.TOUCH_RELEASE )
        {
            dragging = true;
        }
    }

    final void onPointerReleased( Widget listener, int tX, int tY )
    {
        if( KeyState.touchMode == KeyState.TOUCH_PRESS )
        {
            // A press records where the drag starts.
            dragStartY = KeyState.touchY;
        }
        else if( KeyState.touchMode == KeyState.TOUCH_DRAG )
        {
            int lineYOffset = content.getLineOffset( 0, 0 );
            // Whole lines dragged upward scroll down. E.g. line height 12, start 100, touch 70
            // gives 2 moveDown calls and leaves dragStartY at 76, so the 6-pixel remainder carries
            // into the next event.
            int numLines = ( dragStartY - KeyState.touchY ) / lineYOffset;
            for( int i = 0; i < numLines; i++ )
            {
                moveDown();
                dragStartY -= lineYOffset;
            }
            // Integer division truncates toward zero, so after the first loop this is 0 unless the
            // finger moved down by at least one line.
            numLines = ( KeyState.touchY - dragStartY ) / lineYOffset;
            for( int i = 0; i < numLines; i++ )
            {
                moveUp();
                dragStartY += lineYOffset;
            }
        }
    }

    final void paint( GraphicsContext g, int x, int y )
    {
        x += this.x;
        y += this.y;

        int rawHeight = content.getHeight();

        int area = Game.sprites[ fontIndex ].getFrameWidth( 27 );

        Game.sprites[ fontIndex ].frameIndex = 27;
        Game.sprites[ fontIndex ].transform = 0;
        // Corners: frame 27 at the top and 28 at the bottom on the left, then both mirrored
        // (transform 2) on the right; each bottom piece sits height - 1 below its top.
        Game.sprites[ fontIndex ].posX = x;
        Game.sprites[ fontIndex ].posY = y;
        Game.sprites[ fontIndex ].paint( g );

        Game.sprites[ fontIndex ].frameIndex = 28;
        Game.sprites[ fontIndex ].posY += height - 1;
        Game.sprites[ fontIndex ].paint( g );

        Game.sprites[ fontIndex ].frameIndex = 27;
        Game.sprites[ fontIndex ].transform = 2;
        Game.sprites[ fontIndex ].posX = x + super.width - 1;
        Game.sprites[ fontIndex ].posY = y;
        Game.sprites[ fontIndex ].paint( g );

        Game.sprites[ fontIndex ].frameIndex = 28;
        Game.sprites[ fontIndex ].posY += height - 1;
        Game.sprites[ fontIndex ].paint( g );

        // Three rectangles fill the space between the corners: a top strip, the full-width middle
        // and a bottom strip. The strips are inset by the corner width where the corners sit.
        g.setColor( StringKeys.BOX_COLORS[ fontIndex ] );
        g.fillRect( x + area, y, super.width - ( area << 1 ), area );
        g.fillRect( x, y + area, super.width, height - ( area << 1 ) );
        g.fillRect( x + area, y + height - area, super.width - ( area << 1 ), area );

        if( totalItems > visibleItems )
        {
            // Thumb position in percent; e.g. offset 5 of 30 lines with 10 visible gives 5 * 100 /
            // 20 = 25. The divisor is positive because this branch needs more lines than fit.
            Icons.drawScrollBar( g,
                    ( x + super.width - ( area >> 1 ) - Icons.scrollBarWidth( fontIndex ) ),
                    ( y + ( area >> 1 ) ),
                    content.getHeight(),
                    content.getLineOffset( 0, visibleItems - 1 ),
                    ( scrollOffset * 100 ) / ( totalItems - visibleItems ),
                    fontIndex );
        }

        // Text that fits is centred vertically; longer text starts half a border below the top.
        // Lines scrollOffset through lastVisible are drawn.
        content.drawLines( g,
                x + ( area >> 1 ), rawHeight <= height ? y + ( ( height - rawHeight ) >> 1 ) : y + ( area >> 1 ),
                scrollOffset, lastVisible, align );
    }

    final void paintCursor( GraphicsContext g, int x, int y )
    {
        // Focus box drawn one pixel outside the widget on every side.
        RotaryKnob.drawBox( g, x + this.x - 1, y + this.y - 1, super.width + 2, height + 2, fontIndex );
    }
}
