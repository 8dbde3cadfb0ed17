/*
 * A dialog that lists documents of one kind and acts on the row the user confirms with Enter.
 * Which documents are listed depends on session parameters. preInit reads the session: the working
 * invoice, the customer, the work unit, and either a document type or one of three flags for
 * returning an invoice or delivery note to preparation or changing a due date. From these it fixes
 * the title, the table id and the mode. initGUI then picks the table's columns, runs the matching
 * JPQL query, fills the table and installs the Enter action. Enter either hands the selected
 * document to the parent dialog and closes, or, inside one transaction, updates stock for each
 * item of the selected document and copies its items into the working invoice before committing;
 * F2 shows a report for the selected row.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.queries.FetchGroup;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturaparameter;
import rs.evvinor.db.entity.FiskalniIzvestaj;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.prodaja.gui.PzDialogIzmenaDatumaValute;
import rs.evvinor.prodaja.gui.PzDialogVracanjeFaktureUPripremu;
import rs.evvinor.prodaja.gui.avansniRacun.BrisanjeAvansnogRacuna;
import rs.evvinor.prodaja.gui.dnevniFiskalniIzvestaj.IspravkaIzvestaja;
import rs.evvinor.prodaja.gui.fakturisanjeOtpremnica.KojeOtpremniceSuNaFakturi;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzGradient;

/**
 * At most one of vracanjeFakture, vracanjeOtpremnice and izmenaDatuma is true. When none is,
 * tipDokumenta names the kind of document to list, and every later branch in initGUI and the Enter
 * action keys off these fields.
 */
public class UzmiDokument extends PzDialog {

	private static final long serialVersionUID = 5284942039737355206L;
	private JToolBar toolbar;
	private PzToolBarIcon btnSlikaProfakture;
	private PzToolBarIcon btnNeplacene;
	private PzPanel plGlavni;
	/**
	 * Working invoice taken from the session parameter "faktura". The PROFAKTURA, OTPREMNICA and
	 * FAKTURA_TRANZITA queries filter by its work unit, and the Enter action copies the chosen
	 * document's items into it.
	 */
	private Faktura f;
	private PzTable tblTabela;
	private JScrollPane scTabela;
	private PzPanel plTabela;
	private JPanel jPanel1;
	/**
	 * Stays null in the three return/due-date modes. That is why several checks call equals on a
	 * string constant instead of on this field.
	 */
	private String tipDokumenta;
	private Radnajedinica radnaJedinica;
	/**
	 * Filled by the Enter action from the selected row; selektovaniIzvestaj is used only for
	 * FISKALNI_IZVESTAJ, this one for every other mode.
	 */
	private Faktura selektovanaFaktura;
	private FiskalniIzvestaj selektovaniIzvestaj;
	/**
	 * Passed to the table's setId. It stays empty only when tipDokumenta matches none of the kinds
	 * handled in preInit.
	 */
	private String tableID = "";
	/**
	 * Customer from the session. It is used by the FAKTURA, AVANSNI_RACUN and all three
	 * return-mode queries, while PROFAKTURA and OTPREMNICA filter by f's customer instead.
	 */
	private Komitent komitent;
	/**
	 * Mode flags set in preInit; each is only ever switched on there, never off.
	 */
	private boolean vracanjeFakture = false;
	private boolean vracanjeOtpremnice = false;
	private boolean izmenaDatuma = false;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Shows how many rows the query returned, next to the "Broj stavki" label in the status bar.
	 */
	private final JLabel brDok = new JLabel();

	/**
	 * Ova metoda sluzi samo za GUI builder.
	 */
	public static Object getGUIBuilderInstance() {
		return new UzmiDokument(Boolean.FALSE);
	}

	/**
	 * Does nothing with the argument and runs neither preInit nor initGUI, so this instance has no
	 * session state and no table.
	 */
	public UzmiDokument(Boolean b) {
	}

