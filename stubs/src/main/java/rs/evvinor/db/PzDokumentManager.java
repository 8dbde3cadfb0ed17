package rs.evvinor.db;

/**
 * Stand-in for the host's PzDokumentManager: saves, archives, cancels and deletes documents.
 * <ul>
 * <li>snimiDokument: a new document (idDok null or 0) gets its idDok from the Id_gen counter
 * DOKUMENT_ID, which is carried into its child rows; userPoc and userKraj become the logged user
 * and its general Dokument row is made; then it is persisted. An existing one is merged with
 * userKraj set and its Dokument brought in step.</li>
 * <li>arhivirajDokument: saves a new document first (an invoice gets its amount from its
 * items and, archived with tax, its PDV rows when it has none), then numbers it (the
 * customizer's getRBroj; by default the next number of its type in its unit), marks it archived with the date, writes
 * its Dokument's item and tax rows, gives it a KEPU number when RuleKepu says so, runs the
 * customizer's finalize and then every registered PzDokumentFinalizer that applies, all in the
 * caller's EntityManager.</li>
 * <li>arhivirajStorno: the document passed is a copy of the one it cancels, with that one's idDok;
 * it is archived as a new storno document linked to the original, its amount is added to the
 * original's stornoIznos and the stock changes as the flags say.</li>
 * <li>deleteDokument: removes the document with its child rows and its Dokument.</li>
 * </ul>
 * The forms without an EntityManager run in their own transaction.
 */

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.RuleKepu;
import rs.evvinor.db.commons.PzIdGen;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;

public class PzDokumentManager
{
	public static final String DOKUMENT_ID = "DOKUMENT_ID";

	private static PzDokumentManager instance;

	public static synchronized PzDokumentManager getInstance()
	{
		if (instance == null)
		{
			instance = new PzDokumentManager();
		}
		return instance;
	}

	// ------------------------------------------------------------------ snimanje

