package rs.evvinor.swing.fields;

/**
 * Stand-in for the host's PzDoubleField: a decimal-number field shown through a DecimalFormat;
 * getVal() is a Double (0 when empty), getBigDecimal() the same as BigDecimal. A value set by the
 * program is kept exactly, even when the format shows fewer decimals.
 */
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.SwingUtilities;

public class PzDoubleField extends PzFieldImpl
{
	private static final long serialVersionUID = 1L;

	private DecimalFormat format = new DecimalFormat("#,##0.00");
	private int maxCelih;
	private int maxDecimala = -1;
	/** The value last set by the program and the text that showed it. */
	private Double vrednost;
	private String tekstVrednosti;

	public PzDoubleField()
	{
		super();
		setHorizontalAlignment(RIGHT);
		addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						selectAll();
					}
				});
			}

			@Override
			public void focusLost(FocusEvent e)
			{
				// A typed number is shown again in the field's format.
				if (isEditable() && !jePrazno() && !getText().equals(tekstVrednosti))
				{
					Double broj = procitaj(getText());
					if (broj != null)
					{
						setVal(broj);
					}
				}
			}
		});
	}

	public void setDecimalFormat(DecimalFormat format)
	{
		Double staro = jePrazno() ? null : getVal();
		this.format = format;
		if (staro != null)
		{
			setVal(staro);
		}
	}

	/** At most celih digits before and decimala digits after the decimal point. */
	public void setLimit(int celih, int decimala)
	{
		this.maxCelih = celih;
		this.maxDecimala = decimala;
	}

	@Override
	protected String filtriraj(String unos)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : unos.toCharArray())
		{
			if (Character.isDigit(c) || c == '-' || c == '.' || c == ',' || c == '\'' || Character.isSpaceChar(c))
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The number in the text, or null when it is not one. Either '.' or ',' may separate the
	 * decimals: with both, the last one does; a single one does too, unless it is the format's
	 * grouping separator followed by exactly three digits ("1.234" in a format grouping with '.').
	 */
	private Double procitaj(String tekst)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : tekst.toCharArray())
		{
			if (!Character.isSpaceChar(c) && c != '\'')
			{
				sb.append(c);
			}
		}
		String t = sb.toString();
		if (t.length() == 0)
		{
			return null;
		}
		int tacka = t.lastIndexOf('.');
		int zarez = t.lastIndexOf(',');
		int decimalni = -1;
		if (tacka >= 0 && zarez >= 0)
		{
			decimalni = Math.max(tacka, zarez);
		}
		else if (tacka >= 0 || zarez >= 0)
		{
			int poz = Math.max(tacka, zarez);
			char znak = t.charAt(poz);
			boolean jedan = t.indexOf(znak) == poz;
			boolean grupa = znak == format.getDecimalFormatSymbols().getGroupingSeparator() && t.length() - poz - 1 == 3;
			decimalni = jedan && !grupa ? poz : -1;
		}
		StringBuilder broj = new StringBuilder();
		for (int i = 0; i < t.length(); i++)
		{
			char c = t.charAt(i);
			if (i == decimalni)
			{
				broj.append('.');
			}
			else if (c != '.' && c != ',')
			{
				broj.append(c);
			}
		}
		try
		{
			return Double.valueOf(broj.toString());
		} catch (NumberFormatException e)
		{
			return null;
		}
	}

	@Override
	protected boolean ispravanFormat()
	{
		if (jePrazno() || getText().equals(tekstVrednosti))
		{
			return true;
		}
		Double broj = procitaj(getText());
		if (broj == null)
		{
			return false;
		}
		BigDecimal bd = BigDecimal.valueOf(Math.abs(broj)).stripTrailingZeros();
		if (maxDecimala >= 0 && Math.max(bd.scale(), 0) > maxDecimala)
		{
			return false;
		}
		if (maxCelih > 0 && bd.setScale(0, java.math.RoundingMode.DOWN).toPlainString().length() > maxCelih)
		{
			return false;
		}
		return true;
	}

	@Override
	public void setVal(Object val)
	{
		Double broj = null;
		if (val instanceof Number)
		{
			broj = ((Number) val).doubleValue();
		}
		else if (val != null)
		{
			broj = procitaj(val.toString());
		}
		if (broj == null)
		{
			vrednost = null;
			tekstVrednosti = null;
			setText("");
			return;
		}
		String tekst = format.format(broj);
		setText(tekst);
		vrednost = broj;
		tekstVrednosti = getText();
	}

	@Override
	public Double getVal()
	{
		String tekst = getText();
		if (vrednost != null && tekst.equals(tekstVrednosti))
		{
			return vrednost;
		}
		Double broj = procitaj(tekst);
		return broj == null ? Double.valueOf(0) : broj;
	}

	public BigDecimal getBigDecimal()
	{
		return BigDecimal.valueOf(getVal());
	}
}
