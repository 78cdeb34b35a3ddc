package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import phone.Midlet;

/**
 * The <code>TiledMapView</code> class is a map class which loads and displays
 * a 2-dimensional tiled background. The class uses a tile-image and a binary
 * map file of tile indexes. The map is drawn into a wrapping buffer image, so
 * scrolling only redraws the row or column of tiles that comes into view.
 */
public final class TiledMapView 
{
// Tile image is the image to build up the visible backround.
    private Image   tileImage = null;
    private Image   overlayImage = null;
    private int	    tileSize = 0;
    private int	    tilesPerRow = 0;
    
// Buffer image is the image which buffers the tiles which are visible on the
// actual screen. On beginning of scroll, this image pulled to the requsted
// position and one row/column added on the other edge which is previously
// scrolled off the screen.
    private static Image   bufferImage = null;
    /**
     * bufferImage and bufferGraphics are static, so every TiledMapView draws into the same buffer.
     * The constructor replaces it, and loadMap reuses it when one already exists.
     */
    private static Graphics bufferGraphics = null;
    private int            viewCols = 0;
    private int            viewRows = 0;
    private int            viewWidth = 0;
    private int            viewHeight = 0;
    private int            bufferWidth = 0;
    private int            bufferHeight = 0;
    private int            startCol = 0;
    private int            startRow = 0;
    private int            colOrigin = 0;
    private int            rowOrigin = 0;
    private int            endCol = 0;
    private int            endRow = 0;
    private int            clipW = 0;
    private int            clipH = 0;
    private int            offsetX = 0;
    private int            offsetY = 0;
    /**
     * colWrap and rowWrap are the buffer column and row slots that hold startCol and startRow.
     * Slot (colWrap + k) % viewCols holds tile column startCol + k. colWrapPx and rowWrapPx are
     * the same slots in pixels.
     */
    private int            colWrap = 0;
    private int            rowWrap = 0;
    private int            colWrapPx = 0;
    private int            rowWrapPx = 0;

// The graphics indexes read from the map file; one backround index for every
// tile position.
    private int         mapCols = 0;
    private int         mapRows = 0;
    private int         mapPixelWidth = 0;
    private int         mapPixelHeight = 0;
    private short[][][] tileData = null;

// Coordinates where the tiles will be drawn on the screen.
    private int	        destX = 0;
    private int	        destY = 0;

// Sometimes it is usable to scroll the backround. Using this variable, the
// interface class can have access to the current scroll value.
    public  int         scrollX = 0;
    public  int         scrollY = 0;

// Viewport size, offsets that center a map smaller than the viewport, and
// the scroll state flags.
    private int         viewportW = 0;
    private int         viewportH = 0;
    private int         centerX = 0;
    private int         centerY = 0;
    /**
     * While this is true, paint draws nothing, so a buffer in the middle of a shift is never
     * shown.
     */
    private boolean     updating = true;
    private boolean     scrollableX = true;
    private boolean     scrollableY = true;
    

    public final int getMapPixelHeight (  ) { return mapPixelHeight; }
    /**
     * Configures the view at destination 0, 0 and creates the shared buffer at bufferWidth by
     * bufferHeight.
     */
    public TiledMapView   ( int tSize, int stepLen, int x, int y,
			     int w, int h, byte visLevel )
    {
        // size of the tile
        // the length of one step during scroll
	// the coordinates of the screen, where the backround will be drawn
        // view width and height
        configure (tSize, stepLen, 0, 0, w, h);
        bufferImage    = Image.createImage (bufferWidth, bufferHeight);
        bufferGraphics = bufferImage.getGraphics ();
        bufferGraphics.setClip (0, 0, bufferWidth, bufferHeight);
        Game.trackImage (bufferImage);
    }
    
    /**
     * tSize and stepLen must be non-zero. The two extra tiles leave room to scroll by one column
     * or row. Example: w = 176, tSize = 16 and stepLen = 12 give viewCols 13, viewWidth 208 and
     * bufferWidth max(208, 192) = 208.
     */
    public final void    configure (int tSize, int stepLen, int x, int y,
			     int w, int h)
    {
// size of the tile
        tileSize = tSize;
// the coordinates of the screen, where the backround will be drawn
        destX = x;
        destY = y;
// view width and height
        viewportW = w;
        viewportH = h;
// the tiles and pixels of the wrapping buffer, two tiles larger than the view
        viewCols   = ((w / tSize) + 2);
        viewRows   = ((h / tSize) + 2);
        viewWidth  = (viewCols * tileSize);
        viewHeight = (viewRows * tileSize);
// the size of the buffer image, large enough for a tile or a scroll step
        bufferWidth  = (Math.max ((w / tSize + 2) * tSize, (w / stepLen + 2) * stepLen));
        bufferHeight = (Math.max ((h / tSize + 2) * tSize, (h / stepLen + 2) * stepLen));
    }
    
