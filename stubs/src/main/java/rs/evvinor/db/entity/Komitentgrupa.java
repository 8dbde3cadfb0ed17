package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Komitentgrupa: a named group of partners (table komitentgrupa) of a given
 * tip, e.g. "CRNA" (black list) or "KRITICNA" (critical list); its members are in the join table
 * komitentgrupa_komitent (idGrupa, sfrKomitent).
 */
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "komitentgrupa")
public class Komitentgrupa extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "idGrupa")
	private Integer idGrupa;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "tip", length = 20)
	private String tip;

	@ManyToMany
	@JoinTable(name = "komitentgrupa_komitent",
		joinColumns = @JoinColumn(name = "idGrupa", referencedColumnName = "idGrupa"),
		inverseJoinColumns = @JoinColumn(name = "sfrKomitent", referencedColumnName = "sfrKomitent"))
	private List<Komitent> komitents;

	/** The member partner with the given code, or null when the partner is not in this group. */
	public Komitent getKomitent(String sfrKomitent)
	{
		if (komitents != null && sfrKomitent != null)
			for (Komitent k : komitents)
				if (sfrKomitent.equals(k.getSfrKomitent()))
					return k;
		return null;
	}
}