	public void snimiDokument(PzDokument d, boolean saStavkama, PzDokumentCustomizer customizer) throws Exception
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			snimiDokument(d, saStavkama, customizer, em);
			em.getTransaction().commit();
		}
		finally
		{
			if (em.getTransaction().isActive())
			{
				em.getTransaction().rollback();
			}
			em.close();
		}
	}

	/** Saves the document in the caller's EntityManager; see the class comment. */
	public PzDokument snimiDokument(PzDokument d, boolean saStavkama, PzDokumentCustomizer customizer, EntityManager em) throws Exception
	{
		Pzuser korisnik = ulogovaniKorisnik(em);
		if (jeNov(d))
		{
			int idDok = PzIdGen.getNextId(DOKUMENT_ID, 1, em).getIdVal();
			d.setIdDok(Integer.valueOf(idDok));
			PzEntityUtil.prenesiIdDok(d, Integer.valueOf(idDok));
			if (korisnik != null)
			{
				d.setUserPoc(korisnik);
				d.setUserKraj(korisnik);
			}
			Dokument dok = new Dokument(d, false);
			em.persist(dok);
			d.setDokument(dok);
			em.persist(d);
			return d;
		}
		if (korisnik != null)
		{
			d.setUserKraj(korisnik);
		}
		PzDokument m = em.contains(d) ? d : em.merge(d);
		uskladiDokument(m, false, em);
		return m;
	}

	// ------------------------------------------------------------------ arhiviranje

	public void arhivirajDokument(PzDokument d, boolean saStavkama, PzDokumentCustomizer customizer) throws Exception
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			arhivirajDokument(d, saStavkama, customizer, em);
			em.getTransaction().commit();
		}
		finally
		{
			if (em.getTransaction().isActive())
			{
				em.getTransaction().rollback();
			}
			em.close();
		}
	}

	/**
	 * Archives the document in the caller's EntityManager; see the class comment. The caller's
	 * object gets the number, label and archived flag too, and an invoice its amounts and tax rows.
	 */
	public void arhivirajDokument(PzDokument d, boolean saStavkama, PzDokumentCustomizer customizer, EntityManager em) throws Exception
	{
		if (customizer == null)
		{
			customizer = new PzDefaultDokumentCustomizer();
		}
		PzDokument m = jeNov(d) ? snimiDokument(d, saStavkama, null, em) : (em.contains(d) ? d : em.merge(d));
		// an invoice of any class gets its amount from its items and extra cost (also one whose
		// amount nobody set, made from delivery notes or consignment rows, or one stored before its
		// last item) and, archived with tax, its PDV rows from its items where the module left none
		if (m instanceof Faktura)
		{
			Faktura f = (Faktura) m;
			boolean imaPdv = false;
			for (PzTaksaDokument t : f.getTaksadokuments())
			{
				imaPdv |= t.getVrsta() == null || t.getVrsta().equals("PDV");
			}
			if (f.getSaPorezom() == 1 && !imaPdv)
			{
				f.addTaksas();
			}
			f.adjust();
		}
		Dokument dok = uskladiDokument(m, false, em);
		Date sada = new Date();

		m.setrBroj(Integer.valueOf(customizer.getRBroj(m, em)));
		m.setArhiviran((short) 1);
		PzEntityUtil.postavi(m, "datArh", sada, true);
		Pzuser korisnik = ulogovaniKorisnik(em);
		if (korisnik != null)
		{
			m.setUserKraj(korisnik);
		}
		dok.update(m, saStavkama);
		dok.setDatArh(sada);
		dok.setRbrKepu(Integer.valueOf(RuleKepu.isInKepu(m.getRadnajedinica(), m.getTip()) ? customizer.getRbrKepu(m, em) : 0));

		customizer.finalize(m, em);
		if (PzApplication.getApplication() != null)
		{
			List<PzDokumentFinalizer> finalizeri = PzApplication.getApplication().getDokumentFinalizerRegistry();
			if (finalizeri != null)
			{
				for (PzDokumentFinalizer f : finalizeri)
				{
					if (f.appliesTo(m))
					{
						f.finalize(m, em);
					}
				}
			}
		}
		if (m.getDokument() != null && m.getOznDokumenta() != null)
		{
			m.getDokument().setOznDokumenta(m.getOznDokumenta());
		}
		if (m != d)
		{
			d.setrBroj(m.getrBroj());
			d.setArhiviran(m.getArhiviran());
			d.setOznDokumenta(m.getOznDokumenta());
			d.setUserKraj(m.getUserKraj());
			d.setDokument(m.getDokument());
			if (d instanceof Faktura)
			{
				Faktura f = (Faktura) d, fm = (Faktura) m;
				f.setIznos(fm.getIznos());
				f.setIznosBezPoreza(fm.getIznosBezPoreza());
				f.setVrednostUsluga(fm.getVrednostUsluga());
				f.setRabatUkupno(fm.getRabatUkupno());
				f.setNabavnaUkupno(fm.getNabavnaUkupno());
				f.setTaksafakturas(fm.getTaksafakturas());
			}
			PzEntityUtil.postavi(d, "datArh", sada, true);
		}
	}

	/**
	 * Archives a storno. d is a copy of the document it cancels and still holds that document's
	 * idDok. promenaKolicine is one of PzEntityManager.KOLICINE_* and vrstaKolicine one of
	 * PzEntityManager.KOLICINA_*: with KOLICINE_UVECANJE the storno's quantities go back to the
	 * unit's stock (total or allocated quantity), with KOLICINE_NEPROMENJENE the stock stays.
	 */
	public void arhivirajStorno(PzDokument d, int promenaKolicine, int vrstaKolicine, boolean saStavkama, PzDokumentCustomizer customizer,
			EntityManager em) throws Exception
	{
		Integer idOriginala = d.getIdDok();
		PzDokument original = (idOriginala == null || idOriginala.intValue() == 0) ? null : (PzDokument) em.find(d.getClass(), idOriginala);
		if (original == null)
		{
			throw new PzDokumentException(PzDokumentException.EXCEPTION_NEMA_ORIGINALA,
					"Storno dokument ne sadrzi referencu ka originalnom dokumentu koga stornira. Pri pozivu metoda arhivirajStorno() polje idDok mora sadrzati ID dokumenta koji se stornira!");
		}

		// the copy becomes a document of its own: own child rows, no id, storno of the original
		PzEntityUtil.kopirajStavke(d);
		d.setIdDok(null);
		d.setDokument(null);
		d.setArhiviran((short) 0);
		PzEntityUtil.postavi(d, "storno", Integer.valueOf(1), false);
		PzEntityUtil.postavi(d, "stornoIznos", BigDecimal.ZERO, false);
		PzEntityUtil.postavi(d, "original", original, false);

		arhivirajDokument(d, saStavkama, customizer, em);

		Dokument dok = d.getDokument();
		dok.setStorno(1);
		dok.setOriginal(original.getDokument());

		BigDecimal iznos = d.getIznos() == null ? BigDecimal.ZERO : d.getIznos();
		BigDecimal stornirano = (BigDecimal) PzEntityUtil.procitaj(original, "stornoIznos");
		PzEntityUtil.postavi(original, "stornoIznos", (stornirano == null ? BigDecimal.ZERO : stornirano).add(iznos), false);
		if (original.getDokument() != null)
		{
			original.getDokument().setStornoIznos(original.getDokument().getStornoIznos().add(iznos));
		}

		if (promenaKolicine == PzEntityManager.KOLICINE_UVECANJE && d.getRadnajedinica() != null && d.getArtikalDocuments() != null)
		{
			for (PzArtikalDokument a : d.getArtikalDocuments())
			{
				if (a.getId() == null)
				{
					continue;
				}
				Stanje s = em.find(Stanje.class, new StanjePK(a.getId().getSfrProizvod(), d.getRadnajedinica()));
				if (s == null)
				{
					continue;
				}
				if (vrstaKolicine == PzEntityManager.KOLICINA_ALOCIRANA)
				{
					s.setAlocKolicina(s.getAlocKolicina() + a.getKolicina());
				}
				else
				{
					s.setKolicina(s.getKolicina() + a.getKolicina());
				}
			}
		}
	}

	// ------------------------------------------------------------------ brisanje

	public void deleteDokument(PzDokument d, PzDokumentCustomizer customizer) throws Exception
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			deleteDokument(d, customizer, em);
			em.getTransaction().commit();
		}
		finally
		{
			if (em.getTransaction().isActive())
			{
				em.getTransaction().rollback();
			}
			em.close();
		}
	}

	/** Removes the document, its child rows (through the entity's cascades) and its Dokument row with its rows. */
	public void deleteDokument(PzDokument d, PzDokumentCustomizer customizer, EntityManager em) throws Exception
	{
		if (jeNov(d))
		{
			return;
		}
		PzDokument m = em.contains(d) ? d : (PzDokument) em.find(d.getClass(), d.getIdDok());
		if (m == null)
		{
			return;
		}
		Dokument dok = m.getDokument();
		if (dok == null)
		{
			dok = em.find(Dokument.class, m.getIdDok());
		}
		em.remove(m);
		if (dok != null)
		{
			em.flush();
			em.remove(em.contains(dok) ? dok : em.merge(dok));
		}
	}

	// ------------------------------------------------------------------ pomocne

	private static boolean jeNov(PzDokument d)
	{
		return d.getIdDok() == null || d.getIdDok().intValue() == 0;
	}

	/** The document's managed Dokument row, made when missing, brought in step with the document. */
	private static Dokument uskladiDokument(PzDokument m, boolean saStavkama, EntityManager em)
	{
		Dokument dok = m.getDokument();
		if (dok == null)
		{
			dok = em.find(Dokument.class, m.getIdDok());
			if (dok == null)
			{
				dok = new Dokument(m, saStavkama);
				em.persist(dok);
			}
			m.setDokument(dok);
		}
		else if (!em.contains(dok))
		{
			dok = em.merge(dok);
			m.setDokument(dok);
		}
		dok.update(m, saStavkama);
		return dok;
	}

	/** The logged user as a row of this EntityManager, or null without an application or user. */
	private static Pzuser ulogovaniKorisnik(EntityManager em)
	{
		PzApplication app = PzApplication.getApplication();
		if (app == null || app.getSession() == null || app.getSession().getLoggedUser() == null)
		{
			return null;
		}
		Pzuser u = app.getSession().getLoggedUser();
		return u.getPzusername() == null ? null : em.find(Pzuser.class, u.getPzusername());
	}
}
