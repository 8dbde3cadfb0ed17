package rs.evvinor.db;

/**
 * Stand-in for the host's PzEntityUtil: builds documents from other documents (storno copy,
 * levelling, internal order, error record) and the tax rows of a document, all computed from the
 * entities' own data; plus the bean helpers PzDokumentManager uses to copy and re-key child rows.
 */

import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;

import org.apache.commons.beanutils.PropertyUtils;

import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Artikalnivelacija;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.ArtikalopstidokumentPK;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Tarifnagrupa;

public class PzEntityUtil
{
	public static final String TIP_NIVELACIJA = "NIVELACIJA";
	public static final String TIP_INTERNI_RACUN = "INTERNI_RACUN";
	/** Kind of an internal order made by moving an invoice to another unit. */
	public static final String VRSTA_KONVERZIJA = "K";

	// ------------------------------------------------------------------ takse

	/**
	 * Rebuilds the document's tax rows of the kind (e.g. "PDV", "AKC") from its items: one row per
	 * tariff group of that kind, base = sum of the items' values without tax, amount = base x
	 * rate / 100 (both to 2 decimals). Rows of the kind whose group no item has any more are
	 * removed; other kinds are left as they are.
	 */
	public static void addTaksaDokuments(PzDokument d, String vrsta)
	{
		Map<String, Tarifnagrupa> grupe = new LinkedHashMap<String, Tarifnagrupa>();
		Map<String, BigDecimal> osnovice = new HashMap<String, BigDecimal>();
		if (d.getArtikalDocuments() != null)
		{
			for (PzArtikalDokument a : d.getArtikalDocuments())
			{
				Tarifnagrupa tg = a.getTarifnagrupa(vrsta);
				if (tg == null)
				{
					continue;
				}
				BigDecimal osnovica = a.getOsnovica() == null ? BigDecimal.ZERO : a.getOsnovica();
				grupe.put(tg.getOznTarGr(), tg);
				BigDecimal zbir = osnovice.get(tg.getOznTarGr());
				osnovice.put(tg.getOznTarGr(), zbir == null ? osnovica : zbir.add(osnovica));
			}
		}
		List<? extends PzTaksaDokument> takse = d.getTaksadokuments();
		if (takse != null)
		{
			for (Iterator<? extends PzTaksaDokument> i = takse.iterator(); i.hasNext();)
			{
				PzTaksaDokument t = i.next();
				if (vrsta.equals(t.getVrsta()) && (t.getTarifnagrupa() == null || !grupe.containsKey(t.getTarifnagrupa().getOznTarGr())))
				{
					i.remove();
				}
			}
		}
		for (Tarifnagrupa tg : grupe.values())
		{
			PzTaksaDokument t = null;
			if (takse != null)
			{
				for (PzTaksaDokument postojeca : takse)
				{
					if (vrsta.equals(postojeca.getVrsta()) && postojeca.getTarifnagrupa() != null
							&& tg.getOznTarGr().equals(postojeca.getTarifnagrupa().getOznTarGr()))
					{
						t = postojeca;
					}
				}
			}
			if (t == null)
			{
				t = d.createTaksaDokument(tg, vrsta);
			}
			BigDecimal osnovica = osnovice.get(tg.getOznTarGr());
			t.setOsnovica(osnovica.setScale(2, RoundingMode.HALF_UP));
			t.setIznos(osnovica.multiply(BigDecimal.valueOf(tg.getStopa())).movePointLeft(2).setScale(2, RoundingMode.HALF_UP));
		}
	}

	// ------------------------------------------------------------------ dokumenti iz dokumenata

	/**
	 * The storno copy of an archived invoice: a copy with its own item rows, marked storno, linked
	 * to the original, and still holding the original's idDok (which arhivirajStorno expects). Its
	 * items carry what is not cancelled yet: the original quantity less what the earlier stornos
	 * of the same row took; rows with nothing left are dropped. The amount and PDV rows follow.
	 */
	public static PzDokument createStorno(Faktura dok) throws Exception
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			Faktura original = em.find(dok.getClass(), dok.getIdDok());
			if (original == null)
			{
				throw new PzDokumentException(PzDokumentException.EXCEPTION_NEMA_ORIGINALA, "Dokument koji se stornira ne postoji!");
			}
			Map<String, Double> stornirano = new HashMap<String, Double>();
			List<Faktura> stornoi = em.createQuery("SELECT f FROM Faktura f WHERE f.original = :original AND f.storno = 1", Faktura.class)
					.setParameter("original", original).getResultList();
			for (Faktura s : stornoi)
			{
				for (Artikalfaktura af : s.getArtikalfakturas())
				{
					String kljuc = af.getId().getSfrProizvod() + "/" + af.getId().getrBroj();
					Double kol = stornirano.get(kljuc);
					stornirano.put(kljuc, (kol == null ? 0 : kol.doubleValue()) + af.getKolicina());
				}
			}

