package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Brojac: a named counter (table brojac) holding the last number given,
 * e.g. the per type and unit numbering of documents (see PzBrojacRj.getBrojac) or NALOG_DATUM.
 */

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "brojac")
public class Brojac extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "naziv", length = 150)
	private String naziv;

	@Column(name = "rBroj")
	private int rBroj;

	public Brojac()
	{
	}

	public Brojac(String naziv)
	{
		this.naziv = naziv;
	}

	public String getNaziv()
	{
		return naziv;
	}

	public int getrBroj()
	{
		return rBroj;
	}

	public void setrBroj(int rBroj)
	{
		this.rBroj = rBroj;
	}
}
