package rs.evvinor.swing.util;

/**
 * Stand-in for the host's PzGradient: the two colours and the direction (one of the
 * PzPanel.GRADIENT_* constants) of a panel's background gradient, and the paint for a given size.
 */
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;

import rs.evvinor.swing.PzPanel;

public class PzGradient
{
	/** The gradient of dialogs that get none from their caller. */
	public static final PzGradient DEFAULT_GRADIENT = new PzGradient(new Color(89, 147, 229), Color.WHITE, PzPanel.GRADIENT_SOUTH_NORTH);

	private final Color pocetnaBoja;
	private final Color krajnjaBoja;
	private final int smer;

	/**
	 * @param pocetnaBoja the colour where the gradient starts (the south side for GRADIENT_SOUTH_NORTH,
	 *            the west side for GRADIENT_WEST_EAST)
	 * @param krajnjaBoja the colour where it ends
	 * @param smer one of the PzPanel.GRADIENT_* constants
	 */
	public PzGradient(Color pocetnaBoja, Color krajnjaBoja, int smer)
	{
		this.pocetnaBoja = pocetnaBoja;
		this.krajnjaBoja = krajnjaBoja;
		this.smer = smer;
	}

	public Color getPocetnaBoja()
	{
		return pocetnaBoja;
	}

	public Color getKrajnjaBoja()
	{
		return krajnjaBoja;
	}

	public int getSmer()
	{
		return smer;
	}

	/** The paint that fills an area of the given size with this gradient. */
	public Paint getPaint(int sirina, int visina)
	{
		if (smer == PzPanel.GRADIENT_WEST_EAST)
		{
			return new GradientPaint(0, 0, pocetnaBoja, sirina, 0, krajnjaBoja);
		}
		if (smer == PzPanel.GRADIENT_SOUTH_NORTH)
		{
			return new GradientPaint(0, visina, pocetnaBoja, 0, 0, krajnjaBoja);
		}
		// Any other direction runs from the top down.
		return new GradientPaint(0, 0, pocetnaBoja, 0, visina, krajnjaBoja);
	}
}
