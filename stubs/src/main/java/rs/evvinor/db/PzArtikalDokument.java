package rs.evvinor.db;

/**
 * Stand-in for the host's PzArtikalDokument: the common face of a document's item row
 * (Artikalfaktura, Artikalopstidokument, ...). No JPA state here; the entities implement it.
 */

import java.math.BigDecimal;

import rs.evvinor.db.entity.Tarifnagrupa;

public abstract class PzArtikalDokument extends PzEntity
{
	private static final long serialVersionUID = 1L;

	/** What every item key offers: the article code. Item PK classes implement it. */
	public interface Kljuc
	{
		String getSfrProizvod();
	}

	public abstract Kljuc getId();

	public abstract String getNaziv();

	public abstract double getKolicina();

	/** Unit price with tax, as it is billed. */
	public abstract double getCena();

	/** Value of the row without tax: the tax base the row adds to its tariff group. */
	public abstract BigDecimal getOsnovica();

	/**
	 * Tariff group of the row for the tax kind (e.g. "PDV", "AKC"), or null when the row carries
	 * no tax of that kind.
	 */
	public abstract Tarifnagrupa getTarifnagrupa(String vrsta);
}
