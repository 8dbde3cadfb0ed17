/*
 * Dialog that reopens an archived invoice or delivery note for editing, in one of two modes chosen
 * by the constructor argument. The user selects a client through the lookup field, which delivers
 * it to setEntity. Pressing Enter in the document field either finds the document by its
 * designation or opens a chooser; refreshField is the public way to set the chosen document from
 * outside. The confirm button reloads the document in a fresh EntityManager and refuses it when
 * any blocking rule holds. Otherwise it asks for confirmation and, in a single transaction,
 * un-archives the document, deletes its derived tax, parameter and person data, logs the change
 * and updates stock.
 */
package rs.evvinor.prodaja.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Dtaksa;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturaparameter;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Taksafaktura;
import rs.evvinor.prodaja.PzExtensionLoader;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UzmiDokument;
import rs.evvinor.prodaja.gui.fakturisanjeOtpremnica.FakturisanjeOtpremnica;
import rs.evvinor.prodaja.util.ProdajaGradientUtil;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogVracanjeFaktureUPripremu extends PzDialog {

	private static final long serialVersionUID = -1487091348925367428L;

	private PzTextField nazKomitenta;
	private PzNumericOnlyTextField sfrKomitenta;
	private PzButton btnOk;
	private PzPanel panelButtons;

	private PzTextField oznDokument;
	private JLabel jLabel2;
	private JLabel jLabel1;

	private Komitent k;
	private Faktura faktura;

	/**
	 * True only for the "otpremnica" constructor argument. It switches titles, labels, the lookup
	 * query and the extra delivery-note checks.
	 */
	private boolean otpremnica = false;

	private PzPanel mainPanel;

	/**
	 * Any argument other than "otpremnica" gives invoice mode.
	 */
	public PzDialogVracanjeFaktureUPripremu(JFrame frame, String parameter) {
		super(frame);
		if (parameter.equals("otpremnica")) {
			otpremnica = true;
		}
		initGUI();

	}

	private void initGUI() {
		GridBagLayout layout = new GridBagLayout();
		if (otpremnica) {
			setTitle("Vraćanje otpremnice u pripremu");
		} else {
			setTitle("Vraćanje fakture u pripremu");
		}
		layout.rowWeights = new double[] { 0.1, 0.0, 0.0, 0.1 };
		layout.rowHeights = new int[] { 7, 25, 25, 20 };
		layout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
		layout.columnWidths = new int[] { 103, 90, 76, 20 };

		mainPanel = new PzPanel();

		mainPanel.setLayout(layout);
		getContentPane().add(mainPanel);

		{
			nazKomitenta = new PzTextField();
			mainPanel.add(nazKomitenta, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(
					0, 2, 1, 50), 0, 0));
			nazKomitenta.setName("nazKomitenta");
			nazKomitenta.setEditable(false);
			nazKomitenta.setFocusable(false);
		}
		{
			sfrKomitenta = new PzNumericOnlyTextField();
			mainPanel.add(sfrKomitenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
					0, 0, 1, 0), 0, 0));
			sfrKomitenta.setName("sfrKomitenta");
			// Links the code field to the client table and lookup dialog, which passes the chosen
			// client back through setEntity.
			sfrKomitenta.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
		}
		{
			jLabel1 = new JLabel();
			mainPanel.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0,
					0, 3), 0, 0));
			jLabel1.setName("jLabel1");
		}
		{
			jLabel2 = new JLabel();
			mainPanel.add(jLabel2, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0,
					0, 3), 0, 0));
			jLabel2.setText(otpremnica ? "Otpremnica" : "Faktura");
		}
		{
			oznDokument = new PzTextField();
			mainPanel.add(oznDokument, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,
					0, 0, 0), 0, 0));
			oznDokument.setName("oznDokument");
			// Enter in the document field triggers the lookup in keyRel; other keys are ignored
			// there.
			oznDokument.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent evt) {
					keyRel(evt);
				}
			});
		}
		{
			panelButtons = new PzPanel();
			mainPanel.add(panelButtons, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0));
			FlowLayout panelButtonsLayout = new FlowLayout();
			panelButtonsLayout.setHgap(0);
			panelButtons.setLayout(panelButtonsLayout);
			panelButtons.setOpaque(false);
			{
				btnOk = new PzButton();
				panelButtons.add(btnOk);
				btnOk.setPreferredSize(new Dimension(100, 30));
				btnOk.setName("btnOk");
				btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
				btnOk.addActionListener(this);
			}
		}
		// Fills texts that are not set in code, such as jLabel1 and btnOk, from the application
		// resources, matched by component name.
		Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		pack();
		// The fixed size set after pack replaces the packed size.
		setSize(580, 150);
		setResizable(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// keyRel or refreshField must have set faktura first. A failed lookup resets it to null,
		// so this also catches a designation that matched nothing.
		if (faktura == null) {
			JOptionPane.showMessageDialog(getParent(), "Nije odabran nijedan dokument izabranog komitenta!", "Informacija ",
					JOptionPane.INFORMATION_MESSAGE);
			sfrKomitenta.requestFocusInWindow();
			return;
		}
		EntityManager em = PzEntityManager.getEm();
		// Reloads by id so all checks and changes use the current database state, in an entity
		// managed by this em.
		faktura = em.find(Faktura.class, this.faktura.getIdDok());

		// A document that collects delivery notes can be reopened only if the logged user has no
		// other such document in preparation in the same unit.
		if (faktura.getZaOtpremnice() == 1) {
			Query query = FakturisanjeOtpremnica.getFakturaZaOtpremniceQuery(em, PzExtensionLoader.getLoggedUser(), faktura.getRadnajedinica());
			if (query.getResultList().size() > 0) {
				JOptionPane.showMessageDialog(this, "Postoji faktura za otpremnice u pripremi u radnoj jedinici: "
						+ faktura.getRadnajedinica().getSkracenNaziv() + "!\n"
						+ "Da biste vratili ovu fakturu u pripremu morate arhivirati ili obrisati postojeću!", "Informacija ",
						JOptionPane.INFORMATION_MESSAGE);
				oznDokument.requestFocusInWindow();
				em.close();
				return;
			}
		}

		// Units whose nacinVodjenja is "PRNC" are refused, as the message says (stock kept at
		// average purchase price).
		if (faktura.getRadnajedinica().getNacinVodjenja().equals("PRNC")) {
			JOptionPane.showMessageDialog(this, "Nije moguće vraćanje dokumenta u pripremu u sistemu praćenja magacina po prosečnoj nabavnoj ceni!",
					"Informacija ", JOptionPane.INFORMATION_MESSAGE);
			sfrKomitenta.requestFocusInWindow();
			em.close();
			return;
		}

		// Documents already posted to financial accounting are never reopened.
		if (faktura.getDokument().getProknjizen() == 1) {
			JOptionPane.showMessageDialog(this,
					"Nije moguće vraćanje u pripremu dokumenta koji je proknjižen u finansijskom knjigovodstvu!", "Informacija ",
					JOptionPane.INFORMATION_MESSAGE);
			oznDokument.requestFocusInWindow();
			em.close();
			return;
		}

		// Delivery notes get two extra checks. A non-empty zauzeto means the note is attached to
		// an invoice in preparation; a non-null fakturaBean means it has already been invoiced.
		if (otpremnica) {
			// Otpremnica koja je dodata na fakturu u pripremi
			// ne moze se vratiti u pripremu.
			if (faktura.getZauzeto() != null && faktura.getZauzeto().length() > 0) {
				JOptionPane.showMessageDialog(this, "Nije moguće vraćanje u pripremu otpremnice koja je dodata na fakturu u pripremi!",
						"Informacija ", JOptionPane.INFORMATION_MESSAGE);
				oznDokument.requestFocusInWindow();
				em.close();
				return;
			}

			if (faktura.getFakturaBean() != null) {
				JOptionPane.showMessageDialog(this, "Nije moguće vraćanje u pripremu otpremnice koja je fakturisana!", "Informacija ",
						JOptionPane.INFORMATION_MESSAGE);
				oznDokument.requestFocusInWindow();
				em.close();
				return;
			}
		}

		// Only result 0 proceeds; any other answer cancels. Every early return closes em itself,
		// because the finally block covers only the try below.
		int rez = PzSwingUtility
				.daNeDijalog(this, "Da li ste sigurni da želite da vratite dokument u pripremu?", otpremnica ? "Vraćanje otpremnice u pripremu"
						: "Vraćanje fakture u pripremu", null, false);

		if (rez != 0) {
			sfrKomitenta.requestFocusInWindow();
			em.close();
			return;
		}
		try {
			// All changes below commit together or are rolled back together.
			em.getTransaction().begin();
			faktura.setArhiviran((short) 0);
			faktura.getDokument().setArhiviran((short) 0);

			// Otpremnice fakture za otpremnice se oznacavaju kao zauzete
			if (faktura.getZaOtpremnice() == 1)
				for (Faktura otpremnica : faktura.getFakturas())
					otpremnica.setZauzeto(PzApplication.getApplication().getSession().getLoggedUser().getPzusername());

			// Brisanje postojecih porezskih podataka
			for (Taksafaktura tf : faktura.getTaksafakturas()) {
				// Each row is re-found by id in this em before removal, so remove works on a
				// managed instance.
				em.remove(em.find(Taksafaktura.class, tf.getId()));
			}
			// Gives the document an empty tax list so it no longer points at the deleted rows.
			faktura.setTaksafakturas(new Vector<Taksafaktura>());

			// Brisanje postojecih parametara fakture
			for (Fakturaparameter fp : faktura.getFakturaparameters()) {
				// Parametri za dodatne troskove se ne brisu.
				if (!fp.getId().getName().startsWith("DOD_TROS"))
					em.remove(em.find(Fakturaparameter.class, fp.getId()));
			}
			faktura.setFakturaparameters(new Vector<Fakturaparameter>());

			// Brisanje podataka o fizickom licu
			if (faktura.getFizickolice() != null) {
				// Person data is removed with a native delete keyed on the document id rather than
				// through the entity.
				em.createNativeQuery("delete from fizickolice where iddok =?id").setParameter("id", faktura.getIdDok()).executeUpdate();
			}

			// Brisanje postojecih stavki taksa
			for (Dtaksa dt : faktura.getDokument().getDtaksas()) {
				em.remove(em.find(Dtaksa.class, dt.getId()));
			}
			faktura.getDokument().setDtaksas(null);

			// User kraj je lice koje je odradilo poslednju izmenu.
			Pzuser user = em.find(Pzuser.class, PzApplication.getApplication().getSession().getLoggedUser().getPzusername());
			faktura.setUserKraj(user);
			faktura.createLog(5, null, user, em);

			// Runs inside the same transaction, so stock changes commit or roll back together with
			// the document changes.
			PzProdajaUtil.updateStanjeVracanjeUPripremu(faktura, em);
			em.getTransaction().commit();
			this.dispose();
		} catch (Exception ex) {
			// Rolls back only while the transaction is still open; an exception during commit may
			// leave it already closed.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, ex);
		} finally {
			em.close();
		}

	}

	@Override
	public void setEntity(PzEntity entity, Component source) {
		// A chosen client fills both the code and the name and is kept in k for the document
		// lookups. A null entity clears only the name.
		if (entity instanceof Komitent) {
			k = (Komitent) entity;
			sfrKomitenta.setVal(k.getSfrKomitent());
			nazKomitenta.setVal(k.getNaziv());
		}
		if (entity == null) {
			nazKomitenta.setVal("");
		}
	}

	@SuppressWarnings("unchecked")
	private void keyRel(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {

			// Cleared first so that a failed lookup never leaves an earlier document selected.
			faktura = null;
			// An empty designation opens the chooser instead. The mode flag and the client are
			// passed through the session, and faktura must be set by the time showDialog returns.
			if (oznDokument.getVal().equals("")) {
				if (otpremnica) {
					getSession().putParameter("vracanjeOtpremniceUPripremu", true);
				} else {
					getSession().putParameter("vracanjeFaktureUPripremu", true);
				}
				getSession().putParameter("komitent", k);
				showDialog(UzmiDokument.class);

				if (faktura == null) {
					JOptionPane.showMessageDialog(getParent(), "Nije odabrana nijedna " + (otpremnica ? "otpremnica" : "faktura")
							+ " izabranog komitenta!", "Informacija ", JOptionPane.INFORMATION_MESSAGE);
					sfrKomitenta.requestFocusInWindow();
					return;
				}

			} else {
				EntityManager em = PzEntityManager.getEm();
				Query q = null;
				// Both queries return only archived, unposted, non-cancelled original documents of
				// this client with the typed designation. Invoice mode takes regular invoices
				// except those with podTip "POCETNO", plus service invoices.
				if (otpremnica) {
					q = em
							.createQuery("SELECT f FROM Faktura f where f.dokument.proknjizen=0 and f.arhiviran = 1 and f.storno=0 and f.original is null and f.tip ='OTPREMNICA' and f.komitent=:komitent and f.oznDokumenta=:ozn");
				} else {
					q = em
							.createQuery("SELECT f FROM Faktura f where f.dokument.proknjizen=0 and f.arhiviran = 1 and f.storno=0 and f.original is null and ((f.tip ='FAKTURA' and f.podTip != 'POCETNO') or f.tip ='FAKTURA_USLUGA') and f.komitent=:komitent and f.oznDokumenta=:ozn");
				}
				q.setParameter("komitent", k);
				q.setParameter("ozn", oznDokument.getVal());
				Vector<PzEntity> data = (Vector<PzEntity>) q.getResultList();
				// Exactly one match is required. For example, two documents with the same
				// designation count as no match, and faktura stays null.
				if (data.size() != 1) {
					JOptionPane.showMessageDialog(getParent(), "Nijedna " + (otpremnica ? "otpremnica" : "faktura")
							+ " izabranog komitenta sa unetom oznakom ne zadovaljava neophodne uslove pretrage!", "Informacija ",
							JOptionPane.INFORMATION_MESSAGE);
					faktura = null;
					em.close();
					return;
				}
				// getSingleResult runs the query again; it cannot fail here because the size check
				// just saw one row.
				faktura = (Faktura) q.getSingleResult();
				em.close();
			}
		}
	}

	/**
	 * Stores the given document, which may be null, then shows its designation. A null document
	 * only shows the message and moves focus back to the client code.
	 */
	public void refreshField(Faktura f) {
		faktura = f;

		if (f == null) {
			JOptionPane.showMessageDialog(getParent(), "Nije odabrana nijedna " + (otpremnica ? "otpremnica" : "faktura")
					+ " izabranog komitenta!", "Informacija ", JOptionPane.INFORMATION_MESSAGE);
			sfrKomitenta.requestFocusInWindow();
			return;
		}

		oznDokument.setVal(f.getOznDokumenta());
	}

	/**
	 * Builds an instance through the no-argument-work constructor, so no components are created.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogVracanjeFaktureUPripremu(Boolean.FALSE);
	}

	/**
	 * Does nothing, so every field, mainPanel included, stays null.
	 */
	public PzDialogVracanjeFaktureUPripremu(Boolean initGUI) {
	}

	/**
	 * Always allows showing. It stores the correction gradient under the session's "gradient" key,
	 * where dialogs such as the internal-invoice dialog's paintPanel read it.
	 */
	@Override
	public boolean shouldBeShown() {
		mainPanel.setPaintGradient(true);
		mainPanel.setGradient(ProdajaGradientUtil.KOREKCIJE_GRADIENT);
		getSession().putParameter("gradient", ProdajaGradientUtil.KOREKCIJE_GRADIENT);
		return true;
	}

}
