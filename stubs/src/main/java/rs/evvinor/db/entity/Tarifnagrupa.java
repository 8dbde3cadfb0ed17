package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Tarifnagrupa: a tariff group (table tarifnagrupa, key oznTarGr) with its
 * rate in percent (stopa) and its tax kind (vrstatg, column oznVrstaTG: "PDV" or "AKC").
 */
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "tarifnagrupa")
public class Tarifnagrupa extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "oznTarGr", length = 10)
	private String oznTarGr;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "stopa")
	private double stopa;

	@ManyToOne
	@JoinColumn(name = "oznVrstaTG", referencedColumnName = "oznVrstaTG")
	private Vrstatg vrstatg;

	public String getOznTarGr()
	{
		return oznTarGr;
	}

	/** The tariff group's code, the same value as getOznTarGr(). */
	public String getSfrTarGr()
	{
		return oznTarGr;
	}

	public String getNaziv()
	{
		return naziv;
	}

	public double getStopa()
	{
		return stopa;
	}

	public Vrstatg getVrstatg()
	{
		return vrstatg;
	}

	/** Code of the group's tax kind ("PDV", "AKC"), null when none is set. */
	public String getOznVrstaTG()
	{
		return vrstatg == null ? null : vrstatg.getOznVrstaTG();
	}

	/** True when this group is of the given tax kind ("PDV", "AKC"). */
	public boolean jeVrste(String vrsta)
	{
		return vrsta != null && vrsta.equals(getOznVrstaTG());
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Tarifnagrupa && oznTarGr != null && oznTarGr.equals(((Tarifnagrupa) o).oznTarGr);
	}

	@Override
	public int hashCode()
	{
		return oznTarGr == null ? 0 : oznTarGr.hashCode();
	}

	@Override
	public String toString()
	{
		return oznTarGr;
	}
}
