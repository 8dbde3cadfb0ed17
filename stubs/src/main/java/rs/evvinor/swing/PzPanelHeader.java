package rs.evvinor.swing;

/**
 * Stand-in for the host's PzPanelHeader: the header strip of a dialog with a bold title, an
 * optional line of text under it and an icon on the right.
 */
import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PzPanelHeader extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JLabel lblNaslov = new JLabel();
	private final JLabel lblTekst = new JLabel();
	private final JLabel lblIkona = new JLabel();

	public PzPanelHeader()
	{
		super(new BorderLayout(10, 0));
		setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		lblNaslov.setFont(lblNaslov.getFont().deriveFont(Font.BOLD, lblNaslov.getFont().getSize2D() + 4f));
		JPanel tekstovi = new JPanel(new BorderLayout());
		tekstovi.setOpaque(false);
		tekstovi.add(lblNaslov, BorderLayout.NORTH);
		tekstovi.add(lblTekst, BorderLayout.CENTER);
		add(tekstovi, BorderLayout.CENTER);
		add(lblIkona, BorderLayout.EAST);
	}

	public void setTitle(String naslov)
	{
		lblNaslov.setText(naslov);
	}

	/** The line of text under the title. */
	public void setText(String tekst)
	{
		lblTekst.setText(tekst);
	}

	public void setIcon(Icon ikona)
	{
		lblIkona.setIcon(ikona);
	}
}
