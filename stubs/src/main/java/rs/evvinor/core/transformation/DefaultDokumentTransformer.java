package rs.evvinor.core.transformation;

/**
 * Stand-in for the host's DefaultDokumentTransformer: the plain conversion between a Lista and a
 * document of the given entity class with items of the given item class (e.g. Faktura with
 * Artikalfaktura). toLista gathers the document's articles with their summed quantities into a
 * new Lista, stored through the given EntityManager;
 * toDokument makes a new, unsaved document holding one item per list row, filled by the item's
 * init(Artikal, document) and given the row's quantity. Prices, dates and the partner are left to
 * the caller.
 */

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.ArtikallistaPK;
import rs.evvinor.db.entity.Lista;

public class DefaultDokumentTransformer
{
	private final Class<? extends PzDokument> dokumentKlasa;
	private final Class<? extends PzArtikalDokument> stavkaKlasa;

	public DefaultDokumentTransformer(Class<? extends PzDokument> dokumentKlasa, Class<? extends PzArtikalDokument> stavkaKlasa)
	{
		this.dokumentKlasa = dokumentKlasa;
		this.stavkaKlasa = stavkaKlasa;
	}

	public PzDokument toDokument(Lista l, HashMap<String, Object> parameters, EntityManager em) throws Exception
	{
		PzDokument dok = dokumentKlasa.getDeclaredConstructor().newInstance();
		List<Object> stavke = getStavke(dok);
		Method init = stavkaKlasa.getMethod("init", Artikal.class, dokumentKlasa);
		Method setKolicina = stavkaKlasa.getMethod("setKolicina", double.class);
		for (Artikallista al : l.getArtikallistas())
		{
			Artikal a = em.find(Artikal.class, al.getSfrProizvod());
			if (a == null)
			{
				throw new TransformationException("Greška! Artikal " + al.getSfrProizvod() + " ne postoji!");
			}
			Object stavka = stavkaKlasa.getDeclaredConstructor().newInstance();
			// Added one by one, so that init gives each row the next free ordinal.
			init.invoke(stavka, a, dok);
			setKolicina.invoke(stavka, al.getKolicina());
			stavke.add(stavka);
		}
		return dok;
	}

	public Lista toLista(PzDokument dokument, HashMap<String, Object> parameters, EntityManager em) throws Exception
	{
		Map<String, Double> kolicine = new LinkedHashMap<String, Double>();
		for (PzArtikalDokument stavka : dokument.getArtikalDocuments())
		{
			String sifra = stavka.getId().getSfrProizvod();
			Double pre = kolicine.get(sifra);
			kolicine.put(sifra, (pre == null ? 0 : pre) + stavka.getKolicina());
		}
		Lista l = new Lista();
		l.setNaslov(dokument.getTip() + " " + (dokument.getOznDokumenta() == null ? "" : dokument.getOznDokumenta()));
		List<Artikallista> artikli = new Vector<Artikallista>();
		for (Map.Entry<String, Double> e : kolicine.entrySet())
		{
			Artikallista al = new Artikallista();
			al.setId(new ArtikallistaPK(l.getIdLista(), e.getKey()));
			al.setLista(l);
			al.setKolicina(e.getValue());
			artikli.add(al);
		}
		l.setArtikallistas(artikli);
		if (em != null)
		{
			// Stored (with its rows) so the list gets its idLista and can be read back by it.
			em.persist(l);
		}
		return l;
	}

	/** The document's own list of items of stavkaKlasa (e.g. Faktura.getArtikalfakturas()). */
	@SuppressWarnings("unchecked")
	private List<Object> getStavke(PzDokument dok) throws Exception
	{
		for (Method m : dokumentKlasa.getMethods())
		{
			Type t = m.getGenericReturnType();
			if (m.getParameterCount() == 0 && m.getName().startsWith("get") && List.class.equals(m.getReturnType())
					&& t instanceof ParameterizedType && stavkaKlasa.equals(((ParameterizedType) t).getActualTypeArguments()[0]))
			{
				List<Object> stavke = (List<Object>) m.invoke(dok);
				if (stavke == null)
				{
					stavke = new Vector<Object>();
					dokumentKlasa.getMethod("s" + m.getName().substring(1), List.class).invoke(dok, stavke);
				}
				return stavke;
			}
		}
		throw new TransformationException("Dokument " + dokumentKlasa.getSimpleName() + " nema listu stavki " + stavkaKlasa.getSimpleName() + "!");
	}
}
