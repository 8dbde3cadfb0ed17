package rs.evvinor.core.transformation;

/**
 * Stand-in for the host's document transformation screen, in its plainest form: the transformers
 * of every DokumentTransformerCollection that a plug-in handed the host. "Dokument u listu" lets
 * the transformer pick a document (getDokumentToTransform) and stores toLista's result as a Lista;
 * "Lista u dokument" picks a stored Lista, asks the transformer for the new document's parameters
 * (getDokumentParameters) and saves toDokument's result as a document in preparation, in the same
 * transaction in which the transformer reserved its stock. The outcome is shown in the label
 * "poruka".
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.sifarnici.gui.PzDialogSifarnik;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

public class PzDialogTransformacije extends PzDialog
{
	private static final long serialVersionUID = 1L;

	private final List<DokumentTransformer> transformeri = new Vector<DokumentTransformer>();
	private final JComboBox<String> cbTransformer = new JComboBox<String>();
	private final JLabel poruka = new JLabel(" ");

	public PzDialogTransformacije(JFrame frame)
	{
		super(frame);
		setTitle("Transformacija dokumenata");
		for (DokumentTransformerCollection c : PzApplication.getApplication().getDokumentTransformerRegistry())
		{
			for (DokumentTransformer t : c.getTransformers())
			{
				transformeri.add(t);
				cbTransformer.addItem(t.getName());
			}
		}
		cbTransformer.setName("transformer");
		poruka.setName("poruka");
		JButton uListu = new JButton("Dokument u listu");
		uListu.setName("btnUListu");
		uListu.addActionListener(e -> uListu());
		JButton uDokument = new JButton("Lista u dokument");
		uDokument.setName("btnUDokument");
		uDokument.addActionListener(e -> uDokument());
		JPanel dugmad = new JPanel(new FlowLayout());
		dugmad.add(uListu);
		dugmad.add(uDokument);
		getContentPane().add(cbTransformer, BorderLayout.NORTH);
		getContentPane().add(dugmad, BorderLayout.CENTER);
		getContentPane().add(poruka, BorderLayout.SOUTH);
		setSize(520, 140);
		setLocationRelativeTo(frame);
	}

	private DokumentTransformer izabrani()
	{
		int i = cbTransformer.getSelectedIndex();
		return i < 0 ? null : transformeri.get(i);
	}

	/** A document, chosen by the transformer, into a new stored Lista. */
	private void uListu()
	{
		DokumentTransformer t = izabrani();
		PzDokument d = t == null ? null : t.getDokumentToTransform(this);
		if (d == null)
		{
			poruka.setText("Nije izabran dokument.");
			return;
		}
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			Lista l = t.toLista(d, new HashMap<String, Object>(), em);
			em.getTransaction().commit();
			poruka.setText("Lista " + l.getIdLista() + ": " + l.getNaslov());
		} catch (Exception e)
		{
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			poruka.setText("Greška: " + e.getMessage());
			PzMysqlExceptionHandler.handle(this, e);
		} finally
		{
			em.close();
		}
	}

	/** A stored Lista, with the parameters the transformer asks for, into a new document in preparation. */
	private void uDokument()
	{
		DokumentTransformer t = izabrani();
		Lista l = t == null ? null : new PzDialogSifarnik<Lista>(this, "Izbor liste", Lista.class)
		{
			private static final long serialVersionUID = 1L;
			{
				ucitaj(null);
			}
		}.izaberi();
		HashMap<String, Object> parametri = l == null ? null : t.getDokumentParameters(this, l);
		if (parametri == null)
		{
			poruka.setText("Dokument nije napravljen.");
			return;
		}
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			PzDokument d = t.toDokument(em.find(Lista.class, l.getIdLista()), parametri, em);
			if (d == null)
			{
				em.getTransaction().rollback();
				poruka.setText("Dokument nije napravljen.");
				return;
			}
			PzDokumentManager.getInstance().snimiDokument(d, true, null, em);
			em.getTransaction().commit();
			poruka.setText("Dokument " + d.getIdDok() + " (" + d.getTip() + ") je u pripremi.");
		} catch (Exception e)
		{
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			poruka.setText("Greška: " + e.getMessage());
			PzMysqlExceptionHandler.handle(this, e);
		} finally
		{
			em.close();
		}
	}
}
