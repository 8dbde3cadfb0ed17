/*
 * Builds the header form for a sales document in insert or update mode, then creates or edits a
 * Faktura from it. The form holds the customer, the issue, turnover and due dates, and the
 * exchange rate. The constructor reads the mode from the session, and initGUI lays out the fields
 * and attaches verifiers and listeners. onInsert or onUpdate sets the button's action command and,
 * on update, loads the edited document into the fields; shouldBeShown picks the working unit. The
 * customer verifier, enableKurs and the date verifier share the komitent, rj, tipF and valuta
 * fields, and pressing Potvrdi runs actionPerformed, which validates and then inserts, saves or
 * updates the document.
 */
package rs.evvinor.prodaja.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Date;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Komitentparameter;
import rs.evvinor.db.entity.Kurs;
import rs.evvinor.db.entity.KursPK;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prodaja.gui.fakturisanjeOtpremnica.FakturisanjeOtpremnica;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

/**
 * <pre>
 * PzDialogUnosFakture 
 * has all common fields for input of the invoice.
 * This input window contains:
 * lblSifraKupca buyer key for search
 * lblDatumIzrade the date of invoice issuing
 * lblDatumDPO the date of the turnover
 * lblBrojDanaValute the number of days of validity, which covers the date of validity as the date of the turnover plus number of days
 * lblDatumValute invoice due date
 * jlKursEvra exchange rate of the customer's currency
 * </pre>
 * 
 * @see PzDialog
 * @see PzDialogInsert
 * @see PzDialogKomintenti
 * 
 */
public class PzDialogUnosFakture extends PzDialogInsert
{	
	/**
	 * UI Reference for dialog header
	 */
	private PzPanelHeader header;
	
	/**
	 * UI References for:<br/>
	 * lblSifraKupca
	 * lblDatumIzrade
	 * lblDatumDPO
	 * lblBrojDanaValute
	 * lblDatumValute
	 * jlKursEvra
	 * indKupac
	 * indKursEvra
	 */
	private javax.swing.JLabel lblSifraKupca;
	/**
	 * Status marker beside the exchange rate field; initGUI attaches it to kursEvra as its state
	 * indicator, and enableKurs enables or disables it together with the field.
	 */
	private rs.evvinor.swing.fields.PzFieldIndikator indKursEvra;
	private rs.evvinor.swing.PzPanel pnlGlavni;
	private rs.evvinor.swing.fields.PzFieldIndikator indKupac;
	private PzTextField tfNazivKupca;
	/**
	 * Exchange rate of the document. It must be positive to pass its verifier, enableKurs sets it
	 * to 0 for local-currency customers, and actionPerformed copies it into the Faktura.
	 */
	private PzDoubleField kursEvra;
	private javax.swing.JLabel jlKursEvra;
	private PzDateField dfDatumValute;
	private PzNumericOnlyTextField nfBrDanaValute;
	private rs.evvinor.swing.fields.PzDateField dfDatumPrometa;
	private rs.evvinor.swing.fields.PzDateField dfDatumIzrade;
	private PzTextField nfSifraKupca;
	private PzButton btnPotvrdi;
	private javax.swing.JLabel lblDatumValute;
	private javax.swing.JLabel lblBrojDanaValute;
	private javax.swing.JLabel lblDatumDPO;
	private javax.swing.JLabel lblDatumIzrade;
	private PzPanel pnlFields;
	
	/**
	 * Working unit of the document, chosen in shouldBeShown from the edited Faktura, the session
	 * or a unit picker. The customer verifier reads it, and a newly inserted Faktura stores it.
	 */
	private Radnajedinica rj;
	
	/**
	 * A tip dokumenta
	 */
	private String tipF;
	
	/**
	 * A reference to selected Faktura
	 */
	private Faktura f;

	/**
	 * True if this dialog is opened for editing an existing document, false otherwise
	 */
	private boolean izmena;
	
	/**
	 * A GUI reference to PzTable
	 */
	private PzTable table;
	
	/**
	 * Komitent reference
	 */
	private Komitent komitent;
	
	/**
	 * A currency of customer
	 */
	private String valuta;
	
