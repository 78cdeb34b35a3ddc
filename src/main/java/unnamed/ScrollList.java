/*
 * Full-screen menu that shows a centred, framed column of text items with scroll arrows above and
 * below, and reports choices to a listener widget. addItem wraps each string to the screen width,
 * grows the arrays in steps of ten and adds a visible row while the box still fits. update handles
 * touch (tap to choose, drag to highlight, tap the arrows or the bottom-left button) or else
 * defers to the soft-key bar. Left and right keys move the selection through scrollUp and
 * scrollDown. While popup is set it takes the input and is drawn over a shade, with this list as
 * its listener via fire.
 */
package unnamed;

public final class ScrollList extends Widget
{

    private Widget  listener        = null;
    private Assets  source          = null;
    private WrappedText[]   items           = null;
    private int[]   itemValues      = null;
    /**
     * Number of used slots in items and itemValues; the arrays may be longer.
     */
    private int     itemCount       = 0;
    /**
     * Rows the box shows. addItem adds at most one per item while the box fits, so this never
     * exceeds itemCount.
     */
    private int     visibleRows     = 0;
    /**
     * Index of the item in the top row.
     */
    private int     firstVisible    = 0;
    private int     selected        = 0;
    private Cursor  softKeys        = null;
    private WrappedText      arrow           = null;
    /**
     * Time of the last accepted scroll step. Steps closer than 250 apart are ignored, and arrow
     * highlights clear after 125.
     */
    private long    lastScrollTime  = 0;
    /**
     * Set by a scroll step so paint draws the pressed arrow frame until update clears it.
     */
    private boolean scrollingUp     = false;
    private boolean scrollingDown   = false;
    public MenuItem popup           = null;
    private int     boxWidth        = 0;
    /**
     * Value sent by the touch-mode corner button; -1 until setPendingValue runs.
     */
    private int     pendingValue    = -1;

    public ScrollList( Widget listener, Assets source, int fontIndex )
    {
        // Covers the whole screen. Without touch, the soft-key bar's height is taken off the
        // bottom and a Cursor bar is created. In touch mode softKeys stays null, and each use of
        // it here is guarded by Config.touchMode.
        super( 0, 0, Config.screenWidth, Config.screenHeight, fontIndex );

        this.listener = listener;
        this.source = source;

        items = new WrappedText[ 10 ];
        itemValues = new int[ 10 ];

        if( !Config.touchMode )
        {
            height -= Cursor.getBarHeight( fontIndex );
            softKeys = new Cursor( this );
        }
        arrow = new WrappedText( source, StringKeys.ARROW );
    }

    public final void addItem( int string, int value )
    {
        // Full: grow both parallel arrays by ten and copy the used slots.
        if( itemCount == items.length )
        {
            final int newLength = items.length + 10;
            final WrappedText[] newItems = new WrappedText[ newLength ];
            final int[] newValues = new int[ newLength ];
            System.arraycopy( items, 0, newItems, 0, items.length );
            System.arraycopy( itemValues, 0, newValues, 0, itemValues.length );
            items = newItems;
            itemValues = newValues;
        }
        items[itemCount] = new WrappedText( source, string );
        // Each item is wrapped to the widget width, which is also the width at which items are
        // drawn.
        items[itemCount].layout( width );
        itemValues[itemCount] = value;
        itemCount++;

        //Set up the soft keys for the first item
        if( itemCount == 1 && !Config.touchMode )
        {
            // Without touch, the first item's value goes to the left and centre soft keys; scroll
            // steps update them later.
            softKeys.setLeftSoftKey( arrow, value );
            softKeys.setCenterSoftKey( new WrappedText( source, -1 ), value );
        }

        final int rowHeight = Game.sprites[ spriteIndex ].getFrameHeight( 16 );
        final int gap1 = Game.sprites[ spriteIndex ].getFrameHeight( 14 );
        final int gap2 = Game.sprites[ spriteIndex ].getFrameHeight( 20 );
        // Height the box would need with one more row: the rows plus the top and bottom edge
        // pieces. E.g. rows of 20, edges of 4 each, height 300 and arrows of 10 give a limit of
        // 260. Rows then grow while visibleRows * 20 + 28 <= 260, stopping at 12.
        final int scaledHeight = visibleRows * rowHeight + gap1 + gap2 + rowHeight;
        if( scaledHeight <= height - ( Game.sprites[ spriteIndex ].getFrameHeight( 11 ) << 2 ) )
        {
            ++visibleRows;
        }
        // boxWidth is the width of the item box: the widest first line among all items, recomputed
        // over every item on each add.
        boxWidth = 0;
        for( int i = 0; i < itemCount; i++ )
        {
            if( items[ i ].getFirstLineWidth( 0 ) > boxWidth )
            {
                boxWidth = items[ i ].getFirstLineWidth( 0 );
            }
        }
        // Plus a quarter for margin, e.g. a widest line of 80 gives 100.
        boxWidth += ( boxWidth >> 2 );
    }

