/*
 * Turns the service-invoice definitions checked in a parent table into archived invoices, all in
 * one transaction, and then shows their reports. The constructor reads the checked table and the
 * unit from the session and builds the form. postInit then checks that all checked definitions
 * share one tax flag and loads the standard message, and initTable fills the bank-account table
 * and the saved description. On OK, arhivirajFakture validates the input, then clones each
 * definition and stamps the form values on it. It archives the clone with its items detached,
 * reattaches them, adds PDV taxes and merges. Last it stores the description as the
 * group-invoicing message, commits, opens the reports and closes the parent dialog. The kurs field
 * is shared state: proveriKurs sets it and the archiving loop reads it to convert foreign-currency
 * amounts.
 */
package rs.evvinor.prodaja.gui.faktureUsluga;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.apache.commons.beanutils.BeanUtils;
import org.jdesktop.application.Application;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.Kurs;
import rs.evvinor.db.entity.KursPK;
import rs.evvinor.db.entity.PutniTrosak;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Standardnaporuka;
import rs.evvinor.db.entity.Stavkafaktureusl;
import rs.evvinor.db.entity.Tekuciracun;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.db.management.PzPorukeManager;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzIntegerField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class GrupnoFakturisanjeArhiviranje extends PzDialog{
	
    private final PzPanel contentPanel = new PzPanel();
    private PzPanel pnlCenter;
    private JLabel lblOpisNaFakturi;
    private PzTextAreaPanel txtOpis;
    private JLabel lblDatumFakture;
    private PzTextAreaPanel pnlStandardnaPoruka;
    private JScrollPane scrollPane1;
    private PzComboBox comboValuta;
    private JLabel lblValuta;
    private JLabel lblDatumDpo;
    private JLabel lblBrojDanaValute;
    private JLabel lblDatumValute;
    private JLabel lblTekuciRauni;
    private PzDateField datFakture;
    private PzDateField datDPO;
    private PzIntegerField intBrDanaValute;
    private PzDateField datValute;
    private JScrollPane scpRacuni;
    private PzTable tblRacuni;
    /**
     * Source of the definitions to invoice, read from the session key "table_fakture"; only its
     * checked entities are used.
     */
    private PzTable table;
    /**
     * Unit read from the session and assigned to every created invoice.
     */
    private Radnajedinica rj;
    /**
     * Middle-rate record found by proveriKurs for the chosen currency and date of supply; every
     * DEV definition in the batch is converted with this one rate.
     */
    private Kurs kurs;
    
    
    /**
     * Standard message computed in postInit; it is still null while initGUI runs, because initGUI
     * is called first.
     */
    private String poruka;
    /**
     * Set by postInit when the checked definitions mix tax flags; arhivirajFakture refuses to
     * archive while it is true.
     */
    private boolean mesovitPorez;

	/**
	 * Create the dialog.
	 */
	public GrupnoFakturisanjeArhiviranje() {
		initGUI();
	}
	
	/**
	 * The session reads must come before postInit, which uses table, and initGUI must come before
	 * postInit and initTable, which fill pnlStandardnaPoruka, txtOpis and tblRacuni.
	 */
	public GrupnoFakturisanjeArhiviranje(PzDialog parent)
	{
		super(parent);
		table = (PzTable) getSession().getParameter("table_fakture");
		rj = (Radnajedinica) getSession().getParameter("rj");

		initGUI();
		postInit();
		initTable();
	}

	/**
	 * saPorezom starts at -1 as a "no reference yet" marker, so the first definition sets the
	 * reference and each later one is compared with it. For example, flags 1, 1, 0 pass the first
	 * two and fail on the third, which shows the error, sets mesovitPorez and disposes the dialog.
	 * When no definition is checked, get(0) throws and the error handler reports it.
	 */
	private void postInit() {
		try
		{
			int saPorezom = -1;
			List<Fakturausluga> definicije = table.getCheckedEntities();
			for(Fakturausluga definicija : definicije)
			{
				if(saPorezom == -1)
				{
					saPorezom = definicija.getSaPorezom();
					continue;
				}
				if(definicija.getSaPorezom() != saPorezom)
				{
					PzSwingUtility.showErrorMessage(this, "Ne možete istovremeno da fakturišete fakturu sa i bez poreza.");
					mesovitPorez = true;
					this.dispose();
					return;
				}
				saPorezom = definicija.getSaPorezom();
			}	
			
			// A clone is used so that setting the type to FAKTURA_USLUGA, which is done only to
			// look up the standard message for that document type, leaves the table's entity
			// unchanged.
			Fakturausluga fu = (Fakturausluga) BeanUtils.cloneBean(table.getCheckedEntities().get(0));
			fu.setTip(TipDokumentConfig.get().FAKTURA_USLUGA);
			poruka  = PzPorukeManager.getStandardnaPoruka(fu);	
			pnlStandardnaPoruka.getArea().setText(poruka);
		}
		catch(Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	/**
	 * Loads the company's bank accounts into tblRacuni, preselects one of them and prefills the
	 * description from the saved GRUPNO_FAKTURISANJE standard message.
	 */
	private void initTable()
	{
		try
		{
			List<Tekuciracun> data = PzFirma.getFirma().getTekuciracuns();
			tblRacuni.setData(data, Tekuciracun.class);
			
			tblRacuni.hideColumnByName("Podrazumevani");
			
			if (tblRacuni.getDataSize() > 0)
			{
				// selektuje se red cija prva kolona ima vrednost 1
				int index = -1;
				for (int i=0;i<tblRacuni.getDataSize();i++)
				{
					// Reads the model rather than the view, so sorting and the hidden column do
					// not shift which value is parsed. The first view row whose model column 0
					// holds 1 becomes the selected row.
					index = Integer.parseInt(tblRacuni.getModel().getValueAt(tblRacuni.convertRowIndexToModel(i),0).toString());
					if (index==1)
					{
						index = i;
						break;
					}
				}
				tblRacuni.setRowSelectionInterval(index, index);
			}
			
			try
			{
				// The same record is updated or created again in arhivirajFakture, so the
				// description typed last time reappears on the next opening.
				Standardnaporuka sp = (Standardnaporuka)PzEntityManager.getList("SELECT sp FROM Standardnaporuka sp WHERE sp.tipDokumenta='GRUPNO_FAKTURISANJE'").get(0);
				
				if (sp != null)
				{
					txtOpis.setVal(sp.getSadrzaj());
				}
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				
			}
		}
		catch (Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	/**
	 * Builds the whole form once; the constraints passed to add place the rows as description
	 * label, description, standard message, invoice date, date of supply, days, due date, currency
	 * and accounts.
	 */
	private void initGUI()
	{
		setTitle("Arhiva i štampa");
		setBounds(0, 0, 677, 612);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setOpaque(false);
			contentPanel.add(buttonPane, BorderLayout.SOUTH);
			buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
			{
				PzButton okButton = new PzButton("OK");
				okButton.addActionListener(new AbstractAction() {
					private static final long serialVersionUID = -5465117509967167656L;

					@Override
					public void actionPerformed(ActionEvent event)
					{
						okButtonactionPerformed(event);
					}
				});
				okButton.setShortcut("ctrl+w");
				okButton.setText("Arhiviraj (CTRL+W)");
				okButton.setIcon(new ImageIcon(GrupnoFakturisanjeArhiviranje.class.getResource("/rs/evvinor/prodaja/resource/img/check.png")));
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
		}
		
		{
			pnlCenter = new PzPanel();
			GridBagLayout gbl_pnlCenter = new GridBagLayout();
			pnlCenter.setOpaque(false);
			pnlCenter.setBorder(new EmptyBorder(10, 10, 10, 10));
			contentPanel.add(pnlCenter, BorderLayout.CENTER);
			{	
				{
					int[] columnWidths = new int[5];
					columnWidths[0]=102;
					columnWidths[1]=94;
					columnWidths[2]=282;
					gbl_pnlCenter.columnWidths = columnWidths;
				}

				{
					// Rows 3 to 7 (the single-line fields) are fixed at 25 pixels and the account
					// table at 128. Only rows 1 and 2, the two text areas, carry weight, so they
					// receive any extra height.
					int[] rowHeights = new int[10];
					rowHeights[3]=25;
					rowHeights[4]=25;
					rowHeights[5]=25;
					rowHeights[6]=25;
					rowHeights[7]=25;
					rowHeights[8]=128;
					gbl_pnlCenter.rowHeights = rowHeights;
				}

				{
					// Column 3 alone has weight 1.0, so any extra width goes to the right of the
					// fields.
					double[] columnWeights = new double[5];
					columnWeights[0]=0.0;
					columnWeights[1]=0.0;
					columnWeights[2]=0.0;
					columnWeights[3]=1.0;
					columnWeights[4]=Double.MIN_VALUE;
					gbl_pnlCenter.columnWeights = columnWeights;
				}

				{
					double[] rowWeights = new double[10];
					rowWeights[0]=0.0;
					rowWeights[1]=0.1;
					rowWeights[2]=0.1;
					rowWeights[3]=0.0;
					rowWeights[4]=0.0;
					rowWeights[5]=0.0;
					rowWeights[6]=0.0;
					rowWeights[7]=0.0;
					rowWeights[8]=0.0;
					rowWeights[9]=Double.MIN_VALUE;
					gbl_pnlCenter.rowWeights = rowWeights;
				}

				pnlCenter.setLayout(gbl_pnlCenter);
			}
			{
				lblOpisNaFakturi = new JLabel("Opis na fakturi:");
				GridBagConstraints gbc_lblOpisNaFakturi = new GridBagConstraints();
				gbc_lblOpisNaFakturi.anchor = GridBagConstraints.EAST;
				gbc_lblOpisNaFakturi.insets = new Insets(0, 0, 5, 5);
				gbc_lblOpisNaFakturi.gridx = 0;
				gbc_lblOpisNaFakturi.gridy = 0;
				pnlCenter.add(lblOpisNaFakturi, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
			}
			{
				txtOpis = new PzTextAreaPanel();
				GridBagConstraints gbc_txtOpis = new GridBagConstraints();
				gbc_txtOpis.gridwidth = 4;
				gbc_txtOpis.insets = new Insets(0, 0, 5, 5);
				gbc_txtOpis.fill = GridBagConstraints.BOTH;
				gbc_txtOpis.gridx = 0;
				gbc_txtOpis.gridy = 1;
				pnlCenter.add(txtOpis, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
			}

			{
				lblDatumFakture = new JLabel("Datum fakture:");
				GridBagConstraints gbc_lblDatumFakture = new GridBagConstraints();
				gbc_lblDatumFakture.anchor = GridBagConstraints.EAST;
				gbc_lblDatumFakture.insets = new Insets(0, 0, 5, 5);
				gbc_lblDatumFakture.gridx = 0;
				gbc_lblDatumFakture.gridy = 2;
				pnlCenter.add(lblDatumFakture, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			}

			{
				datFakture = new PzDateField();
				datFakture.setColumns(20);
				GridBagConstraints gbc_datFakture = new GridBagConstraints();
				gbc_datFakture.fill = GridBagConstraints.HORIZONTAL;
				gbc_datFakture.insets = new Insets(0, 0, 5, 5);
				gbc_datFakture.gridx = 1;
				gbc_datFakture.gridy = 2;
				pnlCenter.add(datFakture, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
			}
			
			{
				lblDatumDpo = new JLabel("Datum prometa:");
				GridBagConstraints gbc_lblDatumDpo = new GridBagConstraints();
				gbc_lblDatumDpo.anchor = GridBagConstraints.EAST;
				gbc_lblDatumDpo.insets = new Insets(0, 0, 5, 5);
				gbc_lblDatumDpo.gridx = 0;
				gbc_lblDatumDpo.gridy = 3;
				pnlCenter.add(lblDatumDpo, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			}
			{
				datDPO = new PzDateField();
				datDPO.setColumns(8);
				GridBagConstraints gbc_datDPO = new GridBagConstraints();
				gbc_datDPO.fill = GridBagConstraints.HORIZONTAL;
				gbc_datDPO.insets = new Insets(0, 0, 5, 5);
				gbc_datDPO.gridx = 1;
				gbc_datDPO.gridy = 3;
				pnlCenter.add(datDPO, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
			}
			{
				lblBrojDanaValute = new JLabel("Broj dana valute:");
				GridBagConstraints gbc_lblBrojDanaValute = new GridBagConstraints();
				gbc_lblBrojDanaValute.anchor = GridBagConstraints.EAST;
				gbc_lblBrojDanaValute.insets = new Insets(0, 0, 5, 5);
				gbc_lblBrojDanaValute.gridx = 0;
				gbc_lblBrojDanaValute.gridy = 4;
				pnlCenter.add(lblBrojDanaValute, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			}
			{
				intBrDanaValute = new PzIntegerField();
				intBrDanaValute.setColumns(8);
				GridBagConstraints gbc_intBrDanaValute = new GridBagConstraints();
				gbc_intBrDanaValute.fill = GridBagConstraints.HORIZONTAL;
				gbc_intBrDanaValute.insets = new Insets(0, 0, 5, 5);
				gbc_intBrDanaValute.gridx = 1;
				gbc_intBrDanaValute.gridy = 4;
				pnlCenter.add(intBrDanaValute, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
				
				// Enter in the days field recomputes the due date; see keyRel.
				intBrDanaValute.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent evt) {
						keyRel(evt);
					}
				});
			}
			{
				lblDatumValute = new JLabel("Datum valute:");
				GridBagConstraints gbc_lblDatumValute = new GridBagConstraints();
				gbc_lblDatumValute.anchor = GridBagConstraints.EAST;
				gbc_lblDatumValute.insets = new Insets(0, 0, 5, 5);
				gbc_lblDatumValute.gridx = 0;
				gbc_lblDatumValute.gridy = 5;
				pnlCenter.add(lblDatumValute, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));				
			}
			{
				datValute = new PzDateField();
				datValute.setColumns(10);
				GridBagConstraints gbc_dateField_1 = new GridBagConstraints();
				gbc_dateField_1.fill = GridBagConstraints.HORIZONTAL;
				gbc_dateField_1.insets = new Insets(0, 0, 5, 5);
				gbc_dateField_1.gridx = 1;
				gbc_dateField_1.gridy = 5;
				pnlCenter.add(datValute, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
			}
			{
				lblTekuciRauni = new JLabel("Tekući računi:");
				GridBagConstraints gbc_lblTekuiRauni = new GridBagConstraints();
				gbc_lblTekuiRauni.anchor = GridBagConstraints.EAST;
				gbc_lblTekuiRauni.insets = new Insets(0, 0, 0, 5);
				gbc_lblTekuiRauni.gridx = 0;
				gbc_lblTekuiRauni.gridy = 6;
				pnlCenter.add(lblTekuciRauni, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));				
			}
			{
				scpRacuni = new JScrollPane();
				GridBagConstraints gbc_scpRacuni = new GridBagConstraints();
				gbc_scpRacuni.gridwidth = 2;
				gbc_scpRacuni.insets = new Insets(0, 0, 0, 5);
				gbc_scpRacuni.fill = GridBagConstraints.BOTH;
				gbc_scpRacuni.gridx = 1;
				gbc_scpRacuni.gridy = 6;
				pnlCenter.add(scpRacuni, new GridBagConstraints(1, 8, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				{
					tblRacuni = new PzTable();
					scpRacuni.setViewportView(tblRacuni);
				}
			}
			{
				lblValuta = new JLabel();
				pnlCenter.add(lblValuta, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
				lblValuta.setText("Valuta za preračun deviznih iznosa:");
			}
			{
				comboValuta = new PzComboBox();
				pnlCenter.add(comboValuta, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
				
				// Every Valuta row becomes a choice, with its name as the label and its code as
				// the value; proveriKurs uses that code as the currency key of the rate lookup.
				for (Iterator<Valuta> i = PzEntityManager.getList("Select v from Valuta v").iterator(); i.hasNext();)
				{
					Valuta v = i.next();
					comboValuta.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
				}
				// Preselects the currency whose code equals the DEF_VALUTA parameter; when the
				// parameter is null or no code matches, the combo keeps its default selection.
				String defaultValuta = PzParameter.getParameterValue("DEF_VALUTA");
				if (defaultValuta !=null)
				{
					for (int i=0;i<comboValuta.getItemCount();i++)
					{
						PzChoice currChoice = (PzChoice)comboValuta.getItemAt(i);
						if (currChoice.getValue().equals(defaultValuta))
						{
							comboValuta.setSelectedIndex(i);
							break;
						}
					}
				}
			}
			{
				scrollPane1 = new JScrollPane();
				pnlCenter.add(scrollPane1, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
				{
					pnlStandardnaPoruka = new PzTextAreaPanel();
					pnlStandardnaPoruka.getArea().setBorder(BorderFactory.createTitledBorder("Standardna poruka"));
					scrollPane1.setViewportView(pnlStandardnaPoruka);
					// poruka is still null at this point; postInit writes the real message into
					// the area afterwards.
					pnlStandardnaPoruka.getArea().setText(poruka);
				}
			}
		}
		
        pack();
		// Runs after pack so that every component exists when the resource map of this class is
		// injected into the content pane.
		Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
	}
	
	/**
	 * Only Enter triggers the calculation: the due date becomes the date of supply plus the
	 * entered number of days, for example 30 days added to datDPO. A later change of the date of
	 * supply does not update it.
	 */
	private void keyRel(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER)
		{
			Date date1 = datDPO.getVal();
			int val = intBrDanaValute.getVal();
			datValute.setVal(PzDateUtility.add(date1, val));
		}	
	}

	/**
	 * Left empty because the OK button has its own listener that calls okButtonactionPerformed.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// DO NOTHING
		
	}
	
	protected void okButtonactionPerformed(ActionEvent event) {

		arhivirajFakture();
	}

	/**
	 * All checks run before the transaction begins, so the early returns never leave a transaction
	 * open. The EntityManager is closed in finally on every path, including those returns.
	 */
	private void arhivirajFakture() {
	
		EntityManager em = PzEntityManager.getEm();
		
		try 
		{  
			List<Fakturausluga> definicije = table.getCheckedEntities();

			// Repeats the postInit check so that a mixed selection can never reach the
			// transaction.
			if(mesovitPorez)
			{
				PzSwingUtility.showErrorMessage(this, "Ne možete istovremeno da fakturišete fakturu sa i bez poreza.");
				return;
			}

			if(!proveriKurs(definicije))
			{
				JOptionPane.showMessageDialog(pnlCenter, 
						"Među odabranim definicijama postoji definicija u deviznom iznosu!\n" +
						"Mora postojati definisan srednji kurs odabrane valute na uneti datum prometa!", 
						"Informacija", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			if(tblRacuni.getSelectedEntity() == null)
			{
				JOptionPane.showMessageDialog(pnlCenter, "Nije izabran nijedan tekući račun! Arhiviranje nije moguće izvršiti!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			List<Fakturausluga> fakture = new ArrayList<Fakturausluga>();
			
			// One transaction covers every invoice and the standard message, so a failure on any
			// definition rolls back the whole batch.
			em.getTransaction().begin();
    		
     		for(Fakturausluga definicija : definicije)
    		{
    			// Cloning leaves the definitions untouched. Zeroing the id and clearing the
    			// document make the archiving step create a new document instead of reusing the
    			// definition's.
    			Fakturausluga fu = (Fakturausluga) BeanUtils.cloneBean(definicija);
    			fu.setIdDok(0);
    			fu.setArhiviran((short)0);
    			fu.setDokument(null);
    				
				fu.setTip(TipDokumentConfig.get().FAKTURA_USLUGA);
				
				fu.setPodTip(TipDokumentConfig.get().PODTIP_FAKTURA_USLUGA);
    		
				((Stavkafaktureusl)fu.getStavkafaktureusls().get(0)).setNaziv(txtOpis.getArea().getText());
				
				fu.setDatPrometa(datDPO.getVal());
				fu.setDatum(datFakture.getVal());
				fu.setDatValute(datValute.getVal());
				// Only the account number string is stored on the invoice, not the account entity.
				fu.setTekuciRacun(((Tekuciracun)tblRacuni.getSelectedEntity()).getBrRacuna());
				fu.setRadnajedinica(rj);
				fu.setPoruka(pnlStandardnaPoruka.getArea().getText());
				
				// adjust runs here with the items still attached, and again after the items and
				// the taxes are restored.
				fu.adjust();
				// stavke i troskovi se skidaju pre arhiviranja
				List<Stavkafaktureusl> stavke = fu.getStavkafaktureusls();
				List<PutniTrosak> troskovi = fu.getPutnitrosaks();
				
				fu.setStavkafaktureusls(null);
				fu.setPutnitrosaks(null);
				
				// The source definition is checked rather than the clone, because the clone's
				// subtype was just overwritten with PODTIP_FAKTURA_USLUGA.
				if(definicija.getPodTip().equals("DEV"))
				{
					//prebaci u dinare 
					BigDecimal iznos = BDConverter.getIznos(fu.getVrednostUsluga().multiply(kurs.getSrednji()));
					fu.setVrednostUsluga(iznos);
					
					stavke.get(0).setCena(iznos.doubleValue());
				}
				
				// Archiving uses the shared EntityManager so that it joins this transaction; the
				// flush pushes the new document to the database before the items are reattached
				// and the document is updated.
				PzDokumentManager.getInstance().arhivirajDokument(fu, true, null, em);
    			em.flush();
    						
    			// vracanje stavki i troskova posle arhiviranja
    			fu.setStavkafaktureusls(stavke);
    			fu.setPutnitrosaks(troskovi);
    			
    			// Any PDV tax rows added here mark the invoice as taxed, even if the definition
    			// was not.
    			PzEntityUtil.addTaksaDokuments(fu, "PDV");
    			
    			if (fu.getTaksafakturas() != null && fu.getTaksafakturas().size()!=0)
    			{
    				fu.setSaPorezom(1);
    			}
    			
				fu.adjust();
				
				// getDokument is non-null only after arhivirajDokument, since it was cleared
				// before archiving. The document is refreshed from the final invoice state, which
				// is then merged and flushed.
				fu.getDokument().update(fu, true);				
    			em.merge(fu);
    			em.flush();
    			// Collects the archived clones; they are the documents passed to the report step.
    			fakture.add(fu);
    		}
     					
     		try
     		{
     			// Updates the saved group-invoicing description inside the same transaction; when
     			// no such message exists, the catch block creates one.
     			Standardnaporuka sp = (Standardnaporuka)em.createQuery("SELECT sp FROM Standardnaporuka sp WHERE sp.tipDokumenta='GRUPNO_FAKTURISANJE'").getResultList().get(0);
     			sp.setSadrzaj(txtOpis.getVal());
     		}
     		catch(ArrayIndexOutOfBoundsException e)
     		{
     			Standardnaporuka sp = new Standardnaporuka();
    			// The new key is the current maximum plus one, starting from 0 on an empty table:
    			// a maximum of 7 gives 8, and no rows give 1.
    			Integer id = (Integer)PzEntityManager.getList("SELECT MAX(p.oznPoruka) FROM Standardnaporuka p").get(0);
    			if(id == null)
    			{
    				id = new Integer(0);
    			}
   				id+=1;
   				sp.setOznPoruka(id);
   				sp.setTipDokumenta("GRUPNO_FAKTURISANJE");
   				sp.setNaziv("Grupno fakturisanje");
   				sp.setSadrzaj(txtOpis.getVal());
   				sp.setUslov("");
   				em.persist(sp);   			
     		}
  		     		
     		// Commits before the reports are built, so the reports see the archived invoices.
     		em.getTransaction().commit();
     		
     		PzReportManager.ReportDescriptor rd = new PzReportManager.ReportDescriptor() {
     			
     			public String getTitle(PzDokument d) {
     				// Report title: "Faktura usluga " followed by the document's designation.
     				return new StringBuilder().append("Faktura usluga ").append(d.getOznDokumenta()).toString();
     			}  			
			};
			
			PzReportManager.createAndShowReports(this, fakture, rd, null);
			// Closes the parent dialog after the reports are shown.
			this.getParentDialog().dispose();
     		
		} 
		catch (Exception e)
		{
			// The check is needed because an exception can also come after the commit, for example
			// from the report step, when no transaction is active anymore.
			if(em.getTransaction().isActive())
        	{
				em.getTransaction().rollback();
        	}
			PzMysqlExceptionHandler.handle(this, e);
		} 
		finally 
		{ 
			em.close(); 
		}	
	}

	/**
	 * Returns true when no definition has subtype DEV. Otherwise it looks up the rate for the
	 * selected currency code and the date of supply, checking only the first DEV definition, since
	 * all of them use the same key. A found rate is stored in kurs; a missing one returns false
	 * and stops the archiving.
	 */
	private boolean proveriKurs(List<Fakturausluga> definicije) throws Exception {
		
		for(Fakturausluga fakUsl : definicije)
		{
			if(fakUsl.getPodTip().equals("DEV"))
			{
				Kurs k = (Kurs) PzEntityManager.find(Kurs.class, new KursPK(comboValuta.getSelectedChoice().getValue().toString(),datDPO.getVal()));
				
				if(k == null)
				{
					return false;
				}
				kurs = k;
				break;
			}
		}
		
		return true;
	}

}
