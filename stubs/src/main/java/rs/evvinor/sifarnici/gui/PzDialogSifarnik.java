package rs.evvinor.sifarnici.gui;

/**
 * Stand-in base of the host's pickers: a modal dialog listing the rows of one entity (read
 * through JPA, optionally narrowed by a JPQL condition) in a PzTabelaSifarnika. izaberi() shows
 * it and returns the chosen row, or null when the user cancels. A picker is built with its owner
 * and an optional parameter (what a field passes with setParamToPass); izaberi(parent, class,
 * parameter) does both for any picker class.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.lang.reflect.Constructor;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import rs.evvinor.db.PzEntityManager;

public abstract class PzDialogSifarnik<T> extends JDialog
{
	private static final long serialVersionUID = 1L;

	private final Class<T> klasa;
	private final PzTabelaSifarnika tabela;
	private T izabrani;

	protected PzDialogSifarnik(Window owner, String naslov, Class<T> klasa)
	{
		super(owner, naslov, ModalityType.APPLICATION_MODAL);
		this.klasa = klasa;
		tabela = new PzTabelaSifarnika(klasa);
		tabela.setAkcije(new Runnable()
		{
			public void run()
			{
				izabrani = getOznaceni();
				dispose();
			}
		}, new Runnable()
		{
			public void run()
			{
				izabrani = null;
				dispose();
			}
		});
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setContentPane(tabela);
		setPreferredSize(new Dimension(760, 480));
		pack();
	}

	/**
	 * Reads the rows: every row of the entity, or those meeting the JPQL condition on alias e
	 * (e.g. "e.tip IN ?1"), with the positional parameters given.
	 */
	protected void ucitaj(String uslov, Object... parametri)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			String jpql = "SELECT e FROM " + em.getMetamodel().entity(klasa).getName() + " e";
			if (uslov != null)
			{
				jpql += " WHERE " + uslov;
			}
			Query q = em.createQuery(jpql);
			for (int i = 0; i < parametri.length; i++)
			{
				q.setParameter(i + 1, parametri[i]);
			}
			List<?> redovi = q.getResultList();
			tabela.setRedovi(redovi);
		} finally
		{
			em.close();
		}
	}

	/** Shows the picker (modal) and returns the chosen row, or null. */
	public T izaberi()
	{
		izabrani = null;
		setLocationRelativeTo(getOwner());
		tabela.getFilter().requestFocusInWindow();
		setVisible(true);
		return izabrani;
	}

	/** The chosen row after the picker closed, or null. */
	public T getIzabrani()
	{
		return izabrani;
	}

	/** The row the table marks now (not yet chosen), or null. */
	public T getOznaceni()
	{
		return klasa.cast(tabela.getOznaceni());
	}

	protected PzTabelaSifarnika getTabelaSifarnika()
	{
		return tabela;
	}

	/** The window that owns a picker opened from this component. */
	public static Window prozor(Component parent)
	{
		if (parent == null)
		{
			return null;
		}
		return parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
	}

	/**
	 * Builds the picker of this class through its (Window, Object) constructor, shows it and
	 * returns the chosen row, or null.
	 */
	public static Object izaberi(Component parent, Class<?> klasaDijaloga, Object parametar)
	{
		try
		{
			Constructor<?> c = klasaDijaloga.getConstructor(Window.class, Object.class);
			return ((PzDialogSifarnik<?>) c.newInstance(prozor(parent), parametar)).izaberi();
		} catch (java.lang.reflect.InvocationTargetException e)
		{
			if (e.getCause() instanceof RuntimeException)
			{
				throw (RuntimeException) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e)
		{
			throw new IllegalArgumentException("Nije šifarnik: " + klasaDijaloga.getName(), e);
		}
	}
}
