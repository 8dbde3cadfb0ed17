/*
 * Swing dialog for maintaining service-invoice definitions, from which invoices for a group of
 * customers are later generated. The upper checkbox table lists Fakturausluga records of type
 * DEFINICIJA, and selecting one fills the lower table with that record's PutniTrosak (travel cost)
 * entries. Buttons and shortcuts open the DodavanjeDefinicije, DodavanjePuta and
 * GrupnoFakturisanjeArhiviranje dialogs through showDialog, after session flags such as "izmena"
 * and "izmena_puta" are set. The dialog shares state with those dialogs only through session
 * parameters: the gradient, both tables and the chosen Radnajedinica. The order is: the parent
 * constructor builds the GUI and loads data, then shouldBeShown publishes the shared state and
 * asks for a unit, and only then is the dialog shown.
 */
package rs.evvinor.prodaja.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXStatusBar;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.PutniTrosak;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.prodaja.gui.faktureUsluga.DodavanjeDefinicije;
import rs.evvinor.prodaja.gui.faktureUsluga.DodavanjePuta;
import rs.evvinor.prodaja.gui.faktureUsluga.GrupnoFakturisanjeArhiviranje;
import rs.evvinor.prodaja.util.ProdajaGradientUtil;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzTableCheckboxListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Status bar counters ("Ukupno definicija" and the checked count) are not bound to the table.
 * Every handler that can change rows or checks sets them again by hand.
 */
public class PzDialogGrupnoFakturisanje extends PzDialog {

    private static final long serialVersionUID = 6896801478831477468L;
    /**
     * Created at field initialization rather than in initGUI, so it already exists when initGUI
     * adds children to it. shouldBeShown later turns on its gradient painting.
     */
    private final PzPanel contentPanel = new PzPanel();
    private JXStatusBar statusBar;

    private PzPanel pnlCenter;
    private JScrollPane scpFakture;
    private JPanel pnlFakture;

    private JPanel pnlPut;
    private JScrollPane scpPut;
    private PzPanel pnlButtonsFakture;
    private PzPanel pnlButtonsPut;
    private PzPanelHeader header;
    
    private PzButton btnDodavanjeFakture;
    private PzButton btnIzmenaFakture;
    private PzButton btnBrisanjeFakture;

    private PzButton btnDodavanjePut, btnIzmenaPuta, btnBrisanjePuta;
    private JLabel lblUkupnoDefinicija;
    private JLabel lblBrojAktivnih;
    
    private PzTable tblFakture;
    private PzTable tblPut;
    
    private PzPanel pnlArhiva;
	private PzButton btnArhiva;
    
    /**
     * Set only in shouldBeShown. It stays null if the user cancels the unit choice, and in that
     * case the dialog is not shown at all.
     */
    private Radnajedinica rj;
    
    /**
     * The query in initTableFakture repeats this value as a literal. Changing the constant alone
     * does not change which records are loaded.
     */
    public static final String TIP_DEFINICIJA = "DEFINICIJA";
    /**
     * Subtype codes. The table filter compares only against PODTIP_DEVIZNA, so any other subtype,
     * including PODTIP_DINARSKA, shows "NE" in the currency column.
     */
    public static final String PODTIP_DINARSKA = "DIN";
    public static final String PODTIP_DEVIZNA = "DEV";
	/**
     * Create the dialog.
     */
    public PzDialogGrupnoFakturisanje() {
        
        // Builds the layout only. initTableFakture is never called here, so tblFakture is not
        // placed in its scroll pane and neither table is loaded.
        initGUI();
       
        
    }
    public PzDialogGrupnoFakturisanje(JFrame parent) {
        super(parent);
        
        initGUI();
        
        // initGUI must run first because it creates the tables and status labels these methods
        // use. initTableFakture must precede initTablePut because the latter reads the selection
        // of tblFakture.
        initTableFakture();
        // Fills the travel table only if tblFakture already reports a selected entity. Otherwise
        // the table stays empty until the selection listener fires.
        initTablePut();
        
    }
    
