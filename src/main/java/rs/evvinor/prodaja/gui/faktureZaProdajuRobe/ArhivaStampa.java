/*
 * Shows a setup form for archiving the sales document taken from session parameter "faktura", then
 * archives it in one JPA transaction. The constructor loads the saved form choices and builds the
 * layout. It then enables groups according to the document's tip, podTip and radna jedinica, and
 * restores saved choices into the groups left enabled. The Potvrdi button works in two steps:
 * "potvrdi" copies the form into the Faktura and locks it, and "kraj" gathers an optional manual
 * oznaka, tax exemption and attachments and then calls arhiviraj. arhiviraj checks bank accounts
 * and credit limits and writes stock, levelling, parameters, advance payments, the fiscal receipt
 * and the e-invoice inside the transaction, and shows the reports only after commit.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDefaultDokumentCustomizer;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Artikalfakturaparameter;
import rs.evvinor.db.entity.Artikalnivelacija;
import rs.evvinor.db.entity.EDokument;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturaparameter;
import rs.evvinor.db.entity.Fakturaservisa;
import rs.evvinor.db.entity.Fizickolice;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Tekuciracun;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.db.management.PzPorukeManager;
import rs.evvinor.efaktura.EDokumentAttachments;
import rs.evvinor.efaktura.EDokumentTransport;
import rs.evvinor.efaktura.EDokumentValidator;
import rs.evvinor.efaktura.gui.PzDialogAttachments;
import rs.evvinor.efaktura.gui.PzDialogTaxExemption;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prodaja.gui.PzDialogFakturaAutomobila;
import rs.evvinor.prodaja.gui.PzDialogInterniRacun;
import rs.evvinor.prodaja.gui.faktureServisa.PodaciOServisiranomSredstvu;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.arhivaStampa.UnosOznake;
import rs.evvinor.prodaja.gui.fakturisanjeOtpremnica.FakturisanjeOtpremnica;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.rf.FakturaRF;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.komintenti.PzDialogLokacije;
import rs.evvinor.sifarnici.util.KomitentPrometUtility;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

/**
 * The fields hold the form widgets plus document state that the constructor, actionPerformed and
 * arhiviraj share. actionPerformed casts the event source to PzButton to read its action command,
 * so every control that registers this dialog as its listener must be a PzButton.
 */
public class ArhivaStampa extends PzDialog{
    /**
     * Option labels of the radio groups. Selections are compared with these strings, so an
     * option's label and its constant must stay identical, including the literal labels used for
     * panelTipDok.
     */
    public static final String SA_POREZOM = "Sa porezom";
    public static final String BEZ_POREZA = "Bez poreza";
    public static final String SA_PRAVOM = "Sa pravom na odbitak";
    public static final String BEZ_PRAVA = "Bez prava na odbitak";
    public static final String SA_NIVELACIJOM = "Sa nivelacijom";
    public static final String BEZ_NIVELACIJE = "Bez nivelacije";
    public static final String UKUPNA_KOLICINA = "Na ukupnu količinu";
    public static final String KOLICINA_ZA_PRODAJU = "Na količinu za prodaju";
    public static final String RACUN = "Račun";
    public static final String OTPREMNICA_RACUN = "Račun-otpremnica";
    public static final String KLASICNA_FAKTURA = "Klasična faktura";
    public static final String FAKTURA_ZA_IZVOZ = "Faktura za izvoz";
    public static final String OTPREMNICA_SA_CENAMA = "Sa cenama stavki";
    public static final String OTPREMNICA_BEZ_CENA = "Bez cena stavki";
    /**
     * Keys in the ArhivaStampa.properties settings. PROPERTIES_OTPREMNICE holds the with-prices or
     * without-prices choice for otpremnice, and the other three name the saved default texts of
     * the goods fields; the same key strings also appear as literals at the load and save sites.
     */
    public static final String PROPERTIES_OTPREMNICE = "OTPREMNICA_SA";
    public static final String PROPERTIES_ROBU_IZDAO = "ROBU_IZDAO";
    public static final String PROPERTIES_ROBU_PRIMIO = "ROBU_PRIMIO";
    public static final String PROPERTIES_LICNA_KARTA = "LICNA_KARTA";

    /**
     * Passed as session parameter "parameter" before PzDialogLokacije opens, and also used as the
     * session key from which the chosen location is read after it closes.
     */
    private static final String LOKACIJA = "lokacija";

    private static final long serialVersionUID = 1L;

    private PzPanel pnlDugmad;
    private PzPanel pnlGlavni;
    private JLabel lblKupac;
    private JLabel lblLicnaKarta;
    private JLabel lblRobuPrimio;
    private JLabel lblRobuIzdao;
    private JLabel lblSifraKomercijaliste;
    private JLabel lblNacinOtpreme;
    private PzTextField nazivKupca;
    private JLabel lblPoruka;
    private PzTextField tfOtpremnica;
    private PzTextField tfFaktura;
    private JLabel lblOtpremnica;
    private JLabel lblFaktura;
    private PzTextAreaPanel jTextArea1;
    private PzPanel panelRoba;
    private PzPanel panelOtpremnica;
    private PzPanel panelAvans;
    private PzButton btnAvans;
    private PzPanel panelDatumi;
    private PzPanel panelRBs;
    private PzTable tblTabela;
    private JScrollPane scTabela;
    private PzPanel plTabela;
    private JCheckBox cbEfaktura;
    private PzPanel panelTabela;
    private PzDoubleField ostatakA;
    private JLabel jlAvans;
    private JLabel jLabel1;
    private PzDateField dfDatumValute;
    private PzRadioGroup<String> panelTipDok;
    private PzButton btnSacuvajPodesavanja;
    private PzTextField tfJMBG;
    private PzTextField tfMesto;
    private PzTextField tfAdresa;
    private PzTextField tfImePrezime;
    private JLabel jlJMBG;
    private JLabel jlMesto;
    private JLabel jlAdresa;
    private JLabel jlImePrezime;
    private PzPanel panelFL;
    private PzRadioGroup<String> panelFaktura;
    private PzRadioGroup<String> panelNaslov;
    private PzRadioGroup<String> panelTipOtpremnice;
    private PzRadioGroup<String> panelTipN;
    private PzRadioGroup<String> panelNivelacija;
    private PzRadioGroup<String> panelBezP;
    private PzTextField tfSifraKomercijaliste;
    private PzButton btnPotvrdi;
    private PzTextField tfLicnaKarta;
    private PzTextField tfRobuPrimio;
    private PzTextField tfRobuIzdao;
    private PzTextField tfNacinOtpreme;

    private PzDateField dfDatumPrometa;
    private JLabel lblDatumPrometa;
    private PzDateField dfDatumIzrade;
    private PzTextField nfSifraKupca;
    private JLabel lblDatumIzrade;
    /**
     * The document being archived. It is first taken from the session, and in the potvrdi step it
     * is replaced by the instance PzEntityManager.find returns whenever its id is non-zero.
     */
    private Faktura f;
    /**
     * Customer chosen through setEntity; null until one is accepted. For servis and automobile
     * documents, potvrdi refuses to continue while it is null, and the customer-code verifier
     * fails while it is null.
     */
    private Komitent komitent;
    /**
     * Read only for FAKTURA_IZ_SERVISA, from session parameter "sredstva"; when false, arhiviraj
     * blanks the three serviced-item fields on the Fakturaservisa.
     */
    private boolean unoseSeSredstva;
    /**
     * Loaded before initGUI because the shipping and goods text fields take their initial text
     * from it while they are built; the sacuvaj command writes it back to confFile.
     */
    private PropertiesConfiguration props;
    private File confFile;
    /**
     * Set in the potvrdi step from the levelling group, and only when that group is enabled;
     * arhiviraj creates a Nivelacija only when it is true.
     */
    boolean saNivel = false;
    private PzPanel mainPanel;
    /**
     * Advance payments chosen in ZatvoriFakturuKupcaAvansom and read back from the session after
     * the avans command. Null or empty means the invoice is not closed with advances, and
     * arhiviraj then archives no payments.
     */
    private Vector<Uplata> uplataList;
    /**
     * True when podTip equals the automobile-invoice podtip from TipDokumentConfig. Such documents
     * have their customer chosen in this dialog, like servis invoices, and are forced to the
     * Racun-otpremnica title.
     */
    private boolean fakAutomobila = false;
    /**
     * Exemption code asked for in the kraj step when EFAKTURA is on and Bez poreza is selected. It
     * is reset to null on each attempt and stored by arhiviraj as the TAX_EXEMPTION parameter.
     */
    private String taxExemption;

    /**
     * Enabled only while cbEfaktura is selected. When both boxes are checked, kraj asks for
     * attachments and stops if none are chosen.
     */
    private JCheckBox cbPrilozi;
    /**
     * Attachment references passed to uploadInvoice; stays null unless the attachments dialog
     * returned at least one reference.
     */
    private EDokumentAttachments eAttachments;

    /**
     * Builds the form for the session's document. The order matters: initGUI and its panel
     * builders read f and props, and the calls after it expect every widget to exist already.
     */
    public ArhivaStampa(PzDialog dialog) {
        super(dialog);

        // The cast requires the session parameter to hold a Faktura; for FAKTURA_IZ_SERVISA,
        // arhiviraj also casts it to Fakturaservisa.
        f = (Faktura)getSession().getParameter("faktura");

        if(f.getPodTip() !=null && f.getPodTip().equals(TipDokumentConfig.get().PODTIP_FAKTURA_AUTOMOBILA))
            fakAutomobila = true;
        else
            fakAutomobila = false;

        if (f.getTip().equals("FAKTURA_IZ_SERVISA")) {

            // The parameter is turned into text and parsed, so only text equal to "true" in any
            // letter case gives true; a missing parameter throws from toString.
            unoseSeSredstva = Boolean.valueOf(getSession().getParameter("sredstva").toString());
        }

        loadProperties();
        initGUI();

        // setEnabledComponents runs before enableFromProperties, so saved choices are restored
        // only into the groups this document type left enabled.
        setEnabledComponents(f);
        postInit();

        // Physical-person fields are filled and editable only for ordinary documents whose stored
        // customer has tip 2. Servis and automobile documents decide this later in setEntity, once
        // a customer has been chosen.
        if (!f.getTip().equals("FAKTURA_INTERNI_RACUN") && !f.getTip().equals("FAKTURA_IZ_SERVISA")&& !fakAutomobila && f.getKomitent() != null && f.getKomitent().getTip() == 2) {
            enablePodaciOFizickomLicu(true);
        } else {
            enablePodaciOFizickomLicu(false);
        }

        enableFromProperties();

        // A foreign customer (domaciKomitent 0) forces Bez poreza. Because this runs after the
        // saved settings were applied, it overrides a saved SA_POREZOM value.
        if (!f.getTip().equals("FAKTURA_INTERNI_RACUN") && !f.getTip().equals("FAKTURA_IZ_SERVISA")&& !fakAutomobila && f.getKomitent() != null && f.getKomitent().getDomaciKomitent() == 0) {
            panelTipDok.setSelectedValue(BEZ_POREZA);
        }

        // Retail documents always start with levelling on the quantity for sale. When the radna
        // jedinica tip is "EV", that quantity choice is also locked.
        if (f.izMaloprodaje()) {
            panelNivelacija.setSelectedValue(SA_NIVELACIJOM);
            panelTipN.setSelectedValue(KOLICINA_ZA_PRODAJU);

            if (f.getRadnajedinica().getTip().equals("EV")) {
                panelTipN.setEnabled(false);
            }
        }
        // Only FAKTURA, AVANSNI_RACUN and FAKTURA_IZ_SERVISA can be sent as e-invoices. For any
        // other tip the check box is cleared and locked, overriding what setEnabledComponents
        // chose.
        if (!Arrays.asList("FAKTURA", "AVANSNI_RACUN", "FAKTURA_IZ_SERVISA").contains(f.getTip())) {
            cbEfaktura.setSelected(false);
            cbEfaktura.setEnabled(false);
        }

        // Brings the attachments box in line with the final e-invoice state, since the steps above
        // can change that selection.
        cbPrilozi.setEnabled(cbEfaktura.isSelected());
    }

    public ArhivaStampa() {
        initGUI();
    }

