package rs.evvinor.sifarnici.gui;

/** Stand-in for the host's PzDialogBrzaPosta: picks a courier service (Brzaposta) from all its rows; returns the chosen one or null. */
import java.awt.Window;

import rs.evvinor.db.entity.Brzaposta;

public class PzDialogBrzaPosta extends PzDialogSifarnik<Brzaposta>
{
	private static final long serialVersionUID = 1L;

	public PzDialogBrzaPosta(Window owner)
	{
		this(owner, null);
	}

	/** The parameter a field passes is not used: every row is offered. */
	public PzDialogBrzaPosta(Window owner, Object parametar)
	{
		super(owner, "Izbor brze pošte", Brzaposta.class);
		ucitaj(null);
	}
}
