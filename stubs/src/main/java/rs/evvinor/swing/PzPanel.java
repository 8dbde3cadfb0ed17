package rs.evvinor.swing;

/**
 * Stand-in for the host's PzPanel: a JPanel that can paint a gradient background and that checks
 * and refreshes the framework's input fields (PzField) it contains, at any depth.
 */
import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.util.PzGradient;

public class PzPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/** The gradient runs from the bottom (start colour) to the top (end colour). */
	public static final int GRADIENT_SOUTH_NORTH = 1;
	/** The gradient runs from the left (start colour) to the right (end colour). */
	public static final int GRADIENT_WEST_EAST = 2;

	private boolean paintGradient;
	private PzGradient gradient;

	public PzPanel()
	{
		super();
	}

	public PzPanel(boolean isDoubleBuffered)
	{
		super(isDoubleBuffered);
	}

	public void setPaintGradient(boolean paintGradient)
	{
		this.paintGradient = paintGradient;
		repaint();
	}

	public void setGradient(PzGradient gradient)
	{
		this.gradient = gradient;
		repaint();
	}

	public void setGradient(Color pocetnaBoja, Color krajnjaBoja, int smer)
	{
		setGradient(new PzGradient(pocetnaBoja, krajnjaBoja, smer));
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		if (paintGradient && gradient != null)
		{
			Graphics2D g2 = (Graphics2D) g.create();
			try
			{
				g2.setPaint(gradient.getPaint(getWidth(), getHeight()));
				g2.fillRect(0, 0, getWidth(), getHeight());
			}
			finally
			{
				g2.dispose();
			}
		}
		else
		{
			super.paintComponent(g);
		}
	}

	/** With true, Enter moves the focus to the next component, like Tab, inside this panel. */
	public void setTransferFocusOnEnter(boolean transfer)
	{
		Set<AWTKeyStroke> kljucevi = new HashSet<AWTKeyStroke>(getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		if (transfer)
			kljucevi.add(enter);
		else
			kljucevi.remove(enter);
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, kljucevi);
	}

	/** Sets the state indicators of all fields after the program filled them. */
	public void updateAllFieldsState()
	{
		for (PzField polje : getFields())
			polje.updateState();
	}

	/**
	 * Checks the fields in their order on the panel and stops at the first one that is not
	 * valid, which gets the focus; with prikaziPoruku the user is told so.
	 */
	public boolean validateForm(boolean prikaziPoruku)
	{
		for (PzField polje : getFields())
		{
			if (!polje.validateField())
			{
				if (prikaziPoruku)
				{
					JOptionPane.showMessageDialog(this, "Niste ispravno popunili sva polja!", "Informacija",
							JOptionPane.INFORMATION_MESSAGE);
				}
				if (polje instanceof Component)
					((Component) polje).requestFocusInWindow();
				return false;
			}
		}
		return true;
	}

	private List<PzField> getFields()
	{
		List<PzField> polja = new ArrayList<PzField>();
		skupiPolja(this, polja);
		return polja;
	}

	private static void skupiPolja(Container c, List<PzField> polja)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof PzField)
				polja.add((PzField) k);
			else if (k instanceof Container)
				skupiPolja((Container) k, polja);
		}
	}
}