    /**
     * Returning false keeps the dialog from being shown. The gradient and both table references
     * are written to the session before the unit prompt. They remain there even when the prompt is
     * cancelled and false is returned.
     */
    @Override
    public boolean shouldBeShown() {
        contentPanel.setPaintGradient(true);
        contentPanel.setGradient(ProdajaGradientUtil.FAKTURA_USLUGA_GRADIENT);
        getSession().putParameter("gradient", ProdajaGradientUtil.FAKTURA_USLUGA_GRADIENT);
        getSession().putParameter("table_fakture", tblFakture);
        getSession().putParameter("table_put", tblPut);
        
        // The chooser is limited to the two characters passed in the array. A null result means no
        // unit was chosen, so "rj" is not put into the session.
        rj = PzDialogRJ.getRJ(this, new Character[] {'V', 'E'});
        if (rj != null) {
        	getSession().putParameter("rj", rj);
        } else {
        	return false;
        }
        return true;
    }
    
    /**
     * Builds the whole component tree: header at north, status bar at south, and at center a
     * three-row grid. The rows hold the definitions panel, the travel panel and the archive
     * button. Each button's listener forwards to a protected handler method further down.
     */
    private void initGUI() {
    	setTitle("Grupno fakturisanje");
        setBounds(100, 100, 848, 585);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setLayout(new BorderLayout(0, 0));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        {
            statusBar = new JXStatusBar();
          
            contentPanel.add(statusBar, BorderLayout.SOUTH);
            {
                JLabel lblNewLabel_7 = new JLabel("Ukupno definicija");
                statusBar.add(lblNewLabel_7);
            }
            {
                lblUkupnoDefinicija = new JLabel("0");
                statusBar.add(lblUkupnoDefinicija);
            }
            {
                JLabel lblNewLabel_4 = new JLabel("Broj selektovanih definicija");
                statusBar.add(lblNewLabel_4);
            }
            {
                lblBrojAktivnih = new JLabel("0");
                statusBar.add(lblBrojAktivnih);
            }
        }
        {
        	pnlCenter = new PzPanel();
        	GridBagLayout gbl_pnlCenter = new GridBagLayout();
        	pnlCenter.setBorder(new EmptyBorder(5, 5, 5, 5));
        	contentPanel.add(pnlCenter, BorderLayout.CENTER);
        	// Both the first and second rows have weight 1.0, so extra height is split equally
        	// between the definitions panel and the travel panel. The third row (archive button)
        	// has weight 0.0 and keeps its preferred height. The trailing Double.MIN_VALUE entries
        	// follow the usual GridBagLayout pattern for the last column and row.
        	gbl_pnlCenter.columnWidths = new int[]{432, 0};
        	gbl_pnlCenter.rowHeights = new int[]{200, 200, 0, 0};
        	gbl_pnlCenter.columnWeights = new double[]{1.0, Double.MIN_VALUE};
        	gbl_pnlCenter.rowWeights = new double[]{1.0, 1.0, 0.0, Double.MIN_VALUE};
        	pnlCenter.setLayout(gbl_pnlCenter);
        	pnlCenter.setOpaque(false);
        	
        	pnlFakture = new JPanel();
        	pnlFakture.setBorder(new TitledBorder(null, "Definicije za grupno fakturisanje", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        	GridBagConstraints gbc_pnlFakture = new GridBagConstraints();
        	gbc_pnlFakture.insets = new Insets(0, 0, 5, 0);
        	gbc_pnlFakture.fill = GridBagConstraints.BOTH;
        	gbc_pnlFakture.gridx = 0;
        	gbc_pnlFakture.gridy = 0;
        	pnlCenter.add(pnlFakture, gbc_pnlFakture);
        	GridBagLayout gbl_pnlFakture = new GridBagLayout();
        	// Column 0 holds the scroll pane and takes all extra width (weight 1.0). Column 1
        	// holds the button column at its preferred width.
        	gbl_pnlFakture.columnWidths = new int[]{450, 0, 0};
        	gbl_pnlFakture.rowHeights = new int[]{227, 0};
        	gbl_pnlFakture.columnWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
        	gbl_pnlFakture.rowWeights = new double[]{1.0, Double.MIN_VALUE};
        	pnlFakture.setLayout(gbl_pnlFakture);
        	pnlFakture.setOpaque(false);
        	
        	scpFakture = new JScrollPane();
        	GridBagConstraints gbc_scpFakture = new GridBagConstraints();
        	gbc_scpFakture.fill = GridBagConstraints.BOTH;
        	gbc_scpFakture.insets = new Insets(0, 0, 0, 5);
        	gbc_scpFakture.gridx = 0;
        	gbc_scpFakture.gridy = 0;
        	pnlFakture.add(scpFakture, gbc_scpFakture);
        	
        	// Only created here. Its viewport assignment happens in initTableFakture, after the
        	// data and filter are set.
        	tblFakture = new PzTable();
        	tblFakture.setId("TABLE_FAKTURE");
        	
        	pnlButtonsFakture = new PzPanel();
        	pnlButtonsFakture.setOpaque(false);
        	GridBagConstraints gbc_pnlButtonsFakture = new GridBagConstraints();
        	gbc_pnlButtonsFakture.anchor = GridBagConstraints.WEST;
        	gbc_pnlButtonsFakture.fill = GridBagConstraints.VERTICAL;
        	gbc_pnlButtonsFakture.gridx = 1;
        	gbc_pnlButtonsFakture.gridy = 0;
        	pnlFakture.add(pnlButtonsFakture, gbc_pnlButtonsFakture);
        	GridBagLayout gbl_pnlButtonsFakture = new GridBagLayout();
        	gbl_pnlButtonsFakture.columnWidths = new int[]{139, 0};
        	gbl_pnlButtonsFakture.rowHeights = new int[]{41, 41, 0, 0};
        	gbl_pnlButtonsFakture.columnWeights = new double[]{1.0, Double.MIN_VALUE};
        	gbl_pnlButtonsFakture.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
        	pnlButtonsFakture.setLayout(gbl_pnlButtonsFakture);
        	{
        		btnDodavanjeFakture = new PzButton();
        		btnDodavanjeFakture.addActionListener(new AbstractAction() {
        			
					private static final long serialVersionUID = -1371954901420084889L;

					@Override
        			public void actionPerformed(ActionEvent event) {
        				btnDodavanjeFaktureactionPerformed(event);
        			}
        		});
        		// Definition actions use plain keys (insert, f3, delete). The matching travel
        		// actions use the same keys with alt, so both sets can be active in the dialog at
        		// once.
        		btnDodavanjeFakture.setShortcut("insert");
        		btnDodavanjeFakture.setHorizontalAlignment(SwingConstants.LEFT);
        		btnDodavanjeFakture.setText("Dodavanje|definicije (INS)");
        		btnDodavanjeFakture.setIcon(new ImageIcon(PzDialogGrupnoFakturisanje.class.getResource("/rs/evvinor/prodaja/resource/img/grupno_add.png")));
        		GridBagConstraints gbc_btnDodavanjeFakture = new GridBagConstraints();
        		gbc_btnDodavanjeFakture.fill = GridBagConstraints.HORIZONTAL;
        		gbc_btnDodavanjeFakture.anchor = GridBagConstraints.NORTH;
        		gbc_btnDodavanjeFakture.insets = new Insets(0, 0, 5, 0);
        		gbc_btnDodavanjeFakture.gridx = 0;
        		gbc_btnDodavanjeFakture.gridy = 0;
        		pnlButtonsFakture.add(btnDodavanjeFakture, gbc_btnDodavanjeFakture);
        	}
        	{
        		btnIzmenaFakture = new PzButton();
        		btnIzmenaFakture.addActionListener(new AbstractAction() {
        			
					private static final long serialVersionUID = 6417116613205275504L;

					@Override
        			public void actionPerformed(ActionEvent event) {
        				btnIzmenaFaktureactionPerformed(event);
        			}
        		});
        		btnIzmenaFakture.setShortcut("f3");
        		btnIzmenaFakture.setHorizontalAlignment(SwingConstants.LEFT);
        		btnIzmenaFakture.setText("Izmena|definicije (F3)");
        		btnIzmenaFakture.setIcon(new ImageIcon(PzDialogGrupnoFakturisanje.class.getResource("/rs/evvinor/prodaja/resource/img/grupno_edit.png")));
        		GridBagConstraints gbc_btnIzmenaFakture = new GridBagConstraints();
        		gbc_btnIzmenaFakture.insets = new Insets(0, 0, 5, 0);
        		gbc_btnIzmenaFakture.fill = GridBagConstraints.HORIZONTAL;
        		gbc_btnIzmenaFakture.anchor = GridBagConstraints.NORTH;
        		gbc_btnIzmenaFakture.gridx = 0;
        		gbc_btnIzmenaFakture.gridy = 1;
        		pnlButtonsFakture.add(btnIzmenaFakture, gbc_btnIzmenaFakture);
        	}
        	{
        		btnBrisanjeFakture = new PzButton();
        		btnBrisanjeFakture.addActionListener(new AbstractAction() {
        			
					private static final long serialVersionUID = -3576568206028875415L;

					@Override
        			public void actionPerformed(ActionEvent event) {
        				btnBrisanjeFaktureactionPerformed(event);
        			}
        		});
        		btnBrisanjeFakture.setShortcut("delete");
        		btnBrisanjeFakture.setHorizontalAlignment(SwingConstants.LEFT);
        		btnBrisanjeFakture.setText("Brisanje|definicije (DEL)");
        		btnBrisanjeFakture.setIcon(new ImageIcon(PzDialogGrupnoFakturisanje.class.getResource("/rs/evvinor/prodaja/resource/img/grupno_del.png")));
        		GridBagConstraints gbc_btnBrisanjeFakture = new GridBagConstraints();
        		gbc_btnBrisanjeFakture.anchor = GridBagConstraints.NORTH;
        		gbc_btnBrisanjeFakture.fill = GridBagConstraints.HORIZONTAL;
        		gbc_btnBrisanjeFakture.gridx = 0;
        		gbc_btnBrisanjeFakture.gridy = 2;
        		pnlButtonsFakture.add(btnBrisanjeFakture, gbc_btnBrisanjeFakture);
        	}
        	
        	{
        		// Second grid row: the travel-cost table for the currently selected definition,
        		// with its own add/edit/delete buttons on the right.
        		pnlPut = new JPanel();
        		pnlPut.setOpaque(false);
        		pnlPut.setBorder(new TitledBorder(null, "Putni troškovi po komitentu", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        		GridBagConstraints gbc_pnlPut = new GridBagConstraints();
        		gbc_pnlPut.insets = new Insets(0, 0, 5, 0);
        		gbc_pnlPut.fill = GridBagConstraints.BOTH;
        		gbc_pnlPut.gridx = 0;
        		gbc_pnlPut.gridy = 1;
        		pnlCenter.add(pnlPut, gbc_pnlPut);
        		GridBagLayout gbl_pnlPut = new GridBagLayout();
        		gbl_pnlPut.columnWidths = new int[] { 624, 153, 0 };
        		gbl_pnlPut.rowHeights = new int[] { 105, 0 };
        		gbl_pnlPut.columnWeights = new double[] { 1.0, 0.0, Double.MIN_VALUE };
        		// The scroll pane spans both rows through gridheight 2, while the buttons sit in
        		// row 0 with weight 0. Extra height therefore goes to row 1, which keeps the
        		// buttons at the top while the table grows.
        		gbl_pnlPut.rowWeights = new double[] { 0.0, 0.1 };
        		pnlPut.setLayout(gbl_pnlPut);
        		{
        			scpPut = new JScrollPane();
        			GridBagConstraints gbc_scpPut = new GridBagConstraints();
        			gbc_scpPut.fill = GridBagConstraints.BOTH;
        			gbc_scpPut.insets = new Insets(0, 0, 0, 5);
        			gbc_scpPut.gridx = 0;
        			gbc_scpPut.gridy = 0;
        			gbc_scpPut.gridheight = 2;
        			pnlPut.add(scpPut, gbc_scpPut);
        		}
        		
        		tblPut = new PzTable();
        		tblPut.setId("TABLE_PUT");
        		// Unlike tblFakture, this table is put into its scroll pane right away, so it is
        		// visible (empty) even when no data is loaded.
        		scpPut.setViewportView(tblPut);
        		{
        			pnlButtonsPut = new PzPanel();
        			pnlButtonsPut.setOpaque(false);
        			GridBagConstraints gbc_pnlButtonsPut = new GridBagConstraints();
        			gbc_pnlButtonsPut.fill = GridBagConstraints.BOTH;
        			gbc_pnlButtonsPut.gridx = 1;
        			gbc_pnlButtonsPut.gridy = 0;
        			pnlPut.add(pnlButtonsPut, gbc_pnlButtonsPut);
        			GridBagLayout gbl_pnlButtonsPut = new GridBagLayout();
        			gbl_pnlButtonsPut.columnWidths = new int[] { 0, 0 };
        			gbl_pnlButtonsPut.rowHeights = new int[] { 0, 0, 0, 0 };
        			gbl_pnlButtonsPut.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
        			gbl_pnlButtonsPut.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
        			pnlButtonsPut.setLayout(gbl_pnlButtonsPut);
        			{
        				btnDodavanjePut = new PzButton();
        				btnDodavanjePut.addActionListener(new AbstractAction() {
        					
							private static final long serialVersionUID = -1077190203172699440L;

							@Override
        					public void actionPerformed(ActionEvent event) {
        						btnDodavanjePutactionPerformed(event);
        					}
        				});
        				btnDodavanjePut.setShortcut("alt+insert");
        				btnDodavanjePut.setHorizontalAlignment(SwingConstants.LEFT);
        				btnDodavanjePut.setText("Dodavanje|puta (ALT+INS)");
        				btnDodavanjePut.setIcon(new ImageIcon(PzDialogGrupnoFakturisanje.class.getResource("/rs/evvinor/prodaja/resource/img/put_add.png")));
        				GridBagConstraints gbc_btnDodavanjePut = new GridBagConstraints();
        				gbc_btnDodavanjePut.anchor = GridBagConstraints.NORTH;
        				gbc_btnDodavanjePut.insets = new Insets(0, 0, 5, 0);
        				gbc_btnDodavanjePut.fill = GridBagConstraints.HORIZONTAL;
        				gbc_btnDodavanjePut.gridx = 0;
        				gbc_btnDodavanjePut.gridy = 0;
        				pnlButtonsPut.add(btnDodavanjePut, gbc_btnDodavanjePut);
        			}
        			{
        				btnIzmenaPuta = new PzButton();
        				btnIzmenaPuta.addActionListener(new AbstractAction() {
        					
							private static final long serialVersionUID = 4657247692191334022L;

							@Override
        					public void actionPerformed(ActionEvent event) {
        						btnIzmenaPutaactionPerformed(event);
        					}
        				});
        				btnIzmenaPuta.setShortcut("alt+f3");
        				btnIzmenaPuta.setText("Izmena|puta (ALT+F3)");
        				btnIzmenaPuta.setIcon(new ImageIcon(PzDialogGrupnoFakturisanje.class.getResource("/rs/evvinor/prodaja/resource/img/put_edit.png")));
        				GridBagConstraints gbc_btnIzmenaPuta = new GridBagConstraints();
        				gbc_btnIzmenaPuta.anchor = GridBagConstraints.NORTH;
        				gbc_btnIzmenaPuta.fill = GridBagConstraints.HORIZONTAL;
        				gbc_btnIzmenaPuta.insets = new Insets(0, 0, 5, 0);
        				gbc_btnIzmenaPuta.gridx = 0;
        				gbc_btnIzmenaPuta.gridy = 1;
        				pnlButtonsPut.add(btnIzmenaPuta, gbc_btnIzmenaPuta);
        			}
        			{
        				btnBrisanjePuta = new PzButton();
        				btnBrisanjePuta.addActionListener(new AbstractAction() {
        					
							private static final long serialVersionUID = -7400328658273148676L;

							@Override
        					public void actionPerformed(ActionEvent event) {
        						btnBrisanjePutaactionPerformed(event);
        					}
        				});
        				btnBrisanjePuta.setShortcut("alt+delete");
        				btnBrisanjePuta.setText("Brisanje|puta (ALT+DEL)");
        				btnBrisanjePuta.setIcon(new ImageIcon(PzDialogGrupnoFakturisanje.class.getResource("/rs/evvinor/prodaja/resource/img/put_del.png")));
        				GridBagConstraints gbc_btnBrisanjePuta = new GridBagConstraints();
        				gbc_btnBrisanjePuta.anchor = GridBagConstraints.NORTH;
        				gbc_btnBrisanjePuta.fill = GridBagConstraints.HORIZONTAL;
        				gbc_btnBrisanjePuta.gridx = 0;
        				gbc_btnBrisanjePuta.gridy = 2;
        				pnlButtonsPut.add(btnBrisanjePuta, gbc_btnBrisanjePuta);
        			}
        		}
        		
        	}
        	
        	{

        		// Third grid row, filled only horizontally. It holds the single button that
        		// generates and archives invoices for the checked definitions.
        		pnlArhiva = new PzPanel();
        		pnlArhiva.setOpaque(false);
        		GridBagConstraints gbc_pnlArhiva = new GridBagConstraints();
        		gbc_pnlArhiva.fill = GridBagConstraints.HORIZONTAL;
        		gbc_pnlArhiva.gridx = 0;
        		gbc_pnlArhiva.gridy = 2;
        		pnlCenter.add(pnlArhiva, gbc_pnlArhiva);
        		
        		btnArhiva = new PzButton();
        		btnArhiva.addActionListener(new AbstractAction() {
        			
					private static final long serialVersionUID = -8604002799182150240L;

					@Override
        			public void actionPerformed(ActionEvent event) {
        				btnArhivaactionPerformed(event);
        			}
        		});
        		// ctrl+w opens archiving. That handler checks the checked rows, not the selected
        		// one.
        		btnArhiva.setShortcut("ctrl+w");
        		btnArhiva.setIcon(new ImageIcon(PzDialogGrupnoFakturisanje.class.getResource("/rs/evvinor/prodaja/resource/img/printer.png")));
        		btnArhiva.setText("Generiši i arhiviraj fakture (CTRL+W)");
        		
        		pnlArhiva.add(btnArhiva);
        	}
        	
        	
        	
        }
        
        {
        	header = new PzPanelHeader();
        	// The embedded \r\n splits the header description over two lines.
        	header.setText("Upravljanje definicijama pomoću kojih će biti generisane fakture usluga za grupu\r\n kupaca istovremeno");
        	header.setToolTipText("");
        	header.setTitle("Definisanje grupnog fakturisanja");
        	header.setOpaque(false);
        	header.setIcon(new ImageIcon(PzDialogGrupnoFakturisanje.class.getResource("/rs/evvinor/prodaja/resource/img/grupno_fakturisanje.png")));
        	contentPanel.add(header, BorderLayout.NORTH);
        }
        // The minimum size equals the initial bounds, so the window can grow but not shrink below
        // the size the grid widths were laid out for.
        this.setMinimumSize(new Dimension(848,585));
    }

    

	/**
	 * Every button has its own AbstractAction listener, so this override receives no button events
	 * and does nothing.
	 */
	@Override
    public void actionPerformed(ActionEvent e) {



    }
	
	/**
	 * Loads definitions into tblFakture, defines its columns through a PzEntityFilter, attaches
	 * the selection and checkbox listeners, then sets both counters. Any exception, including one
	 * from the query, goes to PzMysqlExceptionHandler. Steps after the failing one are skipped, so
	 * the table may stay out of its scroll pane and the counters may stay at "0".
	 */
	private void initTableFakture() {
        try {
           
            // JPQL query: only records whose tip is DEFINICIJA, excluding any whose arhiviran
            // equals -1.
            tblFakture.setData((List) PzEntityManager.getList("SELECT f FROM Fakturausluga f WHERE f.tip='DEFINICIJA' AND f.arhiviran!=-1"), Fakturausluga.class);
            
            tblFakture.setFilter(new PzEntityFilter() {

                @Override
                public Object[] getValues(PzEntity entity) {
                    Fakturausluga f = (Fakturausluga) entity;
                    return new Object[]{f.getKomitent().getSfrKomitent(), f.getKomitent().getNaziv(), f.getIznos(),
                            (f.getPutnitrosaks() != null && f.getPutnitrosaks().size() > 0) ? "DA" : "NE", (f.getPodTip().equals(PODTIP_DEVIZNA)) ? "DA" : "NE"};
                }

                @Override
                public String[] getColumnNames() {
                    // The HTML header wraps the long travel-cost title onto two lines within a
                    // narrow column.
                    return new String[]{"Šifra kupca", "Naziv kupca", "Iznos sa PDV-om", "<html>Postoje putni <br> troškovi</html>", "Devizni iznos"};
                }

              
            });
           
            // Checked rows, not selected rows, are the ones counted in lblBrojAktivnih and
            // required by the archive handler.
            tblFakture.setCheckboxColumn(0);
            scpFakture.setViewportView(tblFakture);
            // Replaces the travel table's data with the selected definition's own travel list on
            // each selection change. When the selection becomes empty the guard skips the update,
            // so the travel table keeps the last definition's entries.
            tblFakture.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
    			@Override
    			public void valueChanged(ListSelectionEvent e) {
    				
    				if (tblFakture.getSelectedEntity() != null) {	
                        tblPut.setData((List) ((Fakturausluga) tblFakture.getSelectedEntity()).getPutnitrosaks(), PutniTrosak.class);
                    }	
    			}
            });
            
            // Recounts every checked entity on each toggle instead of adding or subtracting one.
            // This keeps the label correct however many rows are toggled.
            tblFakture.addCheckboxListener(new PzTableCheckboxListener() {
                @Override
                public void valueChanged(int rowIndex, PzEntity entity, boolean newValue) {
                    lblBrojAktivnih.setText(tblFakture.getCheckedEntities().size() + "");
                }
            });
            
            // JTable.getRowCount counts view rows, so the total reflects what the table currently
            // displays.
            lblUkupnoDefinicija.setText(tblFakture.getRowCount() + "");
            lblBrojAktivnih.setText(tblFakture.getCheckedEntities().size() + "");
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }
    
    private void initTablePut() {                 
        if (tblFakture.getSelectedEntity() != null) {
            tblPut.setData((List) ((Fakturausluga) tblFakture.getSelectedEntity()).getPutnitrosaks(), PutniTrosak.class);
        }
    }
    
    /**
     * Marks the shared dialog as "add" mode with izmena FALSE. The total is read inside
     * invokeLater, so it runs after events already queued, including table updates posted while
     * showDialog ran. Unlike the other handlers, it reads the model's row count.
     */
    protected void btnDodavanjeFaktureactionPerformed(ActionEvent event) {
    	getSession().putParameter("izmena", Boolean.FALSE);
		showDialog(DodavanjeDefinicije.class);
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				lblUkupnoDefinicija.setText(tblFakture.getModel().getRowCount() + "");
			}
		});
	}

