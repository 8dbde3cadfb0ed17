/*
 * Runs a dialog for editing the item rows (Artikalfaktura) of one Faktura `f` held in the "RJ"
 * Radnajedinica of that document. The constructors take `f` from the session or from a parameter,
 * and choose the table id and dialog id from `f.getTip()`. Next, `initGUI` builds the header
 * fields, the toolbar and the table, and `postInit` fills them from `f` and its Komitent. Every
 * toolbar icon reports to `actionPerformed`, which passes `f` and the table to child dialogs
 * through session parameters. After a child dialog changes the items, `actionPerformed` recomputes
 * the totals with `setVrednostPorez` and refreshes the parent's table. For three document types
 * the table shows available stock, read from `Stanjeartikal` into `mapaKolicina`; on close the two
 * on-screen totals are written back to the stored Faktura unless it is archived.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.application.Application;

import rs.evvinor.analitike.util.AnalitikaUtil;
import rs.evvinor.calculator.Calc;
import rs.evvinor.core.PzApplication;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturaparameter;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe;
import rs.evvinor.prodaja.gui.propustenaProdaja.PrenosUFakturu;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.reports.PzDataSource;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.util.KomitentPrometUtility;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextArea;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.util.RabatnaPolitikaManager;

/**
 * Dialog class that is also the ActionListener of every toolbar icon, so all commands arrive in
 * `actionPerformed` as PzButton sources carrying their action command strings.
 */
public class IzradaFaktureIzRJ extends PzDialog
{
   private static final long serialVersionUID = 282123134642127545L;
   private PzPanel pnlTable;
   private JScrollPane scrpTable;
   private PzStatusBar statusBar;
   /**
    * Fixed caption in the status bar; the item count itself goes into `brStavki`.
    */
   private final JLabel jlStatusBar = new JLabel();
   /**
    * Shows the table's row count as text. `setVrednostPorez` reads it back, and the value "0"
    * means the grid was last rendered with no rows.
    */
   private final JLabel brStavki = new JLabel();
   private PzToolBarIcon icnIspravkaUnetihPodataka;
   private PzToolBarIcon icnOrijentacionaRazlika;
   private PzToolBarIcon icnProdajaKupcu;
   private PzToolBarIcon icnKarticaArtikla;
   private PzToolBarIcon icnAmbalaza;
   private PzToolBarIcon icnBrisanjeReda;
   private PzToolBarIcon icnUnosPodatakaORobi;
   private PzToolBarIcon icnUzmiProfakturu;
   private PzToolBarIcon icnUzmiFakturu;
   private PzToolBarIcon icnDigitron;
   private PzToolBarIcon icnGeneralnoPovecanjeCena;
   private PzToolBarIcon icnGeneralniRabat;
   private PzToolBarIcon icnTezinaNaDokumentu;
   private PzToolBarIcon icnPodeliSaKursom;
   private PzToolBarIcon icnProbnoListanje;
   private PzToolBarIcon icnArhivaIStampa;
   private PzToolBarIcon icnPrenesiUFakturu;
   private PzTextArea areaOpisKom;
   private JScrollPane spOpisKom;
   private PzDoubleField dfDodatniTrosak;
   private JLabel lblDodatniTrosak;
   private JEditorPane epNapomena;
   private JScrollPane scpNapomena;
   private PzDoubleField limit;
   private JLabel jLabelLimit;
   private PzToolBarIcon icnOsveziRaspolozivuKolicinu;
   private JLabel lblKupac;
   private JLabel lblIznosBezPoreza;
   private JLabel lblDatumValute;
   private JLabel lblDatumPrometa;
   private JLabel lblDatumIzrade;
   private PzPanel pnlLabele;
   private JToolBar toolbar;
   private PzDoubleField van;
   private PzPanel panelContent;
   private PzDoubleField dug;
   private PzTextField pib;
   private JLabel jLabel1;
   private PzDoubleField dfIznosSaPorezom;
   private JLabel lblIznosSaPorezom;
   private JLabel lblVanValute;
   private JLabel lblDugKupca;
   private PzDoubleField dfIznosBezPoreza;
   private PzDateField dfDatumValute;
   private PzDateField dfDatumPrometa;
   private PzDateField dfDatumIzrade;
   private PzTextField txtfKupac;
   private PzTable tblRJ;
   /**
    * The document being edited. Child dialogs reach the same object through the session keys
    * "faktura" and "TRENUTNI_DOKUMENT". `thisWindowClosing` replaces it with a freshly loaded
    * instance.
    */
   private Faktura f;
   /**
    * Table id chosen by the constructors from the document type. Only the custom-filter tables in
    * `initializeTable` pass it to `setId`, and each of their three types sets it.
    */
   private String tableID = "";
   /**
    * Maps a product code to its available quantity (`kolicina` minus `alocKolicina`) in f's
    * Radnajedinica. It stays null until the first `getMapaKolicina` call. Later calls either
    * rebuild it or only add missing products. After a row delete, `osveziKolicinuArtiklaUMapi`
    * updates one entry.
    */
   HashMap<String, BigDecimal> mapaKolicina;
   private PzToolBarIcon icnTrosak;

   /**
    * Builds only the layout. No document is loaded and neither `postInit` nor `paintPanel` runs,
    * so the header fields and toolbar visibility keep their `initGUI` defaults.
    */
   public IzradaFaktureIzRJ()
   {
      super();
      initGUI();
   }

   /**
    * Reads the document from session parameter "faktura". That value must be a Faktura with a
    * type, a Radnajedinica and a Komitent, because each one is dereferenced below. The ids are
    * chosen before `initGUI` because `initializeTable` reads `tableID`, and `postInit` runs after
    * `initGUI` because it fills the fields created there.
    */
   public IzradaFaktureIzRJ(PzDialog parent)
   {
      super(parent);
      f = (Faktura) getSession().getParameter("faktura");
      String tipDok = "";
      // Each recognised type sets a table id and a dialog id, and FAKTURA splits on
      // `izMaloprodaje()`. Any other type leaves `tableID` as "" and the dialog id unchanged.
      // PROPUSTENA_PRODAJA sets its own title here and leaves `tipDok` empty.
      if (f.getTip().equals("FAKTURA"))
      {
         tipDok = "fakture";
         if (f.izMaloprodaje())
         {
            this.tableID = "TABLE_FAKTURA_MALPRODAJA";
            setId("FAKTURA_MALOPRODAJA");
         }
         else
         {
            this.tableID = "TABLE_FAKTURA_VELIKOPRODAJA";
            setId("FAKTURA_VELIKOPRODAJA");
         }
      }
      else if (f.getTip().equals("OTPREMNICA"))
      {
         tipDok = "otpremnice";
         this.tableID = "TABLE_OTPREMNICA";
         setId("OTPREMNICA");
      }
      else if (f.getTip().equals("PRENOSNICA_SA_KONSIGNACIJE"))
      {
         tipDok = "prenosnice";
         this.tableID = "TABLE_PRENOSNICA";
         setId("PRENOSNICA");
      }
      else if (f.getTip().equals("AVANSNI_RACUN"))
      {
         tipDok = "avansnog racuna";
         this.tableID = "TABLE_AVANSNI_RACUN";
         setId("AVANSNI_RACUN");
      }
      else if (f.getTip().equals("FAKTURA_TRANZITA"))
      {
         tipDok = "fakture tranzita";
         this.tableID = "TABLE_FAKTURA_TRANZITA";
         setId("FAKTURA_TRANZITA");
      }
      else if (f.getTip().equals("PROFAKTURA"))
      {
         tipDok = "profakture";
         this.tableID = "TABLE_PROFAKTURA";
         setId("PROFAKTURA");
      }
      else if (f.getTip().equals("PROPUSTENA_PRODAJA"))
      {
         setTitle("Propuštena prodaja iz RJ: " + f.getRadnajedinica().getSkracenNaziv());
         this.tableID = "TABLE_PROPUSTENA_PRODAJA";
         setId("PROPUSTENA_PRODAJA");
      }
      
      // The order matters: the components must exist before `postInit` writes to them, and
      // `paintPanel` needs `panelContent` from `initGUI`.
      initGUI();
      postInit();
      // PROPUSTENA_PRODAJA keeps the title set in the chain above; every other type gets a title
      // built from `tipDok` and the unit's short name.
      if (!f.getTip().equals("PROPUSTENA_PRODAJA"))
         setTitle("Izrada " + tipDok + " iz RJ: " + f.getRadnajedinica().getSkracenNaziv());
      paintPanel();
   }

   /**
    * Same type selection as the session-based constructor, but the document comes from `param2`,
    * which must be a Faktura. The title shows the unit code together with its full name instead of
    * the short name.
    */
   public IzradaFaktureIzRJ(PzDialog parent, boolean mode, Object param1, Object param2)
   {
      super(parent);
      this.f = (Faktura) param2;
      String tipDok = "";
      if (this.f.getTip().equals("FAKTURA"))
      {
         tipDok = "fakture";
         if (this.f.izMaloprodaje())
         {
            this.tableID = "TABLE_FAKTURA_MALPRODAJA";
            setId("FAKTURA_MALOPRODAJA");
         }
         else
         {
            this.tableID = "TABLE_FAKTURA_VELIKOPRODAJA";
            setId("FAKTURA_VELIKOPRODAJA");
         }
      }
      else if (this.f.getTip().equals("OTPREMNICA"))
      {
         tipDok = "otpremnice";
         this.tableID = "TABLE_OTPREMNICA";
         setId("OTPREMNICA");
      }
      else if (this.f.getTip().equals("PRENOSNICA_SA_KONSIGNACIJE"))
      {
         tipDok = "prenosnice";
         this.tableID = "TABLE_PRENOSNICA";
         setId("PRENOSNICA");
      }
      else if (this.f.getTip().equals("AVANSNI_RACUN"))
      {
         tipDok = "avansnog racuna";
         this.tableID = "TABLE_AVANSNI_RACUN";
         setId("AVANSNI_RACUN");
      }
      else if (this.f.getTip().equals("FAKTURA_TRANZITA"))
      {
         tipDok = "fakture tranzita";
         this.tableID = "TABLE_FAKTURA_TRANZITA";
         setId("FAKTURA_TRANZITA");
      }
      else if (this.f.getTip().equals("PROFAKTURA"))
      {
         tipDok = "profakture";
         this.tableID = "TABLE_PROFAKTURA";
         setId("PROFAKTURA");
      }
      else if (this.f.getTip().equals("PROPUSTENA_PRODAJA"))
      {
         setTitle("Propuštena prodaja iz RJ: " + this.f.getRadnajedinica().getSkracenNaziv());
         this.tableID = "TABLE_PROPUSTENA_PRODAJA";
         setId("PROPUSTENA_PRODAJA");
      }
      
      initGUI();
      postInit();
      // Outside a PzDialogIzradaFaktureZaProdajuRobe parent the whole command toolbar is hidden.
      // `initializeTable` likewise attaches the Enter action only for that parent type.
      if (!(parent instanceof PzDialogIzradaFaktureZaProdajuRobe))
      {
         this.toolbar.setVisible(false);
      }
      if (!this.f.getTip().equals("PROPUSTENA_PRODAJA"))
         setTitle("Izrada " + tipDok + " iz RJ: " + this.f.getRadnajedinica().getId().getOznRj() + " ("+this.f.getRadnajedinica().getNaziv()+")");
      paintPanel();
   }

   

