package rs.evvinor.analitike.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikaldokument;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;

/**
 * Stand-in for the host's analytics utility: the article card (kartica artikla) of one article in
 * one working unit, read from the general item rows (Artikaldokument) of the unit's archived
 * documents, oldest first: a storno document or a row whose kind of change starts with "U" is an
 * entry (ulaz), any other row an issue (izlaz); documents without stock effect (pro forma,
 * advance invoices, leveling) are left out. The current stock row is shown above the movements.
 */
public class AnalitikaUtil
{
	/** Document types that move no goods. */
	private static final String[] BEZ_PROMETA = { "PROFAKTURA", "AVANSNI_RACUN", "NIVELACIJA" };

	/** Shows the card modally; datumOd (may be null) leaves out documents before that date. */
	public static void karticaArtikla(Component parent, Artikal artikal, Radnajedinica rj, Date datumOd)
	{
		if (artikal == null || rj == null)
			throw new IllegalArgumentException("Kartica artikla tra\u017ei artikal i radnu jedinicu");
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Datum", "Dokument", "Oznaka", "Komitent", "Ulaz", "Izlaz", "Cena",
				"Saldo" }, 0)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
		double stanjeKolicina = 0;
		double ulaz = 0, izlaz = 0;
		EntityManager em = PzEntityManager.getEm();
		try
		{
			StringBuilder jpql = new StringBuilder("SELECT ad FROM Artikaldokument ad WHERE ad.id.sfrProizvod = :sfr")
					.append(" AND ad.dokument.radnajedinica = :rj AND ad.dokument.arhiviran = 1")
					.append(" AND ad.dokument.tip NOT IN :bezPrometa");
			if (datumOd != null)
				jpql.append(" AND ad.dokument.datum >= :datumOd");
			jpql.append(" ORDER BY ad.dokument.datum, ad.dokument.idDok, ad.id.rBroj");
			TypedQuery<Artikaldokument> q = em.createQuery(jpql.toString(), Artikaldokument.class);
			q.setParameter("sfr", artikal.getSfrProizvod());
			q.setParameter("rj", rj);
			q.setParameter("bezPrometa", java.util.Arrays.asList(BEZ_PROMETA));
			if (datumOd != null)
				q.setParameter("datumOd", datumOd);
			List<Artikaldokument> redovi = q.getResultList();

			Stanje s = em.find(Stanje.class, new StanjePK(artikal.getSfrProizvod(), rj));
			if (s != null)
				stanjeKolicina = s.getKolicina();

			SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
			double saldo = 0;
			for (Artikaldokument ad : redovi)
			{
				Dokument d = ad.getDokument();
				boolean jeUlaz = d.getStorno() == 1 || (ad.getVrstaPromene() != null && ad.getVrstaPromene().toUpperCase().startsWith("U"));
				double kol = Math.abs(ad.getKolicina());
				if (jeUlaz)
				{
					ulaz += kol;
					saldo += kol;
				} else
				{
					izlaz += kol;
					saldo -= kol;
				}
				model.addRow(new Object[] { d.getDatum() == null ? "" : df.format(d.getDatum()), d.getTip(), d.getOznDokumenta(),
						d.getKomitent() == null ? "" : d.getKomitent().getNaziv(), jeUlaz ? kol : null, jeUlaz ? null : kol,
						ad.getCena() == null ? BigDecimal.ZERO : ad.getCena(), saldo });
			}
		} finally
		{
			em.close();
		}
		model.addRow(new Object[] { "", "UKUPNO", "", "", ulaz, izlaz, null, ulaz - izlaz });

		Window vlasnik = parent == null ? null : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		final JDialog d = new JDialog(vlasnik, "Kartica artikla " + artikal.getSfrProizvod(), Dialog.ModalityType.APPLICATION_MODAL);
		JLabel zaglavlje = new JLabel("<html><b>" + artikal.getSfrProizvod() + " " + (artikal.getNaziv() == null ? "" : artikal.getNaziv())
				+ "</b> (" + (artikal.getJedMere() == null ? "" : artikal.getJedMere()) + ")<br>Radna jedinica: "
				+ (rj.getNaziv() == null ? "" : rj.getNaziv()) + "<br>Trenutno stanje: " + stanjeKolicina + "</html>");
		zaglavlje.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		JTable tabela = new JTable(model);
		JButton zatvori = new JButton("Zatvori");
		zatvori.addActionListener(e -> d.dispose());
		JPanel dugmad = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		dugmad.add(zatvori);
		d.getContentPane().add(zaglavlje, BorderLayout.NORTH);
		d.getContentPane().add(new JScrollPane(tabela), BorderLayout.CENTER);
		d.getContentPane().add(dugmad, BorderLayout.SOUTH);
		d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		d.setSize(820, 480);
		d.setLocationRelativeTo(vlasnik);
		d.setVisible(true);
	}
}
