package rs.evvinor.db.util;

/**
 * Stand-in for the host's WebPorudzbina: an order taken over from the web shop (id, customer code,
 * the customer's note and the ordered items), as the order service hands it to the module.
 */

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class WebPorudzbina implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Integer id;
	private final String sfrKomitent;
	private final String comment;
	private final List<WebPorudzbinaStavka> stavke;

	public WebPorudzbina(Integer id, String sfrKomitent, String comment, List<WebPorudzbinaStavka> stavke)
	{
		this.id = id;
		this.sfrKomitent = sfrKomitent;
		this.comment = comment;
		this.stavke = stavke == null ? new Vector<WebPorudzbinaStavka>() : stavke;
	}

	public Integer getId()
	{
		return id;
	}

	public String getSfrKomitent()
	{
		return sfrKomitent;
	}

	public String getComment()
	{
		return comment;
	}

	public List<WebPorudzbinaStavka> getStavke()
	{
		return stavke;
	}
}
