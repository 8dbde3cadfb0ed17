package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Uplata: a payment document (e.g. a received advance) and the closings
 * of an invoice against it, with the remaining amount and the tax rows it carries.
 */

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "uplata")
@DiscriminatorValue("UPLATA")
public class Uplata extends Opstidokument
{
	private static final long serialVersionUID = 1L;

	/** The advance this closing reduces. */
	@ManyToOne
	@JoinColumn(name = "idOriginal", referencedColumnName = "idDok")
	private Uplata original;

	/** idDok of the invoice the payment closes. */
	@Column(name = "poDokumentu")
	private Integer poDokumentu;

	/** Number of the advance document the closing refers to. */
	@Column(name = "oznDokumentaUpl")
	private String oznDokumentaUpl;

	/** What was left of the advance when the closing was made. */
	@Column(name = "ostatak", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal ostatak = BigDecimal.ZERO;

	/** PDV treatment of the advance (e.g. SA_PRAVOM, BEZ_PRAVA). */
	@Column(name = "porez")
	private String porez;

	public Uplata()
	{
	}

	public Uplata getOriginal()
	{
		return original;
	}

	public void setOriginal(Uplata original)
	{
		this.original = original;
	}

	public Integer getPoDokumentu()
	{
		return poDokumentu;
	}

	public void setPoDokumentu(Integer poDokumentu)
	{
		this.poDokumentu = poDokumentu;
	}

	public String getOznDokumentaUpl()
	{
		return oznDokumentaUpl;
	}

	public void setOznDokumentaUpl(String oznDokumentaUpl)
	{
		this.oznDokumentaUpl = oznDokumentaUpl;
	}

	public BigDecimal getOstatak()
	{
		return ostatak == null ? BigDecimal.ZERO : ostatak;
	}

	public void setOstatak(BigDecimal ostatak)
	{
		this.ostatak = ostatak;
	}

	public String getPorez()
	{
		return porez;
	}

	public void setPorez(String porez)
	{
		this.porez = porez;
	}
}
