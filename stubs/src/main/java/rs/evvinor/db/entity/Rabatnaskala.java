package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Rabatnaskala: a discount scale entry (table rabatnaskala) giving procenat
 * percent for a partner, an article, a goods group, or a combination of them (the columns that are
 * null do not restrict it). zakljucan 1 locks the discount so the user cannot change it.
 */
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "rabatnaskala")
public class Rabatnaskala extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "idRabatnaskala")
	private Integer idRabatnaskala;

	@ManyToOne
	@JoinColumn(name = "sfrKomitent", referencedColumnName = "sfrKomitent")
	private Komitent komitent;

	@ManyToOne
	@JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod")
	private Artikal artikal;

	@ManyToOne
	@JoinColumn(name = "oznRobGr", referencedColumnName = "oznRobGr")
	private Robnagrupa robnagrupa;

	@Column(name = "procenat")
	private double procenat;

	@Column(name = "zakljucan")
	private boolean zakljucan;

	public double getProcenat()
	{
		return procenat;
	}

	public boolean isZakljucan()
	{
		return zakljucan;
	}
}