    /**
     * Loads mCols by mRows one-byte tile indexes from resource mapF and draws the first view into
     * the buffer. An IOException is rethrown as a RuntimeException, and the stream is closed in
     * every case.
     */
    public final void   loadMap (String mapF,
    	                    Image tImg, Image oImg, int mCols, int mRows)
    {
        // just init scroll
        scrollX = scrollY = centerX = centerY = 0;
        resetScroll ( );
        InputStream tdIS = null;
     try
      { tileImage = tImg;
        // only the background layer is loaded, so no overlay is used
        overlayImage = null;
        
        mapCols = mCols;
        mapRows = mRows;
        mapPixelWidth  = mCols * tileSize;
        mapPixelHeight = mRows * tileSize;
// number of tiles in one row of the tile image
        tilesPerRow    = tImg.getWidth () / tileSize;
        // A map no wider than the viewport is centered. Example: viewport 176 and map 160 give
        // centerX 8.
        if (viewportW >= mapPixelWidth)
         { centerX   = (viewportW - mapPixelWidth) / 2;
           scrollableX = false;
         }
        if (viewportH >= mapPixelHeight)
         { centerY   = (viewportH - mapPixelHeight) / 2;
           scrollableY = false;
         }
       // The buffer is only created here if none exists yet. An existing one keeps its size.
       if (bufferImage == null)
        { bufferImage    = Image.createImage (viewWidth, viewHeight);
          bufferGraphics = bufferImage.getGraphics ();
          bufferGraphics.setClip (0, 0, viewWidth, viewHeight);
          Game.trackImage (bufferImage);
        }
// read one byte tile index per map position
            tileData = new short[1][mapRows][mapCols];
            tdIS = Midlet.openResource (mapF);
            for (int l = 0; l <= 0; l++) 
             { for (int row = 0; row < mapRows; row++) 
                for (int col = 0; col < mapCols; col++) 
                 { tileData[l][row][col] = (short)(tdIS.read () & 255); }
             }
            updating = true;
            resetScroll ( );
            boolean extremeX = false, extremeY = false;
            // Clamps scrollX into 0..mapPixelWidth - viewWidth - 1. When that bound is negative
            // the lower clamp wins and extremeX ends false.
            if (scrollX > (mapPixelWidth - viewWidth - 1))
             { scrollX = (mapPixelWidth - viewWidth - 1);
               extremeX = true;
             }
            if (scrollX < 0)
             { scrollX = 0;
               extremeX = false;
             }
            if (scrollY > (mapPixelHeight - viewHeight - 1))
             { scrollY = (mapPixelHeight - viewHeight - 1);
               extremeY = true;
             }
            if (scrollY < 0)
             { scrollY = 0;
               extremeY = false;
             }
            // fill the view with the bg
	    int bgcolor = 0xdac7db;
            // Covers the buffer with the top-left tile of the tile image so that buffer areas
            // outside a centered map do not keep old content.
            for (int row = 0; row < viewRows; row++) {
             for (int col = 0; col < viewWidth; col++) {
              GameCanvas.drawRawRegion (bufferGraphics, tileImage, 0, 0, tileSize, tileSize, 0, col * tileSize, row * tileSize, 0);
              }
             }
            // frame around the map
            bufferGraphics.setColor (bgcolor);
            // Draws a 3 px frame just outside the map rectangle. Example: centerX 8 and a 160 px
            // map put the side strips at x 5..7 and 168..170.
            bufferGraphics.fillRect (centerX - 3, centerY - 3, mapPixelWidth + 6, 3);
            bufferGraphics.fillRect (centerX - 3, centerY + mapPixelHeight, mapPixelWidth + 6, 3);
            bufferGraphics.fillRect (centerX - 3, centerY - 3, 3, mapPixelHeight + 6);
            bufferGraphics.fillRect (centerX + mapPixelWidth, centerY - 3, 3, mapPixelHeight + 6);

            startCol   = scrollX / tileSize;
            startRow   = scrollY / tileSize;
            endCol     = startCol + viewCols - 1;
            endRow     = startRow + viewRows - 1;
            // endCol and endRow are clamped so that a map smaller than the buffer is not indexed
            // past its last column or row.
            if (endCol >= mapCols) endCol = mapCols-1;
            
            if (endRow >= mapRows) endRow = mapRows-1;
            
            colOrigin   = startCol * tileSize;
            rowOrigin   = startRow * tileSize;
            // A fresh draw starts unwrapped, with slot 0 holding startCol and startRow.
            colWrap  = 0;
            colWrapPx  = 0;
            rowWrap  = 0;
            rowWrapPx  = 0;

            // overlayImage is tested first, so tileData[1] is only read when an overlay is set;
            // tileData holds a single layer here. Index 255 marks an empty overlay cell.
            for (int col = startCol; col <= endCol; col++)
	        for (int row = startRow; row <= endRow; row++)
                 { GameCanvas.drawRawRegion (bufferGraphics,
			    tileImage,
			    (int)((tileData[0][row][col]) % tilesPerRow) * tileSize,
			    (int)((tileData[0][row][col]) / tilesPerRow) * tileSize,
			    tileSize, tileSize, 0,
			    centerX + (col - startCol) * tileSize,
			    centerY + (row - startRow) * tileSize, 0 );
                   // the overlay layer is optional
                   if ((overlayImage != null) && (tileData[1][row][col] != 255))
                    { GameCanvas.drawRawRegion (bufferGraphics,
                                overlayImage,
				(int)((tileData[1][row][col]) % tilesPerRow) * tileSize,
				(int)((tileData[1][row][col]) / tilesPerRow) * tileSize,
				tileSize, tileSize, 0,
				centerX + (col - startCol) * tileSize,
				centerY + (row - startRow) * tileSize,
				0 );
                    }
                 }
            // scrollByX and scrollByY move at most tileSize per call, so this single step shifts
            // at most one column or row.
            if (extremeX)
	     { updating = true;
	       scrollByX (viewWidth - viewportW);
             }
	    if (extremeY)
	     { updating = true;
	       scrollByY (viewHeight - viewportH);
             }
            updating = false;
      }
     catch (IOException e)
      { throw new RuntimeException("Tailed2DMap.init "+mapF+" "+e.getMessage());
      }
     finally
      { try {
	 if (tdIS != null)
	  { tdIS.close ( ); System.gc ( ); }
         } catch (Exception ez) { }
      }
     }


