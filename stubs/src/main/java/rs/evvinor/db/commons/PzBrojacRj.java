package rs.evvinor.db.commons;

/**
 * Stand-in for the host's PzBrojacRj: the numbering counters of a working unit. getBrojac gives
 * the document-number counter of the document's type in its unit (Brojac named
 * "tip/ogranak/rj"), getRbrKepu the KEPU-book counter of the unit (Brojacrj named
 * "KEPU/ogranak/rj"). A missing counter is made at 0; the caller raises it.
 */

import javax.persistence.EntityManager;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Brojac;
import rs.evvinor.db.entity.Brojacrj;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Radnajedinica;

public class PzBrojacRj
{
	public static Brojac getBrojac(PzDokument dokument, EntityManager em)
	{
		String ime = dokument.getTip() + "/" + oznaka(dokument.getRadnajedinica());
		Brojac brojac = em.find(Brojac.class, ime);
		if (brojac == null)
		{
			brojac = new Brojac(ime);
			brojac.setrBroj(0);
			em.persist(brojac);
		}
		return brojac;
	}

	public static Brojacrj getRbrKepu(Dokument dokument, EntityManager em)
	{
		return getRbrKepu(dokument.getRadnajedinica(), em);
	}

	public static Brojacrj getRbrKepu(Radnajedinica rj, EntityManager em)
	{
		String ime = "KEPU/" + oznaka(rj);
		Brojacrj brojac = em.find(Brojacrj.class, ime);
		if (brojac == null)
		{
			brojac = new Brojacrj(ime);
			brojac.setRBroj(0);
			em.persist(brojac);
		}
		return brojac;
	}

	private static String oznaka(Radnajedinica rj)
	{
		if (rj == null || rj.getId() == null)
		{
			return "-";
		}
		return rj.getId().getOznOgranak() + "/" + rj.getId().getOznRj();
	}
}
