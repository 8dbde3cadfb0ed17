package rs.evvinor.db.entity;

/** Stand-in for the host's Ogranak: a branch of the company (table ogranak), parent of the working units. */
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "ogranak")
public class Ogranak extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "oznOgranak", length = 10)
	private String oznOgranak;

	@Column(name = "naziv")
	private String naziv;

	public String getOznOgranak()
	{
		return oznOgranak;
	}

	public String getNaziv()
	{
		return naziv;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Ogranak && oznOgranak != null && oznOgranak.equals(((Ogranak) o).oznOgranak);
	}

	@Override
	public int hashCode()
	{
		return oznOgranak == null ? 0 : oznOgranak.hashCode();
	}

	@Override
	public String toString()
	{
		return naziv;
	}
}
