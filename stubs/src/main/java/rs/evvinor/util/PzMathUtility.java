package rs.evvinor.util;

/** Stand-in for the host's PzMathUtility: rounding amounts (half up) to a number of decimals. */

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PzMathUtility
{
	/** Decimals used for amounts and prices. */
	private static final int BROJ_DECIMALA = 2;

	public static int getBrojDecimala()
	{
		return BROJ_DECIMALA;
	}

	/** Rounds to getBrojDecimala() decimals, e.g. 10.005 gives 10.01. */
	public static BigDecimal roundToBigDecimal(double vrednost)
	{
		return roundToBigDecimal(vrednost, BROJ_DECIMALA);
	}

	public static BigDecimal roundToBigDecimal(double vrednost, int brojDecimala)
	{
		// valueOf takes the shortest decimal form of the double, so 10.005 rounds up as written.
		return BigDecimal.valueOf(vrednost).setScale(brojDecimala, RoundingMode.HALF_UP);
	}
}
