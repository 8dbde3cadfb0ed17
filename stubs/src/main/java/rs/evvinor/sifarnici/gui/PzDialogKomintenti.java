package rs.evvinor.sifarnici.gui;

/** Stand-in for the host's PzDialogKomintenti: picks a customer or supplier (Komitent) from all its rows; returns the chosen one or null. */
import java.awt.Window;

import rs.evvinor.db.entity.Komitent;

public class PzDialogKomintenti extends PzDialogSifarnik<Komitent>
{
	private static final long serialVersionUID = 1L;

	public PzDialogKomintenti(Window owner)
	{
		this(owner, null);
	}

	/** The parameter a field passes is not used: every row is offered. */
	public PzDialogKomintenti(Window owner, Object parametar)
	{
		super(owner, "Izbor komitenta", Komitent.class);
		ucitaj(null);
	}
}
