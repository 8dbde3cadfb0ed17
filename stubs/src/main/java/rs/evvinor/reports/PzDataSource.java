package rs.evvinor.reports;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import rs.evvinor.db.PzEntity;

/**
 * Stand-in for the host's report data source: the header entities of a report (the document,
 * its unit, the firm, ...) and its detail lists (the document's items, ...). The report stand-in
 * shows each header entity as "property: value" lines and each list as a table, both read from
 * the entities' simple bean properties (text, numbers, dates, flags).
 */
public class PzDataSource
{
	/** Properties never printed (passwords). */
	private static final java.util.regex.Pattern TAJNO = java.util.regex.Pattern.compile("(?i).*(passw|lozink).*");

	private static final String[] PRVE_KOLONE = { "rBroj", "sfrProizvod", "naziv", "kolicina", "cena", "procRabata", "osnovica", "iznos" };

	private final List<PzEntity> zaglavlje = new ArrayList<PzEntity>();
	private final List<List<? extends PzEntity>> liste = new ArrayList<List<? extends PzEntity>>();

	public PzDataSource(List<? extends PzEntity> zaglavlje, List<? extends List<? extends PzEntity>> liste)
	{
		if (zaglavlje != null)
			for (PzEntity e : zaglavlje)
				if (e != null)
					this.zaglavlje.add(e);
		if (liste != null)
			for (List<? extends PzEntity> l : liste)
				if (l != null)
					this.liste.add(l);
	}

	public List<PzEntity> getEntiteti()
	{
		return zaglavlje;
	}

	public List<List<? extends PzEntity>> getListe()
	{
		return liste;
	}

	/** Header sections: for each header entity its class name and its simple properties. */
	public Map<String, Map<String, Object>> getZaglavlje()
	{
		Map<String, Map<String, Object>> m = new LinkedHashMap<String, Map<String, Object>>();
		for (PzEntity e : zaglavlje)
		{
			String naziv = e.getClass().getSimpleName();
			int i = 2;
			while (m.containsKey(naziv))
				naziv = e.getClass().getSimpleName() + " " + i++;
			m.put(naziv, svojstva(e));
		}
		return m;
	}

	/**
	 * The detail lists as tables, named by the class of their items: a column per simple property
	 * of the items.
	 */
	public Map<String, TableModel> getTabele()
	{
		Map<String, TableModel> t = new LinkedHashMap<String, TableModel>();
		for (List<? extends PzEntity> l : liste)
		{
			String naziv = l.isEmpty() ? "Stavke" : l.get(0).getClass().getSimpleName();
			String n = naziv;
			int i = 2;
			while (t.containsKey(n))
				n = naziv + " " + i++;
			t.put(n, tabela(l));
		}
		return t;
	}

	/** Simple properties (text, number, date, flag) of a bean, by name, in the order found. */
	public static Map<String, Object> svojstva(Object bean)
	{
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (bean == null)
			return m;
		try
		{
			BeanInfo bi = Introspector.getBeanInfo(bean.getClass(), Object.class);
			for (PropertyDescriptor pd : bi.getPropertyDescriptors())
			{
				Method get = pd.getReadMethod();
				if (get != null && get.getParameterCount() == 0 && pd.getName().equals("id") && !jednostavan(pd.getPropertyType()))
				{
					// a composite key (e.g. the item's article code) is shown by its parts
					try
					{
						Object kljuc = get.invoke(bean);
						if (kljuc != null && !(kljuc instanceof PzEntity))
							m.putAll(svojstva(kljuc));
					} catch (Exception ex)
					{
						// left out
					}
					continue;
				}
				if (get == null || get.getParameterCount() != 0 || !jednostavan(pd.getPropertyType()) || TAJNO.matcher(pd.getName()).matches())
					continue;
				try
				{
					m.put(pd.getName(), get.invoke(bean));
				} catch (Exception ex)
				{
					// a property that cannot be read is left out of the report
				}
			}
		} catch (Exception e)
		{
			m.put("objekat", String.valueOf(bean));
		}
		return m;
	}

	/** Property values that are PzEntity objects (e.g. the buyer of a document). */
	public static Map<String, PzEntity> povezani(Object bean)
	{
		Map<String, PzEntity> m = new LinkedHashMap<String, PzEntity>();
		try
		{
			for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors())
			{
				Method get = pd.getReadMethod();
				if (get == null || get.getParameterCount() != 0 || !PzEntity.class.isAssignableFrom(pd.getPropertyType()))
					continue;
				try
				{
					Object v = get.invoke(bean);
					if (v != null)
						m.put(pd.getName(), (PzEntity) v);
				} catch (Exception ex)
				{
					// left out
				}
			}
		} catch (Exception e)
		{
			// no related entities
		}
		return m;
	}

	/** Property values that are non-empty collections of PzEntity objects (e.g. the items). */
	public static Map<String, List<PzEntity>> kolekcije(Object bean)
	{
		Map<String, List<PzEntity>> m = new LinkedHashMap<String, List<PzEntity>>();
		try
		{
			for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors())
			{
				Method get = pd.getReadMethod();
				if (get == null || get.getParameterCount() != 0 || !Collection.class.isAssignableFrom(pd.getPropertyType()))
					continue;
				try
				{
					Collection<?> c = (Collection<?>) get.invoke(bean);
					if (c == null || c.isEmpty())
						continue;
					List<PzEntity> l = new ArrayList<PzEntity>();
					for (Object o : c)
						if (o instanceof PzEntity)
							l.add((PzEntity) o);
					// the same rows under another name (e.g. a document's generic item list) once only
					if (l.size() == c.size() && !m.containsValue(l))
						m.put(pd.getName(), l);
				} catch (Exception ex)
				{
					// left out
				}
			}
		} catch (Exception e)
		{
			// no collections
		}
		return m;
	}

	static boolean jednostavan(Class<?> c)
	{
		return c.isPrimitive() || Number.class.isAssignableFrom(c) || CharSequence.class.isAssignableFrom(c)
				|| java.util.Date.class.isAssignableFrom(c) || c == Boolean.class || c == Character.class || c.isEnum();
	}

	static TableModel tabela(List<? extends PzEntity> l)
	{
		List<String> kolone = new ArrayList<String>();
		Vector<Vector<Object>> redovi = new Vector<Vector<Object>>();
		List<Map<String, Object>> vrednosti = new ArrayList<Map<String, Object>>();
		for (PzEntity e : l)
		{
			Map<String, Object> s = svojstva(e);
			for (String k : s.keySet())
				if (!kolone.contains(k))
					kolone.add(k);
			vrednosti.add(s);
		}
		// the usual item columns first, the rest by name
		List<String> redosled = new ArrayList<String>();
		for (String k : PRVE_KOLONE)
			if (kolone.remove(k))
				redosled.add(k);
		redosled.addAll(kolone);
		kolone = redosled;
		for (Map<String, Object> s : vrednosti)
		{
			Vector<Object> red = new Vector<Object>();
			for (String k : kolone)
				red.add(s.get(k));
			redovi.add(red);
		}
		return new DefaultTableModel(redovi, new Vector<Object>(kolone))
		{
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
	}
}