    /**
     * Fills the customer, dates and linked otpremnice from f, and loads the customer's remaining
     * advance. It is called once from the constructor, after the widgets exist.
     */
    public void postInit(){
        if(!f.getTip().equals("FAKTURA_INTERNI_RACUN")  &&  !f.getTip().equals("FAKTURA_IZ_SERVISA")&&!fakAutomobila && f.getKomitent() != null) {
            nfSifraKupca.setVal(f.getKomitent().getSfrKomitent());
            nazivKupca.setVal(f.getKomitent().getNaziv());
        }

        // Other types have their three dates copied from f and focus the datum izrade field;
        // PRENOSNICA_SA_KONSIGNACIJE gets no dates here. Servis and automobile documents instead
        // open with the customer code editable and focused, because their customer is chosen in
        // this dialog.
        if (!f.getTip().equals("FAKTURA_IZ_SERVISA") && !fakAutomobila) {
            if (!f.getTip().equals("PRENOSNICA_SA_KONSIGNACIJE")) {
                dfDatumIzrade.setVal(f.getDatum());
                dfDatumPrometa.setVal(f.getDatPrometa());
                dfDatumValute.setVal(f.getDatValute());
                setFirstComponentInFocus(dfDatumIzrade);
            }
        } else {
            nfSifraKupca.setFocusable(true);
            nfSifraKupca.setEditable(true);
            setFirstComponentInFocus(nfSifraKupca);
            if(f.getKomitent()!=null){
                nfSifraKupca.setVal(f.getKomitent().getSfrKomitent());
                nazivKupca.setVal(f.getKomitent().getNaziv());
            }
        }

        // For an invoice built from otpremnice, lists their oznake with "; " after each one. For
        // example, O1 and O2 give "O1; O2; ", including the trailing separator.
        if(f.getZaOtpremnice()==1){
            String otpremnice = new String();
            for(Faktura faktura:f.getFakturas()){
                otpremnice += faktura.getOznDokumenta() + "; ";
            }
            tfOtpremnica.setVal(otpremnice);
        }

        // Only FAKTURA shows the remaining advance. A failed lookup is reported and leaves the
        // field not updated, so the form still opens.
        if(f.getKomitent()!=null && f.getTip().equals("FAKTURA")){
            ostatakA.setEnabled(true);
            jlAvans.setEnabled(true);
            try {
                ostatakA.setVal(KomitentPrometUtility.getOstatakAvansaKupci(f.getKomitent().getSfrKomitent()));
            } catch (Exception e) {
                PzMysqlExceptionHandler.handle(this, e);
            }
        }
    }

    /**
     * Locks every choice that the potvrdi step has already copied into f, so the values archived
     * in the kraj step match what was confirmed; the message text area stays editable.
     */
    public void setDisabledComponents(Faktura f) {
        panelTipDok.setEnabled(false);
        panelBezP.setEnabled(false);

        if (f.getTip().equals("FAKTURA_TRANZITA")) {
            panelFaktura.setEnabled(false);
            lblPoruka.setEnabled(false);
        }
        // After confirmation, the shipping method stays editable only for radna jedinica gTip "E".
        if (!f.getRadnajedinica().getgTip().equals("E")) {
            tfNacinOtpreme.setEnabled(false);
            lblNacinOtpreme.setEnabled(false);
        }

        if (f.getTip().equals("OTPREMNICA")) {
            panelTipOtpremnice.setEnabled(false);
        }
        tfSifraKomercijaliste.setEnabled(false);
        lblSifraKomercijaliste.setEnabled(false);

        tfOtpremnica.setEnabled(false);
        lblOtpremnica.setEnabled(false);

        panelNivelacija.setEnabled(false);
        panelTipN.setEnabled(false);
        panelNaslov.setEnabled(false);

        dfDatumIzrade.setEnabled(false);
        dfDatumPrometa.setEnabled(false);
        dfDatumValute.setEnabled(false);
        tfRobuIzdao.setEnabled(false);
        tfRobuPrimio.setEnabled(false);
        tfLicnaKarta.setEnabled(false);
    }

    /**
     * Sets the title and which groups are editable, by document type. Branches are tried in the
     * order shown and the first match wins; for example, an OTPREMNICA with zaOtpremnice 1 takes
     * the OTPREMNICA branch, not the zaOtpremnice one.
     */
    public void setEnabledComponents(Faktura f) {

        panelTipDok.setEnabled(true);

        // Advance invoices get no levelling and start with e-invoice selected; the EFAKTURA check
        // at the end can still clear that selection.
        if (f.getTip().equals("AVANSNI_RACUN")) {
            setTitle("Setup za arhiviranje avansnog računa");
            panelNivelacija.setEnabled(false);
            panelTipN.setEnabled(false);
            cbEfaktura.setSelected(true);
        } else if (f.getTip().equals("PROFAKTURA")) {
            panelTipDok.setEnabled(true);
            setTitle("Setup za arhiviranje profakture");
            panelNivelacija.setEnabled(false);
            panelTipN.setEnabled(false);
        } else if (f.getTip().equals("FAKTURA_INTERNI_RACUN")) {
            setTitle("Setup za arhiviranje internog računa (kupi za sebe)");
            nfSifraKupca.setVisible(false);
            nazivKupca.setVisible(false);
            dfDatumPrometa.setVisible(false);
            lblDatumPrometa.setVisible(false);
            jLabel1.setVisible(false);
            dfDatumValute.setVisible(false);
            lblKupac.setVisible(false);
            tfRobuIzdao.setEnabled(false);
            tfRobuPrimio.setEnabled(false);
            tfLicnaKarta.setEnabled(false);
        } else if (f.getTip().equals("OTPREMNICA") || f.getTip().equals("PRENOSNICA_SA_KONSIGNACIJE")) {
            tfNacinOtpreme.setEnabled(true);
            lblNacinOtpreme.setEnabled(true);
            tfSifraKomercijaliste.setEnabled(true);
            lblSifraKomercijaliste.setEnabled(true);
            tfRobuIzdao.setEnabled(true);
            lblRobuIzdao.setEnabled(true);
            tfRobuPrimio.setEnabled(true);
            lblRobuPrimio.setEnabled(true);
            tfLicnaKarta.setEnabled(true);
            lblLicnaKarta.setEnabled(true);
            panelNivelacija.setEnabled(false);
            panelTipN.setEnabled(false);
            if (f.getTip().equals("OTPREMNICA")) {
                setTitle("Setup za arhiviranje otpremnice");
                panelTipOtpremnice.setEnabled(true);
            } else {
                setTitle("Setup za arhiviranje prenosnice sa konsignacije");
            }
        } else if (f.getTip().equals("FAKTURA_TRANZITA")) {
            tfFaktura.setEnabled(true);
            lblFaktura.setEnabled(true);
            tfOtpremnica.setEnabled(true);
            lblOtpremnica.setEnabled(true);
            panelFaktura.setEnabled(true);
            lblPoruka.setEnabled(true);
            setTitle("Setup za arhiviranje fakture tranzita");
            panelNivelacija.setEnabled(false);
            panelTipN.setEnabled(false);
        } else if (f.getZaOtpremnice() == 1) {
            panelNaslov.setEnabled(true);
            tfNacinOtpreme.setEnabled(true);
            lblNacinOtpreme.setEnabled(true);
            tfSifraKomercijaliste.setEnabled(true);
            lblSifraKomercijaliste.setEnabled(true);
            tfOtpremnica.setEnabled(true);
            lblOtpremnica.setEnabled(true);
            setTitle("Setup za arhiviranje fakture");
            cbEfaktura.setSelected(!f.izMaloprodaje());
        } else if (f.getTip().equals("FAKTURA") || f.getTip().equals("FAKTURA_IZ_SERVISA")) {

            // For radna jedinica gTip V, T, K or G, the tax choice stays editable and e-invoice is
            // preselected. Any other gTip locks both tax groups, so potvrdi records saPorezom 0
            // for those documents unless they come from retail.
            if (f.getRadnajedinica().getgTip().equals("V") || f.getRadnajedinica().getgTip().equals("T")
                    || f.getRadnajedinica().getgTip().equals("K") || f.getRadnajedinica().getgTip().equals("G")) {

                // naslov dokumenta (racun/racun-otpremnica) se ne menja za fakturu automobila
                if(!fakAutomobila)
                    panelNaslov.setEnabled(true);

                tfNacinOtpreme.setEnabled(true);
                lblNacinOtpreme.setEnabled(true);
                tfSifraKomercijaliste.setEnabled(true);
                lblSifraKomercijaliste.setEnabled(true);
                tfOtpremnica.setEnabled(true);
                lblOtpremnica.setEnabled(true);
                cbEfaktura.setSelected(true);
            } else {
                panelTipDok.setEnabled(false);
                panelBezP.setEnabled(false);
                panelNaslov.setEnabled(true);
                tfNacinOtpreme.setEnabled(true);
                lblNacinOtpreme.setEnabled(true);
                tfSifraKomercijaliste.setEnabled(true);
                lblSifraKomercijaliste.setEnabled(true);
                tfOtpremnica.setEnabled(true);
                lblOtpremnica.setEnabled(true);
            }
            setTitle("Setup za arhiviranje fakture");
        }

        // Retail documents never let the user choose tax; potvrdi always stores saPorezom 1 for
        // them.
        if (f.izMaloprodaje()) {
            panelTipDok.setEnabled(false);
        }

        // faktura automobila uvek nosi naslov "Racun-otpremnica"
        if(fakAutomobila)
            panelNaslov.setSelectedValue(OTPREMNICA_RACUN);

        // The EFAKTURA parameter, default false, gates the check box for every type. When it is
        // off, or the document is from retail, any earlier preselection is cleared.
        cbEfaktura.setEnabled(PzParameter.getBoolean("EFAKTURA", false));
        if (!cbEfaktura.isEnabled() || f.izMaloprodaje()) {
            cbEfaktura.setSelected(false);
        }

    }

    /**
     * Enables or disables the four physical-person fields. When enabling, it fills them from the
     * customer chosen here or, if none was chosen, from f's customer, so callers enable it only
     * when one of the two exists; disabling keeps the current text.
     */
    private void enablePodaciOFizickomLicu(boolean enabled) {
        tfAdresa.setEnabled(enabled);
        tfImePrezime.setEnabled(enabled);
        tfMesto.setEnabled(enabled);
        tfJMBG.setEnabled(enabled);
        jlAdresa.setEnabled(enabled);
        jlImePrezime.setEnabled(enabled);
        jlMesto.setEnabled(enabled);
        jlJMBG.setEnabled(enabled);

        if (enabled) {
            tfImePrezime.setVal(komitent == null ? f.getKomitent().getNaziv() : komitent.getNaziv());
            tfAdresa.setVal(komitent == null ? f.getKomitent().getAdresa() : komitent.getAdresa());
            tfMesto.setVal(komitent == null ? f.getKomitent().getGrad() : komitent.getGrad());
            tfJMBG.setVal(komitent == null ? f.getKomitent().getMatBroj() : komitent.getMatBroj());
        }
    }

    /**
     * Restores saved choices only into enabled groups, so a locked group keeps the default it was
     * given when built. Each value goes through Boolean.parseBoolean, so any text other than
     * "true" in some letter case selects the second option.
     */
    private void enableFromProperties() {
        boolean pom;
        if (panelTipDok.isEnabled()) {
            pom = Boolean.parseBoolean(props.getProperty("SA_POREZOM").toString());
            panelTipDok.setSelectedValue(pom ? SA_POREZOM : BEZ_POREZA);
            pom = Boolean.parseBoolean(props.getProperty("SA_PRAVOM").toString());
            panelBezP.setSelectedValue(pom ? SA_PRAVOM : BEZ_PRAVA);
        }
        if (panelNivelacija.isEnabled()) {
            pom = Boolean.parseBoolean(props.getProperty("SA_NIVELACIJOM").toString());
            panelNivelacija.setSelectedValue(pom ? SA_NIVELACIJOM : BEZ_NIVELACIJE);
            pom = Boolean.parseBoolean(props.getProperty("UKUPNA_KOLICINA").toString());
            panelTipN.setSelectedValue(pom ? UKUPNA_KOLICINA : KOLICINA_ZA_PRODAJU);
        }
        if (panelNaslov.isEnabled()) {
            pom = Boolean.parseBoolean(props.getProperty("RACUN").toString());
            panelNaslov.setSelectedValue(pom ? RACUN : OTPREMNICA_RACUN);
        }
        if (panelFaktura.isEnabled()) {
            pom = Boolean.parseBoolean(props.getProperty("KLASICNA_FAKTURA").toString());
            panelFaktura.setSelectedValue(pom ? KLASICNA_FAKTURA : FAKTURA_ZA_IZVOZ);
        }
        // Only this key tolerates absence: an exception while reading it is swallowed, and the
        // with-prices option is kept.
        if (panelTipOtpremnice.isEnabled()) {
            pom = true;
            try {
                pom = Boolean.parseBoolean(props.getProperty(PROPERTIES_OTPREMNICE).toString());
            } catch (Exception e) {
            }
            panelTipOtpremnice.setSelectedValue(pom ? OTPREMNICA_SA_CENAMA : OTPREMNICA_BEZ_CENA);
        }
    }

