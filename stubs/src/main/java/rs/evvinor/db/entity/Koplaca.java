package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Koplaca: who pays the courier for a warehouse order (table koplaca,
 * key oznNalogMagacinu + oznBP): 1 the seller (with the percentage added to the prices), 0 the
 * buyer.
 */

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "koplaca")
public class Koplaca extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private KoplacaPK id = new KoplacaPK();

	@ManyToOne
	@JoinColumn(name = "oznNalogMagacinu", referencedColumnName = "oznNalogMagacinu", insertable = false, updatable = false)
	private Nalogmagacinu nalogmagacinu;

	@ManyToOne
	@JoinColumn(name = "oznBP", referencedColumnName = "oznBP", insertable = false, updatable = false)
	private Brzaposta brzaposta;

	@Column(name = "placaProdavac")
	private short placaProdavac;

	@Column(name = "procenat")
	private double procenat;

	public Koplaca()
	{
	}

	public KoplacaPK getId()
	{
		return id;
	}

	public void setId(KoplacaPK id)
	{
		this.id = id;
	}

	public Nalogmagacinu getNalogmagacinu()
	{
		return nalogmagacinu;
	}

	public void setNalogmagacinu(Nalogmagacinu nalogmagacinu)
	{
		this.nalogmagacinu = nalogmagacinu;
	}

	public Brzaposta getBrzaposta()
	{
		return brzaposta;
	}

	public void setBrzaposta(Brzaposta brzaposta)
	{
		this.brzaposta = brzaposta;
	}

	public short getPlacaProdavac()
	{
		return placaProdavac;
	}

	public void setPlacaProdavac(short placaProdavac)
	{
		this.placaProdavac = placaProdavac;
	}

	public double getProcenat()
	{
		return procenat;
	}

	public void setProcenat(double procenat)
	{
		this.procenat = procenat;
	}
}
