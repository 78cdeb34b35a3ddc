package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import phone.Midlet;

public final class GameScreen extends BaseScreen
{
	public static boolean mapLoaded = false; 
	public static boolean zoomLoaded = false;
	public static boolean moviesLoaded = false;
	/** url of survey */
	private String surveyUrl = "http://survey.example/survey/public/survey.php?name=hungrycats";

	/** index of the counter */
	private static byte stateCounter = 0;
	/** index of the logo state */
	private static final byte STATE_LOGO = stateCounter++;
	/** index of the load state */
	private static final byte STATE_LOAD = stateCounter++;
	/** index of the language selection state */
	private static final byte STATE_LANGUAGE = stateCounter++;
	/** index of the splash state */
	private static final byte STATE_SPLASH = stateCounter++;
	/** index of the loading screen state */
	private static final byte STATE_LOADING = stateCounter++;
	/** index of the language initialization state */
	private static final byte STATE_LANG_INIT = stateCounter++;
	/** index of the ingame gui loading state */
	private static final byte STATE_INGAME_GUI = stateCounter++;
	/** index of the progress state */
	private static final byte STATE_PROGRESS = stateCounter++;
	/** index of the main menu state */
	private static final byte STATE_MAIN_MENU = stateCounter++;
	/** index of the options menu state */
	private static final byte STATE_OPTIONS = stateCounter++;
	/** index of the credits screen state */
	private static final byte STATE_CREDITS = stateCounter++;
	/** index of the help screen state */
	private static final byte STATE_HELP = stateCounter++;
	/** index of the medals screen state */
	private static final byte STATE_MEDALS = stateCounter++;
	/** index of the stats screen state */
	private static final byte STATE_STATS = stateCounter++;
	/** index of the extras screen state */
	private static final byte STATE_EXTRAS = stateCounter++;
	/** index of the map state */
	private static final byte STATE_MAP = stateCounter++;
	/** index of the error state */
	private static final byte STATE_ERROR = stateCounter++;
	/** index of the ratings state */
	private static final byte STATE_RATINGS = stateCounter++;
	/** index of the download state*/
	private static final byte STATE_DOWNLOAD = stateCounter++;

	/** index of the counter */
	private static byte menuCounter = 0;
	/** index of the enable sound answer */
	private static final byte MENU_SOUND_ON = menuCounter++;
	/** index of the disable sound answer */
	private static final byte MENU_SOUND_OFF = menuCounter++;
	/** index of the continue item */
	private static final byte MENU_CONTINUE = menuCounter++;
	/** index of the new game item */
	private static final byte MENU_NEW = menuCounter++;
	/** index of the download menu item */
	private static final byte MENU_SHOP = menuCounter++;
	/** index of the achievements menu item */
	private static final byte MENU_ACHIEVEMENTS = menuCounter++;
	/** index of the survey answer */
	private static final byte MENU_SURVEY = menuCounter++;
	/** index of the ratings menu */
	private static final byte MENU_RATINGS = menuCounter++;
	/** index of the options menu */
	private static final byte MENU_OPTIONS = menuCounter++;
	/** index of the medals menu item */
	private static final byte MENU_MEDALS = menuCounter++;
	/** index of the website menu item */
	private static final byte MENU_WEBSITE = menuCounter++;
	/** index of the credits menu item */
	private static final byte MENU_CREDITS = menuCounter++;
	/** index of the back menu item */
	private static final byte MENU_BACK = menuCounter++;
	/** index of the save and back menu item */
	private static final byte MENU_SAVE_BACK = menuCounter++;
	/** index of the sound toggle item */
	private static final byte MENU_SOUND_TOGGLE = menuCounter++;
	/** index of the music toggle item */
	private static final byte MENU_MUSIC_TOGGLE = menuCounter++;
	/** index of the vibration toggle item */
	private static final byte MENU_VIBRATE_TOGGLE = menuCounter++;
	/** index of the medal toggle item */
	private static final byte MENU_MEDAL_TOGGLE = menuCounter++;
	/** index of the extra toggle item */
	private static final byte MENU_EXTRA_TOGGLE = menuCounter++;
	/** index of the show stats menu item */
	private static final byte MENU_STATS = menuCounter++;
	/** index of the show help menu item */
	private static final byte MENU_HELP = menuCounter++;
	/** index of the show extras menu item */
	private static final byte MENU_EXTRAS = menuCounter++;
	/** index of the quit */
	private static final byte MENU_QUIT = menuCounter++;
	/** index of the play */
	private static final byte MENU_PLAY = menuCounter++;

	/** initialization flag */
	private static boolean initDone = false;

	/** main menu */
	private ScrollList mainMenu = null;
	/** credits menu */
	private ScrollList creditsMenu = null;
	/** options menu */
	private ListPanel optionsMenu = null;
	/** sound toggle */
	private ChoiceSpinner soundToggle = null;
	/** music toggle */
	private ChoiceSpinner musicToggle = null;
	/** vibration toggle */
	private ChoiceSpinner vibrateToggle = null;
	/** medal toggle */
	private ChoiceSpinner medalToggle = null;
	/** extra toggle */
	private ChoiceSpinner extraToggle = null;
	/** medals screen */
	private ListPanel medalsPanel = null;
	/** stats screen */
	private ListPanel statsPanel = null;
	/** extras screen */
	private ListPanel extrasPanel = null;
	/** error screen */
	private ListPanel errorPanel = null;
	/** WAP-Games link */
	private String websiteUrl = null;
	/** application version */
	private String appVersion = null;
	/** current splash image */
	private Sprite splashImage = null;
	/** current logo image */
	private Sprite logoImage = null;
	/** index of the current logo image */
	private int logoIndex = 0;
	/** starting time of the current logo */
	private long logoStartTime = 0;
	/** loading progress */
	private int loadPercent = 0;
	/** "loading" label */
	private WrappedText loadingLabel = null;
	/** flag for a save file presence */
	private boolean hasSave = false;
	/** flag for sound activated */
	public static boolean soundOn = false;
	/** saved flag, cleared when the survey is opened */
	private boolean musicOn = true;
	/** flag for the achievements prompt not yet shown */
	private boolean firstRun = true;
	/** sprites for each available language */
	private WrappedText[] flagSprites = null;
	/** images of each available languages */
	private Sprite[] flagImages = null;
	/** index of the selected language */
	private byte selectedFlag = 0;
	/** flag image width */
	private int flagWidth = 0;
	/** flag image height */
	private int flagHeight = 0;
	/** help screen */
	private GameController helpPanel = null;
	/** map screen */
	private CatapultGameScreen mapScreen = null;
	/** ratings screen */
	private RatingScreen ratingScreen = null;