    /**
     * Uses the gradient from session parameter "gradient" when it is present, otherwise
     * PzGradient.DEFAULT_GRADIENT.
     */
    private void paintPanel() {
        mainPanel.setPaintGradient(true);
        if (getSession().getParameter("gradient") != null) {
            mainPanel.setGradient((PzGradient)getSession().getParameter("gradient"));
        } else {
            mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    /**
     * Builds the layout. Several getters add sibling panels to pnlGlavni as a side effect:
     * getJPanel2 adds the advance panel, which adds the bank-account panel, and getJPanel3 adds
     * the radio groups. All of these calls must therefore run for the fields used later to exist.
     * Any exception is reported through PzMysqlExceptionHandler rather than thrown.
     */
    private void initGUI() {
        mainPanel = new PzPanel();
        mainPanel.setLayout(new BorderLayout());
        try {
            setContentPane(mainPanel);
            {
                pnlDugmad = new PzPanel();
                pnlDugmad.setOpaque(false);
                GridBagLayout jPanel1Layout = new GridBagLayout();
                jPanel1Layout.rowWeights = new double[] {0.1};
                jPanel1Layout.rowHeights = new int[] {7};
                jPanel1Layout.columnWeights = new double[] {0.0, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
                jPanel1Layout.columnWidths = new int[] {135, 7, 7, 7, 7, 7, 7, 7, 7, 7};
                pnlDugmad.setLayout(jPanel1Layout);
                getContentPane().add(pnlDugmad, BorderLayout.SOUTH);
                pnlDugmad.setPreferredSize(new java.awt.Dimension(892, 45));
                {
                    btnPotvrdi = new PzButton();
                    // One button serves both steps. Its action command starts as "potvrdi", and
                    // actionPerformed switches it to "kraj" once the values are confirmed.
                    pnlDugmad.add(btnPotvrdi, new GridBagConstraints(0, 0, 8, 1, 0.0, 0.0,
                            GridBagConstraints.NORTH, GridBagConstraints.VERTICAL, new Insets(0, 0, 5, 0), 0, 0));
                    btnPotvrdi.setText("Potvrdi|(Ctrl+W)");
                    btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
                    btnPotvrdi.setPreferredSize(new java.awt.Dimension(160, 30));
                    btnPotvrdi.addActionListener(this);
                    btnPotvrdi.setActionCommand("potvrdi");
                    btnPotvrdi.setShortcut("ctrl+w");
                    btnPotvrdi.setName("btnPotvrdi");
                }
                {
                    btnSacuvajPodesavanja = new PzButton();
                    pnlDugmad.add(btnSacuvajPodesavanja, new GridBagConstraints(2, 0, 9, 1, 0.0, 0.0,
                            GridBagConstraints.NORTH, GridBagConstraints.VERTICAL, new Insets(0, 0, 5, 0), 0, 0));
                    btnSacuvajPodesavanja.setText("Snimi podešavanja|(Ctrl+S)");
                    btnSacuvajPodesavanja.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/save.png")));
                    btnSacuvajPodesavanja.setPreferredSize(new java.awt.Dimension(160, 30));
                    btnSacuvajPodesavanja.addActionListener(this);
                    btnSacuvajPodesavanja.setActionCommand("sacuvaj");
                    btnSacuvajPodesavanja.setShortcut("CTRL+S");
                }
            }
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setOpaque(false);
                GridBagLayout jPanel2Layout = new GridBagLayout();
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                jPanel2Layout.rowWeights =
                    new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
                jPanel2Layout.rowHeights = new int[] {35, 25, 25, 40, 32, 25, 272, 11};
                jPanel2Layout.columnWeights =
                    new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                jPanel2Layout.columnWidths = new int[] {51, 54, 173, 160, 128, 220, 20};
                pnlGlavni.setLayout(jPanel2Layout);
                pnlGlavni.setPreferredSize(new java.awt.Dimension(947, 630));
                {
                    lblKupac = new JLabel();
                    pnlGlavni.add(lblKupac, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.EAST, GridBagConstraints.NONE,
                            new Insets(5, 0, 5, 5), 0, 0));
                    pnlGlavni.add(getJPanelDatumi(),
                        new GridBagConstraints(0, 1, 7, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
                    lblKupac.setText("Kupac");
                }
                {
                    nfSifraKupca = new PzTextField();
                    pnlGlavni.add(nfSifraKupca, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH,
                            new Insets(5, 0, 5, 0), 0, 0));
                    pnlGlavni.add(getJPanel2(),
                        new GridBagConstraints(2, 3, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(2, 0, 2, 5), 0, 0));
                    pnlGlavni.add(getJPanel3(), new GridBagConstraints(2, 5, 2, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            new Insets(2, 0, 2, 5), 0, 0));
                    nfSifraKupca.setEditable(false);
                    nfSifraKupca.setFocusable(false);
                    // Makes the field a Komitent lookup through PzDialogKomintenti; the verifier
                    // below checks the komitent field, not the typed text.
                    nfSifraKupca.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                    nfSifraKupca.setCustomInputVerifier(new InputVerifier() {
                        public boolean verify(JComponent input) {

                            // Blocks leaving the field until a customer is stored in komitent. A
                            // physical person only triggers a notice; the final answer is whether
                            // PzProdajaUtil.grupeKomitenata allows the logged-in user this
                            // customer.
                            if (komitent == null) {
                                return false;
                            }
                            if (komitent.getTip() == 2) {
                                JOptionPane.showMessageDialog(null, "Odabrani komitent je fizičko lice!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            }
                            if (!PzProdajaUtil.grupeKomitenata(ArhivaStampa.this, PzApplication.getApplication().getSession().getLoggedUser(), komitent)) {
                                return false;
                            } else {
                                return true;
                            }
                        }
                    });
                }
                {
                    // Appears instead of panelNaslov only for OTPREMNICA (see the shared grid cell
                    // below). It starts disabled, so for other tips enableFromProperties and
                    // sacuvaj skip it.
                    panelTipOtpremnice = new PzRadioGroup(new String[] {
                        OTPREMNICA_SA_CENAMA, OTPREMNICA_BEZ_CENA
                    });
                    BoxLayout panelTipOtpremniceLayout = new BoxLayout(panelTipOtpremnice, BoxLayout.Y_AXIS);
                    panelTipOtpremnice.setLayout(panelTipOtpremniceLayout);
                    panelTipOtpremnice.setBorder(BorderFactory.createTitledBorder(
                        "Tip otpremnice"));
                    panelTipOtpremnice.setEnabled(false);
                    panelTipOtpremnice.setSelectedValue(OTPREMNICA_SA_CENAMA);
                    panelTipOtpremnice.setOpaque(false);
                }
                {
                    panelNaslov = new PzRadioGroup(new String[] { RACUN, OTPREMNICA_RACUN });
                    BoxLayout panelNaslovLayout = new BoxLayout(panelNaslov, BoxLayout.Y_AXIS);
                    panelNaslov.setLayout(panelNaslovLayout);
                    pnlGlavni.add(getJTextArea1(),
                        new GridBagConstraints(4, 6, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(8, 0, 2, 5), 0, 0));
                    panelNaslov.setBorder(BorderFactory.createTitledBorder(
                        "Naslov dokumenta"));
                    panelNaslov.setSelectedValue(RACUN);
                    panelNaslov.setEnabled(false);
                    panelNaslov.setOpaque(false);
                    // Racun and Racun-otpremnica enable mutually exclusive fields. Racun enables
                    // only the based-on-otpremnica field, which potvrdi stores as potvrda;
                    // Racun-otpremnica enables the handover and ID-card fields instead.
                    panelNaslov.addRadioGroupListener(new PzRadioGroupListener() {
                        public void selectionChanged(PzRadioGroupEvent evt) {

                            if (evt.getValue().equals(RACUN)) {
                                lblRobuIzdao.setEnabled(false);
                                tfRobuIzdao.setEnabled(false);
                                lblRobuPrimio.setEnabled(false);
                                tfRobuPrimio.setEnabled(false);
                                lblLicnaKarta.setEnabled(false);
                                tfLicnaKarta.setEnabled(false);
                                lblOtpremnica.setEnabled(true);
                                tfOtpremnica.setEnabled(true);
                            } else {
                                lblRobuIzdao.setEnabled(true);
                                tfRobuIzdao.setEnabled(true);
                                lblRobuPrimio.setEnabled(true);
                                tfRobuPrimio.setEnabled(true);
                                lblLicnaKarta.setEnabled(true);
                                tfLicnaKarta.setEnabled(true);
                                lblOtpremnica.setEnabled(false);
                                tfOtpremnica.setEnabled(false);
                            }
                        }
                    });
                }
                {
                    nazivKupca = new PzTextField();
                    pnlGlavni.add(nazivKupca, new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0,
                            GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH,
                            new Insets(5, 2, 5, 114), 0, 0));
                    nazivKupca.setName("nazivKupca");
                    nazivKupca.setEditable(false);
                    nazivKupca.setFocusable(false);
                }
                // Both groups use the same cell, so exactly one appears: the price group for
                // OTPREMNICA, the title group for every other tip.
                if (f.getTip().equals("OTPREMNICA")) {
                    pnlGlavni.add(panelTipOtpremnice, new GridBagConstraints(0, 3, 2, 2, 0.0,
                            0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                            new Insets(0, 5, 0, 0), 0, 0));
                } else {
                    pnlGlavni.add(panelNaslov, new GridBagConstraints(0, 3, 2, 2, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH,
                            new Insets(0, 5, 0, 0), 0, 0));
                }
                {
                    // Transit choice, enabled only for FAKTURA_TRANZITA; potvrdi maps it to podTip
                    // KLASICNA or IZVOZ.
                    panelFaktura = new PzRadioGroup(new String[] {
                        KLASICNA_FAKTURA, FAKTURA_ZA_IZVOZ
                    });
                    BoxLayout panelFakturaLayout = new BoxLayout(panelFaktura, BoxLayout.Y_AXIS);
                    panelFaktura.setLayout(panelFakturaLayout);
                    pnlGlavni.add(panelFaktura, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            new Insets(0, 5, 0, 0), 0, 0));
                    panelFaktura.setBorder(BorderFactory.createTitledBorder(
                        "Tip fakture"));
                    panelFaktura.setEnabled(false);
                    panelFaktura.setSelectedValue(KLASICNA_FAKTURA);
                    panelFaktura.setOpaque(false);
                    {
                        lblPoruka = new JLabel();
                        panelFaktura.add(lblPoruka);
                        lblPoruka.setText("Poruka za izvoz");
                        lblPoruka.setEnabled(false);
                    }
                }
                {
                    // Physical-person data. arhiviraj persists these four fields as a Fizickolice
                    // when the customer has tip 2; the labels get their text from the resource map
                    // through their names.
                    panelFL = new PzPanel();
                    panelFL.setOpaque(false);
                    pnlGlavni.add(panelFL,
                        new GridBagConstraints(4, 3, 3, 2, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, -2, -1, 5), 0, 0));
                    GridBagLayout pzPanel2Layout = new GridBagLayout();
                    pzPanel2Layout.columnWidths = new int[] {125, 135, 20};
                    pzPanel2Layout.rowHeights = new int[] {25, 25, 25, 25};
                    pzPanel2Layout.columnWeights = new double[] {0.0, 0.0, 0.1};
                    pzPanel2Layout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0};
                    panelFL.setBorder(BorderFactory.createTitledBorder(
                        "Podaci o fizičkom licu"));
                    panelFL.setLayout(pzPanel2Layout);
                    panelFL.setName("panelFL");
                    {
                        jlImePrezime = new JLabel();
                        panelFL.add(jlImePrezime, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.EAST, GridBagConstraints.NONE,
                                new Insets(0, 0, 1, 5), 0, 0));
                        jlImePrezime.setName("jlImePrezime");
                    }
                    {
                        jlAdresa = new JLabel();
                        panelFL.add(jlAdresa, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                GridBagConstraints.EAST, GridBagConstraints.NONE,
                                new Insets(0, 0, 1, 5), 0, 0));
                        jlAdresa.setName("jlAdresa");
                    }
                    {
                        jlMesto = new JLabel();
                        panelFL.add(jlMesto, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                GridBagConstraints.EAST, GridBagConstraints.NONE,
                                new Insets(0, 0, 1, 5), 0, 0));
                        jlMesto.setName("jlMesto");
                    }
                    {
                        jlJMBG = new JLabel();
                        panelFL.add(jlJMBG, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                                GridBagConstraints.EAST, GridBagConstraints.NONE,
                                new Insets(0, 0, 1, 5), 0, 0));
                        jlJMBG.setName("jlJMBG");
                    }
                    {
                        tfImePrezime = new PzTextField();
                        tfImePrezime.setMaxLength(50);
                        panelFL.add(tfImePrezime, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                new Insets(0, 0, 1, 0), 0, 0));
                        tfImePrezime.setPreferredSize(new java.awt.Dimension(128, 25));
                        tfImePrezime.setName("tfImePrezime");
                    }
                    {
                        tfAdresa = new PzTextField();
                        tfAdresa.setMaxLength(50);
                        panelFL.add(tfAdresa, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                new Insets(0, 0, 1, 0), 0, 0));
                        tfAdresa.setPreferredSize(new java.awt.Dimension(128, 25));
                        tfAdresa.setName("tfAdresa");
                    }
                    {
                        tfMesto = new PzTextField();
                        tfMesto.setMaxLength(50);
                        panelFL.add(tfMesto, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                new Insets(0, 0, 1, 0), 0, 0));
                        tfMesto.setPreferredSize(new java.awt.Dimension(128, 25));
                        tfMesto.setName("tfMesto");
                    }
                    {
                        tfJMBG = new PzTextField();
                        panelFL.add(tfJMBG, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                new Insets(0, 0, 1, 0), 0, 0));
                        tfJMBG.setMaxLength(13);
                        tfJMBG.setPreferredSize(new java.awt.Dimension(100, 20));
                    }
                }
                {
                    // The e-invoice switch. Its state decides whether potvrdi validates the
                    // document and checks registration, and whether posaljiEFakturu uploads it.
                    cbEfaktura = new JCheckBox();
                    cbEfaktura.setOpaque(false);
                    pnlGlavni.add(cbEfaktura, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.NONE,
                            new Insets(0, 0, 0, 0), 0, 0));
                    cbEfaktura.setName("cbEfaktura");
                }
                {
                    cbPrilozi = new JCheckBox("E-Faktura sadrzi priloge");
                    cbPrilozi.setOpaque(false);
                    pnlGlavni.add(cbPrilozi, new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.NONE,
                            new Insets(0, 0, 0, 0), 0, 0));

                    // Keeps cbPrilozi usable only while e-invoice is selected, including when code
                    // changes the selection rather than the user.
                    cbEfaktura.addChangeListener(new ChangeListener() {

                        public void stateChanged(ChangeEvent e) {
                            cbPrilozi.setEnabled(cbEfaktura.isSelected());
                        }
                    });

                }
            }
            setPreferredSize(new java.awt.Dimension(963, 730));
            setResizable(false);
            pack();
            paintPanel();
            // Components given a name receive their properties from this class's resource map,
            // including label texts that are not set in this class.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());


        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Installed on both the promet and valuta date fields, but it compares dates only when the
     * input is the valuta field. It blocks leaving that field while PzDateUtility.subtract(valuta,
     * promet) is negative; edits to datum prometa always pass.
     */
    private InputVerifier getInputVerifier() {
        return new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {

                Date datPrometa = dfDatumPrometa.getVal();
                if (input == dfDatumValute) {
                    Date datValute = dfDatumValute.getVal();
                    int razlika = PzDateUtility.subtract(datValute, datPrometa);
                    if (razlika < 0) {
                        JOptionPane.showMessageDialog(getParent(), "Datum valute ne može biti manji od datuma prometa!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                        return false;
                    }
                }
                return true;
            }
        };
    }

    /**
     * Prefers ArhivaStampa.properties in the application data folder, which sacuvaj writes, and
     * falls back to the copy bundled on the classpath. A load error is reported rather than
     * thrown.
     */
    private void loadProperties() {

        props = new PropertiesConfiguration();
        confFile = new File(PzApplication.getApplication().getDataFolder().getAbsolutePath() + File.separator + "ArhivaStampa.properties");

        try {

            if (!confFile.exists()) {

                props.load(getClass().getClassLoader().getResource("rs/evvinor/prodaja/gui/faktureZaProdajuRobe/resources/ArhivaStampa.properties"));
            } else {

                props.load(confFile);
            }

        } catch (ConfigurationException e) {

            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            String ac = ((PzButton)e.getSource()).getActionCommand();
            if (ac.equals("potvrdi")) {
                // A document with an id is reloaded, so the setters below act on the instance
                // PzEntityManager.find returns instead of the session's object.
                if(f.getIdDok() != 0)
                    f = (Faktura)PzEntityManager.find(Faktura.class, f.getIdDok());
                saNivel = false;
                f.setDatum(dfDatumIzrade.getVal());

                // Servis and automobile invoices must have a customer chosen in this dialog.
                // Without one the step stops here and the button stays in the potvrdi state.
                if (f.getTip().equals("FAKTURA_IZ_SERVISA") || fakAutomobila) {
                    if (komitent == null) {
                        JOptionPane.showMessageDialog(null, "Nije unet komitent!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    } else {
                        f.setKomitent(komitent);
                    }
                }

                // Internal receipts hide their date fields, so only the other types read promet
                // and valuta from the form.
                if (!f.getTip().equals("FAKTURA_INTERNI_RACUN")) {
                    f.setDatPrometa(dfDatumPrometa.getVal());
                    f.setDatValute(dfDatumValute.getVal());
                } else {
                    f.setDatPrometa(PzDateUtility.getCurrentDate());
                }

                if (!f.getTip().equals("FAKTURA_INTERNI_RACUN")) {
                    // Charging tax to a foreign customer needs explicit confirmation. Any answer
                    // other than Yes returns, and the dialog stays in the "potvrdi" step.
                    if (panelTipDok.isEnabled() && ((String)panelTipDok.getSelectedValue()).equals(SA_POREZOM) && f.getKomitent() != null && f.getKomitent().getDomaciKomitent() == 0) {
                        int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), "Inostrani komitent! Obračun PDV-a?", "", JOptionPane.YES_NO_OPTION);
                        if (rez != JOptionPane.YES_OPTION) {
                            return;
                        }
                    }
                }

                // Retail documents always get 1. Otherwise the flag is 1 only when the tax group
                // is enabled and on Sa porezom; every other case gives 0, with saPravomNaOdbitak
                // taken from panelBezP. For example, a locked tax group showing Sa porezom still
                // yields 0, plus the right from panelBezP's default Sa pravom.
                if (f.izMaloprodaje()) {
                    f.setSaPorezom(1);
                } else if (panelTipDok.isEnabled() && ((String)panelTipDok.getSelectedValue()).equals(SA_POREZOM)) {
                    f.setSaPorezom(1);
                } else {
                    f.setSaPorezom(0);
                    if (((String)panelBezP.getSelectedValue()).equals(SA_PRAVOM)) {
                        f.setSaPravomNaOdbitak(1);
                    } else {
                        f.setSaPravomNaOdbitak(0);
                    }
                }

                // Types other than FAKTURA, OTPREMNICA, PRENOSNICA_SA_KONSIGNACIJE and
                // FAKTURA_IZ_SERVISA, whose podTip is null or the automobile podtip, only receive
                // a transit podtip here. Every other document, including those types when they
                // carry another podTip, takes the else branch and stores the handover and
                // commercialist fields.
                if (!f.getTip().equals("FAKTURA") && !f.getTip().equals("OTPREMNICA") && (f.getPodTip() == null ||f.getPodTip().equals(TipDokumentConfig.get().PODTIP_FAKTURA_AUTOMOBILA) ) && !f.getTip().equals("PRENOSNICA_SA_KONSIGNACIJE") && !f.getTip().equals("FAKTURA_IZ_SERVISA")) {
                    if (f.getTip().equals("FAKTURA_TRANZITA")) {
                        if (((String)panelFaktura.getSelectedValue()).equals(FAKTURA_ZA_IZVOZ)) {
                            f.setPodTip("IZVOZ");
                        } else {
                            f.setPodTip("KLASICNA");
                        }
                    }
                } else {

                    // Reads as (FAKTURA and not automobile) or FAKTURA_IZ_SERVISA, because &&
                    // binds tighter than ||; automobile invoices keep their existing podTip.
                    if (f.getTip().equals("FAKTURA") && !fakAutomobila || f.getTip().equals("FAKTURA_IZ_SERVISA")) {
                        if (((String)panelNaslov.getSelectedValue()).equals(RACUN)) {
                            f.setPodTip("RACUN");
                            f.setPotvrda(tfOtpremnica.getVal());
                        } else {
                            f.setPodTip("OTPREMNICA_RACUN");
                            if(f.getTip().equals("FAKTURA"))
                                f.setNacinOtpreme(tfNacinOtpreme.getVal());
                        }

                    } else if (f.getTip().equals("OTPREMNICA")) {
                        f.setNacinOtpreme(tfNacinOtpreme.getVal());
                    }

                    // Empty handover and ID-card texts are stored as null, not as empty strings.
                    f.setLicnaKarta(tfLicnaKarta.getVal().equals("") ? null : tfLicnaKarta.getVal());
                    f.setRobuIzdao(tfRobuIzdao.getVal().equals("") ? null : tfRobuIzdao.getVal());
                    f.setRobuPrimio(tfRobuPrimio.getVal().equals("") ? null : tfRobuPrimio.getVal());
                    f.setKomercijalista(tfSifraKomercijaliste.getVal());
                }

                // Runs after the block above, so an OTPREMNICA ends with podTip SA or BEZ,
                // whatever was set before.
                if (f.getTip().equals("OTPREMNICA")) {
                    if (((String)panelTipOtpremnice.getSelectedValue()).equals(OTPREMNICA_SA_CENAMA)) {
                        f.setPodTip("SA");
                    } else {
                        f.setPodTip("BEZ");
                    }
                }

                // Levelling is requested only when its group is enabled and set to Sa nivelacijom;
                // a disabled group that shows Sa nivelacijom does not count.
                if (panelNivelacija.isEnabled() && ((String)panelNivelacija.getSelectedValue()).equals(SA_NIVELACIJOM)) {
                    saNivel = true;
                } else {
                    saNivel = false;
                }

                // With e-invoice selected, the document is validated first. If the customer has no
                // registered e-invoice account, the error is shown and the whole dialog closes
                // without archiving.
                if (cbEfaktura.isSelected()) {
                    EDokumentValidator.create(f).validate();
                    if (!EDokumentTransport.createTransport().isCompanyRegistered(f.getKomitent())) {
                        PzSwingUtility.showErrorMessage(this, "Kupac nema registrovan nalog za primanje E-Faktura. Slanje fakture nije moguce!");
                        dispose();

                        return;
                    }
                }

                // Switching the command here makes the next press run kraj. The form is then
                // locked, and the text area is filled with the standard message for f and opened
                // for editing.
                btnPotvrdi.setActionCommand("kraj");
                btnPotvrdi.setText("Kraj|(Ctrl+W)");
                setDisabledComponents(f);
                getJTextArea1().getArea().setText(PzPorukeManager.getStandardnaPoruka(f));
                getJTextArea1().getArea().setEditable(true);
                getJTextArea1().getArea().setFocusable(true);
                getJTextArea1().getArea().requestFocus();
                // The advance button is enabled only when the customer's remaining advance is
                // non-zero.
                if(ostatakA.getVal().doubleValue()!=0)
                    btnAvans.setEnabled(true);

            } else if (ac.equals("avans")) {
                // Attaches taxes to f and zeroes uplata for the advance dialog, and passes the
                // customer, date and document through the session. After the dialog the tax list
                // is emptied again, and the chosen payments are read back under a key built from
                // the document id; for example, id 57 gives "57avansi".
                f.addTaksas();

                f.setUplata(new BigDecimal(0));
                getSession().putParameter("komitent", f.getKomitent());
                getSession().putParameter("datumDokumenta",f.getDatum());
                getSession().putParameter("dokument", f);

                showDialog(ZatvoriFakturuKupcaAvansom.class);

                f.setTaksafakturas(new ArrayList<>());
                uplataList = new Vector<Uplata>();
                uplataList = (Vector<Uplata>) getSession().getParameter(f.getIdDok()+"avansi");

            } else if (ac.equals("kraj")) {
                // pravimo callback objekat da bi dodali oznaku dokumenta u zaglavlje
                // ako je automatsko dodeljivanje oznake iskljuceno
                boolean rucniUnosOznake = false;
                // Manual numbering applies only when BRF_AUTOMATSKI (for FAKTURA) or
                // BRO_AUTOMATSKI (for OTPREMNICA) is exactly "false"; the default "true" keeps
                // automatic numbering.
                if(f.getTip().equals("FAKTURA")){

                    rucniUnosOznake = PzParameter.getParameterValue("BRF_AUTOMATSKI", "true").equals("false");

                } else if(f.getTip().equals("OTPREMNICA")){
                    rucniUnosOznake = PzParameter.getParameterValue("BRO_AUTOMATSKI", "true").equals("false");
                }

                PzDefaultDokumentCustomizer fakturaCustomizer = null;
                // Clears the oznaka and asks for one. A null answer stops without archiving;
                // otherwise the customizer writes the value to both the PzDokument and its
                // underlying document when archiving finalizes.
                if(rucniUnosOznake){
                    getSession().putParameter("oznaka", null);
                    f.setOznDokumenta("");
                    showDialog(UnosOznake.class);
                    final Object ozn = getSession().getParameter("oznaka");

                    if(ozn == null) return;

                    fakturaCustomizer = new PzDefaultDokumentCustomizer(){
                        @Override
                        public void finalize(PzDokument dokumentK, EntityManager em) throws Exception {
                            super.finalize(dokumentK, em);
                            dokumentK.setOznDokumenta(ozn.toString());
                            dokumentK.getDokument().setOznDokumenta(ozn.toString());
                        };

                    };

                }


                // Reset on every kraj attempt, so a code from a cancelled attempt is not reused.
                taxExemption = null;
                // These prompts run only when EFAKTURA is on. Cancelling any of them returns
                // before arhiviraj and leaves the form in the kraj step for another try.
                if (PzParameter.getBoolean("EFAKTURA", false)) {
                    // Warns when a FAKTURA still has an unused advance and none was chosen; any
                    // answer other than the first option stops here.
                    if (f.getTip().equals("FAKTURA") && ostatakA.getBigDecimal().compareTo(BigDecimal.ZERO) != 0 &&(uplataList == null ||uplataList.size()==0) ) {
                        int rez = PzSwingUtility.daNeDijalog(this, "Postoje dostupni avansi koje niste koristili. Naknadno zatvaranje avansom nije moguce.\r\n Zelite li da nastavite bez zatvaranja?", "Zatvaranje avansom", null, true);
                        if (rez != 0) {
                            return;
                        }
                    }
                    if (((String)panelTipDok.getSelectedValue()).equals(BEZ_POREZA)) {
                        taxExemption = PzDialogTaxExemption.getTaxExemptionCode(this);
                        if (taxExemption == null) {
                            return;
                        }
                    }
                    // Attachments are asked for only when both e-invoice boxes are checked; an
                    // empty choice resets eAttachments and stops.
                    if (cbEfaktura.isSelected() && cbPrilozi.isSelected()){
                        eAttachments = PzDialogAttachments.getDocumentReferences(this);
                        if (eAttachments.getReferences().size()==0){
                            eAttachments = null;
                            return;
                        }
                    }
                }

                // The dialog closes after the attempt whether or not archiving succeeded. On
                // success, only parents whose class is exactly one of the four listed get session
                // parameter "arhiviran" set to true; subclasses are not matched.
                if (arhiviraj(f, fakturaCustomizer)) {
                    if (getParent().getClass().equals(IzradaFaktureIzRJ.class) || getParent().getClass().equals(FakturisanjeOtpremnica.class) || getParent().getClass().equals(PzDialogInterniRacun.class) || getParent().getClass().equals(PzDialogFakturaAutomobila.class)) {
                        getSession().putParameter("arhiviran", true);
                        System.out.println("FAKTURA JE ARHIVIRANA: " + f.getArhiviran());
                    }
                } else {

                    PzSwingUtility.showErrorMessage(mainPanel, "Greška prilikom arhiviranja fakture. Pokušajte ponovo.");
                }
                dispose();
            } else if (ac.equals("sacuvaj")) {

                // Text fields are always saved, but each choice group is saved only while it is
                // enabled, so a locked group keeps its stored value. Choosing Sa porezom also
                // stores SA_PRAVOM true, and turning levelling off stores UKUPNA_KOLICINA false.
                props.setProperty("NACIN_OTPREME", tfNacinOtpreme.getVal());
                props.setProperty("LICNA_KARTA", tfLicnaKarta.getVal());
                props.setProperty("ROBU_IZDAO", tfRobuIzdao.getVal());
                props.setProperty("ROBU_PRIMIO", tfRobuPrimio.getVal());

                if (panelTipDok.isEnabled()) {
                    if (((String)panelTipDok.getSelectedValue()).equals(BEZ_POREZA)) {
                        props.setProperty("SA_POREZOM", false);
                        props.setProperty("SA_PRAVOM", ((String)panelBezP.getSelectedValue()).equals(SA_PRAVOM));
                    } else {
                        props.setProperty("SA_POREZOM", true);
                        props.setProperty("SA_PRAVOM", true);
                    }
                }
                if (panelNivelacija.isEnabled()) {
                    if (((String)panelNivelacija.getSelectedValue()).equals(SA_NIVELACIJOM)) {
                        props.setProperty("SA_NIVELACIJOM", true);
                        props.setProperty("UKUPNA_KOLICINA", ((String)panelTipN.getSelectedValue()).equals(UKUPNA_KOLICINA));
                    } else {
                        props.setProperty("SA_NIVELACIJOM", false);
                        props.setProperty("UKUPNA_KOLICINA", false);
                    }
                }
                if (panelNaslov.isEnabled()) {
                    if (((String)panelNaslov.getSelectedValue()).equals(RACUN)) {
                        props.setProperty("RACUN", true);
                    } else {
                        props.setProperty("RACUN", false);
                    }
                }
                if (panelFaktura.isEnabled()) {
                    if (((String)panelFaktura.getSelectedValue()).equals(KLASICNA_FAKTURA)) {
                        props.setProperty("KLASICNA_FAKTURA", true);
                    } else {
                        props.setProperty("KLASICNA_FAKTURA", false);
                    }
                }
                if (panelTipOtpremnice.isEnabled()) {
                    if (((String)panelTipOtpremnice.getSelectedValue()).equals(OTPREMNICA_SA_CENAMA)) {
                        props.setProperty(PROPERTIES_OTPREMNICE, true);
                    } else {
                        props.setProperty(PROPERTIES_OTPREMNICE, false);
                    }
                }
                // Writes to the data-folder file, which loadProperties prefers over the bundled
                // default the next time the dialog opens.
                props.save(confFile);
            }

        } catch (Exception ex) {
            PzMysqlExceptionHandler.handle(this, ex);
        }
    }

    /**
     * Receives an entity. A Komitent becomes the customer unless it has tip 2 and
     * PzProdajaUtil.mozeFizickoLice refuses a physical person for this radna jedinica and tip, in
     * which case the choice is cleared. Any other entity clears the code and name fields but
     * leaves komitent unchanged.
     */
    public void setEntity(PzEntity entity, Component component){

        if(entity instanceof Komitent){
        	
            komitent = (Komitent)entity;
            
            if(komitent.getTip()==2 && !PzProdajaUtil.mozeFizickoLice(f.getRadnajedinica(), f.getTip())){
                komitent = null;
                nfSifraKupca.setVal("");
                nazivKupca.setVal("");
                
                JOptionPane.showMessageDialog(getParent(), "Za odabrani tip dokumenta i radne jedinice nije moguće izdati fakturu fizičkom licu!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                
                enablePodaciOFizickomLicu(false);
            }else{
                nfSifraKupca.setVal(komitent.getSfrKomitent());
                nazivKupca.setVal(komitent.getNaziv());
                
                // Foreign customers (domaciKomitent 0) switch to Bez poreza and unlock the
                // deduction choice; domestic ones switch to Sa porezom and lock it.
                if (komitent.getDomaciKomitent() == 0) {
                    panelTipDok.setSelectedValue(BEZ_POREZA);
                    panelBezP.setEnabled(true);
                } else {
                    panelTipDok.setSelectedValue(SA_POREZOM);
                    panelBezP.setEnabled(false);
                }
                
                if (komitent.getTip() == 2) {
                    enablePodaciOFizickomLicu(true);
                } else {
                    enablePodaciOFizickomLicu(false);
                }
                
                // The advance remainder is loaded for every accepted customer, whatever the
                // document tip; a failed lookup is reported and leaves the field not updated.
                ostatakA.setEnabled(true);
                jlAvans.setEnabled(true);
                try {
                    ostatakA.setVal(KomitentPrometUtility.getOstatakAvansaKupci(komitent.getSfrKomitent()));
                } catch (Exception e) {
                    PzMysqlExceptionHandler.handle(this, e);
                }
                
            }
        }else{
            nfSifraKupca.setVal("");
            nazivKupca.setVal("");
        }
    }

    /**
     * Returns an instance built by the Boolean constructor, which creates no widgets, loads no
     * settings and reads no document.
     */
    public static Object getGUIBuilderInstance(){
        return new ArhivaStampa(Boolean.FALSE);
    }

    public ArhivaStampa(Boolean initGUI){

    }

    /**
     * Archives f in one transaction on an EntityManager from PzEntityManager.getEm. Form checks
     * run before begin; any false return or exception after begin leaves the transaction active,
     * and the finally block rolls it back and closes the EntityManager, so nothing is committed.
     * Fields set on f before a failure, such as arhiviran, poruka and datArh, stay set in memory.
     */
    private boolean arhiviraj(Faktura f, PzDefaultDokumentCustomizer fakturaCustomizer) {
        EntityManager em = PzEntityManager.getEm();
        Nivelacija nivelacija = null;
        try {

            f.setArhiviran((short)1);
            f.setPoruka(jTextArea1.getArea().getText());
            f.setDatArh(new java.sql.Date(new java.util.Date().getTime()));

            // When the serviced item is not entered, its name, characteristic and serial number
            // are stored as empty strings.
            if (f.getTip().equals("FAKTURA_IZ_SERVISA") && unoseSeSredstva == false) {
                ((Fakturaservisa)f).setSredstvoNaziv("");
                ((Fakturaservisa)f).setSredstvoKarakteristika("");
                ((Fakturaservisa)f).setSredstvoFabrickiBroj("");
            }
            // Every document except interni must have a row selected in the bank-account table.
            // The account is stored as number then bank, for example account 123-45 at bank B
            // gives "123-45, B".
            if (f.izMaloprodaje() && !f.getTip().equals("FAKTURA_INTERNI_RACUN")) {
                if (tblTabela.getRowCount() < 1) {
                    JOptionPane.showMessageDialog(null, "Nije definisan nijedan tekući račun! Arhiviranje nije moguće izvršiti!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }
                Tekuciracun racun = (Tekuciracun)tblTabela.getSelectedEntity();
                if (racun == null) {
                    JOptionPane.showMessageDialog(null, "Nije izabran nijedan tekući račun! Arhiviranje nije moguće izvršiti!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }
                f.setTekuciRacun(racun.getBrRacuna() + ", " + racun.getBanka());
            } else if (!f.getTip().equals("FAKTURA_INTERNI_RACUN")) {
                if (tblTabela.getRowCount() < 1) {
                    JOptionPane.showMessageDialog(null, "Nije definisan nijedan tekući račun! Arhiviranje nije moguće izvršiti!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }
                Tekuciracun racun = (Tekuciracun)tblTabela.getSelectedEntity();
                if (racun == null) {
                    JOptionPane.showMessageDialog(null, "Nije izabran nijedan tekući račun! Arhiviranje nije moguće izvršiti!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }
                f.setTekuciRacun(racun.getBrRacuna() + ", " + racun.getBanka());
            }

            // Applies only to FAKTURA, OTPREMNICA and FAKTURA_SERVISA. A positive novcaniLimit is
            // compared with the current debt plus this document's amount from the session, taken
            // with or without tax to match saPorezom. For example, limit 100000, debt 80000 and
            // amount 25000 give 105000, which exceeds the limit; a total exactly equal to the
            // limit passes.
            if (f.getTip().equals(TipDokumentConfig.get().FAKTURA) || f.getTip().equals(TipDokumentConfig.get().OTPREMNICA)|| f.getTip().equals(TipDokumentConfig.get().FAKTURA_SERVISA)  ){

                Komitent kom = f.getKomitent();
                if (kom != null) {
                    BigDecimal limit = kom.getNovcaniLimit();
                    if (limit != null && limit.doubleValue() > 0) {

                        BigDecimal iznos;
                        if (f.getSaPorezom() == 1)
                            iznos = (BigDecimal)getSession().getParameter("iznosSaPorezom");
                        else
                            iznos = (BigDecimal)getSession().getParameter("iznosBezPoreza");

                        BigDecimal dosadasnjiDug = KomitentPrometUtility.getBigDecimalValue(KomitentPrometUtility.getUkupanDug(kom, true));
                        BigDecimal ukupanDug = dosadasnjiDug;

                        ukupanDug = iznos.add(dosadasnjiDug);

                        if (ukupanDug.compareTo(limit) == 1) {
                            JOptionPane.showMessageDialog(pnlGlavni, "Arhiviranjem ovog dokumenta bio bi premašen definisani limit za komitenta!\nArhiviranje nije moguće!", "Informacija", JOptionPane.INFORMATION_MESSAGE);

                            return false;
                        }

                    }

                    // Independently of the limit, a customer whose debt is outside the tolerance
                    // blocks archiving.
                    if (PzProdajaUtil.komitentVanTolerancije(kom)) {
                        PzSwingUtility.showInformationMessage(
                                pnlGlavni,
                                "Za komitenta [ " + kom.getSfrKomitent() + " ] " + kom.getNaziv()
                                        + " postoji dug van tolerancije duga!\nArhiviranje nije moguće!");

                        return false;
                    }
                }
            }

            // Everything from here to commit belongs to one transaction, including the location,
            // negative-invoice and fiscal-receipt dialogs shown along the way.
            em.getTransaction().begin();


            // When session parameter "snimiDokument" is set, the document is saved first within
            // the same transaction.
            if (getSession().getParameter("snimiDokument") != null) {
                PzDokumentManager.getInstance().snimiDokument(f, true, null, em);
            }

            // A tip 2 customer gets a Fizickolice built from the four form fields, persisted and
            // linked to f under f's id.
            if (f.getKomitent() != null && f.getKomitent().getTip() == 2) {
                Fizickolice lice = new Fizickolice();
                lice.setIdDok(f.getIdDok());
                lice.setImePrezime(tfImePrezime.getVal());
                lice.setAdresa(tfAdresa.getVal());
                lice.setMesto(tfMesto.getVal());
                lice.setJmbg(tfJMBG.getVal());
                em.persist(lice);
                f.setFizickolice(lice);
            }

            // The transit invoice number is required and becomes the oznaka. nadjiFakturu rejects
            // a number already used for the same tip and radna jedinica, and clears the field so
            // it can be re-entered.
            if (f.getTip().equals("FAKTURA_TRANZITA")) {
                if (tfFaktura.getVal().trim().length() > 0) {
                    f.setOznDokumenta(tfFaktura.getVal());
                } else {
                    JOptionPane.showMessageDialog(getParent(), "Nije unet broj fakture!", "Informacija ", JOptionPane.INFORMATION_MESSAGE);
                    tfFaktura.requestFocus();
                    return false;
                }
                if (nadjiFakturu(tfFaktura.getVal())) {
                    tfFaktura.setText("");
                    return false;
                }
            } else if (f.getTip().equals("FAKTURA") || f.getTip().equals("OTPREMNICA") || f.getTip().equals("PRENOSNICA_SA_KONSIGNACIJE") || f.getTip().equals("FAKTURA_IZ_SERVISA")) {
                // Invoices built from otpremnice clear zauzeto on each source otpremnica and merge
                // it, so the release commits together with the invoice.
                if(f.getZaOtpremnice()==1){
                    for(Faktura otpremnica:f.getFakturas()){
                        otpremnica.setZauzeto(null);
                        em.merge(otpremnica);
                    }
                }
            } else if (f.getTip().equals("AVANSNI_RACUN")) {
                // Advance invoices are archived with podTip AVANSNI_RACUN_KOLICINA, whatever
                // podTip they had.
                f.setPodTip("AVANSNI_RACUN_KOLICINA");
            }

            // Automatic konsignacija transfers mark each source line's indp as 1 and renumber the
            // lines from 1; for example, three lines become 1, 2 and 3 in list order.
            if (f.getTip().equals("PRENOSNICA_SA_KONSIGNACIJE")&&f.getPodTip() != null && f.getPodTip().equals("AUTOMATSKA")) {
            	
                int rbr = 0;
                for (Artikalfaktura af : f.getArtikalfakturas()) {
                	
                    Artikalfaktura original = (Artikalfaktura)em.find(Artikalfaktura.class, af.getId());
                    original.setIndp((short)1);
                    em.merge(original);
                    af.getId().setrBroj(++rbr);
                }
            }

            // Replaces the customizer passed in. kraj builds a manual-number customizer only for
            // FAKTURA and OTPREMNICA, so none is lost here.
            if (f.getTip().equals("AVANSNI_RACUN")) {
                fakturaCustomizer = PzProdajaUtil.getAvansniRacunCustomizer();
            }

            // For radna jedinica gTip "E", each line's discount is folded into its price and the
            // discount set to 0. For example, price 200 with 10 percent gives getProdCena of 180.0
            // and rabat 0.0.
            if (f.getRadnajedinica().getgTip().equals("E")){
                for(Artikalfaktura af:f.getArtikalfakturas()){
                    af.setCena(BDConverter.getProdCena(af.getCena()*(1-af.getProcRabata()/100)).doubleValue());
                    af.setProcRabata(0.0);
                    em.merge(af);
                }
            }

            // The first flag passed to createNivelacija and to the archiving overload is true when
            // levelling applies to the total quantity rather than the quantity for sale.
            if (saNivel){

                if(((String)panelTipN.getSelectedValue()).equals(UKUPNA_KOLICINA)){
                    nivelacija = PzEntityUtil.createNivelacija(f, true, true, em);
                }
                else{
                    nivelacija = PzEntityUtil.createNivelacija(f, false, true, em);
                }
              
                arhiviraj(nivelacija, ((String)panelTipN.getSelectedValue()).equals(UKUPNA_KOLICINA), em);
            }

            // A false result from the stock update ends archiving; the finally block rolls back
            // everything done so far.
            if (!PzProdajaUtil.updateStanjeArhiviranje(f, em))
                return false;

            // For radna jedinica tip "G", the planned value is the sum of each line's PLANSKA_CENA
            // times its quantity. For example, 10.5 × 3 plus 4 × 2.5 gives 41.5, which is added to
            // f as PLANSKA_VREDNOST.
            if (f.getRadnajedinica().getTip().equals("G")){
                BigDecimal planskaVrednost = new BigDecimal("0.00");
                for(Artikalfaktura af:f.getArtikalfakturas()){
                    Artikalfakturaparameter afp = af.getArtikalfakturaparameter("PLANSKA_CENA");
                    planskaVrednost = planskaVrednost.add(new BigDecimal(afp.getValue()).multiply(BDConverter.getKolicina(af.getKolicina())));
                }
                Fakturaparameter fp = new Fakturaparameter(f.getIdDok(),"PLANSKA_VREDNOST",planskaVrednost.toString(),"");
                f.addFakturaparameter(fp);
            }

            // For a FAKTURA with the otpremnica-racun podtip, or an OTPREMNICA, whose customer has
            // any parameter with LOKACIJA in its id, the user picks a delivery location. A chosen
            // location is persisted as LOKACIJA_KOMITENTA, and no choice adds nothing.
            if((f.getTip().equals("FAKTURA") && f.getPodTip().equals(TipDokumentConfig.get().PODTIP_FAKTURA_OTPREMNICA_RACUN))||f.getTip().equals(TipDokumentConfig.get().OTPREMNICA)){ 
                Query q = null;
                String upit = "SELECT p FROM Komitentparameter p where p.id.sfrKomitent=:sfrKomitent and p.id.idParameter LIKE '%LOKACIJA%' ";
                q = em.createQuery(upit);
                q.setParameter("sfrKomitent", f.getKomitent().getSfrKomitent());
                Vector<PzEntity> data = (Vector<PzEntity>)q.getResultList();
                if (data.size() > 0) {
                    String lokacija = null;
                    getSession().putParameter("komitent", f.getKomitent());
                    getSession().putParameter("arhiva", true);
                    getSession().putParameter("parameter", LOKACIJA);
                    showDialog(PzDialogLokacije.class);
                    getSession().putParameter("arhiva", null);
                    lokacija = (String)getSession().getParameter(LOKACIJA);
                    if(lokacija!=null){
                        Fakturaparameter p = new Fakturaparameter(f.getIdDok(), "LOKACIJA_KOMITENTA", lokacija, "Mesto isporuke robe");
                        em.persist(p);
                        f.addFakturaparameter(p);
                    }
                }
            }

            // A profaktura copies each of the four DOD_TROS_* parameters that exist on its
            // original onto itself.
            if(f.getTip().equals(TipDokumentConfig.get().PROFAKTURA)&&f.getOriginal()!=null){
                Faktura original = (Faktura)em.find(Faktura.class, f.getOriginal().getIdDok());
                
                Fakturaparameter fTrosak = original.getFakturaparameter(original.getIdDok(), "DOD_TROS_NAZIV");
                if(fTrosak != null){
                    Fakturaparameter pTrosak = new Fakturaparameter(f.getIdDok(), "DOD_TROS_NAZIV", fTrosak.getValue(), "");
                    em.persist(pTrosak);
                    f.getFakturaparameters().add(pTrosak);
                }
                
                Fakturaparameter fTrosakIznos = original.getFakturaparameter(original.getIdDok(), "DOD_TROS_IZNOS");
                if(fTrosakIznos != null){
                    Fakturaparameter pTrosakIznos = new Fakturaparameter(f.getIdDok(), "DOD_TROS_IZNOS", fTrosakIznos.getValue(), "");
                    em.persist(pTrosakIznos);
                    f.getFakturaparameters().add(pTrosakIznos);
                }
                
                Fakturaparameter fTrosakTg = original.getFakturaparameter(original.getIdDok(), "DOD_TROS_TG");
                if(fTrosakTg != null){
                    Fakturaparameter pTrosakTg = new Fakturaparameter(f.getIdDok(), "DOD_TROS_TG", fTrosakTg.getValue(), "");
                    em.persist(pTrosakTg);
                    f.getFakturaparameters().add(pTrosakTg);
                }
                
                Fakturaparameter fTrosakTgIznos = original.getFakturaparameter(original.getIdDok(), "DOD_TROS_TG_IZNOS");
                if(fTrosakTgIznos != null){
                    Fakturaparameter pTrosakTgIznos = new Fakturaparameter(f.getIdDok(), "DOD_TROS_TG_IZNOS", fTrosakTgIznos.getValue(), "");
                    em.persist(pTrosakTgIznos);
                    f.getFakturaparameters().add(pTrosakTgIznos);
                }

            }
            
            // The actual archiving, applying the manual-number or advance customizer when one is
            // set.
            PzDokumentManager.getInstance().arhivirajDokument(f, true, fakturaCustomizer, em);

            // For a negative amount, the user may request a confirmation text. storno is set to 1
            // only while the standard message is generated and is then reset, so the flag shapes
            // only the stored minusnaPotvrda text.
            if (f.getIznos().doubleValue() < 0) {
                int rez = PzSwingUtility.daNeDijalog(this, "Program je detektovao minusnu fakturu. Da li želite da štampate potvrdu?", "Informacija", null, false);
                if (rez == 0) {
                    f.setStorno(1);
                    String text = PzPorukeManager.getStandardnaPoruka(f);
                    f.setMinusnaPotvrda(text);
                    f.setStorno(0);
                }
            }

            // Runs after arhivirajDokument, so each advance payment gets the oznaka f holds after
            // archiving and is archived in the same transaction. One parameter then records that
            // the invoice was closed with advances.
            if (uplataList != null && uplataList.size() != 0) {
                    for (int i = 0; i < uplataList.size(); i++) {
                        uplataList.get(i).setOznDokumenta(f.getOznDokumenta());
                        PzDokumentManager.getInstance().arhivirajDokument(uplataList.get(i), true, null, em);
                    }

                    Fakturaparameter fakP = new Fakturaparameter(f.getIdDok(), PzProdajaUtil.ZATVARANJE_FAKTURE_AVANSOM_DISCRIMINATOR, "true", "Zatvaranje fakture avansom");
                    em.persist(fakP);
            }

            // The exemption code chosen in kraj is stored as a document parameter.
            if(taxExemption != null){
                Fakturaparameter fakP = new Fakturaparameter(f.getIdDok(), "TAX_EXEMPTION", taxExemption, "Poresko oslobodjenje");
                em.persist(fakP);
                f.addFakturaparameter(fakP);
            }

            // The fiscal receipt and the e-invoice upload run before commit with the same
            // EntityManager, so an exception from either one rolls back the whole archiving.
            stampajFiskalni(f, em);
            posaljiEFakturu(f, uplataList, em);
            em.getTransaction().commit();

            // Reports are shown only after a successful commit, first for f and then for the
            // levelling, if one was created.
            PzReportManager.createAndShowReport(this, f);
            if (nivelacija != null){
                PzReportManager.createAndShowReport(this, nivelacija);
            }

            // When opened from PodaciOServisiranomSredstvu, that parent is closed as well and
            // "arhiviran" is set to the String "1".
            if (getParent().getClass().equals(PodaciOServisiranomSredstvu.class)) {
                ((PodaciOServisiranomSredstvu) getParent()).dispose();
                getSession().putParameter("arhiviran", "1");
                
            }

        } catch (Exception e) {
            // Rolls back, reports the error and returns false.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }

            PzMysqlExceptionHandler.handle(this, e);
            return false;
        } finally {
            // Rolls back any transaction still active after an early return after begin, then
            // always closes the EntityManager.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }

        return true;
    }

    /**
     * Arhivira nivelaciju.
     */
    private void arhiviraj(Nivelacija nivel, boolean naUkupnuKolicinu, EntityManager em) throws Exception {

        // A null levelling is ignored, and one without lines shows an error and archives nothing.
        if(nivel == null)
            return;

        if(nivel.getArtikalnivelacijas().size()==0){
            PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Nivelacija ne moze da se napravi jer cena nije promenjena");
            nivel = null;
        }else{
            // For levelling on the total quantity, each item's Stanje in the levelling's radna
            // jedinica takes the new price. em.find returns a managed Stanje, so the change is
            // written when the transaction commits.
            if(naUkupnuKolicinu){
                for (Artikalnivelacija arniv : nivel.getArtikalnivelacijas()) {
                    StanjePK stanjePk = new StanjePK(arniv.getId().getSfrProizvod(), nivel.getRadnajedinica());
                    Stanje s = (Stanje)em.find(Stanje.class, stanjePk);
                    s.setProdCena(arniv.getCenaNova());
                }
            }
            PzDokumentManager.getInstance().arhivirajDokument(nivel, true, null, em);

        }

    }

    /**
     * Returns true, and shows a notice, when a Faktura with this oznaka, f's tip and f's radna
     * jedinica already exists. It uses its own EntityManager from getEm, closed in finally.
     */
    public boolean nadjiFakturu(String id) {
        boolean nadjen = false;
        EntityManager em = PzEntityManager.getEm();
        try {
            Query q = em.createQuery("SELECT f from Faktura f WHERE f.oznDokumenta=:id and f.tip=:tip AND  f.radnajedinica=:rj");
            q.setParameter("id", tfFaktura.getVal());
            q.setParameter("tip", f.getTip());
            q.setParameter("rj", f.getRadnajedinica());
            Vector<PzEntity> data = (Vector<PzEntity>)q.getResultList();
            if (data.size() != 0) {
                nadjen = true;
                JOptionPane.showMessageDialog(getParent(), "Broj fakture " + id + " vec postoji", "Informacija ", JOptionPane.INFORMATION_MESSAGE);
            }
        } finally {
            em.close();
        }

        return nadjen;
    }

    /**
     * Offered only for retail FAKTURA or interni documents when a KASA_SERVICE is registered.
     * After the user says yes, the service receives the document, the open EntityManager and this
     * dialog in its parameter map.
     */
    private void stampajFiskalni(Faktura f, EntityManager em) throws Exception {
        if ((f.getTip().equals(TipDokumentConfig.get().FAKTURA) || f.getTip().equals(TipDokumentConfig.get().FAKTURA_INTERNI_RACUN)) && f.getRadnajedinica() != null && f.izMaloprodaje()) {
            PzGenericService kasa = PzApplication.getApplication().getGenericServiceRegistry().getService("KASA_SERVICE");

            if (kasa != null) {
                if (PzSwingUtility.daNeDijalog(this, "Da li želite da izdate fiskalni račun uz fakturu?", "Izdavanje fiskalnog računa", null, false) == JOptionPane.YES_OPTION) {
                    Map<Object, Object> params = new HashMap<Object, Object>();
                    params.put("DOKUMENT", f);
                    params.put("EntityManager", em);
                    params.put("DIALOG_PARENT", this);
                    kasa.run(params);
                }
            }
        }
    }

    /**
     * Runs only when EFAKTURA is on and the box is selected. It sets the static switches
     * FakturaRF.AVANS and PzReportManager.GENERATE_ONLY before generating the report, then uploads
     * advances with uploadAdvance and other documents with uploadInvoice. The returned EDokument
     * is merged so it commits with the invoice, and the status dialog is hidden even on failure.
     */
    private void posaljiEFakturu(Faktura f, List<Uplata> uplataList2, EntityManager em) throws Exception {
        if (PzParameter.getBoolean("EFAKTURA", false)) {
            PzWorkerDialog.showStatus("Slanje E-Fakture u toku, molim\u043e sačekajte", this);

            try {
                if (cbEfaktura.isSelected()) {
                    if (uplataList2 != null && uplataList2.size() > 0) {
                        FakturaRF.AVANS = uplataList2;
                    }
                    PzReportManager.GENERATE_ONLY = true;
                    PzReportManager.createAndShowReport(this, f);
                    EDokument ef = null;
                    EDokumentTransport t = EDokumentTransport.createTransport();

                        if (TipDokumentConfig.get().AVANSNI_RACUN.equals(f.getTip())) {
                           ef = t.uploadAdvance(f);
                        } else {
                          ef = t.uploadInvoice(f, uplataList2, eAttachments);
                        }
                        
                    em.merge(ef);
                }
            } finally {
                PzWorkerDialog.hideStatus();
            }
        }
    }

    /**
     * Lazily builds the bank-account panel; getJPanelAvans adds it to pnlGlavni.
     */
    private PzPanel getJPanel1() throws Exception {
        if (panelTabela == null) {
            panelTabela = new PzPanel();
            panelTabela.setOpaque(false);
            GridBagLayout jPanel1Layout2 = new GridBagLayout();
            jPanel1Layout2.rowWeights = new double[] {0.1};
            jPanel1Layout2.rowHeights = new int[] {7};
            jPanel1Layout2.columnWeights = new double[] {0.1};
            jPanel1Layout2.columnWidths = new int[] {7};
            panelTabela.setLayout(jPanel1Layout2);
            panelTabela.setPreferredSize(new java.awt.Dimension(10, 10));
            panelTabela.setBorder(BorderFactory.createTitledBorder("Tekući računi"));
            panelTabela.add(getPlTabela(),
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }
        return panelTabela;
    }

    /**
     * For interni receipts the panel stays empty with no table, matching arhiviraj, which reads no
     * account for them.
     */
    private PzPanel getPlTabela() throws Exception {
        if (plTabela == null) {
            plTabela = new PzPanel();
            plTabela.setOpaque(false);
            BorderLayout jPanel1Layout = new BorderLayout();
            plTabela.setLayout(jPanel1Layout);
            if (!f.getTip().equals("FAKTURA_INTERNI_RACUN")) {
                plTabela.add(getScTabela(), BorderLayout.CENTER);
            }
        }
        return plTabela;
    }

    /**
     * Lists the firm's bank accounts with the Podrazumevani column hidden. It preselects the first
     * row, in view order, whose first model column reads 1, so arhiviraj finds a selected account
     * without a click.
     */
    private JScrollPane getScTabela() throws Exception {
        if (scTabela == null) {
            scTabela = new JScrollPane();
            scTabela.setOpaque(false);
            scTabela.setBackground(new Color(211, 242, 210));
            List<Tekuciracun> data = PzFirma.getFirma().getTekuciracuns();
            tblTabela = new PzTable(data, Tekuciracun.class);
            tblTabela.hideColumnByName("Podrazumevani");
            if (tblTabela.getDataSize() > 0) {
                int index = -1;
                for (int i = 0; i < tblTabela.getDataSize(); i++) {
                    index = Integer.parseInt(tblTabela.getModel().getValueAt(tblTabela.convertRowIndexToModel(i), 0).toString());
                    if (index == 1) {
                        index = i;
                        break;
                    }
                }
                tblTabela.setRowSelectionInterval(index, index);
            }

            scTabela.setViewportView(tblTabela);
        }
        return scTabela;
    }

    /**
     * Builds the tax, deduction and levelling groups. Their listeners lock the dependent group: Sa
     * porezom locks panelBezP, and Bez nivelacije locks panelTipN.
     */
    private PzPanel getJPanelRB() {
        if (panelRBs == null) {
            panelRBs = new PzPanel();
            panelRBs.setOpaque(false);
            GridBagLayout panelRBsLayout = new GridBagLayout();
            panelRBsLayout.rowWeights = new double[] {0.1};
            panelRBsLayout.rowHeights = new int[] {7};
            panelRBsLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
            panelRBsLayout.columnWidths = new int[] {240, 240, 240, 7};
            panelRBs.setLayout(panelRBsLayout);
            GridBagLayout jPanel2Layout =
                new GridBagLayout();
            jPanel2Layout.rowWeights =
                new double[] {0.1, 0.1, 0.1, 0.1};
            jPanel2Layout.rowHeights =
                new int[] {7, 7, 7, 7};
            jPanel2Layout.columnWeights =
                new double[] {0.0, 0.0, 0.0, 0.1};
            jPanel2Layout.columnWidths =
                new int[] {230, 230, 230, 7};
            {
                // These literal labels equal SA_POREZOM and BEZ_POREZA, which every comparison on
                // this group relies on.
                panelTipDok = new PzRadioGroup(new String[] { "Sa porezom", "Bez poreza" });
                panelTipDok.setOpaque(false);
                BoxLayout panelTipDokLayout = new BoxLayout(panelTipDok, BoxLayout.Y_AXIS);
                panelTipDok.setLayout(panelTipDokLayout);
                panelRBs.add(panelTipDok,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

                panelTipDok.setBorder(BorderFactory.createTitledBorder("Tip dokumenta"));
                panelTipDok.setSelectedValue(SA_POREZOM);
                panelTipDok.addRadioGroupListener(new PzRadioGroupListener() {
                    public void selectionChanged(PzRadioGroupEvent evt) {
                        if (evt.getValue().equals(SA_POREZOM)) {
                            panelBezP.setEnabled(false);
                        } else {
                            panelBezP.setEnabled(true);
                        }

                    }
                });
            }
            {
                panelBezP = new PzRadioGroup(new String[] { SA_PRAVOM, BEZ_PRAVA });
                BoxLayout panelBezPLayout = new BoxLayout(panelBezP, BoxLayout.Y_AXIS);
                panelBezP.setLayout(panelBezPLayout);
                panelRBs.add(panelBezP,
                    new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                panelBezP.setBorder(BorderFactory.createTitledBorder("Bez poreza"));
                panelBezP.setSelectedValue(SA_PRAVOM);
                panelBezP.setEnabled(false);
                panelBezP.setOpaque(false);
            }
            {
                panelNivelacija = new PzRadioGroup(new String[] { SA_NIVELACIJOM, BEZ_NIVELACIJE });
                BoxLayout panelNivelacijaLayout = new BoxLayout(panelNivelacija, BoxLayout.Y_AXIS);
                panelNivelacija.setLayout(panelNivelacijaLayout);
                panelRBs.add(panelNivelacija, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
                        0, 0));
                panelNivelacija.setBorder(BorderFactory.createTitledBorder("Nivelacija"));
                panelNivelacija.setSelectedValue(SA_NIVELACIJOM);
                panelNivelacija.setOpaque(false);
                panelNivelacija.addRadioGroupListener(new PzRadioGroupListener() {
                    public void selectionChanged(PzRadioGroupEvent evt) {
                        if (evt.getValue().equals(BEZ_NIVELACIJE)) {
                            panelTipN.setEnabled(false);
                        } else {
                            panelTipN.setEnabled(true);
                        }

                    }
                });
            }
            {
                panelTipN = new PzRadioGroup(new String[] { UKUPNA_KOLICINA, KOLICINA_ZA_PRODAJU });
                BoxLayout panelTipNLayout = new BoxLayout(panelTipN, BoxLayout.Y_AXIS);
                panelTipN.setLayout(panelTipNLayout);
                panelRBs.add(panelTipN, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
                        0, 0));
                panelTipN.setBorder(BorderFactory.createTitledBorder("Tip nivelacije"));
                panelTipN.setSelectedValue(KOLICINA_ZA_PRODAJU);
                panelTipN.setOpaque(false);
            }

            // For radna jedinica tip "G" with DVOJNO_KNJIGOVODSTVO "true", the default, both
            // levelling groups are locked. enableFromProperties then skips them and potvrdi sets
            // saNivel false.
            if (f.getRadnajedinica().getTip().equals("G")
                            && PzParameter.getParameterValue("DVOJNO_KNJIGOVODSTVO", "true").equals("true")) {
                panelNivelacija.setEnabled(false);
                panelTipN.setEnabled(false);
            }
        }
        return panelRBs;
    }

    /**
     * Builds the three date fields in one row; promet and valuta share the same verifier.
     */
    private PzPanel getJPanelDatumi() {
        if (panelDatumi == null) {
            panelDatumi = new PzPanel();
            panelDatumi.setOpaque(false);
            GridBagLayout panelDatumiLayout = new GridBagLayout();
            panelDatumiLayout.rowWeights = new double[] {0.0};
            panelDatumiLayout.rowHeights = new int[] {25};
            panelDatumiLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
            panelDatumiLayout.columnWidths = new int[] {120, 200, 113, 200, 0, 200};
            panelDatumi.setLayout(panelDatumiLayout);
            GridBagLayout jPanel2Layout1 =
                new GridBagLayout();
            jPanel2Layout1.rowWeights =
                new double[] {0.1};
            jPanel2Layout1.rowHeights =
                new int[] {7};
            jPanel2Layout1.columnWeights =
                new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
            jPanel2Layout1.columnWidths =
                new int[] {120, 160, 171, 160, 160, 160};
            {
                lblDatumIzrade = new JLabel();
                panelDatumi.add(lblDatumIzrade, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5),
                        0, 0));
                lblDatumIzrade.setText("Datum izrade");
            }
            {
                dfDatumIzrade = new PzDateField();
                panelDatumi.add(dfDatumIzrade, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0,
                                1, 50), 0, 0));
                dfDatumIzrade.setFont(new java.awt.Font("Tahoma", 0, 14));
                dfDatumIzrade.setPreferredSize(new java.awt.Dimension(80, 25));
            }
            {
                lblDatumPrometa = new JLabel();
                panelDatumi.add(lblDatumPrometa, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5),
                        0, 0));
                lblDatumPrometa.setText("Datum prometa");
            }
            {
                dfDatumPrometa = new PzDateField();
                panelDatumi.add(dfDatumPrometa, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0,
                                1, 50), 0, 0));
                dfDatumPrometa.setFont(new java.awt.Font("Tahoma", 0, 14));
                dfDatumPrometa.setPreferredSize(new java.awt.Dimension(80, 25));
                dfDatumPrometa.setInputVerifier(getInputVerifier());
            }
            {
                jLabel1 = new JLabel();
                panelDatumi.add(jLabel1, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5),
                        0, 0));
                jLabel1.setText("Datum valute");
            }
            {
                dfDatumValute = new PzDateField();
                panelDatumi.add(dfDatumValute, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0,
                                1, 50), 0, 0));
                dfDatumValute.setFont(new java.awt.Font("Tahoma", 0, 14));
                dfDatumValute.setPreferredSize(new java.awt.Dimension(80, 25));
                dfDatumValute.setInputVerifier(getInputVerifier());
            }
        }
        return panelDatumi;
    }

    /**
     * Starts disabled; the potvrdi step enables it only when the remaining advance is non-zero,
     * and pressing it sends the "avans" command.
     */
    private PzButton getBtnAvans() {
        if(btnAvans==null){
            btnAvans = new PzButton();
            btnAvans.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
            btnAvans.setPreferredSize(new java.awt.Dimension(115, 55));
            btnAvans.setEnabled(false);
            btnAvans.setName("btnAvans");
            btnAvans.setActionCommand("avans");
            btnAvans.addActionListener(this);
        }
        return btnAvans;
    }

    /**
     * Builds the advance panel. It also adds the bank-account panel to pnlGlavni, so it must run
     * exactly once, through getJPanel2.
     */
    private PzPanel getJPanelAvans() throws Exception {
        if (panelAvans == null) {
            panelAvans = new PzPanel();
            panelAvans.setOpaque(false);
            GridBagLayout panelAvansLayout1 =
                new GridBagLayout();
            panelAvansLayout1.rowWeights =
                new double[] {0.0, 0.1};
            panelAvansLayout1.rowHeights =
                new int[] {25, 7};
            panelAvansLayout1.columnWeights =
                new double[] {0.0, 0.0, 0.1};
            panelAvansLayout1.columnWidths =
                new int[] {124, 168, 7};
            panelAvans.setLayout(panelAvansLayout1);
            panelAvans.setBorder(BorderFactory.createTitledBorder(""));
            {
                GridBagLayout panelAvansLayout =
                    new GridBagLayout();
                panelAvansLayout.rowWeights =
                    new double[] {0.0, 0.1};
                panelAvansLayout.rowHeights =
                    new int[] {25, 7};
                panelAvansLayout.columnWeights =
                    new double[] {0.0, 0.0, 0.0, 0.1};
                panelAvansLayout.columnWidths =
                    new int[] {284, 188, 183, 20};
            }
            {
                jlAvans = new JLabel();
                panelAvans.add(jlAvans, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5),
                        0, 0));
                jlAvans.setText("Ostatak avansa");
                jlAvans.setPreferredSize(new java.awt.Dimension(90, 25));
                jlAvans.setHorizontalAlignment(SwingConstants.RIGHT);
                jlAvans.setEnabled(false);
            }
            {
                ostatakA = new PzDoubleField();
                panelAvans.add(ostatakA, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 1, 0), 0, 0));
            }

            panelAvans.add(getBtnAvans(),
                new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.VERTICAL, new Insets(0, 0, 1, 0), 0, 0));

            pnlGlavni.add(getJPanel1(),
                new GridBagConstraints(0, 6, 4, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                        GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));

            ostatakA.setFont(new java.awt.Font("Tahoma", 0, 14));
            ostatakA.setPreferredSize(new java.awt.Dimension(115, 25));
            ostatakA.setEnabled(false);

        }
        return panelAvans;
    }

    /**
     * Builds the shipping, commercialist, transit-number and based-on-otpremnica fields, all
     * disabled until setEnabledComponents or the title listener enables them.
     */
    private JPanel getJPanel2() throws Exception {
        if (panelOtpremnica == null) {
            panelOtpremnica = new PzPanel();
            panelOtpremnica.setOpaque(false);
            GridBagLayout jPanel2Layout2 =
                new GridBagLayout();
            jPanel2Layout2.rowWeights =
                new double[] {0.0, 0.0, 0.0, 0.0};
            jPanel2Layout2.rowHeights =
                new int[] {25, 25, 25, 25};
            jPanel2Layout2.columnWeights =
                new double[] {0.0, 0.1};
            jPanel2Layout2.columnWidths =
                new int[] {120, 7};
            panelOtpremnica.setLayout(jPanel2Layout2);
            panelOtpremnica.setBorder(BorderFactory.createTitledBorder(""));
            {
                lblNacinOtpreme = new JLabel();
                panelOtpremnica.add(lblNacinOtpreme, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5),
                        0, 0));
                lblNacinOtpreme.setText("Način otpreme");
                lblNacinOtpreme.setEnabled(false);
            }
            {
                lblSifraKomercijaliste = new JLabel();
                panelOtpremnica.add(lblSifraKomercijaliste, new GridBagConstraints(0, 1, 1, 1, 0.0,
                        0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 5), 0, 0));
                lblSifraKomercijaliste.setText("Šifra komercijaliste");
                lblSifraKomercijaliste.setEnabled(false);
            }
            {
                tfNacinOtpreme = new PzTextField();

                tfNacinOtpreme.setMaxLength(50);
                // Starts with the shipping method last saved by sacuvaj.
                tfNacinOtpreme.setVal(props.getProperty("NACIN_OTPREME"));
                panelOtpremnica.add(tfNacinOtpreme, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0,
                                1, 0), 0, 0));
                tfNacinOtpreme.setFont(new java.awt.Font("Tahoma", 0, 14));
                tfNacinOtpreme.setPreferredSize(new java.awt.Dimension(6, 25));
                tfNacinOtpreme.setEnabled(false);
            }
            {
                tfSifraKomercijaliste = new PzTextField();

                tfSifraKomercijaliste.setMaxLength(20);
                panelOtpremnica.add(tfSifraKomercijaliste, new GridBagConstraints(1, 1, 1, 1, 0.0,
                        0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                // Adds the advance panel to pnlGlavni while this panel is being built.
                pnlGlavni.add(getJPanelAvans(),
                    new GridBagConstraints(4, 5, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(2, 0, 2, 7), 0, 0));

                tfSifraKomercijaliste.setPreferredSize(new java.awt.Dimension(128, 25));
                tfSifraKomercijaliste.setEnabled(false);
            }
            {
                lblFaktura = new JLabel();
                panelOtpremnica.add(lblFaktura, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5),
                        0, 0));
                lblFaktura.setText("Broj fakture");
                lblFaktura.setEnabled(false);
            }
            {
                lblOtpremnica = new JLabel();
                panelOtpremnica.add(lblOtpremnica, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5),
                        0, 0));
                lblOtpremnica.setText("Na bazi otpremnice");
                lblOtpremnica.setEnabled(false);
            }
            {
                tfFaktura = new PzTextField();
                panelOtpremnica.add(tfFaktura, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 1, 0), 0, 0));
                tfFaktura.setFont(new java.awt.Font("Tahoma", 0, 14));
                tfFaktura.setPreferredSize(new java.awt.Dimension(6, 25));
                tfFaktura.setEnabled(false);
                tfFaktura.setVerifyInput(true);
                tfFaktura.setMaxLength(15);
            }
            {
                tfOtpremnica = new PzTextField();
                panelOtpremnica.add(tfOtpremnica, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0,
                                1, 0), 0, 0));
                tfOtpremnica.setFont(new java.awt.Font("Tahoma", 0, 14));
                tfOtpremnica.setPreferredSize(new java.awt.Dimension(6, 25));
                tfOtpremnica.setEnabled(false);
            }
        }
        return panelOtpremnica;
    }

    /**
     * Builds the goods-handover and ID-card fields, prefilled from the saved settings and disabled
     * until the document type or the Racun-otpremnica title enables them.
     */
    private JPanel getJPanel3() {
        if (panelRoba == null) {
            panelRoba = new PzPanel();
            panelRoba.setOpaque(false);
            GridBagLayout jPanel3Layout =
                new GridBagLayout();
            jPanel3Layout.rowWeights =
                new double[] {0.0, 0.0, 0.0, 0.1};
            jPanel3Layout.rowHeights =
                new int[] {25, 25, 25, 7};
            jPanel3Layout.columnWeights =
                new double[] {0.0, 0.1};
            jPanel3Layout.columnWidths =
                new int[] {120, 7};
            panelRoba.setLayout(jPanel3Layout);
            panelRoba.setBorder(BorderFactory.createTitledBorder(""));
            {
                lblRobuIzdao = new JLabel();
                panelRoba.add(lblRobuIzdao, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5),
                        0, 0));
                lblRobuIzdao.setText("Robu izdao");
                lblRobuIzdao.setEnabled(false);
            }
            {
                tfRobuIzdao = new PzTextField();
                tfRobuIzdao.setMaxLength(30);
                panelRoba.add(tfRobuIzdao, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0,
                                1, 0), 0, 0));
                tfRobuIzdao.setFont(new java.awt.Font("Tahoma", 0, 14));
                tfRobuIzdao.setPreferredSize(new java.awt.Dimension(6, 25));
                tfRobuIzdao.setEnabled(false);
                tfRobuIzdao.setVal(props.getProperty("ROBU_IZDAO"));
            }
            {
                lblRobuPrimio = new JLabel();
                panelRoba.add(lblRobuPrimio, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5),
                        0, 0));

                // Adds the radio-group row to pnlGlavni while this panel is being built; that row
                // is the only place panelTipDok and the other groups are created.
                pnlGlavni.add(getJPanelRB(),
                    new GridBagConstraints(0, 2, 7, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

                lblRobuPrimio.setText("Robu primio");
                lblRobuPrimio.setEnabled(false);
            }
            {
                tfRobuPrimio = new PzTextField();
                tfRobuPrimio.setMaxLength(30);
                panelRoba.add(tfRobuPrimio, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0,
                                1, 0), 0, 0));
                tfRobuPrimio.setFont(new java.awt.Font("Tahoma", 0, 14));
                tfRobuPrimio.setPreferredSize(new java.awt.Dimension(6, 25));
                tfRobuPrimio.setEnabled(false);
                tfRobuPrimio.setVal(props.getProperty("ROBU_PRIMIO"));
            }
            {
                lblLicnaKarta = new JLabel();
                panelRoba.add(lblLicnaKarta, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5),
                        0, 0));
                lblLicnaKarta.setText("Lična karta");
                lblLicnaKarta.setEnabled(false);
            }
            {
                tfLicnaKarta = new PzTextField();
                tfLicnaKarta.setMaxLength(30);
                panelRoba.add(tfLicnaKarta, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 1, 0), 0, 0));
                tfLicnaKarta.setPreferredSize(new java.awt.Dimension(80, 25));
                tfLicnaKarta.setFont(new java.awt.Font("Tahoma", 0, 14));
                tfLicnaKarta.setEnabled(false);
                tfLicnaKarta.setVal(props.getProperty("LICNA_KARTA"));
            }
        }
        return panelRoba;
    }

    /**
     * The text area starts locked. The potvrdi step fills it with the standard message and makes
     * it editable, and arhiviraj stores its text as the document's poruka.
     */
    private PzTextAreaPanel getJTextArea1() {
        if (jTextArea1 == null) {
            jTextArea1 = new PzTextAreaPanel();
            jTextArea1.setBorder(BorderFactory.createTitledBorder("Uslovi prodaje"));
            jTextArea1.setEnabled(false);
            jTextArea1.setBorder(BorderFactory.createTitledBorder(""));
            jTextArea1.setFocusable(false);
            getJTextArea1().getArea().setEditable(false);
            getJTextArea1().getArea().setFocusable(false);
        }
        return jTextArea1;
    }
}
