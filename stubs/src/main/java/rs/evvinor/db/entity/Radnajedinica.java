package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Radnajedinica: a working unit (shop, warehouse, consignment) of a branch,
 * table radnajedinica keyed by (oznOgranak, oznRj). tip is the detailed unit type ("V", "VS", "ET",
 * "G", ...), gTip its one-letter group, held as a String because the module compares it with
 * equals("E") and binds it as a String in JPQL ("V" wholesale, "E" retail, "T" consignment, ...),
 * minusKolicine says what a shortage means (ZABRANJEN, DOZVOLJEN, KONSIGNACIJA) and nacinVodjenja how
 * stock is valued (PRODAJNA, PRNC, ...).
 */
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "radnajedinica")
public class Radnajedinica extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private RadnajedinicaPK id;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "punNaziv")
	private String punNaziv;

	@Column(name = "skracenNaziv")
	private String skracenNaziv;

	@Column(name = "tip", length = 5)
	private String tip;

	@Column(name = "gTip", length = 1)
	private String gTip;

	@Column(name = "nacinVodjenja", length = 20)
	private String nacinVodjenja;

	@Column(name = "minusKolicine", length = 20)
	private String minusKolicine;

	@ManyToOne
	@JoinColumn(name = "oznOgranak", referencedColumnName = "oznOgranak", insertable = false, updatable = false)
	private Ogranak ogranak;

	public Radnajedinica()
	{
	}

	public RadnajedinicaPK getId()
	{
		return id;
	}

	public String getNaziv()
	{
		return naziv;
	}

	public String getPunNaziv()
	{
		return punNaziv != null ? punNaziv : naziv;
	}

	public String getSkracenNaziv()
	{
		return skracenNaziv != null ? skracenNaziv : naziv;
	}

	public String getTip()
	{
		return tip != null ? tip : "";
	}

	public String getgTip()
	{
		return gTip != null ? gTip : "";
	}

	/** How stock is valued; a unit without a recorded way is kept at selling prices ("PRODAJNA"). */
	public String getNacinVodjenja()
	{
		return nacinVodjenja != null ? nacinVodjenja : "PRODAJNA";
	}

	/** What a shortage means; a unit without a recorded rule allows going below zero ("DOZVOLJEN"). */
	public String getMinusKolicine()
	{
		return minusKolicine != null ? minusKolicine : "DOZVOLJEN";
	}

	public Ogranak getOgranak()
	{
		return ogranak;
	}

	/** Two units are the same when their keys are, whichever EntityManager loaded them. */
	@Override
	public boolean equals(Object o)
	{
		return o instanceof Radnajedinica && id != null && id.equals(((Radnajedinica) o).id);
	}

	@Override
	public int hashCode()
	{
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString()
	{
		return naziv;
	}
}
