package rs.evvinor.swing.fields;

/**
 * Stand-in for the host's PzFieldImpl: the common base of the one-line input fields. It keeps the
 * field's state (shown by an attached PzFieldIndikator), limits the length of the text, and makes a
 * field a lookup field (setFKField): leaving it finds the entity by the typed key (or through the
 * PzEntityChecker), tabbing out of an empty mandatory field or Enter in an empty field opens the
 * picker dialog, and the result goes to the owner's setEntity(PzEntity, Component); the field's own
 * verifier (setCustomInputVerifier, or setInputVerifier on a lookup field) runs after the lookup.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.sifarnici.gui.PzDialogSifarnik;
import rs.evvinor.swing.event.PzEntityChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;

public abstract class PzFieldImpl extends JFormattedTextField implements PzField
{
	private static final long serialVersionUID = 1L;

	private int state = PzFieldIndikator.STATE_NONE;
	private PzFieldIndikator indikator;
	private int maxLength;
	private boolean verifyInput;

	private Class<? extends PzEntity> fkKlasa;
	private Class<?> fkDijalog;
	private boolean fkObavezno;
	private String fkPoruka;
	private Object paramToPass;
	private PzEntityChecker entityChecker;
	private InputVerifier customInputVerifier;
	/** The key whose entity was last handed to the owner; leaving the field with it unchanged looks nothing up. */
	private String poslednjiKljuc;
	/** Text that Enter has just checked; the verification of the focus change that follows passes it. */
	private String provereniTekst;
	private boolean uProveri;

	/** The framework's own verifier: format, lookup, then the custom verifier. */
	private final InputVerifier pzVerifier = new InputVerifier()
	{
		@Override
		public boolean verify(JComponent input)
		{
			return proveri();
		}
	};

	protected PzFieldImpl()
	{
		// Text without a formatter must stay as typed when the focus leaves.
		setFocusLostBehavior(JFormattedTextField.PERSIST);
		// Escape would otherwise reset the text to the (unused) value of JFormattedTextField.
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "none");
	}

	@Override
	protected Document createDefaultModel()
	{
		return new Dokument();
	}

	/** The document: takes only what the field accepts and no more than maxLength characters. */
	private class Dokument extends PlainDocument
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
		{
			String tekst = skrati(str, 0);
			if (tekst != null && tekst.length() > 0)
			{
				super.insertString(offs, tekst, a);
			}
		}

		@Override
		public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException
		{
			super.replace(offset, length, skrati(text, length), attrs);
		}

		private String skrati(String str, int uklanja)
		{
			if (str == null)
			{
				return null;
			}
			String tekst = filtriraj(str);
			if (maxLength > 0)
			{
				int mesta = maxLength - (getLength() - uklanja);
				if (mesta <= 0)
				{
					return "";
				}
				if (tekst.length() > mesta)
				{
					tekst = tekst.substring(0, mesta);
				}
			}
			return tekst;
		}
	}

	/** Drops the characters this kind of field does not take. */
	protected String filtriraj(String unos)
	{
		return unos;
	}

	/** False when the text is not a valid value of this kind of field (a bad date or number). */
	protected boolean ispravanFormat()
	{
		return true;
	}

	/** The text that shows the given value. */
	protected String uTekst(Object val)
	{
		return val == null ? "" : val.toString();
	}

	public abstract Object getVal();

	public void setVal(Object val)
	{
		setText(uTekst(val));
	}

	protected boolean jePrazno()
	{
		return getText().trim().length() == 0;
	}

	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	/** A field that verifies its input must not stay empty and must hold a valid value. */
	public void setVerifyInput(boolean verifyInput)
	{
		this.verifyInput = verifyInput;
		if (verifyInput && getInputVerifier() == null)
		{
			super.setInputVerifier(pzVerifier);
		}
	}

	// ------------------------------------------------------------------ state

	public int getState()
	{
		return indikator != null ? indikator.getState() : state;
	}

	public void setState(int state)
	{
		this.state = state;
		if (indikator != null)
		{
			indikator.setState(state);
		}
	}

	public void setStateIndikator(PzFieldIndikator indikator)
	{
		this.indikator = indikator;
		// An indicator that already shows a state keeps it; otherwise it takes the field's.
		if (indikator != null && indikator.getState() == PzFieldIndikator.STATE_NONE)
		{
			indikator.setState(state);
		}
	}

	public void updateState()
	{
		if (!jePrazno())
		{
			setState(PzFieldIndikator.STATE_VALID);
		}
		else
		{
			setState(stanjePraznog());
		}
	}

	private int stanjePraznog()
	{
		if (verifyInput || (fkKlasa != null && fkObavezno))
		{
			return PzFieldIndikator.STATE_INVALID;
		}
		return fkKlasa != null ? PzFieldIndikator.STATE_OPTIONAL : PzFieldIndikator.STATE_NONE;
	}

	public boolean validateField()
	{
		if (!isEnabled() || !isEditable() || !isShowing())
		{
			return true;
		}
		int stanje = getState();
		if (stanje == PzFieldIndikator.STATE_INVALID)
		{
			return false;
		}
		if (stanje == PzFieldIndikator.STATE_NONE)
		{
			// Not checked yet (the user never left it): its verifier decides now.
			InputVerifier verifier = getInputVerifier();
			if (verifier != null && !verifier.verify(this))
			{
				return false;
			}
			if (!ispravanFormat() || (verifyInput && jePrazno()))
			{
				setState(PzFieldIndikator.STATE_INVALID);
				return false;
			}
		}
		return getState() != PzFieldIndikator.STATE_INVALID;
	}

	// ------------------------------------------------------------------ verification

	/**
	 * A verifier that runs after the framework's own checks (format and lookup). Its answer decides
	 * whether the focus may leave the field, and the state follows it.
	 */
	public void setCustomInputVerifier(InputVerifier verifier)
	{
		this.customInputVerifier = verifier;
		super.setInputVerifier(pzVerifier);
	}

	/** On a lookup field a verifier set this way runs after the lookup, like a custom verifier. */
	@Override
	public void setInputVerifier(InputVerifier verifier)
	{
		if (fkKlasa != null && verifier != pzVerifier)
		{
			setCustomInputVerifier(verifier);
			return;
		}
		super.setInputVerifier(verifier);
	}

	private boolean proveri()
	{
		if (uProveri || !isEditable() || !isEnabled())
		{
			return true;
		}
		if (provereniTekst != null)
		{
			boolean isti = provereniTekst.equals(getText());
			provereniTekst = null;
			if (isti)
			{
				return true;
			}
		}
		uProveri = true;
		try
		{
			if (!ispravanFormat())
			{
				setState(PzFieldIndikator.STATE_INVALID);
				return false;
			}
			if (fkKlasa != null && !proveriFK())
			{
				setState(PzFieldIndikator.STATE_INVALID);
				return false;
			}
			if (customInputVerifier != null && !customInputVerifier.verify(this))
			{
				setState(PzFieldIndikator.STATE_INVALID);
				return false;
			}
			setState(jePrazno() ? stanjePraznog() : PzFieldIndikator.STATE_VALID);
			return true;
		} finally
		{
			uProveri = false;
		}
	}

	// ------------------------------------------------------------------ lookup

	/**
	 * Makes this a lookup field.
	 *
	 * @param entityClass the entity whose key is typed into the field
	 * @param pickerClass the dialog that lists the entities for choosing
	 * @param obavezno whether the field must hold a key (an empty one then opens the picker)
	 * @param poruka the message when no entity has the typed key (null for the default one)
	 */
	public void setFKField(Class<? extends PzEntity> entityClass, Class<?> pickerClass, boolean obavezno, String poruka)
	{
		boolean prvi = fkKlasa == null;
		this.fkKlasa = entityClass;
		this.fkDijalog = pickerClass;
		this.fkObavezno = obavezno;
		this.fkPoruka = poruka;
		this.poslednjiKljuc = null;
		// A verifier the field already had now runs after the lookup.
		InputVerifier dosadasnji = getInputVerifier();
		if (dosadasnji != null && dosadasnji != pzVerifier && customInputVerifier == null)
		{
			customInputVerifier = dosadasnji;
		}
		super.setInputVerifier(pzVerifier);
		if (prvi)
		{
			addKeyListener(new KeyAdapter()
			{
				@Override
				public void keyPressed(KeyEvent e)
				{
					if (e.getKeyCode() == KeyEvent.VK_ENTER && fkKlasa != null && isEditable() && isEnabled())
					{
						if (jePrazno())
						{
							e.consume();
							if (izaberiIzDijaloga())
							{
								transferFocus();
							}
						}
						else if (proveri())
						{
							// Checked now, so the owner has the entity before other Enter listeners run.
							provereniTekst = getText();
							transferFocus();
						}
					}
				}
			});
		}
	}

	/** The extra parameter handed to the picker (e.g. the work unit whose articles it lists). */
	public void setParamToPass(Object paramToPass)
	{
		this.paramToPass = paramToPass;
	}

	/** Finds the entity of the typed key instead of a plain lookup by primary key. */
	public void setEntityChecker(PzEntityChecker entityChecker)
	{
		this.entityChecker = entityChecker;
	}

	private boolean proveriFK()
	{
		String kljuc = getText().trim();
		if (kljuc.length() == 0)
		{
			if (poslednjiKljuc != null)
			{
				poslednjiKljuc = null;
				javiVlasniku(null);
			}
			// Tabbing out of an empty mandatory field offers the picker; a mouse click elsewhere (e.g.
			// on a Cancel button) does not.
			if (fkObavezno && !(EventQueue.getCurrentEvent() instanceof MouseEvent))
			{
				izaberiIzDijaloga();
			}
			return true;
		}
		if (kljuc.equals(poslednjiKljuc))
		{
			return true;
		}
		PzEntity entitet = nadjiEntitet(kljuc);
		if (entitet == null)
		{
			poslednjiKljuc = null;
			javiVlasniku(null);
			PzSwingUtility.showErrorMessage(this, fkPoruka != null ? fkPoruka : "Ne postoji podatak sa šifrom " + kljuc + "!");
			return false;
		}
		javiVlasniku(entitet);
		poslednjiKljuc = getText().trim();
		return true;
	}

	private PzEntity nadjiEntitet(String kljuc)
	{
		try
		{
			if (entityChecker != null)
			{
				return entityChecker.getEntity();
			}
			return PzEntityManager.find(fkKlasa, kljuc);
		} catch (IllegalArgumentException e)
		{
			// A key that cannot be an id of this entity (e.g. letters for a numeric id).
			return null;
		} catch (Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
			return null;
		}
	}

	/** Opens the picker; a chosen entity goes to the owner, which fills the field. */
	private boolean izaberiIzDijaloga()
	{
		if (fkDijalog == null)
		{
			return false;
		}
		PzEntity izabran = otvoriDijalog();
		if (izabran == null)
		{
			return false;
		}
		javiVlasniku(izabran);
		poslednjiKljuc = getText().trim();
		setState(PzFieldIndikator.STATE_VALID);
		return true;
	}

	/** Shows the picker (a code list, PzDialogSifarnik) with paramToPass and returns the chosen entity, or null. */
	private PzEntity otvoriDijalog()
	{
		try
		{
			Object izabran = PzDialogSifarnik.izaberi(this, fkDijalog, paramToPass);
			return izabran instanceof PzEntity ? (PzEntity) izabran : null;
		} catch (Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
			return null;
		}
	}

	/** Calls setEntity(PzEntity, Component) of the nearest container that has it (the owner dialog). */
	private void javiVlasniku(PzEntity entitet)
	{
		for (Container c = getParent(); c != null; c = c.getParent())
		{
			try
			{
				Method m = c.getClass().getMethod("setEntity", PzEntity.class, Component.class);
				m.setAccessible(true);
				m.invoke(c, entitet, this);
				return;
			} catch (NoSuchMethodException e)
			{
				// not this one, try the next container
			} catch (java.lang.reflect.InvocationTargetException e)
			{
				Throwable uzrok = e.getCause();
				PzMysqlExceptionHandler.handle(this, uzrok instanceof Exception ? (Exception) uzrok : e);
				return;
			} catch (IllegalAccessException e)
			{
				PzMysqlExceptionHandler.handle(this, e);
				return;
			}
		}
	}
}
