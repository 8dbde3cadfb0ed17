package rs.evvinor.db.entity;

/** Stand-in for the host's Valuta: a foreign currency (table valuta: oznValuta, e.g. "EUR", and naziv). */
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "valuta")
public class Valuta extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "oznValuta", length = 3)
	private String oznValuta;

	@Column(name = "naziv")
	private String naziv;

	public String getOznValuta()
	{
		return oznValuta;
	}

	public String getNaziv()
	{
		return naziv;
	}
}
