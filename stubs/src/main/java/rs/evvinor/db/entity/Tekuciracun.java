package rs.evvinor.db.entity;

/** Stand-in for the host's Tekuciracun: a bank account of the company (table tekuciracun: brRacuna, banka, oznFirma). */
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "tekuciracun")
public class Tekuciracun extends PzEntity
{
	private static final long serialVersionUID = 1L;

	/** 1 for the company's default account; the first column, which ArhivaStampa reads to preselect it. */
	@Column(name = "podrazumevani", columnDefinition = "INT NOT NULL DEFAULT 0")
	private int podrazumevani;

	@Id
	@Column(name = "brRacuna", length = 30)
	private String brRacuna;

	@Column(name = "banka")
	private String banka;

	@ManyToOne
	@JoinColumn(name = "oznFirma", referencedColumnName = "oznFirma")
	private Firma firma;

	public int getPodrazumevani()
	{
		return podrazumevani;
	}

	public String getBrRacuna()
	{
		return brRacuna;
	}

	public String getBanka()
	{
		return banka;
	}

	public Firma getFirma()
	{
		return firma;
	}

	@Override
	public String toString()
	{
		return banka + " " + brRacuna;
	}
}
