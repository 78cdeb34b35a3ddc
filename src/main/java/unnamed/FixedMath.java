/*
 * Integer fixed-point maths in the 20.12 format its comments name, where 4096 stands for 1.0. The
 * static initializer runs once on class load and fills twoPi, one and sqrtThree using the class's
 * own multiply, parseFixed and sqrt code, so those constants depend on that code. parseFixed
 * converts decimal text, sqrt runs Newton iteration, and lookupAngle maps a fixed-point sine to
 * the nearest of 91 table entries.
 */
package unnamed;

public abstract class FixedMath {

	// ===================
    // Fields
    // ===================
    private static int twoPi;
    //-----
    private static int one;
    //-----
    private static int sqrtThree;
    //-----
    private static final int[] sineTable = {
		0, 71, 142, 214, 285, 357, 428, 499, 570, 641, 711, 781, 851, 921, 990, 1060,
		1128, 1197, 1265, 1333, 1400, 1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985, 2048, 2109,
		2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577, 2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995, 
		3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434, 3473, 3510, 3547, 3582, 3616, 3649, 
		3681, 3712, 3741, 3770, 3797, 3823, 3849, 3872, 3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020, 
		4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095, 4096
	};

	static {
		// 2 * pi in 20.12 fixed point
		int factor = 2 << 12;
		int pi = 12868;
		int negative = 0;
		int product;
		// With factor = 2 << 12 = 8192 the low 12 bits are zero, so this branch runs and twoPi
		// becomes 12868 * 2 = 25736.
		if ((factor & 0xfff) == 0)
		{
				product = 12868 * (factor >> 12);
		} else
		{
				if (factor < 0)
				{
						negative = 1;
				}
				if (factor < 0)
				{
						factor = -factor;
				}

				int shift = 0;

				if (factor > 413695)
				{
						shift = 2;
				}

				if (factor > 4100095)
				{
						shift = 4;
				}

				if (factor > 41025535)
				{
						shift = 6;
				}

				if (shift > 0)
				{
						int bias = 2 << shift - 1;
						pi = bias + 12868;
						factor += bias;
				}

				int lowPart = (pi & 0xfff) * (factor & 0xfff) >> 12;
				int result = ((pi >> 12) * (factor >> 12) << 12)
						+ (lowPart + (((pi & ~0xfff) >> shift) * ((factor & 0xfff) >> shift) >> 12 - (shift << 1)))
						+ (((pi & 0xfff) >> shift) * ((factor & ~0xfff) >> shift) >> 12 - (shift << 1));
				if (result < 0)
				{
						throw new ArithmeticException("Overflow");
				}

				product = negative != 0 ? -result : result;
		}

		twoPi = product;
		parseFixed("0.0");
		parseFixed("0.5");
		one = parseFixed("1.0");
		parseFixed("1.5");
		// 3 << 12 is 12288. sqrt starts at (12288 + 4096) >> 1 = 8192, and the first step gives
		// (8192 + 6144) >> 1 = 7168.
		sqrtThree = sqrt(3 << 12);
	}

	// ===================
    // Constructor
    // ===================
    private FixedMath() {
	}

	public static int parseFixed(String s) {

		int end = 0;
		// A leading minus is skipped while parsing and reapplied at the end, so "-1.5" gives -6144
		// instead of pairing a negative integer part with a positive fraction.
		if (s.charAt(0) == '-')
				end = 1;// 剔除负号

		// With no decimal point this stays "-1", and -1 + 1 makes the fraction term zero.
		String decimalstr = "-1";
		int decimalPlace;
		if ((decimalPlace = s.indexOf('.')) >= 0)
		{
				// Pads the fraction to four digits and drops any digits past the fourth, so "0.5"
				// becomes "5000".
				for (decimalstr = s.substring(decimalPlace + 1, s.length()); decimalstr.length() < 4; decimalstr = new StringBuffer().append(decimalstr).append("0").toString());

				if (decimalstr.length() > 4)
				{
						decimalstr = decimalstr.substring(0, 4);
				}
		} else
		{
				decimalPlace = s.length();
		}

		// Shift binds looser than addition, so the fraction term is ((digits + 1) << 12) / 10000.
		// For "5000" that is 5001 * 4096 / 10000 = 2048, and "1.0" gives 4096 + 0 = 4096.
		int n = (Integer.parseInt(s.substring(end, decimalPlace)) << 12) + (Integer.parseInt(decimalstr) + 1 << 12) / 10000;
		if (end == 1)
		{
				n = -n;
		}

		return n;
                                         
	}

