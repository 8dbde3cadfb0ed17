package rs.evvinor.sifarnici.gui;

/** Stand-in for the host's PzDialogStopePoreza: picks a tax rate group (Tarifnagrupa) from all its rows; returns the chosen one or null. */
import java.awt.Window;

import rs.evvinor.db.entity.Tarifnagrupa;

public class PzDialogStopePoreza extends PzDialogSifarnik<Tarifnagrupa>
{
	private static final long serialVersionUID = 1L;

	public PzDialogStopePoreza(Window owner)
	{
		this(owner, null);
	}

	/** The parameter a field passes is not used: every row is offered. */
	public PzDialogStopePoreza(Window owner, Object parametar)
	{
		super(owner, "Izbor tarifne grupe", Tarifnagrupa.class);
		ucitaj(null);
	}
}
