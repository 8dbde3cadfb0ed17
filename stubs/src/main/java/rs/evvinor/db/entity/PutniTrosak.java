package rs.evvinor.db.entity;

/**
 * Stand-in for the host's PutniTrosak: a travel cost row of a service invoice (table putnitrosak,
 * key iddok + idPutniTrosak): date, route, km there and back, fuel price per litre, consumption
 * per 100 km, and the value computed from them.
 */

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "putnitrosak")
public class PutniTrosak extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private PutniTrosakPK id = new PutniTrosakPK();

	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "idDok", insertable = false, updatable = false)
	private Fakturausluga fakturausluga;

	@Temporal(TemporalType.DATE)
	@Column(name = "datum")
	private Date datum;

	@Column(name = "relacija")
	private String relacija;

	@Column(name = "kmTamo", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal kmTamo = BigDecimal.ZERO;

	@Column(name = "kmOvamo", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal kmOvamo = BigDecimal.ZERO;

	/** Price of a litre of fuel. */
	@Column(name = "litarGoriva", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal litarGoriva = BigDecimal.ZERO;

	@Column(name = "potrosnjaNa100", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal potrosnjaNa100 = BigDecimal.ZERO;

	@Column(name = "vrednost", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal vrednost = BigDecimal.ZERO;

	public PutniTrosak()
	{
	}

	/** Value = (km there + km back) x consumption per 100 km / 100 x fuel price, to 2 decimals. */
	public void calculateVrednost()
	{
		BigDecimal km = nula(kmTamo).add(nula(kmOvamo));
		vrednost = km.multiply(nula(potrosnjaNa100)).multiply(nula(litarGoriva))
				.divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
	}

	private static BigDecimal nula(BigDecimal b)
	{
		return b == null ? BigDecimal.ZERO : b;
	}

	public PutniTrosakPK getId()
	{
		return id;
	}

	public void setId(PutniTrosakPK id)
	{
		this.id = id;
	}

	public Fakturausluga getFakturausluga()
	{
		return fakturausluga;
	}

	public void setFakturausluga(Fakturausluga fakturausluga)
	{
		this.fakturausluga = fakturausluga;
		if (fakturausluga != null)
			id.setIddok(fakturausluga.getIdDok());
	}

	public Date getDatum()
	{
		return datum;
	}

	public void setDatum(Date datum)
	{
		this.datum = datum;
	}

	public String getRelacija()
	{
		return relacija;
	}

	public void setRelacija(String relacija)
	{
		this.relacija = relacija;
	}

	public BigDecimal getKmTamo()
	{
		return kmTamo;
	}

	public void setKmTamo(BigDecimal kmTamo)
	{
		this.kmTamo = kmTamo;
	}

	public BigDecimal getKmOvamo()
	{
		return kmOvamo;
	}

	public void setKmOvamo(BigDecimal kmOvamo)
	{
		this.kmOvamo = kmOvamo;
	}

	public BigDecimal getLitarGoriva()
	{
		return litarGoriva;
	}

	public void setLitarGoriva(BigDecimal litarGoriva)
	{
		this.litarGoriva = litarGoriva;
	}

	public BigDecimal getPotrosnjaNa100()
	{
		return potrosnjaNa100;
	}

	public void setPotrosnjaNa100(BigDecimal potrosnjaNa100)
	{
		this.potrosnjaNa100 = potrosnjaNa100;
	}

	public BigDecimal getVrednost()
	{
		return vrednost;
	}

	public void setVrednost(BigDecimal vrednost)
	{
		this.vrednost = vrednost;
	}
}