	/**
	 * Creates the screen; the base is initialized with zeros.
	 * 
	 * @param type
	 *            game type
	 * @param width
	 *            screen width
	 * @param height
	 *            screen height
	 * @param arg
	 *            unused
	 */
	public GameScreen(int type, int width, int height, int arg)
	{
		super(0, 0, 0, 0, 0);
	}


	/**
	 * Initializes screen size, version info, sound and resource flags.
	 */
	public final void initGame()
	{
		super.x = 0;
		super.y = 0;
		width = Config.screenWidth;
		super.height = Config.screenHeight;
		IniFile sms = IniFile.load ("sms.ini",':');
		String tempTag = sms.get ("WAP-Games");
		if (tempTag != null && tempTag.length() != 0) websiteUrl = tempTag;
		// When no version property exists, the version is shown as ?.?.?.
		String property = Midlet.instance.getAppProperty("MIDlet-Version");
		if (property != null && property.length() != 0)
		{
			appVersion = property;
		}
		else
			appVersion = "?.?.?";
		property = Midlet.instance.getAppProperty("WAP-Games");
		if (property != null && property.length() != 0) websiteUrl = property;
		property = Midlet.instance.getAppProperty("Questionary-suffix");
		// The optional Questionary-suffix property is appended to the survey address.
		if (property != null && property.length() != 0) surveyUrl += property;
		Game.defaultFont = new FontTextMetrics();
		Game.sound = new Sound();
		mapLoaded = Game.fileExists ("map1.png");
		zoomLoaded = Game.fileExists ("cat1_zoom.bin");
		moviesLoaded = Game.fileExists ("movie_objects.bin");
	}

	/**
	 * Switch to the map screen and rebuild the main menu.
	 */
	private void showMap()
	{
		// change state
		super.setState(STATE_MAP);
		// Starting a game marks a save as present, so the rebuilt menu offers Continue instead of
		// New Game.
		hasSave = true;

		buildMainMenu();
		mapScreen.onShow();
	}

	public final void onLoadingDone()
	{
		super.setState(STATE_LOGO);
	}

