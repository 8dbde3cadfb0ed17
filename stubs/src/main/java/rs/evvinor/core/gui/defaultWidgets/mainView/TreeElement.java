package rs.evvinor.core.gui.defaultWidgets.mainView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the host's navigation tree element, read from a plug-in's view.xml: a
 * &lt;grupa naziv=".."&gt; holds groups and leaves, a &lt;list naziv=".." klasa=".." parametar=".."/&gt;
 * names a dialog class and an optional parameter string.
 */
public class TreeElement
{
	private final String naziv;
	private final String klasa;
	private final String parametar;
	private final ClassLoader loader;
	private final List<TreeElement> deca = new Vector<TreeElement>();

	public TreeElement(Element element, ClassLoader loader)
	{
		this.loader = loader;
		this.naziv = element.getAttribute("naziv");
		this.klasa = element.hasAttribute("klasa") ? element.getAttribute("klasa") : null;
		this.parametar = element.hasAttribute("parametar") ? element.getAttribute("parametar") : null;
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node n = nodes.item(i);
			if (n instanceof Element)
				deca.add(new TreeElement((Element) n, loader));
		}
	}

	public String getNaziv()
	{
		return naziv;
	}

	public String getKlasa()
	{
		return klasa;
	}

	public String getParametar()
	{
		return parametar;
	}

	public List<TreeElement> getDeca()
	{
		return deca;
	}

	public boolean isList()
	{
		return klasa != null;
	}

	/**
	 * Builds the leaf's dialog through its (JFrame, String) constructor when the leaf has a
	 * parameter, otherwise through (JFrame), and shows it only when shouldBeShown() is true.
	 */
	public JDialog otvori(JFrame frame) throws Exception
	{
		Class<?> c = Class.forName(klasa, true, loader);
		Object dialog;
		if (parametar != null)
		{
			Constructor<?> k = c.getConstructor(JFrame.class, String.class);
			dialog = k.newInstance(frame, parametar);
		} else
		{
			dialog = c.getConstructor(JFrame.class).newInstance(frame);
		}
		JDialog d = (JDialog) dialog;
		boolean prikazi = true;
		try
		{
			Method m = c.getMethod("shouldBeShown");
			prikazi = Boolean.TRUE.equals(m.invoke(d));
		} catch (NoSuchMethodException e)
		{
			prikazi = true;
		}
		if (prikazi)
			d.setVisible(true);
		else
			d.dispose();
		return d;
	}

	@Override
	public String toString()
	{
		return naziv;
	}
}
