/*
 * A dialog that adds one service line item to a service invoice, or changes the price of an
 * existing line item. The onInsert and onUpdate hooks read the target table and the invoice from
 * the session and set the confirm button's action command. setEntity fills the form from a chosen
 * Usluga, and the confirm button runs actionPerformed. When the parent is
 * PzDialogIzradaFaktureSpedicije, the change is written through a JPA transaction and the parent's
 * total is refreshed. For any other parent, only the price of the selected row is updated, and
 * that price is capped by a session value.
 */
package rs.evvinor.prodaja.gui.faktureUsluga;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.Stavkafaktureusl;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.db.entity.Usluga;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureSpedicije;
import rs.evvinor.sifarnici.gui.PzDialogUsluge;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;

public class DodavanjeStavke extends PzDialogInsert {

	private static final long serialVersionUID = -5445527818341329119L;
	private PzPanelHeader phDodavanjeFaktureSpedicije;
	private JLabel lblSifraUsluge;
	private PzTextField tfTarifnaGrupa;
	private PzTextField tfOpis;
	private PzPanel pnlGlavni;
	private PzTextField tfProcenat;
	private PzButton btnPotvrdi;
	private PzDoubleField dfCenaUsluge;
	private PzTextField tfSifraUsluge;
	private JLabel lblTarifnaGrupa;
	private JLabel lblCenaUsluge;
	private PzPanel pnlFields;
	/**
	 * The service picked for a new line item, set only in setEntity. getInsertData dereferences
	 * it, so a service must be chosen before inserting.
	 */
	private Usluga odabranaUsluga;
	private PzTable table;
	/**
	 * The invoice being edited, taken from the session parameter "fakturaU" in both onInsert and
	 * onUpdate.
	 */
	private Fakturausluga fakU;
	/**
	 * In update mode this holds the table's selected entity, which getUpdateData edits in place.
	 * In insert mode actionPerformed overwrites it with a freshly built item.
	 */
	private Stavkafaktureusl stavka;
	/**
	 * Upper bound on the price for the non-forwarding path, parsed from the session parameter
	 * "cena". When "cena" is absent it is 0, so every positive price is then rejected.
	 */
	private double maxCena;
	

	public DodavanjeStavke(JFrame parent) {
		super(parent);
		initGUI();
		paintPanel();
	}

	public DodavanjeStavke(PzDialog parent) {
		super(parent);	
		paintPanel();
	}
	
	public DodavanjeStavke(PzDialog parent, boolean initGUI, Object data1, Object data2){
		super(parent, initGUI, (PzTable)data1, data2);
		paintPanel();
	}
	
	/**
	 * Builds no GUI and paints nothing; getGUIBuilderInstance uses it.
	 */
	public DodavanjeStavke(Boolean initGUI){}
	
