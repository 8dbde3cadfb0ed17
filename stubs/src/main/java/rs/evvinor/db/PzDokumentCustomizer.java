package rs.evvinor.db;

/**
 * Stand-in for the host's PzDokumentCustomizer: lets the caller of PzDokumentManager.arhivirajDokument
 * choose the document's number and KEPU number and add a last step, all in the archiving's
 * EntityManager. PzDefaultDokumentCustomizer is the usual base.
 */

import javax.persistence.EntityManager;

public interface PzDokumentCustomizer
{
	/** The document's number within its type and unit. */
	int getRBroj(PzDokument dokument, EntityManager em) throws Exception;

	/** The document's number in its unit's KEPU book. */
	int getRbrKepu(PzDokument dokument, EntityManager em) throws Exception;

	/** Runs after the document is numbered and marked archived. */
	void finalize(PzDokument dokument, EntityManager em) throws Exception;
}
