package rs.evvinor.swing;

/**
 * Stand-in for the host's PzButton: a JButton whose text may be split into lines with '|' and
 * which can be pressed with a keyboard shortcut given as text ("ctrl+w", "ALT+F5", "delete", "f3").
 * The shortcut works anywhere in the button's window, but only while the button is showing and
 * enabled.
 */
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class PzButton extends JButton
{
	private static final long serialVersionUID = 1L;

	private static final String SHORTCUT_AKCIJA = "pzShortcut";

	private KeyStroke shortcut;

	public PzButton()
	{
		super();
	}

	public PzButton(String text)
	{
		super();
		setText(text);
	}

	/** '|' in the text starts a new line. */
	@Override
	public void setText(String text)
	{
		if (text != null && text.indexOf('|') >= 0 && !text.startsWith("<html>"))
		{
			StringBuilder sb = new StringBuilder("<html><center>");
			String[] redovi = text.split("\\|", -1);
			for (int i = 0; i < redovi.length; i++)
			{
				if (i > 0)
					sb.append("<br>");
				sb.append(redovi[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			}
			sb.append("</center></html>");
			text = sb.toString();
		}
		super.setText(text);
	}

	/**
	 * Binds the key combination, written as modifiers and a key joined with '+' in any case
	 * ("ctrl+w", "ALT+F5", "delete"), to a click on this button.
	 */
	public void setShortcut(String tekst)
	{
		KeyStroke ks = parseKeyStroke(tekst);
		if (ks == null)
			throw new IllegalArgumentException("Neispravna prečica: " + tekst);
		if (shortcut != null)
			getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(shortcut);
		shortcut = ks;
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, SHORTCUT_AKCIJA);
		getActionMap().put(SHORTCUT_AKCIJA, new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isEnabled()
			{
				return PzButton.this.isShowing() && PzButton.this.isEnabled();
			}

			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (isEnabled())
					doClick();
			}
		});
	}

	static KeyStroke parseKeyStroke(String tekst)
	{
		if (tekst == null)
			return null;
		String[] delovi = tekst.trim().split("\\s*\\+\\s*");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < delovi.length - 1; i++)
		{
			String mod = delovi[i].toLowerCase();
			if (mod.equals("control"))
				mod = "ctrl";
			sb.append(mod).append(' ');
		}
		sb.append("pressed ").append(delovi[delovi.length - 1].toUpperCase().replace("BACKSPACE", "BACK_SPACE"));
		return KeyStroke.getKeyStroke(sb.toString());
	}
}
