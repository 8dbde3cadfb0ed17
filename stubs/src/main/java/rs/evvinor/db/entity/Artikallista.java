package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Artikallista: one article with its quantity on a Lista (table
 * artikallista, key idLista + sfrProizvod).
 */

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

@Entity
@Table(name = "artikallista")
public class Artikallista extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ArtikallistaPK id = new ArtikallistaPK();

	/** The list; its generated idLista is carried into this row's key when it is stored. */
	@MapsId("idLista")
	@ManyToOne
	@JoinColumn(name = "idLista", referencedColumnName = "idLista")
	private Lista lista;

	@Column(name = "sfrProizvod", insertable = false, updatable = false)
	private String sfrProizvod;

	@Column(name = "kolicina")
	private double kolicina;

	public Artikallista()
	{
	}

	public ArtikallistaPK getId()
	{
		return id;
	}

	public void setId(ArtikallistaPK id)
	{
		this.id = id;
		this.sfrProizvod = id == null ? null : id.getSfrProizvod();
	}

	public Lista getLista()
	{
		return lista;
	}

	public void setLista(Lista lista)
	{
		this.lista = lista;
	}

	public String getSfrProizvod()
	{
		return id != null && id.getSfrProizvod() != null ? id.getSfrProizvod() : sfrProizvod;
	}

	public double getKolicina()
	{
		return kolicina;
	}

	public void setKolicina(double kolicina)
	{
		this.kolicina = kolicina;
	}
}
