package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Dtaksa: a tax row of the general Dokument header (table dtaksa), the copy of
 * a document's own tax rows kept with its Dokument.
 */

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "dtaksa")
public class Dtaksa extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TaksafakturaPK id = new TaksafakturaPK();

	@ManyToOne
	@JoinColumn(name = "idDok", referencedColumnName = "idDok", insertable = false, updatable = false)
	private Dokument dokument;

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

	public Dtaksa()
	{
	}

	/** A copy of a document's tax row for its Dokument header. */
	public Dtaksa(Dokument d, Integer idDok, rs.evvinor.db.PzTaksaDokument t, String tip)
	{
		this.id = new TaksafakturaPK(idDok, t.getTarifnagrupa().getOznTarGr(), tip);
		this.dokument = d;
		this.tarifnagrupa = t.getTarifnagrupa();
		this.vrsta = t.getVrsta();
		this.osnovica = t.getOsnovica();
		this.iznos = t.getIznos();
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

	public Dokument getDokument()
	{
		return dokument;
	}

	public void setDokument(Dokument dokument)
	{
		this.dokument = dokument;
		if (dokument != null)
			id.setIdDok(dokument.getIdDok());
	}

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

	public String getVrsta()
	{
		return vrsta;
	}

	public void setVrsta(String vrsta)
	{
		this.vrsta = vrsta;
	}

	public BigDecimal getOsnovica()
	{
		return osnovica == null ? BigDecimal.ZERO : osnovica;
	}

	public void setOsnovica(BigDecimal osnovica)
	{
		this.osnovica = osnovica;
	}

	public BigDecimal getIznos()
	{
		return iznos == null ? BigDecimal.ZERO : iznos;
	}

	public void setIznos(BigDecimal iznos)
	{
		this.iznos = iznos;
	}
}
