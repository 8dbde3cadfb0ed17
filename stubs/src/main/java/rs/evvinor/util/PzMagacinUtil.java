package rs.evvinor.util;

/** Stand-in for the host's PzMagacinUtil: the orders to the warehouse made from documents. */

import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.commons.PzIdGen;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Artikalnalog;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Nalogmagacinu;

public class PzMagacinUtil
{
	/** info of an order whose carrier is not yet chosen (a transit order keeps it). */
	public static final int INFO_TRANZIT = 3;

	/**
	 * Makes the order for the warehouse to issue the goods of the invoice: a new mark N + the
	 * Id_gen counter NALOG_MAGACINU_ID, today's date, the invoice's header row, the note, the
	 * sending user and one row per invoice item with a quantity. It is stored at once only when
	 * snimi is true; otherwise the caller persists it.
	 */
	public static Nalogmagacinu createNalogDaIzda(Faktura f, String napomena, boolean snimi, EntityManager em) throws Exception
	{
		Nalogmagacinu nalog = new Nalogmagacinu();
		nalog.setOznNalogMagacinu("N" + PzIdGen.getNextId("NALOG_MAGACINU_ID", 1, em).getIdVal());
		nalog.setDatum(PzDateUtility.getCurrentDate());
		nalog.setDokument(f.getDokument());
		nalog.setNapomena(napomena);
		nalog.setInfo(INFO_TRANZIT);
		if (PzApplication.getApplication() != null && PzApplication.getApplication().getSession().getLoggedUser() != null)
		{
			nalog.setPoslaoUser(PzApplication.getApplication().getSession().getLoggedUser().getFullName());
		}
		List<Artikalnalog> stavke = new Vector<Artikalnalog>();
		if (f.getArtikalfakturas() != null)
		{
			for (Artikalfaktura af : f.getArtikalfakturas())
			{
				if (af.getKolicina() > 0)
				{
					stavke.add(new Artikalnalog(nalog, af));
				}
			}
		}
		nalog.setArtikalnalogs(stavke);
		if (snimi)
		{
			em.persist(nalog);
		}
		return nalog;
	}
}
