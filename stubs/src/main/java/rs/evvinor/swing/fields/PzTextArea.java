package rs.evvinor.swing.fields;

/** Stand-in for the host's PzTextArea: a multi-line text field (word wrap); getVal() is the text. */
import javax.swing.JTextArea;

public class PzTextArea extends JTextArea implements PzField
{
	private static final long serialVersionUID = 1L;

	private int state = PzFieldIndikator.STATE_NONE;
	private PzFieldIndikator indikator;

	public PzTextArea()
	{
		super();
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	public String getVal()
	{
		return getText();
	}

	public void setVal(Object val)
	{
		setText(val == null ? "" : val.toString());
	}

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
	}

	public boolean validateField()
	{
		if (!isEnabled() || !isEditable() || !isShowing())
		{
			return true;
		}
		int stanje = getState();
		if (stanje == PzFieldIndikator.STATE_NONE && getInputVerifier() != null)
		{
			return getInputVerifier().verify(this);
		}
		return stanje != PzFieldIndikator.STATE_INVALID;
	}

	public void updateState()
	{
		setState(getText().trim().length() > 0 ? PzFieldIndikator.STATE_VALID : PzFieldIndikator.STATE_NONE);
	}
}
