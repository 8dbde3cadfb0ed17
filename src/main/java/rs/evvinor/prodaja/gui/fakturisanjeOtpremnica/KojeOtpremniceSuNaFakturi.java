/*
 * Looks up one invoice of a chosen customer and lists the Faktura records that its getFakturas
 * returns, along with the invoice's totals. A customer arrives through setEntity, which resets
 * every shown value. Enter in the label field (keyRel) then either opens the UzmiDokument picker
 * or queries the invoice by its label, and leaves the result in the shared faktura field. Potvrdi
 * (actionPerformed) fills the read-only amounts, the NZK number and the table from that field, and
 * runs the lookup itself first if faktura is still null. F2 shows a report for the selected table
 * row through PzReportManager.
 */
package rs.evvinor.prodaja.gui.fakturisanjeOtpremnica;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UzmiDokument;
import rs.evvinor.prodaja.util.ProdajaGradientUtil;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Toolbar and button clicks all arrive at the single actionPerformed and are told apart by their
 * action command strings.
 */
public class KojeOtpremniceSuNaFakturi extends PzDialog
{

	private static final long serialVersionUID = 1448503439636944931L;
	private JToolBar         toolbar;
	private PzDoubleField    dfNzk;
	private PzDoubleField    dfDug;
	private PzDoubleField    dfStornirano;
	private JLabel           lblNzk;
	private JLabel           lblDug;
	private JLabel           lblStornirano;
	private PzDoubleField    dfPDV;
	private PzDateField      dfDatum;
	private PzDoubleField    dfUplate;
	private PzDoubleField    dfIznosFakture;
	private PzButton         btnPotvrdi;
	private PzTextField      tfOznakaFakture;
	private PzNumericOnlyTextField nfSifraKupca;
	private JLabel           lblPDV;
	private JLabel           lblDatum;
	private JLabel           lblUpate;
	private JLabel           lblIznosFakture;
	private JLabel           lblOznakaFakture;
	private JLabel           lblSifraKupca;
	private JSeparator       jSeparator;
	private PzFieldIndikator indOznakaFakture;
	private PzFieldIndikator indSifraKupca;
	private PzTextField           tfKomitentText;
	private PzTable           tblTabela;
	private JScrollPane       scPane;
	private PzPanel             plTabela;
	private PzToolBarIcon          btnSlika;
	private PzPanel           plLabele;
	/**
	 * The invoice currently in use, or null. keyRel, refreshField and setEntity each overwrite it,
	 * and Potvrdi reads from it only.
	 */
	private Faktura  faktura; 
	/**
	 * The customer last handed to setEntity. It filters the label query in keyRel and is passed to
	 * the picker through the session.
	 */
	private Komitent  komitent; 
	private PzPanel mainPanel;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Shows how many rows the table holds after Potvrdi, and is reset to "0" when the customer
	 * changes.
	 */
	private final JLabel brDok = new JLabel();
	
	public KojeOtpremniceSuNaFakturi(JFrame frame)
	{
		super(frame);
		initGUI();
	}

