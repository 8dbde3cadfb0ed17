package rs.evvinor.sifarnici.gui;

/**
 * Stand-in for the host's PzDialogRJ: picks a work unit (Radnajedinica). getRJ shows every unit,
 * or those whose gTip is one of the given characters, or whose tip is one of the given strings,
 * and returns the chosen unit or null.
 */
import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rs.evvinor.db.entity.Radnajedinica;

public class PzDialogRJ extends PzDialogSifarnik<Radnajedinica>
{
	private static final long serialVersionUID = 1L;

	public PzDialogRJ(Window owner)
	{
		this(owner, null);
	}

	/**
	 * @param parametar Character[] (gTip filter) or String[] (tip filter); anything else shows
	 *            every unit
	 */
	public PzDialogRJ(Window owner, Object parametar)
	{
		this(owner, "Izbor radne jedinice", parametar);
	}

	private PzDialogRJ(Window owner, String naslov, Object parametar)
	{
		super(owner, naslov, Radnajedinica.class);
		if (parametar instanceof Character[])
		{
			List<String> gTipovi = new ArrayList<String>();
			for (Character c : (Character[]) parametar)
			{
				gTipovi.add(String.valueOf(c));
			}
			ucitaj("e.gTip IN ?1", gTipovi);
		}
		else if (parametar instanceof String[])
		{
			ucitaj("e.tip IN ?1", Arrays.asList((String[]) parametar));
		}
		else
		{
			ucitaj(null);
		}
	}

	public static Radnajedinica getRJ(Component parent)
	{
		return new PzDialogRJ(prozor(parent), null).izaberi();
	}

	public static Radnajedinica getRJ(Component parent, Character[] gTipovi)
	{
		return new PzDialogRJ(prozor(parent), gTipovi).izaberi();
	}

	public static Radnajedinica getRJ(Component parent, String[] tipovi)
	{
		return new PzDialogRJ(prozor(parent), tipovi).izaberi();
	}

	public static Radnajedinica getRJ(Component parent, String naslov, Character[] gTipovi)
	{
		return new PzDialogRJ(prozor(parent), naslov, gTipovi).izaberi();
	}
}