	protected final void onStep()
	{
		// While the SMS screen is active it takes every update, and the normal state machine is
		// paused until it finishes.
		if (Game.smsScreen != null && !Game.smsScreen.finished)
		{
			Game.smsScreen.update();
			if (Game.smsScreen.needsRepaint())
				requestRepaint();
			return;
		}
		if (super.state == STATE_LOGO)
		{
			// On the logo screen the menu key quits, and the back key skips straight to loading.
			if (KeyState.menuPressed)
			{
				KeyState.clearKeys();
				Midlet.quit();
			}
			else if (KeyState.backPressed)
			{
				KeyState.clearKeys();
				changeState(STATE_LOAD);
			}
			if (logoImage != null)
			{
				// check time for finishing
				if (Game.currentTime - logoStartTime > 2500)
				{
					Game.clearCache();
					Game.endLoad();
					logoImage = null;
					System.gc();
				}
				return;
			}
			else if (Game.fileExists("logo" + logoIndex + ".png"))
			{
				Game.clearCache();
				Game.loadImage("logo" + logoIndex + ".png");
				try { Game.endLoad(); }
					catch (Exception e) {}
			}
			// check image
			if (Game.loadResource("logo" + logoIndex + ".png") == null)
			{
				// start loading everything
				changeState(STATE_LOAD);
				return;
			}

			// load logo
			logoImage = new Sprite("logo" + logoIndex + ".png", 1, 1);
			// Centred on screen. For example, a 100-wide logo on a 240 screen gets posX = 70.
			logoImage.posX = (Config.screenWidth - logoImage.getFrameWidth(0)) >> 1;
			logoImage.posY = (Config.screenHeight - logoImage.getFrameHeight(0)) >> 1;

			// start counter
			logoStartTime = Game.currentTime;
			logoIndex++;
			requestRepaint();
		}
		else if (super.state == STATE_LOAD)
		{
			mapScreen = new CatapultGameScreen();
			helpPanel = new GameController(super.spriteIndex);
			Game.smsScreen = new SmsPurchaseScreen (super.spriteIndex,helpPanel);
			ratingScreen = new RatingScreen (this);
			RecordStore rs = null;
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;
			try
			{
				// load game settings
				rs = RecordStore.openRecordStore ("game",false);
				// Reads must mirror saveGame field for field, since the data is XOR-decoded with
				// Config.resKey and has no per-field markers. Any exception, such as a missing
				// store or short data, is swallowed. Fields read before it keep their new values
				// and the rest keep their defaults.
				byte[] recordData = rs.getRecord(1);
				bais = new ByteArrayInputStream (recordData);
				dis = new DataInputStream (new XorInputStream(bais, Config.resKey));
				SmsSender.load (dis);
				Game.smsScreen.load (dis);
				ratingScreen.loadRecord (false);
				// a negative version byte means no settings follow
				if (dis.readByte() >= 0)
				{
					Config.languageIndex = dis.readByte();
					hasSave = dis.readBoolean();
					soundOn = dis.readBoolean();
					musicOn = dis.readBoolean();
					firstRun = dis.readBoolean();
					Config.volume = dis.readInt();
					Config.soundEnabled = dis.readBoolean();
					Config.musicEnabled = dis.readBoolean();
					Config.vibrateEnabled = dis.readBoolean();
					Config.medalsEnabled = dis.readBoolean();
					Config.extrasEnabled = dis.readBoolean();

					// read mapScreen data
					mapScreen.load (dis);
				}
			}
			catch (Exception exc)
			{
			}
			finally
			{
				// close streams
				try { if (rs != null) rs.closeRecordStore(); } catch (Exception exc) {}
				try { dis.close(); } catch (Exception exc) {}
				try { bais.close(); } catch (Exception exc) {}
				System.gc();
			}
			// Saving straight after loading writes a full record in the current layout, whether or
			// not the store existed or the read succeeded.
			saveGame();

			//init language menu
			if (Config.languageIndex == -1 && Config.languages.length > 1)
			{
				Encoding f = new Encoding ((byte) 3);
				try
				{
					f.loadFont ("font_en.fnt");
					f.loadFont ("font_num.fnt");
					Game.currentFont = f;
				}
				catch (Exception e)
				{
					Game.currentFont = Game.defaultFont;
				}
				// cleanup cache
				Game.clearCache();
				// format language flags
				flagSprites = new WrappedText[Config.languages.length];
				for (int i = 0; i < flagSprites.length; i++)
				{
					flagSprites[i] = new WrappedText (Game.currentFont, Config.languages[i]);
					Game.loadImage("flag_" + Config.languages[i] + ".png");
				}
				// get images
				Game.endLoad();
				flagImages = new Sprite[Config.languages.length];
				for (int i = 0; i < flagSprites.length; i++)
				{
					flagImages[i] = new Sprite ("flag_" + Config.languages[i] + ".png", 1, 1);
					if (flagWidth == 0)
					{
						flagWidth = flagImages[i].getFrameWidth(0);
						flagHeight = flagImages[i].getFrameHeight(0);
					}
					flagSprites[i].layout(flagWidth);
				}
				// set spacing
				int rowCount = flagSprites.length / 3;
				if (flagSprites.length % 3 != 0)
					rowCount++;
				// Gap between flags when a full row of three leaves four equal gaps. For example,
				// a 240-wide screen with 60-wide flags gives (240 - 180) / 4 = 15.
				int xSp = (Config.screenWidth - flagWidth * 3) / 4;
				int ySp = flagSprites[0].getHeight() >> 1;
				// set position
				int yPos = Config.screenHeight - rowCount * (flagHeight + flagSprites[0].getHeight()) - ySp * (rowCount - 1) >> 1;
				// place each row
				int colCount;
				for (int j = 0; j < rowCount; j++)
				{
					if (flagSprites.length - j * 3 > 3)
						colCount = 3;
					else
						colCount = flagSprites.length - j * 3;
					// As above, the shift applies to the whole difference. For example, with 2
					// flags on a 240 screen and a gap of 15: (240 - 120 - 15) >> 1 = 52, which
					// centres that shorter row.
					int xPos = (Config.screenWidth - flagWidth * colCount) - xSp * (colCount - 1) >> 1;
					for (int i = 0; i < colCount; i++)
					{
						int index = i + j * 3;
						flagImages[index].posX = xPos + i * flagWidth + i * xSp;
						// The row pitch is the flag height, plus the label height, plus half a
						// label height of spacing.
						flagImages[index].posY = yPos + j * (flagHeight + flagSprites[0].getHeight() + (flagSprites[0].getHeight() >> 1));
					}
				}
				changeState(STATE_LANGUAGE);
				return;
			}
			else if (Config.languages.length == 1)
			{
				Config.languageIndex = 0;
			}
			Encoding f = null;
			try
			{
				f = new Encoding ((byte) 3);
				f.loadFont ("font_en.fnt");
				f.loadFont ("font_num.fnt");
				f.loadFont ("font_" + Config.languages[Config.languageIndex] + ".fnt");

				Game.currentFont = f;
			}
			catch (Exception e)
			{
				Game.currentFont = Game.defaultFont;
			}
			changeState(STATE_SPLASH);
		}
		else if (super.state == STATE_LANGUAGE)
		{
			// A tap on a flag selects it. Tapping the already selected flag confirms it, by
			// raising the same back flag the keys use.
			if (Config.touchMode && KeyState.touchMode == KeyState.TOUCH_RELEASE)
			{
				for (int i = 0; i < flagImages.length; i++)
				{
					if (KeyState.touchX >= flagImages[i].posX && KeyState.touchX <= flagImages[i].posX + flagWidth
							&& KeyState.touchY >= flagImages[i].posY && KeyState.touchY <= flagImages[i].posY + flagHeight)
					{
						KeyState.touchMode = KeyState.TOUCH_NONE;
						if (selectedFlag == i)
							KeyState.backPressed = true;
						else
						{
							selectedFlag = (byte)i;
							requestRepaint();
						}
					}
				}
			}
			if (KeyState.downPressed)
			{
				KeyState.clearKeys();
				selectedFlag++;
				if (selectedFlag >= flagSprites.length)
					selectedFlag = 0;
				requestRepaint();
			}
			if (KeyState.upPressed)
			{
				KeyState.clearKeys();
				selectedFlag--;
				if (selectedFlag < 0)
					selectedFlag = (byte)(flagSprites.length - 1);
				requestRepaint();
			}
			if (KeyState.leftPressed)
			{
				KeyState.clearKeys();
				// Left and right move a whole row (3 flags). Left does nothing on the first row,
				// and right clamps to the last flag when the row below is shorter.
				if (selectedFlag >= 3)
					selectedFlag -= 3;
				requestRepaint();
			}
			if (KeyState.rightPressed)
			{
				KeyState.clearKeys();
				// This is the row count up to the current flag, rounded up. Stepping only happens
				// while a further flag exists past that many rows.
				int maxIndex = selectedFlag / 3 + (selectedFlag % 3 != 0 ? 1 : 0);
				if (maxIndex * 3 < flagSprites.length)
				{
					selectedFlag += 3;
					if (selectedFlag >= flagSprites.length)
						selectedFlag = (byte)(flagSprites.length - 1);
					requestRepaint();
				}
			}
			if (KeyState.backPressed)
			{
				KeyState.clearKeys();
				// The choice is saved before fonts are loaded, so it persists even if the language
				// font fails and the default font is used instead.
				Config.languageIndex = selectedFlag;
				saveGame();
				if (Game.currentFont instanceof Encoding)
				{
					try
					{
						((Encoding)Game.currentFont).loadFont ("font_" + Config.languages[Config.languageIndex] + ".fnt");
					}
					catch (Exception e)
					{
						Game.currentFont = Game.defaultFont;
					}
				}
				changeState(STATE_SPLASH);
			}
		}
		else if (super.state == STATE_SPLASH)
		{
			if (KeyState.menuPressed) {
				KeyState.clearKeys();
				Midlet.quit();
			}
			if (stateEntered)
			{
				Game.clearCache();
				Game.loadImage("splash.png");
				try {
					Game.endLoad();
				} catch (Exception exc) {}
				if (Game.loadResource("splash.png") != null)
				{
					splashImage = new Sprite("splash.png", 1, 1);
					splashImage.frameIndex = 0;
					splashImage.posX = (Config.screenWidth - splashImage.getFrameWidth(0)) >> 1;
					splashImage.posY = (Config.screenHeight - splashImage.getFrameHeight(0)) >> 1;
				}
				requestRepaint();
				return;
			}
			// Start of the timing that is turned into a duration when the in-game GUI finishes
			// building.
			Game.loadTime = System.currentTimeMillis();
			changeState(STATE_LOADING);
		}
		else if (super.state == STATE_LOADING)
		{
			if (KeyState.menuPressed) {
				KeyState.clearKeys();
				Midlet.quit();
			}
			if (stateEntered)
			{
				Game.clearCache();
				Game.loadImage (StringKeys.PRELOAD_FILES);
				if (Config.showSplash)
					Game.loadImage ("splash.png");
			}
			loadPercent = Game.loadNextFile();
			// Moves on only when loading reports exactly 100.
			if (loadPercent == 100)
				changeState(STATE_LANG_INIT);
			requestRepaint();
		}
		else if (super.state == STATE_LANG_INIT)
		{
			if (KeyState.menuPressed) {
				KeyState.clearKeys();
				Midlet.quit();
			}
			try { Game.loadTexts(); } catch (IOException ioe) {
				// There is no fallback for a language that cannot be initialised. The failure is
				// raised with the language code for the error screen.
				throw new RuntimeException("Can't init language: " + Config.languages[Config.languageIndex]);
			}
			changeState(STATE_INGAME_GUI);
		}
		else if (super.state == STATE_INGAME_GUI)
		{
			// One GUI sprite slot per colour index, filled only for this screen's index.
			// paintBackground relies on that slot.
			Game.sprites = new Sprite[2];
			Game.sprites[super.spriteIndex] = new Sprite("ingame_gui.bin");
			ListPanel.maxWidth = 230;
			// Lists are centred within a 230 by 240 box. For example, a 320-wide screen gives
			// offsetX = (320 - 230) >> 1 = 45. Without touch, the cursor offset is first taken
			// from the height.
			ListPanel.offsetX = width - ListPanel.maxWidth >> 1;
			ListPanel.maxHeight = 240;
			if (Config.touchMode) ListPanel.offsetY = super.height - ListPanel.maxHeight >> 1;
			else ListPanel.offsetY = super.height - Cursor.getBarHeight (super.spriteIndex) - ListPanel.maxHeight >> 1;
			mapScreen.initLevels();
			Game.smsScreen.buildMenu();
			ratingScreen.buildScreens();

			buildMainMenu();
			// options
			optionsMenu = new ListPanel(this, Game.currentFont, StringKeys.LABEL_OPTIONS, super.spriteIndex);
			optionsMenu.handleAction(StringKeys.LABEL_BACK, MENU_SAVE_BACK);
			if (Config.hasVolumeLevels)
			{
				if (Config.soundEnabled)
					soundToggle = new ChoiceSpinner(new WrappedText(StringKeys.LABEL_SOUND), new WrappedText[] { new WrappedText(StringKeys.VALUE_OFF), new WrappedText("1"), new WrappedText("2"), new WrappedText("3"), new WrappedText("4"), new WrappedText("5") }, Config.volume, MENU_SOUND_TOGGLE, 0);
				else
					soundToggle = new ChoiceSpinner(new WrappedText(StringKeys.LABEL_SOUND), new WrappedText[] { new WrappedText(StringKeys.VALUE_OFF), new WrappedText("1"), new WrappedText("2"), new WrappedText("3"), new WrappedText("4"), new WrappedText("5") }, 0, MENU_SOUND_TOGGLE, 0);
			}
			else
				soundToggle = new ChoiceSpinner(new WrappedText(StringKeys.LABEL_SOUND), new WrappedText[] { new WrappedText(StringKeys.VALUE_OFF), new WrappedText(StringKeys.VALUE_ON) }, Config.soundEnabled ? 1 : 0, MENU_SOUND_TOGGLE, 0);
			musicToggle = new ChoiceSpinner(new WrappedText(StringKeys.LABEL_MUSIC), new WrappedText[] { new WrappedText(StringKeys.VALUE_OFF), new WrappedText(StringKeys.VALUE_ON) }, Config.musicEnabled ? 1 : 0, MENU_MUSIC_TOGGLE, 0);
			vibrateToggle = new ChoiceSpinner(new WrappedText(StringKeys.LABEL_VIBRATE), new WrappedText[] { new WrappedText(StringKeys.VALUE_OFF), new WrappedText(StringKeys.VALUE_ON) }, Config.vibrateEnabled ? 1 : 0, MENU_VIBRATE_TOGGLE, 0);
			medalToggle = new ChoiceSpinner(new WrappedText(StringKeys.LABEL_MEDALS_TOGGLE), new WrappedText[] { new WrappedText(StringKeys.VALUE_OFF), new WrappedText(StringKeys.VALUE_ON) }, Config.medalsEnabled ? 1 : 0, MENU_MEDAL_TOGGLE, 0);
			extraToggle = new ChoiceSpinner(new WrappedText(StringKeys.LABEL_EXTRAS_TOGGLE), new WrappedText[] { new WrappedText(StringKeys.VALUE_OFF), new WrappedText(StringKeys.VALUE_ON) }, Config.extrasEnabled ? 1 : 0, MENU_EXTRA_TOGGLE, 0);
			WrappedText[] labels = new WrappedText[Config.languages.length];
			for (int i = 0; i < labels.length; i++)
				labels[i] = new WrappedText(Config.languages[i]);
			optionsMenu.addItem(soundToggle);
			optionsMenu.addItem(musicToggle);
			optionsMenu.addItem(vibrateToggle);
			optionsMenu.addItem(medalToggle);
			optionsMenu.addItem(extraToggle);

			// medals panel
			medalsPanel = new ListPanel(this, Game.currentFont, StringKeys.LABEL_MEDALS, super.spriteIndex);
			medalsPanel.handleAction(StringKeys.LABEL_BACK, MENU_SAVE_BACK);
			medalsPanel.addItem(new TextLabel(new WrappedText(StringKeys.TEXT_MEDALS_INFO, "medals.bin"), 0));

			// stats panel
			statsPanel = new ListPanel(this, Game.currentFont, StringKeys.LABEL_STATS, super.spriteIndex);
			statsPanel.handleAction(StringKeys.LABEL_BACK, MENU_CREDITS);
			statsPanel.addItem(new TextLabel(new WrappedText(StringKeys.TEXT_STATS_INFO), 0));

			// extras panel
			// use WrappedText to parse style tags
			extrasPanel = new ListPanel(this, Game.currentFont, StringKeys.LABEL_EXTRAS, super.spriteIndex);
			extrasPanel.handleAction(StringKeys.LABEL_BACK, MENU_CREDITS);
			WrappedText versionText = new WrappedText(Game.currentFont, StringKeys.TEXT_VERSION_LABEL);
			versionText.appendString(appVersion + " ^");
			versionText.append(Game.textIndex[StringKeys.TEXT_APP_TITLE]);
			extrasPanel.addItem(new TextLabel(new WrappedText(versionText.toString()), 0));

			// credits menu
			creditsMenu = new ScrollList(this, Game.currentFont, super.spriteIndex);
			creditsMenu.setPendingValue(StringKeys.LABEL_BACK, MENU_SAVE_BACK);
			creditsMenu.addItem(StringKeys.LABEL_STATS, MENU_STATS);
			creditsMenu.addItem(StringKeys.LABEL_HELP, MENU_HELP);
			creditsMenu.addItem(StringKeys.LABEL_EXTRAS, MENU_EXTRAS);
			// Game.loadTime now holds the elapsed milliseconds since the splash ended, not a
			// timestamp.
			Game.loadTime = System.currentTimeMillis() - Game.loadTime;

			// loading done
			changeState(STATE_PROGRESS);
		}
		else if (super.state == STATE_PROGRESS)
		{
			if (stateEntered)
			{
				loadingLabel = new WrappedText(Game.currentFont, StringKeys.TEXT_LOADING);
				loadingLabel.layout(Config.screenWidth);
			}
			// check for input
			if (KeyState.anyKeyChanged || KeyState.touchMode == KeyState.TOUCH_RELEASE)
			{
				KeyState.touchMode = KeyState.TOUCH_NONE;
				KeyState.clearKeys();
				if (Config.showSplash)
				{
					Game.clearCache();
					Game.loadImage(StringKeys.PRELOAD_FILES);
					Game.endLoad();
					splashImage = null;
				}
				// The first main menu visit asks whether to enable sound. OK runs MENU_SOUND_ON
				// and Cancel runs MENU_SOUND_OFF.
				mainMenu.setPopup(StringKeys.TEXT_ENABLE_SOUND, StringKeys.LABEL_OK, MENU_SOUND_ON, StringKeys.LABEL_CANCEL, MENU_SOUND_OFF);
				// set main menu
				changeState(STATE_MAIN_MENU);
			}
		}
		else if (super.state == STATE_MAIN_MENU)
		{
			if (stateEntered)
			{
				if (Game.sound.getMusicTrack() != 5)
				{
					Game.sound.stopMusic();
					if (Config.musicEnabled)
					{
						Game.sound.playMusic(5, -1);
					}
				}
				// The stars over 5 map groups of 8 entries are summed. Passing the threshold shows
				// the achievements prompt once, and firstRun is saved as false afterwards.
				int total = 0;
				for (int i = 0; i < 5; i++)
				{
					for (int j = 0; j < 8; j++)
					{
						total += mapScreen.stars[i][j];
					}
				}
				if(total > StringKeys.STARS_THRESHOLD && firstRun)
				{
					fire(null, MENU_ACHIEVEMENTS);
					firstRun = false;
				}
			}
			// redirect keys
			mainMenu.update();
			if (mainMenu.needsRepaint())
				requestRepaint();
		}
		else if (super.state == STATE_RATINGS)
		{
			ratingScreen.update();
			if (ratingScreen.needsRepaint()) requestRepaint();
			// When the ratings screen finishes, control returns to the state it was opened from.
			if (ratingScreen.finished) changeState(super.returnState);
		}
		else if (super.state == STATE_OPTIONS)
		{
			if (stateEntered)
			{
				if (Config.hasVolumeLevels)
				{
					if (Config.soundEnabled)
					{
						// A volume of 0 while sound is enabled would show off, so it is raised to
						// the first level.
						if (Config.volume == 0)
							Config.volume = 1;
						soundToggle.selectedIndex = Config.volume;
					}
					else
						soundToggle.selectedIndex = 0;
				}
				else
					soundToggle.selectedIndex = Config.soundEnabled ? 1 : 0;
				musicToggle.selectedIndex = Config.musicEnabled ? 1 : 0;
				vibrateToggle.selectedIndex = Config.vibrateEnabled ? 1 : 0;
			}
			// redirect keys
			optionsMenu.processInput();
			if (optionsMenu.needsRepaint())
				requestRepaint();
		}
		else if (super.state == STATE_CREDITS)
		{
			creditsMenu.update();
			if (creditsMenu.needsRepaint())
				requestRepaint();
		}
		else if (super.state == STATE_HELP)
		{
			// redirect keys
			helpPanel.update();
			if (helpPanel.needsRepaint())
				requestRepaint();
			if (helpPanel.finished)
				changeState(super.returnState);
		}
		else if (super.state == STATE_MEDALS)
		{
			// redirect keys
			medalsPanel.processInput();
			if (medalsPanel.needsRepaint())
				requestRepaint();
		}
		else if (super.state == STATE_STATS)
		{
			// redirect keys
			statsPanel.processInput();
			if (statsPanel.needsRepaint())
				requestRepaint();
		}
		else if (super.state == STATE_EXTRAS)
		{
			// redirect keys
			extrasPanel.processInput();
			if (extrasPanel.needsRepaint())
				requestRepaint();
		}
		else if (super.state == STATE_MAP)
		{
			// redirect keys
			mapScreen.update();
			if (mapScreen.needsRepaint()) requestRepaint();
			if (mapScreen.finished)
				changeState(STATE_MAIN_MENU);
		}
		else if (super.state == STATE_ERROR)
		{
			errorPanel.processInput();
			// display error
			requestRepaint();
			// Key code 48 is the '0' key that the error text tells the user to press.
			if (KeyState.anyKeyChanged && KeyState.lastKey == 48)
				Midlet.quit();
		}
		else if (super.state == STATE_DOWNLOAD)
		{
			Game.smsScreen.update();
			if (Game.smsScreen.finished)
				changeState(super.returnState);
			else if (Game.smsScreen.needsRepaint())
			{
				requestRepaint();
			}
		}
	}

