package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Brojacrj: a per unit counter (table brojacrj) holding the last number
 * given, e.g. the KEPU number of a unit (see PzBrojacRj.getRbrKepu).
 */

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "brojacrj")
public class Brojacrj extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "naziv", length = 150)
	private String naziv;

	@Column(name = "rBroj")
	private int rBroj;

	public Brojacrj()
	{
	}

	public Brojacrj(String naziv)
	{
		this.naziv = naziv;
	}

	public String getNaziv()
	{
		return naziv;
	}

	public int getRBroj()
	{
		return rBroj;
	}

	public void setRBroj(int rBroj)
	{
		this.rBroj = rBroj;
	}
}
