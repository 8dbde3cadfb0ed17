package rs.evvinor.sifarnici.gui;

/** Stand-in for the host's PzDialogUsera: picks a user (Pzuser) from all its rows; returns the chosen one or null. */
import java.awt.Window;

import rs.evvinor.db.entity.Pzuser;

public class PzDialogUsera extends PzDialogSifarnik<Pzuser>
{
	private static final long serialVersionUID = 1L;

	public PzDialogUsera(Window owner)
	{
		this(owner, null);
	}

	/** The parameter a field passes is not used: every row is offered. */
	public PzDialogUsera(Window owner, Object parametar)
	{
		super(owner, "Izbor korisnika", Pzuser.class);
		ucitaj(null);
	}
}
