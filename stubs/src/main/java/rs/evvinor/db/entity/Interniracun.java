package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Interniracun: an internal order moving goods between units, with the
 * goods as Artikalopstidokument rows and the kind of transfer (vrsta).
 */

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "interniracun")
@DiscriminatorValue("INTERNI_RACUN")
public class Interniracun extends Opstidokument
{
	private static final long serialVersionUID = 1L;

	@Column(name = "vrsta")
	private String vrsta;

	/** The unit the goods go to. */
	@javax.persistence.ManyToOne
	@javax.persistence.JoinColumns({
		@javax.persistence.JoinColumn(name = "oznOgranakUlaz", referencedColumnName = "oznOgranak"),
		@javax.persistence.JoinColumn(name = "oznRjUlaz", referencedColumnName = "oznRj") })
	private Radnajedinica radnajedinicaUlaz;

	public Interniracun()
	{
	}

	public String getVrsta()
	{
		return vrsta;
	}

	public void setVrsta(String vrsta)
	{
		this.vrsta = vrsta;
	}

	public Radnajedinica getRadnajedinicaUlaz()
	{
		return radnajedinicaUlaz;
	}

	public void setRadnajedinicaUlaz(Radnajedinica radnajedinicaUlaz)
	{
		this.radnajedinicaUlaz = radnajedinicaUlaz;
	}
}
