package rs.evvinor.core.transformation;

/**
 * Stand-in for the host's DokumentTransformer: turns a document into a Lista (articles and
 * quantities) and a Lista into a new document. A module extends it once per document type.
 */

import java.util.HashMap;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.swing.PzDialog;

public abstract class DokumentTransformer
{
	/** Asks the user for the new document's parameters; null when cancelled. */
	public abstract HashMap<String, Object> getDokumentParameters(PzDialog parent, Lista l);

	/** Lets the user choose the document to turn into a Lista; null when none is chosen. */
	public abstract PzDokument getDokumentToTransform(PzDialog parent);

	public abstract PzDokument toDokument(Lista l, HashMap<String, Object> parameters, EntityManager em) throws Exception;

	public abstract Lista toLista(PzDokument dokument, HashMap<String, Object> parameters, EntityManager em) throws Exception;

	public abstract String getName();

	public abstract String getDescription();
}
