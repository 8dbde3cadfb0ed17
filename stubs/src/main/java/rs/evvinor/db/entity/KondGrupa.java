package rs.evvinor.db.entity;

/**
 * Stand-in for the host's KondGrupa: a condition group used by discount policies (table kondgrupa,
 * key idKondGrupa). tip says what it groups, "ARTIKLI" or "KOMITENTI"; the members are in the join
 * tables kondgrupa_artikal (idKondGrupa, sfrProizvod) and kondgrupa_komitent (idKondGrupa,
 * sfrKomitent).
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
@Table(name = "kondgrupa")
public class KondGrupa extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "idKondGrupa")
	private Integer idKondGrupa;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "tip", length = 20)
	private String tip;

	@ManyToMany
	@JoinTable(name = "kondgrupa_artikal",
		joinColumns = @JoinColumn(name = "idKondGrupa", referencedColumnName = "idKondGrupa"),
		inverseJoinColumns = @JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod"))
	private List<Artikal> artikli;

	@ManyToMany
	@JoinTable(name = "kondgrupa_komitent",
		joinColumns = @JoinColumn(name = "idKondGrupa", referencedColumnName = "idKondGrupa"),
		inverseJoinColumns = @JoinColumn(name = "sfrKomitent", referencedColumnName = "sfrKomitent"))
	private List<Komitent> komitenti;

	public Integer getIdKondGrupa()
	{
		return idKondGrupa;
	}

	public String getNaziv()
	{
		return naziv;
	}

	public String getTip()
	{
		return tip;
	}

	public List<Artikal> getArtikli()
	{
		return artikli;
	}

	public List<Komitent> getKomitenti()
	{
		return komitenti;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof KondGrupa && idKondGrupa != null && idKondGrupa.equals(((KondGrupa) o).idKondGrupa);
	}

	@Override
	public int hashCode()
	{
		return idKondGrupa == null ? 0 : idKondGrupa.hashCode();
	}
}
