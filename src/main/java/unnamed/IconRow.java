/*
 * Draws a non-focusable, inactive row of three icons from the shared sprite sheet: the first
 * iconCount slots use frame 62 and the rest frame 73.
 */
package unnamed;

public final class IconRow extends MenuItem2
{

    private int iconCount;

    public IconRow( int count )
    {
        iconCount = count;
        // Four frame-62 widths fit three icons spaced one and a half widths apart: they start at
        // 0, 1.5w and 3w, and the last ends at 4w.
        width = Game.sprites[ fontIndex ].getFrameWidth( 62 ) << 2;
        height = Game.sprites[ fontIndex ].getFrameHeight( 62 );
        focusable = false;
        active = false;
    }

    final void layout( int width )
    {
    }

    final void paint( GraphicsContext g, int x, int y )
    {
        Game.sprites[ fontIndex ].transform = 0;
        Game.sprites[ fontIndex ].posX = this.x + x;
        Game.sprites[ fontIndex ].posY = this.y + y;
        for( int i = 0; i < 3; i++ )
        {
            Game.sprites[ fontIndex ].frameIndex = ( i < iconCount ) ? 62 : 73;
            Game.sprites[ fontIndex ].paint( g );
            Game.sprites[ fontIndex ].posX += Game.sprites[ fontIndex ].getFrameWidth( Game.sprites[ fontIndex ].frameIndex ) * 3 / 2;
        }
    }
}
