/*
 * Holds global settings as static fields with built-in defaults; loadSettings overwrites most of
 * them from config.ini, reads the language list from localized.ini and then derives touch mode
 * from the canvas. Screen size is kept twice: the configured width and height, and the effective
 * screenWidth and screenHeight that applyScreenSize derives after any soft rotation. loadSettings
 * needs Midlet.canvas to exist already, so code that reads screen size or languages should run
 * after it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import phone.Midlet;

public final class Config {

	public static boolean		rotated			= false;
	public static boolean		useStreamImages			= true;
	public static boolean		autoScale				= true;
	public static boolean		testJvmFreeze			= false;
	public static boolean		manualRepaintWait		= false;
	public static boolean		showSplash			= false;
	public static boolean		forceAlpha				= false;
	private static boolean forceTouch = false;
	private static boolean forceKeyboard                = false;
	public static boolean		useManyPlayers			= false;
	public static boolean		useResetPos				= true;
	public static boolean		enableStop				= false;
	public static int			threadPriority			= -1;
	public static long		    stopWaitMs		        = 1000;
	public static boolean		hasVolumeLevels			= false;
	public static byte			resKey					= 'a';
	public static boolean		touchMode				= true;
	public static int			loadStage				= 0;
	public static boolean		useCompression			= false;
	public static boolean		showFps					= false;
	
	/** options, kept in the "game" record */
	public static boolean		soundEnabled			= false;
	public static boolean		musicEnabled			= false;
	/** sound level 0..5 when hasVolumeLevels */
	public static int			volume					= 0;
	public static boolean		vibrateEnabled			= true;
	public static boolean		medalsEnabled			= true;
	public static boolean		extrasEnabled			= true;
	/** the music player's format, handed to Sound.play with the file */
	public static int			soundDevice				= 1;
	public static int			soundRate				= 8000;
	public static int			soundChannels			= 1;
	public static int			soundBits				= 8;
	/** Sprite: animations catch up one frame per elapsed interval */
	public static boolean		useRealBinaryTimeStamps	= false;

	public static boolean realtimeEnabled = true;
	public static boolean minigameEnabled = true;

	public static boolean		screenHeightSet					= true;

	public static byte						languageIndex			= -1;
	public static String[]			languages	= { "en"};

	private static int			screenWidthCfg			= 0x00B0;
	/** Высота экрана из config.ini */
	private static int			screenHeightCfg		= 0x00D0;

	/**
	 * Starts from the unrotated configured size; applyScreenSize recomputes it whenever a setter
	 * or loadSettings runs.
	 */
	public static int			screenWidth			= screenWidthCfg;
	/** Высота экрана с учётом поворота. */
	public static int			screenHeight		= screenHeightCfg;
	/** width that new texts wrap to before their panel lays them out */
	public static int			layoutWidth			= screenWidth;

	/**
	 * These defaults match the values loadSettings falls back to when config.ini lacks softkey1,
	 * softkey2 or deletekey.
	 */
	public static int					softKey1Code			= -6;
	public static int	softKey1Alt				= 0;
	public static int					softKey2Code			= -7;
	public static int	softKey2Alt				= 0;
	public static int softKey3Code			= 0;
	public static int			deleteKeyCode			= -8;

	/**
	 * Each setter reapplies the rotation, so screenWidth and screenHeight always follow a changed
	 * configured size.
	 */
	public static void setConfigWidth(int width) {
		screenWidthCfg = width;
		applyScreenSize();
	}

	public static void setConfigHeight(int height) {
		screenHeightCfg = height;
		applyScreenSize();
	}

	/**
	 * Soft rotation swaps the axes, so a 176x208 config becomes 208x176. This must rerun whenever
	 * rotated or a configured size changes.
	 */
	private static void applyScreenSize() {
		if (rotated) {
			screenWidth = screenHeightCfg;
			screenHeight = screenWidthCfg;
		} else {
			screenWidth = screenWidthCfg;
			screenHeight = screenHeightCfg;
		}
	}

	private static IniFile					iniReader		= null;


	public static void loadSettings() {
		// получение ключа для файлов ресурсов
		resKey = (byte) ((iniReader = IniFile.loadRaw("config.ini", '=')).getInt("res_key", resKey));

		rotated = (iniReader.getInt("soft_rotate_90", 0) == 1);
		// Must come after rotated is read so the swap uses the new flag; the scr_width and
		// scr_height setters below apply it again.
		applyScreenSize();
		
		realtimeEnabled = iniReader.getInt("realtimeEnabled",0)==1;
		minigameEnabled = iniReader.getInt("minigameEnabled",0)==1;

		useStreamImages = (iniReader.getInt("use_stream_to_create_image", 1) == 1);
		testJvmFreeze = (iniReader.getInt("test_jvm_freeze", 0) == 1);
		manualRepaintWait = (iniReader.getInt("use_manual_repaint_wait", 0) == 1);
		iniReader.getInt("fatal_err_on_jpg_load", 0);
		showSplash = (iniReader.getInt("redraw_splash", 0) == 1);
		forceAlpha = (iniReader.getInt("force_alpha", 0) == 1);
		forceTouch = (iniReader.getInt("force_touch", 0) == 1);
		forceKeyboard = (iniReader.getInt("force_keyboard", 0) == 1);
		useManyPlayers = (iniReader.getInt("use_many_players", 0) == 1);
		useResetPos = (iniReader.getInt("use_reset_pos", 1) == 1);
		enableStop = (iniReader.getInt("enable_stop", 0) == 1);
		// use_thread values 1, 2 and 3 map to minimum, normal and maximum thread priority; an
		// absent key or any other value gives -1.
		switch (iniReader.getInt("use_thread", -1)) {
		case 1:
			threadPriority = Thread.MIN_PRIORITY;
			break;
		case 2:
			threadPriority = Thread.NORM_PRIORITY;
			break;
		case 3:
			threadPriority = Thread.MAX_PRIORITY;
			break;
		default:
			threadPriority = -1;
			break;
		}
		stopWaitMs = iniReader.getInt("stop_wait", 1000);
		hasVolumeLevels = (iniReader.getInt("volume_control", 0) == 1);
		// Sound format keys fall back to the current field values, so the defaults above stay when
		// a key is absent.
		soundDevice = iniReader.getInt("sound_device", soundDevice);
		soundRate = iniReader.getInt("sound_rate", soundRate);
		soundChannels = iniReader.getInt("sound_channels", soundChannels);
		soundBits = iniReader.getInt("sound_bits", soundBits);
		softKey1Code = (iniReader.getInt("softkey1", -6));
		softKey1Alt = (iniReader.getInt("softkey11", 0));
		softKey2Code = (iniReader.getInt("softkey2", -7));
		softKey2Alt = (iniReader.getInt("softkey22", 0));
		softKey3Code = (iniReader.getInt("softkey3", 0));
		deleteKeyCode = (iniReader.getInt("deletekey", -8));
		RatingScreen.seriesId = (iniReader.getInt("series_id", 0));
		RatingScreen.avatarsId = (iniReader.getInt("avatars_id", 100));
		// The ratings URL is replaced only when config.ini has the key; otherwise RatingScreen
		// keeps its own value.
		if (iniReader.get("ratings_url") != null)
			RatingScreen.serverUrl = iniReader.get("ratings_url");
		
		
		setConfigWidth(iniReader.getInt("scr_width", screenWidthCfg));
		setConfigHeight(iniReader.getInt("scr_height", screenHeightCfg));
		
		
		// Dropping the reader before System.gc lets its parsed entries be collected before
		// localized.ini is read.
		iniReader = null;
		System.gc();

		// языки
		String colonList;
		// Splits the semicolon list: it counts semicolons to size the array, then fills it from
		// the end by cutting off the text after the last semicolon. For example "en;de;fr" gives
		// count 3, then result[2] "fr", result[1] "de", and the remainder "en" goes to result[0].
		// Empty items between semicolons are kept as empty strings.
		if ((colonList = (iniReader = IniFile.load("localized.ini", '=')).get("localized")) != null) {
			int count = 1;
			int i;
			int length = colonList.length();
			// An empty value leaves languages null, and the check below turns that into an
			// exception, just as a missing key does.
			if (length != 0) {
				for (i = 0; i < length; i++) {
					if (colonList.charAt(i) == ';') {
						count++;
					}
				}
				String[] result = new String[count];
				for (i = result.length; --i > 0;) {
					result[i] = colonList.substring(colonList.lastIndexOf(';') + 1);
					colonList = colonList.substring(0, colonList.lastIndexOf(';'));
				}
				result[0] = colonList;
				languages = result;
			} else {
				languages = null;
			}
			if (languages == null) {
				throw new RuntimeException("Settings.init: parameter 'localized' in localized.ini is empty!");
			}
		} else {
			throw new RuntimeException("Settings.init: can't get parameter 'localized' from localized.ini!");
		}
		iniReader = null;
		System.gc();

		// force_alpha can only turn GameCanvas.useRgbBuffer on; a 0 here leaves its current value.
		if (Config.forceAlpha) {
			GameCanvas.useRgbBuffer = true;
		}
		// Touch mode is on when the canvas reports pointer or pointer-motion events or force_touch
		// is set; force_keyboard, checked last, overrides all of these.
		touchMode = ((Canvas) Midlet.canvas).hasPointerEvents() || ((Canvas) Midlet.canvas).hasPointerMotionEvents() || forceTouch;
		if (forceKeyboard) {
			touchMode = false;
		}
	}

}
