package rs.evvinor.sifarnici.gui;

/**
 * Stand-in for the host's PzArtikliBrowser: picks an article's stock row (Stanjeartikal) of the
 * work unit that the field passes (all units' rows when it passes none); returns the chosen row or
 * null. getOznaceni() gives the row marked at the moment, e.g. for recording a missed sale: when a
 * plug-in has handed the host a PzProdajaHelper, the button "Propuštena prodaja" records the marked
 * article in its unit for the customer of the document being filled (runtime store
 * KOMITENT_SA_FAKTURE; without one the customer is picked).
 */
import java.awt.Window;
import java.util.List;

import javax.swing.JButton;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.util.PzProdajaHelper;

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
		if (PzApplication.getApplication() != null && !PzApplication.getApplication().getProdajaHelperRegistry().isEmpty())
		{
			JButton propustena = new JButton("Propuštena prodaja");
			propustena.setName("btnPropustenaProdaja");
			propustena.addActionListener(e -> propustenaProdaja());
			getTabelaSifarnika().getPanelDugmadi().add(propustena, 0);
		}
	}

	/** Records the marked article as a missed sale through the registered PzProdajaHelper. */
	private void propustenaProdaja()
	{
		Stanjeartikal sa = getOznaceni();
		List<PzProdajaHelper> helperi = PzApplication.getApplication().getProdajaHelperRegistry();
		if (sa == null || helperi.isEmpty())
		{
			return;
		}
		Komitent k = (Komitent) PzApplication.getApplication().getSession().getRuntimeStore().get("KOMITENT_SA_FAKTURE");
		if (k == null)
		{
			k = new PzDialogKomintenti(this).izaberi();
		}
		if (k == null)
		{
			return;
		}
		PzDialog parent = new PzDialog();
		try
		{
			helperi.get(0).propustenaProdaja(parent, sa.getId().getSfrProizvod(), k.getSfrKomitent(), sa.getId().getOznRj(), sa.getId().getOznOgranak());
		} catch (Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
		} finally
		{
			parent.dispose();
		}
	}

	/** The unit whose stock the browser shows, or null when it shows every unit. */
	public Radnajedinica getRadnajedinica()
	{
		return radnajedinica;
	}
}
