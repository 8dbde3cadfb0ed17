package rs.evvinor.db;

/**
 * Stand-in for the host's PzTaksaDokument: the common face of a document's tax row (Taksafaktura,
 * Taksaopstidokument, ...), one per tariff group and tax kind. No JPA state here.
 */

import java.math.BigDecimal;

import rs.evvinor.db.entity.Tarifnagrupa;

public abstract class PzTaksaDokument extends PzEntity
{
	private static final long serialVersionUID = 1L;

	/** Tip of a tax row whose amount is contained in the prices (calculated from them). */
	public static final String TIP_UKALKULISANI = "U";

	public abstract Tarifnagrupa getTarifnagrupa();

	/** Tax kind, e.g. "PDV" or "AKC". */
	public abstract String getVrsta();

	public abstract BigDecimal getOsnovica();

	public abstract void setOsnovica(BigDecimal osnovica);

	public abstract BigDecimal getIznos();

	public abstract void setIznos(BigDecimal iznos);
}
