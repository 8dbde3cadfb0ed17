package rs.evvinor.swing;

/**
 * Stand-in for the host's PzDialog: the base dialog of the framework. A dialog opened from another
 * PzDialog is owned by it and shares its session (the parameters passed between the dialogs of one
 * screen); a dialog opened from a frame or without a parent starts a fresh session. showDialog
 * builds a dialog class through its constructor, asks shouldBeShown() and shows it modally (not
 * when the dialog disposed itself while being built).
 * Closing the window runs thisWindowClosing; the size of a restorable dialog is remembered under
 * its id for restoreSize.
 */
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

import rs.evvinor.db.PzEntity;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

public class PzDialog extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	/** Remembered bounds of restorable dialogs, by dialog id. */
	private static final Map<String, Rectangle> zapamceneVelicine = new HashMap<String, Rectangle>();

	private final PzDialogSession session;
	private final PzDialog parentDialog;
	private PzDialog childDialog;
	private String id;
	private boolean restorable = true;
	/** Set by dispose(): a dialog that closed itself while being built is not shown by showDialog. */
	private boolean zatvoren;
	private JComponent firstComponentInFocus;

	/**
	 * The parameters shared by a dialog and the dialogs it opens.
	 */
	public static class PzDialogSession
	{
		private final Map<String, Object> parametri = new HashMap<String, Object>();

		public void putParameter(String naziv, Object vrednost)
		{
			parametri.put(naziv, vrednost);
		}

		public Object getParameter(String naziv)
		{
			return parametri.get(naziv);
		}

		/** Returns the parameter and removes it from the session. */
		public Object popParameter(String naziv)
		{
			return parametri.remove(naziv);
		}
	}

	public PzDialog()
	{
		super();
		parentDialog = null;
		session = new PzDialogSession();
		init();
	}

	public PzDialog(JFrame frame)
	{
		super(frame);
		parentDialog = null;
		session = new PzDialogSession();
		init();
	}

	public PzDialog(PzDialog parent)
	{
		super(parent);
		parentDialog = parent;
		session = parent != null ? parent.getSession() : new PzDialogSession();
		init();
	}

	private void init()
	{
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent evt)
			{
				thisWindowClosing(evt);
			}

			@Override
			public void windowOpened(WindowEvent evt)
			{
				if (firstComponentInFocus != null)
				{
					firstComponentInFocus.requestFocusInWindow();
				}
			}
		});
	}

	public PzDialogSession getSession()
	{
		return session;
	}

	/** The dialog this one was opened from, or null. */
	public PzDialog getParentDialog()
	{
		return parentDialog;
	}

	/** A dialog that belongs to this one and is closed together with it. */
	public void setChildDialog(PzDialog child)
	{
		this.childDialog = child;
	}

	/** The key under which the dialog's size is remembered. */
	public void setId(String id)
	{
		this.id = id;
	}

	public void setRestorable(boolean restorable)
	{
		this.restorable = restorable;
	}

	/** The component that gets the focus when the window opens. */
	public void setFirstComponentInFocus(JComponent component)
	{
		this.firstComponentInFocus = component;
	}

	private String kljucVelicine()
	{
		return id != null ? id : getClass().getName();
	}

	/** Puts back the size and place the dialog had when it was last closed, or centres it. */
	public void restoreSize()
	{
		Rectangle r = restorable ? zapamceneVelicine.get(kljucVelicine()) : null;
		if (r != null)
		{
			setBounds(r);
		}
		else
		{
			setLocationRelativeTo(getOwner());
		}
	}

	private void zapamtiVelicinu()
	{
		if (restorable && isDisplayable() && getWidth() > 0 && getHeight() > 0)
		{
			zapamceneVelicine.put(kljucVelicine(), getBounds());
		}
	}

	/** Whether the dialog should open at all; a subclass asks its questions here. */
	public boolean shouldBeShown()
	{
		return true;
	}

	/** Runs when the user closes the window; the window is disposed afterwards. */
	protected void thisWindowClosing(WindowEvent evt)
	{
		zapamtiVelicinu();
	}

	/** The callback of lookup fields: the entity the user picked for the given field. */
	public void setEntity(PzEntity entity, Component source)
	{
		if (source instanceof rs.evvinor.swing.fields.PzField && entity != null)
		{
			((rs.evvinor.swing.fields.PzField) source).updateState();
		}
	}

	/** Subclasses handle the commands of their buttons here. */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// the base dialog has no commands of its own
	}

	@Override
	public void dispose()
	{
		zatvoren = true;
		zapamtiVelicinu();
		if (childDialog != null && childDialog != this)
		{
			PzDialog dete = childDialog;
			childDialog = null;
			dete.dispose();
		}
		super.dispose();
	}

	/** Builds the dialog class with this dialog as its parent and shows it modally. */
	public Window showDialog(Class<?> klasa)
	{
		return prikazi(klasa, new Object[] { this });
	}

	/** Builds the dialog class through its (PzDialog, boolean, Object, Object) constructor and shows it modally. */
	public Window showDialog(Class<?> klasa, boolean mode, Object param1, Object param2)
	{
		return prikazi(klasa, new Object[] { this, Boolean.valueOf(mode), param1, param2 });
	}

	private Window prikazi(Class<?> klasa, Object[] argumenti)
	{
		Window dijalog;
		try
		{
			dijalog = napravi(klasa, argumenti);
		}
		catch (InvocationTargetException e)
		{
			Throwable uzrok = e.getCause();
			if (uzrok instanceof RuntimeException)
				throw (RuntimeException) uzrok;
			if (uzrok instanceof Error)
				throw (Error) uzrok;
			PzMysqlExceptionHandler.handle(this, (Exception) uzrok);
			return null;
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalArgumentException("Dijalog " + klasa.getName() + " nema odgovarajući konstruktor", e);
		}
		if (dijalog instanceof PzDialog && (((PzDialog) dijalog).zatvoren || !((PzDialog) dijalog).shouldBeShown()))
		{
			dijalog.dispose();
			return dijalog;
		}
		if (dijalog instanceof Dialog)
		{
			((Dialog) dijalog).setModal(true);
		}
		if (dijalog instanceof PzDialog)
		{
			((PzDialog) dijalog).restoreSize();
		}
		else
		{
			dijalog.setLocationRelativeTo(this);
		}
		dijalog.setVisible(true);
		if (dijalog instanceof Dialog)
		{
			// a modal dialog returns from setVisible only after it was closed
			dijalog.dispose();
		}
		return dijalog;
	}

	private static Window napravi(Class<?> klasa, Object[] argumenti) throws ReflectiveOperationException
	{
		for (Constructor<?> c : klasa.getConstructors())
		{
			Class<?>[] tipovi = c.getParameterTypes();
			if (tipovi.length != argumenti.length)
				continue;
			boolean odgovara = true;
			for (int i = 0; i < tipovi.length && odgovara; i++)
			{
				odgovara = odgovara(tipovi[i], argumenti[i]);
			}
			if (odgovara)
			{
				return (Window) c.newInstance(argumenti);
			}
		}
		// a dialog without a PzDialog constructor is owned by this dialog as a plain window
		if (argumenti.length == 1)
		{
			for (Class<?> tip : new Class<?>[] { Dialog.class, Window.class, Frame.class })
			{
				try
				{
					return (Window) klasa.getConstructor(tip).newInstance(tip == Frame.class ? null : argumenti[0]);
				}
				catch (NoSuchMethodException e)
				{
					// next form
				}
			}
		}
		throw new NoSuchMethodException(klasa.getName());
	}

	private static boolean odgovara(Class<?> tip, Object argument)
	{
		if (argument == null)
			return !tip.isPrimitive();
		if (tip == boolean.class)
			return argument instanceof Boolean;
		return tip.isInstance(argument);
	}
}
