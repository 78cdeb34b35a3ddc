/*
 * Holds the game's shared resources as static state: fonts, the text index, sound, sprites, timing
 * counters and a resource cache. Loading takes two steps: loadImage queues names in pendingFiles,
 * then each loadNextFile call evicts cached entries that are no longer queued, loads one missing
 * file and returns progress as a percent. endLoad repeats this until 100, and loadResource
 * afterwards returns the cached objects. Image memory is estimated at two bytes per pixel in
 * usedBytes, with its peak in peakBytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

import phone.Midlet;

public final class Game {

	public static Assets					currentFont			= null;
	public static Assets					defaultFont			= null;
	public static short[][]					textIndex			= null;

	public static Sound						sound		= null;
	public static SmsPurchaseScreen							smsScreen	= null;

	public static Random					random				= new Random(System.currentTimeMillis());

	private static int[][]					tileBuffers			= new int[2][];

	public static Sprite[]					sprites	= null;

	public static long								currentTime;

	/** when loading began; from the in-game GUI on, how long it took in ms */
	public static long						loadTime			= 0;

	public static long						frameCounter			= 0;

	private static long							usedBytes			= 0;
	private static long							peakBytes			= 0;

	/**
	 * animCache holds registered sprites for clearCache, pendingFiles lists the names the next
	 * load wants, and imageCache maps each loaded name to its Image, Sprite or BinFile.
	 */
	private static FixedArray animCache = new FixedArray((byte) 3, (byte) 5, 50);
	private static FixedArray           pendingFiles   = new FixedArray((byte) 3, (byte) 5, 50);
	private static FixedArray       imageCache  = new FixedArray((byte) 5, (byte) 5, 50);

	public static void registerSprite(Sprite sprite) {
		animCache.set(animCache.size++, sprite);
	}

	/**
	 * Empties the queue and strips image and data from each registered sprite, working from the
	 * end so removals do not shift entries still to be visited; imageCache keeps its entries until
	 * the next loadNextFile evicts them.
	 */
	public static void clearCache() {
		pendingFiles.clear();
		for (int i = animCache.size - 1; i >= 0; i--) {
			Sprite s = (Sprite) animCache.values()[i];
			s.image = null;
			s.spriteData = null;
			animCache.removeAt(i);
		}
	}

    /**
     * Duplicate names are ignored, so a name queued twice is loaded once.
     */
    public static void loadImage(String name) {
        if (!pendingFiles.contains(name)) {
            pendingFiles.set(pendingFiles.size++, name);
        }
    }


	public static void loadImage(String[] names) {
		for (int i = 0; i < names.length; i++) {
			if (!pendingFiles.contains(names[i])) {
				pendingFiles.set(pendingFiles.size++, names[i]);
			}
		}
	}


	private static Object loadFile(String name){
		Object res = null;
		System.gc();
		// Dispatches on the lower-cased extension: .png becomes an Image, read from a stream or
		// from the /res/ path depending on useStreamImages, and .bin becomes a BinFile; anything
		// else throws.
		if (name.toLowerCase().endsWith(".png")) {
			try {
				if(Config.useStreamImages){
					InputStream in = Midlet.openResource(name);
					res = Image.createImage(in);
					in.close();
					trackImage((Image)res);
				}else{
					res = Image.createImage("/res/" + name);
					Game.trackImage((Image)res);
				}
			} catch (Exception e) {
				throw new RuntimeException("Cache.loadFile fail " + name +"\n" + e);
			}
		} else if (name.toLowerCase().endsWith(".bin")) {
			res = new BinFile(name);
		} else {
			throw new RuntimeException("Not implemented yet.");
		}

		return res;
	}

	/**
	 * Для корректного подсчета используемой памяти.
	 * @param image  Image, для которого вычисляется объем памяти.
	 */
	public static void trackImage(Image image) {
		// Counts two bytes per pixel, so a 176x208 image adds 73216 bytes.
		usedBytes += (long) (image.getWidth() * image.getHeight() << 1);
		if (peakBytes < usedBytes)
			peakBytes = usedBytes;
	}


	/**
	 * Busy-loops until loadNextFile reports 100, which it does only once every queued file is
	 * cached.
	 */
	public static void endLoad() {
		while (loadNextFile() < 100);
	}


	public static int loadNextFile() {
		// First queues the matching .png for each .bin, so name.bin always brings name.png with
		// it; names appended here are also visited by this loop.
		for (int i = 0; i < pendingFiles.size; i++) {
			final String s = (String) (pendingFiles.values())[i];
			/*
			 * Для каждого bin-файла добавляем в список на загрузку одноимённый png-файл
			 */
			if (s.toLowerCase().endsWith(".bin"))
				if (!pendingFiles.contains(s.substring(0, s.toLowerCase().indexOf(".bin")) + ".png"))
					loadImage(s.substring(0, s.toLowerCase().indexOf(".bin")) + ".png");
		}

		/*
		 * Удаляем неактуальные (которых нет в списке файлов на загрузку)
		 */
		for (int i = 0; i < imageCache.size;) {
			// Evicts cached entries whose names are no longer queued and subtracts their estimated
			// image size; i advances only when an entry is kept, because removing and compacting
			// move the next entry into slot i.
			final String s = (String) imageCache.keys()[i];
			if (!pendingFiles.contains(s)) {
				final String p = s;
				final Object o = imageCache.get(p);
				if (o instanceof Image) {
					usedBytes -= (long) (((Image) o).getWidth() * ((Image) o).getHeight() << 1);
				} else if (o instanceof Sprite) {
					usedBytes -= (long) (((Sprite) o).image.getWidth() * ((Sprite) o).image.getHeight() << 1);
				} else if (o instanceof BinFile || o == null) {
					//Не нужно определять размер памяти для бинарных файлов и для заглушки
				} else {
					throw new RuntimeException("Unknown class removeFile(" + p + "), " + o);
				}
				imageCache.removeAt(imageCache.indexOf(p));
				imageCache.compact();
				System.gc();
			} else {
				/*
				 * Элемент остаётся в кэше, переходим к следующему
				 */
				i++;
			}
		}
		System.gc();

		/*
		 * загрузка недостающих файлов
		 */
		// если загружать нечего, прогресс равен 100%
		int r = pendingFiles.size;
		for (int i = 0; i < pendingFiles.size; i++) {
			final String s = (String) pendingFiles.values()[i];
			if (imageCache.indexOf(s) != -1) {
				/*
				 * уже загружен
				 */
				continue;
			} else if (s.toLowerCase().endsWith(".act")) {
				/*
				 * Anim
				 */
				try {
					// A .act name holds two slashes and is split into bin, picture and palette,
					// for example "a.bin/a.png/b.act": the bin becomes the sprite data and the
					// picture is loaded with b.act's palette bytes swapped in. The files load by
					// lower-cased names, but the cache key stays the original name.
					int slashIndex = s.toLowerCase().indexOf("/");
					int slashIndex2 = s.toLowerCase().indexOf("/", slashIndex + 1);
					final String m = s.toLowerCase().substring(0, slashIndex);
					final String p = s.toLowerCase().substring(slashIndex + 1, slashIndex2);
					final String img = s.toLowerCase().substring(slashIndex2 + 1, s.toLowerCase().length());

					BinFile b = (BinFile) loadFile(m);
					Image imgRes = loadPaletteImage(p, img);
					Sprite res = new Sprite(b, imgRes, s);
					imageCache.put(s, res);
				} catch (java.lang.Exception exc) {
					
					exc.printStackTrace();
					throw new RuntimeException("Not cached: " + s + "\n" + exc);
				}
				System.gc();
			} else if (s.toLowerCase().indexOf("/") != -1) {
				/*
				 * Anim
				 */
				try {
					// A name with one slash, such as "a.bin/a.png", is split into a bin file and
					// an image, and the two become a Sprite cached under the full name.
					int slashIndex = s.toLowerCase().indexOf("/");
					final String m = s.toLowerCase().substring(0, slashIndex);
					final String img = s.toLowerCase().substring(slashIndex + 1, s.toLowerCase().length());

					BinFile b = (BinFile) loadFile(m);
					Image imgRes = (Image) loadFile(img);
					Sprite res = new Sprite(b, imgRes, s);
					
					imageCache.put(s, res);
				} catch (Exception exc) {
					exc.printStackTrace();
					throw new RuntimeException("Not cached: " + s + "\n" + exc);
				}
				System.gc();
			} else if (s.toLowerCase().endsWith(".png")) {
				/*
				 * Image
				 */
				try {
					imageCache.put(s, (Image) loadFile(s));
				} catch (Exception exc) {
					exc.printStackTrace();
					throw new RuntimeException("Not cached: " + s + "\n" + exc);
				}
				System.gc();
			} else if (s.toLowerCase().endsWith(".bin")) {
				/*
				 * BinFile
				 */
				try {
					imageCache.put(s, (BinFile)loadFile(s));
				} catch (Exception exc) {
					exc.printStackTrace();
					throw new RuntimeException("Not cached: " + s + "\n" + exc);
				}
				System.gc();
			} else {
				throw new RuntimeException("Not implemented yet. Name = " + s);
			}
			// Only one file loads per call; r becomes its index, so loading index 3 of a 10-name
			// queue returns 30.
			r = i;
			break;
		}

		if (pendingFiles.size == 0) {
			r = 100;
		} else {
			r = (r * 100) / pendingFiles.size;
		}

		return r;
	}

	
	/**
	 * Callers cast the result by the kind of name, because the cache holds Image, Sprite and
	 * BinFile values.
	 */
	public static Object loadResource(String name) {
		if (imageCache == null) {
			throw new RuntimeException("Cache.getFile: list is null.");
		}
		return imageCache.get(name);
	}

	/**
	 * Освобождает звук и банки текстов.
	 */
	public static void releaseResources() {
		if(sound!=null){
			sound.release();
		}

		if (currentFont != null) {
			currentFont.release();
		}

		if (defaultFont != null) {
			defaultFont.release();
		}
	}



	public static Image imageFromBytes(byte[] data) {
		try {
			System.gc();
			Image image = Image.createImage(data, 0, data.length);
			trackImage(image);
			return image;
		} catch (Exception e) {
			throw new RuntimeException("Cache.createImege: can't create " + data.length + " bytes.");
		}
	}


	public static void drawShade(GraphicsContext g, int type) {
		// Each shade type gets a 32x32 tile that is filled once with its background colour and
		// then reused. The screen is covered with whole tiles plus one extra per axis, so a
		// 176-wide screen draws 6 columns.
		if (tileBuffers[type] == null) {
			tileBuffers[type] = new int[32 * 32];
			for (int i = 32 * 32; --i >= 0;) {
				tileBuffers[type][i] = StringKeys.backgroundColors[type];
			}
		}

		for (int iy = Config.screenHeight / 32 + 1; --iy >= 0;) {
			for (int ix = Config.screenWidth / 32 + 1; --ix >= 0;) {
				GameCanvas.drawPixels(g, tileBuffers[type], 0, 32, 32 * ix, 32 * iy, 32, 32, true);
			}
		}
	}



	/**
	 * Format: one encoding byte, a short entry count, then for each entry a short length followed
	 * by that many shorts. Config.languageIndex must already be a valid index into Config.languages.
	 */
	public static void loadTexts() throws IOException {
		DataInputStream dataInputStream = new DataInputStream(
				Midlet.openResource("texts_" + Config.languages[Config.languageIndex] + ".bin"));

		byte unicodes = dataInputStream.readByte();

		Assets.setEncoding(unicodes);

		textIndex = new short[dataInputStream.readShort()][];
		
		for (int i = 0; i < textIndex.length; i++) {
			short n = dataInputStream.readShort();
			textIndex[i] = new short[n];
			for (int j = 0; j < n; j++) {
				textIndex[i][j] = dataInputStream.readShort();
			}
		}

		dataInputStream.close();
	}


	private static int[] crcTable;


	/**
	 * Reads the whole picture and palette resources into arrays and finds the PLTE chunk, taking
	 * the low 16 bits of its length from the two bytes before the tag. It overwrites the chunk
	 * data with palette bytes three at a time. It then recomputes the chunk's CRC-32 over tag and
	 * data, as PNG requires, and writes it big-endian right after the data so the patched bytes
	 * still decode.
	 */
	private static Image loadPaletteImage(String picName, String palName) {
		InputStream stream = null;
		int pos0=0;
		int pos1=0;
		try {
			stream = Midlet.openResource(picName);
			final byte[] pic = new byte[stream.available()];
			for(int i=0;i<pic.length;i++){
				pic[pos0++] = (byte)stream.read();
			}
			stream.close();
			stream = Midlet.openResource(palName);
			final byte[] pal = new byte[stream.available()];
			for(int i=0;i<pal.length;i++){
				pal[pos1++] = (byte)stream.read();
			}
			stream.close();

			int pp = 0;
			byte[] magic = new byte[] { 80, 76, 84, 69 };// PLTE
			int start = 0;
			int rng = 0;

			// start 0 doubles as "no match", so a tag at offset 0 is not counted; a real chunk tag
			// always has length bytes before it.
			for (pp = 0; pp < pos0 - 4; pp++) {
				start = pp;
				for (int p = 0; p < 4; p++) {
					if (pic[pp + p] != magic[p]) {
						start = 0;
					}
				}
				if (start != 0) {
					rng = ((pic[start - 1] & 0xFF) + ((pic[start - 2] & 0xFF) << 8));
					break;
				}
			}

			// Without a PLTE chunk the picture is decoded unchanged.
			if (start > 0) {
				start += 4;
				for (pp = start; pp < start + rng; pp += 3) {
					pic[pp] = pal[pp - start];
					pic[pp + 1] = pal[pp - start + 1];
					pic[pp + 2] = pal[pp - start + 2];
				}

				int o = start + rng;
				start -= 4;
				rng += 4;

				{
					// CRC блока PLTE
					int palLength = rng;
					int curPos = start;
					{
						int crc = 0xffffffff;
						// The CRC table is built on first use and kept for later calls.
						if (crcTable == null) {
							crcTable = new int[256];
							for (int p = 0; p < 256; p++) {
								int c = p;
								for (int pp1 = 8; --pp1 >= 0;) {
									if ((c & 1) != 0) {
										c = 0xedb88320 ^ (c >>> 1);
									} else {
										c = c >>> 1;
									}
								}
								crcTable[p] = c;
							}
						}
						while (--palLength >= 0) {
							crc = crcTable[(crc ^ pic[curPos++]) & ((1 << 8) - 1)] ^ (crc >>> 8);
						}
						crc = crc ^ 0xffffffff;
						long u = 0xffffffffL & crc;
						pic[o++] = (byte) ((u >>> 24) & 0xff);
						pic[o++] = (byte) ((u >>> 16) & 0xff);
						pic[o++] = (byte) ((u >>> 8) & 0xff);
						pic[o] = (byte) (u & 0xff);
					}
				}
			}

			final Image tImage = Image.createImage(pic, 0, pos0);
			trackImage(tImage);
			System.gc();
			return tImage;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException("loadImage error: " + picName + " pallete " + palName + " " + ex.getMessage());
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}
	}


	/**
	 * Any exception from reading or closing the resource gives false instead of propagating.
	 */
	public static boolean fileExists(String n) {

		final InputStream is = Midlet.openResource(n);
		boolean res = false;
		try {
			if (is.read() != -1) {
				res = true;
			}
		} catch (Exception ex) {
		} finally {
			try {
				is.close();
			} catch (Exception ex) {
			}
		}
		return res;
	}


}
