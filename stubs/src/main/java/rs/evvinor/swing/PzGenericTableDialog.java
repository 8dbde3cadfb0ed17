package rs.evvinor.swing;

/**
 * Stand-in for the host's PzGenericTableDialog: a modal dialog that lists entities in a PzTable
 * (columns from the given filter) under a message and returns the row the user picks with Enter,
 * a double click or Izaberi; null when the dialog is closed without a pick.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;

public class PzGenericTableDialog extends PzDialog
{
	private static final long serialVersionUID = 1L;

	private final PzTable tabela = new PzTable();
	private PzEntity izabran;

	@SuppressWarnings("unchecked")
	private PzGenericTableDialog(PzDialog parent, Class<?> klasa, List<? extends PzEntity> data, String naslov, String poruka,
			PzEntityFilter filter)
	{
		super(parent);
		setTitle(naslov);
		setModal(true);
		setRestorable(false);
		PzPanelHeader header = new PzPanelHeader();
		header.setTitle(naslov);
		header.setText(poruka);
		getContentPane().add(header, BorderLayout.NORTH);

		if (filter != null)
			tabela.setFilter(filter);
		tabela.setData(data, (Class<? extends PzEntity>) klasa);
		tabela.setName("tabela");
		tabela.setEnterAction(new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				izaberi();
			}
		});
		JScrollPane sp = new JScrollPane(tabela);
		sp.setPreferredSize(new Dimension(500, 250));
		getContentPane().add(sp, BorderLayout.CENTER);

		JPanel dugmad = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		PzButton btnIzaberi = new PzButton("Izaberi");
		btnIzaberi.setName("izaberi");
		btnIzaberi.addActionListener(e -> izaberi());
		PzButton btnOdustani = new PzButton("Odustani");
		btnOdustani.setName("odustani");
		btnOdustani.addActionListener(e -> dispose());
		dugmad.add(btnIzaberi);
		dugmad.add(btnOdustani);
		getContentPane().add(dugmad, BorderLayout.SOUTH);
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
		if (tabela.getRowCount() > 0)
			tabela.setRowSelectionInterval(0, 0);
		setFirstComponentInFocus(tabela);
		pack();
		setLocationRelativeTo(parent);
	}

	private void izaberi()
	{
		izabran = tabela.getSelectedEntity();
		if (izabran != null)
			dispose();
	}

	/** Shows the entities and returns the one picked, or null. */
	public static PzEntity showDialog(PzDialog parent, Class<?> klasa, List<? extends PzEntity> data, String naslov, String poruka,
			PzEntityFilter filter)
	{
		PzGenericTableDialog dlg = new PzGenericTableDialog(parent, klasa, data, naslov, poruka, filter);
		dlg.setVisible(true);
		return dlg.izabran;
	}
}
