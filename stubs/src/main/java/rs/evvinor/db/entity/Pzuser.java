package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Pzuser: a user of the program (table pzuser, key pzusername). privilegije
 * holds the user's privilege letters: 'a' administrator, 's' moderator (may approve documents for
 * critical partners); status 1 is an active user. Special permissions are rows of the table
 * pzuser_dozvola (pzusername, dozvola) whose value is "GROUP:NAME", e.g.
 * "POSEBNA DOZVOLA:FAKTURA_PROMENA_CENE".
 */
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "pzuser")
public class Pzuser extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "pzusername", length = 30)
	private String pzusername;

	@Column(name = "ime")
	private String ime;

	@Column(name = "prezime")
	private String prezime;

	@Column(name = "privilegije", length = 20)
	private String privilegije;

	@Column(name = "status")
	private Integer status;

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "pzuser_dozvola", joinColumns = @JoinColumn(name = "pzusername", referencedColumnName = "pzusername"))
	@Column(name = "dozvola")
	private List<String> dozvole;

	public String getPzusername()
	{
		return pzusername;
	}

	public String getIme()
	{
		return ime;
	}

	public String getPrezime()
	{
		return prezime;
	}

	/** First and last name, e.g. "Petar Petrović"; the username when neither is known. */
	public String getFullName()
	{
		String ime = this.ime == null ? "" : this.ime.trim();
		String prezime = this.prezime == null ? "" : this.prezime.trim();
		String puno = (ime + " " + prezime).trim();
		return puno.isEmpty() ? pzusername : puno;
	}

	private boolean imaPrivilegiju(char p)
	{
		return privilegije != null && privilegije.indexOf(p) >= 0;
	}

	/** A moderator has the privilege 's'; the moderator list offers the same users. */
	public boolean isModerator()
	{
		return imaPrivilegiju('s');
	}

	/** An ordinary employee: any user who is not an administrator (privilege 'a'). */
	public boolean isKorisnik()
	{
		return !imaPrivilegiju('a');
	}

	/** The user's special permission of the given group and name, or null when the user lacks it. */
	public String getDozvola(String grupa, String naziv)
	{
		String trazena = grupa + ":" + naziv;
		if (dozvole != null)
			for (String d : dozvole)
				if (trazena.equals(d))
					return d;
		return null;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Pzuser && pzusername != null && pzusername.equals(((Pzuser) o).pzusername);
	}

	@Override
	public int hashCode()
	{
		return pzusername == null ? 0 : pzusername.hashCode();
	}

	@Override
	public String toString()
	{
		return getFullName();
	}
}