	private void initGUI()
	{
		try
		{
			{
				setTitle("Koje otpremnice su na fakturi");
				{
					mainPanel = new PzPanel();
					GridBagLayout mainPanelLayout = new GridBagLayout();
					getContentPane().add(mainPanel, BorderLayout.CENTER);
					mainPanel.setPreferredSize(new java.awt.Dimension(776, 382));
					mainPanel.setLayout(mainPanelLayout);
					// Only the last row and the last column carry weight, so any extra dialog
					// space goes to the table area and the right edge.
					mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
					mainPanelLayout.rowHeights = new int[] {97, 68, 57, 7};
					mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
					mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
					{
						plLabele = new PzPanel();
						plLabele.setOpaque(false);
						GridBagLayout plLabeleLayout = new GridBagLayout();
						// Row 1 of the main grid holds the entry and summary panel. Row 0 takes
						// the toolbar and rows 2 onward take the table.
						mainPanel.add(plLabele, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
						plLabeleLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
						// Column 0 holds the labels, column 1 the inputs, column 2 the state
						// indicators, and columns 4–5 the second block of amounts. Row 2 is the
						// Potvrdi button and row 3 the separator.
						plLabeleLayout.rowHeights = new int[] {25, 25, 35, 10, 25, 25, 25, 25};
						plLabeleLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
						plLabeleLayout.columnWidths = new int[] {113, 125, 30, 20, 85, 125, 7};
						plLabele.setLayout(plLabeleLayout);
						plLabele.setSize(0, 0);
						{
							lblSifraKupca = new JLabel();
							plLabele.add(lblSifraKupca, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
							lblSifraKupca.setText("Šifra kupca");
						}
						{
							lblOznakaFakture = new JLabel();
							plLabele.add(lblOznakaFakture, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 6, 5), 0, 0));
							lblOznakaFakture.setText("Oznaka fakture");
						}
						{
							lblIznosFakture = new JLabel();
							plLabele.add(lblIznosFakture, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
							lblIznosFakture.setText("Iznos fakture");
							// The summary labels start disabled. setEnabledComponents(true) turns
							// them on once Potvrdi has loaded an invoice.
							lblIznosFakture.setEnabled(false);
						}
						{
							lblUpate = new JLabel();
							plLabele.add(lblUpate, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
							lblUpate.setText("Uplate");
							lblUpate.setEnabled(false);
						}
						{
							lblDatum = new JLabel();
							plLabele.add(lblDatum, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
							lblDatum.setText("Datum");
							lblDatum.setEnabled(false);
						}
						{
							lblPDV = new JLabel();
							plLabele.add(lblPDV, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
							lblPDV.setText("PDV");
							lblPDV.setEnabled(false);
						}
						{
							nfSifraKupca = new PzNumericOnlyTextField();
							plLabele.add(nfSifraKupca, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
							nfSifraKupca.setFont(new java.awt.Font("Tahoma", 0 ,14));
							nfSifraKupca.setEnabled(true);
							nfSifraKupca.requestFocusInWindow();
							// Binds the field to Komitent with PzDialogKomintenti as its lookup.
							// setEntity is where a Komitent entity is applied to this dialog.
							nfSifraKupca.setFKField(Komitent.class, PzDialogKomintenti.class,true,null);
						}
						{
							tfOznakaFakture = new PzTextField();
							plLabele.add(tfOznakaFakture, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
							tfOznakaFakture.setFont(new java.awt.Font("Tahoma", 0 ,14));
							// Key presses go to keyRel, which reacts only to Enter.
							tfOznakaFakture.addKeyListener(new KeyAdapter() {
							public void keyPressed(KeyEvent evt) {
								keyRel(evt);
							}
							
						});
							// An empty label is marked invalid and the verifier returns false, so
							// Swing keeps the focus in this field. Any other text is marked valid.
							tfOznakaFakture.setInputVerifier(new InputVerifier() {
					            public boolean verify(JComponent input) {
					            	
					                	PzField tf = ((PzField)input);
					                	if(tfOznakaFakture.getVal().equals("")){
					                		
					                		tf.setState(PzFieldIndikator.STATE_INVALID);
					                
					                    return false;
					                	}
						                else{
						                	
						                	tf.setState(PzFieldIndikator.STATE_VALID);
						                	return true;
						                }
					                	                     
					            }
					        });
						}
						{
							btnPotvrdi = new PzButton();
							plLabele.add(btnPotvrdi, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							btnPotvrdi.setText("Potvrdi");
							btnPotvrdi.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
							btnPotvrdi.setPreferredSize(new java.awt.Dimension(130, 26));
							btnPotvrdi.setActionCommand("potvrdi");
							btnPotvrdi.addActionListener(this);
						}
						{
							dfIznosFakture = new PzDoubleField();
							plLabele.add(dfIznosFakture, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
							dfIznosFakture.setFont(new java.awt.Font("Tahoma", 0 ,14));
							// The amount fields cannot take focus, so the user can only read them.
							// They are filled in actionPerformed and zeroed in setEntity.
							dfIznosFakture.setFocusable(false);
						}
						{
							dfUplate = new PzDoubleField();
							plLabele.add(dfUplate, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
							dfUplate.setFont(new java.awt.Font("Tahoma", 0 ,14));
							dfUplate.setPreferredSize(new java.awt.Dimension(122, 24));
							dfUplate.setFocusable(false);
						}
						{
							dfDatum = new PzDateField();
							plLabele.add(dfDatum, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
							dfDatum.setFont(new java.awt.Font("Tahoma", 0 ,14));
							dfDatum.setFocusable(false);
							// The date starts empty. It gets the invoice date on Potvrdi and is
							// cleared again on a customer change.
							dfDatum.setVal(null);
						}
						{
							dfPDV = new PzDoubleField();
							plLabele.add(dfPDV, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
							dfPDV.setFont(new java.awt.Font("Tahoma", 0 ,14));
							dfPDV.setFocusable(false);
						}
						{
							lblStornirano = new JLabel();
							plLabele.add(lblStornirano, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
							lblStornirano.setText("Stornirano");
							lblStornirano.setEnabled(false);
						}
						{
							lblDug = new JLabel();
							plLabele.add(lblDug, new GridBagConstraints(4, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
							lblDug.setText("DUG");
							lblDug.setEnabled(false);
						}
						{
							lblNzk = new JLabel();
							plLabele.add(lblNzk, new GridBagConstraints(4, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
							lblNzk.setText("NZK");
							lblNzk.setEnabled(false);
						}
						{
							dfStornirano = new PzDoubleField();
							plLabele.add(dfStornirano, new GridBagConstraints(5, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
							dfStornirano.setFont(new java.awt.Font("Tahoma", 0 ,14));
							dfStornirano.setFocusable(false);
						}
						{
							dfDug = new PzDoubleField();
							plLabele.add(dfDug, new GridBagConstraints(5, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
							dfDug.setFont(new java.awt.Font("Tahoma", 0 ,14));
							dfDug.setFocusable(false);
						}
						{
							dfNzk = new PzDoubleField();
							plLabele.add(dfNzk, new GridBagConstraints(5, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
							dfNzk.setFont(new java.awt.Font("Tahoma", 0 ,14));
							dfNzk.setFocusable(false);
						}
						{
							tfKomitentText = new PzTextField();
							// The customer name spans columns 3–6 of row 0, to the right of the
							// code field and its indicator.
							plLabele.add(tfKomitentText, new GridBagConstraints(3, 0, 4, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
							tfKomitentText.setFont(new java.awt.Font("Tahoma", 0 ,14));
							tfKomitentText.setFocusable(false);
						}
						{
							indSifraKupca = new PzFieldIndikator();
							plLabele.add(indSifraKupca, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
						}
						{
							indOznakaFakture = new PzFieldIndikator();
							plLabele.add(indOznakaFakture, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.VERTICAL, new Insets(0, 0, 1, 0), 0, 0));
							indOznakaFakture.setBounds(7, 15, 16, 4);
						}
						{
							jSeparator = new JSeparator();
							plLabele.add(jSeparator, new GridBagConstraints(0, 3, 7, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 3), 0, 0));
						}
					// Pairs each input with the indicator placed beside it in column 2.
					nfSifraKupca.setStateIndikator(indSifraKupca);
					tfOznakaFakture.setStateIndikator(indOznakaFakture);
					}
				}
				{
					plTabela = new PzPanel();
					GridBagLayout plTabelaLayout = new GridBagLayout();
					// The table panel spans rows 2–4, so it lies in the weighted last row and
					// grows with the dialog.
					mainPanel.add(plTabela, new GridBagConstraints(0, 2, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
					plTabela.setPreferredSize(new java.awt.Dimension(592, 161));
					plTabelaLayout.rowWeights = new double[] {0.1};
					plTabelaLayout.rowHeights = new int[] {7};
					plTabelaLayout.columnWeights = new double[] {0.1};
					plTabelaLayout.columnWidths = new int[] {7};
					plTabela.setLayout(plTabelaLayout);
					{
						scPane = new JScrollPane();
						plTabela.add(scPane, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						{
							tblTabela = new PzTable();
							scPane.setViewportView(tblTabela);
						}
					}
				}
				{
					toolbar = new JToolBar();
					mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout toolbarLayout = new FlowLayout();
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbarLayout.setHgap(10);
					toolbar.setLayout(toolbarLayout);
					toolbar.setOpaque(false);
					toolbar.setFloatable(false);
					{
						btnSlika = new PzToolBarIcon();
						toolbar.add(btnSlika);
						btnSlika.setText("Slika|otpremnice (F2)");
						btnSlika.setFocusable(false);
						btnSlika.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/presentation_chart.png")));
						btnSlika.setActionCommand("slika");
						btnSlika.addActionListener(this);
						// F2 fires the same "slika" command as a click.
						btnSlika.setShortcut("F2");
					}
					
				}
				{
					statusBar = new PzStatusBar();
					getContentPane().add(statusBar, BorderLayout.SOUTH);
					statusBar.add(jlStatusBar);
					// The status bar pairs a fixed caption with brDok, which carries the row
					// count.
					jlStatusBar.setText("Broj otpremnica");
					statusBar.add(brDok);
					brDok.setFocusable(false);
					brDok.setOpaque(false);
				}
			}
			// pack() then sizes the window to the preferred sizes of its parts, so the size that
			// counts comes from the layout. The minimum size still stops the user from shrinking
			// it below 710×550.
			setSize(735, 623);
			setMinimumSize(new Dimension(710,550));
		pack();
		}catch (Exception e) {
			// Any exception while building the components is passed to the shared handler with
			// this dialog as its owner.
			PzMysqlExceptionHandler.handle(this,e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Form validation runs before any command, so an invalid field also blocks the F2 report.
		if(!plLabele.validateForm(true)){
			return;
		}
		try{
			PzButton b = (PzButton)e.getSource();
			String ac = b.getActionCommand();
			if(ac.equals("potvrdi")){
				if(faktura == null){
					// Sends a synthetic Enter so the same lookup as pressing Enter runs. An empty
					// label therefore opens the picker, and a filled one queries by label.
					keyRel(new KeyEvent(tfOznakaFakture, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
					if(faktura == null){
						// keyRel has already shown its own message when nothing was found, so this
						// just stops quietly.
						return;
					}
				}
				Integer  nzk=0;
				EntityManager emNzk=PzEntityManager.getEm();
				try{
					// getSingleResult throws when no NZK item carries this document label or when
					// the items name more than one order. Either case falls to the catch and shows
					// 0.
					nzk= (Integer)emNzk.createQuery("SELECT DISTINCT(s.id.idNalog) FROM Stavkanzk s WHERE s.brdokumenta = :ozn").setParameter("ozn", faktura.getOznDokumenta()).getSingleResult();
				
				}catch (Exception ex) {
					nzk=0;
				}finally{
					// The entity manager is closed whether or not the query succeeded.
					emNzk.close();
				}
				// faktura is set by Enter in the label field, by refreshField or by the lookup
				// above. The cast requires getFakturas to return a Vector; anything else
				// goes to the outer handler.
				Vector<Faktura> data =(Vector<Faktura>)faktura.getFakturas();
				setEnabledComponents(true);
				// The shown invoice amount comes from the item lines with tax at wholesale. The
				// debt below uses getIznos instead.
				dfIznosFakture.setVal(faktura.getIznosSaPorezomVeleprodaja(faktura.getArtikalfakturas()));
				dfDatum.setVal(faktura.getDatum());
				dfPDV.setVal(faktura.getUkupanPDV());
				dfStornirano.setVal(faktura.getStornoIznos());
				dfNzk.setVal(nzk.doubleValue());
				dfUplate.setVal(faktura.getUplata());
				// Debt is the amount minus payments minus the reversed amount. For example, 1000 −
				// 300 − 100 gives 600.
				dfDug.setVal(faktura.getIznos().subtract(faktura.getUplata()).subtract(faktura.getStornoIznos()));
				// Brings the field indicators in line with the values just written.
				plLabele.updateAllFieldsState();
				tblTabela.setData((List)data, Faktura.class);
				tblTabela.requestFocus();
				// Selecting the first row lets F2 show a report without a click. With no rows
				// nothing is selected.
				if(tblTabela.getRowCount() > 0){
					tblTabela.setRowSelectionInterval(0, 0);
				}
				// The count comes from the table's data, not from the selection.
				brDok.setText(""+tblTabela.getDataSize());
			}else if(ac.equals("slika")){
				showReport();
			}	
		}catch (Exception ex) {
			PzMysqlExceptionHandler.handle(this, ex);
		}
	}

	/**
	 * Only the labels are switched. The value fields stay non-focusable at all times.
	 */
	private void setEnabledComponents( boolean b) {
		lblIznosFakture.setEnabled(b);
		lblUpate.setEnabled(b);
		lblDatum.setEnabled(b);
		lblPDV.setEnabled(b);
		lblStornirano.setEnabled(b);
		lblDug.setEnabled(b);
		lblNzk.setEnabled(b);
		
	}

	public void showReport()
	{
		try{
			// With no selected row the command does nothing.
			if(tblTabela.getSelectedRow() != -1){
				Faktura otpremnica = (Faktura)tblTabela.getSelectedEntity();
				// The selected row's Faktura entity is passed as is to the report manager, with
				// this dialog as the owner.
				PzReportManager.createAndShowReport(this, otpremnica);
			}
		}catch(Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
		}

	}
	
	// Enter with an empty label opens the document picker, otherwise the invoice is looked up by its label
	private void keyRel(KeyEvent evt) {
		if(evt.getKeyCode() == KeyEvent.VK_ENTER){
			// Any earlier invoice is dropped first, so a failed lookup never leaves a stale one in
			// place.
			faktura =null;
			if(tfOznakaFakture.getVal().equals(""))
			{
				// The picker gets the document type and the current customer through the shared
				// session.
				getSession().putParameter("tipDokumenta", "FAKTURA");
				getSession().putParameter("komitent", komitent);
				showDialog(UzmiDokument.class);
				// This check passes only if faktura was set while the picker was open.
				// refreshField is the public method here that sets it.
				if(faktura== null){
					
					JOptionPane.showMessageDialog(getParent(), "Nije odabrana nijedna faktura izabranog komitenta!","Informacija ",JOptionPane.INFORMATION_MESSAGE);
					tfOznakaFakture.requestFocusInWindow();
				return;
				}
			}
			else{
					
					EntityManager em = PzEntityManager.getEm();
					Query q = null;
					// Only invoices of this customer with the typed label whose zaOtpremnice and
					// arhiviran flags are both 1 qualify.
					q = em.createQuery("SELECT f FROM Faktura f where f.zaOtpremnice=1 and f.arhiviran = 1 and f.komitent=:komitent and f.oznDokumenta=:ozn");
					q.setParameter("komitent", komitent);
					q.setParameter("ozn", tfOznakaFakture.getVal());
					Vector<PzEntity> data =(Vector<PzEntity>) q.getResultList();
						// Anything other than exactly one match counts as not found. The label is
						// cleared so the user can type again or press Enter on an empty field to
						// use the picker.
						if(data.size() != 1){
						em.close();
						JOptionPane.showMessageDialog(getParent(), "Nijedna faktura izabranog komitenta sa unetom oznakom ne zadovaljava neophodne uslove pretrage!","Informacija ",JOptionPane.INFORMATION_MESSAGE);
						tfOznakaFakture.setText("");
						faktura=null;
						return;
						}
						else
						{
							faktura = null;
							// The query runs a second time. With one match already counted,
							// getSingleResult returns that invoice.
							faktura =(Faktura)q.getSingleResult();
							em.close();
						}
					
				}
		}
		
	}

	
	/**
	 * Sets faktura directly. A null shows the "nothing chosen" message, and otherwise only the
	 * label field is updated. The amounts and table wait for Potvrdi.
	 */
	public void refreshField(Faktura f){
		faktura = f;
		if(faktura== null){
			
			JOptionPane.showMessageDialog(getParent(), "Nije odabrana nijedna faktura izabranog komitenta!","Informacija ",JOptionPane.INFORMATION_MESSAGE);
			tfOznakaFakture.requestFocusInWindow();
			return;
		}	
		tfOznakaFakture.setVal(f.getOznDokumenta());
	}
	
	public void setEntity(PzEntity entity, Component returnedFromComponent)
	{
		// Only a Komitent is handled. Any other entity type is ignored.
		if(entity instanceof Komitent){
			komitent =(Komitent)entity;
			// A new customer invalidates the loaded invoice, its label, the table and every
			// amount, so the dialog returns to its starting state with the label marked invalid.
			faktura =null;
			nfSifraKupca.setVal(((Komitent)entity).getSfrKomitent());
			tfKomitentText.setVal(((Komitent)entity).getNaziv());
			tfOznakaFakture.setText("");
			indOznakaFakture.setState(PzFieldIndikator.STATE_INVALID);
			tblTabela.clear();
			setEnabledComponents(false);
			dfIznosFakture.setVal(0.0);
			dfDatum.setVal(null);
			dfPDV.setVal(0.0);
			dfStornirano.setVal(0.0);
			dfNzk.setVal(0.0);
			dfUplate.setVal(0.0);
			dfDug.setVal(0.0);
			brDok.setText("0");
		}	
	}
	/**
	 * Skips initGUI, so every component field stays null in an instance built this way.
	 */
	public KojeOtpremniceSuNaFakturi(Boolean initGUI)
	{}
  public static Object getGUIBuilderInstance(){
	  // Returns an instance made with the constructor that skips initGUI, so no components are
	  // built.
	  KojeOtpremniceSuNaFakturi res = new KojeOtpremniceSuNaFakturi(false);
	  
	  return res;
  }
  @Override
	public boolean shouldBeShown()
	{
	  // Uses mainPanel, so it needs an instance built through initGUI. It applies the invoice
	  // gradient and also puts it in the session under "gradient".
	  mainPanel.setPaintGradient(true);
	  mainPanel.setGradient(ProdajaGradientUtil.FAKTURA_GRADIENT);
	  getSession().putParameter("gradient", ProdajaGradientUtil.FAKTURA_GRADIENT);
		return true;
	}

}
