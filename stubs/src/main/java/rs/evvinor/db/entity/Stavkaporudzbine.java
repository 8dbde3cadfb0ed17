package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Stavkaporudzbine: a line of a web order being taken into an invoice (table
 * stavkaporudzbine: idDok, rBroj, the stock row sfrProizvod/oznOgranak/oznRj, ordered price and
 * quantity, discount, and the consignment kons with the quantity kolKons taken from it).
 * getKolIndikator tells whether the line can be delivered: 1 yes, 0 only with quantity from a
 * consignment that has not been taken yet, -1 not at all.
 */
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "stavkaporudzbine")
public class Stavkaporudzbine extends PzEntity
{
	private static final long serialVersionUID = 1L;

	/* The order of the simple fields is the column order of the order-lines table: column 0 is the
	   delivery indicator and column 6 the price indicator, which the dialog draws as icons. */

	/** Delivery indicator, see getKolIndikator(); kept in step whenever the line changes. */
	@Column(name = "kolIndikator")
	private Integer kolIndikator = Integer.valueOf(-1);

	@Column(name = "sfrProizvod", length = 30, insertable = false, updatable = false)
	private String sfrProizvod;

	@Column(name = "kolPorucena", precision = 19, scale = 4)
	private BigDecimal kolPorucena;

	@Column(name = "cenaPorucena", precision = 19, scale = 4)
	private BigDecimal cenaPorucena;

	@Column(name = "rabat", precision = 19, scale = 4)
	private BigDecimal rabat = BigDecimal.ZERO;

	@Column(name = "kons", length = 10)
	private String kons;

	/** 1 when the ordered price equals the unit's selling price, 0 when it differs. */
	@Column(name = "cenaIndikator")
	private Integer cenaIndikator = Integer.valueOf(0);

	@Column(name = "kolKons", precision = 19, scale = 4)
	private BigDecimal kolKons = BigDecimal.ZERO;

	@EmbeddedId
	private StavkaporudzbinePK id;

	@ManyToOne
	@JoinColumn(name = "idDok", referencedColumnName = "idDok", insertable = false, updatable = false)
	private Faktura faktura;

	@ManyToOne
	@JoinColumns({
		@JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod"),
		@JoinColumn(name = "oznOgranak", referencedColumnName = "oznOgranak"),
		@JoinColumn(name = "oznRj", referencedColumnName = "oznRj") })
	private Stanjeartikal stanjeartikal;

	public Stavkaporudzbine()
	{
	}

	public StavkaporudzbinePK getId()
	{
		return id;
	}

	public void setId(StavkaporudzbinePK id)
	{
		this.id = id;
	}

	public Faktura getFaktura()
	{
		return faktura;
	}

	/** Links the line to its invoice; an invoice that already has its idDok gives it to the line's key. */
	public void setFaktura(Faktura faktura)
	{
		this.faktura = faktura;
		if (faktura != null && faktura.getIdDok() != null && id != null)
			id.setIdDok(faktura.getIdDok());
	}

	/** A line saved together with its invoice takes the invoice's idDok, given only when it was saved. */
	@PrePersist
	private void preuzmiIdDok()
	{
		if (faktura != null && faktura.getIdDok() != null && id != null)
			id.setIdDok(faktura.getIdDok());
	}

	public Stanjeartikal getStanjeartikal()
	{
		return stanjeartikal;
	}

	public void setStanjeartikal(Stanjeartikal stanjeartikal)
	{
		this.stanjeartikal = stanjeartikal;
		this.sfrProizvod = stanjeartikal == null || stanjeartikal.getId() == null ? null : stanjeartikal.getId().getSfrProizvod();
		osveziIndikatore();
	}

	public BigDecimal getCenaPorucena()
	{
		return cenaPorucena;
	}

	public void setCenaPorucena(BigDecimal cenaPorucena)
	{
		this.cenaPorucena = cenaPorucena;
		osveziIndikatore();
	}

	public BigDecimal getKolPorucena()
	{
		return kolPorucena;
	}

	public void setKolPorucena(BigDecimal kolPorucena)
	{
		this.kolPorucena = kolPorucena;
		osveziIndikatore();
	}

	public BigDecimal getRabat()
	{
		return rabat;
	}

	public void setRabat(BigDecimal rabat)
	{
		this.rabat = rabat;
	}

	public String getKons()
	{
		return kons;
	}

	public void setKons(String kons)
	{
		this.kons = kons;
		osveziIndikatore();
	}

	public BigDecimal getKolKons()
	{
		return kolKons;
	}

	public void setKolKons(BigDecimal kolKons)
	{
		this.kolKons = kolKons;
		osveziIndikatore();
	}

	/**
	 * 1 when the line is covered: the unit's free stock (with this line's own reservation given back)
	 * reaches the ordered quantity, or the missing part was already taken from a consignment; 0 when
	 * the branch's consignments could still cover the missing part; -1 when nothing can.
	 */
	public int getKolIndikator()
	{
		osveziIndikatore();
		return kolIndikator.intValue();
	}

	private int izracunajKolIndikator()
	{
		if (stanjeartikal == null || kolPorucena == null)
			return -1;
		double poruceno = kolPorucena.doubleValue();
		double slobodno = Math.max(stanjeartikal.getRaspKolicina() + poruceno, 0);
		if (slobodno >= poruceno)
			return 1;
		if (kons != null && kolKons != null && kolKons.doubleValue() > 0 && slobodno + kolKons.doubleValue() >= poruceno)
			return 1;
		if (slobodno + stanjeartikal.getKonsKolicina() >= poruceno)
			return 0;
		return -1;
	}

	/** Recomputes both indicators from the line and its stock row. */
	private void osveziIndikatore()
	{
		kolIndikator = Integer.valueOf(izracunajKolIndikator());
		boolean istaCena = stanjeartikal != null && cenaPorucena != null
			&& Math.abs(stanjeartikal.getProdCena() - cenaPorucena.doubleValue()) < 0.005;
		cenaIndikator = Integer.valueOf(istaCena ? 1 : 0);
	}
}