    public final void setPendingValue( int string, int value )
    {
        // Touch mode keeps the value for the bottom-left button; otherwise it becomes the right
        // soft key, with its text.
        if( Config.touchMode )
        {
            pendingValue = value;
        }
        else
        {
            softKeys.setRightSoftKey( new WrappedText( string ), value );
        }
    }

    public final void update()
    {
        // An open popup receives touch input alone; the list neither scrolls nor reads keys. popup
        // is tested again after handleTouch before it is asked about repainting.
        if( popup != null )
        {
            popup.handleTouch();
            if( popup != null && popup.needsRepaint() )
            {
                requestRepaint();
            }
        }

        else
        {
            if( Config.touchMode )
            {
                if( KeyState.touchMode == KeyState.TOUCH_RELEASE )
                {
                    final Sprite s = Game.sprites[ spriteIndex ];
                    // A release inside the bottom-left button, sized by frame 52, sends
                    // pendingValue to the listener.
                    if( KeyState.touchX <= x + s.getFrameWidth( 52 )
                            && ( KeyState.touchY >= y + height - s.getFrameHeight( 52 ) ) )
                    {
                        listener.fire( this, pendingValue );
                    }

                    if( ( KeyState.touchX >= x && KeyState.touchX <= x + width &&
                            KeyState.touchY >= y && KeyState.touchY <= y + height ) )
                    {
                        final int w = Game.sprites[ spriteIndex ].getFrameWidth( 16 );
                        // The tap column is the box plus one row-frame width on each side,
                        // centred. Because shift binds looser than minus, this is x + (width -
                        // boxWidth - 2w) / 2.
                        int xOffset = x + ( width - boxWidth - ( w << 1 ) >> 1 );
                        if( ( KeyState.touchX >= xOffset &&
                                KeyState.touchX <= xOffset + boxWidth + ( w << 1 ) ) )
                        {
                            boolean found = false;
                            int rowHeight = Game.sprites[ spriteIndex ].getFrameHeight( 16 );
                            int arrowHeight = Game.sprites[ spriteIndex ].getFrameHeight(
                                    11 );
                            // Top of the up-arrow band: the rows plus one band above and one
                            // below, centred below three arrow heights and above one. E.g. arrow
                            // 10, height 300, 5 rows of 20 give 30 + (260 - 140) / 2 = 90.
                            int yOffset = arrowHeight * 3 + ( ( height - ( arrowHeight << 2 ) ) - ( ( visibleRows + 2 ) * rowHeight ) >> 1 );
                            yOffset = KeyState.touchY - y - yOffset;
                            // Inside the first band it is the up arrow; otherwise the touch steps
                            // down one band per row. With the numbers above, a touch 125 below y
                            // is 35 into the area, which is 15 into row 0. A touch 215 below y is
                            // 125 in, past all five rows and 5 into the band after the last, so it
                            // scrolls down.
                            if( yOffset < 0 || yOffset > rowHeight )
                            {
                                yOffset -= rowHeight;
                                for( int i = 0; i < visibleRows && !found; i++ )
                                {
                                    if( yOffset >= 0 && yOffset <= rowHeight )
                                    {
                                        //Pressing the items changes the current selection...
                                        selected = firstVisible + i;
                                        // A tapped row becomes selected and its value is fired at
                                        // once.
                                        listener.fire( this, itemValues[ selected ] );
                                        found = true;
                                    }
                                    yOffset -= rowHeight;
                                    if( i == visibleRows - 1 && yOffset >= 0 && yOffset <= rowHeight )
                                    {
                                        scrollDown();
                                    }
                                }
                            }
                            else
                            {
                                scrollUp();
                            }
                        }
                    }
                }
                // Dragging over a row only moves the highlight; nothing is fired and the arrow
                // bands are ignored.
                if( KeyState.touchMode == KeyState.TOUCH_DRAG && KeyState.touchX >= x && KeyState.touchX <= x + width &&
                        KeyState.touchY >= y && KeyState.touchY <= y + height )
                {
                    final int w = Game.sprites[ spriteIndex ].getFrameWidth( 16 );
                    final int xOffset = x + ( width - boxWidth - ( w << 1 ) >> 1 );
                    if( ( KeyState.touchX >= xOffset &&
                            KeyState.touchX <= xOffset + boxWidth + ( w << 1 ) ) )
                    {
                        final int rowHeight = Game.sprites[ spriteIndex ].getFrameHeight( 16 );
                        final int arrowHeight = Game.sprites[ spriteIndex ].getFrameHeight(
                                11 );
                        int yOffset = arrowHeight * 3 + ( ( height - ( arrowHeight << 2 ) ) - ( ( visibleRows + 2 ) * rowHeight ) >> 1 );
                        yOffset = KeyState.touchY - y - yOffset;
                        if( yOffset < 0 || yOffset > rowHeight )
                        {
                            yOffset -= rowHeight;
                            for( int i = 0; i < visibleRows; i++ )
                            {
                                if( yOffset >= 0 && yOffset <= rowHeight )
                                {
                                    //Pressing the items changes the current selection...
                                    selected = firstVisible + i;
                                    requestRepaint();
                                    break;
                                }
                                yOffset -= rowHeight;
                            }
                        }
                    }
                }
                // Marks the touch event as consumed so it is handled only once.
                KeyState.touchMode = KeyState.TOUCH_NONE;
            }
            else
            {
                softKeys.update();
            }

            // Left steps the selection up and right steps it down.
            if( KeyState.leftPressed )
            {
                scrollUp();
            }
            else if( KeyState.rightPressed )
            {
                scrollDown();
            }

            // Clears the pressed-arrow highlight once 125 have passed since the last step.
            if( ( scrollingUp || scrollingDown ) && ( Game.currentTime - lastScrollTime ) > 125 )
            {
                scrollingUp = false;
                scrollingDown = false;

                requestRepaint();
            }
        }
    }

