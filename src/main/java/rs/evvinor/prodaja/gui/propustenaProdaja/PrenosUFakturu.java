/*
 * Moves the items of a missed-sale document into a newly saved invoice or delivery note, chosen
 * with a radio group. actionPerformed handles the OK button. It checks the chosen type against the
 * unit's gTip and asks for confirmation. Then, in one transaction, it saves the new document and
 * lets PzProdajaUtil.updateStanjeInsert take what it can for each item. Taken items are copied
 * into the new document and removed or reduced in the missed sale. The commit happens only if at
 * least one item was taken. On an exception the in-memory items and quantities are restored from
 * snapshots.
 */
package rs.evvinor.prodaja.gui.propustenaProdaja;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

import org.jdesktop.application.Application;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * <p>U ovom dijalogu je moguće preneti propuštenu prodaju u fakturu ili otpremnicu (otpremnica se ne izrađuje
 * u maloprodaji). Prenose se samo stavke za koje postoji raspoloživa količina; prenesena količina se oduzima
 * od stavke propuštene prodaje, a stavka se briše ako je prenesena cela.</p>
 *
 */
public class PrenosUFakturu extends PzDialog {

    private static final long serialVersionUID = -1822493133459068125L;
    private PzPanel pnlContent;
    private PzRadioGroup<String> panelTipDok;
    private JButton btnOk;
    /**
     * Used both as radio labels and for comparison with the selected value; the document type
     * actually stored is the upper-case form.
     */
    public static final String FAKTURA = "Faktura";
    public static final String OTPREMNICA = "Otpremnica";
    /**
     * Source document whose item list and item quantities the transfer loop changes in memory.
     */
    private Faktura propustenaProdaja;

    /**
     * Kreira novi objekat klase <code>PrenosUFakturu</code>
     */
    public PrenosUFakturu(JFrame frame) {
        super(frame);
        initGUI();
    }

    /**
     * Kreira novi objekat klase <code>PrenosUFakturu</code>
     */
    public PrenosUFakturu(PzDialog parent) {
        super(parent);
        initGUI();

        // Read after initGUI; actionPerformed uses it directly, so "faktura" must be in the
        // session before OK is pressed.
        propustenaProdaja = (Faktura) getSession().getParameter("faktura");

    }

