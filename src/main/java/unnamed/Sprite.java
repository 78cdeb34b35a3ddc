/*
 * Draws and animates a sprite from one of two sources: an image cut into an equal grid of frames,
 * or a packed image plus a BinFile that builds each frame from rectangular image parts with
 * offsets and per-part transforms. Images and data load lazily through ensureLoaded, which paint
 * and the query methods call first whenever the image, or for packed sprites the data, is still
 * null. paint steps the current animation against Game.currentTime through nextFrame, maps the
 * step to a frame number, and draws each part with GameCanvas.drawRegion at a position adjusted
 * for the sprite transform. calcFrameBounds writes into the static bounds array that every
 * instance shares, and getFrameWidth and getFrameHeight read it right after calling it.
 * playAnimation or restartAnimation must select an animation before paint applies timed stepping;
 * stopAnimation makes frameIndex a raw frame number again.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Sprite
{
  /**
   * Combines the sprite transform (row) with a part's own transform (column) to get the transform
   * passed to drawRegion. For example, sprite transform 2 with part transform 0 gives 2, and with
   * part transform 2 gives 0. Each row is a permutation of 0 to 7, and both indices must stay
   * within 0 to 7. The packed part format can hold transform values up to 15, and any value of 8
   * or more would fail this lookup.
   */
  public static final byte[][] transformTable = 
                {
                  {0, 1, 2, 3, 4, 5, 6, 7},
                  {1, 0, 3, 2, 6, 7, 4, 5},
                  {2, 3, 0, 1, 5, 4, 7, 6},
                  {3, 2, 1, 0, 7, 6, 5, 4},
                  {4, 5, 6, 7, 0, 1, 2, 3},
                  {5, 4, 7, 6, 2, 3, 0, 1},
                  {6, 7, 4, 5, 1, 0, 3, 2},
                  {7, 6, 5, 4, 3, 2, 1, 0},
                };
  
  /**
   * The eight transform codes use the same numbering as the javax.microedition.lcdui.game.Sprite
   * transform constants, and they index transformTable directly.
   */
  private static final byte TRANS_MIRROR_ROT270 = 4;
  
  private static final byte TRANS_MIRROR_ROT180 = 1;
  
  private static final byte TRANS_MIRROR_ROT90 = 7;
  
  private static final byte TRANS_ROT270 = 6;
  
  private static final byte TRANS_ROT180 = 3;
  
  private static final byte TRANS_ROT90 = 5;
  
  private static final byte TRANS_MIRROR = 2;
  
  private static final byte TRANS_NONE = 0;
  
  /**
   * spriteType selects the grid path or the packed path in every method. TYPE_NULL is only the
   * field's initial value, because each constructor overwrites it.
   */
  private static final byte TYPE_MULTI_FRAMES = 1;
  
  private static final byte TYPE_PACK_FRAMES = 2;
  
  private static final byte TYPE_NULL = -1;
  
  public Image image;            // The image containing the frames.
  /**
   * Static and shared by every Sprite, so each calcFrameBounds call overwrites the last result. It
   * holds xMin, xMax, yMin and yMax relative to the frame's base point, and callers must read it
   * right after the call.
   */
  public static int[] bounds = {0, 0, 0, 0}; 
  /**
   * Also the resource key that ensureLoaded passes to Game.loadResource, and the prefix of every
   * exception message.
   */
  public String spriteName;
  
  private byte spriteType = TYPE_NULL;
  /**
   * Row index into transformTable. For grid sprites paint accepts only 0 and 2, and for packed
   * sprites it accepts all eight codes. containsPoint accepts only 0 and 2 for both kinds.
   */
  public byte transform = TRANS_NONE;
  /**
   * For grid sprites this is a linear cell index, read left to right and then top to bottom. For
   * packed sprites with no animation it is a frame number, and during an animation it is the step
   * within that animation's frame list.
   */
  public int frameIndex = 0;
  public int posX = 0;
  public int posY = 0;
  /**
   * -1 means no animation is selected. Otherwise it is a row of spriteData.animationsInfo, checked
   * against the table size in startAnimation.
   */
  private int animationIndex = -1;
  /**
   * Game.currentTime value at the last frame step. paint compares it with the current animation's
   * frame interval.
   */
  private long animationTime = -1;
  private boolean animationFinished = false;
  /**
   * When false, nextFrame holds on the last step of the animation instead of wrapping.
   * isAnimationEnded always returns false while this is true.
   */
  private  boolean loop = true;
  
  /**
   * Holds parallel lookup tables. Each table comes with a type code, where 1, 2 and 3 mean byte,
   * short and int arrays, and framesInfo also allows 4 for one packed int per part.
   */
  public BinFile spriteData;
  
  /**
   * The grid fields matter only for multi-frame sprites. frameWidth, frameHeight and frameCount
   * stay 0 until an image is known.
   */
  private int frameCols;
  private int frameRows;
  private int frameWidth;
  private int frameHeight;
  private int frameCount;

  /**
   * Keeps only the name and the frame grid. The image loads later on first use.
   */
  public Sprite(String spriteName, int frameCol, int frameRow)
  {
	// frameWidth, frameHeight and frameCount stay 0 until ensureLoaded loads the image and divides
	// its size by this grid. A zero column or row count fails there with an ArithmeticException.
	this.spriteType = TYPE_MULTI_FRAMES;
	this.spriteName = spriteName;
	frameCols = frameCol;
	frameRows = frameRow;
  }

  /**
   * Computes the frame size at once. Because image is already set, ensureLoaded never runs for
   * this sprite, so Game.registerSprite is never called for it.
   */
  public Sprite(Image image, int frameCol, int frameRow)
  {
	this.spriteType = TYPE_MULTI_FRAMES;
    spriteName = "";
    this.image = image;

    frameCols = frameCol;
    frameRows = frameRow;

    // Example: a 96x32 image with 3 columns and 1 row gives 32x32 frames and frameCount 3. The
    // division happens before the remainder check, so a zero column count throws
    // ArithmeticException first.
    frameWidth = image.getWidth() / frameCols;
    frameHeight = image.getHeight() / frameRows;
    frameCount = frameCols * frameRows;

    // Rejects grids that do not split the image evenly. A 100-pixel-wide image with 3 columns
    // leaves a remainder of 1 and throws. spriteName is empty here, so the message starts with the
    // comma.
    if ((image.getWidth() % frameCols != 0) || (image.getHeight() % frameRows != 0)) {
    	throw new RuntimeException(spriteName + ", lost pixel problem.");
    }
  }

  /**
   * Packed sprite known only by name. Both the image and the BinFile load on first use through the
   * ".act" or ".bin" rules in ensureLoaded.
   */
  public Sprite(String spriteName)
  {
	this.spriteType = TYPE_PACK_FRAMES;
	this.spriteName = spriteName;
  }

  /**
   * Both resources are given, so the lazy-load guard is already false and this sprite is never
   * registered through ensureLoaded. A null for either one throws immediately.
   */
  public Sprite(BinFile spriteData, Image image, String spriteName)
  {
	this.spriteType = TYPE_PACK_FRAMES;   
    this.spriteName = spriteName;
    this.spriteData = spriteData;
    this.image = image;

    if(image == null) {
    	throw new RuntimeException(this.spriteName + ", " + "Sprite image is null.");
    }
    if(spriteData == null) {
    	throw new RuntimeException(this.spriteName + ", " + "Sprite data is null.");
    }
  }
  
  
  /**
   * Loads lazily on first use. Multi-frame sprites load the image named spriteName. Packed sprites
   * whose name ends in ".act" copy image and data from a loaded Sprite; other packed names must
   * contain ".bin" for the matching .png lookup. A successful load registers this sprite with
   * Game.registerSprite.
   */
  private void ensureLoaded() {

	  // The image is loaded and checked only while it is null, so the work runs at most once per
	  // successful load.
	  if( spriteType == TYPE_MULTI_FRAMES )
	  {
	 	  if( image == null ) {
	 		  // Game.loadResource returns an Object that is cast to Image. A resource of another
	 		  // type throws ClassCastException.
	 		  image = (Image) Game.loadResource(spriteName);
	 	
	 	      // Frame size is computed once the image is known, from the grid the name-only
	 	      // constructor was given.
	 	      frameWidth = image.getWidth() / frameCols;
	 	      frameHeight = image.getHeight() / frameRows;
	 	      frameCount = frameCols * frameRows;

	          // image is already assigned when this check runs. If it throws, later calls find the
	          // image non-null and skip this whole block.
	          if ((image.getWidth() % frameCols != 0) || (image.getHeight() % frameRows != 0)) {
	          	throw new RuntimeException(spriteName + ", lost pixel problem.");
	          }
	          
	          // Registration happens only after the size checks pass.
	          Game.registerSprite(this);
	  	  }	 
	 	  
	  }
	  else
	  if( spriteType == TYPE_PACK_FRAMES )
	  {
		  // The suffix test ignores case, so "walk.ACT" takes this branch too.
		  if( spriteName.toLowerCase().endsWith(".act") ) {
			
			  // Reloads when either field is missing, and replaces both fields together.
			  if( image == null || spriteData == null ) {
				  
				  // The ".act" resource must be a Sprite. Its image and spriteData references are
				  // shared with this sprite, not rebuilt.
				  Sprite loadedSprite = (Sprite) Game.loadResource(spriteName);
				  
				  image = loadedSprite.image;
				  spriteData = loadedSprite.spriteData;
				  
			  	// spriteData is checked before image, so when both are missing the data message is
			  	// the one reported.
			  	if(spriteData == null) {
			  		throw new RuntimeException(this.spriteName + ", " + "Sprite <" + spriteName + "> data is null.");
			  	}
			  	if(image == null) {
			  		throw new RuntimeException(this.spriteName + ", " + "Sprite <" + spriteName + "> image is null.");
			  	}
			  	
				  Game.registerSprite(this);
			  }
		
	  	  }
		  else {
			  if( image == null || spriteData == null ) {
	
				  // The image shares the data file's name with a .png extension.
				  int extensionIndex = spriteName.toLowerCase().indexOf(".bin");
				  String resourceName = spriteName.substring(0,extensionIndex) + ".png";
				  
				  // The image is loaded before the data. Both loads run before either result is
				  // checked.
				  image = (Image) Game.loadResource(resourceName);
	 	
				  spriteData = (BinFile) Game.loadResource(spriteName);
					
				  	if(spriteData == null) {
				  		throw new RuntimeException(this.spriteName + ", " + "Sprite <" + spriteName + "> data is null.");
				  	}
				  	if(image == null) {
				  		throw new RuntimeException(this.spriteName + ", " + "Sprite <" + resourceName + "> image is null.");
				  	}
				  	
				  // Reached only when both resources are non-null.
				  Game.registerSprite(this);
				}
		  }	  
	  }
  }

  /**
   * Draws the current frame with its base point at posX, posY. Every exception inside, whether an
   * unsupported transform, a bad table type or an out-of-range index, is caught below and printed,
   * so paint itself never throws to its caller.
   */
  public final void paint(GraphicsContext graphicsContext)
  {
	try {
		
	  // The same lazy-load guard opens every public query. Grid sprites need only the image, while
	  // packed sprites need both the image and the data.
	  if( ( (spriteType == TYPE_MULTI_FRAMES) && (image == null) ) ||
		  ( (spriteType == TYPE_PACK_FRAMES)  && (image == null || spriteData == null) ) ) { 
		  ensureLoaded(); 
	  }
	  
	  
	  if( spriteType == TYPE_MULTI_FRAMES )
	  {
		// Finds the cell by laying frames out as one long strip and wrapping by the image width.
		// Example: frameWidth 32, frameHeight 32, image width 96, frameIndex 4 gives srcX1 128,
		// srcY1 128/96 = 1, then srcX1 32 and srcY1 32, which is column 1 of row 1. This relies on
		// the frame width dividing the image width exactly, as the constructors check.
		int srcX1 = frameWidth * frameIndex;
	    int srcY1 = srcX1 / image.getWidth();
	    srcX1 %= image.getWidth();
	    srcY1 *= frameHeight;
	      
	    // Only the none and mirror transforms are supported for multi-frame sprites.
	    if (transform == TRANS_NONE) {
	    	// Draws with the frame's top-left corner at posX, posY. Unlike the packed path, the
	    	// mirror branch below does not shift the position, so both branches place the frame in
	    	// the same rectangle.
	    	GameCanvas.drawRegion(
	                graphicsContext, image,
	                srcX1, srcY1, 
	                frameWidth, frameHeight, transform, 
	                posX,
	                posY,
	                0
	                );

	    } else if (transform == TRANS_MIRROR) {
	    	GameCanvas.drawRegion(
	                graphicsContext, image,
	                srcX1, srcY1, 
	                frameWidth, frameHeight, transform, 
	                posX,
	                posY,
	                0
	                );

	    } else {
	        // Any other transform throws, the catch below prints it, and nothing is drawn.
	        throw new RuntimeException(spriteName + ", " + "Transform " + transform + " not supported.");
	    }
	    
	  }
	  else
	  if( spriteType == TYPE_PACK_FRAMES )
	  {
		// With no animation selected, frameIndex is used directly as the frame number.
		int frameNumber = frameIndex;

		// If we are supporting several sequences (animations) on a single sprite 
		// then we use the frames list that is obtained from the animations info list.
		if (animationIndex != -1) {

			// Each animation has one interval in Game.currentTime units. The array's element width
			// follows the type code.
			int frameInterval;
			if (spriteData.animationsTimeFrameIntervalType == 1) {
				// 8-bit
				byte[] animationsTimeFrameIntervalList = (byte[]) spriteData.animationsTimeFrameIntervalList;
				frameInterval = animationsTimeFrameIntervalList[animationIndex];
			} else if (spriteData.animationsTimeFrameIntervalType == 2) {
				// 16-bit
				short[] animationsTimeFrameIntervalList = (short[]) spriteData.animationsTimeFrameIntervalList;
				frameInterval = animationsTimeFrameIntervalList[animationIndex];
			} else if (spriteData.animationsTimeFrameIntervalType == 3) {
				// 32-bit
				int[] animationsTimeFrameIntervalList = (int[]) spriteData.animationsTimeFrameIntervalList;
				frameInterval = animationsTimeFrameIntervalList[animationIndex];
			} else {
				throw new RuntimeException(spriteName + ", " + "animationsTimeFrameIntervalType "
						+ spriteData.animationsTimeFrameIntervalType + " not supported.");
			}

			// Config.useRealBinaryTimeStamps switches between catch-up stepping and stepping at
			// most once per paint.
			if(Config.useRealBinaryTimeStamps)
			{
				// Skip the catch-up when too far behind, otherwise advance one frame per elapsed interval.
				if (Game.currentTime - animationTime > (frameInterval * 100)) {
					// Example with interval 50: a lag of 6000 is more than 5000, so the timer
					// resets and no step is taken. A lag of 170 instead gives three nextFrame
					// calls, moves animationTime forward by 150, and leaves 20 for the next paint.
					// The test is strict, so a lag of exactly 50 takes no step.
					animationTime = Game.currentTime;
				}
				
				while( (Game.currentTime - animationTime) > frameInterval ) {
						animationTime += frameInterval;
						nextFrame();
				}
			}
			else 
			if (Game.currentTime - animationTime > frameInterval) {
				// The timer is reset to now instead of advanced by one interval. Each paint takes
				// at most one step, and the time over the interval is dropped.
				animationTime = Game.currentTime;
				nextFrame();
			}

			// Converts the animation step into a frame number. A step outside the list gives -1,
			// which is treated below as an empty frame and draws nothing.
			if (spriteData.animationsInfoType == 1) {
				// 8-bit
				byte[][] animationsInfo = (byte[][]) spriteData.animationsInfo;
				byte[] animationFrames = animationsInfo[animationIndex];
				if (frameIndex >= 0 && frameIndex < animationFrames.length) {
					frameNumber = (int) animationFrames[frameIndex];
				} else {
					frameNumber = -1;
				}
			} else if (spriteData.animationsInfoType == 2) {
				// 16-bit 
				short[][] animationsInfo = (short[][]) spriteData.animationsInfo;
				short[] animationFrames = animationsInfo[animationIndex];
				if (frameIndex >= 0 && frameIndex < animationFrames.length) {
					frameNumber = (int) animationFrames[frameIndex];
				} else {
					frameNumber = -1;
				}
			} else if (spriteData.animationsInfoType == 3) {
				// 32-bit
				int[][] animationsInfo = (int[][]) spriteData.animationsInfo;
				int[] animationFrames = animationsInfo[animationIndex];
				if (frameIndex >= 0 && frameIndex < animationFrames.length) {
					frameNumber = animationFrames[frameIndex];
				} else {
					frameNumber = -1;
				}
			} else {
				throw new RuntimeException(spriteName + ", " + "animationsInfoType "
						+ spriteData.animationsInfoType + " not supported.");
			}

		}	  
	 
		// A frame number of -1 indicates that we print nothing, that is an "empty" frame.
		if (frameNumber == -1) {
			// No frame to display
			return;
		}	  

		// The base point is subtracted from every part offset, so the frame's base point lands on
		// posX, posY.
		int framesPointBaseX;
		int framesPointBaseY;		
			  
		if (spriteData.framesPointBaseXType == 1) {
			// 8-bit
			byte[] framesPointBaseX8 = (byte[]) spriteData.framesPointBaseX;
			framesPointBaseX = framesPointBaseX8[frameNumber];
		} else if (spriteData.framesPointBaseXType == 2) {
			// 16-bit
			short[] framesPointBaseX16 = (short[]) spriteData.framesPointBaseX;
			framesPointBaseX = (int) framesPointBaseX16[frameNumber];
		} else if (spriteData.framesPointBaseXType == 3) {
			// 32-bit
			int[] framesPointBaseX32 = (int[]) spriteData.framesPointBaseX;
			framesPointBaseX = framesPointBaseX32[frameNumber];
		} else {
			throw new RuntimeException(spriteName + ", " + "framesPointBaseXType "
					+ spriteData.framesPointBaseXType + " not supported.");
		}

		if (spriteData.framesPointBaseYType == 1) {
			// 8-bit
			byte[] framesPointBaseY8 = (byte[]) spriteData.framesPointBaseY;
			framesPointBaseY = framesPointBaseY8[frameNumber];
		} else if (spriteData.framesPointBaseYType == 2) {
			// 16-bit
			short[] framesPointBaseY16 = (short[]) spriteData.framesPointBaseY;
			framesPointBaseY = (int) framesPointBaseY16[frameNumber];
		} else if (spriteData.framesPointBaseYType == 3) {
			// 32-bit
			int[] framesPointBaseY32 = (int[]) spriteData.framesPointBaseY;
			framesPointBaseY = framesPointBaseY32[frameNumber];
		} else {
			throw new RuntimeException(spriteName + ", " + "framesPointBaseYType "
					+ spriteData.framesPointBaseYType + " not supported.");
		}
		  
		// Each frame has its own framesInfo row. Types 1 to 3 store four entries per part (number,
		// transform, dx, dy), and type 4 stores one int per part.
		int framesInfoSpecCount = 0;
		byte[] framesInfoList8 = null;
		short[] framesInfoList16 = null;
		int[] framesInfoList32 = null;
			  
		if (spriteData.framesInfoType == 1) {
			// 8-bit
			framesInfoList8 = ((byte[][]) spriteData.framesInfo)[frameNumber];
			framesInfoSpecCount = framesInfoList8.length;
		} else if (spriteData.framesInfoType == 4) {
			// 32-bit Packed 
			framesInfoList32 = ((int[][]) spriteData.framesInfo)[frameNumber];
			framesInfoSpecCount = framesInfoList32.length;
		} else if (spriteData.framesInfoType == 2) {
			// 16-bit
			framesInfoList16 = ((short[][]) spriteData.framesInfo)[frameNumber];
			framesInfoSpecCount = framesInfoList16.length;
		} else if (spriteData.framesInfoType == 3) {
			// 32-bit
			framesInfoList32 = ((int[][]) spriteData.framesInfo)[frameNumber];
			framesInfoSpecCount = framesInfoList32.length;
		} else {
			throw new RuntimeException(spriteName + ", " + "framesInfoType "
					+ spriteData.framesInfoType + " not supported.");
		}

		int framesInfoListIndex = 0;
		// The index advances by 4 for types 1 to 3 and by 1 for type 4. A row for types 1 to 3
		// must therefore have a length that is a multiple of 4.
		while (framesInfoListIndex < framesInfoSpecCount) {

			int partNumber = 0;
			int partTransform = 0;
			int partDx = 0;
			int partDy = 0;
			  
			if (spriteData.framesInfoType == 1) {
				// 8-bit
				partNumber = framesInfoList8[framesInfoListIndex++];
				partTransform = framesInfoList8[framesInfoListIndex++];
				partDx = framesInfoList8[framesInfoListIndex++];
				partDy = framesInfoList8[framesInfoListIndex++];
			} else if (spriteData.framesInfoType == 4) {
				// 32-bit Packed 
				int packedData = framesInfoList32[framesInfoListIndex++];
				// Packed layout: bits 31 to 22 hold the part number (0 to 1023), bits 21 to 18 the
				// transform (0 to 15), bits 17 to 9 dx and bits 8 to 0 dy (each 0 to 511).
				// Example: (5<<22)|(2<<18)|(10<<9)|3 gives part 5, transform 2, dx 10 and dy 3.
				// These offsets are never negative, unlike those in the signed byte and short
				// formats.
				partNumber = (packedData >>> 22) & 1023;
				partTransform = (packedData >>> 18) & 15;
				partDx = (packedData >>> 9) & 511;
				partDy = packedData & 511;
			} else if (spriteData.framesInfoType == 2) {
				// 16-bit
				partNumber = framesInfoList16[framesInfoListIndex++];
				partTransform = framesInfoList16[framesInfoListIndex++];
				partDx = framesInfoList16[framesInfoListIndex++];
				partDy = framesInfoList16[framesInfoListIndex++];
			} else if (spriteData.framesInfoType == 3) {
				// 32-bit
				partNumber = framesInfoList32[framesInfoListIndex++];
				partTransform = framesInfoList32[framesInfoListIndex++];
				partDx = framesInfoList32[framesInfoListIndex++];
				partDy = framesInfoList32[framesInfoListIndex++];
			} else {
				throw new RuntimeException(spriteName + ", " + "framesInfoType "
						+ spriteData.framesInfoType + " not supported.");
			}
				  
			// The part's source rectangle in the image comes from four tables indexed by part
			// number. The 8-bit tables are read as signed bytes, so their values range from -128
			// to 127.
			int partsX;
			if (spriteData.partsXType == 1) {
				// 8-bit
				byte[] partsX8 = (byte[]) spriteData.partsX;
				partsX = partsX8[partNumber];
			} else if (spriteData.partsXType == 2) {
				// 16-bit
				short[] partsX16 = (short[]) spriteData.partsX;
				partsX = (int) partsX16[partNumber];
			} else if (spriteData.partsXType == 3) {
				// 32-bit
				int[] partsX32 = (int[]) spriteData.partsX;
				partsX = partsX32[partNumber];
			} else {
				throw new RuntimeException(spriteName + ", " + "partsXType "
						+ spriteData.partsXType + " not supported.");
			}

			int partsY;  
			if (spriteData.partsYType == 1) {
				// 8-bit
				byte[] partsY8 = (byte[]) spriteData.partsY;
				partsY = partsY8[partNumber];
			} else if (spriteData.partsYType == 2) {
				// 16-bit
				short[] partsY16 = (short[]) spriteData.partsY;
				partsY = (int) partsY16[partNumber];
			} else if (spriteData.partsYType == 3) {
				// 32-bit
				int[] partsY32 = (int[]) spriteData.partsY;
				partsY = partsY32[partNumber];
			} else {
				throw new RuntimeException(spriteName + ", " + "partsYType "
						+ spriteData.partsYType + " not supported.");
			}
				  
			int partWidth;
			if (spriteData.partsWType == 1) {
				// 8-bit
				byte[] partWidth8 = (byte[]) spriteData.partsW;
				partWidth = partWidth8[partNumber];
			} else if (spriteData.partsWType == 2) {
				// 16-bit
				short[] partWidth16 = (short[]) spriteData.partsW;
				partWidth = (int) partWidth16[partNumber];
			} else if (spriteData.partsWType == 3) {
				// 32-bit
				int[] partWidth32 = (int[]) spriteData.partsW;
				partWidth = partWidth32[partNumber];
			} else {
				throw new RuntimeException(spriteName + ", " + "partsWType "
						+ spriteData.partsWType + " not supported.");
			}
			
			int partHeight;
			if (spriteData.partsHType == 1) {
				// 8-bit
				byte[] partHeight8 = (byte[]) spriteData.partsH;
				partHeight = partHeight8[partNumber];
			} else if (spriteData.partsHType == 2) {
				// 16-bit
				short[] partHeight16 = (short[]) spriteData.partsH;
				partHeight = (int) partHeight16[partNumber];
			} else if (spriteData.partsHType == 3) {
				// 32-bit
				int[] partHeight32 = (int[]) spriteData.partsH;
				partHeight = partHeight32[partNumber];
			} else {
				throw new RuntimeException(spriteName + ", " + "partsHType "
						+ spriteData.partsHType + " not supported.");
			}							

					
			// From here on partTransform holds the combined transform that drawRegion applies to
			// the part's pixels.
			partTransform = transformTable[transform][partTransform];	 	
					  
			// Each branch places the part so that the frame reflects or rotates around posX, posY.
			// With no transform: posX 100, dx 4 and baseX 10 give x 94.
			if (transform == Sprite.TRANS_NONE) {
						
				GameCanvas.drawRegion(
					graphicsContext,
					image, 
					partsX, partsY,
					partWidth, partHeight, partTransform, 
					this.posX + partDx - framesPointBaseX, 
					this.posY + partDy - framesPointBaseY,
					0
					);

			} else if (transform == Sprite.TRANS_MIRROR_ROT180) {
						
				// Flips vertically around posY. With posY 100, dy 4, baseY 10 and height 8,
				// unflipped rows 94 to 101 become rows 99 to 106, and the y computes to 100 - 4 +
				// 10 - 8 + 1 = 99.
				GameCanvas.drawRegion( 
					graphicsContext,
					image,
					partsX, partsY,
					partWidth, partHeight, partTransform,
					this.posX + partDx - framesPointBaseX, 
					this.posY - partDy + framesPointBaseY - partHeight + 1,
					0
					);
						
			} else if (transform == Sprite.TRANS_MIRROR) {
						
				// Flips horizontally around posX. With posX 100, dx 4, baseX 10 and width 8,
				// unflipped columns 94 to 101 become columns 99 to 106, starting at x 99.
				GameCanvas.drawRegion(
						graphicsContext,
						image,  
						partsX, partsY, 
						partWidth, partHeight, partTransform, 
						this.posX - partDx + framesPointBaseX - partWidth + 1,
						this.posY + partDy - framesPointBaseY,
						0
						);
						
			} else if (transform == Sprite.TRANS_ROT180) {
						
				// Flips both axes around posX, posY, combining the horizontal and vertical
				// formulas above.
				GameCanvas.drawRegion( 
						graphicsContext,
						image,  
						partsX, partsY, 
						partWidth, partHeight, partTransform, 
						this.posX - partDx + framesPointBaseX - partWidth + 1,
						this.posY - partDy + framesPointBaseY - partHeight + 1,
						0
						);
						
			} else if (transform == Sprite.TRANS_MIRROR_ROT270) {
						
				// Swaps the axes. x comes from dy and baseY, and y from dx and baseX, with no
				// reflection.
				GameCanvas.drawRegion( 
						graphicsContext,
						image, 
						partsX, partsY, 
						partWidth, partHeight, partTransform, 
						this.posX + partDy - framesPointBaseY,
						this.posY + partDx - framesPointBaseX,
						0
						);
						
			} else if (transform == Sprite.TRANS_ROT90) {
						
				// Swaps the axes and reflects x. The part's height now spans the x direction, so
				// partHeight - 1 is subtracted.
				GameCanvas.drawRegion( 
						graphicsContext,
						image, 
						partsX, partsY, 
						partWidth, partHeight, partTransform, 
						this.posX - partDy + framesPointBaseY - partHeight + 1,
						this.posY + partDx - framesPointBaseX,
						0
						);
						
			} else if (transform == Sprite.TRANS_ROT270) {
						
				// Swaps the axes and reflects y. The part's width now spans the y direction, so
				// partWidth - 1 is subtracted.
				GameCanvas.drawRegion( 
						graphicsContext,
						image, 
						partsX, partsY, 
						partWidth, partHeight, partTransform, 
						this.posX + partDy - framesPointBaseY,
						this.posY - partDx + framesPointBaseX - partWidth + 1,
						0
						);
			} else if (transform == Sprite.TRANS_MIRROR_ROT90) {
						
				// Swaps the axes and reflects both. x is offset by the height and y by the width.
				GameCanvas.drawRegion( 
						graphicsContext,
						image, 
						partsX, partsY, 
						partWidth, partHeight, partTransform, 
						this.posX - partDy + framesPointBaseY - partHeight + 1,
						this.posY - partDx + framesPointBaseX - partWidth + 1,
						0
						);
			} else {
				throw new RuntimeException(spriteName + ", " + "Transform " + transform + " not supported.");
			}
		}
	}
	else {
		// Reached only when spriteType is neither grid nor packed. The catch below reports it like
		// any other drawing failure.
		throw new RuntimeException(spriteName + ", " + "Invalid sprite type.");
	}
	} // try 
	catch(Exception e) {

		// The sprite name is printed before the stack trace so the failing sprite can be
		// identified. paint then returns normally.
		System.out.println("spriteName = " + spriteName);
		e.printStackTrace();
	}
  }

  // This subroutine calculates the bounding box of a frame relative to the frame's base point.
  // Neither the transform property of the sprite nor the individual parts transform is accounted for.
  public final void calcFrameBounds(int frameIndex) {

	  // Loads the sprite first, because the frame tables come from spriteData.
	  if( ( (spriteType == TYPE_MULTI_FRAMES) && (image == null) ) ||
			  ( (spriteType == TYPE_PACK_FRAMES)  && (image == null || spriteData == null) ) ) { 
				  ensureLoaded(); 
	  }
	  
	  // The result is returned in the shared static array.
	  bounds[0] = 0;  // xMin
	  bounds[1] = 0;  // xMax
	  bounds[2] = 0;  // yMin
	  bounds[3] = 0;  // yMax
	  // The first part seeds all four bounds, so the min and max compare against real part edges
	  // instead of the starting zeros.
	  boolean initialized = false;
	  
	  if(this.spriteType == TYPE_MULTI_FRAMES) {
		  // Grid frames span 0 to frameWidth and 0 to frameHeight here. The packed path below
		  // stores inclusive maxima (offset + size - 1) instead.
		  bounds[1] = frameWidth;
		  bounds[3] = frameHeight;
	  }
	  else
	  if(this.spriteType == TYPE_PACK_FRAMES) {
		
		// -------------------------------------- framesInfoList -------------------------------------------- 
		byte[] framesInfoList8 = null;
		short[] framesInfoList16 = null;
		int[] framesInfoList32 = null;
		int framesInfoSpecCount = 0;
			  
		if (spriteData.framesInfoType == 1) {
			// 8-bit
			framesInfoList8 = ((byte[][]) spriteData.framesInfo)[frameIndex];
			framesInfoSpecCount = framesInfoList8.length;
		} else if (spriteData.framesInfoType == 4) {
			// 32-bit Packed
			framesInfoList32 = ((int[][]) spriteData.framesInfo)[frameIndex];
			framesInfoSpecCount = framesInfoList32.length;
		} else if (spriteData.framesInfoType == 2) {
			// 16-bit
			framesInfoList16 = ((short[][]) spriteData.framesInfo)[frameIndex];
			framesInfoSpecCount = framesInfoList16.length;
		} else if (spriteData.framesInfoType == 3) {
			// 32-bit
			framesInfoList32 = ((int[][]) spriteData.framesInfo)[frameIndex];
			framesInfoSpecCount = framesInfoList32.length;
		} else {
			throw new RuntimeException(spriteName + ", " + "framesInfoType "
					+ spriteData.framesInfoType + " not supported.");
		}
	 	
		// -------------------------------------- framesPointBaseX -------------------------------------------- 
		int framesPointBaseX;
		int framesPointBaseY;
		
		if (spriteData.framesPointBaseXType == 1) {
			// 8-bit
			byte[] framesPointBaseX8 = (byte[]) spriteData.framesPointBaseX;
			framesPointBaseX = framesPointBaseX8[frameIndex];
		} else if (spriteData.framesPointBaseXType == 2) {
			// 16-bit
			short[] framesPointBaseX16 = (short[]) spriteData.framesPointBaseX;
			framesPointBaseX = (int) framesPointBaseX16[frameIndex];
		} else if (spriteData.framesPointBaseXType == 3) {
			// 32-bit
			int[] framesPointBaseX32 = (int[]) spriteData.framesPointBaseX;
			framesPointBaseX = framesPointBaseX32[frameIndex];
		} else {
			throw new RuntimeException(spriteName + ", " + "framesPointBaseXType "
					+ spriteData.framesPointBaseXType + " not supported.");
		}
		
		// -------------------------------------- framesPointBaseY -------------------------------------------- 
		if (spriteData.framesPointBaseYType == 1) {
			// 8-bit
			byte[] framesPointBaseY8 = (byte[]) spriteData.framesPointBaseY;
			framesPointBaseY = framesPointBaseY8[frameIndex];
		} else if (spriteData.framesPointBaseYType == 2) {
			// 16-bit
			short[] framesPointBaseY16 = (short[]) spriteData.framesPointBaseY;
			framesPointBaseY = (int) framesPointBaseY16[frameIndex];
		} else if (spriteData.framesPointBaseYType == 3) {
			// 32-bit
			int[] framesPointBaseY32 = (int[]) spriteData.framesPointBaseY;
			framesPointBaseY = framesPointBaseY32[frameIndex];
		} else {
			throw new RuntimeException(spriteName + ", " + "framesPointBaseYType "
					+ spriteData.framesPointBaseYType + " not supported.");
		}
		
		
		int framesInfoListIndex = 0;
		while (framesInfoListIndex < framesInfoSpecCount) {
	
			int partNumber = 0;
			int partDx = 0;
			int partDy = 0;
			  
			if (spriteData.framesInfoType == 1) {
				// 8-bit
				partNumber = framesInfoList8[framesInfoListIndex++];
				// The part transform is not read, because the bounds ignore transforms.
				framesInfoListIndex++;	// Skipping the part transform
				partDx = framesInfoList8[framesInfoListIndex++];
				partDy = framesInfoList8[framesInfoListIndex++];
			} else if (spriteData.framesInfoType == 4) {
				// 32-bit Packed, the part transform bits are ignored
				int packedData = framesInfoList32[framesInfoListIndex++];
				partNumber = (packedData >>> 22) & 1023;
				partDx = (packedData >>> 9) & 511;
				partDy = packedData & 511;
			} else if (spriteData.framesInfoType == 2) {
				// 16-bit
				partNumber = framesInfoList16[framesInfoListIndex++];
				framesInfoListIndex++;	// Skipping the part transform
				partDx = framesInfoList16[framesInfoListIndex++];
				partDy = framesInfoList16[framesInfoListIndex++];
			} else if (spriteData.framesInfoType == 3) {
				// 32-bit
				partNumber = framesInfoList32[framesInfoListIndex++];
				framesInfoListIndex++;	// Skipping the part transform
				partDx = framesInfoList32[framesInfoListIndex++];
				partDy = framesInfoList32[framesInfoListIndex++];
			} else {
				throw new RuntimeException(spriteName + ", " + "framesInfoType "
						+ spriteData.framesInfoType + " not supported.");
			}
				  
			// -------------------------------------- part width ------------------------------------------------------ 
			int partWidth;
			if (spriteData.partsWType == 1) {
				// 8-bit
				byte[] partWidth8 = (byte[]) spriteData.partsW;
				partWidth = partWidth8[partNumber];
			} else if (spriteData.partsWType == 2) {
				// 16-bit
				short[] partWidth16 = (short[]) spriteData.partsW;
				partWidth = (int) partWidth16[partNumber];
			} else if (spriteData.partsWType == 3) {
				// 32-bit
				int[] partWidth32 = (int[]) spriteData.partsW;
				partWidth = partWidth32[partNumber];
			} else {
				throw new RuntimeException(spriteName + ", " + "partsWType "
						+ spriteData.partsWType + " not supported.");
			}
			
			// -------------------------------------- part height ------------------------------------------------------ 

			int partHeight;
			if (spriteData.partsHType == 1) {
				// 8-bit
				byte[] partHeight8 = (byte[]) spriteData.partsH;
				partHeight = partHeight8[partNumber];
			} else if (spriteData.partsHType == 2) {
				// 16-bit
				short[] partHeight16 = (short[]) spriteData.partsH;
				partHeight = (int) partHeight16[partNumber];
			} else if (spriteData.partsHType == 3) {
				// 32-bit
				int[] partHeight32 = (int[]) spriteData.partsH;
				partHeight = partHeight32[partNumber];
			} else {
				throw new RuntimeException(spriteName + ", " + "partsHType "
						+ spriteData.partsHType + " not supported.");
			}							
						
	
			// A frame with no parts never enters this loop, so bounds stay 0 before the base point
			// is subtracted.
			if (!initialized) {
				initialized = true;
				bounds[0] = partDx;
				bounds[1] = partDx + partWidth - 1;
				bounds[2] = partDy;
				bounds[3] = partDy + partHeight - 1;
			}
			
			if(bounds[0] > partDx) {
				bounds[0] = partDx;
			}
			if(bounds[1] < (partDx + partWidth - 1)) {
				bounds[1] = (partDx + partWidth - 1);
			}
			if(bounds[2] > partDy) {
				bounds[2] = partDy;
			}
			if(bounds[3] < (partDy + partHeight - 1)) {
				bounds[3] = (partDy + partHeight - 1);
			}				

		} // while (framesInfoListIndex < framesInfoSpecCount)
		
		// Turns part-space bounds into bounds around the base point. Example: parts (dx 0, dy 0,
		// 16x16) and (dx 10, dy -4, 8x8) give x 0 to 17 and y -4 to 15. A base point of (8, 15)
		// then gives -8 to 9 and -19 to 0, so the width is 18.
		bounds[0] -= framesPointBaseX;
		bounds[1] -= framesPointBaseX;
		bounds[2] -= framesPointBaseY;
		bounds[3] -= framesPointBaseY;
		
	  } // Packed 
	  else {
		throw new RuntimeException(spriteName + ", " + "Invalid sprite type.");
	  }
		
  }
  
  // This subroutine returns the bounding box width of a frame. Neither the transform property 
  // of the sprite nor the individual parts transform is accounted for. 
  public final int getFrameWidth(int frameIndex) {
	  
	  if( ( (spriteType == TYPE_MULTI_FRAMES) && (image == null) ) ||
			  ( (spriteType == TYPE_PACK_FRAMES)  && (image == null || spriteData == null) ) ) { 
				  ensureLoaded(); 
	  }
	  
	  // A grid sprite returns the same width for every frameIndex.
	  if(this.spriteType == TYPE_MULTI_FRAMES) {
		  return frameWidth;
	  }  
	  else
	  if(this.spriteType == TYPE_PACK_FRAMES) {
		  
		//-------------------------------------- framesInfoList --------------------------------------------
		int framesInfoSpecCount = 0;
		byte[] framesInfoList8 = null;
		short[] framesInfoList16 = null;
		int[] framesInfoList32 = null;
		
		if (spriteData.framesInfoType == 1) {
			// 8-bit
			framesInfoList8 = ((byte[][]) spriteData.framesInfo)[frameIndex];
			framesInfoSpecCount = framesInfoList8.length;
		} else if (spriteData.framesInfoType == 4) {
			// 32-bit Packed
			framesInfoList32 = ((int[][]) spriteData.framesInfo)[frameIndex];
			framesInfoSpecCount = framesInfoList32.length;
		} else if (spriteData.framesInfoType == 2) {
			// 16-bit
			framesInfoList16 = ((short[][]) spriteData.framesInfo)[frameIndex];
			framesInfoSpecCount = framesInfoList16.length;
		} else if (spriteData.framesInfoType == 3) {
			// 32-bit
			framesInfoList32 = ((int[][]) spriteData.framesInfo)[frameIndex];
			framesInfoSpecCount = framesInfoList32.length;
		} else {
			throw new RuntimeException(spriteName + ", " + "framesInfoType "
					+ spriteData.framesInfoType + " not supported.");
		}
	
		// An empty frame returns 0 before calcFrameBounds runs. Otherwise the shared bounds would
		// hold only the negated base point.
		if (framesInfoSpecCount == 0) {
			return 0;
		} else {
	
			// calcFrameBounds repeats the row lookup above and writes the static bounds, which are
			// read at once before any other call can overwrite them.
			calcFrameBounds(frameIndex);
	
			// xMax is inclusive, so 1 is added. An xMin of -8 and an xMax of 9 give 18.
			return (bounds[1] - bounds[0] + 1);
		}
		
	  } //if(this.spriteType == TYPE_PACK_FRAMES)
	  else {
		throw new RuntimeException(spriteName + ", " + "Invalid sprite type.");
	  }
  }

  // This subroutine returns the bounding box height of a frame. Neither the transform property 
  // of the sprite nor the individual parts transform is accounted for. 
  public final int getFrameHeight(int frameIndex) {
	  
	  if( ( (spriteType == TYPE_MULTI_FRAMES) && (image == null) ) ||
			  ( (spriteType == TYPE_PACK_FRAMES)  && (image == null || spriteData == null) ) ) { 
				  ensureLoaded(); 
	  }
	  	  
	  if(this.spriteType == TYPE_MULTI_FRAMES) {
		  // A grid sprite returns the same height for every frameIndex.
		  return frameHeight;
	  }  
	  else
	  if(this.spriteType == TYPE_PACK_FRAMES) {
		  
		//-------------------------------------- framesInfoList --------------------------------------------
		int framesInfoSpecCount = 0;
		byte[] framesInfoList8 = null;
		short[] framesInfoList16 = null;
		int[] framesInfoList32 = null;
		
		if (spriteData.framesInfoType == 1) {
			// 8-bit
			framesInfoList8 = ((byte[][]) spriteData.framesInfo)[frameIndex];
			framesInfoSpecCount = framesInfoList8.length;
		} else if (spriteData.framesInfoType == 4) {
			// 32-bit packed
			framesInfoList32 = ((int[][]) spriteData.framesInfo)[frameIndex];
			framesInfoSpecCount = framesInfoList32.length;
		} else if (spriteData.framesInfoType == 2) {
			// 16-bit
			framesInfoList16 = ((short[][]) spriteData.framesInfo)[frameIndex];
			framesInfoSpecCount = framesInfoList16.length;
		} else if (spriteData.framesInfoType == 3) {
			// 32-bit
			framesInfoList32 = ((int[][]) spriteData.framesInfo)[frameIndex];
			framesInfoSpecCount = framesInfoList32.length;
		} else {
			throw new RuntimeException(spriteName + ", " + "framesInfoType "
					+ spriteData.framesInfoType + " not supported.");
		}
	
		// An empty frame returns 0 here, as in getFrameWidth.
		if (framesInfoSpecCount == 0) {
			return 0;
		} else {
	
			calcFrameBounds(frameIndex);
	
			// yMax is inclusive, so 1 is added. A yMin of -19 and a yMax of 0 give 20.
			return (bounds[3] - bounds[2] + 1);
		}
		
	  } //if(this.spriteType == TYPE_PACK_FRAMES)
	  else {
		throw new RuntimeException(spriteName + ", " + "Invalid sprite type.");
	  }
  }
  
  // Given a point, this function will determine if the point is inside the sprite or not. 
  public final boolean containsPoint(int x, int y, int pointX, int pointY) {
	  
	// Hit testing needs the frame tables, so the sprite is loaded first.
	if( ( (spriteType == TYPE_MULTI_FRAMES) && (image == null) ) ||
		( (spriteType == TYPE_PACK_FRAMES)  && (image == null || spriteData == null) ) ) { 
			  ensureLoaded(); 
	}
	  
	// Only the grid branch writes this flag. The packed branch returns true on its first hit and
	// otherwise ends with false.
	boolean containsPoint = false;
	  
	if(this.spriteType == TYPE_MULTI_FRAMES) {
		  // Hit testing uses the x, y arguments instead of posX and posY. The right and bottom
		  // edges are inclusive.
		  containsPoint = pointX >= x && pointX <= x + frameWidth && pointY >= y && pointY <= y + frameHeight;
	}  
	else
	if (this.spriteType == TYPE_PACK_FRAMES) {

		// Maps the current step through the animation the way paint does, but without stepping the
		// timer. Unlike paint, the step is not range-checked, so frameIndex must be a valid step.
		int frameNumber = frameIndex;
		
		if (animationIndex != -1) {
			    
			if (spriteData.animationsInfoType == 1) {
				byte[][] animationsList8 = (byte[][]) spriteData.animationsInfo;
				frameNumber = (int) animationsList8[animationIndex][frameIndex];
			} else if (spriteData.animationsInfoType == 2) {
				short[][] animationsList16 = (short[][]) spriteData.animationsInfo;
				frameNumber = (int) animationsList16[animationIndex][frameIndex];
			} else if (spriteData.animationsInfoType == 3) {
				int[][] animationsList32 = (int[][]) spriteData.animationsInfo;
				frameNumber = animationsList32[animationIndex][frameIndex];
			} else {
				throw new RuntimeException(spriteName + ", " + "animationsInfoType "
						+ spriteData.animationsInfoType + " not supported.");
			}
		}
  
		int framesPointBaseX;
		int framesPointBaseY;		
		  		
		if (spriteData.framesPointBaseXType == 1) {
			// 8-bit
			byte[] framesPointBaseX8 = (byte[]) spriteData.framesPointBaseX;
			framesPointBaseX = framesPointBaseX8[frameNumber];
		} else if (spriteData.framesPointBaseXType == 2) {
			// 16-bit
			short[] framesPointBaseX16 = (short[]) spriteData.framesPointBaseX;
			framesPointBaseX = (int) framesPointBaseX16[frameNumber];
		} else if (spriteData.framesPointBaseXType == 3) {
			// 32-bit
			int[] framesPointBaseX32 = (int[]) spriteData.framesPointBaseX;
			framesPointBaseX = framesPointBaseX32[frameNumber];
		} else {
			throw new RuntimeException(spriteName + ", " + "framesPointBaseXType "
					+ spriteData.framesPointBaseXType + " not supported.");
		}
		
  
		if (spriteData.framesPointBaseYType == 1) {
			// 8-bit
			byte[] framesPointBaseY8 = (byte[]) spriteData.framesPointBaseY;
			framesPointBaseY = framesPointBaseY8[frameNumber];
		} else if (spriteData.framesPointBaseYType == 2) {
			// 16-bit
			short[] framesPointBaseY16 = (short[]) spriteData.framesPointBaseY;
			framesPointBaseY = (int) framesPointBaseY16[frameNumber];
		} else if (spriteData.framesPointBaseYType == 3) {
			// 32-bit
			int[] framesPointBaseY32 = (int[]) spriteData.framesPointBaseY;
			framesPointBaseY = framesPointBaseY32[frameNumber];
		} else {
			throw new RuntimeException(spriteName + ", " + "framesPointBaseYType "
					+ spriteData.framesPointBaseYType + " not supported.");
		}
		  
		// These exceptions, unlike those in paint, are not caught and reach the caller.
		int framesInfoSpecCount = 0;
		byte[] framesInfoList8 = null;
		short[] framesInfoList16 = null;
		int[] framesInfoList32 = null;
		  
		if (spriteData.framesInfoType == 1) {
			// 8-bit
			framesInfoList8 = ((byte[][]) spriteData.framesInfo)[frameNumber];
			framesInfoSpecCount = framesInfoList8.length;
		} else if (spriteData.framesInfoType == 4) {
			// 32-bit Packed
			framesInfoList32 = ((int[][]) spriteData.framesInfo)[frameNumber];
			framesInfoSpecCount = framesInfoList32.length;
		} else if (spriteData.framesInfoType == 2) {
			// 16-bit
			framesInfoList16 = ((short[][]) spriteData.framesInfo)[frameNumber];
			framesInfoSpecCount = framesInfoList16.length;
		} else if (spriteData.framesInfoType == 3) {
			// 32-bit
			framesInfoList32 = ((int[][]) spriteData.framesInfo)[frameNumber];
			framesInfoSpecCount = framesInfoList32.length;
		} else {
			throw new RuntimeException(spriteName + ", " + "framesInfoType "
					+ spriteData.framesInfoType + " not supported.");
		}
		
		int framesInfoListIndex = 0;
		// Parts are tested in list order, and the first part containing the point ends the search
		// with true.
		while (framesInfoListIndex < framesInfoSpecCount) {

			int partNumber = 0;
			int partTransform = 0;
			int partDx = 0;
			int partDy = 0;
			
			if (spriteData.framesInfoType == 1) {
				// 8-bit
				partNumber = framesInfoList8[framesInfoListIndex++];
				partTransform = framesInfoList8[framesInfoListIndex++];
				partDx = framesInfoList8[framesInfoListIndex++];
				partDy = framesInfoList8[framesInfoListIndex++];
			} else if (spriteData.framesInfoType == 4) {
				// 32-bit Packed 
				int packedData = framesInfoList32[framesInfoListIndex++];
				partNumber = (packedData >>> 22) & 1023;
				partTransform = (packedData >>> 18) & 15;
				partDx = (packedData >>> 9) & 511;
				partDy = packedData & 511;
			} else if (spriteData.framesInfoType == 2) {
				// 16-bit
				partNumber = framesInfoList16[framesInfoListIndex++];
				partTransform = framesInfoList16[framesInfoListIndex++];
				partDx = framesInfoList16[framesInfoListIndex++];
				partDy = framesInfoList16[framesInfoListIndex++];
			} else if (spriteData.framesInfoType == 3) {
				// 32-bit
				partNumber = framesInfoList32[framesInfoListIndex++];
				partTransform = framesInfoList32[framesInfoListIndex++];
				partDx = framesInfoList32[framesInfoListIndex++];
				partDy = framesInfoList32[framesInfoListIndex++];
			} else {
				throw new RuntimeException(spriteName + ", " + "framesInfoType "
						+ spriteData.framesInfoType + " not supported.");
			}
				  
			int partWidth;
			if (spriteData.partsWType == 1) {
				// 8-bit
				byte[] partWidth8 = (byte[]) spriteData.partsW;
				partWidth = (int) partWidth8[partNumber];
			} else if (spriteData.partsWType == 2) {
				// 16-bit
				short[] partWidth16 = (short[]) spriteData.partsW;
				partWidth = (int) partWidth16[partNumber];
			} else if (spriteData.partsWType == 3) {
				// 32-bit
				int[] partWidth32 = (int[]) spriteData.partsW;
				partWidth = partWidth32[partNumber];
			} else {
				throw new RuntimeException(spriteName + ", " + "partsWType "
						+ spriteData.partsWType + " not supported.");
			}
			
			int partHeight;
			if (spriteData.partsHType == 1) {
				// 8-bit
				byte[] partHeight8 = (byte[]) spriteData.partsH;
				partHeight = (int) partHeight8[partNumber];
			} else if (spriteData.partsHType == 2) {
				// 16-bit
				short[] partHeight16 = (short[]) spriteData.partsH;
				partHeight = (int) partHeight16[partNumber];
			} else if (spriteData.partsHType == 3) {
				// 32-bit
				int[] partHeight32 = (int[]) spriteData.partsH;
				partHeight = partHeight32[partNumber];
			} else {
				throw new RuntimeException(spriteName + ", " + "partsHType "
						+ spriteData.partsHType + " not supported.");
			}		

			partTransform = transformTable[transform][partTransform];	 	  						
					  
			// Only the none and mirror transforms are supported here.
			if (transform == Sprite.TRANS_NONE) {
				// Both edges are inclusive, so a part of width w accepts w + 1 values of pointX.
				// With x 100, dx 4, baseX 10 and width 8, pointX from 94 to 102 passes.
				if (pointX >= x + partDx - framesPointBaseX && pointX <= x + partDx - framesPointBaseX + partWidth
						&& pointY >= y + partDy - framesPointBaseY
						&& pointY <= y + partDy - framesPointBaseY + partHeight) {

					return true;
				}

			} else if (transform == Sprite.TRANS_MIRROR) {
				// The left edge matches paint's mirror placement. With x 100, dx 4, baseX 10 and
				// width 8, pointX from 99 to 107 passes.
				if ((pointX >= x - partDx + framesPointBaseX - partWidth + 1)
						&& (pointX <= x - partDx + framesPointBaseX - partWidth + 1 + partWidth)
						&& (pointY >= y + partDy - framesPointBaseY)
						&& (pointY <= y + partDy - framesPointBaseY + partHeight)) {

					return true;
				}

			} else {
				// Any sprite transform other than 0 or 2 throws here. The message reports the
				// combined part transform, not the sprite's transform.
				throw new RuntimeException(spriteName + ", " + "Transform " + partTransform + " not supported.");
			}
		} // while (framesInfoListIndex < framesInfoSpecCount)
	} // else if this.spriteType == TYPE_PACK_FRAMES)
	else {
		throw new RuntimeException(spriteName + ", " + "Invalid sprite type.");
	}	  
	// Holds the grid result, or false for a packed sprite whose parts all missed.
	return containsPoint;
  }  

  /**
   * Advances frameIndex by one and wraps or clamps it at the end. paint calls it once for each
   * elapsed frame interval.
   */
  private void nextFrame()
  {
    if( ( (spriteType == TYPE_MULTI_FRAMES) && (image == null) ) ||
            ( (spriteType == TYPE_PACK_FRAMES)  && (image == null || spriteData == null) ) ) { 
    	ensureLoaded(); 
    }
	    
    
    // The index is raised first and then brought back into range below.
    frameIndex++;
    
    if( spriteType == TYPE_MULTI_FRAMES )
    {
      // Grid sprites wrap to cell 0 after the last cell.
      if (frameIndex >= frameCount) {
        frameIndex = 0;
      }
    }
    else
    if( spriteType == TYPE_PACK_FRAMES )
    {
    	 // Example with a 4-step animation: from step 3 the index becomes 4, which wraps to 0 when
    	 // looping and otherwise stays at 3. Holding at 3 lets isAnimationEnded report true.
    	 if( animationIndex != -1) {
			int animationFrameCount = 0;
			
			if(spriteData.animationsInfoType == 1) {
				byte[][] animationsList8 = (byte[][]) spriteData.animationsInfo;
				animationFrameCount = animationsList8[animationIndex].length;
				
			}
			else
			if(spriteData.animationsInfoType == 2) {
				short[][] animationsList16 = (short[][]) spriteData.animationsInfo;
				animationFrameCount = animationsList16[animationIndex].length;
			}
			else
			if(spriteData.animationsInfoType == 3) {
				int[][] animationsList32 = (int[][]) spriteData.animationsInfo;
				animationFrameCount = animationsList32[animationIndex].length;
			}
			else {
				throw new RuntimeException(spriteName + ", " + "animationsInfoType "
						+ spriteData.animationsInfoType + " not supported.");
			}
			
			if (frameIndex >= animationFrameCount) {
				if( loop ) {
					frameIndex = 0;
				}
				else {
					frameIndex = animationFrameCount - 1;
				}
			}
			
		}
		else
		{
	      // With no animation, the index wraps over all frames, where the frame count is the
	      // number of framesInfo rows.
	      int frameMaxCount = 0;
	      if(spriteData.framesInfoType == 1) {
	    	  byte[][] framesInfoList8 = (byte[][]) spriteData.framesInfo;
	    	  frameMaxCount = framesInfoList8.length;
	      }
	      else
	      if(spriteData.framesInfoType == 4) {
	        int[][] framesInfoList32 = (int[][]) spriteData.framesInfo;
	        frameMaxCount = framesInfoList32.length;
	      }
	      else
	      if(spriteData.framesInfoType == 2) {
	        short[][] framesInfoList16 = (short[][]) spriteData.framesInfo;
	        frameMaxCount = framesInfoList16.length;
	      }
	      else
	      if(spriteData.framesInfoType == 3) {
	        int[][] framesInfoList32 = (int[][]) spriteData.framesInfo;
	        frameMaxCount = framesInfoList32.length;
	      }
	      else {
	        throw new RuntimeException(spriteName + ", " + "framesInfoType "
		            		+ spriteData.framesInfoType + " not supported.");
		  }
	      
	      if (frameIndex >= frameMaxCount) {
	        frameIndex = 0;
	      }
		}
    }
    else {
      throw new RuntimeException(spriteName + ", " + "Invalid sprite type.");
    }
  }
  
  /**
   * Starts the animation from step 0 with the timer set to the current game time. An invalid index
   * throws to the caller.
   */
  public final void playAnimation(int animationIndex, boolean loop)
  {
    startAnimation(animationIndex, loop, Game.currentTime);
  }

  public final void restartAnimation()
  {
    // Reuses the current animation index and loop flag. After stopAnimation the index is -1, which
    // fails the range check in startAnimation.
    startAnimation(animationIndex, loop, Game.currentTime);
  }

  public final void stopAnimation()
  {
    // frameIndex is left unchanged, so paint then draws that step number as a raw frame number.
    animationIndex = -1;
  }

  /**
   * Reads spriteData without checking it first, so this applies only to packed sprites.
   */
  private void startAnimation(int animationIndex, boolean loop, long time)
  {
	    if( ( (spriteType == TYPE_MULTI_FRAMES) && (image == null) ) ||
	            ( (spriteType == TYPE_PACK_FRAMES)  && (image == null || spriteData == null) ) ) { 
	    	ensureLoaded(); 
	    }
		    
	    int animationsMaxCount = 0;
	    if(spriteData.animationsInfoType == 1) {
	    	byte[][] animationsList8 = (byte[][]) spriteData.animationsInfo;
	    	animationsMaxCount = animationsList8.length;
	    }
	    else
	    if(spriteData.animationsInfoType == 2) {
	      short[][] animationsList16 = (short[][]) spriteData.animationsInfo;
	      animationsMaxCount = animationsList16.length;
	    }
	    else
	    if(spriteData.animationsInfoType == 3) {
	      int[][] animationsList32 = (int[][]) spriteData.animationsInfo;
	      animationsMaxCount = animationsList32.length;
	    }
	    else {
	      throw new RuntimeException(spriteName + ", " + "animationsInfoType "
	            		+ spriteData.animationsInfoType + " not supported.");
		}
	    
	    // Example: with 3 animations the valid indices are 0 to 2, and 3 or -1 throws.
	    if ((animationIndex < 0) || (animationIndex > animationsMaxCount - 1)) {
	      throw new RuntimeException(spriteName + ", " + "Animation index out of bounds.");
	    }
		    
	    this.animationIndex = animationIndex;
	    // The timer starts now, so paint waits one full interval before the first step.
	    animationTime = time;
	    animationFinished = false;
	    this.loop = loop;
	    // Resets to the first step of the new animation.
	    this.frameIndex = 0;
  }

  /**
   * Reports whether the current animationIndex names an existing animation. After stopAnimation it
   * is -1, and the result is false.
   */
  public final boolean hasAnimation()
  {
	    if( ( (spriteType == TYPE_MULTI_FRAMES) && (image == null) ) ||
	            ( (spriteType == TYPE_PACK_FRAMES)  && (image == null || spriteData == null) ) ) { 
	    	ensureLoaded(); 
	    }
    	
	    int animationsMaxCount = 0;
	    if(spriteData.animationsInfoType == 1) {
	    	byte[][] animationsList8 = (byte[][]) spriteData.animationsInfo;
	    	animationsMaxCount = animationsList8.length;
	    }
	    else
	    if(spriteData.animationsInfoType == 2) {
	      short[][] animationsList16 = (short[][]) spriteData.animationsInfo;
	      animationsMaxCount = animationsList16.length;
	    }
	    else
	    if(spriteData.animationsInfoType == 3) {
	      int[][] animationsList32 = (int[][]) spriteData.animationsInfo;
	      animationsMaxCount = animationsList32.length;
	    }
	    else {
	      throw new RuntimeException(spriteName + ", " + "animationsInfoType "
	            		+ spriteData.animationsInfoType + " not supported.");
		}
	    
		// Unlike startAnimation, an out-of-range index returns false here instead of throwing.
		if ((animationIndex < 0) || (animationIndex >= animationsMaxCount)) {
			return false;
		}    
    
    return true;
  }

  /**
   * True only for a non-looping animation that is on its last step. nextFrame holds it there until
   * the next start.
   */
  public final boolean isAnimationEnded()
  {
	  if( ( (spriteType == TYPE_MULTI_FRAMES) && (image == null) ) ||
			  ( (spriteType == TYPE_PACK_FRAMES)  && (image == null || spriteData == null) ) ) { 
		  ensureLoaded(); 
	  }
	  
    // With no animation selected the result is false.
    if (animationIndex != -1)
    {
      // A looping animation never ends, so this returns false without reading the tables.
      if (loop) {
        return false;
      }

	  int animationFrameCount = 0;
		
	  if(spriteData.animationsInfoType == 1) {
		  byte[][] animationsList8 = (byte[][]) spriteData.animationsInfo;
			animationFrameCount = animationsList8[animationIndex].length;
		  
	  }
	  else
	  if(spriteData.animationsInfoType == 2) {
	    short[][] animationsList16 = (short[][]) spriteData.animationsInfo;
		animationFrameCount = animationsList16[animationIndex].length;
	  }
	  else
	  if(spriteData.animationsInfoType == 3) {
	    int[][] animationsList32 = (int[][]) spriteData.animationsInfo;
		animationFrameCount = animationsList32[animationIndex].length;
	  }
	  else {
	    throw new RuntimeException(spriteName + ", " + "animationsInfoType "
	        		+ spriteData.animationsInfoType + " not supported.");
		}
		
      // Example: an animation with 4 steps ends when frameIndex is 3.
      if (frameIndex == (animationFrameCount - 1)) {
        return true;
      }                 
    }
	                
    return false;
  }

    
  /**
   * Like isAnimationEnded but ignores loop. A looping animation reports true for as long as it
   * shows its last step, until nextFrame wraps it.
   */
  public final boolean isLastFrame()
  {
    if( ( (spriteType == TYPE_MULTI_FRAMES) && (image == null) ) ||
            ( (spriteType == TYPE_PACK_FRAMES)  && (image == null || spriteData == null) ) ) { 
	    	ensureLoaded(); 
	}
    
    if (animationIndex != -1)
    {
      int animationFrameCount = 0;
  		
      if(spriteData.animationsInfoType == 1) {
		byte[][] animationsList8 = (byte[][]) spriteData.animationsInfo;
		animationFrameCount = animationsList8[animationIndex].length;
    	  
      }
      else
      if(spriteData.animationsInfoType == 2) {
	    short[][] animationsList16 = (short[][]) spriteData.animationsInfo;
		animationFrameCount = animationsList16[animationIndex].length;
	  }
	  else
	  if(spriteData.animationsInfoType == 3) {
	    int[][] animationsList32 = (int[][]) spriteData.animationsInfo;
		animationFrameCount = animationsList32[animationIndex].length;
	  }
	  else {
	    throw new RuntimeException(spriteName + ", " + "animationsInfoType "
	        		+ spriteData.animationsInfoType + " not supported.");
	  }
	  // Example: with 4 steps this is true only while frameIndex is 3.
	  if (frameIndex == (animationFrameCount - 1)) {
	    return true;
	  }               
    }
		              
    // With no animation selected the result is always false, whatever frameIndex holds.
    return false;
  }
}
