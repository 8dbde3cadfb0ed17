package rs.evvinor.core.services;

/**
 * Stand-in for the web shop's order server (ORDER_GETTER_SERVICE). The shop leaves each order as
 * an XML file in the folder porudzbine of the data folder:
 * <pre>
 * &lt;porudzbina id="17" komitent="K001"&gt;
 *   &lt;komentar&gt;...&lt;/komentar&gt;
 *   &lt;stavka sifra="A100" kolicina="2" cena="150.00" rabat="5"/&gt;
 * &lt;/porudzbina&gt;
 * </pre>
 * COMMAND "GET" returns the waiting orders (List of WebPorudzbina, by id); COMMAND "END" with ID
 * marks that order as taken by moving its file to porudzbine/preuzete and returns whether it was
 * found.
 */

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.util.WebPorudzbina;
import rs.evvinor.db.util.WebPorudzbinaStavka;

public class OrderGetterService implements PzGenericService
{
	private static File getFolder()
	{
		File data = PzApplication.getApplication() != null ? PzApplication.getApplication().getDataFolder()
				: new File(System.getProperty("user.home"), ".prodaja");
		File folder = new File(data, "porudzbine");
		new File(folder, "preuzete").mkdirs();
		return folder;
	}

	@Override
	public Object run(Map<Object, Object> parametri) throws Exception
	{
		String komanda = (String) parametri.get("COMMAND");
		if ("GET".equals(komanda))
		{
			List<WebPorudzbina> porudzbine = new ArrayList<WebPorudzbina>();
			for (File f : fajlovi())
			{
				porudzbine.add(ucitaj(f));
			}
			porudzbine.sort((a, b) -> a.getId().compareTo(b.getId()));
			return porudzbine;
		}
		else if ("END".equals(komanda))
		{
			String id = String.valueOf(parametri.get("ID"));
			for (File f : fajlovi())
			{
				if (id.equals(String.valueOf(ucitaj(f).getId())))
				{
					File preuzeta = new File(new File(getFolder(), "preuzete"), f.getName());
					if (!f.renameTo(preuzeta))
					{
						throw new Exception("Porudžbina " + id + " nije označena kao preuzeta!");
					}
					return Boolean.TRUE;
				}
			}
			return Boolean.FALSE;
		}
		throw new IllegalArgumentException("Nepoznata komanda servera porudžbina: " + komanda);
	}

	private static List<File> fajlovi()
	{
		File[] niz = getFolder().listFiles((dir, ime) -> ime.toLowerCase().endsWith(".xml"));
		return niz == null ? new ArrayList<File>() : Arrays.asList(niz);
	}

	private static WebPorudzbina ucitaj(File f) throws Exception
	{
		Document dok = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
		Element koren = dok.getDocumentElement();
		NodeList komentar = koren.getElementsByTagName("komentar");
		List<WebPorudzbinaStavka> stavke = new ArrayList<WebPorudzbinaStavka>();
		NodeList cvorovi = koren.getElementsByTagName("stavka");
		for (int i = 0; i < cvorovi.getLength(); i++)
		{
			Element e = (Element) cvorovi.item(i);
			stavke.add(new WebPorudzbinaStavka(e.getAttribute("sifra"), broj(e.getAttribute("cena")), broj(e.getAttribute("kolicina")),
					broj(e.getAttribute("rabat"))));
		}
		return new WebPorudzbina(Integer.valueOf(koren.getAttribute("id").trim()), koren.getAttribute("komitent"),
				komentar.getLength() > 0 ? komentar.item(0).getTextContent().trim() : "", stavke);
	}

	private static BigDecimal broj(String s)
	{
		return s == null || s.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim());
	}
}