    private void scrollUp()
    {
        final int oldSelected = selected;
        // Throttle: at most one step per 250 of Game.currentTime, so a held key or repeated taps
        // scroll at a steady pace.
        if( ( Game.currentTime - lastScrollTime ) > 250 )
        {
            lastScrollTime = Game.currentTime;
            selected--;
            // Wraps from the first item to the last and shows the last page; e.g. 20 items with 5
            // rows gives selected 19 and firstVisible 15.
            if( selected < 0 )
            {
                selected = itemCount - 1;
                firstVisible = itemCount - visibleRows;
            }
            else if( firstVisible > 0 && selected < itemCount - visibleRows )
            {
                // The window follows once the selection moves above the last page. After that
                // wrap, stepping up to 14 moves firstVisible to 14, keeping the selection on the
                // top row.
                firstVisible--;
            }

            scrollingUp = true;

            if( !Config.touchMode )
            {
                softKeys.setLeftSoftKey( arrow, itemValues[ selected ] );
                softKeys.setCenterSoftKey( new WrappedText( source, -1 ), itemValues[ selected ] );
            }

            requestRepaint();
        }
        // The tick plays only if this call changed the selection and no other sound is playing.
        if( oldSelected != selected && Config.soundEnabled && !Sound.isPlaying() )
        {
            Game.sound.play( 7, 1 );
        }
    }

