package rs.evvinor.db.entity;

/** Stand-in for the host's Proizvodjac: a manufacturer of articles (table proizvodjac: sfrProizvodjac, naziv). */
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "proizvodjac")
public class Proizvodjac extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "sfrProizvodjac", length = 30)
	private String sfrProizvodjac;

	@Column(name = "naziv")
	private String naziv;

	public String getSfrProizvodjac()
	{
		return sfrProizvodjac;
	}

	public String getNaziv()
	{
		return naziv;
	}

	@Override
	public String toString()
	{
		return naziv;
	}
}
