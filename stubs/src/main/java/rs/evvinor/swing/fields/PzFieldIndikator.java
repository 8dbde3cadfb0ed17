package rs.evvinor.swing.fields;

/**
 * Stand-in for the host's PzFieldIndikator: a small round mark beside a field that shows the field's
 * state (green valid, red invalid, grey optional, nothing while undecided).
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;

public class PzFieldIndikator extends JLabel
{
	private static final long serialVersionUID = 1L;

	static final int STATE_NONE = 0;
	public static final int STATE_VALID = 1;
	public static final int STATE_INVALID = 2;
	public static final int STATE_OPTIONAL = 3;

	private static final int VELICINA = 12;

	private int state = STATE_NONE;

	public PzFieldIndikator()
	{
		setIcon(new Icon()
		{
			public void paintIcon(Component c, Graphics g, int x, int y)
			{
				Color boja = boja();
				if (boja == null)
				{
					return;
				}
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				if (!c.isEnabled())
				{
					boja = Color.LIGHT_GRAY;
				}
				g2.setColor(boja);
				g2.fillOval(x + 1, y + 1, VELICINA - 2, VELICINA - 2);
				g2.setColor(boja.darker());
				g2.drawOval(x + 1, y + 1, VELICINA - 2, VELICINA - 2);
				g2.dispose();
			}

			public int getIconWidth()
			{
				return VELICINA;
			}

			public int getIconHeight()
			{
				return VELICINA;
			}
		});
		setPreferredSize(new Dimension(VELICINA + 2, VELICINA + 2));
		setMinimumSize(getPreferredSize());
	}

	private Color boja()
	{
		switch (state)
		{
			case STATE_VALID:
				return new Color(0, 170, 0);
			case STATE_INVALID:
				return new Color(220, 0, 0);
			case STATE_OPTIONAL:
				return Color.GRAY;
			default:
				return null;
		}
	}

	public void setState(int state)
	{
		this.state = state;
		setToolTipText(state == STATE_INVALID ? "Neispravan unos" : state == STATE_VALID ? "Ispravan unos" : null);
		repaint();
	}

	public int getState()
	{
		return state;
	}
}
