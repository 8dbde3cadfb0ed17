package rs.evvinor.db.management;

/**
 * Stand-in for the host's PzPorukeManager: the standard messages printed on documents, kept as
 * Standardnaporuka rows per document type (tipDokumenta; a storno uses the type with suffix
 * _STORNO). A message applies when its condition (uslov) is empty or equals the document's
 * subtype.
 */

import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Standardnaporuka;

public class PzPorukeManager
{
	public static final String SUFIKS_STORNO = "_STORNO";

	/** The text of the first message that applies to the document, or "" when there is none. */
	public static String getStandardnaPoruka(Faktura f)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			String tip = f.getTip() + (f.getStorno() == 1 ? SUFIKS_STORNO : "");
			List<String> poruke = poruke(tip, f.getPodTip(), em);
			return poruke.isEmpty() ? "" : poruke.get(0);
		}
		finally
		{
			em.close();
		}
	}

	/** The texts of every message that applies to the document's type, in order. */
	public static List<String> getPoruke(Faktura f, EntityManager em)
	{
		return poruke(f.getTip(), f.getPodTip(), em);
	}

	private static List<String> poruke(String tip, String podTip, EntityManager em)
	{
		List<Standardnaporuka> sve = em.createQuery(
				"SELECT p FROM Standardnaporuka p WHERE p.tipDokumenta = :tip AND (p.uslov IS NULL OR p.uslov = '' OR p.uslov = :podTip) ORDER BY p.oznPoruka",
				Standardnaporuka.class).setParameter("tip", tip).setParameter("podTip", podTip == null ? "" : podTip).getResultList();
		List<String> rez = new Vector<String>();
		for (Standardnaporuka p : sve)
		{
			if (p.getSadrzaj() != null)
			{
				rez.add(p.getSadrzaj());
			}
		}
		return rez;
	}
}
