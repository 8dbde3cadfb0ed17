package rs.evvinor.sifarnici.gui;

/** Stand-in for the host's PzDialogUsluge: picks a service (Usluga) from all its rows; returns the chosen one or null. */
import java.awt.Window;

import rs.evvinor.db.entity.Usluga;

public class PzDialogUsluge extends PzDialogSifarnik<Usluga>
{
	private static final long serialVersionUID = 1L;

	public PzDialogUsluge(Window owner)
	{
		this(owner, null);
	}

	/** The parameter a field passes is not used: every row is offered. */
	public PzDialogUsluge(Window owner, Object parametar)
	{
		super(owner, "Izbor usluge", Usluga.class);
		ucitaj(null);
	}
}
