package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Taksaopstidokument: a tax row of a general document (fiscal report,
 * payment), one per tariff group and tax kind.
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
@Table(name = "taksaopstidokument")
public class Taksaopstidokument extends PzTaksaDokument
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TaksaopstidokumentPK id = new TaksaopstidokumentPK();

	@ManyToOne
	@JoinColumn(name = "idDok", referencedColumnName = "idDok", insertable = false, updatable = false)
	private Opstidokument opstidokument;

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

	public Taksaopstidokument()
	{
	}

	public Taksaopstidokument(Integer idDok, String oznTarGr, String tip)
	{
		this.id = new TaksaopstidokumentPK(idDok, oznTarGr, tip);
	}

	/** Sets the document id in the key. */
	public void setIdDok(Integer idDok)
	{
		id.setIdDok(idDok);
	}

	public TaksaopstidokumentPK getId()
	{
		return id;
	}

	public void setId(TaksaopstidokumentPK id)
	{
		this.id = id;
	}

	/** Keys the row to the document and tariff group (the kind stays as it is). */
	public void setId(Integer idDok, String oznTarGr)
	{
		id.setIdDok(idDok);
		id.setOznTarGr(oznTarGr);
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

	public Opstidokument getOpstidokument()
	{
		return opstidokument;
	}

	public void setOpstidokument(Opstidokument opstidokument)
	{
		this.opstidokument = opstidokument;
		if (opstidokument != null)
			id.setIdDok(opstidokument.getIdDok());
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
