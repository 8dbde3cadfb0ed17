package rs.evvinor.swing;

/**
 * Stand-in for the host's PzDialogChoice: a small modal dialog that offers a button for each
 * choice and returns the value of the one pressed, or null when the dialog is closed (Escape,
 * Odustani or the window's close button).
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class PzDialogChoice extends PzDialog
{
	private static final long serialVersionUID = 1L;

	private Object izbor;

	private PzDialogChoice(PzDialog parent, PzChoice[] choices, String naslov)
	{
		super(parent);
		setTitle(naslov);
		setModal(true);
		setRestorable(false);
		JPanel dugmad = new JPanel(new GridLayout(0, 1, 0, 5));
		dugmad.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		for (final PzChoice c : choices)
		{
			PzButton b = new PzButton(c.getLabel());
			b.setName(String.valueOf(c.getValue()));
			b.addActionListener(e -> {
				izbor = c.getValue();
				dispose();
			});
			dugmad.add(b);
		}
		PzButton odustani = new PzButton("Odustani");
		odustani.setName("odustani");
		odustani.addActionListener(e -> dispose());
		dugmad.add(odustani);
		getContentPane().add(dugmad, BorderLayout.CENTER);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "odustani");
		getRootPane().getActionMap().put("odustani", new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		pack();
		setLocationRelativeTo(parent);
	}

	/** Shows the choices and returns the value of the chosen one, or null. */
	public static Object showPzDialogChoice(PzDialog parent, PzChoice[] choices, String naslov)
	{
		PzDialogChoice dlg = new PzDialogChoice(parent, choices, naslov);
		dlg.setVisible(true);
		return dlg.izbor;
	}
}