	/**
	 * preInit must run before initGUI because initGUI reads tipDokumenta, tableID and the mode
	 * flags that preInit sets.
	 */
	public UzmiDokument(PzDialog dialog) {
		super(dialog);
		preInit();
		initGUI();
	}

	private void preInit() {
		f = (Faktura) getSession().getParameter("faktura");
		komitent = (Komitent) getSession().getParameter("komitent");
		radnaJedinica = (Radnajedinica) getSession().getParameter("radnaJedinica");
		// The three flags are tested only for presence, never for their value. When none is
		// present, "tipDokumenta" must be in the session, since toString is called on it directly.
		if (getSession().getParameter("vracanjeFaktureUPripremu") == null && getSession().getParameter("vracanjeOtpremniceUPripremu") == null
				&& getSession().getParameter("izmenaDatumaValute") == null) {
			tipDokumenta = getSession().getParameter("tipDokumenta").toString();
			if (tipDokumenta.equals("PROFAKTURA")) {
				this.setTitle("Izaberite profakturu");
				tableID = "TABLE_PROFAKTURA";
				setId("PROFAKTURA");
			} else if (tipDokumenta.equals("OTPREMNICA")) {
				this.setTitle("Izaberite otpremnicu");
				tableID = "TABLE_OTPREMNICA";
				setId("OTPREMNICA");
			} else if (tipDokumenta.equals("FAKTURA")) {
				this.setTitle("Izbor dokumenata za komitenta");
				tableID = "TABLE_FAKTURA";
				setId("FAKTURA");
			} else if (tipDokumenta.equals("FAKTURA_TRANZITA")) {
				this.setTitle("Izbor fakture");
				tableID = "TABLE_FAKTURA_TRANZITA";
				setId("FAKTURA_TRANZITA");
			} else if (tipDokumenta.equals("AVANSNI_RACUN")) {
				this.setTitle("Izbor avansnog računa za brisanje");
				tableID = "TABLE_AVANSNI_RACUN";
				setId("AVANSNI_RACUN");
			} else if (tipDokumenta.equals("FISKALNI_IZVESTAJ")) {
				this.setTitle("IZBOR DOKUMENTA");
				tableID = "TABLE_FISKALNI_IZVESTAJ";
				setId("FISKALNI_IZVESTAJ");
			}
		} else {
			// If several flags are present, returning an invoice takes precedence over changing
			// the due date, which takes precedence over returning a delivery note; the last branch
			// runs only when the first two are absent.
			if (getSession().getParameter("vracanjeFaktureUPripremu") != null) {
				vracanjeFakture = true;
				this.setTitle("Izaberite fakturu za vraćanje u pripremu");
				tableID = "TABLE_VRACANJE_FAKTURE";
				setId("VRACANJE_FAKTURE");
			} else if (getSession().getParameter("izmenaDatumaValute") != null) {
				izmenaDatuma = true;
				this.setTitle("Izaberite fakturu za izmenu datuma valute");
				tableID = "TABLE_IZMENA_DATUMA_VALUTE";
				setId("IZMENA_DATUMA_VALUTE");
			} else {
				vracanjeOtpremnice = true;
				this.setTitle("Izaberite otpremnicu za vraćanje u pripremu");
				tableID = "TABLE_VRACANJE_OTPREMNICE";
				setId("VRACANJE_OTPREMNICE");
			}
		}
	}

