package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SKELETON (to be written): the level map and play. Only the members GameScreen uses, so that the
 * rest compiles; it saves nothing and returns to the main menu at once.
 */
public final class CatapultGameScreen extends BaseScreen
{
	public int[][] stars = new int[5][8];
	public int[][] scores = new int[5][8];

	public CatapultGameScreen()
	{
		super(0, 0, Config.screenWidth, Config.screenHeight, 0);
	}

	public final void initLevels()
	{
	}

	public final void load(DataInputStream in) throws IOException
	{
	}

	public final void save(DataOutputStream out) throws IOException
	{
	}

	public final void onShow()
	{
		setState(0);
	}

	public final void onCommand()
	{
		setState(0);
	}

	protected final void onStep()
	{
		finished = true;
	}

	protected final void paint(GraphicsContext g)
	{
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
			int d = s.charAt(i) - '0';
			if (g != null)
			{
				digits.frameIndex = d;
				digits.transform = 0;
				digits.posX = x + w;
				digits.posY = y;
				digits.paint(g);
			}
			w += digits.getFrameWidth(d);
		}
		return w;
	}
}
