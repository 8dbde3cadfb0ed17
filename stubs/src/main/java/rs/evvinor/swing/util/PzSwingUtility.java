package rs.evvinor.swing.util;

/** Stand-in for the host's PzSwingUtility: the framework's yes/no question and its message boxes. */
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class PzSwingUtility
{
	private static final String DA = "Da";
	private static final String NE = "Ne";

	private PzSwingUtility()
	{
	}

	/**
	 * Asks a yes/no question.
	 *
	 * @param podrazumevanoDa whether "Da" is the button chosen by Enter (otherwise "Ne")
	 * @return 0 for "Da", 1 for "Ne", -1 when the box is closed
	 */
	public static int daNeDijalog(Component roditelj, String poruka, String naslov, Icon ikona, boolean podrazumevanoDa)
	{
		Object[] opcije = { DA, NE };
		return JOptionPane.showOptionDialog(roditelj, poruka, naslov, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, ikona, opcije,
				podrazumevanoDa ? DA : NE);
	}

	public static void showErrorMessage(Component roditelj, String poruka)
	{
		JOptionPane.showMessageDialog(roditelj, poruka, "Greška", JOptionPane.ERROR_MESSAGE);
	}

	public static void showInformationMessage(Component roditelj, String poruka)
	{
		JOptionPane.showMessageDialog(roditelj, poruka, "Informacija", JOptionPane.INFORMATION_MESSAGE);
	}
}
