package unnamed;

/**
 * Text ids into the text bank texts_<lang>.bin (an id is the index of its text; the bank holds
 * one text per id, in this order), plus the per sprite set colours and the resource names the
 * menus use.
 */
public final class StringKeys
{
	/**
	 * Each id is the index of its text in the bank, so ids run 0 to 103 with no gaps and the bank
	 * must hold at least 104 texts. Inserting a text shifts every later id; add new texts after
	 * 103 instead.
	 */
	public static final int		TEXT_APP_TITLE	= 0;
	public static final int		TEXT_LOADING	= 1;
	public static final int		TEXT_ENABLE_SOUND	= 2;
	public static final int		TEXT_CONFIRM_NEW_GAME	= 3;
	public static final int		TEXT_CONFIRM_RESET	= 4;
	public static final int		TEXT_ACHIEVEMENTS	= 5;
	public static final int		TEXT_MEDALS_INFO	= 6;
	public static final int		TEXT_STATS_INFO	= 7;
	public static final int		TEXT_VERSION_LABEL	= 8;
	public static final int		LABEL_MAIN_MENU	= 9;
	public static final int		LABEL_CONTINUE	= 10;
	public static final int		LABEL_NEW_GAME	= 11;
	public static final int		LABEL_SHOP	= 12;
	public static final int		LABEL_ACHIEVEMENTS	= 13;
	public static final int		LABEL_RATINGS	= 14;
	public static final int		LABEL_OPTIONS	= 15;
	public static final int		LABEL_MEDALS	= 16;
	public static final int		LABEL_WEBSITE	= 17;
	public static final int		LABEL_CREDITS	= 18;
	public static final int		LABEL_STATS	= 19;
	public static final int		LABEL_HELP	= 20;
	public static final int		LABEL_EXTRAS	= 21;
	/**
	 * LABEL_BACK, backLabel and BACK are three separate texts. Changing one in the bank leaves the
	 * other two as they were.
	 */
	public static final int		LABEL_BACK	= 22;
	/**
	 * The same holds for LABEL_OK, okLabel and BUTTON_OK, and for LABEL_CANCEL and cancelLabel.
	 */
	public static final int		LABEL_OK	= 23;
	public static final int		LABEL_CANCEL	= 24;
	public static final int		LABEL_SOUND	= 25;
	public static final int		LABEL_MUSIC	= 26;
	public static final int		LABEL_VIBRATE	= 27;
	public static final int		LABEL_MEDALS_TOGGLE	= 28;
	public static final int		LABEL_EXTRAS_TOGGLE	= 29;
	public static final int		VALUE_OFF	= 30;
	public static final int		VALUE_ON	= 31;
	public static final int		ARROW	= 32;
	public static final int		CHOICE_LABEL	= 33;
	/**
	 * From here the names are in lower camel case. They are ids all the same, and the numbering
	 * carries on without a break.
	 */
	public static final int		hintLetters	= 34;
	public static final int		hintSymbols	= 35;
	public static final int		hintDigits	= 36;
	public static final int		invalidPrefixMessage	= 37;
	public static final int		okLabel	= 38;
	public static final int		cancelLabel	= 39;
	public static final int		backLabel	= 40;
	public static final int		profileLabel	= 41;
	public static final int		avatarLabel	= 42;
	public static final int		sendScoreLabel	= 43;
	public static final int		rankingsLabel	= 44;
	public static final int		topPlayersLabel	= 45;
	public static final int		rankings82Label	= 46;
	public static final int		rankings83Label	= 47;
	public static final int		rankings80Label	= 48;
	public static final int		nameLabel	= 49;
	public static final int		passwordLabel	= 50;
	public static final int		ageLabel	= 51;
	public static final int		editLabel	= 52;
	public static final int		genderLabel	= 53;
	public static final int		maleLabel	= 54;
	public static final int		femaleLabel	= 55;
	public static final int		selectLabel	= 56;
	public static final int		messageTitle	= 57;
	public static final int		closeLabel	= 58;
	public static final int		openLinkLabel	= 59;
	public static final int		helpLabel	= 60;
	public static final int		cancelledMessage	= 61;
	public static final int		code150Message	= 62;
	public static final int		connectionErrorMessage	= 63;
	public static final int		registeredMessage	= 64;
	public static final int		scoreSentMessage	= 65;
	public static final int		avatarSavedMessage	= 66;
	public static final int		code210Message	= 67;
	public static final int		invalidProfileMessage	= 68;
	public static final int		sendingMessage	= 69;
	public static final int		avatarTitle	= 70;
	public static final int		avatarGridLabel	= 71;
	/**
	 * From 72 the names are upper case again. The order still has to match the bank exactly.
	 */
	public static final int		PURCHASE_TITLE	= 72;
	public static final int		NO_OFFERS	= 73;
	public static final int		CLOSE	= 74;
	public static final int		ENTER_CODE	= 75;
	public static final int		BALANCE	= 76;
	public static final int		PACKAGES	= 77;
	public static final int		BUY	= 78;
	public static final int		BACK	= 79;
	public static final int		TOP_UP	= 80;
	public static final int		RETURN	= 81;
	public static final int		MISSING_FUNDS_PREFIX	= 82;
	public static final int		MISSING_FUNDS_SUFFIX	= 83;
	public static final int		CODE_ACCEPTED_TITLE	= 84;
	public static final int		CODE_ACCEPTED_TEXT	= 85;
	public static final int		SENDING_SMS	= 86;
	public static final int		SMS_SENT	= 87;
	public static final int		SMS_NOT_SENT	= 88;
	public static final int		SMS_CAPTION	= 89;
	public static final int		TITLE_MAIN	= 90;
	public static final int		SOFT_SELECT	= 91;
	/**
	 * LABEL_NUMBER and NUMBER_LABEL are different texts, 92 and 93. Using one in place of the
	 * other shows the wrong text with no error.
	 */
	public static final int		LABEL_NUMBER	= 92;
	public static final int		NUMBER_LABEL	= 93;
	public static final int		NUMBER_HINT	= 94;
	public static final int		CONTACTS	= 95;
	public static final int		BUTTON_OK	= 96;
	public static final int		SEND_LINK	= 97;
	/**
	 * BUTTON_CLOSE, CLOSE and closeLabel are also separate texts, each with its own place in the
	 * bank.
	 */
	public static final int		BUTTON_CLOSE	= 98;
	public static final int		NO_CONTACTS	= 99;
	public static final int		CHOOSE_NUMBER	= 100;
	public static final int		SENDING	= 101;
	public static final int		SMS_FAILED	= 102;
	public static final int		SMS_POPUP	= 103;

