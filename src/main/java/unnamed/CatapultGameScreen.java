package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import phone.Midlet;

/**
 * The level map and the level play. The map is a panel with the world carousel and the grid of the
 * world's 8 levels; a chosen level is read from level_<world>_<level>.txt (MapLayout), built in
 * the physics world and played with the catapult; the result panel shows score and stars.
 * Level coordinates are pixels with y down and the ground at y = h; the world uses metres, y up.
 */
public final class CatapultGameScreen extends BaseScreen
{
	/**
	 * Which panel onStep and paint handle.
	 */
	private static final int	STATE_MAP		= 0;
	private static final int	STATE_PLAY		= 1;
	private static final int	STATE_RESULT	= 2;

	/** ids the panels send to fire: CarouselWidget 5 (change) and 6 (select), GridMenu2 7 */
	private static final int	WORLD_CHANGED	= 5;
	private static final int	WORLD_CHOSEN	= 6;
	private static final int	LEVEL_CHOSEN	= 7;
	private static final int	ACTION_BACK		= 20;
	private static final int	ACTION_BUY		= 21;
	private static final int	ACTION_CANCEL	= 22;
	private static final int	ACTION_RESULT	= 23;
	private static final int	ACTION_LEAVE	= 24;

	/** credits a locked world costs */
	public static final int		WORLD_PRICE		= 10;

	/** pixels a metre */
	private static final float	SCALE			= 10.0f;
	/** object types: size in pixels, density (loose), impulse limit, score; type 3 must break */
	private static final int[]	OBJECT_W		= { 16, 48, 8, 14, 32, 80 };
	private static final int[]	OBJECT_H		= { 16, 8, 40, 14, 16, 12 };
	/**
	 * A fixed object (mode 1) gets density 0 instead of its type's value.
	 */
	private static final float[]	OBJECT_DENSITY	= { 1.0f, 0.8f, 0.8f, 0.6f, 3.0f, 2.0f };
	private static final float[]	OBJECT_LIMIT	= { 1.2f, 0.9f, 0.9f, 0.3f, 3.0f, 4.0f };
	private static final int[]	OBJECT_SCORE	= { 100, 50, 50, 500, 200, 300 };
	private static final int[]	OBJECT_COLOR	= { 0xC08040, 0xA06030, 0xA06030, 0x40C040, 0x808080, 0x606060 };
	public static final int		TARGET			= 3;
	/** shots: size in pixels; density by type 11..16 */
	private static final int		SHOT_SIZE		= 12;
	/**
	 * Indexed by bullet type minus 11.
	 */
	private static final float[]	SHOT_DENSITY	= { 1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 4.0f };
	/** bonus a shot left over when the level is won */
	public static final int		SHOT_BONUS		= 1000;
	/** frames after a shot after which the world counts as at rest */
	private static final int		MAX_FLIGHT		= 300;

	/**
	 * Indexed [world][level], 5 worlds of 8 levels; save and load write and read these sizes.
	 */
	public int[][]				stars			= new int[5][8];
	public int[][]				scores			= new int[5][8];
	/** worlds opened for credits; the first is always open */
	public boolean[]			opened			= new boolean[5];

	private ListPanel			mapPanel		= null;
	private CarouselWidget		worldSelector	= null;
	private GridMenu2			levelGrid		= null;
	private int[]				cells			= new int[8];
	private ListPanel			resultPanel		= null;
	private Cursor				playKeys		= null;
	private int					world			= 0;
	private int					level			= 0;
	/** world waiting for a top-up in the shop, -1 none */
	private int					pendingWorld	= -1;

	// level play
	public MapLayout			layout			= null;
	public MathUtil				physics			= null;
	public Motion[]				bodies			= null;
	public boolean[]			broken			= null;
	private float[]				halfW			= null;
	private float[]				halfH			= null;
	public Motion				shot			= null;
	public int					shotsFired		= 0;
	public int					targetsLeft		= 0;
	public int					score			= 0;
	public int					angle			= 45;
	public int					power			= 14;
	private float				aimX			= 0;
	private float				aimY			= 0;
	private int					flight			= 0;
	private boolean				dragging		= false;
	/** the result: stars (0 = lost) and whether a medal came with it */
	public int					resultStars		= 0;
	public boolean				medalAwarded	= false;