	/**
	 * Building main menu.
	 */
	private void buildMainMenu()
	{
		// main menu
		mainMenu = new ScrollList(this, Game.currentFont, super.spriteIndex);
		// Both the header and the last item lead to MENU_BACK, which asks for quit confirmation.
		mainMenu.setPendingValue(StringKeys.LABEL_MAIN_MENU, MENU_BACK);
		if (hasSave)
			// continue game
			mainMenu.addItem(StringKeys.LABEL_CONTINUE, MENU_CONTINUE);
		else
			// new game
			mainMenu.addItem(StringKeys.LABEL_NEW_GAME, MENU_NEW);
		mainMenu.addItem(StringKeys.LABEL_SHOP, MENU_SHOP);
		int total = 0;
		for (int i = 0; i < 5; i++)
		{
			for (int j = 0; j < 8; j++)
			{
				total += mapScreen.stars[i][j];
			}
		}
		// achievements
		if(total > StringKeys.STARS_THRESHOLD)
		{
			mainMenu.addItem(StringKeys.LABEL_ACHIEVEMENTS, MENU_ACHIEVEMENTS);
		}
		// ratings page
		mainMenu.addItem(StringKeys.LABEL_RATINGS, MENU_RATINGS);
		// options
		mainMenu.addItem(StringKeys.LABEL_OPTIONS, MENU_OPTIONS);
		// medals panel
		mainMenu.addItem(StringKeys.LABEL_MEDALS, MENU_MEDALS);
		// No game tag, or a tag of "0", hides the website item. The tag comes from sms.ini and is
		// overridden by the WAP-Games application property.
		if (websiteUrl != null && !websiteUrl.trim().equals ("0"))
			mainMenu.addItem (StringKeys.LABEL_WEBSITE, MENU_WEBSITE);
		// credits menu
		mainMenu.addItem(StringKeys.LABEL_CREDITS, MENU_CREDITS);
		mainMenu.addItem(StringKeys.LABEL_MAIN_MENU, MENU_BACK);
	}

