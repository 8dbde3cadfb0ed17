package rs.evvinor.sifarnici.gui.komintenti;

/**
 * Stand-in for the host's PzDialogLokacije: picks one of a customer's delivery locations, i.e.
 * its parameters (Komitentparameter) whose id contains LOKACIJA. The customer comes from the
 * session parameter "komitent"; the chosen parameter's value is put into the session under the
 * name held by the session parameter "parameter" ("lokacija" when none), or null when the user
 * cancels. The session flag "arhiva" needs no handling: this stand-in only picks, it never edits.
 */
import java.awt.Dimension;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Komitentparameter;
import rs.evvinor.sifarnici.gui.PzTabelaSifarnika;
import rs.evvinor.swing.PzDialog;

public class PzDialogLokacije extends PzDialog
{
	private static final long serialVersionUID = 1L;

	private final PzTabelaSifarnika tabela = new PzTabelaSifarnika(Komitentparameter.class);
	private final String kljuc;

	public PzDialogLokacije(PzDialog parent)
	{
		super(parent);
		setTitle("Izbor lokacije isporuke");
		setModal(true);
		setId("PzDialogLokacije");
		Object parametar = getSession().getParameter("parameter");
		kljuc = parametar != null ? parametar.toString() : "lokacija";
		getSession().putParameter(kljuc, null);
		Komitent komitent = (Komitent) getSession().getParameter("komitent");
		tabela.setAkcije(new Runnable()
		{
			public void run()
			{
				getSession().putParameter(kljuc, ((Komitentparameter) tabela.getOznaceni()).getValue());
				dispose();
			}
		}, new Runnable()
		{
			public void run()
			{
				dispose();
			}
		});
		setContentPane(tabela);
		setFirstComponentInFocus(tabela.getTabela());
		if (komitent != null)
		{
			setTitle("Izbor lokacije isporuke - " + komitent.getNaziv());
			EntityManager em = PzEntityManager.getEm();
			try
			{
				tabela.setRedovi(em.createQuery("SELECT p FROM Komitentparameter p WHERE p.id.sfrKomitent = :sfrKomitent"
						+ " AND p.id.idParameter LIKE '%LOKACIJA%'").setParameter("sfrKomitent", komitent.getSfrKomitent()).getResultList());
			} finally
			{
				em.close();
			}
		}
		setPreferredSize(new Dimension(640, 360));
		pack();
	}
}
