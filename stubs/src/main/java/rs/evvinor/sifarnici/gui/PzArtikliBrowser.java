package rs.evvinor.sifarnici.gui;

/**
 * Stand-in for the host's PzArtikliBrowser: picks an article's stock row (Stanjeartikal) of the
 * work unit that the field passes (all units' rows when it passes none); returns the chosen row or
 * null. getOznaceni() gives the row marked at the moment, e.g. for recording a missed sale.
 */
import java.awt.Window;

import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanjeartikal;

public class PzArtikliBrowser extends PzDialogSifarnik<Stanjeartikal>
{
	private static final long serialVersionUID = 1L;

	private final Radnajedinica radnajedinica;

	public PzArtikliBrowser(Window owner)
	{
		this(owner, null);
	}

	/** @param parametar the Radnajedinica whose stock is offered, or null for every unit */
	public PzArtikliBrowser(Window owner, Object parametar)
	{
		super(owner, "Izbor artikla", Stanjeartikal.class);
		radnajedinica = parametar instanceof Radnajedinica ? (Radnajedinica) parametar : null;
		if (radnajedinica != null)
		{
			setTitle("Izbor artikla - " + radnajedinica.getNaziv());
			ucitaj("e.radnajedinica = ?1", radnajedinica);
		}
		else
		{
			ucitaj(null);
		}
	}

	/** The unit whose stock the browser shows, or null when it shows every unit. */
	public Radnajedinica getRadnajedinica()
	{
		return radnajedinica;
	}
}
