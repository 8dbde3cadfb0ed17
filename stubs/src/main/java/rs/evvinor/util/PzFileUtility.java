package rs.evvinor.util;

/** Stand-in for the host's PzFileUtility: reads XML resources from the classpath with the JDK DOM parser. */

import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class PzFileUtility
{
	/** Parses the classpath resource at putanja (e.g. "rs/evvinor/prodaja/resource/view.xml") seen by loader. */
	public static Document loadXML(String putanja, ClassLoader loader) throws Exception
	{
		try (InputStream ulaz = loader.getResourceAsStream(putanja))
		{
			if (ulaz == null)
			{
				throw new FileNotFoundException("Resurs " + putanja + " ne postoji!");
			}
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dok = db.parse(ulaz);
			dok.getDocumentElement().normalize();
			return dok;
		}
	}
}
