package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Taksafaktura: a tax row of an invoice (table taksafaktura: idDok, oznTarGr, tip,
 * vrsta, osnovica, iznos), one per tariff group and tax kind.
 */

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzTaksaDokument;

@Entity
@Table(name = "taksafaktura")
public class Taksafaktura extends PzTaksaDokument
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TaksafakturaPK id = new TaksafakturaPK();

	@ManyToOne
	@JoinColumn(name = "idDok", referencedColumnName = "idDok", insertable = false, updatable = false)
	private Faktura faktura;

	@ManyToOne
	@JoinColumn(name = "oznTarGr", referencedColumnName = "oznTarGr", insertable = false, updatable = false)
	private Tarifnagrupa tarifnagrupa;

	/** Tax kind, e.g. PDV or AKC. */
	@Column(name = "vrsta")
	private String vrsta;

	@Column(name = "osnovica", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal osnovica = BigDecimal.ZERO;

	@Column(name = "iznos", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal iznos = BigDecimal.ZERO;

	public Taksafaktura()
	{
	}

	/** A new zero row of the tax kind for the tariff group on the invoice. */
	public Taksafaktura(Faktura f, Tarifnagrupa tg, String vrsta, String tip)
	{
		this.id = new TaksafakturaPK(f.getIdDok(), tg.getOznTarGr(), tip);
		this.faktura = f;
		this.tarifnagrupa = tg;
		this.vrsta = vrsta;
	}

	/** A new zero row of the tax kind for the tariff group (by its code) on the invoice. */
	public Taksafaktura(Faktura f, String oznTarGr, String vrsta, String tip)
	{
		this.id = new TaksafakturaPK(f.getIdDok(), oznTarGr, tip);
		this.faktura = f;
		this.vrsta = vrsta;
	}

	/** Sets the document id in the key. */
	public void setIdDok(Integer idDok)
	{
		id.setIdDok(idDok);
	}

	public TaksafakturaPK getId()
	{
		return id;
	}

	public void setId(TaksafakturaPK id)
	{
		this.id = id;
	}

	/** Kind of the row (key part), e.g. PzTaksaDokument.TIP_UKALKULISANI. */
	public String getTip()
	{
		return id.getTip();
	}

	public void setTip(String tip)
	{
		id.setTip(tip);
	}

	public Faktura getFaktura()
	{
		return faktura;
	}

	public void setFaktura(Faktura faktura)
	{
		this.faktura = faktura;
		if (faktura != null)
			id.setIdDok(faktura.getIdDok());
	}

	@Override
	public Tarifnagrupa getTarifnagrupa()
	{
		return tarifnagrupa;
	}

	public void setTarifnagrupa(Tarifnagrupa tarifnagrupa)
	{
		this.tarifnagrupa = tarifnagrupa;
		if (tarifnagrupa != null)
			id.setOznTarGr(tarifnagrupa.getOznTarGr());
	}

	@Override
	public String getVrsta()
	{
		return vrsta;
	}

	public void setVrsta(String vrsta)
	{
		this.vrsta = vrsta;
	}

	@Override
	public BigDecimal getOsnovica()
	{
		return osnovica == null ? BigDecimal.ZERO : osnovica;
	}

	@Override
	public void setOsnovica(BigDecimal osnovica)
	{
		this.osnovica = osnovica;
	}

	@Override
	public BigDecimal getIznos()
	{
		return iznos == null ? BigDecimal.ZERO : iznos;
	}

	@Override
	public void setIznos(BigDecimal iznos)
	{
		this.iznos = iznos;
	}
}