   /**
    * Copies header values from `f` and its Komitent into the read-only fields. It then computes
    * the totals asynchronously, sets per-type icon visibility and publishes the document for other
    * dialogs. Finally it loads the Komitent's discount-policy data and shows the Komitent
    * description. This must run after `initGUI`.
    */
   private void postInit()
   {
      Komitent kom = (Komitent) this.f.getKomitent();
      this.txtfKupac.setVal(kom.getSfrKomitent() + ", " + kom.getNaziv());
      this.pib.setVal(kom.getPib());
      this.dfDatumIzrade.setVal(this.f.getDatum());
      this.dfDatumPrometa.setVal(this.f.getDatPrometa());
      this.dfDatumValute.setVal(this.f.getDatValute());

      // Debt and overdue amounts come from KomitentPrometUtility for the document's Komitent, both
      // called with `true`.
      this.dug.setVal(getDug());
      this.van.setVal(getDugVanValute());

      // A Komitent without a money limit shows 0.00 rather than an empty field.
      this.limit.setVal(kom.getNovcaniLimit() == null ? new BigDecimal("0.00") : kom.getNovcaniLimit());
      

      // The note text is the stored NAPOMENA parameter. `handleNapomena` writes edits back to the
      // same parameter.
      this.epNapomena.setText(this.f.getFakturaParameterValue("NAPOMENA"));

      setVrednostPorez();
      setIcons();

      // Both runtime-store entries are read by other parts of the application. `thisWindowClosing`
      // resets KOMITENT_SA_FAKTURE to null, but TRENUTNI_DOKUMENT is left in place.
      PzApplication.getApplication().getSession().getRuntimeStore().put("TRENUTNI_DOKUMENT", this.f);
      PzApplication.getApplication().getSession().getRuntimeStore().put("KOMITENT_SA_FAKTURE", kom);

      //ucitati rabatne politike za komiteneta
      RabatnaPolitikaManager rpm = new RabatnaPolitikaManager();
      rpm.loadRabatnePolitikeZaKomitenta(this.statusBar, kom);
      getSession().putParameter("TRENUTNI_DOKUMENT", this.f);
      
      // A non-empty description is shown with the caret at 0 so the text starts at its top. It
      // also pops up as a message when parameter FAKTURA_OPIS_POPUP is true (default false). An
      // empty or null description hides the area instead.
      if (this.f.getKomitent().getOpis()!=null && !this.f.getKomitent().getOpis().equals(""))
      {
         this.areaOpisKom.setVal(this.f.getKomitent().getOpis());
         this.areaOpisKom.setCaretPosition(0);
         if (PzParameter.getBoolean("FAKTURA_OPIS_POPUP", false))
         {
            PzSwingUtility.showInformationMessage(this,f.getKomitent().getOpis()); 
         }
      }
      else
      {
         this.spOpisKom.setOpaque(false);
         this.areaOpisKom.setVisible(false);
         
      }
   }

   /**
    * Recomputes the two totals from f's current item list and adds any stored additional cost. The
    * work is queued on the Swing event thread with `invokeLater`, so it runs after the current
    * event finishes, and callers see the fields change only afterwards.
    */
   void setVrednostPorez()
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            // Field pairing per mode: in `izMaloprodaje()` the SA field gets
            // `getIznosBezPorezaVeleprodaja` and the BEZ field gets
            // `getIznosBezPorezaMaloprodaja`; otherwise they get the Veleprodaja SA and BEZ sums.
            // `refreshSaPorezom` and `refreshBezPoreza` use the same pairing.
            if (IzradaFaktureIzRJ.this.f.izMaloprodaje())
            {
               IzradaFaktureIzRJ.this.dfIznosSaPorezom.setVal(IzradaFaktureIzRJ.this.f.getIznosBezPorezaVeleprodaja(IzradaFaktureIzRJ.this.f.getArtikalfakturas()));
               IzradaFaktureIzRJ.this.dfIznosBezPoreza.setVal(IzradaFaktureIzRJ.this.f.getIznosBezPorezaMaloprodaja(IzradaFaktureIzRJ.this.f.getArtikalfakturas()));
            }
            else
            {
               IzradaFaktureIzRJ.this.dfIznosSaPorezom.setVal(IzradaFaktureIzRJ.this.f.getIznosSaPorezomVeleprodaja(IzradaFaktureIzRJ.this.f.getArtikalfakturas()));
               IzradaFaktureIzRJ.this.dfIznosBezPoreza.setVal(IzradaFaktureIzRJ.this.f.getIznosBezPorezaVeleprodaja(IzradaFaktureIzRJ.this.f.getArtikalfakturas()));
            }


            //za propustenu prodaju, otpremnicu i fakturu bez prikazanih stavki ponovo postaviti renderer i osveziti grid
            if (((IzradaFaktureIzRJ.this.f.getTip().equals("PROPUSTENA_PRODAJA")) || 
            		IzradaFaktureIzRJ.this.f.getTip().equals("OTPREMNICA") || IzradaFaktureIzRJ.this.f.getTip().equals("FAKTURA")) && 
            		IzradaFaktureIzRJ.this.brStavki.getText().equals("0"))
            {
               IzradaFaktureIzRJ.this.setRenderer();
               IzradaFaktureIzRJ.this.tblRJ.refreshData();
            }