    private void scrollDown()
    {
        final int oldSelected = selected;
        if( ( Game.currentTime - lastScrollTime ) > 250 )
        {
            lastScrollTime = Game.currentTime;
            selected++;
            // Wraps to the first item and the first page.
            if( selected >= itemCount )
            {
                selected = 0;
                firstVisible = 0;
            }
            else if( selected >= visibleRows && firstVisible < itemCount - visibleRows )
            {
                // The window advances once the selection passes the last row; e.g. with 5 rows,
                // selecting item 5 moves firstVisible to 1.
                firstVisible++;
            }

            scrollingDown = true;

            if( !Config.touchMode )
            {
                softKeys.setLeftSoftKey( arrow, itemValues[ selected ] );
                softKeys.setCenterSoftKey( new WrappedText( source, -1 ), itemValues[ selected ] );
            }

            requestRepaint();
        }
        if( oldSelected != selected && Config.soundEnabled && !Sound.isPlaying() )
        {
            Game.sound.play( 7, 1 );
        }
    }

    public final void setPopup( int txtBox, int left,
            int leftVal, int right, int rightVal )
    {
        // The popup gets this list as its listener, so its choices reach fire below.
        popup = new MenuItem( this );
        popup.setLeft( new WrappedText( source, left ), leftVal );
        popup.setRight( new WrappedText( source, right ), rightVal );
        popup.setDecoration( new WrappedText( source, txtBox ) );

        requestRepaint();
    }

    /**
     * Forwards popup actions to the list's own listener unchanged.
     */
    public final void fire( Object source, int action )
    {
        listener.fire( source, action );
    }

