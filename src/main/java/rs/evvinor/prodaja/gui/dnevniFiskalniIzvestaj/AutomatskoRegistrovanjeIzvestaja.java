/*
 * Builds a dialog that lists one unit's archived invoices for one turnover date and, on
 * confirmation, saves a daily fiscal report with per-tariff tax totals for them. The constructor
 * lays out the form, reads the unit, report number, date and fLice flag from the session, then
 * loads invoices into one of the two tables and lets both tables compute their summary fields. The
 * flag decides what follows: which query fills which table, which komitent.tip filter the tax
 * query uses, and which pair of summary fields gives the report total. Confirming saves the report
 * and its tax rows in one transaction and puts the report into the session under "izvestaj" before
 * the dialog closes.
 */
package rs.evvinor.prodaja.gui.dnevniFiskalniIzvestaj;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.FiskalniIzvestaj;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.db.entity.TaksaopstidokumentPK;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzCalculatedField;
import rs.evvinor.swing.fields.PzDateField;

public class AutomatskoRegistrovanjeIzvestaja extends PzDialog {
    private PzPanel pnlGlavni;
    private PzPanel pnlDatum;
    private PzCalculatedField dfPdvF;
    private JLabel lblPdvF;
    private PzCalculatedField dfOsnovicaF;
    private JLabel lblOsnovicaF;
    private JScrollPane scrollPaneFizickoLice;
    private PzTable tabelaFizickoLice;
    private PzDateField dfDatumIzvestaja;
    private JLabel lblDatum;
    private JPanel pnlButton;
    private PzPanel pnlPravnaLica;
    private PzCalculatedField dfPdvP;
    private JLabel lbPdv;
    private PzCalculatedField dfOsnovicaP;
    private JLabel lblOsnovicaP;
    private PzTable tabelaPravnoLice;
    private JScrollPane scrollPanePravnoLice;
    private PzPanel pnlFizickaLica;
    private PzButton btnPotvrdi;
    /**
     * Results of the postInit query; only the list that matches fizickoLice is filled, and the
     * other stays null.
     */
    private Vector<Faktura> tableDataF=null;
    private Vector<Faktura> tableDataP=null;
    /**
     * Created anew on each confirmation and holds the report last built there.
     */
    private FiskalniIzvestaj izvestaj=null;
    private Radnajedinica rj;
    private String brIzvestaja;
    /**
     * Session date used by both invoice queries and by the tax query; the report's own datum comes
     * from dfDatumIzvestaja instead, which starts at this value but can be edited.
     */
    private Date datum;
    /**
     * Read from session "fLice" and compared with == 1, which unboxes it, so the parameter must be
     * set before the dialog is built. Value 1 selects the komitent.tip = '2' invoices and the
     * first table; any other value selects the rest and the second table.
     */
    private Integer fizickoLice;
    
    
    

    
    /**
     * Order matters: initGUI creates the tables and fields that postInit fills, and the session
     * values must be read before postInit queries with them.
     */
    public AutomatskoRegistrovanjeIzvestaja(PzDialog dialog) {
    	super(dialog);
    	initGUI();
    	rj=(Radnajedinica)this.getSession().getParameter("radnajedinica");
    	brIzvestaja=(String)this.getSession().getParameter("brIzvestaja");
    	datum=(Date)this.getSession().getParameter("datumIzvestaja");
    	fizickoLice=(Integer)this.getSession().getParameter("fLice");
    	postInit();
    	// Runs after postInit so the expression fields reflect the loaded rows; the table left
    	// unloaded is recalculated too.
    	tabelaFizickoLice.calculateFields();
    	tabelaPravnoLice.calculateFields();
    }
    
