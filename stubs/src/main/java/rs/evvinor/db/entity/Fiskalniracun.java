package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Fiskalniracun: a fiscal receipt issued for a document (table
 * fiskalniracun): the fiscal processor's receipt number and time, the document, amount and the
 * receipt text.
 */

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "fiskalniracun")
public class Fiskalniracun extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	/** Receipt number given by the fiscal processor. */
	@Id
	@Column(name = "lpfrBroj")
	private String lpfrBroj;

	/** Time of the receipt as date 'T' time (ISO form). */
	@Column(name = "lpfrVreme")
	private String lpfrVreme;

	@Column(name = "idDok")
	private Integer idDok;

	/** PRODAJA or REFUNDACIJA. */
	@Column(name = "tip")
	private String tip;

	@Column(name = "iznos", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal iznos = BigDecimal.ZERO;

	@Column(name = "tekst", length = 8000)
	private String tekst;

	public Fiskalniracun()
	{
	}

	public String getLpfrBroj()
	{
		return lpfrBroj;
	}

	public void setLpfrBroj(String lpfrBroj)
	{
		this.lpfrBroj = lpfrBroj;
	}

	public String getLpfrVreme()
	{
		return lpfrVreme;
	}

	public void setLpfrVreme(String lpfrVreme)
	{
		this.lpfrVreme = lpfrVreme;
	}

	public String getTip()
	{
		return tip;
	}

	public void setTip(String tip)
	{
		this.tip = tip;
	}

	public Integer getIdDok()
	{
		return idDok;
	}

	public void setIdDok(Integer idDok)
	{
		this.idDok = idDok;
	}

	public BigDecimal getIznos()
	{
		return iznos;
	}

	public void setIznos(BigDecimal iznos)
	{
		this.iznos = iznos;
	}

	public String getTekst()
	{
		return tekst;
	}

	public void setTekst(String tekst)
	{
		this.tekst = tekst;
	}
}