    protected final void paint( GraphicsContext g )
    {
        // Saves the clip so it can be restored after drawing inside the widget's bounds.
        final int origClipX = g.getLogicalClipX();
        final int origClipY = g.getLogicalClipY();
        final int origClipW = g.getLogicalClipWidth();
        final int origClipH = g.getLogicalClipHeight();

        g.setClip( x, y, width, height );

        //Paint the background image...
        Game.sprites[ spriteIndex ].frameIndex = 10;
        Game.sprites[ spriteIndex ].transform = 0;
        Game.sprites[ spriteIndex ].posY = 0;
        final int imageLength = Game.sprites[ spriteIndex ].getFrameWidth( 10 );
        // Tiles frame 10 across the top, alternating plain and mirrored copies. width /
        // imageLength + 1 tiles also cover a partial last one, e.g. width 240 and tile 64 give 4.
        for( int i = 0, len = width / imageLength + 1; i < len; ++i )
        {
            Game.sprites[ spriteIndex ].transform = ( i % 2 == 0 ? (byte) 0 : (byte) 2 );
            Game.sprites[ spriteIndex ].posX = x + ( imageLength * i ) + ( i % 2 == 1 ? imageLength - 1 : 0 );
            Game.sprites[ spriteIndex ].paint( g );
        }

        //Fill in the background...
        g.setColor( StringKeys.BACKGROUND_COLORS[ spriteIndex ] );
        final int area = Game.sprites[ spriteIndex ].getFrameHeight( 10 );
        // Solid fill for everything below the band of frame 10.
        g.fillRect( x, y + area, width, height - area );

        //Paint the arrow...
        int tmpY;
        final int arrowHeight = Game.sprites[ spriteIndex ].getFrameHeight( 11 );
        if( arrowHeight != 0 )
        {
            tmpY = Game.sprites[ spriteIndex ].getFrameHeight( 11 );
            Game.sprites[ spriteIndex ].frameIndex = 11;
            Game.sprites[ spriteIndex ].posX = x + ( width >> 1 );
            Game.sprites[ spriteIndex ].posY = y + tmpY;
            Game.sprites[ spriteIndex ].paint( g );
        }
        if( Game.sprites[ spriteIndex ].getFrameWidth( 12 ) != 0 )
        {
            Game.sprites[ spriteIndex ].frameIndex = 12;
            Game.sprites[ spriteIndex ].posX = x + width - 1;
            Game.sprites[ spriteIndex ].posY = y + height;
            Game.sprites[ spriteIndex ].paint( g );
        }

        final int itemWidth = Game.sprites[ spriteIndex ].getFrameWidth( 16 );
        final int itemHeight = Game.sprites[ spriteIndex ].getFrameHeight( 16 );
        // Top of the first row: the rows are centred in the space between three arrow heights from
        // the top and one arrow height from the bottom.
        int yOffset = arrowHeight * 3 + ( ( height - ( arrowHeight << 2 ) ) - ( visibleRows * itemHeight ) >> 1 );
        // Left edge of the box, centring boxWidth in the widget.
        int xOffset = x + ( width - boxWidth >> 1 );

        //Draw the top edge of the item box...
        final int topBarWidth = Game.sprites[ spriteIndex ].getFrameWidth( 14 );
        final int topPieces = boxWidth / topBarWidth + 1;
        Game.sprites[ spriteIndex ].frameIndex = 13;
        Game.sprites[ spriteIndex ].transform = 0;
        Game.sprites[ spriteIndex ].posX = xOffset - 1;
        // Top edge: a left cap (frame 13) starting one pixel left of the box, frame 14 pieces,
        // then a mirrored cap at the right end.
        Game.sprites[ spriteIndex ].posY = y + yOffset - 1;
        Game.sprites[ spriteIndex ].paint( g );
        Game.sprites[ spriteIndex ].frameIndex = 14;
        for( int j = 0; j < topPieces - 1; ++j )
        {
            Game.sprites[ spriteIndex ].posX = xOffset + ( j * topBarWidth );
            Game.sprites[ spriteIndex ].paint( g );
        }
        // This final piece may overlap the previous one, but it keeps the edge exactly
        // boxWidth wide.
        Game.sprites[ spriteIndex ].posX = xOffset + boxWidth - topBarWidth;
        Game.sprites[ spriteIndex ].paint( g );

        Game.sprites[ spriteIndex ].frameIndex = 13;
        Game.sprites[ spriteIndex ].transform = 2;
        Game.sprites[ spriteIndex ].posX = xOffset + boxWidth;
        Game.sprites[ spriteIndex ].paint( g );

        //Draw the scroll up arrow
        if( scrollingUp )
        {
            // Pressed frame while the last step went up.
            Game.sprites[ spriteIndex ].frameIndex = 39;
        }
        else
        {
            Game.sprites[ spriteIndex ].frameIndex = 38;
        }
        Game.sprites[ spriteIndex ].transform = 0;
        // The up arrow is drawn at the top edge's Y, centred horizontally.
        Game.sprites[ spriteIndex ].posX = x + ( width >> 1 );

        Game.sprites[ spriteIndex ].paint( g );

        //Draw the bottom edge of the item box...
        final int bottomBarWidth = Game.sprites[ spriteIndex ].getFrameWidth( 20 );
        final int bottomPieces = boxWidth / bottomBarWidth + 1;
        Game.sprites[ spriteIndex ].frameIndex = 19;
        Game.sprites[ spriteIndex ].transform = 0;
        Game.sprites[ spriteIndex ].posX = xOffset - 1;
        // The bottom edge sits directly below the last row.
        Game.sprites[ spriteIndex ].posY = y + yOffset + ( itemHeight * visibleRows );
        Game.sprites[ spriteIndex ].paint( g );
        Game.sprites[ spriteIndex ].frameIndex = 20;
        for( int j = 0; j < bottomPieces - 1; ++j )
        {
            Game.sprites[ spriteIndex ].posX = xOffset + ( j * bottomBarWidth );
            Game.sprites[ spriteIndex ].paint( g );
        }
        Game.sprites[ spriteIndex ].posX = xOffset + boxWidth - bottomBarWidth;
        Game.sprites[ spriteIndex ].paint( g );

        Game.sprites[ spriteIndex ].frameIndex = 19;
        Game.sprites[ spriteIndex ].transform = 2;
        Game.sprites[ spriteIndex ].posX = xOffset + boxWidth;
        Game.sprites[ spriteIndex ].paint( g );

        //Draw the scroll down arrow
        if( scrollingDown )
        {
            Game.sprites[ spriteIndex ].frameIndex = 41;
        }
        else
        {
            Game.sprites[ spriteIndex ].frameIndex = 40;
        }
        Game.sprites[ spriteIndex ].transform = 0;
        Game.sprites[ spriteIndex ].posX = x + ( width >> 1 );
        // The down arrow sits one row height below the bottom edge.
        Game.sprites[ spriteIndex ].posY += itemHeight;
        Game.sprites[ spriteIndex ].paint( g );

        // Pieces per row, rounded up: e.g. boxWidth 100 and piece width 32 give 4. The last piece
        // is aligned to the right end.
        int numPieces = boxWidth / itemWidth;
        if( boxWidth % itemWidth != 0 )
        {
            ++numPieces;
        }
        for( int i = firstVisible; i < firstVisible + visibleRows; i++ )
        {
            // Frames 17 and 18 highlight the selected row, unless a popup is open.
            if( i == selected && popup == null )
            {
                Game.sprites[ spriteIndex ].frameIndex = 17;
            }
            else
            {
                Game.sprites[ spriteIndex ].frameIndex = 15;
            }
            Game.sprites[ spriteIndex ].transform = 0;
            Game.sprites[ spriteIndex ].posX = xOffset - 1;
            Game.sprites[ spriteIndex ].posY = y + yOffset + ( ( i - firstVisible ) * itemHeight ) + ( itemHeight >> 1 );
            Game.sprites[ spriteIndex ].paint( g );

            if( i == selected && popup == null )
            {
                Game.sprites[ spriteIndex ].frameIndex = 18;
            }
            else
            {
                Game.sprites[ spriteIndex ].frameIndex = 16;
            }
            for( int j = 0; j < numPieces - 1; ++j )
            {
                Game.sprites[ spriteIndex ].posX = xOffset + ( j * itemWidth );
                Game.sprites[ spriteIndex ].paint( g );
            }
            Game.sprites[ spriteIndex ].posX = xOffset + boxWidth - itemWidth;
            Game.sprites[ spriteIndex ].paint( g );
            if( i == selected && popup == null )
            {
                Game.sprites[ spriteIndex ].frameIndex = 17;
            }
            else
            {
                Game.sprites[ spriteIndex ].frameIndex = 15;
            }
            Game.sprites[ spriteIndex ].transform = 2;
            Game.sprites[ spriteIndex ].posX = xOffset + boxWidth;
            Game.sprites[ spriteIndex ].paint( g );

            // Each item's text is drawn from x across the full width it was wrapped to, centred
            // vertically in its row.
            items[ i ].drawLines( g, x, y + yOffset + ( ( i - firstVisible ) * itemHeight ) + ( itemHeight - items[ i ].getHeight() >> 1 ), 0, 0, 0 );
        }

        // The clip is restored before the bottom controls, since the touch button is drawn at y +
        // height, outside it.
        g.setClip( origClipX, origClipY, origClipW, origClipH );

        if( Config.touchMode )
        {
            Game.sprites[ spriteIndex ].transform = 0;
            Game.sprites[ spriteIndex ].frameIndex = 52;
            Game.sprites[ spriteIndex ].posX = x;
            Game.sprites[ spriteIndex ].posY = y + height;
            Game.sprites[ spriteIndex ].paint( g );
        }
        else
        {
            softKeys.paint( g );
        }

        if( popup != null )
        {
            // An open popup draws last, over a shade covering the list.
            Game.drawShade( g, spriteIndex );
            popup.paint( g );
        }
    }
}
