/*
 * A dialog for merging several invoices of one client (komitent) within one work unit (radna
 * jedinica) into a single invoice. shouldBeShown first asks for the work unit. Picking a client
 * and pressing "Potvrdi" runs a query for that client's unarchived invoices of the session's
 * document type that belong to the logged user. The user then ticks the invoices to merge.
 * Pressing "Spoji fakture" validates the ticked invoices and, in one transaction, moves items and
 * warehouse orders into the first ticked invoice and deletes the rest.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Nalogmagacinu;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.prodaja.PzExtensionLoader;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class SpajanjeFakturaKomitenta extends PzDialog{

	private static final long serialVersionUID = 1L;
	private PzButton btnSpoji;
	private PzTable table;
	private JScrollPane scTabela;
	private PzButton btnPotvrdi;
	private PzTextField opisKomitenta;
	private PzTextField komitent;
	private JLabel jLabel1;
	private PzPanel panelKomitent;
	private PzPanel panelMain;
	
	/**
	 * Document type read from the session. It sets the query's tip parameter and chooses which
	 * extra filter is added to the query.
	 */
	private String tipF;
	
	/**
	 * Set by shouldBeShown and used as the work-unit parameter of the invoice query.
	 */
	private Radnajedinica rj;

	/**
	 * tipF is read before initGUI so it is set before any button can fire; paintPanel must follow
	 * initGUI because it styles panelMain, which initGUI creates.
	 */
	public SpajanjeFakturaKomitenta(PzDialog parent) {
		super(parent);
		tipF = getSession().getParameter("tipDokumenta").toString();
		initGUI();
		paintPanel();
	}
	
	/**
	 * Uses the session's gradient when one is stored, otherwise the default gradient.
	 */
	private void paintPanel(){
		panelMain.setPaintGradient(true);
		if(getSession().getParameter("gradient")!=null){
			panelMain.setGradient((PzGradient)getSession().getParameter("gradient"));
		}else{
			panelMain.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}
	
	
	private void initGUI() {
		try {
			{
				panelMain = new PzPanel();
				getContentPane().add(panelMain, BorderLayout.CENTER);
				GridBagLayout panelMainLayout = new GridBagLayout();
				panelMainLayout.columnWeights = new double[] {0.1};
				panelMainLayout.columnWidths = new int[] {7};
				// Row 0 holds the client panel at a fixed 50px, row 1 (the table) takes all extra
				// height, and row 2 holds the merge button.
				panelMainLayout.rowWeights = new double[] {0.0, 0.1, 0.0};
				panelMainLayout.rowHeights = new int[] {50, 7, 40};
				panelMain.setLayout(panelMainLayout);
				{
					panelKomitent = new PzPanel();
					panelMain.add(panelKomitent, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout panelUserLayout = new GridBagLayout();
					panelUserLayout.rowWeights = new double[] {0.0, 0.0};
					panelUserLayout.rowHeights = new int[] {30, 40};
					panelUserLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
					panelUserLayout.columnWidths = new int[] {70, 100, 380, 7};
					panelKomitent.setLayout(panelUserLayout);
					panelKomitent.setOpaque(false);
					{
						jLabel1 = new JLabel();
						panelKomitent.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
						jLabel1.setText("Komitent");
					}
					{
						komitent = new PzTextField();
						panelKomitent.add(komitent, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 1, 0), 0, 0));
						komitent.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
						komitent.requestFocus();
					}
					{
						opisKomitenta = new PzTextField();
						panelKomitent.add(opisKomitenta, new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 1, 10), 0, 0));
						opisKomitenta.setEditable(false);
						opisKomitenta.setFocusable(false);
					}
					{
						btnPotvrdi = new PzButton();
						panelKomitent.add(btnPotvrdi, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
						btnPotvrdi.setText("Potvrdi");
						btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
						btnPotvrdi.addActionListener(this);
						btnPotvrdi.setActionCommand("odaberi");
					}
				}
				{
					scTabela = new JScrollPane();
					panelMain.add(scTabela, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
					scTabela.setBackground(new Color(211,242,210));
					scTabela.setOpaque(false);
					// The table is only placed in the scroll pane once a query returns results.
					table = new PzTable();
				}
				{
					btnSpoji = new PzButton();
					panelMain.add(btnSpoji, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(5, 0, 5, 0), 0, 0));
					btnSpoji.setText("Spoji fakture");
					btnSpoji.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
					// Stays disabled until a query returns at least two invoices.
					btnSpoji.setEnabled(false);
					btnSpoji.addActionListener(this);
					btnSpoji.setActionCommand("spoji");
				}
			}
			pack();
			// pack runs before these sizes are set, so the initial size comes from the layout.
			this.setPreferredSize(new Dimension(900, 400));
			this.setMinimumSize(new Dimension(800, 400));
		} catch (Exception e) {
		    PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String ac = e.getActionCommand();
		// A fresh entity manager is used for each button press and closed in the finally block on
		// every path.
		EntityManager em = PzEntityManager.getEm();
		try {
			if(ac.equals("odaberi")){
				Query q = null;
				// Example: with tipF "FAKTURA" the query also requires zaOtpremnice = 0; with
				// "AVANSNI_RACUN" it requires podTip 'AVANSNI_RACUN_KOLICINA'; any other type gets
				// no extra filter. Results are ordered by idDok.
				String upit = "SELECT f FROM Faktura f where f.userKraj=:user and f.tip=:tip and f.arhiviran=0 and f.komitent.sfrKomitent=:komitent and f.radnajedinica=:rj";
				if(tipF.equals("AVANSNI_RACUN")){
					upit+=" and f.podTip='AVANSNI_RACUN_KOLICINA'";
				}else if(tipF.equals("FAKTURA")){
					upit+=" and f.zaOtpremnice = 0";
				}
				upit+=" order by f.idDok";
				q = em.createQuery(upit);
				q.setParameter("user", PzExtensionLoader.getLoggedUser());
				q.setParameter("komitent", komitent.getVal());
				q.setParameter("tip", tipF);
				q.setParameter("rj", rj);
				Vector<PzEntity> data = (Vector<PzEntity>)q.getResultList();
				// Zero or one result leaves nothing to merge, so the table is emptied and the
				// merge button is disabled again.
				if(data.size() == 0){
					JOptionPane.showMessageDialog(table, "Nije pronađen nijedan dokument!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					komitent.requestFocus();
					table.setData(new Vector(), Faktura.class);
					btnSpoji.setEnabled(false);
					return;
				}else if(data.size() == 1){
					JOptionPane.showMessageDialog(table, "Pronađen je samo jedan dokument! Spajanje nije moguće izvršiti!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					komitent.requestFocus();
					table.setData(new Vector(), Faktura.class);
					btnSpoji.setEnabled(false);
					return;
				}
				table.setData(data, Faktura.class);
				// Column 0 becomes a checkbox column toggled with F2, and every row starts ticked.
				table.setCheckboxColumn(0, KeyStroke.getKeyStroke("F2"));
				table.checkAll();
				table.setRowSelectionInterval(0, 0);
				scTabela.setViewportView(table);
				table.requestFocusInWindow();
				table.setRowSelectionInterval(0, 0);
				btnSpoji.setEnabled(true);
			}else{
				// Any command other than "odaberi" is treated as the merge action.
				List<PzEntity> dokumenti = table.getCheckedEntities();
				if(dokumenti.size()<2){
					JOptionPane.showMessageDialog(table, "Moraju biti selektovane najmanje dve fakture!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					table.requestFocus();
					return;
				}
				// The warehouse-order rule and the same-due-date rule must both hold before the
				// user is asked to confirm.
				if(!mozeDaSeIzvrsiSpajanjeNalog(dokumenti)){
					JOptionPane.showMessageDialog(table, "Mogu se spojiti fakture samo ako su svima izdati nalozi magacinu ili nije izdat nalog magacinu ni za jednu fakturu!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					table.requestFocus();
					return;
				}
				if(!mozeDaSeIzvrsiSpajanjeDatumValute(dokumenti)){
					JOptionPane.showMessageDialog(table, "Mogu se spojiti samo fakture čiji su datumi valute isti!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					table.requestFocus();
					return;
				}
				int rez = PzSwingUtility.daNeDijalog(table, "Da li ste sigurni da želite da spojite odabrane fakture?", "Spajanje faktura", null, false);
				// A result of 0 is taken as confirmation; any other answer leaves the data
				// unchanged.
				if(rez == 0){
					em.getTransaction().begin();
					// The first ticked invoice survives. Example: with A, B and C ticked, B's and
					// then C's items and warehouse orders move into A, and B and C are deleted,
					// all in one transaction.
					Faktura glavna = (Faktura)dokumenti.get(0);
					for(int i = 1;i<dokumenti.size();i++){
						Faktura pom = (Faktura)dokumenti.get(i);
						glavna.kopirajArtikleSaFakture(pom, true);
						// Each warehouse order is repointed to the surviving invoice's document
						// and added to its list before the source invoice is deleted.
						for(Nalogmagacinu nalog:pom.getNalogmagacinus()){
							nalog.setDokument(glavna.getDokument());
							glavna.getNalogmagacinus().add(nalog);
							em.merge(nalog);
						}
						// The survivor is saved after each source invoice is absorbed and before
						// that source is deleted.
						PzEntityManager.update(glavna, em);
						PzDokumentManager.getInstance().deleteDokument(pom, null, em);
					}
					em.getTransaction().commit();
					((PzDialogIzradaFaktureZaProdajuRobe)getParent()).initializeTable(true);
					dispose();
					getSession().putParameter("faktura", (Faktura)PzEntityManager.find(Faktura.class, glavna.getIdDok()));
					getSession().putParameter("spojeneFakture", true);
				}
			}
			
		} catch (Exception ex) {
		    // A failure after begin rolls back every merge and deletion from this press.
		    if (em.getTransaction().isActive()) {
		        em.getTransaction().rollback();
		    }
		    PzMysqlExceptionHandler.handle(this, ex);
		}finally{
			em.close();
		}
	}
	
	/**
	 * Fills the client code and its read-only name; entities of any other type are ignored.
	 */
	public void setEntity(PzEntity entity,Component caller){
		if(entity instanceof Komitent){
			Komitent kom = (Komitent)entity;
			komitent.setText(kom.getSfrKomitent());
			opisKomitenta.setText(kom.getNaziv());
		}
	}
	
	/** NE UKLANJAJ! Potrebno je radi GUI buildera! */
	public static Object getGUIBuilderInstance(){
		// Uses the empty constructor, so no GUI is built and tipF stays unset.
		return new SpajanjeFakturaKomitenta(false);
	}
	
	/** NE UKLANJAJ! Potrebno je radi GUI buildera! */
    public SpajanjeFakturaKomitenta(Boolean initGUI) {
    }

	/**
	 * A null work unit means the user cancelled, and the dialog is not shown. Otherwise the work
	 * unit's full name goes into the title.
	 */
	@Override
	public boolean shouldBeShown() {
		rj = PzDialogRJ.getRJ(this);
		if(rj != null){
			setVisible(false);
			setTitle("Spajanje faktura komitenta iz rj: " + rj.getPunNaziv());
			return true;
		}else{
			setVisible(false);
			return false;
		}
	}
	
	
	/**
	 * Each invoice's "has orders" flag is compared with the previous one's, and a null or empty
	 * list counts as no orders. Example: [yes, yes, no] gives rez=false and pom=true at index 2,
	 * so the result is false.
	 */
	private boolean mozeDaSeIzvrsiSpajanjeNalog(List<PzEntity> fakture){
		Faktura f = (Faktura)fakture.get(0);
		boolean rez = (f.getNalogmagacinus() != null && f.getNalogmagacinus().size()!=0);
		boolean pom = rez;
		for(int i=1;i<fakture.size();i++){
			f = (Faktura)fakture.get(i);
			pom = rez;
			rez = (f.getNalogmagacinus() != null && f.getNalogmagacinus().size()!=0);
			if(rez != pom){
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Every invoice's due date must equal the first invoice's date under Date.equals.
	 */
	private boolean mozeDaSeIzvrsiSpajanjeDatumValute(List<PzEntity> fakture){
		Faktura f = (Faktura)fakture.get(0);
		Date datum = f.getDatValute();
		for(int i=1;i<fakture.size();i++){
			f = (Faktura)fakture.get(i);
			if(!datum.equals(f.getDatValute())){
				return false;
			}
		}
		return true;
	}
}
