package rs.evvinor.sifarnici.util;

/**
 * Stand-in for the host's UpitUPodatke: shows the data of the customer held in the session
 * parameter "komitent" (its fields read from the database row) together with its debt, the
 * overdue part of the debt and the remainder of its advances.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.sifarnici.gui.PzTabelaSifarnika;
import rs.evvinor.swing.PzDialog;

public class UpitUPodatke extends PzDialog
{
	private static final long serialVersionUID = 1L;

	public UpitUPodatke(PzDialog parent)
	{
		super(parent);
		setModal(true);
		setId("UpitUPodatke");
		Komitent komitent = (Komitent) getSession().getParameter("komitent");
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Podatak", "Vrednost" }, 0)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
		if (komitent != null)
		{
			// fresh from the database, as the host's inquiry shows it
			Komitent k = PzEntityManager.find(Komitent.class, komitent.getSfrKomitent());
			if (k != null)
			{
				komitent = k;
			}
			setTitle("Podaci komitenta - " + komitent.getNaziv());
			for (Map.Entry<String, Object> e : PzTabelaSifarnika.vrednosti(komitent).entrySet())
			{
				model.addRow(new Object[] { e.getKey(), e.getValue() });
			}
			model.addRow(new Object[] { "Ukupan dug", KomitentPrometUtility.getUkupanDug(komitent, true) });
			model.addRow(new Object[] { "Dug van valute", KomitentPrometUtility.getIznosVanValute(komitent, true) });
			model.addRow(new Object[] { "Ostatak avansa", KomitentPrometUtility.getOstatakAvansaKupci(komitent.getSfrKomitent()) });
		}
		JTable tabela = new JTable(model);
		tabela.setName("tabela");
		JButton btnOk = new JButton("Zatvori");
		btnOk.setName("btnOk");
		btnOk.setActionCommand("zatvori");
		btnOk.addActionListener(this);
		JPanel plDugmad = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		plDugmad.add(btnOk);
		JPanel plGlavni = new JPanel(new BorderLayout());
		plGlavni.add(new JScrollPane(tabela), BorderLayout.CENTER);
		plGlavni.add(plDugmad, BorderLayout.SOUTH);
		setContentPane(plGlavni);
		getRootPane().setDefaultButton(btnOk);
		setPreferredSize(new Dimension(520, 480));
		pack();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if ("zatvori".equals(e.getActionCommand()))
		{
			dispose();
		}
	}
}
