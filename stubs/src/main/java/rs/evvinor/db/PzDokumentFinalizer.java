package rs.evvinor.db;

/**
 * Stand-in for the host's PzDokumentFinalizer: a plug-in's last step of archiving. Finalizers are
 * registered in PzApplication.getDokumentFinalizerRegistry(); PzDokumentManager.arhivirajDokument
 * calls finalize, in its EntityManager, on each whose appliesTo is true for the document.
 */

import javax.persistence.EntityManager;

public interface PzDokumentFinalizer
{
	boolean appliesTo(PzDokument dokument);

	void finalize(PzDokument dokument, EntityManager em) throws Exception;
}