	public CatapultGameScreen()
	{
		super(0, 0, Config.screenWidth, Config.screenHeight, 0);
		opened[0] = true;
		aim();
	}

	/**
	 * Builds the map panel: the world carousel and the level grid of the shown world.
	 */
	public final void initLevels()
	{
		width = Config.screenWidth;
		height = Config.screenHeight;
		mapPanel = new ListPanel(this, Game.currentFont, StringKeys.TEXT_APP_TITLE, spriteIndex);
		mapPanel.handleAction(StringKeys.LABEL_BACK, ACTION_BACK);
		worldSelector = new CarouselWidget(0, null, 0);
		for (int i = 0; i < 5; i++)
		{
			// Each world label is its own Sprite so each can show its own frame.
			worldSelector.labels[i] = new Sprite("worlds.bin");
			worldSelector.labels[i].frameIndex = i;
		}
		worldSelector.count = 5;
		worldSelector.height = worldSelector.labels[0].getFrameHeight(0) + 8;
		mapPanel.addItem(worldSelector);
		// showWorld writes into this same cells array and never replaces it.
		levelGrid = new GridMenu2(new Sprite("levels.bin"), cells, 2, 4, null, 0, 0);
		mapPanel.addItem(levelGrid);
		playKeys = new Cursor(this);
		playKeys.setRightSoftKey(new WrappedText(StringKeys.LABEL_BACK), ACTION_LEAVE);
		showWorld(0);
	}

	/**
	 * A level is open when its world is open and it is the first or the one before it is won.
	 */
	public final boolean isOpen(int w, int l)
	{
		// Short-circuit keeps l - 1 from being read when l is 0.
		return opened[w] && (l == 0 || stars[w][l - 1] > 0);
	}

	private void showWorld(int w)
	{
		world = w;
		for (int i = 0; i < 5; i++)
		{
			worldSelector.marked[i] = !opened[i];
		}
		for (int l = 0; l < 8; l++)
		{
			// 0 marks a locked level; an open one holds 1 plus its stars (1..4).
			cells[l] = isOpen(w, l) ? 1 + stars[w][l] : 0;
		}
		mapPanel.requestRepaint();
		requestRepaint();
	}

	/**
	 * Reads stars, scores and opened worlds; a short record leaves all three at their defaults.
	 */
	public final void load(DataInputStream in) throws IOException
	{
		// Read into locals first, so an IOException part way leaves the current progress as it
		// was.
		int[][] s = new int[5][8];
		int[][] p = new int[5][8];
		boolean[] o = new boolean[5];
		for (int w = 0; w < 5; w++)
		{
			// The first world is open whatever the record says.
			o[w] = in.readBoolean() || w == 0;
			for (int l = 0; l < 8; l++)
			{
				s[w][l] = in.readByte();
				p[w][l] = in.readInt();
			}
		}
		stars = s;
		scores = p;
		opened = o;
	}

	public final void save(DataOutputStream out) throws IOException
	{
		// Record layout, matched by load: per world a boolean, then 8 times a byte of stars and an
		// int score.
		for (int w = 0; w < 5; w++)
		{
			out.writeBoolean(opened[w]);
			for (int l = 0; l < 8; l++)
			{
				out.writeByte(stars[w][l]);
				out.writeInt(scores[w][l]);
			}
		}
	}

	/**
	 * New game: the progress starts again (worlds bought stay open) and the map opens.
	 */
	public final void onShow()
	{
		// opened is not reset, so bought worlds survive a new game.
		stars = new int[5][8];
		scores = new int[5][8];
		onCommand();
	}

	/**
	 * Continue: the map opens.
	 */
	public final void onCommand()
	{
		showWorld(world);
		setState(STATE_MAP);
	}