    /**
     * Iscrtava komponentu panel i daje joj gradijent boju
     */
    private void paintPanel() {
        pnlContent.setPaintGradient(true);

        // A gradient stored in the session takes precedence; otherwise the default gradient is
        // used.
        if (getSession().getParameter("gradient") != null) {
            pnlContent.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else
            pnlContent.setGradient(PzGradient.DEFAULT_GRADIENT);
    }

    /**
     * Inicijalizuje GUI komponente
     */
    private void initGUI() {
        try {
            setTitle("Prenos propuštene prodaje u fakturu");
            pnlContent = new PzPanel();
            GridBagLayout pnlContentLayout = new GridBagLayout();
            getContentPane().add(pnlContent, BorderLayout.CENTER);
            // Two rows: the radio group in a 46 px row, and the button row, which takes any extra
            // height.
            pnlContentLayout.rowWeights = new double[] { 0.0, 0.1 };
            pnlContentLayout.rowHeights = new int[] { 46, 20 };
            pnlContentLayout.columnWeights = new double[] { 0.1, 0.1, 0.1 };
            pnlContentLayout.columnWidths = new int[] { 7, 7, 7 };
            pnlContent.setLayout(pnlContentLayout);
            pnlContent.setOpaque(false);
            {
                panelTipDok = new PzRadioGroup<String>(new String[] { FAKTURA, OTPREMNICA });
                BoxLayout panelTipDokLayout = new BoxLayout(panelTipDok, javax.swing.BoxLayout.Y_AXIS);
                panelTipDok.setLayout(panelTipDokLayout);
                pnlContent.add(panelTipDok, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
                panelTipDok.setBorder(BorderFactory.createTitledBorder(null, "Odaberite tip dokumenta", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI", 1, 12), new Color(0, 128, 255)));
                // Preselecting FAKTURA means actionPerformed always finds a selected value to cast
                // and compare.
                panelTipDok.setSelectedValue(FAKTURA);
                panelTipDok.setOpaque(false);
                panelTipDok.addRadioGroupListener(new PzRadioGroupListener() {

                    public void selectionChanged(PzRadioGroupEvent evt) {

                    }

                });
            }
            {
                btnOk = new JButton("OK");
                pnlContent.add(btnOk, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
                btnOk.setName("btnOk");
                getRootPane().setDefaultButton(btnOk);
                btnOk.setPreferredSize(new Dimension(118, 26));
                btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check_small.png")));
                btnOk.setActionCommand("prenesi");
                // The dialog itself receives the click in actionPerformed.
                btnOk.addActionListener(this);
            }

            paintPanel();
            this.setResizable(false);
            this.setSize(300, 150);
            // Runs after all components exist, so resources can be applied to them by component
            // name, such as btnOk.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nakon potvrde korisnika kreira novu fakturu ili otpremnicu i u nju prenosi stavke propuštene prodaje
     * za koje postoji raspoloživa količina.
     *
     * @param e {@link ActionEvent}
     */
    public void actionPerformed(ActionEvent e) {
        String tipFakture = "";
        Radnajedinica rj = propustenaProdaja.getRadnajedinica();

        if (((String) panelTipDok.getSelectedValue()).equals(FAKTURA)) {
            tipFakture = "FAKTURA";
        } else {
            tipFakture = "OTPREMNICA";

            // A delivery note for a unit whose gTip is "E" is refused with a message, before any
            // confirmation or database work.
            if (rj.getgTip().equals(Character.toString('E'))) {
                JOptionPane.showMessageDialog(null, "Otpremnica se ne izrađuje u maloprodaji!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }

        // The transfer starts only when the dialog returns 0.
        int rez = PzSwingUtility.daNeDijalog(btnOk, "Da li ste sigurni?", "Prenos u fakturu", null, false);

        if (rez == 0) {
            EntityManager em = PzEntityManager.getEm();
            // The item references and their quantities are copied before the loop removes items
            // and lowers quantities; the catch block uses both lists to put the missed sale back
            // as it was.
            List<Artikalfaktura> stavke = new ArrayList<Artikalfaktura>();
            List<BigDecimal> kolicine = new ArrayList<BigDecimal>();
            for (int i = 0; i < propustenaProdaja.getArtikalfakturas().size(); i++) {
                Artikalfaktura stavka = (Artikalfaktura) propustenaProdaja.getArtikalfakturas().get(i);
                stavke.add(stavka);
                kolicine.add(BDConverter.getKolicina(stavka.getKolicina()));
            }
            try {
                // Saving the document, the stock updates, the deletes and the quantity changes all
                // use this one EntityManager, so they commit or roll back together.
                em.getTransaction().begin();
                // The new document takes its type from the radio choice and copies the dates,
                // client and unit of the missed sale.
                Faktura f = new Faktura();
                f.setTip(tipFakture);
                f.setDatum(propustenaProdaja.getDatum());
                f.setDatPrometa(propustenaProdaja.getDatPrometa());
                f.setDatValute(propustenaProdaja.getDatValute());
                f.setKomitent(propustenaProdaja.getKomitent());
                f.setRadnajedinica(rj);
                // snimi novi dokument
                PzDokumentManager.getInstance().snimiDokument(f, true, null, em);

                // Decides at the end whether to commit or roll back everything.
                boolean postojiArtikalSaRaspolozivomKolicinom = false; 
                boolean jos = true;
                // Index into the live item list; it advances only when an item could not be taken.
                int brojac = 0; 
                // prekopiramo stavke iz Brze prodaje
                while (jos) {
                    Artikalfaktura af = (Artikalfaktura) propustenaProdaja.getArtikalfakturas().get(brojac);
                    
                    // proveravamo kolicine
                    BigDecimal kolicina = BDConverter.getKolicina(af.getKolicina());

                    // zaduzujemo onoliko koliko je raspolozivo
                    if (PzProdajaUtil.updateStanjeInsert(f, af, af.getKolicina(), 0, "", true, false, false, em, true)) {
                    	// The quantity is read once before the call and once after it. Comparing
                    	// the two shows how much was taken.
                    	postojiArtikalSaRaspolozivomKolicinom = true;
                    	// kolicina koju smo skinuli sa artikla
                        BigDecimal kolicinaAritkal = BDConverter.getKolicina(af.getKolicina());
                        // The number is taken before the add, so it runs 1, 2, 3 in transfer
                        // order. The new document gets its own copy of the item and its parameters.
                        f.getArtikalfakturas().add(af.kopiraj(f, f.getArtikalfakturas().size() + 1));
                        // prenesena je cela kolicina stavke
                        if (kolicina.compareTo(kolicinaAritkal) == 0)
                        {
                        	// obrisi stavku iz brze prodaje
                            PzEntityManager.delete(Artikalfaktura.class, af.getId(), em);
                            // Removing the item shifts the next one into the same index, so brojac
                            // is not increased. Example: items [A, B] with A fully taken leaves
                            // [B] at index 0.
                            propustenaProdaja.getArtikalfakturas().remove(brojac);
                        }
                        else // ostane stavka u brzoj prodaji, tj ostane razlika sa nasom kolicinom
                        {                                
                            // Partial transfer: with 10 on the item and 4 taken, the managed row
                            // gets 10 - 4 = 6 and af is given the same 6. The index does not
                            // advance, so the same item is tried again with its remaining 6.
                            Artikalfaktura artikalPropProdaje = em.find(Artikalfaktura.class,
                                    af.getId());
                            artikalPropProdaje.setKolicina(kolicina.subtract(kolicinaAritkal).doubleValue());
                            af.setKolicina(artikalPropProdaje.getKolicina());
                        }
                    } else
						brojac++;

                    // The loop ends when the index reaches the end of the list or the list is
                    // empty.
                    if (brojac == propustenaProdaja.getArtikalfakturas().size() || propustenaProdaja.getArtikalfakturas().size() == 0)
                        jos = false;
                }

                if (!postojiArtikalSaRaspolozivomKolicinom) {
                    // Rolling back also discards the document saved before the loop.
                    em.getTransaction().rollback();
                    JOptionPane.showMessageDialog(this,
                            "Nijedna stavka nema raspoložive količine, prenos u fakturu nije izvršen!",
                            "Informacija",
                            JOptionPane.INFORMATION_MESSAGE);
                } else {
                    f.adjust();
                    em.getTransaction().commit();
                    JOptionPane.showMessageDialog(this,
                            "Prenos u fakturu uspešno izvršen! Broj prebačenih stavki: " + f.getArtikalfakturas().size(),
                            "Informacija",
                            JOptionPane.INFORMATION_MESSAGE);

                    // Set only after a successful commit.
                    getSession().putParameter("prenetoUFakturu", true);
                }

                // Reached on both the commit and the rollback path; after an exception the dialog
                // stays open.
                dispose();

            } catch (Exception ex) {
                // Rolls back only if the transaction is still open.
                if (em.getTransaction().isActive())
                    em.getTransaction().rollback();

                // The database rollback does not undo the in-memory changes, so the original items
                // and their quantities as they were before the loop are put back.
                propustenaProdaja.getArtikalfakturas().clear();
                propustenaProdaja.getArtikalfakturas().addAll(stavke);
                for (int i = 0; i < stavke.size(); i++)
                    stavke.get(i).setKolicina(kolicine.get(i).doubleValue());

                PzMysqlExceptionHandler.handle(null, ex);
            } finally {
                // Closes the EntityManager on every path after the confirmation.
                em.close();
            }
        }
    }

}