	/**
	 * The mode read here drives shouldBeShown and the rate verifier. paintPanel and postInit
	 * dereference pnlGlavni and jlKursEvra, which only initGUI creates, so they rely on initGUI
	 * having run by this point.
	 */
	public PzDialogUnosFakture(PzDialog p)
	{
		super(p);
		// Boolean.parseBoolean yields true only for the text true in any letter case, so any other
		// value of the update parameter means insert mode.
		izmena = Boolean.parseBoolean(getSession().getParameter("update").toString());
		paintPanel();
		postInit();
	}
	
	/**
	 * Paints the session gradient, or the default one if none is set.
	 */
	private void paintPanel()
	{
		pnlGlavni.setPaintGradient(true);
		if(getSession().getParameter("gradient") != null)
			pnlGlavni.setGradient((PzGradient)getSession().getParameter("gradient"));
		else
			pnlGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
	}
	
	/**
	 * Called at the bottom of the constructor. Sets the exchange rate label
	 * to the default currency.
	 */
	private void postInit()
	{
		// EUR is passed as the fallback value for DEF_VALUTA. enableKurs later overwrites both
		// valuta and the label with the customer's currency whenever the rate field is enabled.
		valuta = PzParameter.getParameterValue("DEF_VALUTA", "EUR");
		jlKursEvra.setText("Kurs valute-"+valuta);
	}
	
	/**
	 * Lays the form out on a grid inside pnlGlavni: labels in column 0, inputs in column 1, state
	 * markers and the customer name from column 2, and Potvrdi in row 6. It also wires the
	 * customer and rate verifiers, the date listeners and verifiers, and the Enter handler of the
	 * day count. Any exception while building is printed and swallowed, which leaves the dialog
	 * partly built.
	 */
	@Override
	protected void initGUI() 
	{		
		try
		{
			pnlGlavni = new PzPanel();
			BorderLayout pnlGlavniLayout = new BorderLayout();
			pnlGlavni.setLayout(pnlGlavniLayout);
			getContentPane().add(pnlGlavni, BorderLayout.CENTER);

			pnlFields = new PzPanel();
			GridBagLayout plGlavniLayout = new GridBagLayout();
			
			pnlFields.setLayout(plGlavniLayout);
			pnlGlavni.add(pnlFields, BorderLayout.CENTER);
			// Six 25 pixel input rows plus a short button row. Only the last row and the last
			// column have weight, so extra space goes there rather than stretching the fields.
			plGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
			plGlavniLayout.rowHeights = new int[] {25, 25, 25, 25, 25, 25, 7};
			plGlavniLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
			plGlavniLayout.columnWidths = new int[] {146, 95, 100, 20};
			pnlFields.setPreferredSize(new java.awt.Dimension(446, 219));
			pnlFields.setOpaque(false);

			lblSifraKupca = new JLabel();
			pnlFields.add(lblSifraKupca, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			        	GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
			        	new Insets(0, 0, 5, 5), 0, 0));
			lblSifraKupca.setText("Šifra kupca");

			lblDatumIzrade = new JLabel();
			pnlFields.add(lblDatumIzrade, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
			        	GridBagConstraints.EAST, GridBagConstraints.NONE,
			        	new Insets(0, 0, 0, 5), 0, 0));
			lblDatumIzrade.setText("Datum izrade");

