/*
 * Builds an internal bill from the bill (Faktura) found in the session. It shows a table of the
 * bill's items (Artikalfaktura), two totals and an item count, and actionPerformed dispatches
 * toolbar commands to add, edit or delete items, archive and print, or open a calculator. The bill
 * is held in a static field, so every instance and the static picker share it. Each command and
 * the window close use their own EntityManager, closed in finally; deletion adjusts stock in the
 * same transaction, and closing writes the totals back unless the bill is archived.
 * getInterniRacunUPripermi reuses the dialog as a modal picker in which Enter returns the bill.
 */
package rs.evvinor.prodaja.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.calculator.Calc;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ArhivaStampa;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UnosPodataka;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;

public class PzDialogInterniRacun extends PzDialog {
	private static final long serialVersionUID = 1873041568650664304L;
	/**
	 * Result slot of the modal picker in getInterniRacunUPripermi: the Enter action fills it, and
	 * the method reads it after the dialog closes and then resets it to null.
	 */
	protected static Faktura selected;
	private PzPanel pnlTable;
	private JScrollPane scrpTable;
	private PzToolBarIcon btnBrisanjeReda;
	private PzToolBarIcon btnUnosPodatakaORobi;
	private PzToolBarIcon btnDigitron;
	private JLabel lblIznosBezPoreza;
	private PzPanel pnlLabele;
	private PzToolBarIcon btnIspravkaUnetihPodataka;
	private JToolBar toolbar;
	private PzToolBarIcon btnArhivaIStampa;
	private PzPanel mainPanel;
	private PzPanel jPanel1;
	private PzDoubleField dfIznosSaPorezom;
	private JLabel lblIznosSaPorezom;
	private PzDoubleField dfIznosBezPoreza;
	private PzTable tblRJ;
	/**
	 * Replaced by each constructor and again by the refetch in thisWindowClosing.
	 */
	private static Faktura faktura;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Shows the item count; setVrednostPorez refreshes it together with the totals.
	 */
	private final JLabel brStavki = new JLabel();

	/**
	 * The session bill has to be stored before initGUI, which builds the table and the title from
	 * it; paintPanel and setVrednostPorez need the components that initGUI creates.
	 */
	public PzDialogInterniRacun(PzDialog dialog) {
		super(dialog);
		faktura=(Faktura)getSession().getParameter("faktura");
		initGUI();
		paintPanel();
		setVrednostPorez();
	}

	/**
	 * Uses the session's "gradient" parameter when present, otherwise the default gradient.
	 */
	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		if (getSession().getParameter("gradient")!=null) {			
			mainPanel.setGradient((PzGradient)getSession().getParameter("gradient"));
		}
		else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	/**
	 * Deferred with invokeLater, so the fields change only after the current event finishes;
	 * called from the constructor, it runs once the dialog is built. Both totals are recomputed
	 * over the bill's item list each time, so they follow additions and deletions made to that
	 * list.
	 */
	public void setVrednostPorez() {
		SwingUtilities.invokeLater(new Runnable(){

			@Override
			public void run() {
				// For a bill from retail, the field labelled with tax gets the wholesale amount
				// without tax and the field labelled without tax gets the retail amount without
				// tax; otherwise the two wholesale amounts, with and without tax, are used.
				if (faktura.izMaloprodaje()) {
					dfIznosSaPorezom.setVal(faktura.getIznosBezPorezaVeleprodaja(faktura.getArtikalfakturas()));
					dfIznosBezPoreza.setVal(faktura.getIznosBezPorezaMaloprodaja(faktura.getArtikalfakturas()));
				}
				else {
					dfIznosSaPorezom.setVal(faktura.getIznosSaPorezomVeleprodaja(faktura.getArtikalfakturas()));
					dfIznosBezPoreza.setVal(faktura.getIznosBezPorezaVeleprodaja(faktura.getArtikalfakturas()));
				}
				brStavki.setText(Integer.toString(faktura.getArtikalfakturas().size()));
			}
			
		});
	}

