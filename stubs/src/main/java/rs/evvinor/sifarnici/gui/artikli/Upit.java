package rs.evvinor.sifarnici.gui.artikli;

/**
 * Stand-in for the host's Upit: the stock inquiry for one article. upit shows, in a modal window,
 * the article's stock rows (Stanjeartikal) in every work unit.
 */
import java.awt.Component;
import java.awt.Window;

import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.sifarnici.gui.PzDialogSifarnik;

public class Upit extends PzDialogSifarnik<Stanjeartikal>
{
	private static final long serialVersionUID = 1L;

	public Upit(Window owner, Object parametar)
	{
		super(owner, "Stanje artikla po radnim jedinicama", Stanjeartikal.class);
		String sfrProizvod = ((Stanjeartikal) parametar).getId().getSfrProizvod();
		setTitle("Stanje artikla " + sfrProizvod + " po radnim jedinicama");
		getTabelaSifarnika().getBtnOk().setText("Zatvori");
		getTabelaSifarnika().getBtnOdustani().setVisible(false);
		ucitaj("e.id.sfrProizvod = ?1", sfrProizvod);
	}

	/** Shows the stock of the article of this row in every unit; returns when closed. */
	public static void upit(Component parent, Stanjeartikal stanjeartikal)
	{
		if (stanjeartikal != null)
		{
			new Upit(prozor(parent), stanjeartikal).izaberi();
		}
	}
}
