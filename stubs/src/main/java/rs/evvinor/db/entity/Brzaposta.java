package rs.evvinor.db.entity;

/** Stand-in for the host's Brzaposta: a courier service (table brzaposta: oznBP, naziv) that can deliver the goods of an order. */
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "brzaposta")
public class Brzaposta extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "oznBP")
	private Integer oznBP;

	@Column(name = "naziv")
	private String naziv;

	public Integer getOznBP()
	{
		return oznBP;
	}

	public String getNaziv()
	{
		return naziv;
	}
}
