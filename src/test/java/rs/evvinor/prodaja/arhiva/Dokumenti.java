package rs.evvinor.prodaja.arhiva;

import java.math.BigDecimal;
import java.util.function.Consumer;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.FiskalniIzvestaj;
import rs.evvinor.db.entity.Stavkafaktureusl;
import rs.evvinor.db.entity.Usluga;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.util.PzDateUtility;

/**
 * Test data for the archive: documents made and archived straight through the stand-in's
 * PzDokumentManager, with items reserved and taken from stock, taxes, customer and unit as the
 * module's screens for documents in preparation make them.
 */
final class Dokumenti
{
	private Dokumenti()
	{
	}

	/** Unit "1"-oznRj. */
	static Radnajedinica rj(EntityManager em, String oznRj)
	{
		return em.find(Radnajedinica.class, new RadnajedinicaPK("1", oznRj));
	}

	/**
	 * An archived document of the type in unit 1-oznRj for the customer; stavke are pairs of
	 * article code and quantity. izmena may change the document before it is archived.
	 */
	static Faktura arhivirana(String tip, String podTip, String oznRj, String sfrKomitent, Consumer<Faktura> izmena, Object... stavke)
			throws Exception
	{
		return arhivirana(new Faktura(), tip, podTip, oznRj, sfrKomitent, izmena, stavke);
	}

