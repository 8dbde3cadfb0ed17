package rs.evvinor.core.services;

/**
 * Stand-in for the host's posting service (NZK_SERVICE, nalog za knjiženje). run() takes
 * NZK_DOKUMENT (an archived sales document) and NZK_PARENT_DIALOG. It builds the posting of the
 * document (customer 2040 debit for the total; revenue 6040 for goods or 6140 for services and
 * VAT 4700 credit for the PDV rows; negated for a storno), shows it and, when the user confirms,
 * stores its lines (Stavkanzk) under the next order number (Id_gen NALOG_ID) and marks the document
 * and its header row as posted (proknjizen = 1). Returns true when posted.
 */

import java.awt.Component;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.commons.PzIdGen;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.OsnovaDokumenta;
import rs.evvinor.db.entity.Stavkanzk;
import rs.evvinor.db.entity.StavkanzkPK;
import rs.evvinor.globals.TipDokumentConfig;

public class NzkService implements PzGenericService
{
	@Override
	public Object run(Map<Object, Object> parametri) throws Exception
	{
		Component parent = (Component) parametri.get("NZK_PARENT_DIALOG");
		Object izabran = parametri.get("NZK_DOKUMENT");
		if (!(izabran instanceof PzDokument))
		{
			JOptionPane.showMessageDialog(parent, "Izaberite dokument za knjiženje!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
			return Boolean.FALSE;
		}
		PzDokument izbor = (PzDokument) izabran;
		EntityManager em = PzEntityManager.getEm();
		try
		{
			PzDokument dok = em.find(izbor.getClass(), izbor.getIdDok());
			Dokument zaglavlje = em.find(Dokument.class, izbor.getIdDok());
			if (dok == null || dok.getArhiviran() != 1)
			{
				JOptionPane.showMessageDialog(parent, "Dokument nije arhiviran i ne može se proknjižiti!", "Informacija",
						JOptionPane.INFORMATION_MESSAGE);
				return Boolean.FALSE;
			}
			if (zaglavlje != null && zaglavlje.getProknjizen() == 1)
			{
				JOptionPane.showMessageDialog(parent, "Dokument " + dok.getOznDokumenta() + " je već proknjižen!", "Informacija",
						JOptionPane.INFORMATION_MESSAGE);
				return Boolean.FALSE;
			}

			BigDecimal znak = dok.getStorno() == 1 ? BigDecimal.ONE.negate() : BigDecimal.ONE;
			BigDecimal iznos = dok.getIznos() == null ? BigDecimal.ZERO : dok.getIznos();
			BigDecimal porez = BigDecimal.ZERO;
			for (PzTaksaDokument taksa : dok.getTaksadokuments())
			{
				if (taksa.getIznos() != null && "PDV".equals(taksa.getVrsta()))
				{
					porez = porez.add(taksa.getIznos());
				}
			}
			iznos = iznos.multiply(znak).setScale(2, RoundingMode.HALF_UP);
			porez = porez.multiply(znak).setScale(2, RoundingMode.HALF_UP);
			BigDecimal prihod = iznos.subtract(porez);
			boolean usluge = TipDokumentConfig.get().FAKTURA_USLUGA.equals(dok.getTip());
			String komitent = dok.getKomitent() == null ? "" : dok.getKomitent().getSfrKomitent();

			Object[][] stavke = {
					{ "2040", "Kupci u zemlji " + komitent, iznos.toPlainString(), "" },
					{ usluge ? "6140" : "6040", usluge ? "Prihodi od prodaje usluga" : "Prihodi od prodaje robe", "", prihod.toPlainString() },
					{ "4700", "Obaveze za PDV", "", porez.toPlainString() } };
			JTable tabela = new JTable(stavke, new String[] { "Konto", "Opis", "Duguje", "Potražuje" });
			tabela.setEnabled(false);
			JScrollPane sp = new JScrollPane(tabela);
			sp.setPreferredSize(new Dimension(520, 90));
			int odgovor = JOptionPane.showConfirmDialog(parent, new Object[] { "Nalog za knjiženje dokumenta " + dok.getTip() + " "
					+ dok.getOznDokumenta() + ":", sp, "Da li želite da proknjižite dokument?" }, "Knjiženje", JOptionPane.YES_NO_OPTION);
			if (odgovor != JOptionPane.YES_OPTION)
			{
				return Boolean.FALSE;
			}

			em.getTransaction().begin();
			int idNalog = PzIdGen.getNextId("NALOG_ID", 1, em).getIdVal();
			BigDecimal[][] iznosi = { { iznos, BigDecimal.ZERO }, { BigDecimal.ZERO, prihod }, { BigDecimal.ZERO, porez } };
			for (int i = 0; i < stavke.length; i++)
			{
				em.persist(new Stavkanzk(new StavkanzkPK(idNalog, i + 1), dok.getOznDokumenta(), (String) stavke[i][0], (String) stavke[i][1],
						iznosi[i][0], iznosi[i][1]));
			}
			if (zaglavlje != null)
			{
				zaglavlje.setProknjizen((short) 1);
			}
			if (dok instanceof OsnovaDokumenta)
			{
				((OsnovaDokumenta) dok).setProknjizen((short) 1);
			}
			em.getTransaction().commit();
			JOptionPane.showMessageDialog(parent, "Dokument " + dok.getOznDokumenta() + " je proknjižen.", "Informacija",
					JOptionPane.INFORMATION_MESSAGE);
			return Boolean.TRUE;
		}
		finally
		{
			if (em.getTransaction().isActive())
			{
				em.getTransaction().rollback();
			}
			em.close();
		}
	}
}
