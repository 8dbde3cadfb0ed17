package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Dokumentpotvrda: a request for a moderator to confirm a document
 * (table dokumentpotvrda, key idDok + vrsta), with the moderator and the status
 * (0 waiting, 1 approved, 2 refused).
 */

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "dokumentpotvrda")
public class Dokumentpotvrda extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private DokumentpotvrdaPK id = new DokumentpotvrdaPK();

	/** The moderator asked to confirm. */
	@Column(name = "pzusername")
	private String pzusername;

	@Column(name = "status")
	private int status;

	public Dokumentpotvrda()
	{
	}

	public DokumentpotvrdaPK getId()
	{
		return id;
	}

	public void setId(DokumentpotvrdaPK id)
	{
		this.id = id;
	}

	public String getPzusername()
	{
		return pzusername;
	}

	public void setPzusername(String pzusername)
	{
		this.pzusername = pzusername;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}
}