	public final void fire(Object source, int id)
	{
		if (id == ACTION_BACK)
		{
			finished = true;
		}
		else if (id == WORLD_CHANGED)
		{
			showWorld(worldSelector.selectedIndex);
		}
		else if (id == WORLD_CHOSEN && !opened[world])
		{
			mapPanel.showTextMenu(new WrappedText(StringKeys.BUY).toString() + ' ' + Game.smsScreen.formatPrice(WORLD_PRICE), StringKeys.LABEL_OK, ACTION_BUY, StringKeys.LABEL_CANCEL, ACTION_CANCEL);
		}
		else if (id == ACTION_BUY)
		{
			mapPanel.closeMenu();
			buyWorld(world);
		}
		else if (id == ACTION_CANCEL)
		{
			mapPanel.closeMenu();
		}
		else if (id == LEVEL_CHOSEN && isOpen(world, levelGrid.selected))
		{
			level = levelGrid.selected;
			startLevel();
			changeState(STATE_PLAY);
		}
		else if (id == ACTION_RESULT || id == ACTION_LEAVE)
		{
			showWorld(world);
			changeState(STATE_MAP);
		}
	}

	/**
	 * Spends the price; when the balance is short the shop's missing-funds prompt opens, and a
	 * top-up that covers the price buys the world when the shop closes (update).
	 */
	private void buyWorld(int w)
	{
		if (Game.smsScreen.purchase(WORLD_PRICE))
		{
			opened[w] = true;
			showWorld(w);
			Midlet.stopEngine();
		}
		else
		{
			pendingWorld = w;
			Game.smsScreen.onHide();
		}
	}

