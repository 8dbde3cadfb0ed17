package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Rabat: a kind of discount an invoice item can carry (table rabat: id,
 * naziv, procenat = the default percentage). The item dialogs show one field per row, after the
 * general percentage that is built in code with id 0.
 */
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "rabat")
public class Rabat extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "id")
	private Integer id;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "procenat")
	private double procenat;

	public Rabat()
	{
	}

	public Rabat(int id, String naziv, double procenat)
	{
		this.id = id;
		this.naziv = naziv;
		this.procenat = procenat;
	}

	public Integer getId()
	{
		return id;
	}

	public String getNaziv()
	{
		return naziv;
	}

	public double getProcenat()
	{
		return procenat;
	}
}
