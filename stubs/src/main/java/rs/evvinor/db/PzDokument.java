package rs.evvinor.db;

/**
 * Stand-in for the host's PzDokument: the common face of every document entity (Faktura,
 * FiskalniIzvestaj, Uplata, Nivelacija, ...). It holds no JPA state; the concrete entities map the
 * fields and implement these accessors. PzDokumentManager saves, numbers and archives any
 * document only through them.
 */

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Tarifnagrupa;

public abstract class PzDokument extends PzEntity
{
	private static final long serialVersionUID = 1L;

	/** Id of the document (column idDok), given by PzDokumentManager.snimiDokument; null or 0 while new. */
	public abstract Integer getIdDok();

	public abstract void setIdDok(Integer idDok);

	public abstract String getTip();

	public abstract String getOznDokumenta();

	public abstract void setOznDokumenta(String oznDokumenta);

	public abstract Date getDatum();

	public abstract Komitent getKomitent();

	public abstract Radnajedinica getRadnajedinica();

	/** Total amount of the document. */
	public abstract BigDecimal getIznos();

	/** 1 for a storno document, 0 otherwise. */
	public abstract int getStorno();

	/** 1 archived, 0 in preparation. */
	public abstract short getArhiviran();

	public abstract void setArhiviran(short arhiviran);

	/** Number of the document within its type and unit, given when it is archived. */
	public abstract Integer getrBroj();

	public abstract void setrBroj(Integer rBroj);

	/** The general header row (table dokument) with the same idDok. */
	public abstract Dokument getDokument();

	public abstract void setDokument(Dokument dokument);

	public abstract Pzuser getUserPoc();

	public abstract void setUserPoc(Pzuser userPoc);

	public abstract Pzuser getUserKraj();

	public abstract void setUserKraj(Pzuser userKraj);

	/** The document's item rows (articles or services); an empty list when it has none. */
	public abstract List<? extends PzArtikalDokument> getArtikalDocuments();

	/** The document's tax rows; an empty list when it has none. */
	public abstract List<? extends PzTaksaDokument> getTaksadokuments();

	/**
	 * Makes a new tax row of this document's own tax class for the tariff group and tax kind
	 * (e.g. "PDV", "AKC"), with osnovica and iznos zero and keyed by this document's idDok, adds it
	 * to getTaksadokuments() and returns it.
	 */
	public abstract PzTaksaDokument createTaksaDokument(Tarifnagrupa tarifnagrupa, String vrsta);
}