	static Faktura arhivirana(Faktura f, String tip, String podTip, String oznRj, String sfrKomitent, Consumer<Faktura> izmena, Object... stavke)
			throws Exception
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			Radnajedinica rj = rj(em, oznRj);
			f.setArhiviran((short) 0);
			f.setStorno(0);
			f.setTip(tip);
			f.setPodTip(podTip);
			f.setDatum(PzDateUtility.getCurrentDate());
			f.setDatPrometa(PzDateUtility.getCurrentDate());
			f.setDatValute(PzDateUtility.getCurrentDate());
			f.setKurs(1);
			f.setKomitent(em.find(Komitent.class, sfrKomitent));
			f.setRadnajedinica(rj);
			f.setProknjizen((short) 0);
			f.setUplata(BigDecimal.ZERO);
			f.setStornoIznos(BigDecimal.ZERO);
			PzDokumentManager.getInstance().snimiDokument(f, true, null, em);
			for (int i = 0; i < stavke.length; i += 2)
			{
				Stanjeartikal sa = em.find(Stanjeartikal.class, new StanjeartikalPK((String) stavke[i], rj));
				Artikalfaktura af = new Artikalfaktura();
				af.init(sa, f);
				double kol = ((Number) stavke[i + 1]).doubleValue();
				af.setKolicina(kol);
				af.setNabCena(sa.getProdCena() / 2);
				if (!PzProdajaUtil.updateStanjeInsert(f, af, kol, 0, "", true, false, true, em, false))
					throw new IllegalStateException("nema stanja za " + stavke[i]);
				f.getArtikalfakturas().add(af);
				em.persist(af);
			}
			f.adjust();
			// archived "Sa porezom" as the screen does: the PDV rows are the archiving's to make
			f.setSaPorezom(1);
			if (izmena != null)
				izmena.accept(f);
			if (!PzProdajaUtil.updateStanjeArhiviranje(f, em))
				throw new IllegalStateException("stanje");
			PzDokumentManager.getInstance().arhivirajDokument(f, true, null, em);
			em.getTransaction().commit();
			return f;
		} finally
		{
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.close();
		}
	}

	/** An archived daily fiscal report of unit 1-2 on the day with its cash, cheques, cards and invoices. */
	static FiskalniIzvestaj izvestaj(java.sql.Date dan, double gotovina, double cekovi, double kartice, double fakture) throws Exception
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			FiskalniIzvestaj f = new FiskalniIzvestaj();
			f.setTip("FISKALNI_IZVESTAJ");
			f.setRadnajedinica(rj(em, "2"));
			f.setDatum(dan);
			f.setDatValute(dan);
			f.setGotovina(gotovina);
			f.setCekovi(cekovi);
			f.setPlatneKartice(kartice);
			f.setFakture(fakture);
			f.setUkupno(gotovina + cekovi + kartice + fakture);
			f.setArtikalopstidokuments(new java.util.Vector<Artikalopstidokument>());
			f.setTaksadokuments(new java.util.Vector<Taksaopstidokument>());
			PzDokumentManager.getInstance().snimiDokument(f, false, null, em);
			PzDokumentManager.getInstance().arhivirajDokument(f, true, null, em);
			em.getTransaction().commit();
			return f;
		} finally
		{
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.close();
		}
	}

	/**
	 * An archived service invoice (one item of the service at the price, with PDV when saPorezom)
	 * in unit 1-1 for the customer, as the service invoice screen makes it.
	 */
	static Fakturausluga usluga(String sfrKomitent, String podTip, boolean saPorezom, double... cene) throws Exception
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			Fakturausluga f = new Fakturausluga();
			f.setTip("FAKTURA_USLUGA");
			f.setPodTip(podTip);
			f.setArhiviran((short) 0);
			f.setDatum(PzDateUtility.getCurrentDate());
			f.setDatPrometa(PzDateUtility.getCurrentDate());
			f.setDatValute(PzDateUtility.getCurrentDate());
			f.setKomitent(em.find(Komitent.class, sfrKomitent));
			f.setRadnajedinica(rj(em, "1"));
			f.setSaPorezom(saPorezom ? 1 : 0);
			f.setSaPravomNaOdbitak(saPorezom ? 0 : 1);
			f.setUplata(BigDecimal.ZERO);
			f.setStornoIznos(BigDecimal.ZERO);
			PzDokumentManager.getInstance().snimiDokument(f, true, null, em);
			Usluga u = em.find(Usluga.class, "U001");
			for (double cena : cene)
			{
				Stavkafaktureusl st = new Stavkafaktureusl();
				st.init(u, f);
				st.setCena(cena);
				st.setKolicina(1.0);
				f.getStavkafaktureusls().add(st);
			}
			f.adjust();
			PzDokumentManager.getInstance().arhivirajDokument(f, true, null, em);
			em.getTransaction().commit();
			return f;
		} finally
		{
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.close();
		}
	}

	/**
	 * An archived invoice for delivery notes (zaOtpremnice 1) of the customer on the day, with
	 * the notes' items, and the notes linked to it.
	 */
	static Faktura fakturaZaOtpremnice(String sfrKomitent, java.sql.Date dan, Faktura... otpremnice) throws Exception
	{
		Faktura f = arhivirana("FAKTURA", "RACUN", "1", sfrKomitent, x -> {
			x.setDatum(dan);
			x.setZaOtpremnice((short) 1);
			for (Faktura o : otpremnice)
				x.kopirajArtikleSaFakture(ucitaj(o.getIdDok()), false);
			x.adjust();
		});
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			Faktura fm = em.find(Faktura.class, f.getIdDok());
			if (fm.getFakturas() == null)
				fm.setFakturas(new java.util.Vector<Faktura>());
			for (Faktura o : otpremnice)
			{
				Faktura om = em.find(Faktura.class, o.getIdDok());
				om.setFakturaBean(fm);
				fm.getFakturas().add(om);
			}
			em.getTransaction().commit();
		} finally
		{
			em.close();
		}
		return f;
	}

	static Faktura ucitaj(int idDok)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			Faktura f = em.find(Faktura.class, idDok);
			f.getArtikalfakturas().size();
			f.getTaksafakturas().size();
			f.getFakturas().size();
			return f;
		} finally
		{
			em.close();
		}
	}

	/** {kolicina, alocKolicina} of the article in unit 1-oznRj. */
	static double[] stanje(String sfr, String oznRj)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			Stanje s = em.find(Stanje.class, new StanjePK(sfr, "1", oznRj));
			return new double[] { s.getKolicina(), s.getAlocKolicina() };
		} finally
		{
			em.close();
		}
	}

	/** Runs the change on the document in a transaction of its own. */
	static void izmeni(int idDok, Consumer<Faktura> izmena)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			izmena.accept(em.find(Faktura.class, idDok));
			em.getTransaction().commit();
		} finally
		{
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.close();
		}
	}
}
