package rs.evvinor.sifarnici.gui;

/** Stand-in for the host's PzDialogArtikliExtended: picks an article (Artikal) from all its rows; returns the chosen one or null. */
import java.awt.Window;

import rs.evvinor.db.entity.Artikal;

public class PzDialogArtikliExtended extends PzDialogSifarnik<Artikal>
{
	private static final long serialVersionUID = 1L;

	public PzDialogArtikliExtended(Window owner)
	{
		this(owner, null);
	}

	/** The parameter a field passes is not used: every row is offered. */
	public PzDialogArtikliExtended(Window owner, Object parametar)
	{
		super(owner, "Izbor artikla", Artikal.class);
		ucitaj(null);
	}
}