	private static int abs(final int a) {
		final int b;
		if (a < 0)
			b = -a;
		else b = a;
		return b;
	}

	// Square root by Newton iteration in 20.12 fixed point
	private static int sqrt(int a) {

		int iterations = 8;

		if (a > 409600)
		{
				iterations = 12;
		}

		if (a > 4096000)
		{
				iterations = 16;
		}

		int maxSteps = iterations;

		if (a < 0)
		{
				throw new ArithmeticException("Input Error");
		}
		if (a == 0)
		{
				return 0;
		}

		// The first guess averages a with 1.0. Each pass divides a by the guess in fixed point and
		// averages the quotient with the guess.
		int x = a + 4096 >> 1;
		int q = 0;
                                     
		int n;
		for (int iterationsleft = 0; iterationsleft < maxSteps; ++iterationsleft){
				q = x;
				n = a;
				int negative = 0;

				int divisor = q;
				int dividend = n;

				// A divisor of exactly 1.0 returns the dividend unchanged, and a whole-number
				// divisor is divided by its integer part. Other divisors go through the scaled
				// division below.
				if (divisor == 4096)
				{
						n = dividend;

				} else if ((divisor & 0xFFF) == 0)
				{
						n = dividend / (divisor >> 12);
				} else
				{
						if (dividend < 0)
						{
								dividend = -dividend;
								negative = 1;
						}
						if (divisor < 0)
						{
								divisor = -divisor;
								negative = negative != 0 ? 0 : 1;
						}

						int maxbit = 0;

						if (dividend > 413695)
						{
								maxbit = 3;
						}

						if (dividend > 4100095)
						{
								maxbit = 4;
						}

						if (dividend > 8257535)
						{
								maxbit = 6;
						}

						if (dividend > 32833535)
						{
								maxbit = 8;
						}

						if (dividend > 132120575)
						{
								maxbit = 10;
						}

						// For large dividends, both operands get the same bias and the divisor is
						// shifted right by maxbit. This way the dividend is shifted left by only
						// 12 - maxbit bits.
						if (maxbit > 0)
						{
								int bias = 2 << maxbit - 1;
								dividend += bias;
								divisor += bias;
						}

						n = ((dividend << 12 - maxbit) / (divisor >> maxbit));

						if (negative != 0)
						{
								n = -n;
						}
				}

				x = (q + n) >> 1;
		}

		if (x < 0)
		{
				throw new ArithmeticException("Overflow");
		}

		return x;
	}

	/**
	 * Picks the table index closest to |sine|, with ties keeping the lower index. It multiplies the
	 * index by 72, negates that for negative sine, and subtracts it from 6434. Inputs beyond ±4096
	 * throw. sine = 0 gives 6434, and sine = 4096 gives index 90 and 6434 - 6480 = -46.
	 */
	public static int lookupAngle(int sine) {

		int sign = 0;
		if (sine < 0)
		{
				sign = 1;
		}

		if (abs(sine) > 4096)
		{
				throw new ArithmeticException("Input error");
		}

		int va = 0;

		int dif = sineTable.length;

		int lookup = abs(sine);
		for (int i = 0; i < sineTable.length; ++i)
		{
				int d = abs(lookup - sineTable[i]);

				if (d < dif)
				{
						va = i;
						dif = d;
				}
		}

		if (sign != 0)
		{
				va = -(va * 72);
		} else
		{
				va = va * 72;
		}

		return 6434 - va;

	}

}