	/**
	 * Handle menu actions.
	 */
	public final void fire(Object item, int action)
	{
		if (action == MENU_BACK)
		{
			// quit question
			mainMenu.setPopup(StringKeys.TEXT_CONFIRM_RESET, StringKeys.LABEL_OK, MENU_QUIT, StringKeys.LABEL_CANCEL, MENU_SAVE_BACK);
		}
		else if (action == MENU_CONTINUE)
		{
			setState(STATE_MAP);
			mapScreen.onCommand();
		}
		else if (action == MENU_NEW)
		{
			// new game
			if (hasSave)
			{
				// confirm question
				mainMenu.setPopup(StringKeys.TEXT_CONFIRM_NEW_GAME, StringKeys.LABEL_OK, MENU_PLAY, StringKeys.LABEL_CANCEL, MENU_SAVE_BACK);
			}
			else
			{
				// show map screen
				showMap();
			}
		}
		else if (action == MENU_SHOP)
		{
			Game.smsScreen.onShow();
			changeState(STATE_DOWNLOAD);
		}
		else if (action == MENU_ACHIEVEMENTS)
		{
			mainMenu.setPopup(StringKeys.TEXT_ACHIEVEMENTS, StringKeys.LABEL_OK, MENU_SURVEY, StringKeys.LABEL_CANCEL, MENU_SAVE_BACK);
		}
		else if (action == MENU_SURVEY)
		{
			// Cleared and saved with the settings. If the platform can open the link, the MIDlet
			// quits; otherwise the menu is redrawn.
			musicOn = false;
			mainMenu.popup = null;
			changeState(STATE_MAIN_MENU);
			if (Midlet.openUrl(surveyUrl))
			{
				Midlet.quit();
			}
			else
			{
				requestRepaint();
			}
		}
		else if (action == MENU_RATINGS)
		{
			ratingScreen.resetScreen();
			changeState(STATE_RATINGS);
		}
		else if (action == MENU_OPTIONS)
		{
			changeState(STATE_OPTIONS);
		}
		else if (action == MENU_MEDALS)
		{
			changeState(STATE_MEDALS);
		}
		else if (action == MENU_WEBSITE)
		{
			changeState(STATE_MAIN_MENU);
			// The same link handling applies to the website, with a successful open ending the
			// application.
			if (Midlet.openUrl(websiteUrl))
			{
				Midlet.quit();
			}
			else
			{
				requestRepaint();
			}
		}
		else if (action == MENU_CREDITS)
		{
			changeState(STATE_CREDITS);
		}
		else if (action == MENU_SAVE_BACK)
		{
			// Closes any popup, returns to the menu and persists all settings, so every Back that
			// uses this action saves.
			mainMenu.popup = null;
			changeState(STATE_MAIN_MENU);
			saveGame();
		}
		else if (action == MENU_SOUND_TOGGLE)
		{
			if (Config.hasVolumeLevels)
			{
				// Stores the spinner index as the volume, and sound is on for any level above 0.
				// Master volume scales by 20, so level 5 gives 100.
				Config.soundEnabled = (Config.volume = soundToggle.selectedIndex) > 0;
				Sound.setMasterVolume(Config.volume * 20);
			}
			else
			{
				Config.soundEnabled = soundToggle.selectedIndex != 0;
			}
			// The sound system is started lazily, only the first time sound or music is switched
			// on.
			if (Config.soundEnabled && (!Sound.soundReady)) // on, need init
				Game.sound.play(StringKeys.TEXT_SOUND_FILE, Config.soundDevice, Config.soundRate, Config.soundChannels, Config.soundBits);
		}
		else if (action == MENU_MUSIC_TOGGLE)
		{
			// music toggle
			Config.musicEnabled = musicToggle.selectedIndex != 0;
			if (Config.musicEnabled)
			{
				if (!Sound.soundReady) Game.sound.play(StringKeys.TEXT_SOUND_FILE, Config.soundDevice, Config.soundRate, Config.soundChannels, Config.soundBits);
				if (Game.sound.getMusicTrack() != 5)
				{
					Game.sound.stopMusic();
					// turn on
					if (Config.musicEnabled)
					{
						Game.sound.playMusic(5, -1);
					}
				}
			}
			else if (Game.sound != null)
			{
				Game.sound.stopMusic();
			}
		}
		else if (action == MENU_VIBRATE_TOGGLE)
		{
			// vibrate toggle
			Config.vibrateEnabled = vibrateToggle.selectedIndex != 0;
			if (Config.vibrateEnabled) 
			{
				// A 500 ms buzz confirms that vibration was enabled.
				Midlet.vibrate(500);
			}
		}
		else if (action == MENU_MEDAL_TOGGLE)
		{
			// medal toggle
			Config.medalsEnabled = medalToggle.selectedIndex != 0;
		}
		else if (action == MENU_EXTRA_TOGGLE)
		{
			// extra toggle
			Config.extrasEnabled = extraToggle.selectedIndex != 0;
		}
		else if (action == MENU_STATS)
			changeState(STATE_STATS);
		else if (action == MENU_HELP)
		{
			helpPanel.advance();
			changeState(STATE_HELP);
		}
		else if (action == MENU_EXTRAS)
			changeState(STATE_EXTRAS);
		else if (action == MENU_QUIT)
		{
			Midlet.quit();
		}
		else if (action == MENU_PLAY)
			showMap();
		else if (action == MENU_SOUND_ON)
		{
			// Accepting the sound prompt turns sound and music on at level 2 and syncs both
			// spinners to match.
			Config.soundEnabled = Config.musicEnabled = true;
			Config.volume = 2;
			if (Config.hasVolumeLevels) soundToggle.selectedIndex = Config.volume;
			else soundToggle.selectedIndex = 1;
			musicToggle.selectedIndex = 1;
			Game.sound.play(StringKeys.TEXT_SOUND_FILE, Config.soundDevice, Config.soundRate, Config.soundChannels, Config.soundBits);
			Game.sound.playMusic(5, -1);
			mainMenu.popup = null;
			changeState(STATE_MAIN_MENU);
		}
		else if (action == MENU_SOUND_OFF)
		{
			Config.soundEnabled = Config.musicEnabled = false;
			soundToggle.selectedIndex = 0;
			musicToggle.selectedIndex = 0;
			mainMenu.popup = null;
			changeState(STATE_MAIN_MENU);
		}
	}
	/**
	 * Saves settings and progress to the record store.
	 */
	public final void saveGame()
	{
		// allocate memory stream
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The record layout is positional, and loading in the load state reads it back in exactly
		// this order. Sms data, the SMS screen, then the ratings screen come first. Next is a
		// version byte, then the fields below, then the map screen data. Any field added, removed
		// or reordered here must change in the load code too, or every later field is read from
		// the wrong bytes.
		DataOutputStream daos = new DataOutputStream(new XorOutputStream(baos, Config.resKey));
		RecordStore rs = null;

		try
		{
			SmsSender.save (daos);
			Game.smsScreen.save (daos);
			ratingScreen.saveRecord (false);
			// The loader only reads the fields below when this byte is zero or positive. Writing a
			// negative value would make the next load keep its defaults for everything after this
			// point.
			daos.writeByte(0); // version
			daos.writeByte(Config.languageIndex);
			daos.writeBoolean(hasSave);
			daos.writeBoolean(soundOn);
			daos.writeBoolean(musicOn);
			daos.writeBoolean(firstRun);
			daos.writeInt(Config.volume);
			daos.writeBoolean(Config.soundEnabled);
			daos.writeBoolean(Config.musicEnabled);
			daos.writeBoolean(Config.vibrateEnabled);
			daos.writeBoolean(Config.medalsEnabled);
			daos.writeBoolean(Config.extrasEnabled);

			mapScreen.save(daos);

			byte[] recordData = baos.toByteArray();
			// write new record
			rs = RecordStore.openRecordStore("game", true);
			try
			{
				// Progress always lives in record 1. On a fresh store setRecord fails, and
				// addRecord then creates the first record, which MIDP numbers 1, so later saves
				// overwrite it.
				rs.setRecord(1, recordData, 0, recordData.length);
			}
			catch (Exception exc)
			{
				try
				{
					rs.addRecord(recordData, 0, recordData.length);
				}
				catch (Exception ex)
				{
					// Any failure to store the data is raised as a runtime exception rather than
					// ignored, so a lost save surfaces through the error handling.
					throw new RuntimeException("Game.save: can't save to RMS.");
				}
			}
		}
		catch (Exception exc)
		{
			// This also wraps failures while serializing, before the store is opened.
			throw new RuntimeException("Game.save: can't save to RMS.");
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.closeRecordStore();
			}
			catch (Exception exc)
			{
			}

			try
			{
				daos.close();
			}
			catch (Exception exc)
			{
			}
			try
			{
				baos.close();
			}
			catch (Exception exc)
			{
			}
			System.gc();
		}
	}
	
	public static void stopMusic()
	{
		if (Sound.soundReady) Game.sound.stopMusic();
	}

	public final void endFrame()
	{
		// Outside the map screen, music track 5 is started again whenever it is not the current
		// track and music is enabled.
		if ((super.state != STATE_MAP) && (Game.sound.getMusicTrack() != 5))
		{
			Game.sound.stopMusic();
			if (Config.musicEnabled)
				Game.sound.playMusic(5, -1);
		}
		requestRepaint();
	}

	/**
	 * Cleanup before closing, free remaining memory.
	 */
	public static void cleanup()
	{
		Game.releaseResources();
	}

	/**
	 * Render game screen.
	 */
	protected final void paint(GraphicsContext g)
	{
		if (super.state == STATE_LOGO)
		{
			if (logoImage != null)
			{
				g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
				g.setColor(0x00FFFFFF);
				g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
				logoImage.paint(g);
			}
		}
		else if (super.state == STATE_LANGUAGE)
		{
			// cover screen
			g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
			g.setColor(0x00000000);
			g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
			// for each flag
			for (int i = 0; i < flagImages.length; i++)
			{
				// draw flag
				flagImages[i].paint(g);
				flagSprites[i].drawLines(g, flagImages[i].posX, flagImages[i].posY + flagHeight, 0, 0, 0);
				if (selectedFlag == i)
				{
					g.setColor(0xFFF945);
					int cX = flagWidth / 3;
					int cY = flagHeight / 3;
					// corners
					g.fillRect(flagImages[i].posX - 5, flagImages[i].posY - 5, cX, 3);
					g.fillRect(flagImages[i].posX - 5, flagImages[i].posY - 5, 3, cY);
					g.fillRect(flagImages[i].posX + flagWidth - cX + 5, flagImages[i].posY - 5, cX, 3);
					g.fillRect(flagImages[i].posX + flagWidth + 2, flagImages[i].posY - 5, 3, cY);
					g.fillRect(flagImages[i].posX - 5, flagImages[i].posY + flagHeight + 2, cX, 3);
					g.fillRect(flagImages[i].posX - 5, flagImages[i].posY + flagHeight - cY + 5, 3, cY);
					g.fillRect(flagImages[i].posX + flagWidth - cX + 5, flagImages[i].posY + flagHeight + 2, cX, 3);
					g.fillRect(flagImages[i].posX + flagWidth + 2, flagImages[i].posY + flagHeight - cY + 5, 3, cY);
				}
			}
		}
		else if (super.state == STATE_SPLASH)
		{
			if (splashImage != null)
			{
				g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
				g.setColor(0x00FFFFFF);
				g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
				splashImage.paint(g);
			}
		}
		else if (super.state == STATE_LOADING || super.state == STATE_LANG_INIT || super.state == STATE_INGAME_GUI)
		{
			// render loading
			g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
			if (Config.showSplash) splashImage.paint(g);
			// render progress bar
			g.setColor(0xFF0000);
			// Multiplying before dividing keeps precision. For example, on a 240-wide screen, 50
			// percent gives a bar 120 pixels wide.
			g.fillRect(0, Config.screenHeight - 5, (Config.screenWidth * loadPercent) / 100, 5);
		}
		else if (super.state == STATE_PROGRESS)
		{
			g.setColor(0xFF0000);
			g.fillRect(0, Config.screenHeight - 5, (Config.screenWidth * loadPercent) / 100, 5);
			loadingLabel.draw(g, 0, Config.screenHeight - 5 - loadingLabel.getHeight(), 0);
		}
		else if (super.state == STATE_MAIN_MENU)
		{
			mainMenu.paint(g);
		}
		else if (super.state == STATE_RATINGS)
		{
			paintBackground(g, super.x, super.y, width, super.height, super.spriteIndex);
			ratingScreen.paint(g);
		}
		else if (super.state == STATE_OPTIONS)
		{
			paintBackground(g, super.x, super.y, width, super.height, super.spriteIndex);
			optionsMenu.paint(g);
		}
		else if (super.state == STATE_CREDITS)
		{
			creditsMenu.paint(g);
		}
		else if (super.state == STATE_MEDALS)
		{
			paintBackground(g, super.x, super.y, width, super.height, super.spriteIndex);
			medalsPanel.paint(g);
		}
		else if (super.state == STATE_STATS)
		{
			paintBackground(g, super.x, super.y, width, super.height, super.spriteIndex);
			statsPanel.paint(g);
		}
		else if (super.state == STATE_EXTRAS)
		{
			paintBackground(g, super.x, super.y, width, super.height, super.spriteIndex);
			extrasPanel.paint(g);
		}
		else if (super.state == STATE_HELP)
		{
			paintBackground(g, super.x, super.y, width, super.height, super.spriteIndex);
			helpPanel.paint(g);
		}
		else if (super.state == STATE_MAP)
		{
			mapScreen.paint(g);
		}
		else if (super.state == STATE_ERROR)
		{
			paintBackground(g, super.x, super.y, width, super.height, super.spriteIndex);
			errorPanel.paint(g);
		}
		else if (super.state == STATE_DOWNLOAD)
		{
			paintBackground(g, super.x, super.y, width, super.height, super.spriteIndex);
			Game.smsScreen.paint(g);
		}
		// The SMS overlay is drawn last so it stays above whatever state is shown.
		if (Game.smsScreen != null && !Game.smsScreen.finished) Game.smsScreen.paintIfStill(g);
	}

	/**
	 * Draw the strip of bricks and fill the area below it.
	 * 
	 * @param g
	 *            graphics context
	 * @param x
	 *            x position
	 * @param y
	 *            y position
	 * @param width
	 *            strip width
	 * @param height
	 *            area height
	 * @param index
	 *            color index
	 */
	public static void paintBackground(GraphicsContext g, int x, int y, int width, int height, int index)
	{
		Game.sprites[index].frameIndex = 10;
		Game.sprites[index].transform = 0;
		Game.sprites[index].posX = x;
		Game.sprites[index].posY = y;
		// width of each brick
		int brickWidth = Game.sprites[index].getFrameWidth(10);
		// One extra brick covers the remainder. For example, a 100-wide area with 30-wide bricks
		// draws 4 bricks.
		int count = width / brickWidth + 1;
		for (int k = 0; k < count; k++)
		{
			// every second brick is mirrored
			Game.sprites[index].transform = k % 2 == 0 ? (byte) 0 : (byte) 2;
			// Odd bricks use transform 2 and are shifted by brickWidth - 1. For example, with
			// 20-wide bricks, brick 1 is placed at x + 39.
			Game.sprites[index].posX = x + brickWidth * k + (k % 2 == 1 ? brickWidth - 1 : 0);
			Game.sprites[index].paint(g);
		}
		g.setColor(StringKeys.colors[index]);
		int h = Game.sprites[index].getFrameHeight(10);
		// The area below the brick strip is filled with the colour for this index.
		g.fillRect(x, y + h, width, height - h);
	}

	public final int getProgress()
	{
		int total = 0;
		for (int i = 0; i < 5; i++)
		{
			for (int j = 0; j < 8; j++)
			{
				// Sums scores over the same 5 by 8 grid used for stars.
				total += mapScreen.scores[i][j];
			}
		}
		return total;
	}

	public final String getVersion()
	{
		return appVersion;
	}

	public final void handleError(Exception e)
	{
		e.printStackTrace();
		// Only the first error is reported. Later exceptions, including ones raised while showing
		// the error, keep the original message on screen.
		if (super.state != STATE_ERROR)
		{
			StringBuffer msg;
			msg = new StringBuffer();
			msg.append ("Game mode: " + super.state + '^');
			msg.append ("Exception: " + e.toString() + '^');
			msg.append("Press [0] to exit");
			errorPanel = new ListPanel(this, Game.defaultFont, -1, super.spriteIndex);
			errorPanel.addItem(new ScrollBar(new WrappedText(msg.toString()), 10, 1, 0));
			// The state is set directly, so no transition work runs before the error panel is
			// shown.
			super.state = STATE_ERROR;
			stateEntered = true;
		}
	}
}