    private void resetScroll ( )
     { startCol=startRow=colOrigin=rowOrigin=endCol=endRow= 0;
       clipW=clipH=offsetX=offsetY=colWrap=rowWrap=colWrapPx=rowWrapPx= 0;
       scrollableX = scrollableY = true;
     }
    
/**
 * Scroll the specified pixels in x direction, at most one tile at a time.
 */
    private void   scrollByX (int sx)
     { if (sx > tileSize) sx = tileSize;
       else if (sx < -tileSize) sx = -tileSize;
       // scrollX is kept within 0..mapPixelWidth - viewportW.
       scrollX += sx;
       if (scrollX > (mapPixelWidth - viewportW))
	{ scrollX = (mapPixelWidth - viewportW); }
       if (scrollX < 0) scrollX = 0;
       // Shifts right once the view would reach past the buffer's right edge. The new endCol goes
       // into slot colWrap, which held the old startCol. Because steps are at most one tile, one
       // shift keeps scrollX - colOrigin within 0..viewWidth - viewportW, and paint relies on that
       // range.
       if (((scrollX - colOrigin) > (viewWidth-viewportW)) && (sx > 0))
        { startCol++;
 	  colOrigin = startCol * tileSize;
	  endCol++;
	  // draw new tile column 
          for (int row = startRow; row <= endRow; row++)
           { GameCanvas.drawRawRegion (bufferGraphics,
		        tileImage,
                        (int)((tileData[0][row][endCol]) % tilesPerRow) * tileSize,
                        (int)((tileData[0][row][endCol]) / tilesPerRow) * tileSize,
			tileSize, tileSize, 0,
			centerX + colWrapPx,
			centerY + ((row - startRow + rowWrap) % viewRows) * tileSize, 0 );
             // the overlay layer is optional
             if ((overlayImage != null) && (tileData[1][row][endCol] != 255))
              { GameCanvas.drawRawRegion (bufferGraphics,
			overlayImage,
			(int)((tileData[1][row][endCol]) % tilesPerRow) * tileSize,
			(int)((tileData[1][row][endCol]) / tilesPerRow) * tileSize,
			tileSize, tileSize, 0,
			centerX + colWrapPx,
			centerY + ((row - startRow + rowWrap) % viewRows) * tileSize, 0 );
              }
           }
	  // The wrap advances after drawing, because the slot just filled now holds the last column.
	  // Example: with viewCols 13, colWrap 12 wraps to 0.
	  colWrap = colWrap < (viewCols - 1)
	    ? colWrap + 1 : 0;
	  colWrapPx = colWrap * tileSize;
        } // shift++
       else if ((scrollX < colOrigin) && (sx < 0))
        { startCol--;
	  colOrigin = startCol * tileSize;
	  endCol--;
	  // Unlike the right shift, the wrap moves back before drawing, because the new startCol goes
	  // into the slot that held the old endCol.
	  colWrap = colWrap > 0 ? colWrap - 1 : (viewCols - 1);
          colWrapPx = colWrap * tileSize;
	  // draw new tile column 
          for (int row = startRow; row <= endRow; row++)
           { GameCanvas.drawRawRegion (bufferGraphics,
			tileImage,
			(int)((tileData[0][row][startCol]) % tilesPerRow) * tileSize,
			(int)((tileData[0][row][startCol]) / tilesPerRow) * tileSize,
			tileSize, tileSize, 0,
			centerX + (colWrapPx),
			centerY + ((row - startRow + rowWrap) % viewRows) * tileSize,
                        0 );
             // the overlay layer is optional
             if ((overlayImage != null) && (tileData[1][row][startCol] != 255))
              { GameCanvas.drawRawRegion (bufferGraphics,
			overlayImage,
			(int)((tileData[1][row][startCol]) % tilesPerRow) * tileSize,
			(int)((tileData[1][row][startCol]) / tilesPerRow) * tileSize,
			tileSize, tileSize, 0,
			centerX + (colWrapPx),
			centerY + ((row - startRow + rowWrap) % viewRows) * tileSize,
                        0 );
              }
           }
        } // shift--
     }
    
/**
 * Scroll the specified pixels in y directions. Negative values will shift
 * the center of the view up, positive values will shift it down. This value
 * can be 0.
 */
    private void scrollByY (int sy)
     { if (sy > tileSize) sy = tileSize;
       else if (sy < -tileSize) sy = -tileSize;
       scrollY += sy;
       if (scrollY > (mapPixelHeight - viewportH))
	{ scrollY = (mapPixelHeight - viewportH); }
       if (scrollY < 0) scrollY = 0;
       // Uses the same scheme as scrollByX with rows: the new endRow goes into slot rowWrap, and
       // column positions follow colWrap.
       if (((scrollY - rowOrigin) > (viewHeight-viewportH)) && (sy > 0))
        { startRow++;
	  rowOrigin = startRow * tileSize;
	  endRow++;
	  // draw new tile row 
          for (int col = startCol; col <= endCol; col++)
           { GameCanvas.drawRawRegion (bufferGraphics,
			tileImage,
			(int)((tileData[0][endRow][col]) % tilesPerRow) * tileSize,
			(int)((tileData[0][endRow][col]) / tilesPerRow) * tileSize,
			tileSize, tileSize, 0,
			centerX + ((col - startCol + colWrap) % viewCols) * tileSize,
			centerY + rowWrapPx, 0 );
             // the overlay layer is optional
             if ((overlayImage != null) && (tileData[1][endRow][col] != 255))
              { GameCanvas.drawRawRegion (bufferGraphics,
			overlayImage,
			(int)((tileData[1][endRow][col]) % tilesPerRow) * tileSize,
			(int)((tileData[1][endRow][col]) / tilesPerRow) * tileSize,
			tileSize, tileSize, 0,
			centerX + ((col - startCol + colWrap) % viewCols) * tileSize,
			centerY + rowWrapPx, 0 );
              }
           }
          rowWrap = rowWrap < (viewRows - 1)
	    ? rowWrap + 1 : 0;
	  rowWrapPx = rowWrap * tileSize;
        } // shift++
       else if ((scrollY < rowOrigin) && (sy < 0))
        { startRow--;
	  rowOrigin = startRow * tileSize;
	  endRow--;
	  // Moves back before drawing, as in scrollByX.
	  rowWrap = rowWrap > 0 ? rowWrap - 1 : (viewRows - 1);
          rowWrapPx = rowWrap * tileSize;
	  // draw new tile row 
          for (int col = startCol; col <= endCol; col++)
           { GameCanvas.drawRawRegion (bufferGraphics,
			tileImage,
			(int)((tileData[0][startRow][col]) % tilesPerRow) * tileSize,
			(int)((tileData[0][startRow][col]) / tilesPerRow) * tileSize,
			tileSize, tileSize, 0,
			centerX +
			((col - startCol + colWrap) % viewCols) * tileSize,
			centerY + rowWrapPx,
                        0 );
             // the overlay layer is optional
             if ((overlayImage != null) && (tileData[1][startRow][col] != 255))
              { GameCanvas.drawRawRegion (bufferGraphics,
			overlayImage,
			(int)((tileData[1][startRow][col]) % tilesPerRow) * tileSize,
			(int)((tileData[1][startRow][col]) / tilesPerRow) * tileSize,
			tileSize, tileSize, 0,
			centerX +
			((col - startCol + colWrap) % viewCols) * tileSize,
			centerY + rowWrapPx,
                        0 );
              }
           }
        } // shift--
     }
    
    
/**
 * Scroll the specified pixels. This value can be negative or positive or
 * zero as well.
 */
    public final void scroll (int sx, int sy)
     { updating = true;
       // updating stays true until both axes are done.
       if (scrollableX)
        scrollByX (sx);
       if (scrollableY)
        scrollByY (sy);
       updating = false;
     }
    
/**
 * Paint the backround tiles on the screen according the actual scroll value.
 */
    public final void paint (GraphicsContext g)
     { if (updating)
        return;
       // The view's pixel offset within the buffer content that starts at startCol and startRow.
       offsetX = scrollX - colOrigin;
       offsetY = scrollY - rowOrigin;
       // the part of the view up to the wrap edge of the buffer
       if ((colWrapPx + offsetX + viewportW) < viewWidth)
        clipW = viewportW;
       else
        clipW = viewWidth - colWrapPx - offsetX;
       if ((rowWrapPx + offsetY + viewportH) < viewHeight)
        clipH=viewportH;
       else
        clipH=viewHeight - rowWrapPx - offsetY;
       // Without wrap the view fits the buffer in one piece. Otherwise it is assembled from up to
       // four pieces: from the wrap point to the buffer edge, and the rest from the buffer's left
       // and top edges. Example: viewWidth 208, viewportW 176, colWrapPx 64 and offsetX 4 give
       // clipW 140, and the other 36 px come from buffer x 0 and are drawn at destX + 140.
       if ((colWrap == 0) && (rowWrap == 0))
        { GameCanvas.drawRegion (g, bufferImage, scrollX - colOrigin, scrollY
             - rowOrigin, viewportW, viewportH, 0, destX, destY, 0 );
        }
       else
        { // draw the wrapped buffer in up to four parts
          if ((clipW > 0) && (clipH > 0))
           { GameCanvas.drawRegion (g, bufferImage, colWrapPx + offsetX,
		rowWrapPx + offsetY, clipW, clipH,
		0, destX, destY, 0 );
           }
          if ((clipH > 0) && ((clipW) < viewportW))
           { GameCanvas.drawRegion (g, bufferImage, 0, rowWrapPx + offsetY,
	        viewportW - clipW, clipH,
		0, destX + clipW, destY, 0 );
           }
          if ((clipW > 0) && ((clipH) < viewportH))
           { GameCanvas.drawRegion (g, bufferImage, colWrapPx + offsetX, 0, clipW,
	        viewportH - clipH,
		0, destX, destY + clipH, 0 );
           }
          if (((clipH) < viewportH) && ((clipW) < viewportW))
           { GameCanvas.drawRegion (g, bufferImage, 0, 0, viewportW - clipW,
		viewportH - clipH,
		0, destX + clipW, destY + clipH, 0 );
           }
        }
     }

    /**
     * The shared buffer image is kept, so a later loadMap reuses it.
     */
    public final void releaseImages ( )
     { tileImage = null;
       overlayImage = null;
     }

}