    /**
     * Runs the read inside a transaction; on any exception it rolls back if still active, reports
     * through the handler and returns with the table empty. The entity manager is closed in every
     * case.
     */
    public void postInit(){
    	EntityManager em=PzEntityManager.getEm();
    	try{
    		em.getTransaction().begin();
    		// Seeds the editable date field with the session date; later only izvestaj.datum uses
    		// whatever the field then holds.
    		dfDatumIzvestaja.setVal(this.datum);
    		if (fizickoLice==1){
    		// Archived (arhiviran=1) invoices of this unit whose turnover date equals datum and
    		// whose komitent.tip is '2'.
    		Query qF=em.createQuery("Select f from Faktura f where f.radnajedinica=:rj and f.datPrometa=:datum and f.arhiviran=1 and f.komitent.tip='2'");
    		qF.setParameter("rj", rj);
    		qF.setParameter("datum", datum);
    		tableDataF=(Vector<Faktura>)qF.getResultList();
    		tabelaFizickoLice.setData(tableDataF,Faktura.class);
    		}
    		else {
    			// Same criteria, but komitent.tip other than '2', mirroring the split used later
    			// in the tax query.
    			Query qP=em.createQuery("Select f from Faktura f where f.radnajedinica=:rj and f.datPrometa=:datum and f.arhiviran=1 and f.komitent.tip != '2'");
        		qP.setParameter("rj", rj);
        		qP.setParameter("datum", datum);
        		tableDataP=(Vector<Faktura>)qP.getResultList();
        		tabelaPravnoLice.setData(tableDataP,Faktura.class);
    		}
    		em.getTransaction().commit();
    		
    	}catch (Exception e1){
    		if (em.getTransaction().isActive()){
    			em.getTransaction().rollback();
    		}
    		PzMysqlExceptionHandler.handle(this, e1);
    		return;
    	}finally{
    		em.close();
    	}
    	
    }

	
	/**
	 * Builds a four-row grid: the date row, the first invoice panel, the second invoice panel and
	 * the button row. Each invoice panel holds a scrolled table spanning three rows and an
	 * osnovica/PDV pair of fields below it.
	 */
	private void initGUI() {
		try {
			{
				BorderLayout thisLayout = new BorderLayout();
				getContentPane().setLayout(thisLayout);
				this.setTitle("Automatsko registrovanje dnevnog fiskalnog izveštaja");
				{
					pnlGlavni = new PzPanel();
					pnlGlavni.setPaintGradient(true);
					pnlGlavni.setGradient(Color.WHITE, Color.YELLOW, PzPanel.GRADIENT_WEST_EAST);
					GridBagLayout pnlGlavniLayout = new GridBagLayout();
					getContentPane().add(pnlGlavni, BorderLayout.CENTER);
					pnlGlavni.setPreferredSize(new java.awt.Dimension(345, 331));
					pnlGlavniLayout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.0};
					pnlGlavniLayout.rowHeights = new int[] {50, 177, 195, 7};
					pnlGlavniLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
					pnlGlavniLayout.columnWidths = new int[] {7, 7, 7, 7};
					pnlGlavni.setLayout(pnlGlavniLayout);
					pnlDatum = new PzPanel();
					GridBagLayout pnlDatumLayout = new GridBagLayout();
					pnlGlavni.add(pnlDatum, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlDatumLayout.rowWeights = new double[] {0.1, 0.0, 0.1};
					pnlDatumLayout.rowHeights = new int[] {7, 25, 7};
					pnlDatumLayout.columnWeights = new double[] {0.0, 0.0, 0.1, 0.1};
					pnlDatumLayout.columnWidths = new int[] {93, 100, 7, 7};
					pnlDatum.setLayout(pnlDatumLayout);
					pnlDatum.setOpaque(false);
					{
						lblDatum = new JLabel();
						pnlDatum.add(lblDatum, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 3), 0, 0));
						// Labels get no text here; injectComponents at the end fills it from the
						// resource map by component name, so a renamed label loses its text.
						lblDatum.setName("lblDatum");
					}
					{
						dfDatumIzvestaja = new PzDateField();
						pnlDatum.add(dfDatumIzvestaja, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					}
				}
				{
					pnlFizickaLica = new PzPanel();
					GridBagLayout pnlFizickaLicaLayout = new GridBagLayout();
					pnlGlavni.add(pnlFizickaLica, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlFizickaLica.setBorder(BorderFactory.createTitledBorder(null, "Izdate fakture: fizička lica", TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION, new Font("Segoe UI", 1, 12), new Color(0, 0, 160)));
					pnlFizickaLicaLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.0, 0.0, 0.0};
					pnlFizickaLicaLayout.rowHeights = new int[] {40, 40, 40, 6, 25, 7};
					pnlFizickaLicaLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
					pnlFizickaLicaLayout.columnWidths = new int[] {85, 115, 92, 115, 20};
					pnlFizickaLica.setLayout(pnlFizickaLicaLayout);
					pnlFizickaLica.setOpaque(false);
					{
						scrollPaneFizickoLice = new JScrollPane();
						pnlFizickaLica.add(scrollPaneFizickoLice, new GridBagConstraints(0, 0, 5, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						{
							tabelaFizickoLice = new PzTable();
							// Maps each Faktura to four columns; column 2 is iznos minus
							// ukupanPDV, e.g. iznos 120.00 with PDV 20.00 shows osnovica 100.00,
							// and column 3 is the PDV itself.
							tabelaFizickoLice.setFilter(new PzEntityFilter() {
								
								@Override
								public Object[] getValues(PzEntity entity) {
									Faktura f=(Faktura)entity;
									
									return new Object[]{f.getDatum(),f.getOznDokumenta(),f.getIznos().subtract(f.getUkupanPDV()),f.getUkupanPDV()};
								}
								
								@Override
								public String[] getColumnNames() {
									return new String[]{"Datum","Broj fakture","Osnovica","Pdv"};
								}
							});
							tabelaFizickoLice.setId("TABLE_F");
							scrollPaneFizickoLice.setViewportView(tabelaFizickoLice);
						}
					}
					{
						lblOsnovicaF = new JLabel();
						pnlFizickaLica.add(lblOsnovicaF, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 3), 0, 0));
						lblOsnovicaF.setName("lblOsnovica");
					}
					{
						// Expression field over column index 2 (Osnovica, counting from 0) of this
						// table; its value feeds the report total on confirmation.
						dfOsnovicaF = tabelaFizickoLice.createExpresionField("$2$");
						pnlFizickaLica.add(dfOsnovicaF, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfOsnovicaF.setForeground(new java.awt.Color(0,0,255));
						dfOsnovicaF.setFocusable(false);
					}
					{
						lblPdvF = new JLabel();
						pnlFizickaLica.add(lblPdvF, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 3), 0, 0));
						lblPdvF.setName("lblPdvF");
					}
					{
						// Same over column index 3, the PDV.
						dfPdvF = tabelaFizickoLice.createExpresionField("$3$");
						pnlFizickaLica.add(dfPdvF, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfPdvF.setForeground(new java.awt.Color(0,0,255));
						dfPdvF.setFocusable(false);
					}
				}
				{
					pnlPravnaLica = new PzPanel();
					GridBagLayout pnlPravnaLicaLayout = new GridBagLayout();
					pnlGlavni.add(pnlPravnaLica, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlPravnaLica.setBorder(BorderFactory.createTitledBorder(null, "Izdate fakture: pravna lica", TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION, new Font("Segoe UI", 1, 12), new Color(0, 0, 160)));
					pnlPravnaLicaLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.0, 0.0, 0.0};
					pnlPravnaLicaLayout.rowHeights = new int[] {40, 40, 40, 6, 25, 7};
					pnlPravnaLicaLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
					pnlPravnaLicaLayout.columnWidths = new int[] {85, 115, 92, 115, 20};
					pnlPravnaLica.setLayout(pnlPravnaLicaLayout);
					pnlPravnaLica.setOpaque(false);
					{
						scrollPanePravnoLice = new JScrollPane();
						pnlPravnaLica.add(scrollPanePravnoLice, new GridBagConstraints(0, 0, 5, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						{
							tabelaPravnoLice = new PzTable();
							tabelaPravnoLice.setId("TABLE_P");
							scrollPanePravnoLice.setViewportView(tabelaPravnoLice);
							// Same column mapping as the first table, so both field pairs use the
							// same indexes $2$ and $3$.
							tabelaPravnoLice.setFilter(new PzEntityFilter() {
								
								@Override
								public Object[] getValues(PzEntity entity) {
									Faktura f=(Faktura)entity;
									
									return new Object[]{f.getDatum(),f.getOznDokumenta(),f.getIznos().subtract(f.getUkupanPDV()),f.getUkupanPDV()};
								}
								
								@Override
								public String[] getColumnNames() {
									return new String[]{"Datum","Broj fakture","Osnovica","Pdv"};
								}
							});
						}
					}
					{
						lblOsnovicaP = new JLabel();
						pnlPravnaLica.add(lblOsnovicaP, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 3), 0, 0));
						lblOsnovicaP.setName("lblOsnovicaP");
					}
					{
						dfOsnovicaP = tabelaPravnoLice.createExpresionField("$2$");
						pnlPravnaLica.add(dfOsnovicaP, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfOsnovicaP.setForeground(new java.awt.Color(0,0,255));
						dfOsnovicaP.setFocusable(false);
					}
					{
						lbPdv = new JLabel();
						pnlPravnaLica.add(lbPdv, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 3), 0, 0));
						lbPdv.setName("lbPdv");
					}
					{
						dfPdvP = tabelaPravnoLice.createExpresionField("$3$");
						pnlPravnaLica.add(dfPdvP, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfPdvP.setForeground(new java.awt.Color(0,0,255));
						dfPdvP.setFocusable(false);
					}
				}
				{
					pnlButton = new JPanel();
					pnlGlavni.add(pnlButton, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlButton.setOpaque(false);
					{
						btnPotvrdi = new PzButton();
						pnlButton.add(btnPotvrdi, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 25), 0, 0));
						btnPotvrdi.setText("Potvrdi");
						btnPotvrdi.setBounds(195, 12, 133, 30);
						btnPotvrdi.setFont(new java.awt.Font("Tahoma",1,12));
						btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
						btnPotvrdi.setPreferredSize(new java.awt.Dimension(115, 33));
						btnPotvrdi.setActionCommand("potvrdi");
						// The dialog handles the click itself in actionPerformed, keyed by the
						// "potvrdi" command.
						btnPotvrdi.addActionListener(this);
					}
				}
			}
			this.pack();
			// Setting the size after pack overrides the packed size, and the equal minimum stops
			// the window from being shrunk below it.
			this.setSize(490, 515);
			this.setMinimumSize(new java.awt.Dimension(490, 515));
			// Injects resources by component name into the content pane, so it must run after
			// every component exists and is named.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			// Any layout or resource failure goes to the shared handler, and the dialog may then
			// be only partly built.
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	
	@Override
	public void actionPerformed(ActionEvent e) {
		PzButton button=(PzButton)e.getSource();
		String actionCommand=button.getActionCommand();
		EntityManager em=PzEntityManager.getEm();
		try {
			if (actionCommand.equals("potvrdi")){
				Faktura firstDok;
				if (fizickoLice==1){
					firstDok=(Faktura)tabelaFizickoLice.getSelectedEntity();
				}
				else{
					firstDok=(Faktura)tabelaPravnoLice.getSelectedEntity();
				}
				// The report save and all tax rows share this one transaction, which commits only
				// after the total is set.
				em.getTransaction().begin();
				izvestaj=new FiskalniIzvestaj();
				izvestaj.setOznDokumenta(brIzvestaja);
				izvestaj.setArhiviran((short)0);
				izvestaj.setTip("FISKALNI_IZVESTAJ");
				izvestaj.setRadnajedinica(rj);
				izvestaj.setRjUlaz(rj.getPunNaziv());
				// Takes the date from the field, possibly edited; datValute keeps the session
				// datum, which also drives the tax query.
				izvestaj.setDatum(dfDatumIzvestaja.getVal());
				izvestaj.setDatValute(datum);
				// Starts with empty article and tax collections; the loop below appends the tax
				// rows.
				izvestaj.setArtikalopstidokuments(new Vector<>());
				izvestaj.setTaksadokuments(new IndirectList());
				izvestaj.setFizickoLice(fizickoLice);
				// Saved before the tax rows are built, because each row's key takes
				// izvestaj.getIdDok() from the report.
				PzDokumentManager.getInstance().snimiDokument(izvestaj, false, null);
				
				// The date is not a bound parameter: the quoted ':datum' placeholder is replaced
				// by the text of datum before the query is built. That is the session datum used
				// to fill the tables, so the tax rows match the invoices summed on screen.
				String upit="Select taksa.oznTarGr, SUM(taksa.osnovica), SUM(taksa.iznos) FROM Taksafaktura taksa, Faktura f, Komitent k Where taksa.idDok = f.idDok  and f.oznRj=?1 and f.oznOgranak=?2 and f.datPrometa=':datum' and f.arhiviran=1 and f.sfrKomitent=k.sfrKomitent";
				// Same komitent.tip split as postInit, chosen from the flag stored on the report,
				// so the tax totals cover the same invoices as the visible table. GROUP BY yields
				// one row per tariff group: [0] oznTarGr, [1] the osnovica sum, [2] the iznos sum.
				if (izvestaj.getFizickoLice()==1){
					upit += " and k.tip='2' GROUP BY taksa.oznTarGr";
				}
				else{
					upit += " and k.tip != '2' GROUP BY taksa.oznTarGr";
				}
				// java.sql.Date.toString gives the yyyy-mm-dd form, which lands between the quotes
				// left around the placeholder.
				upit=upit.replace(":datum", datum.toString());
				Query q=em.createNativeQuery(upit);
				// Positional parameters ?1 and ?2 are the unit's oznRj and oznOgranak, taken from
				// its composite id.
				q.setParameter(1, izvestaj.getRadnajedinica().getId().getOznRj());
				q.setParameter(2, izvestaj.getRadnajedinica().getId().getOznOgranak());
				// With this EclipseLink hint, getSingleResult returns a ScrollableCursor over all
				// rows rather than one row; the finally closes it even if a row fails.
				q.setHint("eclipselink.cursor.scrollable", "True");
				ScrollableCursor cursor=(ScrollableCursor)q.getSingleResult();
				Object[] stanje=null;
				
				try {
				while (cursor.hasNext()){
					stanje=(Object[])cursor.next();
					// Each group becomes one PDV tax row keyed by the report id plus the tariff
					// group code, so two groups yield two rows. The Tarifnagrupa is looked up by
					// that same code.
					Taksaopstidokument taksa=new Taksaopstidokument();
					TaksaopstidokumentPK tpk=new TaksaopstidokumentPK();
					tpk.setIdDok(izvestaj.getIdDok());
					tpk.setOznTarGr((String)stanje[0]);
					taksa.setId(tpk);
					taksa.setVrsta("PDV");
					taksa.setIznos((BigDecimal)stanje[2]);
					taksa.setOsnovica((BigDecimal)stanje[1]);
					taksa.setOpstidokument(izvestaj);
					taksa.setTarifnagrupa((Tarifnagrupa)em.find(Tarifnagrupa.class, (String)stanje[0]));
					
					em.persist(taksa);
					// Added to the report's collection as well as persisted, so the merged report
					// carries its rows.
					izvestaj.getTaksaopstidokuments().add(taksa);
				}
				} finally {
					cursor.close();
				}
				// The total is osnovica plus PDV from the field pair that matches the flag, e.g.
				// 100 + 20 gives 120. It comes from the on-screen fields, not from the tax query
				// sums.
				if (izvestaj.getFizickoLice()==1) izvestaj.setUkupno(dfOsnovicaF.getVal()+dfPdvF.getVal());
				else izvestaj.setUkupno(dfOsnovicaP.getVal()+dfPdvP.getVal());
				em.merge(izvestaj);
				// Published in the session before the commit; code that reads "izvestaj" after the
				// dialog closes gets this object.
				this.getSession().putParameter("izvestaj", izvestaj);
				em.getTransaction().commit();
				
				
			}
			// Reached for any command once the work above succeeds; an exception skips it through
			// the return in the catch.
			this.dispose();
		} catch (Exception e1) {
			if (em.getTransaction().isActive()){
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e1);
			return;
		}
		finally{
			em.close();
		}
		

	}
	/**
	 * Builds through the Boolean constructor, so no session values are read and no query runs.
	 */
	public static Object getGUIBuilderInstance() {
		return new AutomatskoRegistrovanjeIzvestaja(false);
	}

	// Used only by the GUI builder; skips initialization.
	public AutomatskoRegistrovanjeIzvestaja(Boolean initGUI) {}

}