	/**
	 * Must be called after plGlavni is created; a gradient stored in the session overrides the
	 * default one.
	 */
	private void paintPanel() {
		plGlavni.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null) {
			plGlavni.setGradient((PzGradient) getSession().getParameter("gradient"));
		} else {
			plGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	/**
	 * Ova metoda postavlja osnovna svojstva grafickog interfejsa i akcije za
	 * elemente grafickog interfejsa koje ovaj prozor poseduje.
	 */
	private void initGUI() {
		try {

			plGlavni = new PzPanel();
			paintPanel();
			GridBagLayout plGlavniLayout = new GridBagLayout();
			// Row 0 holds the toolbar at a fixed 84 pixels with no weight, so all extra height
			// goes to row 1 with the table.
			plGlavniLayout.rowWeights = new double[] { 0.0, 0.1 };
			plGlavniLayout.rowHeights = new int[] { 84, 7 };
			plGlavniLayout.columnWeights = new double[] { 0.1 };
			plGlavniLayout.columnWidths = new int[] { 7 };
			plGlavni.setLayout(plGlavniLayout);
			this.getContentPane().add(plGlavni, BorderLayout.CENTER);
			{
				toolbar = new JToolBar();
				plGlavni.add(toolbar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout toolbarLayout = new FlowLayout();
				// Alignment 0 is FlowLayout.LEFT, so the toolbar icons line up from the left with
				// 10-pixel gaps.
				toolbarLayout.setAlignment(0);
				toolbarLayout.setHgap(10);
				toolbar.setLayout(toolbarLayout);
				toolbar.setOpaque(false);
				btnSlikaProfakture = new PzToolBarIcon();
				toolbar.add(btnSlikaProfakture);
				btnSlikaProfakture.setText("Slika|dokumenta|(F2)");
				btnSlikaProfakture.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/presentation_chart.png")));
				btnSlikaProfakture.setActionCommand("slika");
				// Both buttons report to this dialog's actionPerformed, which tells them apart by
				// action command.
				btnSlikaProfakture.addActionListener(this);
				btnSlikaProfakture.setShortcut("F2");
				btnNeplacene = new PzToolBarIcon();
				toolbar.add(btnNeplacene);
				btnNeplacene.setText("Samo|neplacene|(F4)");
				btnNeplacene.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/presentation.png")));
				btnNeplacene.setActionCommand("neplacene");
				btnNeplacene.addActionListener(this);
				btnNeplacene.setShortcut("F4");
				btnNeplacene.setVisible(false);
			}
			{
				jPanel1 = new JPanel();
				plGlavni.add(jPanel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 10, 10, 10), 0, 0));
				BorderLayout jPanel1Layout1 = new BorderLayout();
				jPanel1.setLayout(jPanel1Layout1);
				jPanel1.setOpaque(false);
				{
					plTabela = new PzPanel();
					BorderLayout jPanel1Layout = new BorderLayout();
					jPanel1.add(plTabela, BorderLayout.CENTER);
					plTabela.setLayout(jPanel1Layout);
					plTabela.setOpaque(false);
					{
						scTabela = new JScrollPane();
						plTabela.add(scTabela, BorderLayout.CENTER);
						scTabela.setBackground(new java.awt.Color(211, 242, 210));
						{
							tblTabela = new PzTable();
							// Picks the table columns. Invoice return, due-date change and FAKTURA
							// show debt and due date, FISKALNI_IZVESTAJ shows report columns, and
							// the remaining kinds are split further below.
							if (!vracanjeFakture && !izmenaDatuma && !"FAKTURA".equals(tipDokumenta)) {
								if ("FISKALNI_IZVESTAJ".equals(tipDokumenta)) {
									tblTabela.setFilter(new PzEntityFilter() {
										public Object[] getValues(PzEntity entity) {
											FiskalniIzvestaj dok = (FiskalniIzvestaj) entity;
											return new Object[] { dok.getOznDokumenta(), dok.getUkupno(), dok.getDatum() };
										}

										public String[] getColumnNames() {
											return new String[] { "Broj izvestaja", "Iznos", "Datum" };
										}
									});
								} else if (!vracanjeOtpremnice && !"OTPREMNICA".equals(tipDokumenta)) {
									if (tipDokumenta.equals("AVANSNI_RACUN")) {
										tblTabela.setFilter(new PzEntityFilter() {
											public Object[] getValues(PzEntity entity) {
												Faktura dok = (Faktura) entity;
												// Debt here is iznos minus uplata, without storno.
												// For example, 1000 with 400 paid shows 600.
												return new Object[] { dok.getOznDokumenta(), dok.getDatum(), dok.getIznos(),
														dok.getIznos().subtract(dok.getUplata()) };
											}

											public String[] getColumnNames() {
												return new String[] { "Oznaka", "Datum dokumenta", "Iznos", "Dug" };
											}
										});
									} else {
										tblTabela.setFilter(new PzEntityFilter() {
											public Object[] getValues(PzEntity entity) {
												Faktura dok = (Faktura) entity;
												// Reads customer code and name, which the PROFAKTURA
												// and FAKTURA_TRANZITA queries load through join
												// fetch and the fetch group.
												return new Object[] { dok.getOznDokumenta(), dok.getKomitent().getSfrKomitent(),
														dok.getKomitent().getNaziv(), dok.getDatum(), dok.getIznos() };
											}

											public String[] getColumnNames() {
												return new String[] { "Oznaka", "Šifra kupca", "Kupac", "Datum", "Iznos" };
											}
										});
									}

								} else {
									// Used for OTPREMNICA and for returning a delivery note to
									// preparation: only mark, date and amount.
									tblTabela.setFilter(new PzEntityFilter() {
										public Object[] getValues(PzEntity entity) {
											Faktura dok = (Faktura) entity;
											return new Object[] { dok.getOznDokumenta(), dok.getDatum(), dok.getIznos() };
										}

										public String[] getColumnNames() {
											return new String[] { "Oznaka", "Datum", "Iznos" };
										}
									});
								}
							} else {
								tblTabela.setFilter(new PzEntityFilter() {
									public Object[] getValues(PzEntity entity) {
										Faktura dok = (Faktura) entity;
										// Debt is iznos minus (uplata minus stornoIznos), so a
										// reversed amount raises the debt shown. For example,
										// iznos 1000, uplata 300, stornoIznos 100 gives 1000 -
										// (300 - 100) = 800.
										return new Object[] { dok.getOznDokumenta(), dok.getIznos(),
												dok.getIznos().subtract(dok.getUplata().subtract(dok.getStornoIznos())), dok.getDatum(), dok.getDatValute() };
									}

									public String[] getColumnNames() {
										return new String[] { "Oznaka", "Iznos", "Dug", "Datum dokumenta", "Datum valute" };
									}
								});
							}
							Vector<PzEntity> data;
							// This manager serves only the load; it is closed once the table is
							// filled, and the Enter action opens its own.
							EntityManager em = PzEntityManager.getEm();
							Query q = null;
							if (!vracanjeFakture && !vracanjeOtpremnice && !izmenaDatuma) {
								if (tipDokumenta.equals("PROFAKTURA")) {
									// Limits loaded attributes to the five columns the table
									// shows, passed to EclipseLink through the fetch-group query
									// hint.
									FetchGroup grp = new FetchGroup();
									grp.addAttribute("komitent.sfrKomitent");
									grp.addAttribute("komitent.naziv");
									grp.addAttribute("oznDokumenta");
									grp.addAttribute("datum");
									grp.addAttribute("iznos");
									// Archived pro-forma invoices of f's customer and work unit,
									// ordered by date and then sequence number.
									q = em.createQuery(
											"SELECT f FROM Faktura f join fetch f.komitent where f.tip=:tip AND f.komitent=:komitent and f.arhiviran = 1 and f.radnajedinica=:rj ORDER BY f.datum, f.rbrDok");
									q.setParameter("tip", tipDokumenta);
									q.setParameter("rj", f.getRadnajedinica());
									q.setParameter("komitent", f.getKomitent());
									q.setHint("eclipselink.fetch-group", grp);
									// The cast relies on EclipseLink returning its result list as
									// a Vector.
									data = (Vector<PzEntity>) q.getResultList();
									brDok.setText(data.size() + "");
									tblTabela.setData(data, Faktura.class);
								} else if (tipDokumenta.equals("OTPREMNICA")) {
									// Archived, non-reversed delivery notes of f's customer and
									// work unit. The notes must not be fully reversed (iznos -
									// stornoIznos not zero) and not yet attached to an invoice
									// (fakturaBean null).
									q = em.createQuery(
											"SELECT f FROM Faktura f where f.tip=:tip and f.arhiviran = 1 and f.iznos - f.stornoIznos <> 0 and f.storno = 0 and f.radnajedinica=:rj and f.komitent=:komitent and f.fakturaBean is null ORDER BY f.datum, f.rbrDok");
									q.setParameter("tip", tipDokumenta);
									q.setParameter("rj", f.getRadnajedinica());
									q.setParameter("komitent", f.getKomitent());
									data = (Vector<PzEntity>) q.getResultList();
									brDok.setText(data.size() + "");
									tblTabela.setData(data, Faktura.class);
								} else if (tipDokumenta.equals("FAKTURA")) {
									// Archived, non-reversed invoices flagged zaOtpremnice for the
									// session customer, without a work-unit filter.
									q = em.createQuery(
											"SELECT f FROM Faktura f where f.zaOtpremnice=1 and f.arhiviran = 1 and f.storno = 0 and f.komitent=:komitent ORDER BY f.datum, f.rbrDok");
									q.setParameter("komitent", komitent);
									data = (Vector<PzEntity>) q.getResultList();
									brDok.setText(data.size() + "");
									tblTabela.setData(data, Faktura.class);
								} else if (tipDokumenta.equals("FAKTURA_TRANZITA")) {
									FetchGroup grp = new FetchGroup();
									grp.addAttribute("komitent.sfrKomitent");
									grp.addAttribute("komitent.naziv");
									grp.addAttribute("oznDokumenta");
									grp.addAttribute("datum");
									grp.addAttribute("iznos");
									q = em.createQuery(
											"SELECT f FROM Faktura f join fetch f.komitent where f.tip=:tip AND f.podTip <> 'POCETNO' and f.radnajedinica=:rj ORDER BY f.datum, f.rbrDok");
									// The type parameter is bound to "FAKTURA", not to
									// tipDokumenta, so transit mode lists ordinary invoices of f's
									// work unit except those with sub-type POCETNO, for any
									// customer.
									q.setParameter("tip", "FAKTURA");
									q.setParameter("rj", f.getRadnajedinica());
									q.setHint("eclipselink.fetch-group", grp);
									data = (Vector<PzEntity>) q.getResultList();
									brDok.setText(data.size() + "");
									tblTabela.setData(data, Faktura.class);
								} else if (tipDokumenta.equals("AVANSNI_RACUN")) {
									// Archived advance invoices of the session customer that are
									// not yet booked (proknjizen = 0).
									q = em.createQuery(
											"SELECT f FROM Faktura f where f.tip=:tip and f.arhiviran = 1 and f.proknjizen = 0 and f.komitent=:komitent ORDER BY f.datum, f.rbrDok");
									q.setParameter("tip", tipDokumenta);
									q.setParameter("komitent", komitent);
									data = (Vector<PzEntity>) q.getResultList();
									brDok.setText(data.size() + "");
									tblTabela.setData(data, Faktura.class);
								} else if (tipDokumenta.equals("FISKALNI_IZVESTAJ")) {
									// Filters by the work unit taken from the session rather than
									// f's, and fills the table with FiskalniIzvestaj rows.
									q = em.createQuery("SELECT f FROM FiskalniIzvestaj f where  f.arhiviran = 1 and f.radnajedinica=:rj ORDER BY f.datum, f.rbrDok");
									q.setParameter("rj", radnaJedinica);
									data = (Vector<PzEntity>) q.getResultList();
									brDok.setText(data.size() + "");
									tblTabela.setData(data, FiskalniIzvestaj.class);
								}
							} else {
								// These three queries have no ORDER BY, so row order is whatever
								// the database returns; all filter by the session customer and
								// exclude copies (original is null) and reversed documents.
								if (vracanjeFakture) {
									q = em.createQuery(
											"SELECT f FROM Faktura f where f.dokument.proknjizen=0 and f.arhiviran = 1 and f.storno=0 and f.original is null and ((f.tip ='FAKTURA' and f.podTip != 'POCETNO') or f.tip ='FAKTURA_USLUGA') and f.podTip != 'TRENUTNA_SITUACIJA' and f.komitent=:komitent");
								} else if (izmenaDatuma) {
									q = em.createQuery(
											"SELECT f FROM Faktura f where f.arhiviran = 1 and f.storno=0 and f.original is null and f.tip ='FAKTURA' and f.podTip != 'POCETNO' and f.podTip != 'TRENUTNA_SITUACIJA' and f.komitent=:komitent");
								} else {
									q = em.createQuery(
											"SELECT f FROM Faktura f where f.dokument.proknjizen=0 and f.arhiviran = 1 and f.storno=0 and f.original is null and f.tip ='OTPREMNICA' and f.komitent=:komitent");
								}
								q.setParameter("komitent", komitent);
								data = (Vector<PzEntity>) q.getResultList();
								brDok.setText(data.size() + "");
								tblTabela.setData(data, Faktura.class);
							}
							// After closing, the loaded entities are detached; the Enter action
							// works on them through a new manager and merges them back.
							em.close();
							tblTabela.setId(tableID);
							scTabela.setViewportView(tblTabela);
							tblTabela.getTableHeader().setFocusable(false);
							tblTabela.requestFocusInWindow();
							// Preselects the first row only when data exists, since selecting row
							// 0 of an empty table would fail.
							if (tblTabela.getDataSize() > 0)
								tblTabela.setRowSelectionInterval(0, 0);
							tblTabela.setEnterAction(new AbstractAction() {
								public void actionPerformed(ActionEvent e) {
									// With an empty table Enter does nothing and the dialog stays
									// open.
									if (tblTabela.getDataSize() > 0) {
										EntityManager em = PzEntityManager.getEm();
										try {
											// Compares the constant against tipDokumenta because
											// the field is null in the return/due-date modes.
											if (!vracanjeFakture && "FISKALNI_IZVESTAJ".equals(tipDokumenta)) {
												selektovaniIzvestaj = (FiskalniIzvestaj) tblTabela.getSelectedEntity();
											} else {
												selektovanaFaktura = (Faktura) tblTabela.getSelectedEntity();
											}
											if (vracanjeFakture || vracanjeOtpremnice || izmenaDatuma) {
												// Both return modes share
												// PzDialogVracanjeFaktureUPripremu as parent; only
												// the due-date change uses
												// PzDialogIzmenaDatumaValute.
												if (izmenaDatuma)
													((PzDialogIzmenaDatumaValute) getParent()).refreshField(selektovanaFaktura);
												else
													((PzDialogVracanjeFaktureUPripremu) getParent()).refreshField(selektovanaFaktura);
												dispose();
											} else if (tipDokumenta.equals("FISKALNI_IZVESTAJ")) {
												IspravkaIzvestaja.setIzvestaj(selektovaniIzvestaj);
												dispose();
											} else if (tipDokumenta.equals("FAKTURA")) {
												((KojeOtpremniceSuNaFakturi) getParent()).refreshField(selektovanaFaktura);
												dispose();
											} else if (tipDokumenta.equals("AVANSNI_RACUN")) {
												((BrisanjeAvansnogRacuna) getParent()).refreshField(selektovanaFaktura);
												dispose();
											} else {
												// Only PROFAKTURA, OTPREMNICA and FAKTURA_TRANZITA
												// reach this branch; stock updates, item copying and
												// the merge of f all commit or roll back together.
												em.getTransaction().begin();
												// azurira se stanje za svaku stavku; ako azuriranje ne uspe, dokument se ne preuzima
												for (Artikalfaktura af : selektovanaFaktura.getArtikalfakturas()) {
													if (!PzProdajaUtil.updateStanjeInsert(f, af, af.getKolicina(), af.getKolSaKons(), af.getKonsignacija(), true,
															true, true, em, false)) {
														em.getTransaction().rollback();
														// The return leaves the dialog open so another
														// document can be chosen; the finally block still
														// closes the manager.
														return;
													}
												}
												if (tipDokumenta.equals("OTPREMNICA")) {
													// An empty list is replaced with a fresh
													// IndirectList before the delivery note is added to
													// it.
													if (f.getFakturas().size() == 0)
														f.setFakturas(new IndirectList());
													// Items are copied from the object returned by
													// createStorno rather than from the delivery note
													// itself, while the delivery note is what gets
													// linked to f.
													Faktura otpremnicaBezStorniranihStavki = (Faktura) PzEntityUtil.createStorno(selektovanaFaktura);
													f.kopirajArtikleSaFakture(otpremnicaBezStorniranihStavki, false);
													f.getFakturas().add(selektovanaFaktura);
													// Marks the note with f's closing user and links it
													// to f. The link sets fakturaBean, so the OTPREMNICA
													// query (fakturaBean is null) no longer lists this
													// note.
													selektovanaFaktura.setZauzeto(f.getUserKraj().getPzusername());
													selektovanaFaktura.setFakturaBean(f);

													//PREPISUJE SE DETALJNIJI TROSAK SA OTPREMNICE NA FAKTURU
													Fakturaparameter dTrosakFak = f.getFakturaparameter(f.getIdDok(), "DOD_TROS_NAZIV");
													// The four cost parameters are copied only when f
													// has no DOD_TROS_NAZIV yet, so a second delivery
													// note does not add another set; each is copied only
													// if the note has it.
													if (dTrosakFak == null) {
														Fakturaparameter dTrosak = selektovanaFaktura.getFakturaparameter(selektovanaFaktura.getIdDok(),
																"DOD_TROS_NAZIV");
														if (dTrosak != null) {
															Fakturaparameter parTrosak = new Fakturaparameter(f.getIdDok(), "DOD_TROS_NAZIV", dTrosak.getValue(),
																	"");
															em.persist(parTrosak);
															f.getFakturaparameters().add(parTrosak);
														}
														Fakturaparameter dTrosakIznos = selektovanaFaktura.getFakturaparameter(selektovanaFaktura.getIdDok(),
																"DOD_TROS_IZNOS");
														if (dTrosakIznos != null) {
															Fakturaparameter parTrosakIznos = new Fakturaparameter(f.getIdDok(), "DOD_TROS_IZNOS", dTrosakIznos
																	.getValue(), "");
															em.persist(parTrosakIznos);
															f.getFakturaparameters().add(parTrosakIznos);
														}
														Fakturaparameter dTrosakTg = selektovanaFaktura.getFakturaparameter(selektovanaFaktura.getIdDok(), "DOD_TROS_TG");
														if (dTrosakTg != null) {
															Fakturaparameter parTrosakTg = new Fakturaparameter(f.getIdDok(), "DOD_TROS_TG", dTrosakTg.getValue(), "");
															em.persist(parTrosakTg);
															f.getFakturaparameters().add(parTrosakTg);
														}
														Fakturaparameter dTrosakTgIznos = selektovanaFaktura.getFakturaparameter(selektovanaFaktura.getIdDok(),
																"DOD_TROS_TG_IZNOS");
														if (dTrosakTgIznos != null) {
															Fakturaparameter parTrosakTgIznos = new Fakturaparameter(f.getIdDok(), "DOD_TROS_TG_IZNOS", dTrosakTgIznos
																	.getValue(), "");
															em.persist(parTrosakTgIznos);
															f.getFakturaparameters().add(parTrosakTgIznos);
														}
													}

													// The delivery note was loaded by the closed
													// manager, so it is merged here to store its new
													// link and marker.
													em.merge(selektovanaFaktura);
												} else if (tipDokumenta.equals("PROFAKTURA")) {
													// Unlike the delivery-note case, a pro-forma
													// invoice's cost parameters are copied whether or
													// not f already has them.
													f.kopirajArtikleSaFakture(selektovanaFaktura, false);
													//PRENOSE SE TROSKOVI SA PROFAKTURE
													Fakturaparameter dTrosak = selektovanaFaktura.getFakturaparameter(selektovanaFaktura.getIdDok(), "DOD_TROS_NAZIV");
													if (dTrosak != null) {
														Fakturaparameter parTrosak = new Fakturaparameter(f.getIdDok(), "DOD_TROS_NAZIV", dTrosak.getValue(), "");
														em.persist(parTrosak);
														f.getFakturaparameters().add(parTrosak);
													}
													Fakturaparameter dTrosakIznos = selektovanaFaktura.getFakturaparameter(selektovanaFaktura.getIdDok(),
															"DOD_TROS_IZNOS");
													if (dTrosakIznos != null) {
														Fakturaparameter parTrosakIznos = new Fakturaparameter(f.getIdDok(), "DOD_TROS_IZNOS", dTrosakIznos.getValue(),
																"");
														em.persist(parTrosakIznos);
														f.getFakturaparameters().add(parTrosakIznos);
													}
													Fakturaparameter dTrosakTg = selektovanaFaktura.getFakturaparameter(selektovanaFaktura.getIdDok(), "DOD_TROS_TG");
													if (dTrosakTg != null) {
														Fakturaparameter parTrosakTg = new Fakturaparameter(f.getIdDok(), "DOD_TROS_TG", dTrosakTg.getValue(), "");
														em.persist(parTrosakTg);
														f.getFakturaparameters().add(parTrosakTg);
													}
													Fakturaparameter dTrosakTgIznos = selektovanaFaktura.getFakturaparameter(selektovanaFaktura.getIdDok(),
															"DOD_TROS_TG_IZNOS");
													if (dTrosakTgIznos != null) {
														Fakturaparameter parTrosakTgIznos = new Fakturaparameter(f.getIdDok(), "DOD_TROS_TG_IZNOS", dTrosakTgIznos
																.getValue(), "");
														em.persist(parTrosakTgIznos);
														f.getFakturaparameters().add(parTrosakTgIznos);
													}
												} else {
													// Transit invoices, and any other kind reaching
													// here, copy only items, with no cost parameters.
													f.kopirajArtikleSaFakture(selektovanaFaktura, false);
												}
												// f is merged so the copied items and new parameters
												// are saved in the same commit as the stock updates.
												em.merge(f);
												em.getTransaction().commit();
												dispose();
											}
										} catch (Exception ex) {
											// Errors are reported first, then any open transaction
											// is rolled back and the dialog stays open.
											PzMysqlExceptionHandler.handle(null, ex);
											if (em.getTransaction().isActive())
												em.getTransaction().rollback();
										} finally {
											em.close();
										}
									}
								}
							});
						}
					}
				}
			}
			{
				// The status bar shows the "Broj stavki" label followed by the row count set when
				// the data was loaded.
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);
				statusBar.add(jlStatusBar);
				jlStatusBar.setText("Broj stavki");
				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
			}
			// The minimum size bounds how small the window can get once pack sizes it to its
			// contents.
			this.setSize(800, 450);
			this.setMinimumSize(new Dimension(800, 450));
			pack();
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(null, e);
		}
	}

	/**
	 * Only the "slika" command is acted on; it opens the report for the selected row.
	 */
	public void actionPerformed(ActionEvent e) {
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		if (actionCommand.equals("slika")) {
			showReport();
		}
	}

	public void showReport() {
		try {
			// With no row selected nothing is shown. Otherwise the row is cast to FiskalniIzvestaj
			// or Faktura by the same test the Enter action uses.
			if (tblTabela.getSelectedEntity() != null) {
				if (!vracanjeFakture && "FISKALNI_IZVESTAJ".equals(tipDokumenta)) {
					FiskalniIzvestaj izvestaj = (FiskalniIzvestaj) tblTabela.getSelectedEntity();
					PzReportManager.createAndShowReport(this, izvestaj);
				} else {
					Faktura faktura = (Faktura) tblTabela.getSelectedEntity();
					PzReportManager.createAndShowReport(this, faktura);
				}
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

}
