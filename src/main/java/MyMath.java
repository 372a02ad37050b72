/**
 * 定点数运算，低12位为小数
 */
public final class MyMath {
	static final int FP_SHIFT = 12;

	static final int ONE = 1 << FP_SHIFT;

	static final int PI = 12868;// 3.14159 * 4096

	public static int toFP(int i) {
		return i << FP_SHIFT;
	}

	/**
	 * 四舍五入为整数
	 */
	public static int toInt(int fp) {
		// Adding half of ONE before the shift rounds halves upward: 1.5 (6144) gives 2, and -1.5
		// gives -1.
		return (fp + (ONE >> 1)) >> FP_SHIFT;
	}

	public static int mul(int a, int b) {
		// The long product keeps a·b from overflowing before the shift: 2.0·3.0 is 8192·12288 >>
		// 12 = 24576, which is 6.0.
		return (int) (((long) a * b) >> FP_SHIFT);
	}

	public static int sqrt(int fp) {
		if (fp <= 0) {
			return 0;
		}
		// Newton's method on fp·4096 leaves the root in fixed point: 4.0 (16384) gives 8192, which
		// is 2.0.
		long n = (long) fp << FP_SHIFT;
		long x = n;
		long y = (x + 1) >> 1;
		while (y < x) {
			x = y;
			y = (x + n / x) >> 1;
		}
		return (int) x;
	}

	/**
	 * 角度转弧度（均为定点数）
	 */
	public static int toRadians(int fpDegrees) {
		// With 180.0 as input (737280), the result is exactly PI.
		return (int) ((long) fpDegrees * PI / (180L << FP_SHIFT));
	}

	public static int sin(int fpRadians) {
		// Java's % keeps the sign, so the angle lands in -PI..PI and is then folded into
		// -PI/2..PI/2 using sin(PI-x) = sin(x).
		int x = fpRadians % (2 * PI);
		if (x > PI) {
			x -= 2 * PI;
		} else if (x < -PI) {
			x += 2 * PI;
		}
		if (x > PI / 2) {
			x = PI - x;
		} else if (x < -PI / 2) {
			x = -PI - x;
		}
		// 泰勒展开：x - x^3/6 + x^5/120 - x^7/5040
		int x2 = mul(x, x);
		int term = x;
		int sum = x;
		for (int k = 2; k <= 7; k += 2) {
			// Each pass multiplies by -x² and divides by 2·3, then 4·5, then 6·7.
			term = -mul(term, x2) / (k * (k + 1));
			sum += term;
		}
		return sum;
	}

	public static int cos(int fpRadians) {
		return sin(fpRadians + PI / 2);
	}
}
