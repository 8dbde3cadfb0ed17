package rs.evvinor.sifarnici.util;

/**
 * Stand-in for the host's KomitentPrometUtility: a customer's turnover figures read from the
 * database. The debt is the open part (amount less storno amount less payments) of the customer's
 * invoices (FAKTURA, FAKTURA_IZ_SERVISA, FAKTURA_USLUGA) that are not storno documents; the
 * advance remainder is the customer's archived received advances less what closings used of them.
 */
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.util.PzDateUtility;

public class KomitentPrometUtility
{
	private static final String OTVORENO = "SELECT SUM(f.iznos - (COALESCE(f.stornoIznos, 0) + COALESCE(f.uplata, 0))) FROM Faktura f"
			+ " WHERE f.komitent = :komitent AND f.storno = 0 AND f.tip IN :tipovi";

	/**
	 * The customer's whole debt.
	 *
	 * @param samoArhivirani true counts archived invoices only, false also those in preparation
	 */
	public static BigDecimal getUkupanDug(Komitent komitent, boolean samoArhivirani)
	{
		return otvoreno(komitent, samoArhivirani, false);
	}

	/** The part of the customer's debt whose due date (datValute) has passed. */
	public static BigDecimal getIznosVanValute(Komitent komitent, boolean samoArhivirani)
	{
		return otvoreno(komitent, samoArhivirani, true);
	}

	/** A query result as BigDecimal: null is zero. */
	public static BigDecimal getBigDecimalValue(Object vrednost)
	{
		if (vrednost == null)
		{
			return BigDecimal.ZERO;
		}
		if (vrednost instanceof BigDecimal)
		{
			return (BigDecimal) vrednost;
		}
		return new BigDecimal(vrednost.toString());
	}

	/** What remains of the customer's archived received advances (UPLATA_PRIMLJEN_AVANS). */
	public static BigDecimal getOstatakAvansaKupci(String sfrKomitent)
	{
		String tip = TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS;
		EntityManager em = PzEntityManager.getEm();
		try
		{
			Object avansi = em.createQuery("SELECT SUM(u.iznos) FROM Uplata u WHERE u.tip = :tip AND u.arhiviran = 1"
					+ " AND u.komitent.sfrKomitent = :sfrKomitent").setParameter("tip", tip).setParameter("sfrKomitent", sfrKomitent)
					.getSingleResult();
			Object iskorisceno = em.createQuery("SELECT SUM(z.iznos) FROM Uplata z WHERE z.original.tip = :tip"
					+ " AND z.original.arhiviran = 1 AND z.original.komitent.sfrKomitent = :sfrKomitent").setParameter("tip", tip)
					.setParameter("sfrKomitent", sfrKomitent).getSingleResult();
			return getBigDecimalValue(avansi).subtract(getBigDecimalValue(iskorisceno));
		} finally
		{
			em.close();
		}
	}

	private static BigDecimal otvoreno(Komitent komitent, boolean samoArhivirani, boolean vanValute)
	{
		if (komitent == null)
		{
			return BigDecimal.ZERO;
		}
		List<String> tipovi = Arrays.asList(TipDokumentConfig.get().FAKTURA, TipDokumentConfig.get().FAKTURA_SERVISA,
				TipDokumentConfig.get().FAKTURA_USLUGA);
		EntityManager em = PzEntityManager.getEm();
		try
		{
			String jpql = OTVORENO;
			if (samoArhivirani)
			{
				jpql += " AND f.arhiviran = 1";
			}
			if (vanValute)
			{
				jpql += " AND f.datValute < :danas";
			}
			Query q = em.createQuery(jpql).setParameter("komitent", komitent).setParameter("tipovi", tipovi);
			if (vanValute)
			{
				q.setParameter("danas", PzDateUtility.getCurrentDate());
			}
			return getBigDecimalValue(q.getSingleResult());
		} finally
		{
			em.close();
		}
	}
}
