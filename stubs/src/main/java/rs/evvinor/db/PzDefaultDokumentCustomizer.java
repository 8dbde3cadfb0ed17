package rs.evvinor.db;

/**
 * Stand-in for the host's PzDefaultDokumentCustomizer: the usual numbering. getRBroj takes the
 * next number of the document's type in its unit, getRbrKepu the next KEPU number of its unit
 * (both raise the counter), and finalize gives a document without a label the automatic label
 * "number/year", e.g. 42/26.
 */

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.EntityManager;

import rs.evvinor.db.commons.PzBrojacRj;
import rs.evvinor.db.entity.Brojac;
import rs.evvinor.db.entity.Brojacrj;

public class PzDefaultDokumentCustomizer implements PzDokumentCustomizer
{
	public int getRBroj(PzDokument dokument, EntityManager em) throws Exception
	{
		Brojac brojac = PzBrojacRj.getBrojac(dokument, em);
		brojac.setrBroj(brojac.getrBroj() + 1);
		return brojac.getrBroj();
	}

	public int getRbrKepu(PzDokument dokument, EntityManager em) throws Exception
	{
		Brojacrj brojac = PzBrojacRj.getRbrKepu(dokument.getRadnajedinica(), em);
		brojac.setRBroj(brojac.getRBroj() + 1);
		return brojac.getRBroj();
	}

	public void finalize(PzDokument dokument, EntityManager em) throws Exception
	{
		String oznaka = dokument.getOznDokumenta();
		if ((oznaka == null || oznaka.trim().length() == 0) && dokument.getrBroj() != null)
		{
			Date datum = dokument.getDatum() != null ? dokument.getDatum() : new Date();
			oznaka = dokument.getrBroj() + "/" + new SimpleDateFormat("yy").format(datum);
			dokument.setOznDokumenta(oznaka);
			if (dokument.getDokument() != null)
			{
				dokument.getDokument().setOznDokumenta(oznaka);
			}
		}
	}
}