	// Colours per sprite set (index 0 and 1, see Game.sprites).

	/** Panel fill below the header strip (ListPanel, MenuItem, GameScreen background). */
	public static final int[]		colors				= { 0x3C2A1A, 0x1E2A44 };
	/** Fill below the banner strip of a ScrollList. */
	public static final int[]		BACKGROUND_COLORS	= { 0x3C2A1A, 0x1E2A44 };
	/** Inner box of a ScrollBar item. */
	public static final int[]		BOX_COLORS			= { 0x6B4A2B, 0x34476E };
	/** Fill of a ScrollableList box. */
	public static final int[]		fillColors			= { 0x6B4A2B, 0x34476E };
	/** Edge lines of a ScrollableList box. */
	public static final int[]		borderColors		= { 0xE0C080, 0xA0B8E0 };
	/** Edge lines of the RotaryKnob box. */
	public static final int[]		cursorColors		= { 0xFFD040, 0xFFD040 };
	/** ARGB of the 32x32 background tiles drawn by Game.drawShade (type 0 and 1). */
	public static final int[]		backgroundColors	= { 0x80000000, 0x80000000 };

	/** Files the menus use, loaded while the game starts. */
	public static final String[]	PRELOAD_FILES		= { "ingame_gui.bin", "medals.bin", "purse.bin", "numbers.bin", "levels.bin", "worlds.bin" };

	/** Sound bank read by Sound.play(String, ...) when sound is first switched on. */
	public static final String		TEXT_SOUND_FILE		= "sounds.bin";

	/** Stars over all levels above which the survey item shows and its prompt is shown once. */
	public static final int			STARS_THRESHOLD		= 20;
}