	/**
	 * Turns on gradient painting and uses the session's "gradient" parameter if one is set, else
	 * the default gradient. pnlGlavni must already exist when this runs.
	 */
	private void paintPanel(){
		pnlGlavni.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null){
			pnlGlavni.setGradient((PzGradient)getSession().getParameter("gradient"));
		}else{
			pnlGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	/**
	 * The main panel uses absolute positioning, so the header and the fields panel are placed with
	 * setBounds. The fields themselves sit on a 7-column, 4-row GridBag grid. Any exception is
	 * only printed, which leaves the dialog partly built.
	 */
	protected void initGUI() {
		try {

			pnlGlavni = new PzPanel();
			pnlGlavni.setLayout(null);
			getContentPane().add(pnlGlavni, BorderLayout.CENTER);

			
			{
				phDodavanjeFaktureSpedicije = new PzPanelHeader();
				pnlGlavni.add(phDodavanjeFaktureSpedicije, BorderLayout.CENTER);
				phDodavanjeFaktureSpedicije.setBounds(-6, -2, 522, 72);
				phDodavanjeFaktureSpedicije.setIcon(getHeaderIcon());
				phDodavanjeFaktureSpedicije.setTitle(getHeaderTitle());
				phDodavanjeFaktureSpedicije.setOpaque(false);
			}

			{
				pnlFields = new PzPanel();
				pnlGlavni.add(pnlFields, BorderLayout.NORTH);
				GridBagLayout plGlavniLayout = new GridBagLayout();
				plGlavniLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0 };
				plGlavniLayout.rowHeights = new int[] { 25, 25, 25, 25 };
				plGlavniLayout.columnWeights = new double[] { 0.0, 0.0, 0.0,
						0.0, 0.0, 0.0, 0.0 };
				plGlavniLayout.columnWidths = new int[] { 50, 66, 45, 50, 50,
						214, 50 };
				pnlFields.setLayout(plGlavniLayout);
				pnlFields.setBounds(0, 82, 522, 129);
				pnlFields.setOpaque(false);
			}

			lblSifraUsluge = new JLabel();
			pnlFields.add(lblSifraUsluge, new GridBagConstraints(1, 0, 1, 1,
					0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
			lblSifraUsluge.setText("Šifra usluge");

			lblCenaUsluge = new JLabel();
			pnlFields.add(lblCenaUsluge, new GridBagConstraints(1, 1, 1, 1,
					0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
			lblCenaUsluge.setText("Cena usluge");

			lblTarifnaGrupa = new JLabel();
			pnlFields.add(lblTarifnaGrupa, new GridBagConstraints(1, 2, 1, 1,
					0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
			lblTarifnaGrupa.setText("Tarifna grupa");

			{
				tfTarifnaGrupa = new PzTextField();
				pnlFields.add(tfTarifnaGrupa, new GridBagConstraints(2, 2, 1,
						1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.BOTH, new Insets(0, 0, 1, 0),
						0, 0));
				tfTarifnaGrupa.setFont(new java.awt.Font("Tahoma", 0, 14));
				// Read-only and unfocusable; it is filled by setEntity or onUpdate from the
				// service's PDV tariff group.
				tfTarifnaGrupa.setMaxLength(3);
				tfTarifnaGrupa.setEditable(false);
				tfTarifnaGrupa.setFocusable(false);
			}

			{
				tfSifraUsluge = new PzTextField();
				pnlFields.add(tfSifraUsluge, new GridBagConstraints(2, 0, 2, 1,
						0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.BOTH, new Insets(0, 0, 1, 0),
						0, 0));
				tfSifraUsluge.setFont(new java.awt.Font("Tahoma", 0, 14));
				tfSifraUsluge.setToUpperCase(true);
				// Binds the code field to Usluga lookups through PzDialogUsluge and shows the
				// given message when no service matches the code. setEntity receives the Usluga
				// that fills the form.
				tfSifraUsluge.setFKField(Usluga.class, PzDialogUsluge.class, true, 
						"Ne postoji usluga sa unetom šifrom!");
			}

			{
				tfOpis = new PzTextField();
				pnlFields.add(tfOpis, new GridBagConstraints(4, 0, 2, 1, 0.0,
						0.0, GridBagConstraints.WEST,
						GridBagConstraints.BOTH, new Insets(0, 2, 1, 0),
						0, 0));
				tfOpis.setFont(new java.awt.Font("Tahoma", 0, 14));
				tfOpis.setEditable(false);
				tfOpis.setFocusable(false);
			}

			{
				dfCenaUsluge = new PzDoubleField();
				pnlFields.add(dfCenaUsluge, new GridBagConstraints(2, 1, 2, 1,
						0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.BOTH, new Insets(0, 0, 1, 0),
						0, 0));
				dfCenaUsluge.setFont(new java.awt.Font("Tahoma", 0, 14));
				// Keeps focus in the price field while its value is zero or negative. For example,
				// entering 0 shows the message and verify returns false.
				dfCenaUsluge.setInputVerifier(new InputVerifier() {
					@Override
					public boolean verify(JComponent comp) {
						if (dfCenaUsluge.getVal() <= 0) {
							JOptionPane.showMessageDialog(null,
									"Cena usluge mora biti veća od 0!",
									"Informacija",
									JOptionPane.INFORMATION_MESSAGE);
							return false;
						} else {
							return true;
						}
					}
				});
			}

			{
				btnPotvrdi = new PzButton();
				pnlFields.add(btnPotvrdi, new GridBagConstraints(0, 3, 7, 1,
						0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.VERTICAL, new Insets(15, 0, 5, 0), 0, 0));
				btnPotvrdi.setText("Potvrdi");
				btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader()
						.getResource(
								"rs/evvinor/prodaja/resource/img/check.png")));
				// Whether a click inserts or updates depends on the action command that onInsert
				// or onUpdate sets.
				btnPotvrdi.addActionListener(this);
				btnPotvrdi.setShortcut("Insert");
			}

			{
				tfProcenat = new PzTextField();
				pnlFields.add(tfProcenat, new GridBagConstraints(3, 2, 1, 1,
						0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 2, 1, 0),
						0, 0));
				tfProcenat.setFont(new java.awt.Font("Tahoma", 0, 14));
				tfProcenat.setEditable(false);
				tfProcenat.setFocusable(false);
			}

			this.setPreferredSize(new java.awt.Dimension(579, 260));
			this.setResizable(false);
			pack();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For the forwarding subtype (a case-insensitive match), the item is built by hand: its id
	 * comes from the invoice's document id plus the next service ordinal, the price comes from the
	 * field, and one tax is added per tariff group of the service. Any other subtype delegates to
	 * init. In both branches quantity is 1.0 and the item is linked to fakU.
	 */
	public Stavkafaktureusl getInsertData() {
		Stavkafaktureusl stavka = new Stavkafaktureusl();
		if (fakU.getPodTip().equalsIgnoreCase(TipDokumentConfig.get().PODTIP_FAKTURA_SPEDICIJE)){
			stavka.setId(fakU.getIdDok(), fakU.getNextRBrojUsluge());
			stavka.setNaziv(odabranaUsluga.getNaziv());
			stavka.setCena(dfCenaUsluge.getVal());
			stavka.setUsluga(odabranaUsluga);
			for (Tarifnagrupa tgr : odabranaUsluga.getTarifnagrupas()){
				stavka.addTaksa(tgr);
			}
		}else{
			stavka.init(odabranaUsluga, fakU);
		}
		stavka.setKolicina(1.0);
		stavka.setFakturausluga(fakU);
		return stavka;
	}
	
	/**
	 * Writes the edited price into the existing entity; nothing new is created.
	 */
	public Stavkafaktureusl getUpdateData(){
		stavka.setCena(dfCenaUsluge.getVal());
		return stavka;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A new EntityManager is obtained on every click and closed in the finally block,
		// whichever path returns.
		EntityManager em = PzEntityManager.getEm();
		try{
			if (getParent() instanceof PzDialogIzradaFaktureSpedicije){
				em.getTransaction().begin();
				String actionCommand = e.getActionCommand();
				if (actionCommand.equals("insert")){
					// If the service is already on the invoice, the user is asked for
					// confirmation. Answering No rolls back the open transaction and keeps the
					// dialog open. Answering Yes adds a second line item with the same service.
					if (fakU.artikalExists(tfSifraUsluge.getVal())) {
						stavka = fakU.getStavka(tfSifraUsluge.getVal());
						int rez = JOptionPane
								.showConfirmDialog(
										SwingUtilities.getRoot(null),
										"Na fakturi već postoji izabrana usluga!Da li želite da dodate odabranu uslugu kao novu stavku?",
										"Informacija",
										JOptionPane.YES_NO_OPTION);
						if (rez != JOptionPane.YES_OPTION) {
							em.getTransaction().rollback();
							tfSifraUsluge.requestFocus();
							return;
						}
					} 
					
					stavka = getInsertData();
					// The row is inserted under the open transaction, and the table's commitInsert
					// runs only after the database commit succeeds. A failure before that point
					// lands in the catch block, which rolls back.
					table.insert(stavka, em);
					em.getTransaction().commit();
					table.commitInsert();
					// Publishes the new item in the session under "stavka".
					getSession().putParameter("stavka", stavka);
					
				}else if (actionCommand.equals("update")){
					table.updateSelectedEntity(getUpdateData(), em);
					em.getTransaction().commit();
					table.commitUpdate();
				}
				((PzDialogIzradaFaktureSpedicije)getParent()).setUkupanIznos();
				dispose();
				return;
			}
			
			// This path ignores the action command and always updates the selected row. For
			// example, with maxCena 1500.0 a price of 1600 shows the message and leaves focus on
			// the price field.
			if (maxCena < dfCenaUsluge.getVal()){
				JOptionPane.showMessageDialog(getParent(), 
						"Nova cena ne može biti veća od:" + maxCena + "!",
						"Informacija",
						JOptionPane.INFORMATION_MESSAGE);				
				dfCenaUsluge.requestFocus();
				return;
			}else{
				table.updateSelectedEntity(getUpdateData(), false);
				dispose();
				return;
			}			
		}catch(Exception ex){
			// The error is reported first; then any transaction still open is rolled back so the
			// EntityManager closes without pending work.
			PzMysqlExceptionHandler.handle(this, ex);
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
		}finally{
			em.close();
		}
	}

	@Override
	public void setEntity(PzEntity entity, Component comp) {
		// Entities of other types are ignored. The PDV rate is shown with a "%" appended, and
		// focus moves to the price so it can be adjusted right away.
		if (entity instanceof Usluga){
			odabranaUsluga = (Usluga) entity;
			tfSifraUsluge.setVal(odabranaUsluga.getSfrProizvod());
			tfOpis.setVal(odabranaUsluga.getNaziv());
			dfCenaUsluge.setVal(odabranaUsluga.getCena());
			tfTarifnaGrupa.setVal(odabranaUsluga.getTarifnaGrupa("PDV").getOznTarGr());
			tfProcenat.setVal(odabranaUsluga.getStopa("PDV") + "%");
			dfCenaUsluge.requestFocus();
		}
	}

	@Override
	protected void onInsert() {
		btnPotvrdi.setActionCommand("insert");
		table = (PzTable) getSession().getParameter("tabela");
		fakU = (Fakturausluga) getSession().getParameter("fakturaU");
	}

	@Override
	protected void onUpdate() {
		btnPotvrdi.setActionCommand("update");
		tfSifraUsluge.setEnabled(false);
		table = (PzTable) getSession().getParameter("tabela");
		fakU = (Fakturausluga) getSession().getParameter("fakturaU");
		stavka = (Stavkafaktureusl) table.getSelectedEntity();
		tfSifraUsluge.setVal(stavka.getUsluga().getSfrProizvod());
		dfCenaUsluge.setVal(stavka.getCena());
		tfTarifnaGrupa.setVal(stavka.getUsluga().getTarifnaGrupa("PDV").getOznTarGr());
		tfProcenat.setVal(stavka.getUsluga().getStopa("PDV") + "%");
		Object cena = getSession().getParameter("cena");
		if (cena != null){
			maxCena = Double.parseDouble(cena.toString());
		}else{
			maxCena = 0;
		}
	}

	@Override
	protected void setHeaderOnInsert() {
		// The title and icon differ between insert and update mode; the header in initGUI reads
		// them back through getHeaderTitle and getHeaderIcon.
		setHeaderTitle("Dodavanje stavke usluga");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/product_new.png")));	
	}

	@Override
	protected void setHeaderOnUpdate() {
		setHeaderTitle("Izmena stavke usluga");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/product_edit.png")));	
	}
	
	/**
	 * Returns an instance made with the constructor that builds no GUI.
	 */
	public static Object getGUIBuilderInstance(){
		return new DodavanjeStavke(false);
	}
}
