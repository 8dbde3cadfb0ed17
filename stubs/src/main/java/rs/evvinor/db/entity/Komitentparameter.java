package rs.evvinor.db.entity;

/** Stand-in for the host's Komitentparameter: one named setting of a partner (table komitentparameter: sfrKomitent, idParameter, value). */
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "komitentparameter")
public class Komitentparameter extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private KomitentparameterPK id;

	@Column(name = "value")
	private String value;

	@ManyToOne
	@JoinColumn(name = "sfrKomitent", referencedColumnName = "sfrKomitent", insertable = false, updatable = false)
	private Komitent komitent;

	public KomitentparameterPK getId()
	{
		return id;
	}

	public String getValue()
	{
		return value;
	}

	public Komitent getKomitent()
	{
		return komitent;
	}
}
