package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Standardnaporuka: a stored standard text (table standardnaporuka, key
 * oznPoruka) for a kind of document (tipDokumenta), e.g. the note of group invoicing.
 */
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "standardnaporuka")
public class Standardnaporuka extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "oznPoruka")
	private Integer oznPoruka;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "tipDokumenta", length = 50)
	private String tipDokumenta;

	@Column(name = "uslov")
	private String uslov;

	@Column(name = "sadrzaj", length = 4000)
	private String sadrzaj;

	public void setOznPoruka(Integer oznPoruka)
	{
		this.oznPoruka = oznPoruka;
	}

	public void setNaziv(String naziv)
	{
		this.naziv = naziv;
	}

	public void setTipDokumenta(String tipDokumenta)
	{
		this.tipDokumenta = tipDokumenta;
	}

	public void setUslov(String uslov)
	{
		this.uslov = uslov;
	}

	public String getSadrzaj()
	{
		return sadrzaj;
	}

	public void setSadrzaj(String sadrzaj)
	{
		this.sadrzaj = sadrzaj;
	}
}
