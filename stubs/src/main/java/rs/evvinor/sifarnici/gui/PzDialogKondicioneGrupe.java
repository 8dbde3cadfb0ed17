package rs.evvinor.sifarnici.gui;

/** Stand-in for the host's PzDialogKondicioneGrupe: picks a condition group (KondGrupa) from all its rows; returns the chosen one or null. */
import java.awt.Window;

import rs.evvinor.db.entity.KondGrupa;

public class PzDialogKondicioneGrupe extends PzDialogSifarnik<KondGrupa>
{
	private static final long serialVersionUID = 1L;

	public PzDialogKondicioneGrupe(Window owner)
	{
		this(owner, null);
	}

	/** The parameter a field passes is not used: every row is offered. */
	public PzDialogKondicioneGrupe(Window owner, Object parametar)
	{
		super(owner, "Izbor kondicione grupe", KondGrupa.class);
		ucitaj(null);
	}
}