	/**
	 * Any exception while building is only printed, which leaves the dialog partly built.
	 */
	private void initGUI() {
		try {
			mainPanel = new PzPanel();
			GridBagLayout jPanel2Layout = new GridBagLayout();
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			// Row 0 (100 px) holds the toolbar and row 1 (41 px) the totals; only rows 2 and 3
			// carry weight, so any extra height goes to the table area.
			jPanel2Layout.rowWeights = new double[] {0.0, 0.0, 0.1, 0.1};
			jPanel2Layout.rowHeights = new int[] {100, 41, 7, 7};
			jPanel2Layout.columnWeights = new double[] {0.1};
			jPanel2Layout.columnWidths = new int[] {7};
			mainPanel.setLayout(jPanel2Layout);
			{
				toolbar = new JToolBar();
				mainPanel.add(toolbar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				{
					FlowLayout jToolBar1Layout = new FlowLayout();
					jToolBar1Layout.setAlignment(FlowLayout.LEFT);
					jToolBar1Layout.setHgap(10);
					toolbar.setLayout(jToolBar1Layout);
					toolbar.setOpaque(false);
					toolbar.setFloatable(false);
					{
						btnUnosPodatakaORobi = new PzToolBarIcon();
						toolbar.add(btnUnosPodatakaORobi);
						btnUnosPodatakaORobi.setText("Dodavanje|stavke|(Insert)");
						btnUnosPodatakaORobi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/product_add.png")));
						btnUnosPodatakaORobi.setActionCommand("Unos");
						btnUnosPodatakaORobi.addActionListener(this);
						btnUnosPodatakaORobi.setShortcut("INSERT");
					}
					{
						btnIspravkaUnetihPodataka = new PzToolBarIcon();
						toolbar.add(btnIspravkaUnetihPodataka);
						btnIspravkaUnetihPodataka.setText("Izmena|stavke|(F3)");
						btnIspravkaUnetihPodataka.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/product_edit.png")));
						btnIspravkaUnetihPodataka.setActionCommand("izmena");
						btnIspravkaUnetihPodataka.addActionListener(this);
						btnIspravkaUnetihPodataka.setShortcut("F3");
					}
					{
						btnBrisanjeReda = new PzToolBarIcon();
						toolbar.add(btnBrisanjeReda);
						btnBrisanjeReda.setText("Brisanje|stavke|(Delete)");
						btnBrisanjeReda.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/product_delete.png")));
						btnBrisanjeReda.setActionCommand("brisanje");
						btnBrisanjeReda.addActionListener(this);
						btnBrisanjeReda.setShortcut("delete");
					}
					{
						btnDigitron = new PzToolBarIcon();
						toolbar.add(btnDigitron);
						btnDigitron.setText("Digitron|(F9)");
						btnDigitron.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/calculator.png")));
						btnDigitron.setActionCommand("digitron");
						btnDigitron.addActionListener(this);
						btnDigitron.setShortcut("f9");
					}
					{
						btnArhivaIStampa = new PzToolBarIcon();
						toolbar.add(btnArhivaIStampa);
						btnArhivaIStampa.setText("Arhiva i|štampa|(Ctrl+W)");
						btnArhivaIStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/printer_preferences.png")));
						btnArhivaIStampa.setActionCommand("ArhivaStampa");
						btnArhivaIStampa.addActionListener(this);
						btnArhivaIStampa.setShortcut("ctrl+w");
					}
				}
			}
			{
				pnlLabele = new PzPanel();
				mainPanel.add(pnlLabele, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				{
					// A gridheight of 0 is GridBagConstraints.REMAINDER, so the table panel spans
					// every row from row 2 down; getJPanel1 also builds the table itself.
					mainPanel.add(getJPanel1(), new GridBagConstraints(0, 2, 1, 0, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				}
				GridBagLayout pnlLabeleLayout = new GridBagLayout();
				pnlLabeleLayout.rowWeights = new double[] {0.0};
				pnlLabeleLayout.rowHeights = new int[] {17};
				pnlLabeleLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				// Four columns in the order label, field, label, field; only the last one takes
				// extra width.
				pnlLabeleLayout.columnWidths = new int[] {140, 250, 136, 7};
				pnlLabele.setLayout(pnlLabeleLayout);
				pnlLabele.setOpaque(false);
				{
					lblIznosBezPoreza = new JLabel();
					pnlLabele.add(lblIznosBezPoreza, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 4, 5), 0, 0));
					lblIznosBezPoreza.setText("Iznos BEZ poreza");
					lblIznosBezPoreza.setFont(new java.awt.Font("Segoe UI",1,14));
				}
				{
					dfIznosBezPoreza = new PzDoubleField();
					pnlLabele.add(dfIznosBezPoreza, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 1, 0), 0, 0));
					dfIznosBezPoreza.setPreferredSize(new java.awt.Dimension(120, 24));
					dfIznosBezPoreza.setFont(new java.awt.Font("Tahoma",1,14));
					// The totals are display-only and not focusable, so keyboard focus stays on
					// the table.
					dfIznosBezPoreza.setFocusable(false);
				}
				{
					lblIznosSaPorezom = new JLabel();
					pnlLabele.add(lblIznosSaPorezom, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 4, 5), 0, 0));
					lblIznosSaPorezom.setText("Iznos SA porezom");
					lblIznosSaPorezom.setFont(new java.awt.Font("Segoe UI",1,14));
				}
				{
					dfIznosSaPorezom = new PzDoubleField();
					pnlLabele.add(dfIznosSaPorezom, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 1, 0), 0, 0));
					dfIznosSaPorezom.setPreferredSize(new java.awt.Dimension(120, 24));
					dfIznosSaPorezom.setFont(new java.awt.Font("Tahoma",1,14));
					dfIznosSaPorezom.setFocusable(false);
				}
			}
			{
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);
				statusBar.add(jlStatusBar);
				jlStatusBar.setText("Broj stavki");
			}
			statusBar.add(brStavki);
			brStavki.setFocusable(false);
			brStavki.setOpaque(false);
			this.setMinimumSize(new java.awt.Dimension(746, 517));
			// The title needs the bill's work unit; a bill without one throws here and ends in the
			// catch below.
			this.setTitle("Izrada internog računa iz RJ: "+faktura.getRadnajedinica().getId().getOznRj()+" ("+faktura.getRadnajedinica().getNaziv()+")");
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A fresh EntityManager for each command, closed in finally, even on the early return
		// after the empty-archive message.
		EntityManager em = PzEntityManager.getEm();
		try {
			PzButton button = (PzButton)e.getSource();
			String actionCommand = button.getActionCommand();
			// The current bill and table are placed in the session before any child dialog opens.
			getSession().putParameter("faktura", faktura);
			getSession().putParameter("tabela", tblRJ);
			if (actionCommand.equalsIgnoreCase("Unos")) {
				// update=false opens UnosPodataka for a new item, and the totals are recomputed
				// afterwards.
				getSession().putParameter("update", false);
				showDialog(UnosPodataka.class);
				setVrednostPorez();
				tblRJ.scrollRowToVisible(tblRJ.getModel().getRowCount());
			} else if (actionCommand.equalsIgnoreCase("izmena")) {
				// Editing is ignored when no row is selected.
				if (tblRJ.getSelectedRow()!=-1) {
					getSession().putParameter("update", true);
					showDialog(UnosPodataka.class);
					setVrednostPorez();
				}
			} else if (actionCommand.equalsIgnoreCase("ArhivaStampa")) {
				if (faktura.getArtikalfakturas().size()==0) {
					JOptionPane.showMessageDialog(this, "Nema podataka za arhiviranje!","Informacija",JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// Cleared first so that a leftover value cannot count as success. A non-null value
				// after ArhivaStampa means the bill was archived: the parent's list is rebuilt and
				// this dialog closes.
				getSession().putParameter("arhiviran", null);
				showDialog(ArhivaStampa.class);
				if (getSession().getParameter("arhiviran")!=null) {
					if (getParent() instanceof PzDialogIzradaFaktureZaProdajuRobe)
						((PzDialogIzradaFaktureZaProdajuRobe)getParent()).initializeTable(true);
					this.dispose();
				}
			} else if (actionCommand.equalsIgnoreCase("brisanje")) {			
				// Removal and the stock update share one transaction. removeSelectedEntity reports
				// whether the row was removed, and the selected entity is read before
				// commitRemove, while the table still reports it as selected.
				em.getTransaction().begin();
				if (tblRJ.removeSelectedEntity(true,em)) {
					Artikalfaktura af=(Artikalfaktura)tblRJ.getSelectedEntity();
					PzProdajaUtil.updateStanjeBrisanje(faktura, af, em);
					em.getTransaction().commit();
					tblRJ.commitRemove();
					setVrednostPorez();
				}
				// When removal returned false, the transaction is still open and is committed
				// empty so that nothing stays pending.
				if (em.getTransaction().isActive()) {
					em.getTransaction().commit();
				}
			} else if (actionCommand.equals("digitron")) {
				Calc.showCalculator(this);
			}
			// Every command that reaches this point refreshes the parent's list without
			// re-creating its table; the empty-archive return skips this step.
			if (getParent() instanceof PzDialogIzradaFaktureZaProdajuRobe)
				((PzDialogIzradaFaktureZaProdajuRobe)getParent()).initializeTable(false);
		} catch (Exception e1) {
			// Only an open transaction is rolled back, since a delete may fail before or after
			// begin.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e1);
		} finally {
			em.close();
		}
	}

	/**
	 * Uses the Boolean constructor, which reads no session and builds no components.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogInterniRacun(false);
	}
	
	/**
	 * Prazan konstruktor, koji se koristi samo u GUI Builder plugin-u.
	 * @param b
	 */
	public PzDialogInterniRacun(Boolean b) {
		
	}

	/**
	 * Built lazily; the call to getJPanel1 inside returns the panel already assigned, so it does
	 * not recurse further.
	 */
	private PzPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new PzPanel();
			jPanel1.setOpaque(false);
			BorderLayout jPanel1Layout1 = new BorderLayout();
			jPanel1.setLayout(jPanel1Layout1);
			pnlTable = new PzPanel();
			jPanel1.add(pnlTable, BorderLayout.CENTER);
			GridBagLayout pnlTableLayout = new GridBagLayout();
			getContentPane().add(getJPanel1(), BorderLayout.SOUTH);
			pnlTableLayout.rowWeights = new double[] {0.1};
			pnlTableLayout.rowHeights = new int[] {7};
			pnlTableLayout.columnWeights = new double[] {0.1};
			pnlTableLayout.columnWidths = new int[] {7};
			pnlTable.setLayout(pnlTableLayout);
			pnlTable.setOpaque(false);
			// Touches each item's back-reference before the table is built; the returned values
			// are not used.
			for (Artikalfaktura artikalFaktura : faktura.getArtikalfakturas()) {
				artikalFaktura.getFaktura();
			}
			{
				scrpTable = new JScrollPane();
				pnlTable.add(scrpTable, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
				// scrpTable must exist first, because initializeTable(true) puts the new table
				// into it.
				initializeTable(true);
			}
		}
		return jPanel1;
	}
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		EntityManager em = PzEntityManager.getEm();
		try {
			// The refetched bill is managed by this EntityManager, so the setters below are
			// written to the database on commit.
			faktura=em.find(Faktura.class, faktura.getIdDok());//obavezno pre provere arhiviranosti
			// An archived bill keeps its stored totals and the method leaves here; the finally
			// block still closes the EntityManager.
			if (faktura.getArhiviran()==1)
				return;			
			em.getTransaction().begin();
			// Totals are taken from the display fields, that is, the values setVrednostPorez last
			// set.
			faktura.setIznos(dfIznosSaPorezom.getBigDecimal());
			faktura.setIznosBezPoreza(dfIznosBezPoreza.getBigDecimal());
			em.getTransaction().commit();
			// Opened as the transformer's picker, its parent is not the list of internal bills.
			if (getParent() instanceof PzDialogIzradaFaktureZaProdajuRobe)
				((PzDialogIzradaFaktureZaProdajuRobe)getParent()).initializeTable(true);
		} catch (Exception e) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(null, e);
		} finally {
			em.close();
		}
		super.thisWindowClosing(evt);
	}

	public void setEntity(PzEntity entity, Component comp) {
		
	}

	/**
	 * With create true, a new table is built over the bill's item list and Enter clicks the add
	 * button; with false, the existing table only gets focus back. In both cases the first row is
	 * selected when the list is not empty.
	 */
	public void initializeTable(boolean create) {
		if  (create) {
			tblRJ = new PzTable(faktura.getArtikalfakturas(), Artikalfaktura.class);
			tblRJ.setEnterAction(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					btnUnosPodatakaORobi.doClick();
				}
			});
			scrpTable.setViewportView(tblRJ);
		}
		tblRJ.getTableHeader().setFocusable(false);
		tblRJ.requestFocusInWindow();
		if (tblRJ.getAllEntities().size()>0) {
			tblRJ.setRowSelectionInterval(0, 0);
		}
	}

	/**
	 * Returns the bill chosen with Enter, or null when no bill is picked in preparation, the
	 * dialog reports it should not be shown, or the dialog closes without Enter.
	 */
	public static Faktura getInterniRacunUPripermi(PzDialog parent,String none) {
		// Outside its own list (e.g. from the host's transformation) the session holds no internal
		// bill: it is chosen first among the internal bills in preparation, and taken out again.
		boolean izListe = parent.getSession().getParameter("faktura") == null;
		if (izListe) {
			Faktura izabrana = PzDialogIzradaFaktureZaProdajuRobe.getFakturaUPripermi(parent, none);
			if (izabrana == null)
				return null;
			parent.getSession().putParameter("faktura", izabrana);
		}
		PzDialogInterniRacun dlg=new PzDialogInterniRacun(parent);
		if (izListe)
			parent.getSession().putParameter("faktura", null);
		if (!dlg.shouldBeShown())
			return null;
		//postavljanje enter akcije
		dlg.tblRJ.setEnterAction(new AbstractAction()
		{
			private static final long	serialVersionUID	= 1L;
			
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				// Replaces the add-item Enter action set by initializeTable: Enter now returns the
				// whole current bill, not the selected row, and closes the dialog.
				selected = faktura;
				dlg.dispose();
			}
		});
		
		dlg.restoreSize();
		// Modal, so setVisible blocks until dispose; closing without Enter leaves selected null,
		// and the method returns null.
		dlg.setModal(true);
		dlg.setVisible(true);
		Faktura res=selected;
		// Reset so that a later call cannot return this result.
		selected=null;
		return res;
	}
}
