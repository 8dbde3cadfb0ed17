package rs.evvinor.swing;

/**
 * Stand-in for the host's PzWorkerDialog: the small "please wait" window shown over a dialog while
 * a background job runs, with a message and a progress bar (running without an end until the job
 * gives its size). There is one at a time; it is shown without blocking the caller.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class PzWorkerDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private static PzWorkerDialog instanca;

	private final JProgressBar progres = new JProgressBar();

	private PzWorkerDialog(Window vlasnik, String poruka)
	{
		super(vlasnik);
		setUndecorated(true);
		setFocusableWindowState(false);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
				BorderFactory.createEmptyBorder(12, 16, 12, 16)));
		panel.add(new JLabel(poruka), BorderLayout.CENTER);
		progres.setIndeterminate(true);
		panel.add(progres, BorderLayout.SOUTH);
		getContentPane().add(panel);
		pack();
		setLocationRelativeTo(vlasnik);
	}

	/** Shows the message over the given component's window, replacing a window already shown. */
	public static void showStatus(String poruka, Component roditelj)
	{
		final PzWorkerDialog stari = instanca;
		Window vlasnik = roditelj == null ? null
				: roditelj instanceof Window ? (Window) roditelj : SwingUtilities.getWindowAncestor(roditelj);
		final PzWorkerDialog novi = new PzWorkerDialog(vlasnik, poruka);
		instanca = novi;
		naEdt(new Runnable()
		{
			public void run()
			{
				if (stari != null)
					stari.dispose();
				if (instanca == novi)
					novi.setVisible(true);
			}
		});
	}

	/** Closes the window shown by showStatus, if any. */
	public static void hideStatus()
	{
		final PzWorkerDialog stari = instanca;
		instanca = null;
		if (stari != null)
		{
			naEdt(new Runnable()
			{
				public void run()
				{
					stari.dispose();
				}
			});
		}
	}

	/** The window shown now (null when none is). */
	public static PzWorkerDialog getDialogInstance()
	{
		return instanca;
	}

	/** Gives the job's size: the bar runs from min to max. */
	public void setProgresSize(final int min, final int max)
	{
		naEdt(new Runnable()
		{
			public void run()
			{
				progres.setIndeterminate(false);
				progres.setMinimum(min);
				progres.setMaximum(max);
				progres.setValue(min);
				progres.setStringPainted(true);
			}
		});
	}

	/** Moves the bar on by the given number of steps. */
	public void incProgress(final int koraci)
	{
		naEdt(new Runnable()
		{
			public void run()
			{
				progres.setValue(progres.getValue() + koraci);
			}
		});
	}

	private static void naEdt(Runnable r)
	{
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}
}