	protected final void onStep()
	{
		if (state == STATE_MAP)
		{
			// Both are cleared before buyWorld, so one approval buys once, and a still-short
			// balance sets pendingWorld again.
			if (GameState.purchaseApproved && pendingWorld != -1)
			{
				GameState.purchaseApproved = false;
				int w = pendingWorld;
				pendingWorld = -1;
				buyWorld(w);
			}
			mapPanel.processInput();
			if (mapPanel.needsRepaint())
			{
				requestRepaint();
			}
		}
		else if (state == STATE_PLAY)
		{
			// Back is checked before stepping; leaving goes to the map without endLevel, so
			// nothing is recorded.
			if (steer())
			{
				fire(this, ACTION_LEAVE);
			}
			else if (stepLevel())
			{
				// endLevel runs first because showResult reads resultStars, score and
				// medalAwarded.
				endLevel();
				Midlet.stopEngine();
				showResult();
			}
			requestRepaint();
		}
		else if (state == STATE_RESULT)
		{
			resultPanel.processInput();
			if (resultPanel.needsRepaint())
			{
				requestRepaint();
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// Level play
	// ------------------------------------------------------------------------------------------

	/**
	 * Reads the chosen level and its shot sprites, then builds it.
	 */
	private void startLevel()
	{
		MapLayout m = new MapLayout();
		// File numbers are 1-based: world 0, level 2 reads level_1_3.txt.
		m.load(IniFile.read(Midlet.openResource("level_" + (world + 1) + "_" + (level + 1) + ".txt"), "level"));
		for (int i = 0; i < m.bulletTypes.size; i++)
		{
			// Sprite files are numbered by bullet type minus 10.
			Game.loadImage("cat" + (m.bulletTypes.getData()[i] - 10) + ".bin");
		}
		Game.endLoad();
		m.loadSprites();
		build(m);
	}

	/**
	 * Builds the physics world of a level: the ground along its bottom and a box per object (its
	 * type gives size, density and limit, mode 1 fixes it, the angle in degrees turns it).
	 */
	public final void build(MapLayout m)
	{
		layout = m;
		Segment bounds = new Segment();
		// The world spans one level width left to twice it right and one height below to three
		// above; e.g. a 480 by 320 level gives x -48..96 and y -32..96 metres. Bodies that leave
		// it keep a stale proxy, since tryMove fails.
		bounds.start.x = -m.width / SCALE;
		bounds.start.y = -m.height / SCALE;
		bounds.end.x = 2 * m.width / SCALE;
		bounds.end.y = 3 * m.height / SCALE;
		// Gravity of 10 metres a second squared, downward in y-up coordinates.
		physics = new MathUtil(bounds, new float[] { 0.0f, -10.0f }, true);
		physics.listener = new Graphics2();
		// Ground: centre 1 metre below 0 with half height 1, so its top is y 0; its half width is
		// the whole level width.
		addBox(m.width / 2 / SCALE, -1.0f, 0, m.width / SCALE, 1.0f, 0.0f);
		int n = m.objectType.length;
		bodies = new Motion[n];
		broken = new boolean[n];
		halfW = new float[n];
		halfH = new float[n];
		targetsLeft = 0;
		for (int i = 0; i < n; i++)
		{
			int t = m.objectType[i];
			halfW[i] = OBJECT_W[t] / (2 * SCALE);
			halfH[i] = OBJECT_H[t] / (2 * SCALE);
			// Pixel y runs down from the top, so y becomes (height - y) / SCALE and the angle
			// flips sign; e.g. objectY 300 in a 320 level sits at 2 metres.
			bodies[i] = addBox(m.objectX[i] / SCALE, (m.height - m.objectY[i]) / SCALE, -m.objectAngle[i] * (float) Math.PI / 180, halfW[i], halfH[i], m.objectMode[i] == 1 ? 0.0f : OBJECT_DENSITY[t]);
			if (t == TARGET)
			{
				targetsLeft++;
			}
		}
		shot = null;
		shotsFired = 0;
		score = 0;
		// Starting at MAX_FLIGHT makes atRest true, so the first shot can fire at once.
		flight = MAX_FLIGHT;
		dragging = false;
	}

	private Motion addBox(float x, float y, float a, float hw, float hh, float density)
	{
		BodyDef def = new BodyDef();
		def.position[0] = x;
		def.position[1] = y;
		def.angle = a;
		def.allowSleep = true;
		Motion body = physics.createBody(def);
		BoxShape shape = new BoxShape();
		shape.addBox(hw, hh);
		shape.density = density;
		shape.friction = 0.6f;
		body.addFixture(shape);
		body.resetMassData();
		return body;
	}

	/** Launch velocity from angle (degrees) and power (metres a second). */
	final void aim()
	{
		// e.g. angle 45 and power 14 give about (9.9, 9.9) metres a second.
		aimX = (float) (power * Math.cos(angle * Math.PI / 180));
		aimY = (float) (power * Math.sin(angle * Math.PI / 180));
	}

	/**
	 * Keys: up / down (the menus' previous / next) raise and lower the aim, left / right take
	 * power off and add it, fire shoots; a drag pulls the catapult back and its release shoots.
	 * Returns true for Back: the right soft key, or a tap on the soft-key bar.
	 */
	private boolean steer()
	{
		if (KeyState.menuPressed)
		{
			KeyState.clearKeys();
			return true;
		}
		if (KeyState.leftPressed || KeyState.rightPressed || KeyState.upPressed || KeyState.downPressed)
		{
			// Left and right turn the angle by 5 within 0..85; down and up change power by 1
			// within 6..24.
			angle = Math.max(0, Math.min(85, angle + (KeyState.leftPressed ? 5 : KeyState.rightPressed ? -5 : 0)));
			power = Math.max(6, Math.min(24, power + (KeyState.downPressed ? 1 : KeyState.upPressed ? -1 : 0)));
			KeyState.clearKeys();
			aim();
		}
		else if (KeyState.selectPressed)
		{
			KeyState.clearKeys();
			shoot();
		}
		if (KeyState.touchMode != KeyState.TOUCH_NONE)
		{
			// Mirrored from the touch: pulling left and down of the catapult aims right and up.
			int dx = layout.centerX + offsetX() - KeyState.touchX;
			int dy = KeyState.touchY - layout.centerY - offsetY();
			// A release on the soft-key bar leaves the level and fires no drag shot.
			if (KeyState.touchMode == KeyState.TOUCH_RELEASE && KeyState.touchY >= Config.screenHeight - Cursor.getBarHeight(spriteIndex))
			{
				KeyState.touchMode = KeyState.TOUCH_NONE;
				return true;
			}
			else if (KeyState.touchMode == KeyState.TOUCH_RELEASE)
			{
				if (dragging)
				{
					shoot();
				}
				dragging = false;
			}
			else if (dx * dx + dy * dy > 64)
			{
				dragging = true;
				float len = (float) Math.sqrt(dx * dx + dy * dy);
				float v = Math.min(24.0f, len / 3);
				aimX = dx * v / len;
				aimY = dy * v / len;
			}
			// The touch is consumed every frame.
			KeyState.touchMode = KeyState.TOUCH_NONE;
		}
		return false;
	}

	/**
	 * Fires the next shot when there is one and the world is at rest.
	 */
	public final boolean shoot()
	{
		if (shotsFired >= layout.bulletTypes.size || !atRest())
		{
			return false;
		}
		// shotsFired counts this shot before its type is used; paintLevel shows it as shotsFired -
		// 1.
		int t = layout.bulletTypes.getData()[shotsFired++] - 11;
		shot = addBox(layout.centerX / SCALE, (layout.height - layout.centerY) / SCALE, 0.0f, SHOT_SIZE / (2 * SCALE), SHOT_SIZE / (2 * SCALE), SHOT_DENSITY[t]);
		shot.linearVelocity.x = aimX;
		shot.linearVelocity.y = aimY;
		flight = 0;
		return true;
	}

	/**
	 * True when no loose body moves (all asleep, frozen or broken) or the last shot flew long enough.
	 */
	public final boolean atRest()
	{
		if (flight >= MAX_FLIGHT)
		{
			return true;
		}
		// The ground and fixed objects are static and never block rest.
		for (Motion b = physics.bodies; b != null; b = b.next)
		{
			if (!b.isStatic() && !b.isAsleep() && (b.flags & Motion.FLAG_FROZEN) == 0)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Steps the world one frame and breaks the loose objects whose impacts passed their limit.
	 * Returns true when the level is over: every target broken (won), or the shots are spent and
	 * the world is at rest (lost).
	 */
	public final boolean stepLevel()
	{
		// Two steps of 1/60 s a frame, so MAX_FLIGHT 300 frames is 10 simulated seconds.
		physics.step(1.0f / 60.0f, 10);
		physics.step(1.0f / 60.0f, 10);
		flight++;
		for (int i = 0; i < bodies.length; i++)
		{
			int t = layout.objectType[i];
			// pendingImpulse is negated, so an object breaks only when that value is below minus
			// its limit.
			if (!broken[i] && -bodies[i].pendingImpulse > OBJECT_LIMIT[t])
			{
				broken[i] = true;
				// Frozen with no proxies: a broken object no longer collides, is not painted and
				// does not block rest.
				bodies[i].flags |= Motion.FLAG_FROZEN;
				for (Body f = bodies[i].fixtures; f != null; f = f.next)
				{
					f.resetProxies(physics.broadPhase);
				}
				score += OBJECT_SCORE[t];
				if (t == TARGET)
				{
					targetsLeft--;
				}
			}
		}
		// Winning is checked first; a level with no targets ends on the first frame.
		return targetsLeft == 0 || (shotsFired >= layout.bulletTypes.size && atRest());
	}

	/**
	 * Stars of a finished level: none when lost, else 3 from sS3, 2 from sS2, otherwise 1.
	 */
	public static int starsFor(boolean won, int score, int twoStars, int threeStars)
	{
		if (!won)
		{
			return 0;
		}
		// Thresholds are inclusive: a score equal to threeStars gives 3.
		return score >= threeStars ? 3 : score >= twoStars ? 2 : 1;
	}

	/**
	 * Scores the end of the level and keeps a won level's best score and stars (and the world's
	 * medal when all its levels have three stars).
	 */
	public final void endLevel()
	{
		boolean won = targetsLeft == 0;
		if (won)
		{
			// Each unspent shot adds SHOT_BONUS; 3 shots with 1 fired add 2000.
			score += (layout.bulletTypes.size - shotsFired) * SHOT_BONUS;
		}
		resultStars = starsFor(won, score, layout.twoStarScore, layout.threeStarScore);
		medalAwarded = false;
		if (won)
		{
			// Only a win is kept, and only if better than the best so far.
			scores[world][level] = Math.max(scores[world][level], score);
			stars[world][level] = Math.max(stars[world][level], resultStars);
			int all = 0;
			for (int l = 0; l < 8; l++)
			{
				all += stars[world][l] == 3 ? 1 : 0;
			}
			// A world's medal is given once; later perfect runs leave medalAwarded false.
			if (all == 8 && !RatingScreen.hasMedal(world))
			{
				RatingScreen.awardMedal(world, true);
				medalAwarded = true;
			}
		}
	}

	/**
	 * The result panel: the stars, the score and, with medals on, the medal just won.
	 */
	private void showResult()
	{
		resultPanel = new ListPanel(this, Game.currentFont, StringKeys.TEXT_APP_TITLE, spriteIndex);
		resultPanel.handleAction(StringKeys.LABEL_OK, ACTION_RESULT);
		IconRow row = new IconRow(resultStars);
		row.layoutFlags = 4;
		resultPanel.addItem(row);
		IconButton number = new IconButton(score);
		number.layoutFlags = 4;
		resultPanel.addItem(number);
		if (medalAwarded && Config.medalsEnabled)
		{
			Sprite medal = new Sprite("medals.bin");
			medal.frameIndex = world;
			LabeledCell cell = new LabeledCell(medal, new WrappedText(StringKeys.LABEL_MEDALS));
			cell.layoutFlags = 4;
			resultPanel.addItem(cell);
		}
		changeState(STATE_RESULT);
	}

	// ------------------------------------------------------------------------------------------
	// Painting
	// ------------------------------------------------------------------------------------------

	/** x of the level's left edge on the screen: centred, or following the shot in a wide level */
	private int offsetX()
	{
		if (layout.width <= Config.screenWidth)
		{
			// Subtraction binds tighter than the shift, so this halves the free width.
			return Config.screenWidth - layout.width >> 1;
		}
		int sx = shot == null ? 0 : (int) (shot.transform.position[0] * SCALE) - (Config.screenWidth >> 1);
		// Clamped so the view never goes past either edge of the level.
		return -Math.max(0, Math.min(layout.width - Config.screenWidth, sx));
	}

	/** y of the level's top on the screen: a strip of ground shows above the soft-key bar */
	private int offsetY()
	{
		return Config.screenHeight - Cursor.getBarHeight(spriteIndex) - 6 - layout.height;
	}

	protected final void paint(GraphicsContext g)
	{
		if (state == STATE_MAP)
		{
			GameScreen.paintBackground(g, x, y, width, height, spriteIndex);
			mapPanel.paint(g);
		}
		else if (state == STATE_RESULT)
		{
			GameScreen.paintBackground(g, x, y, width, height, spriteIndex);
			resultPanel.paint(g);
		}
		else if (state == STATE_PLAY)
		{
			paintLevel(g);
		}
	}

	private void paintLevel(GraphicsContext g)
	{
		int ox = offsetX();
		int oy = offsetY();
		g.setColor(0x90C8F0);
		g.fillRect(0, 0, width, height);
		g.setColor(0x508030);
		// Ground fills from the level's bottom to the screen's bottom.
		g.fillRect(0, oy + layout.height, width, height);
		for (int i = 0; i < bodies.length; i++)
		{
			if (!broken[i])
			{
				g.setColor(layout.objectMode[i] == 1 ? 0x505050 : OBJECT_COLOR[layout.objectType[i]]);
				fillBox(g, bodies[i], halfW[i], halfH[i], ox, oy);
			}
		}
		// the catapult: a fork on a post
		int cx = layout.centerX + ox;
		int cy = layout.centerY + oy;
		g.setColor(0x603010);
		g.fillRect(cx - 2, cy, 4, layout.height - layout.centerY);
		g.drawLine(cx - 8, cy - 8, cx, cy);
		g.drawLine(cx + 8, cy - 8, cx, cy);
		int size = SHOT_SIZE >> 1;
		if (shot != null && (shot.flags & Motion.FLAG_FROZEN) == 0)
		{
			paintShot(g, shotsFired - 1, ox + (int) (shot.transform.position[0] * SCALE) - size, oy + layout.height - (int) (shot.transform.position[1] * SCALE) - size);
		}
		if (shotsFired < layout.bulletTypes.size)
		{
			// the path of the next shot for the first second, a dot every tenth
			g.setColor(0xFFFFFF);
			for (int k = 1; k <= 10; k++)
			{
				float t = k / 10.0f;
				// Preview uses the world's gravity: y = aimY t - 5 t squared, flipped for the
				// screen.
				g.fillRect(cx + (int) (aimX * t * SCALE) - 1, cy - (int) ((aimY * t - 5 * t * t) * SCALE) - 1, 2, 2);
			}
			paintShot(g, shotsFired, cx - size, cy - size);
			// the shots after it, in a row beside the catapult
			for (int k = shotsFired + 1; k < layout.bulletTypes.size; k++)
			{
				// Queued shots sit on the ground line, one shot size plus 2 pixels apart.
				paintShot(g, k, cx + 4 + (k - shotsFired - 1) * (SHOT_SIZE + 2), oy + layout.height - SHOT_SIZE);
			}
		}
		drawNumber(g, score, 2, 2, getNumbersSprite());
		playKeys.paint(g);
	}

	private void paintShot(GraphicsContext g, int k, int px, int py)
	{
		Sprite s = (Sprite) layout.bulletSprites.values()[k];
		s.posX = px;
		s.posY = py;
		s.paint(g);
	}

	/** Fills a body's box (convex, four corners) a pixel row at a time. */
	private void fillBox(GraphicsContext g, Motion b, float hw, float hh, int ox, int oy)
	{
		int[] px = new int[4];
		int[] py = new int[4];
		Matrix2D r = b.transform.matrix;
		for (int k = 0; k < 4; k++)
		{
			// Corners go round the box, (-,-), (+,-), (+,+), (-,+), so (k + 1) & 3 walks its four
			// edges.
			float lx = k == 0 || k == 3 ? -hw : hw;
			float ly = k < 2 ? -hh : hh;
			px[k] = ox + (int) ((b.transform.position[0] + r.m00 * lx + r.m01 * ly) * SCALE);
			py[k] = oy + layout.height - (int) ((b.transform.position[1] + r.m10 * lx + r.m11 * ly) * SCALE);
		}
		int top = Math.min(Math.min(py[0], py[1]), Math.min(py[2], py[3]));
		int bottom = Math.max(Math.max(py[0], py[1]), Math.max(py[2], py[3]));
		for (int row = top; row <= bottom; row++)
		{
			int left = Integer.MAX_VALUE;
			int right = Integer.MIN_VALUE;
			for (int k = 0; k < 4; k++)
			{
				int x1 = px[k], y1 = py[k], x2 = px[(k + 1) & 3], y2 = py[(k + 1) & 3];
				if ((row >= y1 && row <= y2) || (row >= y2 && row <= y1))
				{
					// A horizontal edge adds both ends; integer division rounds toward zero.
					int xx = y1 == y2 ? x1 : x1 + (x2 - x1) * (row - y1) / (y2 - y1);
					left = Math.min(left, y1 == y2 ? Math.min(x1, x2) : xx);
					right = Math.max(right, y1 == y2 ? Math.max(x1, x2) : xx);
				}
			}
			g.drawLine(left, row, right, row);
		}
	}

	private static Sprite numbers = null;

	public static Sprite getNumbersSprite()
	{
		if (numbers == null)
		{
			numbers = new Sprite("numbers.bin");
		}
		return numbers;
	}

	/**
	 * Draws n with the digit frames 0..9 of digits from x, y and returns its width; a null g only
	 * measures.
	 */
	public static int drawNumber(GraphicsContext g, int n, int x, int y, Sprite digits)
	{
		String s = String.valueOf(n);
		int w = 0;
		for (int i = 0; i < s.length(); i++)
		{
			// Digits only: n must not be negative.
			int d = s.charAt(i) - '0';
			if (g != null)
			{
				digits.frameIndex = d;
				digits.transform = 0;
				digits.posX = x + w;
				digits.posY = y;
				digits.paint(g);
			}
			// Widths come from each digit's frame, so digits may differ in width.
			w += digits.getFrameWidth(d);
		}
		return w;
	}
}
