package rs.evvinor.util;

/**
 * Stand-in for the host's RabatnaPolitikaManager: the discount policies that apply to the current
 * customer. A policy applies when it is active, valid today (permanent, tip 1, or today within
 * datOd..datDo), and its customer group and article group are empty or contain the customer and
 * the article. Several policies add up one after another: 10% and 5% give 14.5%.
 */

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JLabel;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.KondGrupa;
import rs.evvinor.db.entity.RabatnaPolitika;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.swing.PzStatusBar;

public class RabatnaPolitikaManager
{
	/** Key of the runtime store under which the manager of the current customer is kept. */
	private static final String RPM_TEKUCI_KOMITENT = "RPM_TEKUCI_KOMITENT";
	private static final String LABELA = "RPM_LABELA";

	private final List<RabatnaPolitika> politike = new ArrayList<RabatnaPolitika>();
	private Komitent komitent;

	/**
	 * Loads the policies that apply to the customer, makes this manager the one of the current
	 * customer (runtime store RPM_TEKUCI_KOMITENT) and shows their number on the status bar.
	 */
	@SuppressWarnings("unchecked")
	public void loadRabatnePolitikeZaKomitenta(PzStatusBar statusBar, Komitent kom)
	{
		politike.clear();
		komitent = kom;
		EntityManager em = PzEntityManager.getEm();
		try
		{
			List<RabatnaPolitika> sve = em.createQuery("SELECT r FROM RabatnaPolitika r WHERE r.aktivna = 1").getResultList();
			java.util.Date danas = PzDateUtility.getCurrentDate();
			for (RabatnaPolitika r : sve)
			{
				if (vazi(r, danas) && zaKomitenta(r, kom))
				{
					// The article group's members are read now, while the EntityManager is open.
					if (r.getKondGrupaArtikli() != null && r.getKondGrupaArtikli().getArtikli() != null)
					{
						r.getKondGrupaArtikli().getArtikli().size();
					}
					politike.add(r);
				}
			}
		}
		finally
		{
			em.close();
		}
		PzApplication.getApplication().getSession().getRuntimeStore().put(RPM_TEKUCI_KOMITENT, this);

		if (statusBar != null)
		{
			JLabel labela = (JLabel) statusBar.getClientProperty(LABELA);
			if (labela == null)
			{
				labela = new JLabel();
				statusBar.putClientProperty(LABELA, labela);
				statusBar.add(labela);
			}
			labela.setText(politike.isEmpty() ? "Nema rabatnih politika za komitenta" : "Rabatnih politika za komitenta: " + politike.size());
			statusBar.revalidate();
			statusBar.repaint();
		}
	}

	/** The loaded policies that apply to the article for the customer. */
	public List<RabatnaPolitika> getRabatnePolitike(Stanjeartikal stanjeArtikal, Komitent kom)
	{
		List<RabatnaPolitika> rez = new ArrayList<RabatnaPolitika>();
		if (komitent == null || kom == null || !kom.getSfrKomitent().equals(komitent.getSfrKomitent()))
		{
			return rez;
		}
		String sifra = stanjeArtikal.getId().getSfrProizvod();
		for (RabatnaPolitika r : politike)
		{
			KondGrupa g = r.getKondGrupaArtikli();
			if (g == null || sadrziArtikal(g, sifra))
			{
				rez.add(r);
			}
		}
		return rez;
	}

	/** The combined discount as a fraction (0.145 for 14.5%); zero without policies. */
	public static BigDecimal calculateRabat(List<RabatnaPolitika> politike)
	{
		BigDecimal ostatak = BigDecimal.ONE;
		BigDecimal sto = new BigDecimal(100);
		for (RabatnaPolitika r : politike)
		{
			if (r.getProcenat() != null)
			{
				ostatak = ostatak.multiply(BigDecimal.ONE.subtract(r.getProcenat().divide(sto, 6, RoundingMode.HALF_UP)));
			}
		}
		return BigDecimal.ONE.subtract(ostatak).setScale(4, RoundingMode.HALF_UP);
	}

	private static boolean vazi(RabatnaPolitika r, java.util.Date danas)
	{
		if (r.getTip() != null && r.getTip().intValue() == 1)
		{
			return true;
		}
		return r.getDatOd() != null && r.getDatDo() != null && PzDateUtility.subtract(danas, r.getDatOd()) >= 0
				&& PzDateUtility.subtract(r.getDatDo(), danas) >= 0;
	}

	private static boolean zaKomitenta(RabatnaPolitika r, Komitent kom)
	{
		KondGrupa g = r.getKondGrupaKomitenti();
		if (g == null)
		{
			return true;
		}
		if (kom == null || g.getKomitenti() == null)
		{
			return false;
		}
		for (Komitent k : g.getKomitenti())
		{
			if (k.getSfrKomitent().equals(kom.getSfrKomitent()))
			{
				return true;
			}
		}
		return false;
	}

	private static boolean sadrziArtikal(KondGrupa g, String sifra)
	{
		if (g.getArtikli() == null)
		{
			return false;
		}
		for (Artikal a : g.getArtikli())
		{
			if (a.getSfrProizvod().equals(sifra))
			{
				return true;
			}
		}
		return false;
	}
}