			lblDatumDPO = new JLabel();
			pnlFields.add(lblDatumDPO, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
			        	GridBagConstraints.EAST, GridBagConstraints.NONE,
			        	new Insets(0, 0, 0, 5), 0, 0));
			lblDatumDPO.setText("Datum prometa");

			lblBrojDanaValute = new JLabel();
			pnlFields.add(lblBrojDanaValute, new GridBagConstraints(0, 3, 1, 1, 0.0,
			        	0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
			        	new Insets(0, 0, 0, 5), 0, 0));
			lblBrojDanaValute.setText("Broj dana valute");

			lblDatumValute = new JLabel();
			pnlFields.add(lblDatumValute, new GridBagConstraints(0, 4, 1, 1, 0.0,
			        	0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
			        	new Insets(0, 0, 0, 5), 0, 0));
			lblDatumValute.setText("Datum valute");

			btnPotvrdi = new PzButton();
			pnlFields.add(btnPotvrdi, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
			        	GridBagConstraints.CENTER, GridBagConstraints.NONE,
			        	new Insets(0, 0, 0, 0), 0, 0));
			btnPotvrdi.setText("Potvrdi");
			btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
			btnPotvrdi.addActionListener(this);
			btnPotvrdi.setPreferredSize(new java.awt.Dimension(115, 31));

			nfSifraKupca = new PzTextField();
			pnlFields.add(nfSifraKupca, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
			        	GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			        	new Insets(0, 0, 1, 0), 0, 0));
			nfSifraKupca.setFont(new java.awt.Font("Tahoma",0,14));
			nfSifraKupca.setPreferredSize(new java.awt.Dimension(75, 24));
			nfSifraKupca.setEnabled(true);
			// Binds the code field to Komitent, with PzDialogKomintenti as its lookup dialog. The
			// komitent field that the verifier below reads is filled in setEntity.
			nfSifraKupca.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
			
			// enabling of the exchange rate for the selected customer
			// in a case the customer doesn't use the local currency
			nfSifraKupca.setCustomInputVerifier(new InputVerifier()
			{
				@Override
				public boolean verify(JComponent input)
				{
					// No customer has been received through setEntity yet, so the code is rejected
					// without any message.
					if(komitent == null) return false;

					// customer groups are checked only for invoices and delivery notes
					if(tipF.equals(TipDokumentConfig.get().FAKTURA) || tipF.equals(TipDokumentConfig.get().OTPREMNICA))
					{
						// When the logged-in user fails the customer group check, both code and
						// name are cleared and the field is rejected.
						if(!PzProdajaUtil.grupeKomitenata(PzDialogUnosFakture.this, PzApplication.getApplication().getSession().getLoggedUser(), komitent))
						{
							nfSifraKupca.setText("");
							tfNazivKupca.setVal("");
							return false;
						}
					}
					
					// tip 2 is a natural person
					if(komitent.getTip() == 2 && !PzProdajaUtil.mozeFizickoLice(rj, tipF))
					{
						nfSifraKupca.setVal("");
						tfNazivKupca.setVal("");
						JOptionPane.showMessageDialog(indKupac, "Za odabrani tip dokumenta i radne jedinice " +
								"nije moguće izdati fakturu fizičkom licu!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
						nfSifraKupca.setState(PzFieldIndikator.STATE_INVALID);

						return false;
					}
					
					// Any value other than 1 marks a customer billed in a foreign currency, so the
					// rate field is enabled and its label names that currency. For local-currency
					// customers the rate is disabled and zeroed.
					if(komitent.getDomacaValuta() != 1)
						enableKurs(true);
					else
						enableKurs(false);
					
					// A natural person that passed the unit check above is still accepted, only
					// with an informational notice.
					if(komitent.getTip() == 2)
						JOptionPane.showMessageDialog(indKupac, "Odabrani komitent je fizičko lice!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					
					return true;
				}
				
			});

			dfDatumIzrade = new PzDateField();
			pnlFields.add(dfDatumIzrade, new GridBagConstraints(1, 1, 1, 1, 0.0,
			        	0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			        	new Insets(0, 0, 1, 0), 0, 0));
			dfDatumIzrade.setFont(new java.awt.Font("Tahoma",0,14));
			dfDatumIzrade.setPreferredSize(new java.awt.Dimension(60, 24));
			dfDatumIzrade.setDefaultDate(PzDateUtility.getCurrentDate());
			// Leaving the issue date copies it into the turnover date and overwrites any turnover
			// date entered before. The turnover date verifier rejects a turnover after the issue
			// date, so it then starts from equal dates.
			dfDatumIzrade.addFocusListener(new FocusAdapter()
			{
				@Override
				public void focusLost(FocusEvent e)
				{
					dfDatumPrometa.setVal(dfDatumIzrade.getVal());
				}
			});
			
			
			dfDatumPrometa = new PzDateField();
			pnlFields.add(dfDatumPrometa, new GridBagConstraints(1, 2, 1, 1, 0.0,
			        	0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			        	new Insets(0, 0, 1, 0), 0, 0));
			dfDatumPrometa.setFont(new java.awt.Font("Tahoma",0,14));
			dfDatumPrometa.setPreferredSize(new java.awt.Dimension(60, 24));
			dfDatumPrometa.setDefaultDate(PzDateUtility.getCurrentDate());
			// Gets its own verifier instance from getInputVerifier, which tells the two date
			// fields apart by identity.
			dfDatumPrometa.setCustomInputVerifier(getInputVerifier());

			nfBrDanaValute = new PzNumericOnlyTextField();
			pnlFields.add(nfBrDanaValute, new GridBagConstraints(1, 3, 1, 1, 0.0,
			        	0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			        	new Insets(0, 0, 1, 0), 0, 0));
			nfBrDanaValute.setFont(new java.awt.Font("Tahoma",0,14));
			nfBrDanaValute.setPreferredSize(new java.awt.Dimension(75, 24));
			// At most three digits, so the day count ranges up to 999.
			nfBrDanaValute.setMaxLength(3);
			// Fires on every key press; keyRel acts only on Enter.
			nfBrDanaValute.addKeyListener(new KeyAdapter(){

				@Override
				public void keyPressed(KeyEvent evt)
				{		
					keyRel(evt);
				}

			});

			dfDatumValute = new PzDateField();
			pnlFields.add(dfDatumValute, new GridBagConstraints(1, 4, 1, 1, 0.0,
			        	0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			        	new Insets(0, 0, 1, 0), 0, 0));
			dfDatumValute.setFont(new java.awt.Font("Tahoma",0,14));
			dfDatumValute.setPreferredSize(new java.awt.Dimension(60, 24));
			dfDatumValute.setDefaultDate(PzDateUtility.getCurrentDate());
			dfDatumValute.setCustomInputVerifier(getInputVerifier());

			jlKursEvra = new JLabel();
			pnlFields.add(jlKursEvra, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
			        	GridBagConstraints.EAST, GridBagConstraints.NONE,
			        	new Insets(0, 0, 0, 5), 0, 0));
			jlKursEvra.setText("Kurs evra");

			// This first call only creates tfNazivKupca, and the second call below returns the
			// same instance to place it. The customer verifier and setEntity both write to it, so
			// it must exist before they run.
			getTekstKupca();
			kursEvra = new PzDoubleField();
			pnlFields.add(kursEvra, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
			        	GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			        	new Insets(0, 0, 1, 0), 0, 0));
			pnlFields.add(getTekstKupca(),  new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 20, 0, 5), 0, 0));
			kursEvra.setFont(new java.awt.Font("Tahoma",0,14));
			kursEvra.setPreferredSize(new java.awt.Dimension(75, 24));
			kursEvra.setDecimalFormat(PzFormatFactory.getKursFormat());
			// A rate of zero or less is rejected. In update mode a changed rate is also rejected
			// while the document has article lines, and the field is put back to the stored rate.
			// For example, a document stored at 117.5 with one line keeps 117.5 whatever is typed.
			kursEvra.setInputVerifier(new InputVerifier(){

				@Override
				public boolean verify(JComponent input) 
				{
					PzField field = (PzField)input;

					if(kursEvra.getVal() <= 0)
					{
						field.setState(PzFieldIndikator.STATE_INVALID);
						return false;
					}
					
					if(izmena)
					{
						if(f.getKurs() != kursEvra.getVal() && f.getArtikalfakturas().size() != 0)
						{
							JOptionPane.showMessageDialog(getParent(), "Nije moguće izmeniti kurs jer postoji promet artikala na fakturi vezan za postojeći kurs!",
									"Informacija", JOptionPane.INFORMATION_MESSAGE);
							field.setState(PzFieldIndikator.STATE_INVALID);
							field.setVal(f.getKurs());
							return false;
						}
					}
					
					field.setState(PzFieldIndikator.STATE_VALID);

					return true;
				}

			});
			
			// On entering the field, looks up the rate for the customer's FAKVAL currency, or
			// DEF_VALUTA, on the turnover date. It fills in the middle rate only while the field
			// still holds 0, so a rate already typed or loaded in onUpdate is kept. komitent must
			// be set, since it is dereferenced here.
			kursEvra.addFocusListener(new FocusAdapter()
			{

				@Override
				public void focusGained(FocusEvent e) 
				{
					EntityManager em = PzEntityManagerFactory.getInstance().createEm();				
					Kurs kurs = null;
					try
					{
						Komitentparameter val = komitent.getKomitentparameter("FAKVAL");
						
						String oznVal = (val != null && val.getValue() != null) ? val.getValue() : null;
						
						if(oznVal == null)
							oznVal = PzParameter.getParameterValue("DEF_VALUTA", "EUR", em);
						kurs = em.find(Kurs.class, new KursPK(oznVal, dfDatumPrometa.getVal()));
					}
					finally
					{
						// Closed in finally so the entity manager is released even when the lookup
						// throws.
						em.close();
					}
					
					if(kurs != null && kursEvra.getVal() == 0)
						kursEvra.setVal(kurs.getSrednji());
					
				}

			});

			indKupac = new PzFieldIndikator();
			pnlFields.add(indKupac, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
			        	GridBagConstraints.WEST, GridBagConstraints.NONE,
			        	new Insets(0, 2, 0, 0), 0, 0));

			indKursEvra = new PzFieldIndikator();
			pnlFields.add(indKursEvra, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0,
			        	GridBagConstraints.WEST, GridBagConstraints.NONE,
			        	new Insets(0, 2, 0, 0), 0, 0));
			
			header = new PzPanelHeader();
			pnlGlavni.add(header, BorderLayout.NORTH);
			header.setIcon(getHeaderIcon());
			header.setTitle(getHeaderTitle());
			header.setOpaque(false);
			
			nfSifraKupca.setStateIndikator(indKupac);
			
			kursEvra.setStateIndikator(indKursEvra);
			
			// setSize after pack replaces the packed size with a fixed 602 by 330 window.
			this.pack();
			this.setSize(602, 330);
			this.setResizable(false);
		} 
		catch (Exception e) 
		{
		    e.printStackTrace();
		}
	}
	
	/**
	 * Handles Potvrdi. The action command set in onInsert or onUpdate chooses between building a
	 * new Faktura and editing the loaded one.
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		//validate with popups enabled
		if(!pnlFields.validateForm(true))
			return;
		
		try
		{			
			// Covers a form that validates although no customer was ever received through
			// setEntity.
			if(komitent == null) 
			{
				PzSwingUtility.showErrorMessage(this, "Greška. Nisu uneti podaci o kupcu.");
				return;
			}
			
			String actionCommand = ((PzButton)e.getSource()).getActionCommand();
			
			if(actionCommand.equals("insert"))
			{
				// The customer is read again by the typed code rather than taken from the komitent
				// field.
				Komitent kom = (Komitent)PzEntityManager.find(Komitent.class,nfSifraKupca.getVal());
				
				//check whether a missed sale document already exists for this customer and unit
				if(tipF.equals("PROPUSTENA_PRODAJA"))
				{
					// Only one missed-sale document may exist per customer and unit. If one is
					// found the dialog stays open and nothing is saved.
					Faktura propustenaProdaja = PzProdajaUtil.postojiFaktura(tipF, rj, kom);
					
					if(propustenaProdaja != null)
					{
						JOptionPane.showMessageDialog(this, "Za unetog kupca već postoji dokument sa propuštenom " +
								"prodajom u odabranoj radnoj jedinici!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
						return;
					}
				}

				// A new document starts not archived, not cancelled (storno 0) and not posted
				// (proknjizen 0). Advance invoices also get the quantity subtype.
				Faktura f = new Faktura();
				f.setArhiviran((short)0);
				f.setStorno(0);
				f.setTip(tipF);

				if(tipF.equals("AVANSNI_RACUN"))
					f.setPodTip("AVANSNI_RACUN_KOLICINA");

				f.setDatum(dfDatumIzrade.getVal());
				f.setDatPrometa(dfDatumPrometa.getVal());
				f.setDatValute(dfDatumValute.getVal());
				f.setKurs(kursEvra.getVal());
				f.setKomitent(kom);
				f.setRadnajedinica(rj);
				f.setProknjizen((short)0);
				
				if(tipF.equals("FAKTURA_ZA_OTPREMNICE"))
				{
					//create Faktura so that Otpremnica can be connected to it
					f.setTip("FAKTURA");
					f.setZaOtpremnice((short)1);
					// This type is saved at once as an ordinary FAKTURA flagged zaOtpremnice = 1
					// and handed to the parent. The parent must be a FakturisanjeOtpremnica, or
					// the cast throws.
					PzDokumentManager.getInstance().snimiDokument(f, true, null);
					
					((FakturisanjeOtpremnica)getParent()).setFaktura(f);
				}
				else
				{
					// Every other type is handed to the table taken from the session, which
					// performs the insert.
					table.insert(f, true);
				}
			}						
			else if(actionCommand.equals("update"))
			{
				Komitent komitent = null;
				
				// For ordinary documents the stored Faktura is read again by id and gets the
				// customer from the typed code. For FAKTURA_ZA_OTPREMNICE the session copy is
				// edited directly and keeps its customer, matching the code field that onUpdate
				// locks.
				if(!tipF.equals("FAKTURA_ZA_OTPREMNICE"))
				{
					f = (Faktura)PzEntityManager.find(Faktura.class, f.getIdDok());
					komitent = (Komitent)PzEntityManager.find(Komitent.class,nfSifraKupca.getVal());
					
					f.setKomitent(komitent);
				}
				
				f.setDatum(dfDatumIzrade.getVal());
				f.setDatPrometa(dfDatumPrometa.getVal());
				f.setDatValute(dfDatumValute.getVal());
				f.setKurs(kursEvra.getVal());
				
				//in a case it is invoice for selected otpremnice
				if(f.getZaOtpremnice() == 1)
				{
					// The zaOtpremnice flag, not the type string, chooses the path here. Flagged
					// documents are updated directly and the FakturisanjeOtpremnica parent is
					// told.
					PzEntityManager.update(f);

					((FakturisanjeOtpremnica)getParent()).setAkcija(true);
				}
				else
				{
					// Unflagged documents are updated through the table, and the parent, cast to
					// PzDialogIzradaFaktureZaProdajuRobe, reloads its table.
					table.updateSelectedEntity(f, true);
					((PzDialogIzradaFaktureZaProdajuRobe)getParent()).initializeTable(false);
				}
			}
			
		    // The dialog closes only after a successful save; early returns and exceptions keep it
		    // open.
		    dispose();
		}
		catch(Exception ex)
		{
			// Database and other failures go to the MySQL exception handler instead of
			// propagating.
			PzMysqlExceptionHandler.handle(this, ex);
		}
	}
	
	/**
	 * When ENTER is pressed in the number of days field, the due date
	 * is set to the turnover date plus the entered number of days.
	 * @param evt
	 */
    private void keyRel(KeyEvent evt)
    {
        // Example: with 30 entered, the due date becomes the turnover date plus 30 days. The
        // instanceof check limits the update to the day count field.
        if(evt.getKeyCode() == KeyEvent.VK_ENTER)
        {
        	Date datPrometa = dfDatumPrometa.getVal();
            if(evt.getComponent() instanceof PzNumericOnlyTextField)
            {
            	int val = nfBrDanaValute.getIntVal();
            	dfDatumValute.setVal(PzDateUtility.add(datPrometa, val));
            }
        }        
    }

	/**
	 * Reads the target table and document type from the session and marks Potvrdi for the insert
	 * path. The date fields keep their default of the current date.
	 */
	@Override
	protected void onInsert() 
	{
		table = (PzTable)getSession().getParameter("tabela");
		tipF = getSession().getParameter("tipDokumenta").toString();
		
		btnPotvrdi.setActionCommand("insert");
	}
	
	/**
	 * Loads the edited document: FAKTURA_ZA_OTPREMNICE comes from the session with its customer
	 * locked, and other types come from the table's selected row. This also sets f, which
	 * shouldBeShown reads in update mode, so onUpdate must run before it.
	 */
	@Override
	protected void onUpdate() 
	{
		table = (PzTable)getSession().getParameter("tabela");
		tipF = getSession().getParameter("tipDokumenta").toString();
		
		btnPotvrdi.setActionCommand("update");
		
		if(tipF.equals("FAKTURA_ZA_OTPREMNICE"))
		{
			f = (Faktura) getSession().getParameter("faktura");
			nfSifraKupca.setEditable(false);
			nfSifraKupca.setFocusable(false);
			komitent = f.getKomitent();
		}
		else
		{
			f = (Faktura)table.getSelectedEntity();
			komitent = f.getKomitent();
		}
		
		nfSifraKupca.setVal(f.getKomitent().getSfrKomitent());
		tfNazivKupca.setVal(f.getKomitent().getNaziv());

		dfDatumIzrade.setVal(f.getDatum());
		dfDatumPrometa.setVal(f.getDatPrometa());
		dfDatumValute.setVal(f.getDatValute());
		kursEvra.setVal(f.getKurs());
		
		//check for domacaValuta of komitent, not of current document
		if(f.getKomitent().getDomacaValuta() == 1)
			enableKurs(false);
		else
			enableKurs(true);
		
		// The day count is derived, not stored: a due date 30 days after the turnover date shows
		// 30.
		nfBrDanaValute.setVal(PzDateUtility.subtract(f.getDatValute(), f.getDatPrometa()));

		pnlFields.updateAllFieldsState();
	}	
	
	/**
	 * Enables or disables the exchange rate field. When disabled the rate is
	 * cleared; when enabled the label shows the customer's invoice currency
	 * (FAKVAL parameter) or the default currency.
	 * @param enable
	 */
	private void enableKurs(boolean enable)
	{
		jlKursEvra.setEnabled(enable);
		kursEvra.setEnabled(enable);
		indKursEvra.setEnabled(enable);
		
		if(!enable)
			kursEvra.setVal(0);
		else
		{
			// Enabling needs komitent to be set, since its FAKVAL parameter is read, and a
			// parameter without a value falls back to DEF_VALUTA. The chosen currency stays in
			// valuta for the turnover date verifier.
			Komitentparameter val = komitent.getKomitentparameter("FAKVAL");
			
			valuta = (val != null && val.getValue() != null) ? val.getValue() : null;
			
			if(valuta == null)
				valuta = PzParameter.getParameterValue("DEF_VALUTA", "EUR");
			
			jlKursEvra.setText("Kurs valute-"+valuta);
		}
	}

	/**
	 * Receives entities chosen in lookup dialogs and handles only a Komitent. That Komitent
	 * becomes the customer read by the verifiers, enableKurs and actionPerformed; other entity
	 * types are ignored.
	 */
	@Override
	public void setEntity(PzEntity entity, Component source)
	{
		if(entity instanceof Komitent)
		{
			komitent = (Komitent) entity;
			nfSifraKupca.setVal(komitent.getSfrKomitent());
			tfNazivKupca.setVal(komitent.getNaziv());
		}
	}
	
	@Override
	protected void setHeaderOnInsert()
	{
		setHeaderTitle("Unos novog dokumenta");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/note_new.png")));
	}
	
	/**
	 * Uses the same icon as insert; only the title differs.
	 */
	@Override
	protected void setHeaderOnUpdate()
	{
		setHeaderTitle("Izmena dokumenta");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/note_new.png")));
	}

	/**
	 * Do not remove this method it is used by gui builder
	 * @return
	 */
	public static Object getGUIBuilderInstance()
	{
		return new PzDialogUnosFakture(false);
	}

	/**
	 * Builds an instance without the session reads, painting and setup of the main constructor;
	 * getGUIBuilderInstance uses it.
	 */
	public PzDialogUnosFakture(Boolean b)
	{
		
	}
	
	/**
	 * Chooses the working unit and the title before display. In update mode the unit comes from
	 * the edited document f. In insert mode each listed type passes its own unit filter to
	 * PzDialogRJ, FAKTURA_ZA_OTPREMNICE takes the session's unit, and any other type gets an
	 * unfiltered picker. Returning false when the unit is null keeps the dialog from being shown.
	 */
	@Override
	public boolean shouldBeShown()
	{
		boolean result = true;
		
		tipF = getSession().getParameter("tipDokumenta").toString();
		
		if(izmena)
		{
			rj = f.getRadnajedinica();
			setTitle("Izmena dokumenta iz [ "+rj.getId().getOznRj()+" ] "+rj.getNaziv());
		}
		else
		{
			if(tipF.equals("FAKTURA"))
			{
				rj = PzDialogRJ.getRJ(getParentDialog(), new Character[] {'V', 'E', 'T', 'K', 'G'});
			}
			else if(tipF.equals("FAKTURA_ZA_OTPREMNICE"))
			{
				rj = (Radnajedinica)getSession().getParameter("radnaJedinica");
			}
			else if(tipF.equals("OTPREMNICA"))
			{
				rj = PzDialogRJ.getRJ(getParentDialog(), new Character[] {'V', 'K', 'T', 'E', 'G'});
			}
			else if(tipF.equals("PRENOSNICA_SA_KONSIGNACIJE"))
			{
				rj = PzDialogRJ.getRJ(getParentDialog(), new String[] {"T", "ET"});
			}
			else if(tipF.equals("PROFAKTURA") 
				|| tipF.equals("AVANSNI_RACUN")
				|| tipF.equals("FAKTURA_TRANZITA"))
			{
				rj = PzDialogRJ.getRJ(getParentDialog(), new Character[] {'V', 'K', 'E'});
			}
			else if(tipF.equals("PROPUSTENA_PRODAJA"))
			{
				rj = PzDialogRJ.getRJ(getParentDialog(), new String[] {"V", "EL", "T"});
			}
			else
			{
				rj = PzDialogRJ.getRJ(getParentDialog());
			}
			
			if(rj != null)
				setTitle("Otvaranje novog dokumenta u "+rj.getOgranak().getNaziv()+"-"+rj.getNaziv());
			else
				result = false;
		}
		
		return result;
	}
	
	/**
	 * Lazily creates the non-focusable customer name field
	 * @return
	 */
    private PzTextField getTekstKupca()
    {	
        if (tfNazivKupca==null){
            tfNazivKupca = new PzTextField();
            tfNazivKupca.setFocusable(false);
            // The preferred width of 6 leaves sizing to the grid, where the name spans columns 2
            // and 3 with BOTH fill.
            tfNazivKupca.setSize(188, 24);
            tfNazivKupca.setPreferredSize(new java.awt.Dimension(6, 24));
            tfNazivKupca.setCaretPosition(0);
        }
        return tfNazivKupca;
    }
    
    /**
     * InputVerifier for the turnover date and the due date - is applied as custom verifier.
     * The turnover date must not be after the issue date and, for customers not using
     * the local currency, an exchange rate must exist on it. The due date must not be
     * before the turnover date; the number of days is updated from it.
     */
    private InputVerifier getInputVerifier()
    {	
    	// Each call returns a new verifier. Both date fields use it, and it branches on which one
    	// is being verified; both branches read the current turnover date first.
    	return new InputVerifier()
    	{
    		
			@Override
			public boolean verify(JComponent input) 
			{
                Date datPrometa = dfDatumPrometa.getVal();
    			
				if(input == dfDatumPrometa)
    			{
    				Date datIzrade = dfDatumIzrade.getVal();
    
	                // subtract is read as first minus second in days, as in onUpdate. A turnover
	                // date two days after the issue date gives 2 and is rejected, while equal
	                // dates give 0 and pass.
	                int razlika = PzDateUtility.subtract(datPrometa, datIzrade);
	                if(razlika > 0)
	                {
	                	JOptionPane.showMessageDialog(getParent(), "Datum prometa ne može biti posle datuma izrade!",
	                			"Informacija", JOptionPane.INFORMATION_MESSAGE);
	                	
	                	return false;
	                }
	                
	                //only for customers not using the local currency
	    			if(komitent.getDomacaValuta() != 1)
	    			{
	    				//check that an exchange rate exists on the turnover date
	    				EntityManager em = PzEntityManagerFactory.getInstance().createEm();				
	
	    				// The rate is looked up by the currency in valuta, which enableKurs set
	    				// from the customer's FAKVAL parameter, and by the turnover date. komitent
	    				// must be set here because it is read just above.
	    				Kurs kurs = em.find(Kurs.class, new KursPK(valuta, dfDatumPrometa.getVal()));

	    				em.close();
	    				
	    				if(kurs == null)
	    				{	
	    					PzSwingUtility.showErrorMessage(PzDialogUnosFakture.this, "Na datum prometa ne postoji kurs valute! " +
	    							"Preuzmite kurs za valutu - "+valuta+" na datum prometa kroz opciju: Šifarnici->Kursna lista");
	    					return false;
	    				}
	    			}
    			}
    			else
    			{
	    				Date datValute = dfDatumValute.getVal();
	    				
	    				// Example: a due date 15 days after the turnover date gives 15, which
	    				// passes and is written into the day count, so editing the due date keeps
	    				// the count in step. A due date one day earlier gives -1 and is rejected.
	    				int razlika = PzDateUtility.subtract(datValute, datPrometa);
	    				if(razlika < 0)
	    				{
	    					JOptionPane.showMessageDialog(getParent(), "Datum valute ne može biti manji od datuma prometa!",
	    							"Informacija", JOptionPane.INFORMATION_MESSAGE);
	    					
	    					return false;
	    				}
	    				
	    				nfBrDanaValute.setVal(razlika);
    			}
							
				return true;		
			}
    		
    	};
    }
  
}