            // The additional cost counts only when both DOD_TROS_IZNOS and DOD_TROS_TG parameters
            // exist and the second one finds a Tarifnagrupa. Otherwise the totals stay as the item
            // sums and `dfDodatniTrosak` keeps its previous value.
            Fakturaparameter trosakIznos = IzradaFaktureIzRJ.this.f.getFakturaparameter(IzradaFaktureIzRJ.this.f.getIdDok(), "DOD_TROS_IZNOS");
            Fakturaparameter trosakStopa = IzradaFaktureIzRJ.this.f.getFakturaparameter(IzradaFaktureIzRJ.this.f.getIdDok(), "DOD_TROS_TG");
            if ((trosakIznos != null) && (trosakStopa != null))
            {
               Tarifnagrupa tg = PzEntityManager.find(Tarifnagrupa.class, trosakStopa.getValue());
               if (tg != null)
               {
                  if (IzradaFaktureIzRJ.this.f.izMaloprodaje())
                  {
                     // In this mode the stored amount includes the rate, and the base is taken out
                     // of it. Example: amount 120 with stopa 20 gives 100*120/120 = 100, so SA
                     // grows by 120, BEZ grows by 100, and the cost field shows 120.
                     double iznosSaPorezom = new Double(trosakIznos.getValue()).doubleValue();
                     double osnovica = 100.0D * iznosSaPorezom / (tg.getStopa() + 100.0D);

                     IzradaFaktureIzRJ.this.dfIznosSaPorezom.setVal(IzradaFaktureIzRJ.this.dfIznosSaPorezom.getVal() + iznosSaPorezom);
                     IzradaFaktureIzRJ.this.dfIznosBezPoreza.setVal(IzradaFaktureIzRJ.this.dfIznosBezPoreza.getVal() + osnovica);
                     IzradaFaktureIzRJ.this.dfDodatniTrosak.setVal(iznosSaPorezom);
                  }
                  else
                  {
                     // In this mode the stored amount is the base. Example: amount 100 with stopa
                     // 20 gives 100 + 100*20/100 = 120, so SA grows by 120, BEZ grows by 100, and
                     // the cost field shows 100.
                     double iznosBezPoreza = new Double(trosakIznos.getValue()).doubleValue();
                     double iznosSaPorezom = iznosBezPoreza + iznosBezPoreza * tg.getStopa() / 100.0D;

                     IzradaFaktureIzRJ.this.dfIznosSaPorezom.setVal(IzradaFaktureIzRJ.this.dfIznosSaPorezom.getVal() + iznosSaPorezom);
                     IzradaFaktureIzRJ.this.dfIznosBezPoreza.setVal(IzradaFaktureIzRJ.this.dfIznosBezPoreza.getVal() + iznosBezPoreza);
                     IzradaFaktureIzRJ.this.dfDodatniTrosak.setVal(iznosBezPoreza);
                  }
               }
            }
            // Updated last, after the "0" test above, so the next call sees this run's count.
            IzradaFaktureIzRJ.this.brStavki.setText("" + IzradaFaktureIzRJ.this.tblRJ.getDataSize());
         }
      });
   }


   /**
    * Sets the BEZ total to the item sum plus `iznos`, without reading the DOD_TROS parameters.
    * `new BigDecimal(double)` carries the exact binary value of the double, for example 0.1
    * becomes 0.1000000000000000055511151231257827…
    */
   void refreshBezPoreza(final double iznos)
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            if (IzradaFaktureIzRJ.this.f.izMaloprodaje())
            {
               IzradaFaktureIzRJ.this.dfIznosBezPoreza.setVal(IzradaFaktureIzRJ.this.f.getIznosBezPorezaMaloprodaja(IzradaFaktureIzRJ.this.f.getArtikalfakturas()).add(new BigDecimal(iznos)));
            }
            else
            {
               IzradaFaktureIzRJ.this.dfIznosBezPoreza.setVal(IzradaFaktureIzRJ.this.f.getIznosBezPorezaVeleprodaja(IzradaFaktureIzRJ.this.f.getArtikalfakturas()).add(new BigDecimal(iznos)));
            }
         }
      });
   }

   /**
    * Changes only the displayed cost; neither total is recomputed here.
    */
   void refreshTrosak(final double iznos)
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
           IzradaFaktureIzRJ.this.dfDodatniTrosak.setVal(iznos);
         }
      });
   }

   /**
    * Sets the SA total to the item sum plus `iznos`, using the same per-mode getters as
    * `setVrednostPorez`. The double-to-BigDecimal conversion is the same exact one as in
    * `refreshBezPoreza`.
    */
   void refreshSaPorezom(final double iznos)
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            if (IzradaFaktureIzRJ.this.f.izMaloprodaje())
            {
               IzradaFaktureIzRJ.this.dfIznosSaPorezom.setVal(IzradaFaktureIzRJ.this.f.getIznosBezPorezaVeleprodaja(IzradaFaktureIzRJ.this.f.getArtikalfakturas()).add(new BigDecimal(iznos)));
            }
            else
            {
               IzradaFaktureIzRJ.this.dfIznosSaPorezom.setVal(IzradaFaktureIzRJ.this.f.getIznosSaPorezomVeleprodaja(IzradaFaktureIzRJ.this.f.getArtikalfakturas()).add(new BigDecimal(iznos)));
            }
         }
      });
   }



   /**
    * Adjusts icon visibility by document type on top of the defaults from `initGUI`.
    * FAKTURA_INTERNI_RACUN hides nine icons. FAKTURA_TRANZITA reveals the two icons hidden by
    * default, PodeliSaKursom and UzmiFakturu. PROPUSTENA_PRODAJA swaps the archive and print icon
    * for the transfer and refresh icons. Icons not named in a branch keep their earlier state.
    */
   private void setIcons()
   {
      if (this.f.getTip().equals("FAKTURA_INTERNI_RACUN"))
      {
         this.icnAmbalaza.setVisible(false);
         this.icnDigitron.setVisible(false);
         this.icnGeneralniRabat.setVisible(false);
         this.icnGeneralnoPovecanjeCena.setVisible(false);
         this.icnKarticaArtikla.setVisible(false);
         this.icnOrijentacionaRazlika.setVisible(false);
         this.icnProdajaKupcu.setVisible(false);
         this.icnTezinaNaDokumentu.setVisible(false);
         this.icnUzmiProfakturu.setVisible(false);
      }
      else if (this.f.getTip().equals("FAKTURA_TRANZITA"))
      {
         this.icnOrijentacionaRazlika.setVisible(false);
         this.icnProdajaKupcu.setVisible(false);
         this.icnPodeliSaKursom.setVisible(true);
         this.icnUzmiFakturu.setVisible(true);
      }
      else if (this.f.getTip().equals("PROPUSTENA_PRODAJA"))
      {
         this.icnTezinaNaDokumentu.setVisible(false);
         this.icnUzmiProfakturu.setVisible(false);
         this.icnGeneralniRabat.setVisible(false);
         this.icnGeneralnoPovecanjeCena.setVisible(false);
         this.icnArhivaIStampa.setVisible(false);        
         this.icnPrenesiUFakturu.setVisible(true);
         this.icnOsveziRaspolozivuKolicinu.setVisible(true);
      }
      // Trial listing is hidden in `initGUI` and appears only for these two types, which are also
      // the only types handled specially in `listanje`.
      if(this.f.getTip().equals("FAKTURA") || this.f.getTip().equals("OTPREMNICA"))
         this.icnProbnoListanje.setVisible(true);


   }

   /**
    * Builds the content panel (toolbar in row 0, header fields in row 1, table and description in
    * rows 2–3) and the status bar. Any exception goes to PzMysqlExceptionHandler instead of being
    * thrown, so a failure leaves a partly built dialog.
    */
   private void initGUI()
   {
      try
      {
         this.panelContent = new PzPanel();
         GridBagLayout jPanel2Layout = new GridBagLayout();
         getContentPane().add(this.panelContent, "Center");
         this.panelContent.setPreferredSize(new Dimension(1016, 543));
         // Only row 2, where the table panel sits, takes extra vertical space when the dialog
         // grows.
         jPanel2Layout.rowWeights = new double[] { 0.0D, 0.0D, 1.0D, 0.0D };
         jPanel2Layout.rowHeights = new int[] { 92, 130, 7, 25 };
         jPanel2Layout.columnWeights = new double[] { 0.1D, 0.1D };
         jPanel2Layout.columnWidths = new int[] { 7, 20 };
         this.panelContent.setLayout(jPanel2Layout);
         {
            this.pnlTable = new PzPanel();
            this.panelContent.add(this.pnlTable, new GridBagConstraints(0, 2, 2, 2, 0.0D, 0.0D, 10, 1, new Insets(0, 0, 0, 0), 0, 0));
            GridBagLayout pnlTableLayout = new GridBagLayout();
            pnlTableLayout.rowWeights = new double[] { 0.1D, 0.0D };
            pnlTableLayout.rowHeights = new int[] { 50, 60 };
            pnlTableLayout.columnWeights = new double[] { 0.1D };
            pnlTableLayout.columnWidths = new int[] { 7 };
            this.pnlTable.setLayout(pnlTableLayout);
            this.pnlTable.setOpaque(false);
            {
               this.scrpTable = new JScrollPane();
               this.pnlTable.add(this.scrpTable, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 1, new Insets(10, 10, 5, 10), 0, 0));
               // Creates the PzTable and sets it as the scroll pane's view, so `scrpTable` must
               // already exist. `f` and `tableID` must also be set by then, because the refresh
               // path reads both.
               initializeTable(true);
            }
            {
               this.spOpisKom = new JScrollPane();
               this.pnlTable.add(this.spOpisKom, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 10, 1, new Insets(0, 10, 5, 10), 0, 0));
               {
                  this.areaOpisKom = new PzTextArea();
                  this.spOpisKom.setViewportView(this.areaOpisKom);
                  // Read-only and skipped by focus traversal; `postInit` fills it or hides it.
                  this.areaOpisKom.setFocusable(false);
                  this.areaOpisKom.setEditable(false);
                  this.areaOpisKom.setFont(new Font("SansSerif", 0, 14));
               }
            }
         }
         {
            this.pnlLabele = new PzPanel();
            this.panelContent.add(this.pnlLabele, new GridBagConstraints(0, 1, 2, 1, 0.0D, 0.0D, 10, 1, new Insets(10, 10, 0, 10), 0, 0));
            GridBagLayout pnlLabeleLayout = new GridBagLayout();
            pnlLabeleLayout.rowWeights = new double[] { 0.0D, 0.0D, 0.0D, 0.0D, 0.0D };
            pnlLabeleLayout.rowHeights = new int[] { 15, 12, 25, 25, 25 };
            pnlLabeleLayout.columnWeights = new double[] { 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.1D };
            pnlLabeleLayout.columnWidths = new int[] { 100, 135, 100, 150, 124, 20 };
            this.pnlLabele.setLayout(pnlLabeleLayout);
            this.pnlLabele.setOpaque(false);
            {
               this.lblKupac = new JLabel();
               this.pnlLabele.add(this.lblKupac, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(0, 0, 0, 5), 0, 0));
               this.lblKupac.setText("Kupac");
            }
            {
               this.lblDatumIzrade = new JLabel();
               this.pnlLabele.add(this.lblDatumIzrade, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(0, 0, 0, 5), 0, 0));
               this.lblDatumIzrade.setText("Datum izrade");
            }
            {
               this.lblDatumPrometa = new JLabel();
               this.pnlLabele.add(this.lblDatumPrometa, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(0, 0, 0, 5), 0, 0));
               this.lblDatumPrometa.setText("Datum prometa");
            }
            {
               this.lblDatumValute = new JLabel();
               this.pnlLabele.add(this.lblDatumValute, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(0, 0, 0, 5), 0, 0));
               this.lblDatumValute.setText("Datum valute");
            }
            {
               this.lblIznosBezPoreza = new JLabel();
               this.pnlLabele.add(this.lblIznosBezPoreza, new GridBagConstraints(4, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(5, 0, 4, 5), 0, 0));
               this.lblIznosBezPoreza.setText("Iznos BEZ poreza");
               this.lblIznosBezPoreza.setFont(new Font("Segoe UI", 1, 14));
            }
            {
               this.txtfKupac = new PzTextField();
               this.pnlLabele.add(this.txtfKupac, new GridBagConstraints(1, 0, 3, 1, 0.0D, 0.0D, 17, 1, new Insets(0, 0, 1, 20), 0, 0));
               this.txtfKupac.setPreferredSize(new Dimension(222, 24));
               this.txtfKupac.setFont(new Font("Tahoma", 0, 14));
               this.txtfKupac.setFocusable(false);
            }
            {
               this.dfDatumIzrade = new PzDateField();
               this.pnlLabele.add(this.dfDatumIzrade, new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(0, 0, 1, 40), 0, 0));
               this.dfDatumIzrade.setFont(new Font("Tahoma", 0, 14));
               this.dfDatumIzrade.setPreferredSize(new Dimension(80, 24));
               this.dfDatumIzrade.setFocusable(false);
            }
            {
               this.dfDatumPrometa = new PzDateField();
               this.pnlLabele.add(this.dfDatumPrometa, new GridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(0, 0, 1, 40), 0, 0));
               this.dfDatumPrometa.setFont(new Font("Tahoma", 0, 14));
               this.dfDatumPrometa.setPreferredSize(new Dimension(80, 24));
               this.dfDatumPrometa.setFocusable(false);
            }
            {
               this.dfDatumValute = new PzDateField();
               this.pnlLabele.add(this.dfDatumValute, new GridBagConstraints(1, 3, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(0, 0, 1, 40), 0, 0));
               this.dfDatumValute.setFont(new Font("Tahoma", 0, 14));
               this.dfDatumValute.setPreferredSize(new Dimension(80, 24));
               this.dfDatumValute.setFocusable(false);
            }
            {
               this.dfIznosBezPoreza = new PzDoubleField();
               this.pnlLabele.add(this.dfIznosBezPoreza, new GridBagConstraints(4, 1, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(0, 0, 1, 0), 0, 0));
               this.dfIznosBezPoreza.setPreferredSize(new Dimension(120, 24));
               this.dfIznosBezPoreza.setFont(new Font("Tahoma", 1, 14));
               this.dfIznosBezPoreza.setFocusable(false);
               // The amount format depends on f's Komitent currency (see `getFormatIznos`), so `f`
               // must be set before `initGUI`.
               this.dfIznosBezPoreza.setDecimalFormat(getFormatIznos());
            }
            {
               this.lblDugKupca = new JLabel();
               this.pnlLabele.add(this.lblDugKupca, new GridBagConstraints(2, 1, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(0, 0, 0, 5), 0, 0));
               this.lblDugKupca.setText("DUG kupca");
            }
            {
               this.lblVanValute = new JLabel();
               this.pnlLabele.add(this.lblVanValute, new GridBagConstraints(2, 2, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(0, 0, 0, 5), 0, 0));
               this.lblVanValute.setText(" VAN valute");
            }
            {
               this.lblIznosSaPorezom = new JLabel();
               this.pnlLabele.add(this.lblIznosSaPorezom, new GridBagConstraints(4, 2, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(5, 0, 4, 5), 0, 0));
               this.lblIznosSaPorezom.setText("Iznos SA porezom");
               this.lblIznosSaPorezom.setFont(new Font("Segoe UI", 1, 14));
            }
            {
               this.dfIznosSaPorezom = new PzDoubleField();
               this.pnlLabele.add(this.dfIznosSaPorezom, new GridBagConstraints(4, 3, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(0, 0, 1, 0), 0, 0));
               this.dfIznosSaPorezom.setPreferredSize(new Dimension(120, 24));
               this.dfIznosSaPorezom.setFont(new Font("Tahoma", 1, 14));
               this.dfIznosSaPorezom.setFocusable(false);
               this.dfIznosSaPorezom.setDecimalFormat(getFormatIznos());
            }
            {
               this.jLabel1 = new JLabel();
               this.pnlLabele.add(this.jLabel1, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(0, 0, 0, 5), 0, 0));
               this.jLabel1.setText("PIB");
            }
            {
               this.pib = new PzTextField();
               this.pnlLabele.add(this.pib, new GridBagConstraints(1, 4, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(0, 0, 1, 40), 0, 0));
               this.pib.setPreferredSize(new Dimension(120, 24));
               this.pib.setFont(new Font("Tahoma", 0, 14));
               this.pib.setFocusable(false);
            }
            {
               this.dug = new PzDoubleField();
               this.pnlLabele.add(this.dug, new GridBagConstraints(3, 1, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(0, 0, 1, 20), 0, 0));
               this.dug.setPreferredSize(new Dimension(120, 24));
               this.dug.setFont(new Font("Tahoma", 0, 14));
               this.dug.setFocusable(false);
            }
            {
               this.van = new PzDoubleField();
               this.pnlLabele.add(this.van, new GridBagConstraints(3, 2, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(0, 0, 1, 20), 0, 0));
               this.van.setPreferredSize(new Dimension(120, 24));
               this.van.setFont(new Font("Tahoma", 0, 14));
               this.van.setFocusable(false);
            }
            // This label and `lblDodatniTrosak` get no text here. They are given names so that
            // `injectComponents` at the end can apply their properties from the class's
            // ResourceMap by name.
            this.jLabelLimit = new JLabel();
            this.pnlLabele.add(this.jLabelLimit, new GridBagConstraints(2, 3, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(0, 0, 0, 5), 0, 0));
            this.jLabelLimit.setName("jLabelLimit");
            {
               this.limit = new PzDoubleField();
               this.pnlLabele.add(this.limit, new GridBagConstraints(3, 3, 1, 1, 0.0D, 0.0D, 10, 1, new Insets(0, 0, 1, 20), 0, 0));
               this.limit.setPreferredSize(new Dimension(120, 24));
               this.limit.setName("limit");
               this.limit.setFocusable(false);
               this.limit.setFont(new Font("Tahoma", 0, 14));
            }
            this.scpNapomena = new JScrollPane();
            // The note editor spans all five header rows in the last column, the only header
            // column with a nonzero weight.
            this.pnlLabele.add(this.scpNapomena, new GridBagConstraints(5, 0, 1, 5, 0.0D, 0.0D, 10, 1, new Insets(0, 5, 0, 0), 0, 0));
            this.epNapomena = new JEditorPane();
            this.epNapomena.setFont(new Font("SansSerif", 1, 14));
            // The editor is not focusable until it is clicked. Leaving it saves through
            // `handleNapomena` and makes it unfocusable again, so keyboard traversal skips it and
            // a save happens only after a click, edit and focus-loss cycle.
            this.epNapomena.setFocusable(false);
            this.epNapomena.addFocusListener(new FocusAdapter()
            {
               public void focusLost(FocusEvent e)
               {
                  IzradaFaktureIzRJ.this.handleNapomena();
                  IzradaFaktureIzRJ.this.epNapomena.setFocusable(false);
               }
            });
            this.epNapomena.addMouseListener(new MouseAdapter()
            {
               public void mouseClicked(MouseEvent e)
               {
                  IzradaFaktureIzRJ.this.epNapomena.setFocusable(true);
               }
            });
            this.scpNapomena.setViewportView(this.epNapomena);
            this.lblDodatniTrosak = new JLabel();
            this.pnlLabele.add(this.lblDodatniTrosak, new GridBagConstraints(2, 4, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(0, 0, 0, 5), 0, 0));
            this.lblDodatniTrosak.setName("lblDodatniTrosak");
            this.dfDodatniTrosak = new PzDoubleField();
            this.pnlLabele.add(this.dfDodatniTrosak, new GridBagConstraints(3, 4, 1, 1, 0.0D, 0.0D, 10, 1, new Insets(0, 0, 1, 20), 0, 0));
            this.dfDodatniTrosak.setFocusable(false);
            this.dfDodatniTrosak.setDecimalFormat(getFormatIznos());
         }
         {
            this.toolbar = new JToolBar();
            this.panelContent.add(this.toolbar, new GridBagConstraints(0, 0, 2, 1, 0.0D, 0.0D, 10, 1, new Insets(0, 0, 0, 0), 0, 0));
            FlowLayout toolbarLayout = new FlowLayout();
            toolbarLayout.setAlignment(0);
            toolbarLayout.setHgap(10);
            this.toolbar.setLayout(toolbarLayout);
            this.toolbar.setOpaque(false);
            this.toolbar.setFloatable(false);
            {
               this.icnUnosPodatakaORobi = new PzToolBarIcon();
               this.toolbar.add(this.icnUnosPodatakaORobi);
               this.icnUnosPodatakaORobi.setText("Dodavanje|stavke|(Insert)");
               this.icnUnosPodatakaORobi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/product_add.png")));
               // Each action command set here is matched by string in `actionPerformed`, some with
               // `equalsIgnoreCase` and some with `equals`. Changing a command string means
               // changing the matching branch too.
               this.icnUnosPodatakaORobi.setActionCommand("Unos");
               this.icnUnosPodatakaORobi.addActionListener(this);
               this.icnUnosPodatakaORobi.setShortcut("INSERT");
            }
            {
               this.icnIspravkaUnetihPodataka = new PzToolBarIcon();
               this.toolbar.add(this.icnIspravkaUnetihPodataka);
               this.icnIspravkaUnetihPodataka.setText("Izmena|stavke|(F3)");
               this.icnIspravkaUnetihPodataka.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/product_edit.png")));
               this.icnIspravkaUnetihPodataka.setActionCommand("izmena");
               this.icnIspravkaUnetihPodataka.addActionListener(this);
               this.icnIspravkaUnetihPodataka.setShortcut("F3");
            }
            {
               this.icnBrisanjeReda = new PzToolBarIcon();
               this.toolbar.add(this.icnBrisanjeReda);
               this.icnBrisanjeReda.setText("Brisanje|stavke|(Delete)");
               this.icnBrisanjeReda.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/product_delete.png")));
               this.icnBrisanjeReda.setActionCommand("brisanje");
               this.icnBrisanjeReda.addActionListener(this);
               this.icnBrisanjeReda.setShortcut("delete");
            }
            {
               this.icnPodeliSaKursom = new PzToolBarIcon();
               this.toolbar.add(this.icnPodeliSaKursom);
               this.icnPodeliSaKursom.setText("Podeli sa|kursom|(F2)");
               this.icnPodeliSaKursom.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/book_blue_new.png")));
               // Hidden by default; `setIcons` shows it only for FAKTURA_TRANZITA.
               this.icnPodeliSaKursom.setActionCommand("podeli");
               this.icnPodeliSaKursom.addActionListener(this);
               this.icnPodeliSaKursom.setShortcut("f2");
               this.icnPodeliSaKursom.setVisible(false);
            }
            {
               this.icnTezinaNaDokumentu = new PzToolBarIcon();
               this.toolbar.add(this.icnTezinaNaDokumentu);
               this.icnTezinaNaDokumentu.setText("Težina na|dokumentu|(F4)");
               this.icnTezinaNaDokumentu.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/shoppingbasket.png")));
               this.icnTezinaNaDokumentu.setActionCommand("tezinaNaDokumentu");
               this.icnTezinaNaDokumentu.addActionListener(this);
               this.icnTezinaNaDokumentu.setShortcut("F4");
            }
            {
               this.icnGeneralniRabat = new PzToolBarIcon();
               this.toolbar.add(this.icnGeneralniRabat);
               this.icnGeneralniRabat.setText("Generalni|rabat|(F5)");
               this.icnGeneralniRabat.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/wallet_closed.png")));
               // "genRabat" and "genCena" share the "gen" prefix that `actionPerformed` tests
               // first, then tell apart by full name.
               this.icnGeneralniRabat.setActionCommand("genRabat");
               this.icnGeneralniRabat.addActionListener(this);
               this.icnGeneralniRabat.setShortcut("F5");
            }
           
            {
               this.icnGeneralnoPovecanjeCena = new PzToolBarIcon();
               this.toolbar.add(this.icnGeneralnoPovecanjeCena);
               this.icnGeneralnoPovecanjeCena.setText("Generalno|povećanje cena|(F6)");
               this.icnGeneralnoPovecanjeCena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/sort_ascending.png")));
               this.icnGeneralnoPovecanjeCena.setActionCommand("genCena");
               this.icnGeneralnoPovecanjeCena.addActionListener(this);
               this.icnGeneralnoPovecanjeCena.setShortcut("F6");
            }
            {
               this.icnDigitron = new PzToolBarIcon();
               this.toolbar.add(this.icnDigitron);
               this.icnDigitron.setText("Digitron|(F9)");
               this.icnDigitron.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/calculator.png")));
               this.icnDigitron.setActionCommand("digitron");
               this.icnDigitron.addActionListener(this);
               this.icnDigitron.setShortcut("f9");
            }
            {
               this.icnUzmiProfakturu = new PzToolBarIcon();
               this.toolbar.add(this.icnUzmiProfakturu);
               this.icnUzmiProfakturu.setText("Uzmi|profakturu|(F10)");
               this.icnUzmiProfakturu.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/index.png")));
               this.icnUzmiProfakturu.setActionCommand("UzmiProfakturu");
               this.icnUzmiProfakturu.addActionListener(this);
               this.icnUzmiProfakturu.setShortcut("F10");
            }
            {
               this.icnUzmiFakturu = new PzToolBarIcon();
               this.toolbar.add(this.icnUzmiFakturu);
               this.icnUzmiFakturu.setText("Uzmi|fakturu|(F11)");
               this.icnUzmiFakturu.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/index.png")));
               this.icnUzmiFakturu.setActionCommand("UzmiFakturu");
               this.icnUzmiFakturu.addActionListener(this);
               this.icnUzmiFakturu.setShortcut("F11");
               this.icnUzmiFakturu.setVisible(false);
            }
            {
               this.icnAmbalaza = new PzToolBarIcon();
               this.toolbar.add(this.icnAmbalaza);
               this.icnAmbalaza.setText("Ambalaža|(Back)");
               this.icnAmbalaza.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/index.png")));
               // Hidden by default, and no branch of `setIcons` shows it.
               this.icnAmbalaza.setActionCommand("Ambalaza");
               this.icnAmbalaza.addActionListener(this);
               this.icnAmbalaza.setShortcut("backspace");
               this.icnAmbalaza.setVisible(false);
            }
           
            {
               this.icnKarticaArtikla = new PzToolBarIcon();
               this.toolbar.add(this.icnKarticaArtikla);
               this.icnKarticaArtikla.setText("Kartica|artikla|(Alt+F2)");
               this.icnKarticaArtikla.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/address_book2.png")));
               this.icnKarticaArtikla.setActionCommand("karticaA");
               this.icnKarticaArtikla.addActionListener(this);
               this.icnKarticaArtikla.setShortcut("ALT+F2");
            }
            {
               this.icnTrosak = new PzToolBarIcon();
               this.toolbar.add(this.icnTrosak);
               this.icnTrosak.setText("Dodatni|trošak|(Alt+T)");
               this.icnTrosak.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/money_envelope.png")));
               this.icnTrosak.setActionCommand("trosak");
               this.icnTrosak.addActionListener(this);
               this.icnTrosak.setShortcut("ALT+T");
            }
            {
               this.icnProdajaKupcu = new PzToolBarIcon();
               this.toolbar.add(this.icnProdajaKupcu);
               this.icnProdajaKupcu.setText("Prodaja|kupcu|(Alt+F3)");
               this.icnProdajaKupcu.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/hand_money.png")));
               this.icnProdajaKupcu.setActionCommand("ProdajaKupcu");
               this.icnProdajaKupcu.addActionListener(this);
               this.icnProdajaKupcu.setShortcut("ALT+F3");
            }
            {
               this.icnOrijentacionaRazlika = new PzToolBarIcon();
               this.toolbar.add(this.icnOrijentacionaRazlika);
               this.icnOrijentacionaRazlika.setText("Orijentaciona|razlika|(Alt+F4)");
               this.icnOrijentacionaRazlika.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/data_into.png")));
               this.icnOrijentacionaRazlika.setActionCommand("OrijentacionaRazlika");
               this.icnOrijentacionaRazlika.addActionListener(this);
               this.icnOrijentacionaRazlika.setShortcut("ALT+F4");
            }
            {
               this.icnProbnoListanje = new PzToolBarIcon();
               this.toolbar.add(this.icnProbnoListanje);
               this.icnProbnoListanje.setText("Probno|listanje|(F7)");
               this.icnProbnoListanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/documents.png")));
               this.icnProbnoListanje.setActionCommand("listanje");
               this.icnProbnoListanje.addActionListener(this);
               this.icnProbnoListanje.setShortcut("F7");
               this.icnProbnoListanje.setPreferredSize(new Dimension(60, 100));
               // Shown by `setIcons` only for FAKTURA and OTPREMNICA.
               this.icnProbnoListanje.setVisible(false);
            }
            
            {
               this.icnArhivaIStampa = new PzToolBarIcon();
               this.toolbar.add(this.icnArhivaIStampa);
               this.icnArhivaIStampa.setText("Arhiva i|štampa|(Ctrl+W)");
               this.icnArhivaIStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/printer_preferences.png")));
               this.icnArhivaIStampa.setActionCommand("ArhivaStampa");
               this.icnArhivaIStampa.addActionListener(this);
               this.icnArhivaIStampa.setShortcut("CTRL+W");
            }
            {
               this.icnOsveziRaspolozivuKolicinu = new PzToolBarIcon();
               this.toolbar.add(this.icnOsveziRaspolozivuKolicinu);
               this.icnOsveziRaspolozivuKolicinu.setText("Osveži|raspoloživu|količinu (Ctrl+R)");
               this.icnOsveziRaspolozivuKolicinu.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/refresh.png")));
               this.icnOsveziRaspolozivuKolicinu.setActionCommand("osvezi");
               this.icnOsveziRaspolozivuKolicinu.addActionListener(this);
               this.icnOsveziRaspolozivuKolicinu.setShortcut("CTRL+R");
               // This icon and PrenesiUFakturu start hidden; `setIcons` shows both only for
               // PROPUSTENA_PRODAJA.
               this.icnOsveziRaspolozivuKolicinu.setVisible(false);
            }
            {
               this.icnPrenesiUFakturu = new PzToolBarIcon();
               this.toolbar.add(this.icnPrenesiUFakturu);
               this.icnPrenesiUFakturu.setText("Prenesi u|fakturu|(Ctrl+P)");
               this.icnPrenesiUFakturu.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/document_out.png")));
               this.icnPrenesiUFakturu.setActionCommand("prenesiUFakturu");
               this.icnPrenesiUFakturu.addActionListener(this);
               this.icnPrenesiUFakturu.setShortcut("CTRL+P");
               this.icnPrenesiUFakturu.setVisible(false);
            }
            
         }
         {
            this.statusBar = new PzStatusBar();
            getContentPane().add(this.statusBar, "South");
            this.statusBar.add(this.jlStatusBar);
            this.jlStatusBar.setText("Broj stavki");
            this.statusBar.add(this.brStavki);
            this.brStavki.setFocusable(false);
            this.brStavki.setOpaque(false);
         }
         // The size set from the screen is overridden by `pack()` and then by the fixed 805×590,
         // so the last call decides the starting size, and the minimum keeps it from shrinking
         // below that.
         Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
         setSize(scrSize.width, scrSize.height - 30);
         pack();
         setSize(800 + 5, 585 + 5);
         setMinimumSize(new Dimension(805, 590));
         // Applies ResourceMap properties to the content pane's named components, which gives the
         // unlabeled named labels above their text.
         Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
      }
      catch (Exception e)
      {
         PzMysqlExceptionHandler.handle(this, e);
      }
   }
   
 //dodavanje parametra za napomenu na dokument
   protected void handleNapomena()
   {
      Fakturaparameter fp = f.getFakturaparameter(f.getIdDok(), "NAPOMENA");
      if(fp==null)
      {
         fp = new Fakturaparameter(f.getIdDok(),"NAPOMENA",epNapomena.getText(),PzFormatFactory.getDateFormat().format(PzDateUtility.getServerDate())+" "+f.getUserKraj().getFullName());
         if(f.getFakturaparameters()==null)
         {
            f.setFakturaparameters(new ArrayList<Fakturaparameter>());
         }
         f.getFakturaparameters().add(fp);
         try 
         {
            PzEntityManager.insert(fp);
         } 
         catch (Exception e1) 
         {
            PzMysqlExceptionHandler.handle(e1);
            
         } 
      }
      else
      {
         // Unchanged text ends here, so each plain focus loss does not rewrite the date and user
         // in the description.
         if(epNapomena.getText().equals(fp.getValue())) // nije se promenila
            return; 
         fp.setValue(epNapomena.getText());
         fp.setDescription(PzFormatFactory.getDateFormat().format(PzDateUtility.getServerDate())+" "+f.getUserKraj().getFullName());
         try 
         {
            PzEntityManager.update(fp);
         } 
         catch (Exception e1) 
         {
            PzMysqlExceptionHandler.handle(e1);
         }  
      }
      
   }

   /**
    * Dispatches toolbar commands. It first puts the table and `f` into the session as "tabela" and
    * "faktura" for the child dialogs. Branches that do not return end by refreshing the parent's
    * table without a rebuild. Its own EntityManager is used only by the delete branch, is rolled
    * back on error if a transaction is active, and is always closed.
    */
   public void actionPerformed(ActionEvent e)
   {
      EntityManager em = PzEntityManager.getEm();
      try
      {
         getSession().putParameter("tabela", this.tblRJ);
         getSession().putParameter("faktura", this.f);
         PzButton button = (PzButton) e.getSource();
         String actionCommand = button.getActionCommand();
         if (actionCommand.equalsIgnoreCase("ArhivaStampa"))
         {

            // Archiving needs at least one item; an empty document shows a message and stops.
            if (this.f.getArtikalfakturas().size() == 0)
            {
               JOptionPane.showMessageDialog(this, "Nema podataka za arhiviranje!", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
               return;
            }
            
            // For FAKTURA and OTPREMNICA, a failed Komitent-group check stops archiving. If the
            // document ends up archived anyway (`getArhiviran() != 0`), the parent grid is rebuilt
            // and this dialog closes; otherwise it just returns.
            if (this.f.getTip().equals("FAKTURA") || this.f.getTip().equals("OTPREMNICA"))
            {
               //provera grupa komitenata pre arhiviranja
               if (!PzProdajaUtil.grupeKomitenataArhiva(this, this.f))
               {
                  //ako je dokument ipak arhiviran, osvezava se grid roditelja i zatvara prozor
                  if (this.f.getArhiviran() != 0)
                  {
                     ((PzDialogIzradaFaktureZaProdajuRobe) this.getParent()).initializeTable(true);
                     this.dispose();
                  }
                  return;
               }
               //proveriti da li je izdat nalog magacinu ako je obavezno izdati nalog magacinu
               boolean nalogObavezan = PzParameter.getBoolean("NALOG_ZA_IZDAVANJE_OBAVEZAN", false);
               
               // Blocks archiving only when all three hold: the document needs a warehouse order,
               // parameter NALOG_ZA_IZDAVANJE_OBAVEZAN is true (default false), and it has no
               // Nalogmagacinu rows, whether the list is null or empty.
               if(f.potrebanNalog() && nalogObavezan && (f.getNalogmagacinus()==null || f.getNalogmagacinus().size()==0))
               {
                  JOptionPane.showMessageDialog(this, "Ne možete arhivirati dokument bez prethodno izdatog naloga magacinu!", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
                  return;
               }
            }
            Komitent kom = (Komitent) this.f.getKomitent();
            if (kom != null)
            {
               // The two totals are put into the session only for a Komitent with a positive money
               // limit. A null or zero limit skips this step.
               BigDecimal limit = kom.getNovcaniLimit();
               if (limit != null && limit.doubleValue() > 0) 
               {
                  getSession().putParameter("iznosBezPoreza", this.dfIznosBezPoreza.getBigDecimal());
                  getSession().putParameter("iznosSaPorezom", this.dfIznosSaPorezom.getBigDecimal());
               }
            }
            // "arhiviran" is cleared first, so a non-null value after ArhivaStampa returns can
            // only come from that dialog. In that case the parent grid is rebuilt and this dialog
            // closes.
            getSession().putParameter("arhiviran", null);
            showDialog(ArhivaStampa.class);
            if (getSession().getParameter("arhiviran") != null)
            {
               ((PzDialogIzradaFaktureZaProdajuRobe) this.getParent()).initializeTable(true);
               this.dispose();
            }
         }
         else if (actionCommand.equalsIgnoreCase("Unos"))
         {
            // "update" false tells UnosPodataka to add a row, and true tells it to edit the
            // selected one. After adding, the table scrolls using the row count as index, toward
            // the last row.
            getSession().putParameter("update", false);
            showDialog(UnosPodataka.class);
            this.tblRJ.scrollRowToVisible(this.tblRJ.getModel().getRowCount());
         }
         else if (actionCommand.equalsIgnoreCase("izmena"))
         {
            // Editing needs a selected row; with none selected the command does nothing apart from
            // the parent refresh at the end.
            if (this.tblRJ.getSelectedRow() != -1)
            {
               getSession().putParameter("update", true);
               showDialog(UnosPodataka.class);
            }
         }
         else if (actionCommand.equals("karticaA"))
         {
           
            if (this.tblRJ.getSelectedRow() != -1)
            {
               // Loads the Artikal by the selected row's product code and opens its card for f's
               // Radnajedinica.
               Artikalfaktura artikalF = (Artikalfaktura) this.tblRJ.getSelectedEntity();
               Artikal artikal = (Artikal) PzEntityManager.find(Artikal.class, artikalF.getId().getSfrProizvod());

               AnalitikaUtil.karticaArtikla(this, artikal, this.f.getRadnajedinica(), null);
            }
         }
         else if (actionCommand.equalsIgnoreCase("brisanje"))
         {
            // The row removal and the stock update through `updateStanjeBrisanje` share one
            // transaction and commit together before the table confirms the removal with
            // `commitRemove`. For OTPREMNICA and FAKTURA, that product's entry in `mapaKolicina`
            // is then re-read from `Stanjeartikal`. The totals are recomputed afterwards.
            em.getTransaction().begin();
            if (this.tblRJ.removeSelectedEntity(true,em))
            {
               Artikalfaktura af = (Artikalfaktura) this.tblRJ.getSelectedEntity();
            	// azuriranje stanja nakon brisanja stavke
            	PzProdajaUtil.updateStanjeBrisanje(this.f, af, em);
               em.getTransaction().commit();
               this.tblRJ.commitRemove();
               //osvezavanje stanja
               if(f.getTip().equals("OTPREMNICA") || f.getTip().equals("FAKTURA"))
               {
                  osveziKolicinuArtiklaUMapi(af.getId().getSfrProizvod(), em);
               }
               
               setVrednostPorez();
            }
            
            // When `removeSelectedEntity` returns false, the transaction begun above is still
            // active; it is committed here so it is not left open when the EntityManager closes.
            if(em.getTransaction().isActive())
             {
                em.getTransaction().commit();
             }

         }
         else if (actionCommand.startsWith("gen"))
         {
            // Both general-change dialogs run only when the table has rows, and never in
            // maloprodaja mode. Afterwards the totals are recomputed, and `initializeTable(false)`
            // reloads f's items into the existing table.
            if (this.tblRJ.getDataSize() != 0)
            {
               if (this.f.izMaloprodaje())
               {
                  JOptionPane.showMessageDialog(this, "Ova akcija nije definisana za maloprodaju!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                  return;
               }

               if (actionCommand.equalsIgnoreCase("genRabat"))
               {
                  actionCommand = "GeneralniRabat";
                  showDialog(GeneralniRabat.class);
               }
               else
               {
                  actionCommand = "GeneralnoPovecanjeCena";
                  showDialog(GeneralnoPovecanjeCena.class);
               }
               setVrednostPorez();
               initializeTable(false);
            }
         }
         else if (actionCommand.equals("digitron"))
         {
            Calc.showCalculator(this);
         }
         else if (actionCommand.equals("podeli"))
         {
            // After PodeliSaKursom changes the items, only the totals are recomputed here; the
            // table itself is refreshed by the parent-refresh step at the end.
            showDialog(PodeliSaKursom.class);
            setVrednostPorez();
         }
         else if (actionCommand.equalsIgnoreCase("UzmiProfakturu"))
         {
            
            // "tipDokumenta" tells UzmiDokument which document type to list. For OTPREMNICA and
            // FAKTURA the stock map is rebuilt in full, because the copied items may bring
            // products not yet in it.
            getSession().putParameter("tipDokumenta", "PROFAKTURA");
            showDialog(UzmiDokument.class);
            
            if (this.f.getTip().equals("OTPREMNICA") || this.f.getTip().equals("FAKTURA"))
            {
            	getMapaKolicina(true);	
            }
            
            initializeTable(false);
            setVrednostPorez();
         }
         else if (actionCommand.equalsIgnoreCase("UzmiFakturu"))
         {
            // Same flow with type FAKTURA_TRANZITA, but without the stock-map rebuild.
            getSession().putParameter("tipDokumenta", "FAKTURA_TRANZITA");
            showDialog(UzmiDokument.class);
            initializeTable(false);
            setVrednostPorez();
         }
         else if (actionCommand.equalsIgnoreCase("Ambalaza"))
         {
            actionCommand = "RegistrovanjeAmbalaze";
         }
         else if (actionCommand.equalsIgnoreCase("OrijentacionaRazlika"))
         {
            if (this.tblRJ.getDataSize() > 0)
            {
               // Both this branch and ProdajaKupcu open ProdajaKupcuIOrijentacionaRazlika with the
               // selected row under "artikal". "orijentacija" is set to true here and to null
               // there, which is how the dialog learns its mode. This branch needs rows, that one
               // needs a selection.
               getSession().putParameter("artikal", this.tblRJ.getSelectedEntity());
               getSession().putParameter("orijentacija", true);
               showDialog(ProdajaKupcuIOrijentacionaRazlika.class);
            }
         }
         else if (actionCommand.equals("ProdajaKupcu"))
         {
            if (this.tblRJ.getSelectedRow() != -1)
            {
               getSession().putParameter("orijentacija", null);
               getSession().putParameter("artikal", this.tblRJ.getSelectedEntity());
               showDialog(ProdajaKupcuIOrijentacionaRazlika.class);
            }
         }
         else if (actionCommand.equals("trosak"))
         {
            // Returns before the parent refresh. The totals are not recomputed here, but
            // `refreshTrosak`, `refreshBezPoreza` and `refreshSaPorezom` can update them.
            getSession().putParameter("faktura", this.f);
            showDialog(PzDialogTrosak.class);
            return;
         }
         else if (actionCommand.equals("tezinaNaDokumentu"))
         {
            if (this.tblRJ.getDataSize() != 0)
            {
               // The weight report runs only when the table has rows. Either way the branch
               // returns without refreshing the parent.
               showReport();
            }
            return;
         }
         else if (actionCommand.equals("osvezi"))
         {
            // ucitati iz baze stanje za sve stavke fakture i osvezi grid
            getMapaKolicina(true);
            this.tblRJ.refreshData();
         }
         else if(actionCommand.equals("prenesiUFakturu"))
         {
            if (this.f.getArtikalfakturas().size() == 0)
            {
               JOptionPane.showMessageDialog(null, "Odabrani dokument ne sadrži nijednu stavku!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
               return;
            }
            // "prenetoUFakturu" is cleared first, so a non-null value afterwards means
            // PrenosUFakturu moved something. The stock map, grid and totals are then refreshed.
            // If no rows remain, the document is deleted and the dialog closes after the parent
            // grid is rebuilt.
            getSession().putParameter("prenetoUFakturu", null);
            showDialog(PrenosUFakturu.class);
            if (getSession().getParameter("prenetoUFakturu") != null)
            {
               getMapaKolicina(true);
               this.tblRJ.refreshData();
               setVrednostPorez();
               if(this.tblRJ.getDataSize() == 0)
               { //ukoliko nema vise nijedna stavka obrisati fakturu
                  PzDokumentManager.getInstance().deleteDokument(f, null);
                  ((PzDialogIzradaFaktureZaProdajuRobe) this.getParent()).initializeTable(true);
                  this.dispose();
               }
              
            }
         }
         else if(actionCommand.equals("listanje"))
         {
            // Returns before the parent refresh, since a trial listing does not change the items.
            listanje();
            return;
         }

         ((PzDialogIzradaFaktureZaProdajuRobe) this.getParent()).initializeTable(false);
      }
      catch (Exception e1)
      {
         // Only the delete branch begins a transaction, so for every other failure the rollback is
         // skipped and the error is just reported.
         if(em.getTransaction().isActive()) em.getTransaction().rollback();
         PzMysqlExceptionHandler.handle(this, e1);
      }
      finally
      {
         em.close();
      }
   }
   /**
    * Shows the document report without archiving. It first sets `podTip` ("SA" for OTPREMNICA,
    * otherwise the configured PODTIP_FAKTURA_RACUN) and `iznos` (taken from the SA field) on the
    * in-memory `f`; this method opens no transaction.
    */
   private void listanje()
   {
      if(f.getArtikalfakturas()==null || f.getArtikalfakturas().size()==0)
      {
         PzSwingUtility.showInformationMessage(this, "Faktura ne sadrži stavke.");
      }
      else
      {
         if(f.getTip().equals(TipDokumentConfig.get().OTPREMNICA))
         {
            f.setPodTip("SA");
         }
         else
         {
            f.setPodTip(TipDokumentConfig.get().PODTIP_FAKTURA_RACUN);
         }
  
         f.setIznos(dfIznosSaPorezom.getBigDecimal());
         PzReportManager.createAndShowReport(this, f);
         
      }
      
   }

   /**
    * Returns the Komitent's total debt, calling `getUkupanDug` with `true`. `getDugVanValute` does
    * the same for `getIznosVanValute`.
    */
   public BigDecimal getDug()
   {
      return KomitentPrometUtility.getBigDecimalValue(KomitentPrometUtility.getUkupanDug(this.f.getKomitent(), true));
   }

   public BigDecimal getDugVanValute()
   {
      return KomitentPrometUtility.getBigDecimalValue(KomitentPrometUtility.getIznosVanValute(this.f.getKomitent(), true));
   }

   /**
    * Factory that uses the `Boolean` constructor, which builds no components and loads no
    * document.
    */
   public static Object getGUIBuilderInstance()
   {
      return new IzradaFaktureIzRJ(Boolean.valueOf(false));
   }

   public IzradaFaktureIzRJ(Boolean is)
   {

   }

   public void setEntity(PzEntity entity, Component sender)
   {
   }

   /**
    * With `refresh` true a new PzTable is built. PROPUSTENA_PRODAJA, OTPREMNICA and FAKTURA get a
    * filter that adds a stock column; other types get the default Artikalfaktura columns. On both
    * paths it then loads f's items, reapplies the renderer, updates the count and selects the
    * first row. The `false` path requires an existing `tblRJ`.
    */
   public void initializeTable(boolean refresh)
   {
      if (refresh)
      {
         if(this.f.getTip().equals("PROPUSTENA_PRODAJA") || this.f.getTip().equals("OTPREMNICA") || this.f.getTip().equals("FAKTURA"))
         {
            //tabela sa raspolozivom kolicinom po stavci
            this.tblRJ = new PzTable();
            tblRJ.setId(tableID);
            // `getValues` runs once per row. Each call begins with `getMapaKolicina(false)`: the
            // first call, while the map is null, builds it in full, and later calls query only
            // products not yet in it.
            this.tblRJ.setFilter(new PzEntityFilter()
            {
               public Object[] getValues(PzEntity entity)
               {
                  EntityManager em = PzEntityManager.getEm();
                  getMapaKolicina(false);       
                  try
                  {
                     
                     Artikalfaktura af = (Artikalfaktura) entity;
                     // The map is filled just above by getMapaKolicina(false), which queries only
                     // products not yet in it. A product with no stock row in this unit has no
                     // value here and counts as 0.
                     BigDecimal raspolozivaKol = mapaKolicina.get(af.getId().getSfrProizvod());
                     if (raspolozivaKol == null)
                     {
                        raspolozivaKol = BDConverter.getKolicina(0.0);
                     }
                     BigDecimal kolicina = BDConverter.getKolicina(af.getKolicina());
                     // Example: available 10 and item quantity 12 give razlika -2. Only
                     // PROPUSTENA_PRODAJA shows razlika in its first column; the other types show
                     // the available quantity itself there.
                     BigDecimal razlika = raspolozivaKol.subtract(kolicina);
                    
                     // Each branch must return exactly as many values, in the same order, as the
                     // matching header array in `getColumnNames`, because the renderer and
                     // `getValueAt(row, 4)` address columns by position.
                     if (f.getTip().equals("PROPUSTENA_PRODAJA"))
                     {
                        return new Object[] 
                              {razlika,
                              af.getId().getSfrProizvod(),
                              af.getNaziv() + (af.getBliziOpis() != null ? ", " + af.getBliziOpis() : ""), 
                              af.getKolicina(), 
                              raspolozivaKol, 
                              af.getCena(), 
                              (af.getArtikal().getProizvodjac()!=null?af.getArtikal().getProizvodjac().getNaziv():"")
                              };
                     }
                     else if (f.getTip().equals("OTPREMNICA"))
                     {
                        
                        // A Komitent whose `getDomacaValuta()` is not 1 shows the price divided by
                        // the document rate, plus the rate itself; others show "-". Example: price
                        // 235 at rate 117.5 gives 2.0. Rebate amount = quantity × price × rebate %
                        // / 100, so 10 × 200 × 5 / 100 = 100.
                        boolean straniKupac = af.getFaktura().getKomitent().getDomacaValuta()!=1;
                        double cenaKurs = af.getCena() / af.getFaktura().getKurs();
                        return new Object[] 
                        {raspolozivaKol, 
                        af.getId().getSfrProizvod(), 
                        af.getNaziv() + (af.getBliziOpis() != null ? ", " + af.getBliziOpis() : ""), 
                        af.getKolicina(), 
                        af.getCena(), 
                        af.getProcRabata(), 
                        af.getKolicina() * af.getCena() * af.getProcRabata() / 100,
                        (straniKupac?cenaKurs:"-"),
                        (straniKupac?af.getFaktura().getKurs():"-"),
                        af.getKonsignacija(),
                        af.getKolSaKons()
                        };
                     }
                     else if(f.getTip().equals("FAKTURA"))
                     {
                        boolean straniKupac = af.getFaktura().getKomitent().getDomacaValuta()!=1;
                        
                        double cenaKurs = af.getCena() / af.getFaktura().getKurs();
                        // The unit type picks the layout. "V" adds the currency, Kons, Kol - Kons
                        // and producer columns. "G" adds the planned price and shows the quantity
                        // as a BigDecimal. Any other type gets the seven basic columns.
                        if (f.getRadnajedinica().getTip().equals("V"))
                        {
                           return new Object[] 
                           {raspolozivaKol, 
                           af.getId().getSfrProizvod(), 
                           af.getNaziv() + (af.getBliziOpis() != null ? ", " + af.getBliziOpis() : ""), 
                           af.getKolicina(), 
                           af.getCena(), 
                           af.getProcRabata(), 
                           af.getKolicina() * af.getCena() * af.getProcRabata() / 100, 
                           (straniKupac?cenaKurs:"-"),
                           (straniKupac?af.getFaktura().getKurs():"-"),
                           af.getKonsignacija(),
                           af.getKolSaKons(),
                           (af.getArtikal().getProizvodjac()!=null?af.getArtikal().getProizvodjac().getNaziv():"") };

                        }
                        else if (f.getRadnajedinica().getTip().equals("G"))
                        {
                           return new Object[] 
                           {raspolozivaKol, 
                           af.getId().getSfrProizvod(), 
                           af.getNaziv() + (af.getBliziOpis() != null ? ", " + af.getBliziOpis() : ""), 
                           kolicina, 
                           af.getCena(), 
                           af.getProcRabata(), 
                           af.getKolicina() * af.getCena() * af.getProcRabata() / 100, 
                           af.getArtikal().getCenaPlanska()};
                        }
                        else
                        {
                           return new Object[] 
                           {raspolozivaKol, 
                           af.getId().getSfrProizvod(), 
                           af.getNaziv() + (af.getBliziOpis() != null ? ", " + af.getBliziOpis() : ""), 
                           af.getKolicina(), 
                           af.getCena(), 
                           af.getProcRabata(), 
                           af.getKolicina() * af.getCena() * af.getProcRabata() / 100 };
                        }

                     }
                     else
                        return null;

                  }
                  catch (Exception e)
                  {
                     // A row whose values fail to build is reported and given null.
                     PzMysqlExceptionHandler.handle(null, e);
                     return null;
                  }
                  finally
                  {
                     em.close();
                  }
               }

               // The first header is the empty string; `setRenderer` finds the stock column by
               // that name. The currency column's header is parameter DEF_VALUTA, default "EUR".
               public String[] getColumnNames()
               {
                  String valuta = PzParameter.getParameterValue("DEF_VALUTA", "EUR");
                  if (f.getTip().equals("PROPUSTENA_PRODAJA"))
                  {
                     return new String[]
                           { "", "Šifra", "Naziv artikla", "Količina", "<html>Raspoloživa<br>količina</html>", "Prodajna cena", "Proizvođač" };
                  }
                  else if (f.getTip().equals("OTPREMNICA"))
                     return new String[] { "", "Šifra", "Naziv artikla", "Količina", "Prodajna cena", "% rabata", "Iznos rabata", valuta, "Kurs", "Kons", "Kol - Kons"};
                  else if (f.getTip().equals("FAKTURA"))
                  {
                     if (f.getRadnajedinica().getTip().equals("V"))
                     {
                        return new String[]
                              { "", "Šifra", "Naziv artikla", "Količina", "Prodajna cena", "% rabata", "Iznos rabata",valuta, "Kurs", "Kons", "Kol - Kons", "Proizvođač" };
                     }
                     else if (f.getRadnajedinica().getTip().equals("G"))
                     {
                        return new String[]
                              { "", "Šifra", "Naziv artikla", "Količina", "Prodajna cena", "% rabata", "Iznos rabata", "Planska cena" };
                     }
                     else
                        return new String[]
                              { "", "Šifra", "Naziv artikla", "Količina", "Prodajna cena", "% rabata", "Iznos rabata" };
                  }
                  else
                     return null;
               }
            });
         }
         else
            this.tblRJ = new PzTable(f.getArtikalfakturas(), Artikalfaktura.class);
        if(this.getParentDialog()  instanceof PzDialogIzradaFaktureZaProdajuRobe)
        {

            // Enter in the table clicks the add-row icon, and does so only when the parent is
            // PzDialogIzradaFaktureZaProdajuRobe.
            this.tblRJ.setEnterAction(new AbstractAction()
            {
               public void actionPerformed(ActionEvent e)
               {
                  icnUnosPodatakaORobi.doClick();
               }
            });
        }

         this.scrpTable.setViewportView(this.tblRJ);
      }

      // Runs on both paths, so even a reused table is reloaded from f's current item list.
      this.tblRJ.setData((List) this.f.getArtikalfakturas(), Artikalfaktura.class);

      setRenderer();

      this.tblRJ.getTableHeader().setFocusable(false);
      this.tblRJ.requestFocusInWindow();
      // Queued on the event thread so the count is written after the new data is in place.
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            IzradaFaktureIzRJ.this.brStavki.setText(IzradaFaktureIzRJ.this.tblRJ.getDataSize()+"");
         }
      });
      // Selects the first row only when there is one, because `setRowSelectionInterval` on an
      // empty table would throw.
      if(this.tblRJ.getDataSize()>0)
      {
         this.tblRJ.setRowSelectionInterval(0, 0);
      }
   }

   /**
    * Fills the "faktura.tezina" report with `f`, its Radnajedinica and the company as single
    * records, and f's items as the detail list. The date parameter is the client's current time as
    * a `java.sql.Date`. Errors are reported, not thrown.
    */
   public void showReport()
   {
      try
      {
         Vector<PzEntity> data = new Vector<PzEntity>();
         data.addElement(this.f);
         data.addElement(this.f.getRadnajedinica());
         data.addElement(PzFirma.getFirma());
         Vector<List<? extends PzEntity>> ll = new Vector<List<? extends PzEntity>>();
         ll.addElement(this.f.getArtikalfakturas());

         PzDataSource ds = new PzDataSource(data, ll);

         Map<String, Object> params = new HashMap<String, Object>();
         params.put("title", "TEŽINE NA DOKUMENTU U PRIPREMI");
         String fname = null;
         fname = "rs/evvinor/reports/compiled/faktura.tezina.jasper";
         params.put("datum", new Date(new java.util.Date().getTime()));
         PzReportManager.createAndShowReport(this, ds, fname, params, "TEzina");
      }
      catch (Exception e)
      {
         PzMysqlExceptionHandler.handle(this, e);
      }
   }

   /**
    * Clears KOMITENT_SA_FAKTURE from the runtime store and reloads the document by id. Unless
    * `getArhiviran()` is 1, it stores the two displayed totals in one transaction and rebuilds the
    * parent grid. After this, `f` refers to the reloaded instance.
    */
   @Override
   protected void thisWindowClosing(WindowEvent evt)
   {
      super.thisWindowClosing(evt);
      PzApplication.getApplication().getSession().getRuntimeStore().put("KOMITENT_SA_FAKTURE", null);
      EntityManager em = PzEntityManager.getEm();
      try
      {
         this.f = (Faktura) em.find(Faktura.class, this.f.getIdDok());
         if (this.f.getArhiviran() == 1)
            return;
         em.getTransaction().begin();
         this.f.setIznos(this.dfIznosSaPorezom.getBigDecimal());
         this.f.setIznosBezPoreza(this.dfIznosBezPoreza.getBigDecimal());
         em.getTransaction().commit();
         if (this.getParent() instanceof PzDialogIzradaFaktureZaProdajuRobe)
            ((PzDialogIzradaFaktureZaProdajuRobe) this.getParent()).initializeTable(true);
      }
      catch (Exception e)
      {
         if(em.getTransaction().isActive())
        	 em.getTransaction().rollback();
         PzMysqlExceptionHandler.handle(null, e);
      }
      finally
      {
         em.close();
      }
   }

   /**
    * Builds or extends `mapaKolicina` for f's Radnajedinica. A non-refresh call on an existing map
    * runs one lookup per missing product. Any other call starts a new map and fills it with one IN
    * query over all item codes. Products without a stock row get no entry in the full build.
    * Errors are reported, which can leave the map partly filled.
    */
   void getMapaKolicina(boolean refresh)
   {
      
      Radnajedinica rj = f.getRadnajedinica();
      EntityManager em = PzEntityManager.getEm();
      try
      {
         
         // Here each missing product is always entered, with 0 when no stock row or value exists,
         // so later calls skip it.
         if (!refresh && this.mapaKolicina != null)
         {
            // dopuniti mapu samo za artikle kojih u njoj jos nema
            for (Artikalfaktura af : this.f.getArtikalfakturas()) 
            {
               if(!this.mapaKolicina.containsKey(af.getId().getSfrProizvod()))
               {
                  StanjeartikalPK stanjePK = new StanjeartikalPK(af.getId().getSfrProizvod(), rj);
   
                  BigDecimal raspolozivaKol = BDConverter.getKolicina(0.0);
   
                  // Looks up one row by key. When the unit has no stock row the product is
                  // entered with 0.
                  List<?> rezList = em.createQuery("select s.kolicina - s.alocKolicina from Stanjeartikal s where s.id=:id").setParameter("id", stanjePK).getResultList();
                  Object rez = rezList.isEmpty() ? null : rezList.get(0);
                  if (rez != null)
                  {
                     raspolozivaKol = BDConverter.getKolicina(Double.parseDouble(rez.toString()));
                  }
                  this.mapaKolicina.put(af.getId().getSfrProizvod(), raspolozivaKol);
               }
              
            }
            return;
         }

         // A new map is assigned before the empty check, so a document with no items ends with an
         // empty map, not null.
         this.mapaKolicina = new HashMap<String, BigDecimal>();
         // ucitati iz baze stanje za sve stavke fakture
         int afSize = this.f.getArtikalfakturas().size();
         if(afSize<1)
            return;
         List<String> artikli = new ArrayList<String>();
         for (Artikalfaktura af : this.f.getArtikalfakturas())
         {
            artikli.add(af.getId().getSfrProizvod());
         }

         // Returns (product code, available quantity) pairs only for codes present in
         // `Stanjeartikal` for this unit. A code repeated among the items is simply listed twice
         // in the IN list.
         Query q = em.createQuery("select s.id.sfrProizvod, s.kolicina - s.alocKolicina from Stanjeartikal s where s.radnajedinica=:rj and s.id.sfrProizvod in :artikli").setParameter("rj", rj).setParameter("artikli", artikli);
         
         Iterator<Object[]> iter = q.getResultList().iterator();
         while (iter.hasNext())
         {
            Object[] row = iter.next();
            String artikal = row[0].toString();
            Object raspKol = row[1];

            BigDecimal raspolozivaKol = BDConverter.getKolicina(0.0);

            // A null difference, when either stock column is null, is stored as 0.
            if (raspKol != null)
            {
               raspolozivaKol = BDConverter.getKolicina(Double.parseDouble(raspKol.toString()));
            }
            this.mapaKolicina.put(artikal, raspolozivaKol);
         }
       }
      catch (Exception e)
      {
         PzMysqlExceptionHandler.handle(null, e);
      }
      finally
      {
         em.close();
      }
   }

   /**
    * Refreshes one product's entry from `Stanjeartikal.getRaspKolicina()`, using the caller's
    * EntityManager, after the delete transaction has committed. A stock row must exist for this
    * product and unit, because `stanjeArt` is dereferenced without a check. The map is created
    * here if it does not exist yet.
    */
   public void osveziKolicinuArtiklaUMapi(String sfrProizvod, EntityManager em)
   {
      
      Stanjeartikal stanjeArt = em.find(Stanjeartikal.class, new StanjeartikalPK(sfrProizvod, f.getRadnajedinica()));
      if(mapaKolicina==null)
      {
         mapaKolicina = new HashMap<>();
      }
      mapaKolicina.put(sfrProizvod, BDConverter.getKolicina(stanjeArt.getRaspKolicina()));
   }
   /**
    * Uses the gradient stored in session parameter "gradient", or the default gradient when none
    * is stored.
    */
   private void paintPanel()
   {
      panelContent.setPaintGradient(true);
      if (getSession().getParameter("gradient") != null)
         panelContent.setGradient((PzGradient) getSession().getParameter("gradient"));
      else
         panelContent.setGradient(PzGradient.DEFAULT_GRADIENT);
   }
   /**
    * Installs the icon renderer on the column whose header is "", which only the custom-filter
    * tables have. For any other table it returns at once. A new opaque, centred JLabel is built
    * for every cell.
    */
   private void setRenderer()
   {
      if(this.tblRJ.getColumnByName("")==null) return;
      if (this.f.getTip().equals("PROPUSTENA_PRODAJA") || this.f.getTip().equals("OTPREMNICA") || this.f.getTip().equals("FAKTURA"))
      {

         // ikonica u prvoj koloni prikazuje dostupnost kolicine
         this.tblRJ.getColumnByName("").setCellRenderer(new TableCellRenderer()
            {
               public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
               {
                  JLabel renderer = new JLabel();

                  // The first column always holds a BigDecimal in the filter tables: razlika for
                  // PROPUSTENA_PRODAJA, the available quantity otherwise.
                  Double kol = ((BigDecimal) value).doubleValue();
                  if (IzradaFaktureIzRJ.this.f.getTip().equals("PROPUSTENA_PRODAJA"))
                  {
                     // Column 4 is the available-quantity column in the PROPUSTENA_PRODAJA layout.
                     // Example: razlika -2 with 10 available shows the warning icon; with 0
                     // available it shows the forbidden icon; razlika 0 or more shows the check
                     // icon.
                     BigDecimal max =(BigDecimal)  IzradaFaktureIzRJ.this.tblRJ.getValueAt(row, 4);
                  	
                     Double raspKol = max.doubleValue();
                     
                     if (kol >= 0.0d)
                     {
                        renderer.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check_small.png")));
                     }
                     else if (raspKol > 0.0d)
                     {
                        renderer.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/warning_small.png")));
                     }
                     else 
                     {
                        renderer.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/forbidden_small.png")));
                     }
                  }
                  else if (IzradaFaktureIzRJ.this.f.getTip().equals("OTPREMNICA") || IzradaFaktureIzRJ.this.f.getTip().equals("FAKTURA"))
                  {
                     // For these types the value is the available quantity itself, so only stock
                     // below zero is marked, and every other row shows no icon.
                     if (kol < 0.0d)
                     {
                        renderer.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/forbidden_small.png")));
                     }
                     else
                     {
                        renderer.setIcon(null);
                     }
                  }

                  if (isSelected)
                  {
                     // A selected row takes the background the default renderer would use, so the
                     // icon cell matches the rest of the highlighted row.
                     Color col = IzradaFaktureIzRJ.this.tblRJ.getDefaultRenderer(Object.class).getTableCellRendererComponent(IzradaFaktureIzRJ.this.tblRJ, value, isSelected, hasFocus, row, column).getBackground();
                     renderer.setBackground(col);
                  }
                  renderer.setOpaque(true);
                  renderer.setHorizontalAlignment(SwingConstants.CENTER);
                  return renderer;
               }
            });
      }
   }
   /**
    * Uses the foreign-currency amount format only when f's Komitent reports `getDomacaValuta() ==
    * 0`. A null Komitent or any other value gives the default amount format.
    */
   private DecimalFormat getFormatIznos()
   {
      if(f.getKomitent()!=null && f.getKomitent().getDomacaValuta()==0) //strana valuta
      {
         return PzFormatFactory.getIznosValutaFormat();
      }
      return PzFormatFactory.getIznosFormat();
   }
}
