package rs.evvinor.core.format;

/**
 * Stand-in for the host's BDConverter: turns values into BigDecimal with the scale of their kind
 * (amounts 2, quantities 3, prices 2, average purchase prices 4, exchange rates 4), half up.
 */

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BDConverter
{
	private static final int IZNOS = 2;
	private static final int IZNOS_VALUTA = 2;
	private static final int KOLICINA = 3;
	private static final int PROD_CENA = 2;
	private static final int PRNC = 4;
	private static final int KURS = 4;

	private static BigDecimal skala(double vrednost, int decimala)
	{
		return BigDecimal.valueOf(vrednost).setScale(decimala, RoundingMode.HALF_UP);
	}

	private static BigDecimal skala(BigDecimal vrednost, int decimala)
	{
		return vrednost == null ? null : vrednost.setScale(decimala, RoundingMode.HALF_UP);
	}

	public static BigDecimal getIznos(double vrednost)
	{
		return skala(vrednost, IZNOS);
	}

	public static BigDecimal getIznos(BigDecimal vrednost)
	{
		return skala(vrednost, IZNOS);
	}

	public static BigDecimal getIznosValuta(double vrednost)
	{
		return skala(vrednost, IZNOS_VALUTA);
	}

	public static BigDecimal getIznosValuta(BigDecimal vrednost)
	{
		return skala(vrednost, IZNOS_VALUTA);
	}

	public static BigDecimal getKolicina(double vrednost)
	{
		return skala(vrednost, KOLICINA);
	}

	public static BigDecimal getProdCena(double vrednost)
	{
		return skala(vrednost, PROD_CENA);
	}

	public static BigDecimal getPrnc(double vrednost)
	{
		return skala(vrednost, PRNC);
	}

	public static BigDecimal getKurs(double vrednost)
	{
		return skala(vrednost, KURS);
	}
}