	/**
	 * Editing needs a selected definition. Without one the handler returns before the izmena flag
	 * is changed, so the session keeps its previous value.
	 */
	protected void btnIzmenaFaktureactionPerformed(ActionEvent event) {
		if (tblFakture.getSelectedEntity() == null) return;
		getSession().putParameter("izmena", Boolean.TRUE);
		showDialog(DodavanjeDefinicije.class);
	}

	/**
	 * Both counters are refreshed because the removed row may have been one of the checked rows.
	 */
	protected void btnBrisanjeFaktureactionPerformed(ActionEvent event) {
		tblFakture.removeSelectedEntity(true,true);
		
		lblUkupnoDefinicija.setText(tblFakture.getRowCount() + "");
		lblBrojAktivnih.setText(tblFakture.getCheckedEntities().size() + "");
	}

	/**
	 * A travel cost is added to the definition selected above, so nothing happens without a
	 * selection. Only the definition total is refreshed; no travel count is shown anywhere.
	 */
	protected void btnDodavanjePutactionPerformed(ActionEvent event) {
		if (tblFakture.getSelectedEntity() == null) return;
		getSession().putParameter("izmena_puta", Boolean.FALSE);
		showDialog(DodavanjePuta.class);
		lblUkupnoDefinicija.setText(tblFakture.getRowCount() + "");
	}

	/**
	 * Requires a selected travel row. That table only gets rows after a definition has been
	 * selected.
	 */
	protected void btnIzmenaPutaactionPerformed(ActionEvent event) {
		if (tblPut.getSelectedEntity() == null) return;
		getSession().putParameter("izmena_puta", Boolean.TRUE);
		showDialog(DodavanjePuta.class);
		
	}

	/**
	 * Removes the selected travel row. The same removeSelectedEntity flags are used as for
	 * definitions.
	 */
	protected void btnBrisanjePutaactionPerformed(ActionEvent event) {
		tblPut.removeSelectedEntity(true,true);
		lblUkupnoDefinicija.setText(tblFakture.getRowCount() + "");
	}
	/**
	 * At least one definition must be checked, whatever is selected. With zero checked rows an
	 * error is shown and the archiving dialog is not opened.
	 */
	protected void btnArhivaactionPerformed(ActionEvent event) {
		if (tblFakture.getCheckedEntities().size() == 0) {
			 PzSwingUtility.showErrorMessage(this,
		                "Morate obeležiti makar jednu definiciju");
		} else {
			showDialog(GrupnoFakturisanjeArhiviranje.class);
		}
			
	}
}
