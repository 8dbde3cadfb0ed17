package rs.evvinor.efaktura.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import rs.evvinor.efaktura.EDokumentAttachments;

/**
 * Stand-in for the host's e-invoice attachments dialog: the user gathers the files to send with
 * an e-invoice (add through a file chooser, remove) and confirms; cancelling gives no files.
 */
public class PzDialogAttachments extends JDialog
{
	private static final long serialVersionUID = 1L;

	private final DefaultListModel<File> fajlovi = new DefaultListModel<File>();
	private final JList<File> lista = new JList<File>(fajlovi);
	private boolean potvrdjeno = false;

	private PzDialogAttachments(Window vlasnik)
	{
		super(vlasnik, "Prilozi uz E-Fakturu", Dialog.ModalityType.APPLICATION_MODAL);
		JButton dodaj = new JButton("Dodaj...");
		dodaj.addActionListener(e -> dodaj());
		JButton ukloni = new JButton("Ukloni");
		ukloni.addActionListener(e -> {
			for (File f : lista.getSelectedValuesList())
				fajlovi.removeElement(f);
		});
		JButton uRedu = new JButton("U redu");
		uRedu.addActionListener(e -> {
			potvrdjeno = true;
			dispose();
		});
		JButton otkazi = new JButton("Otkaži");
		otkazi.addActionListener(e -> dispose());
		JPanel dugmad = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		dugmad.add(dodaj);
		dugmad.add(ukloni);
		dugmad.add(uRedu);
		dugmad.add(otkazi);
		getContentPane().add(new JScrollPane(lista), BorderLayout.CENTER);
		getContentPane().add(dugmad, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(520, 320);
		setLocationRelativeTo(vlasnik);
	}

	private void dodaj()
	{
		JFileChooser fc = new JFileChooser();
		fc.setMultiSelectionEnabled(true);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			for (File f : fc.getSelectedFiles())
				if (f.isFile() && !fajlovi.contains(f))
					fajlovi.addElement(f);
		}
	}

	/** Asks for the attachments; never null, empty when the user cancels or chooses none. */
	public static EDokumentAttachments getDocumentReferences(Component parent)
	{
		Window vlasnik = parent == null ? null : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		PzDialogAttachments d = new PzDialogAttachments(vlasnik);
		d.setVisible(true);
		EDokumentAttachments a = new EDokumentAttachments();
		if (d.potvrdjeno)
			for (int i = 0; i < d.fajlovi.size(); i++)
				a.addReference(d.fajlovi.get(i));
		return a;
	}
}
