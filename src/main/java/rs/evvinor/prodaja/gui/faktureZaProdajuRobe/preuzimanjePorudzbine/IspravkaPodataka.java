/*
 * Shows a dialog for correcting the quantity and price of the order item selected in the session's
 * "table", and rebalances stock reservations in one transaction. The constructor takes the
 * selected Stavkaporudzbine from that table, and initGUI fills the two number fields and shows the
 * article code and name. On OK, actionPerformed releases the item's earlier reservations on
 * regular and consignment stock and takes any shortfall of the new quantity from consignment
 * through PreuzimanjeKolSaKons. It then reserves the new quantity, updates the table and commits.
 * If anything fails before the commit, the item's four edited fields get their earlier values
 * back.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe.preuzimanjePorudzbine;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.db.entity.Stavkaporudzbine;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.PreuzimanjeKolSaKons;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.PreuzimanjePorudzbine;
import rs.evvinor.prodaja.util.PreuzimanjePorudzbineUtil;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.util.PzMathUtility;

public class IspravkaPodataka extends PzDialog {

	private static final long serialVersionUID = 7215115879811673809L;
	private final JPanel contentPanel = new JPanel();
	private PzPanel pnlForm;
	private JLabel lblArtikal;
	private JTextField lblPodaciOArtiklu;
	private JLabel lblKoliina;
	private JLabel lblCena;
	private PzDoubleField dblKolicina;
	private PzDoubleField dblCena;
	/**
	 * The selected table entity itself, changed in place by actionPerformed, not a copy made by
	 * this dialog.
	 */
	private Stavkaporudzbine stavka;
	private PzTable table;
	private PreuzimanjePorudzbine dlg;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			IspravkaPodataka dialog = new IspravkaPodataka();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public IspravkaPodataka() {
		initGUI();
	}

	/**
	 * The parent must be a PreuzimanjePorudzbine or the cast throws. The session's "table" must
	 * hold a PzTable with a selected row before initGUI runs, because initGUI reads stavka.
	 */
	public IspravkaPodataka(PzDialog parent) {
		super(parent);
		dlg = (PreuzimanjePorudzbine) parent;
		stavka = (Stavkaporudzbine) ((PzTable) getSession().getParameter("table")).getSelectedEntity();
		stavka.getKolPorucena();
		initGUI();
		table = (PzTable) getSession().getParameter("table");
	}

	private void initGUI(){
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
			contentPanel.add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.setIcon(new ImageIcon(IspravkaPodataka.class.getResource("/rs/evvinor/prodaja/resource/img/check.png")));
				okButton.setActionCommand("OK");
				okButton.addActionListener(this);
				buttonPane.add(okButton);
				// Pressing Enter anywhere in the dialog fires OK, which runs actionPerformed.
				getRootPane().setDefaultButton(okButton);
			}
		}
		{
			pnlForm = new PzPanel();
			contentPanel.add(pnlForm, BorderLayout.CENTER);
			GridBagLayout gbl_pnlForm = new GridBagLayout();
			gbl_pnlForm.columnWidths = new int[] { 107, 104, 0, 0 };
			gbl_pnlForm.rowHeights = new int[] { 0, 0, 0, 0 };
			gbl_pnlForm.columnWeights = new double[] { 0.0, 0.0, 1.0, Double.MIN_VALUE };
			gbl_pnlForm.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
			pnlForm.setLayout(gbl_pnlForm);
			{
				lblArtikal = new JLabel("Artikal:");
				lblArtikal.setFont(new Font("SansSerif", Font.PLAIN, 16));
				GridBagConstraints gbc_lblArtikal = new GridBagConstraints();
				gbc_lblArtikal.anchor = GridBagConstraints.EAST;
				gbc_lblArtikal.insets = new Insets(0, 0, 5, 5);
				gbc_lblArtikal.gridx = 0;
				gbc_lblArtikal.gridy = 0;
				pnlForm.add(lblArtikal, gbc_lblArtikal);
			}
			{
				lblPodaciOArtiklu = new JTextField();
				lblPodaciOArtiklu.setFocusable(false);
				lblPodaciOArtiklu.setEditable(false);
				lblPodaciOArtiklu.setFont(new Font("SansSerif", Font.BOLD, 16));
				GridBagConstraints gbc_lblPodaciOArtiklu = new GridBagConstraints();
				gbc_lblPodaciOArtiklu.fill = GridBagConstraints.HORIZONTAL;
				gbc_lblPodaciOArtiklu.gridwidth = 2;
				gbc_lblPodaciOArtiklu.insets = new Insets(0, 0, 5, 5);
				gbc_lblPodaciOArtiklu.gridx = 1;
				gbc_lblPodaciOArtiklu.gridy = 0;
				pnlForm.add(lblPodaciOArtiklu, gbc_lblPodaciOArtiklu);
			}
			{
				lblKoliina = new JLabel("Količina:");
				GridBagConstraints gbc_lblKoliina = new GridBagConstraints();
				gbc_lblKoliina.anchor = GridBagConstraints.EAST;
				gbc_lblKoliina.insets = new Insets(0, 0, 5, 5);
				gbc_lblKoliina.gridx = 0;
				gbc_lblKoliina.gridy = 1;
				pnlForm.add(lblKoliina, gbc_lblKoliina);
			}
			{
				dblKolicina = new PzDoubleField();

				GridBagConstraints gbc_dblKolicina = new GridBagConstraints();
				gbc_dblKolicina.insets = new Insets(0, 0, 5, 5);
				gbc_dblKolicina.fill = GridBagConstraints.HORIZONTAL;
				gbc_dblKolicina.gridx = 1;
				gbc_dblKolicina.gridy = 1;
				pnlForm.add(dblKolicina, gbc_dblKolicina);
			}
			{
				lblCena = new JLabel("Cena:");
				GridBagConstraints gbc_lblCena = new GridBagConstraints();
				gbc_lblCena.anchor = GridBagConstraints.EAST;
				gbc_lblCena.insets = new Insets(0, 0, 0, 5);
				gbc_lblCena.gridx = 0;
				gbc_lblCena.gridy = 2;
				pnlForm.add(lblCena, gbc_lblCena);
			}
			{
				dblCena = new PzDoubleField();
				GridBagConstraints gbc_dblCena = new GridBagConstraints();
				gbc_dblCena.insets = new Insets(0, 0, 0, 5);
				gbc_dblCena.fill = GridBagConstraints.HORIZONTAL;
				gbc_dblCena.gridx = 1;
				gbc_dblCena.gridy = 2;
				pnlForm.add(dblCena, gbc_dblCena);
			}
		}

		// Fills the editors with the item's current ordered price and quantity so that an
		// unchanged confirm submits the same values.
		dblCena.setVal(stavka.getCenaPorucena());
		dblKolicina.setVal(stavka.getKolPorucena());
		lblPodaciOArtiklu.setText("[" + stavka.getStanjeartikal().getId().getSfrProizvod() + "] " + stavka.getStanjeartikal().getNaziv());

		pack();
		// Replaces the packed size with a fixed 525x200 window.
		setSize(525, 200);
		setResizable(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		// Keeps the four fields that this method may change, so the catch block can restore them
		// if the transaction fails before it commits.
		BigDecimal staraKolKons = stavka.getKolKons();
		String stariKons = stavka.getKons();
		BigDecimal staraKolPorucena = stavka.getKolPorucena();
		BigDecimal staraCenaPorucena = stavka.getCenaPorucena();
		boolean potvrdjeno = false;

		try {
		    em.getTransaction().begin();
            // Regular stock is keyed by product code and working unit; consignment stock below
            // adds the invoice unit's branch and the consignment code.
            Stanje stanje = em.find(Stanje.class, new StanjePK(
			        stavka.getStanjeartikal().getId().getSfrProizvod(),
			        stavka.getStanjeartikal().getRadnajedinica()));

            Stanje sKons = null;

            Stanjeartikal stanjeArtikal = em.find(Stanjeartikal.class, new StanjeartikalPK(stavka.getStanjeartikal().getId().getSfrProizvod(),
                    stavka.getStanjeartikal().getRadnajedinica()));

            String kons = null;

            if(stavka.getKons()!=null){
                sKons = em.find(Stanje.class, new StanjePK(
                        stavka.getStanjeartikal().getId().getSfrProizvod(),
                        stavka.getFaktura().getRadnajedinica().getId().getOznOgranak(),
                        stavka.getKons()));
            }

            // Both releases happen before the comparison below, so the available quantity it reads
            // is taken after the item's old reservations are removed.
            PreuzimanjePorudzbineUtil.deAlociraj(stanje, stavka.getKolPorucena().doubleValue());
            if(sKons!=null){
                PreuzimanjePorudzbineUtil.deAlociraj(sKons, stavka.getKolKons().doubleValue());
            }

            // Example: new quantity 10 with 4 available takes 6 from consignment; with available
            // at 0 or below, all 10 come from consignment.
            if(dblKolicina.getVal() > stanje.getRaspolozivaKolicina()){
                double kolicina = 0;
                if(stanje.getRaspolozivaKolicina()<=0)
                    kolicina = dblKolicina.getVal();
                else
                    kolicina = dblKolicina.getVal() - stanje.getRaspolozivaKolicina();
                kons = PreuzimanjeKolSaKons.preuzmiIzKonsignacije(
                        stavka.getStanjeartikal().getId().getSfrProizvod(),
                        stavka.getFaktura().getRadnajedinica().getId().getOznOgranak(),
                        PzMathUtility.roundToBigDecimal(kolicina), em);

                // A null consignment code means the shortfall could not be covered. The
                // transaction is rolled back and the dialog stays open with focus on the quantity,
                // and stavka keeps its old values because no setter has run yet.
                if(kons==null){
                    dblKolicina.requestFocus();
                    em.getTransaction().rollback();
                    return;
                }

                stavka.setKolKons(PzMathUtility.roundToBigDecimal(kolicina));
                stavka.setKons(kons);
            }
            else{
                // When regular stock covers the whole quantity, any earlier consignment link and
                // amount are cleared.
                stavka.setKons(null);
                stavka.setKolKons(new BigDecimal("0.0"));
            }

            // The full new quantity is reserved on regular stock, including any part taken from
            // consignment.
            PreuzimanjePorudzbineUtil.alociraj(stanje, dblKolicina.getVal());
            stavka.setKolPorucena(dblKolicina.getBigDecimal());
            stavka.setCenaPorucena(dblCena.getBigDecimal());

            ((PzTable)getSession().getParameter("table")).updateSelectedEntity(stavka,false);
            // Once the commit succeeds, potvrdjeno stops the catch block from rolling stavka back
            // to values that no longer match the database.
            em.getTransaction().commit();
            potvrdjeno = true;

            // After the commit, the allocated quantity from stanje is copied onto the article
            // snapshot, which is attached to stavka before the table commits its update.
            stanjeArtikal.setAlocKolicina(stanje.getAlocKolicina());
            stavka.setStanjeartikal(stanjeArtikal);
            ((PzTable)getSession().getParameter("table")).commitUpdate();

            dispose();
        } catch (Exception ex) {
            // Rolls back only when the transaction is still open, because a failure after commit
            // has nothing to undo.
            if(em.getTransaction().isActive())
                em.getTransaction().rollback();
            if(!potvrdjeno){
                stavka.setKolKons(staraKolKons);
                stavka.setKons(stariKons);
                stavka.setKolPorucena(staraKolPorucena);
                stavka.setCenaPorucena(staraCenaPorucena);
            }
            PzMysqlExceptionHandler.handle(this, ex);
        }
        finally{
            // The entity manager is created for each click and closed here on every path,
            // including the early return.
            em.close();
        }
	}
}
