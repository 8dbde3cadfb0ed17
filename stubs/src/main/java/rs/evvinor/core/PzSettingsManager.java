package rs.evvinor.core;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Parameter;
import rs.evvinor.swing.PzPanelInt;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Stand-in for the host's settings manager: the plug-ins register their settings tabs here. The
 * settings window has one tab per panel; each panel loads its values when the window opens, and
 * on OK its parameters are stored as Parameter rows.
 */
public class PzSettingsManager
{
	private final List<PzPanelInt> panelIntList = new Vector<PzPanelInt>();

	public List<PzPanelInt> getPanelIntList()
	{
		return panelIntList;
	}

	public JDialog napraviProzor(Window owner)
	{
		final JDialog d = new JDialog(owner, "Podešavanja");
		d.setName("podesavanja");
		d.setModal(true);
		JTabbedPane tabovi = new JTabbedPane();
		tabovi.setName("tabovi");
		EntityManager em = PzEntityManager.getEm();
		try
		{
			for (PzPanelInt p : panelIntList)
			{
				p.loadParamaters(em);
				tabovi.addTab(p.getTabName(), (java.awt.Component) p);
			}
		} finally
		{
			em.close();
		}
		JButton ok = new JButton("OK");
		ok.setName("btnOk");
		ok.addActionListener(e -> {
			try
			{
				snimi();
				d.dispose();
			} catch (Exception ex)
			{
				PzMysqlExceptionHandler.handle(d, ex);
			}
		});
		JButton odustani = new JButton("Odustani");
		odustani.setName("btnOdustani");
		odustani.addActionListener(e -> d.dispose());
		JPanel dugmad = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		dugmad.add(ok);
		dugmad.add(odustani);
		d.getContentPane().add(tabovi, BorderLayout.CENTER);
		d.getContentPane().add(dugmad, BorderLayout.SOUTH);
		d.pack();
		d.setLocationRelativeTo(owner);
		return d;
	}

	/** Stores every panel's parameters, each as the Parameter row of its name. */
	public void snimi()
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			for (PzPanelInt p : panelIntList)
				for (Parameter par : p.getParameters())
					em.merge(par);
			em.getTransaction().commit();
		} finally
		{
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.close();
		}
	}
}
