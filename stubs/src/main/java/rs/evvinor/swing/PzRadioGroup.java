package rs.evvinor.swing;

/**
 * Stand-in for the host's PzRadioGroup: a panel with one radio button per value (the button shows
 * the value's text, a PzChoice its label), exactly one of them selected (the first at the start).
 * Listeners hear every selection and deselection with the button's value.
 */
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;

public class PzRadioGroup<T> extends PzPanel
{
	private static final long serialVersionUID = 1L;

	private final List<T> vrednosti = new ArrayList<T>();
	private final List<JRadioButton> dugmad = new ArrayList<JRadioButton>();
	private final List<PzRadioGroupListener> slusaoci = new ArrayList<PzRadioGroupListener>();
	private ButtonGroup grupa = new ButtonGroup();

	public PzRadioGroup()
	{
		super();
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	}

	public PzRadioGroup(T[] vrednosti)
	{
		this();
		setValues(vrednosti);
	}

	public static <T> PzRadioGroup<T> create(T[] vrednosti)
	{
		return new PzRadioGroup<T>(vrednosti);
	}

	/** Replaces the buttons by one for each value; the first is selected. */
	public void setValues(T[] nove)
	{
		for (JRadioButton b : dugmad)
		{
			remove(b);
		}
		dugmad.clear();
		vrednosti.clear();
		grupa = new ButtonGroup();
		for (final T v : nove)
		{
			final JRadioButton dugme = new JRadioButton(v == null ? "" : v.toString());
			dugme.setOpaque(false);
			dugme.setEnabled(isEnabled());
			dugme.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					javi(v, e.getStateChange());
				}
			});
			grupa.add(dugme);
			dugmad.add(dugme);
			vrednosti.add(v);
			add(dugme);
		}
		if (!dugmad.isEmpty())
		{
			dugmad.get(0).setSelected(true);
		}
		revalidate();
		repaint();
	}

	private void javi(T vrednost, int promena)
	{
		PzRadioGroupEvent evt = new PzRadioGroupEvent(this, vrednost, promena);
		for (PzRadioGroupListener l : new ArrayList<PzRadioGroupListener>(slusaoci))
		{
			l.selectionChanged(evt);
		}
	}

	public void addRadioGroupListener(PzRadioGroupListener l)
	{
		slusaoci.add(l);
	}

	/** Lays the buttons out in a row (BoxLayout.X_AXIS) or a column (BoxLayout.Y_AXIS). */
	public void setLayoutAxis(int osa)
	{
		setLayout(new BoxLayout(this, osa));
		revalidate();
	}

	public T getSelectedValue()
	{
		int i = getSelectedIndex();
		return i < 0 ? null : vrednosti.get(i);
	}

	public void setSelectedValue(T vrednost)
	{
		int i = vrednosti.indexOf(vrednost);
		if (i >= 0)
		{
			setSelectedIndex(i);
		}
	}

	public int getSelectedIndex()
	{
		for (int i = 0; i < dugmad.size(); i++)
		{
			if (dugmad.get(i).isSelected())
			{
				return i;
			}
		}
		return -1;
	}

	public void setSelectedIndex(int indeks)
	{
		if (indeks >= 0 && indeks < dugmad.size())
		{
			dugmad.get(indeks).setSelected(true);
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		for (Component c : dugmad)
		{
			c.setEnabled(enabled);
		}
	}
}