			Faktura kopija = kopirajBean(original);
			kopirajStavke(kopija);
			kopija.setDokument(null);
			kopija.setIdDok(original.getIdDok());
			for (Iterator<Artikalfaktura> i = kopija.getArtikalfakturas().iterator(); i.hasNext();)
			{
				Artikalfaktura af = i.next();
				Double vec = stornirano.get(af.getId().getSfrProizvod() + "/" + af.getId().getrBroj());
				double ostatak = af.getKolicina() - (vec == null ? 0 : vec.doubleValue());
				if (ostatak <= 0.0000001)
				{
					i.remove();
				}
				else
				{
					af.setKolicina(ostatak);
				}
			}
			kopija.setStorno(1);
			kopija.setOriginal(original);
			kopija.setArhiviran((short) 0);
			kopija.setStornoIznos(BigDecimal.ZERO);
			kopija.setFakturaBean(null);
			kopija.adjust();
			kopija.addTaksas();
			return kopija;
		}
		finally
		{
			em.close();
		}
	}

	/**
	 * A price levelling for the invoice's items whose selling price differs from the unit's stock
	 * price. prodaja true (archiving an invoice): the stock goes from its price to the invoice's;
	 * false (a storno): the returned goods go from the invoice's price to the stock price. The
	 * quantity is the whole stock quantity when naUkupnuKolicinu, else the item's quantity. Items
	 * without a stock row are skipped; the result may have no rows.
	 */
	public static Nivelacija createNivelacija(Faktura f, boolean naUkupnuKolicinu, boolean prodaja, EntityManager em)
	{
		Nivelacija n = new Nivelacija();
		n.setTip(TIP_NIVELACIJA);
		n.setRadnajedinica(f.getRadnajedinica());
		n.setKomitent(f.getKomitent());
		n.setDatum(f.getDatum() != null ? f.getDatum() : new Date());
		n.setArhiviran((short) 0);
		n.setUserPoc(f.getUserKraj());
		n.setUserKraj(f.getUserKraj());
		int rBroj = 0;
		for (Artikalfaktura af : f.getArtikalfakturas())
		{
			Stanje s = em.find(Stanje.class, new StanjePK(af.getId().getSfrProizvod(), f.getRadnajedinica()));
			if (s == null || af.getArtikal() == null)
			{
				continue;
			}
			double cenaStanja = s.getProdCena();
			double cenaFakture = af.getCena();
			if (Math.abs(cenaStanja - cenaFakture) < 0.005)
			{
				continue;
			}
			double kolicina = naUkupnuKolicinu ? s.getKolicina() : af.getKolicina();
			Artikalnivelacija an = prodaja
					? new Artikalnivelacija(n, af.getArtikal(), ++rBroj, kolicina, cenaStanja, cenaFakture)
					: new Artikalnivelacija(n, af.getArtikal(), ++rBroj, kolicina, cenaFakture, cenaStanja);
			n.getArtikalnivelacijas().add(an);
		}
		n.izracunajIznos();
		return n;
	}

	/**
	 * The internal order that moves an invoice's goods from its unit to rjU (kind K, conversion):
	 * one row per item with its quantity and prices. The stock follows: the quantity and the
	 * invoice's reservation leave the old unit's stock and enter the new unit's.
	 */
	public static Interniracun createInterniNalog(Faktura f, Radnajedinica rjU, EntityManager em)
	{
		Interniracun ir = new Interniracun();
		ir.setTip(TIP_INTERNI_RACUN);
		ir.setVrsta(VRSTA_KONVERZIJA);
		ir.setRadnajedinica(f.getRadnajedinica());
		ir.setRadnajedinicaUlaz(rjU);
		ir.setKomitent(f.getKomitent());
		ir.setDatum(new Date());
		ir.setArhiviran((short) 0);
		ir.setIznos(f.getIznos());
		int rBroj = 0;
		for (Artikalfaktura af : f.getArtikalfakturas())
		{
			Artikalopstidokument a = new Artikalopstidokument();
			a.setId(new ArtikalopstidokumentPK(null, af.getId().getSfrProizvod(), ++rBroj));
			a.setOpstidokument(ir);
			a.setArtikal(af.getArtikal());
			a.setNaziv(af.getNaziv());
			a.setKolicina(af.getKolicina());
			a.setCenaBezPoreza(af.getCena());
			a.setProdCena(af.getProdCena());
			a.setProsNabCena(af.getProsNabCena());
			ir.getArtikalopstidokuments().add(a);

			Stanje izlaz = em.find(Stanje.class, new StanjePK(af.getId().getSfrProizvod(), f.getRadnajedinica()));
			Stanje ulaz = em.find(Stanje.class, new StanjePK(af.getId().getSfrProizvod(), rjU));
			if (izlaz != null && ulaz != null)
			{
				izlaz.setKolicina(izlaz.getKolicina() - af.getKolicina());
				izlaz.setAlocKolicina(izlaz.getAlocKolicina() - af.getKolicina());
				izlaz.setKumIzlaza(izlaz.getKumIzlaza() + af.getKolicina());
				ulaz.setKolicina(ulaz.getKolicina() + af.getKolicina());
				ulaz.setAlocKolicina(ulaz.getAlocKolicina() + af.getKolicina());
				ulaz.setKumUlaza(ulaz.getKumUlaza() + af.getKolicina());
			}
		}
		return ir;
	}

	/**
	 * The error record that replaces a removed KEPU companion document: the same data and KEPU
	 * number, type suffixed _GRESKA and marked storno, so it is not taken for a live companion.
	 * The caller gives it a new idDok.
	 */
	public static Dokument createDokumentGreska(Dokument d)
	{
		Dokument g = new Dokument();
		g.setTip(d.getTip() + "_GRESKA");
		g.setOznDokumenta(d.getOznDokumenta());
		g.setDatum(d.getDatum());
		g.setDatArh(new Date());
		g.setIznos(d.getIznos());
		g.setStorno(1);
		g.setArhiviran(d.getArhiviran());
		g.setProknjizen(d.getProknjizen());
		g.setrBroj(d.getrBroj());
		g.setRbrDok(d.getRbrDok());
		g.setRbrKepu(d.getRbrKepu());
		g.setOpis("Greska: " + (d.getOpis() == null ? "" : d.getOpis()));
		g.setVrsta(d.getVrsta());
		g.setKomitent(d.getKomitent());
		g.setRadnajedinica(d.getRadnajedinica());
		g.setUserPoc(d.getUserPoc());
		g.setUserKraj(d.getUserKraj());
		g.setOriginal(d.getOriginal());
		g.setCvProdajna(d.getCvProdajna());
		g.setVrednostRobe(d.getVrednostRobe());
		g.setVrednostUsluga(d.getVrednostUsluga());
		return g;
	}

	// ------------------------------------------------------------------ pomocne za PzDokumentManager

	/** A shallow copy of the bean: a new instance with every read/write property copied. */
	@SuppressWarnings("unchecked")
	static <T> T kopirajBean(T izvor) throws Exception
	{
		T kopija = (T) izvor.getClass().getDeclaredConstructor().newInstance();
		for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(izvor))
		{
			if (pd.getReadMethod() == null || pd.getWriteMethod() == null)
			{
				continue;
			}
			try
			{
				pd.getWriteMethod().invoke(kopija, pd.getReadMethod().invoke(izvor));
			}
			catch (Exception e)
			{
				// a property that cannot be copied keeps its initial value
			}
		}
		return kopija;
	}

	/**
	 * Gives the document its own copies of its child rows (those keyed by its idDok, with their own
	 * keyed children), with the document id left empty and pointed at the document; collections
	 * of other kinds (linked documents, rows not keyed by the document) are emptied on it.
	 */
	static void kopirajStavke(Object roditelj) throws Exception
	{
		kopirajStavke(roditelj, 2);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void kopirajStavke(Object roditelj, int dubina) throws Exception
	{
		for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(roditelj))
		{
			if (pd.getReadMethod() == null || pd.getWriteMethod() == null || !Collection.class.isAssignableFrom(pd.getPropertyType()))
			{
				continue;
			}
			Collection stare = (Collection) pd.getReadMethod().invoke(roditelj);
			Collection nove = novaLista(pd.getWriteMethod().getParameterTypes()[0]);
			if (stare == null || nove == null)
			{
				continue;
			}
			boolean kopiraj = true;
			for (Object e : stare)
			{
				if (e instanceof PzDokument || !(e instanceof PzEntity) || !imaIdDok(e))
				{
					kopiraj = false;
				}
			}
			if (kopiraj)
			{
				for (Object e : new ArrayList(stare))
				{
					Object k = kopirajBean(e);
					Object id = kopirajBean(PropertyUtils.getProperty(e, "id"));
					PropertyUtils.setProperty(id, "idDok", null);
					PropertyUtils.setProperty(k, "id", id);
					for (PropertyDescriptor p : PropertyUtils.getPropertyDescriptors(k))
					{
						Class<?> tip = p.getPropertyType();
						if (p.getWriteMethod() != null && tip != null && !tip.isPrimitive() && !tip.isInterface() && tip != Object.class
								&& tip != PzEntity.class && tip != PzDokument.class && tip.isInstance(roditelj))
						{
							p.getWriteMethod().invoke(k, roditelj);
						}
					}
					if (dubina > 1)
					{
						kopirajStavke(k, dubina - 1);
					}
					nove.add(k);
				}
			}
			pd.getWriteMethod().invoke(roditelj, nove);
		}
	}

	/** Writes the document id into the keys of its child rows (and theirs) that have none yet. */
	static void prenesiIdDok(Object roditelj, Integer idDok)
	{
		prenesiIdDok(roditelj, idDok, 2);
	}

	@SuppressWarnings("rawtypes")
	private static void prenesiIdDok(Object roditelj, Integer idDok, int dubina)
	{
		for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(roditelj))
		{
			if (pd.getReadMethod() == null || !Collection.class.isAssignableFrom(pd.getPropertyType()))
			{
				continue;
			}
			try
			{
				Collection stavke = (Collection) pd.getReadMethod().invoke(roditelj);
				if (stavke == null)
				{
					continue;
				}
				for (Object e : stavke)
				{
					if (e instanceof PzDokument || !(e instanceof PzEntity) || !imaIdDok(e))
					{
						continue;
					}
					Object id = PropertyUtils.getProperty(e, "id");
					Object staro = PropertyUtils.getProperty(id, "idDok");
					if (staro == null || (staro instanceof Number && ((Number) staro).intValue() == 0))
					{
						PropertyUtils.setProperty(id, "idDok", idDok);
					}
					if (dubina > 1)
					{
						prenesiIdDok(e, idDok, dubina - 1);
					}
				}
			}
			catch (Exception e)
			{
				// a collection that cannot be read is left alone
			}
		}
	}

	/** True when the row's key (property id) has an idDok to set. */
	private static boolean imaIdDok(Object e)
	{
		try
		{
			if (!PropertyUtils.isReadable(e, "id"))
			{
				return false;
			}
			Object id = PropertyUtils.getProperty(e, "id");
			return id != null && PropertyUtils.isReadable(id, "idDok") && PropertyUtils.isWriteable(id, "idDok");
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	@SuppressWarnings("rawtypes")
	private static Collection novaLista(Class<?> tip)
	{
		if (tip.isAssignableFrom(Vector.class))
		{
			return new Vector();
		}
		if (tip.isAssignableFrom(ArrayList.class))
		{
			return new ArrayList();
		}
		try
		{
			return (Collection) tip.getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** Sets a property the entity may have; with samoAkoPrazno only when it is still null. */
	static void postavi(Object o, String svojstvo, Object vrednost, boolean samoAkoPrazno)
	{
		try
		{
			if (!PropertyUtils.isWriteable(o, svojstvo))
			{
				return;
			}
			if (samoAkoPrazno && PropertyUtils.isReadable(o, svojstvo) && PropertyUtils.getProperty(o, svojstvo) != null)
			{
				return;
			}
			Class<?> tip = PropertyUtils.getPropertyType(o, svojstvo);
			if (vrednost != null && !tip.isPrimitive() && !tip.isInstance(vrednost))
			{
				return;
			}
			PropertyUtils.setProperty(o, svojstvo, vrednost);
		}
		catch (Exception e)
		{
			// the entity has no such property
		}
	}

	/** A property the entity may have, else null. */
	static Object procitaj(Object o, String svojstvo)
	{
		try
		{
			return PropertyUtils.isReadable(o, svojstvo) ? PropertyUtils.getProperty(o, svojstvo) : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
