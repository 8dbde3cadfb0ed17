/*
 * Shows a web order loaded into the lines of an invoice so they can be corrected, checked against
 * stock and then saved as the invoice. shouldBeShown takes the pending order from the session,
 * fills the table through PreuzimanjePorudzbineUtil and shows the customer and the order comment.
 * Toolbar commands all go through actionPerformed, which works on the selected line or on every
 * line of the field f. Saving converts the lines, marks the dialog as archived, reports END with
 * the order id to the ORDER_GETTER_SERVICE and may mail a confirmation. Closing the window before
 * a successful save returns the reserved quantities of every line in one transaction.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.db.entity.Stavkaporudzbine;
import rs.evvinor.db.util.WebPorudzbina;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.preuzimanjePorudzbine.IspravkaPodataka;
import rs.evvinor.prodaja.util.PreuzimanjePorudzbineUtil;
import rs.evvinor.sifarnici.gui.artikli.Upit;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzMathUtility;

public class PreuzimanjePorudzbine extends PzDialog {
    private static final long serialVersionUID = -7206069507582469344L;
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",Pattern.CASE_INSENSITIVE);
    /**
     * Invoice whose order lines fill the table; every line-wide command and the closing cleanup
     * iterate its getStavkaporudzbines() list.
     */
    private Faktura f=null;
    private PzToolBarIcon icnIzjednaciCene;
    private PzTable table;
    private JScrollPane scrpTable;
    private PzPanel pnlTable;
    private PzToolBarIcon icnArhiva;
    private PzToolBarIcon icnBrisanjeSvega;
    private PzToolBarIcon icnIzjednaciSveCene;
    private PzToolBarIcon icnPreuzimanjeIzKonsignacije;
    private PzToolBarIcon icnOsvezavanjeKolicine;
    private PzToolBarIcon icnUpitUStanjeArtikla;
    private PzToolBarIcon icnIspravkaPodataka;
    private PzToolBarIcon icnBrisanjeDokumenta;
    private JToolBar toolbar;
    private PzPanel pnlContent;
    private PzStatusBar pzStatusBar;
    private JLabel lblBrojStavki;
    private JScrollPane jScrollPane1;
    private JTextArea txtKomentar;
    private PzTextField txtKomitent;
    private JPanel pnlKomitent;
    private JLabel numBrojStavki;
    
    /**
     * Set to true only after the lines were converted on save; while false, closing the window
     * gives reserved quantities back.
     */
    private boolean arhiviranje;
    
    /**
     * Web order read from the session in shouldBeShown; its id is sent to the order service and
     * used in the confirmation mail on save.
     */
    private WebPorudzbina wp;
    
    /**
     * Takes the invoice from the session parameter "faktura" before the GUI is built, so f is set
     * from the start.
     */
    public PreuzimanjePorudzbine(PzDialog dialog) {
        super(dialog);
        f=(Faktura)getSession().getParameter("faktura");
        initGUI();
    }
    
    /**
     * Leaves f null until setFaktura is called; with f null, closing the window skips returning
     * quantities.
     */
    public PreuzimanjePorudzbine() {
        initGUI();
    }
    
    /**
     * Builds a content panel with the toolbar on top, the table panel in the centre and a status
     * bar with the line count at the bottom; the table panel stacks the customer panel above the
     * table. Any exception is passed to the exception handler, which can leave the dialog partly
     * built.
     */
    private void initGUI() {
        try {
            {
                BorderLayout thisLayout = new BorderLayout();
                getContentPane().setLayout(thisLayout);
                setTitle("Preuzimanje porudžbine");
                {
                    {
                        pnlContent = new PzPanel();
                        pnlContent.setLayout(new BorderLayout());
                        getContentPane().add(pnlContent, BorderLayout.CENTER);
                        {
                            toolbar = new JToolBar();
                            pnlContent.add(toolbar, BorderLayout.NORTH);
                            FlowLayout toolbarLayout = new FlowLayout();
                            toolbarLayout.setAlignment(FlowLayout.LEFT);
                            toolbarLayout.setHgap(10);
                            // A left-aligned FlowLayout with a 10 pixel gap lines the toolbar
                            // icons up in the order they are added.
                            toolbar.setLayout(toolbarLayout);
                            {
                                icnIspravkaPodataka = new PzToolBarIcon();
                                icnIspravkaPodataka.setText("Ispravka|podataka (F3)");
                                toolbar.add(icnIspravkaPodataka);
                                icnIspravkaPodataka
                                        .setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                                "rs/evvinor/prodaja/resource/img/note_edit.png")));
                                icnIspravkaPodataka.setActionCommand("ispravka");
                                icnIspravkaPodataka.addActionListener(this);
                                icnIspravkaPodataka.setShortcut("F3");
                                icnIspravkaPodataka.setName("icnIspravkaPodataka");
                            }
                            {
                                icnBrisanjeDokumenta = new PzToolBarIcon();
                                icnBrisanjeDokumenta.setText("Brisanje|(DEL)");
                                toolbar.add(icnBrisanjeDokumenta);
                                icnBrisanjeDokumenta
                                        .setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                                "rs/evvinor/prodaja/resource/img/note_delete.png")));
                                icnBrisanjeDokumenta.setActionCommand("brisanje");
                                icnBrisanjeDokumenta.addActionListener(this);
                                icnBrisanjeDokumenta.setShortcut("delete");
                                icnBrisanjeDokumenta.setName("icnBrisanjeDokumenta");
                            }
                            {
                                icnUpitUStanjeArtikla = new PzToolBarIcon();
                                icnUpitUStanjeArtikla.setText("Upit u|stanje (F2)");
                                toolbar.add(icnUpitUStanjeArtikla);
                                icnUpitUStanjeArtikla
                                        .setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                                "rs/evvinor/prodaja/resource/img/message_edit.png")));
                                icnUpitUStanjeArtikla.setActionCommand("upit");
                                icnUpitUStanjeArtikla.addActionListener(this);
                                icnUpitUStanjeArtikla.setShortcut("F2");
                                icnUpitUStanjeArtikla.setName("icnUpitUStanjeArtikla");
                            }
                            {
                                icnOsvezavanjeKolicine = new PzToolBarIcon();
                                icnOsvezavanjeKolicine.setText("Osvežavanje|količine (F4)");
                                toolbar.add(icnOsvezavanjeKolicine);
                                icnOsvezavanjeKolicine.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                        "rs/evvinor/prodaja/resource/img/businessman_view.png")));
                                icnOsvezavanjeKolicine.setActionCommand("osvezavanje");
                                icnOsvezavanjeKolicine.addActionListener(this);
                                icnOsvezavanjeKolicine.setShortcut("F4");
                                icnOsvezavanjeKolicine.setName("icnOsvezavanjeKolicine");
                            }
                            {
                                icnPreuzimanjeIzKonsignacije = new PzToolBarIcon();
                                icnPreuzimanjeIzKonsignacije.setText("Uzmi sa|konsignacije (F5)");
                                // The "preuzimanje" command is acted on only when a row is
                                // selected and its first column holds 0.
                                icnPreuzimanjeIzKonsignacije.setActionCommand("preuzimanje");
                                icnPreuzimanjeIzKonsignacije
                                        .setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                                "rs/evvinor/prodaja/resource/img/note_edit.png")));
                                icnPreuzimanjeIzKonsignacije.addActionListener(this);
                                icnPreuzimanjeIzKonsignacije.setShortcut("F5");
                                icnPreuzimanjeIzKonsignacije.setName("icnPreuzimanjeIzKonsignacije");
                            }
                            {
                                icnIzjednaciSveCene = new PzToolBarIcon();
                                icnIzjednaciSveCene.setText("Izjednači cene|sa cenama iz|magacina(F10)");
                                icnIzjednaciSveCene
                                        .setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                                "rs/evvinor/prodaja/resource/img/businessman2.png")));
                                // "izjednaciSve" sets the ordered price of each line whose price
                                // differs from the stock price.
                                icnIzjednaciSveCene.setActionCommand("izjednaciSve");
                                icnIzjednaciSveCene.addActionListener(this);
                                icnIzjednaciSveCene.setShortcut("F10");
                                icnIzjednaciSveCene.setName("icnIzjednaciSveCene");
                            }
                            {
                                icnArhiva = new PzToolBarIcon();
                                icnArhiva.setText("Spremi fakturu|(CTRL+W)");
                                toolbar.add(icnArhiva);
                                icnArhiva
                                        .setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                                "rs/evvinor/prodaja/resource/img/printer_preferences.png")));
                                // "arhiviranje" is the save path that converts the lines, closes
                                // the order on the service side and may send a mail.
                                icnArhiva.setActionCommand("arhiviranje");
                                icnArhiva.addActionListener(this);
                                icnArhiva.setShortcut("CTRL+W");
                                icnArhiva.setName("btnArhivaIStampa");
                            }
                        }
                        {
                            pnlTable = new PzPanel();
                            pnlTable.setBorder(new EmptyBorder(5, 10, 5, 10));
                            pnlContent.add(pnlTable, BorderLayout.CENTER);
                            GridBagLayout pnlTableLayout = new GridBagLayout();
                            // Column weight 0.1 makes the single column take the full width; row
                            // weights {0.0, 0.1} give all extra height to row 1 (the table), while
                            // row 0 (customer panel) keeps its preferred height.
                            pnlTableLayout.columnWidths = new int[] { 7 };
                            pnlTableLayout.rowHeights = new int[] { 114, 7 };
                            pnlTableLayout.columnWeights = new double[] { 0.1 };
                            pnlTableLayout.rowWeights = new double[] { 0.0, 0.1 };
                            pnlTable.setLayout(pnlTableLayout);
                            {
                                {
                                    scrpTable = new JScrollPane();
                                    pnlTable.add(scrpTable, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                            new Insets(0, 0, 0, 0), 0, 0));
                                }
                                {
                                    table = new PzTable();
                                    // Any change to the table model refreshes the line count
                                    // label, so adding, removing or reloading rows keeps the
                                    // status bar in step; the label is read when the event fires,
                                    // so it must be assigned by then.
                                    table.getModel().addTableModelListener(new TableModelListener(){
                                        @Override
                                        public void tableChanged(TableModelEvent e) {
                                            numBrojStavki.setText(""+table.getRowCount());
                                        }
                                    });
                                    scrpTable.setViewportView(table);
                                }
                            }
                        }
                        {
                            pzStatusBar = new PzStatusBar();
                            pnlContent.add(pzStatusBar, BorderLayout.SOUTH);
                        }
                        {
                            lblBrojStavki = new JLabel("Broj stavki:");
                            pzStatusBar.add(lblBrojStavki);
                        }
                        {
                            numBrojStavki = new JLabel("0");
                            pzStatusBar.add(numBrojStavki);
                        }
                    }
                }
            }
            {
            // The table header is kept out of keyboard focus traversal.
            table.getTableHeader().setFocusable(false);
            }
            {
                pnlKomitent = new JPanel();
                GridBagLayout pnlKomitentLayout = new GridBagLayout();
                pnlTable.add(pnlKomitent, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(10, 0, 10, 0), 0, 0));
                // Inside the customer panel the name field sits in row 0 and the comment area in
                // row 1, which gets the extra height.
                pnlKomitentLayout.rowWeights = new double[] { 0.0, 0.1 };
                pnlKomitentLayout.rowHeights = new int[] { 7, 7 };
                pnlKomitentLayout.columnWeights = new double[] { 0.1 };
                pnlKomitentLayout.columnWidths = new int[] { 7 };
                pnlKomitent.setLayout(pnlKomitentLayout);
                {
                    txtKomitent = new PzTextField();
                    // The customer field only displays "[ code] name" set in shouldBeShown and is
                    // skipped by focus traversal; font style 1 is bold.
                    txtKomitent.setFocusable(false);
                    txtKomitent.setFont(new java.awt.Font("SansSerif", 1, 16));
                    pnlKomitent.add(txtKomitent, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 0, 5, 0), 0, 0));
                }
                {
                    jScrollPane1 = new JScrollPane();
                    pnlKomitent.add(jScrollPane1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
                            0, 0));
                    {
                        txtKomentar = new JTextArea();
                        // Shows the order comment read in shouldBeShown; its text is also passed
                        // into the confirmation mail on save.
                        txtKomentar.setFocusable(false);
                        txtKomentar.setFont(new java.awt.Font("SansSerif", 1, 12));
                        jScrollPane1.setViewportView(txtKomentar);
                    }
                }
            }
            // pack() afterwards resizes the dialog to its components' preferred size.
            this.setSize(1024, 800);
            pack();
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Every source is cast to PzButton; a source of another type throws
            // ClassCastException, which the catch passes to the handler.
            PzButton b=(PzButton)e.getSource();
            String actionCommand=b.getActionCommand();
            
            // The selected line may be null when no row is selected; the commands that need one
            // check for that.
            Stavkaporudzbine stavka=(Stavkaporudzbine)table.getSelectedEntity();
            // The table is placed in the session under "table" on every action, before the branch
            // for the command is chosen.
            getSession().putParameter("table", table);
            
            if(actionCommand.equalsIgnoreCase("preuzimanje")){
                if(stavka!=null){
                    // Reads the first column of the selected row as an integer; only a value of 0
                    // (shown with the warning icon) triggers taking from consignment, so "0" acts
                    // while "3" or "-2" do nothing.
                    Integer br = Integer.parseInt(table.getValueAt(table.getSelectedRow(), 0).toString());
                    if (br == 0) {
                        preuzmiIzKonsignacije();
                    }
                }
            }else if(actionCommand.equalsIgnoreCase("izjednaci")){
                if(stavka!=null){
                    // The price is changed only in memory, then the selected row is redrawn from
                    // the updated entity.
                    izjednaciCenu(stavka);
                    table.updateSelectedEntity(stavka, true);
                }
            }else if(actionCommand.equalsIgnoreCase("osvezavanje")){
                osvezi();
            }else if(actionCommand.equalsIgnoreCase("izjednaciSve")){
                // Compares the stock price with the ordered price as exact doubles; e.g. 120.456
                // against 120.46 differs and is reset. A line with stock price 0 throws, stopping
                // the loop with earlier lines already changed and the table not refreshed.
                for(Stavkaporudzbine st:f.getStavkaporudzbines()){
                    if(st.getStanjeartikal().getProdCena()!=st.getCenaPorucena()
                            .doubleValue()){
                        izjednaciCenu(st);
                    }
                }
                table.refreshData();
            }else if(actionCommand.equalsIgnoreCase("brisanje")){
                brishiStavku();
            }else if(actionCommand.equalsIgnoreCase("ispravka")){
                showDialog(IspravkaPodataka.class);
            }else if(actionCommand.equalsIgnoreCase("upit")){
                if(stavka!=null){
                    Upit.upit(this, stavka.getStanjeartikal());
                }
            }else if(actionCommand.equalsIgnoreCase("brisiSve")){
                brisiSveStavke();
            }else if(actionCommand.equalsIgnoreCase("arhiviranje")){
                // The line list is captured before conversion and later passed to the confirmation
                // mail.
                List<Stavkaporudzbine> stavke=f.getStavkaporudzbines();
                // The order service receives END with the order id only after the document is
                // saved. If saving is refused or fails, neither END nor the mail is sent.
                if(!PreuzimanjePorudzbineUtil.transformToArtikalFakturas(f.getStavkaporudzbines(), f, this))
                    return;
                arhiviranje=true;
                
                PzGenericService service=PzApplication.getApplication().getGenericServiceRegistry().getService("ORDER_GETTER_SERVICE");
                Map<Object, Object> params=new HashMap<Object, Object>();
                params.put("COMMAND","END");
                params.put("ID", wp.getId());
                service.run(params);
                
                // The confirmation mail is sent unless the parameter PORUDZBINA_POTVRDA is false;
                // it defaults to true. The null check comes first so the pattern is never matched
                // against null.
                if(PzParameter.getBoolean("PORUDZBINA_POTVRDA", true)){
                    if(f.getKomitent().getEmail()!=null&&EMAIL_PATTERN.matcher(f.getKomitent().getEmail()).matches()){
                        // The mail receives the lines, the comment text, the order id as text and
                        // the customer's address.
                        PreuzimanjePorudzbineUtil.posaljiMejl(stavke, txtKomentar.getText()
                                ,""+wp.getId(),f.getKomitent().getEmail());
                    } else {
                        PzSwingUtility.showErrorMessage(this, "Komitent nema definisanu validnu email adresu tako da slanje potvrde nije moguce");
                    }
                }
            }
        } catch (Exception ex) {
            PzMysqlExceptionHandler.handle(this, ex);
        }
    }


    /**
     * Reloads the stock record of every line by its key (product code and work unit) through a
     * fresh EntityManager and puts it on the line, so quantities and prices shown come from the
     * database at this moment. If find returns null for a key, that line is left with no stock
     * record.
     */
    private void osvezi() {
        EntityManager em= PzEntityManagerFactory.getInstance().createEm();
        try{
        for(Stavkaporudzbine stavka:f.getStavkaporudzbines()){
            stavka.setStanjeartikal((Stanjeartikal)em.find(Stanjeartikal.class, 
                    new StanjeartikalPK(stavka.getStanjeartikal().getId().getSfrProizvod(),
                            stavka.getStanjeartikal().getRadnajedinica())));
        }
        
        // The selected row is remembered before refreshData and selected again afterwards; -1 (no
        // selection) is skipped.
        int row=table.getSelectedRow();
        table.refreshData();
        if(row>=0)
            table.setRowSelectionInterval(row, row);
        }finally{
            // Closing the EntityManager detaches the reloaded stock records; they stay on the
            // lines as plain objects.
            em.close();
        }
    }


    /**
     * Deletes the selected line after confirmation: its reserved quantity is returned and the
     * entity removed in one transaction.
     */
    private void brishiStavku() {
        if(!dozvoljenoBrisanje())return;
        EntityManager em= PzEntityManagerFactory.getInstance().createEm();
        try{
            em.getTransaction().begin();
            
            PreuzimanjePorudzbineUtil.vratiKolicine((Stavkaporudzbine)table.getSelectedEntity(),em);
            table.removeSelectedEntity(false,em);            
            
            em.getTransaction().commit();
            // The table drops the row only after the commit succeeds; on any failure the
            // transaction is rolled back and the row stays.
            table.commitRemove();
        }catch(Exception e){
            if(em.getTransaction().isActive())
                em.getTransaction().rollback();
            PzMysqlExceptionHandler.handle(PreuzimanjePorudzbine.this, e);
            return;
        }finally{
            em.close();
        }
    }


    /**
     * Returns the quantities of every line, then empties the line list of a freshly loaded copy of
     * the invoice found by its id, all in one transaction, and closes the dialog on success.
     */
    private void brisiSveStavke() {
        if(!dozvoljenoBrisanje())return;
        EntityManager em= PzEntityManagerFactory.getInstance().createEm();
        try{
            em.getTransaction().begin();
            for(Stavkaporudzbine stavka:f.getStavkaporudzbines())
                PreuzimanjePorudzbineUtil.vratiKolicine(stavka,em);
            // The local f is the managed copy from this EntityManager and shadows the field; the
            // field's own line list is not changed here.
            Faktura f =(Faktura)em.find(Faktura.class, this.f.getIdDok());
            f.setStavkaporudzbines(new Vector<Stavkaporudzbine>());
            em.getTransaction().commit();
            // dispose() is reached only after the commit; on failure the rollback runs and the
            // dialog stays open.
            this.dispose();
        }catch(Exception e){
            if(em.getTransaction().isActive())
                em.getTransaction().rollback();
            PzMysqlExceptionHandler.handle(PreuzimanjePorudzbine.this, e);
            return;
        }finally{
            em.close();
        }
    }

    /**
     * Returns true only for the Yes answer; No or closing the confirmation box gives false.
     */
    private boolean dozvoljenoBrisanje() {
        if(JOptionPane.showConfirmDialog(this, "Da li ste sigurni?"
                , "Brisanje?", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
            return true;
        }else
            return false;
    }


    /**
     * A stock price of 0 means the product had no turnover in the chosen work unit, so an
     * exception naming the product code is thrown instead of setting a zero price; otherwise the
     * ordered price becomes the rounded stock price.
     */
    private void izjednaciCenu(Stavkaporudzbine st) throws Exception {
        Stanjeartikal s=st.getStanjeartikal();
        if(s.getProdCena()==0)
            throw new Exception("Artikal "+st.getStanjeartikal().getId().getSfrProizvod()+
                    " do sada nije imao promet u izabranoj radnoj jedinici!");
        st.setCenaPorucena(PzMathUtility.roundToBigDecimal(s.getProdCena()));
    }

    /**
     * Runs the consignment takeover for the selected line inside one transaction; the table keeps
     * the change only after the commit, and a failure rolls back and reports through the handler.
     */
    private void preuzmiIzKonsignacije() {
        EntityManager em= PzEntityManagerFactory.getInstance().createEm();
        try{
            em.getTransaction().begin();
            PreuzimanjePorudzbineUtil.preuzmiIzKonsignacije((Stavkaporudzbine)table.getSelectedEntity(), em, this, table);
            em.getTransaction().commit();
            table.commitUpdate();
        }catch(Exception ex){
            if(em.getTransaction().isActive())
                em.getTransaction().rollback();
            PzMysqlExceptionHandler.handle(PreuzimanjePorudzbine.this, ex);
        }finally{
            em.close();
        }
    }
    
    //vraca da li ce da se prikaze
    @Override
    public boolean shouldBeShown(){
        // Both the work unit and the document type must be in the session for the dialog to open;
        // without either it returns false.
        Radnajedinica rj=(Radnajedinica) getSession().getParameter("RJ_PORUDZBINA");
            String tipF=(String)getSession().getParameter("TIP_DOKUMENTA");
        if(rj!=null&&tipF!=null){
            wp=(WebPorudzbina)getSession().getParameter("PORUDZBINA");
            // The order is removed from the session once read, so it is loaded only once; a later
            // call without a new order returns false.
            if(wp==null)return false;
            
            getSession().putParameter("PORUDZBINA", null);
            // The util fills the table with the order's lines for the given work unit and document
            // type.
            PreuzimanjePorudzbineUtil.ucitajPorudzbinu(wp, rj, tipF, table,this);
            
            Komitent k=(Komitent)PzEntityManager.findEntity(Komitent.class, wp.getSfrKomitent());
            // Looks up the customer by the order's customer code; the field shows, for code 105,
            // "[ 105] " followed by the name.
            txtKomitent.setVal("[ "+k.getSfrKomitent()+"] "+k.getNaziv());
            txtKomentar.setText(wp.getComment());
        }else return false;
        
        
        return true;
    }
    
    /**
     * Returns an instance made through the Boolean constructor, which does not run initGUI, so
     * none of the components are created.
     */
    public static Object getGUIBuilderInstance(){
        return new PreuzimanjePorudzbine(Boolean.FALSE);
    }
    
    
    public PreuzimanjePorudzbine(Boolean init){
        
    }
    
    /**
     * Installs icon renderers for columns 0 and 6; each cell paint creates a new label and icon,
     * and both renderers expect Integer values.
     */
    public void setRenderers() {
        table.getColumn(0)
        .setCellRenderer(new TableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel renderer = new JLabel();
                Integer kol = (Integer) value;
                // Column 0 maps the sign of its integer to an icon: below 0 forbidden, exactly 0
                // warning, above 0 check, so -2, 0 and 5 show the three icons in that order.
                if (kol < 0) {
                    renderer.setIcon(new ImageIcon(getClass().getClassLoader()
                            .getResource(
                                    "rs/evvinor/prodaja/resource/img/forbidden_small.png")));
                } else if (kol == 0) {
                    renderer.setIcon(new ImageIcon(getClass().getClassLoader()
                            .getResource(
                                    "rs/evvinor/prodaja/resource/img/warning_small.png")));
                } else if (kol > 0) {
                    renderer.setIcon(new ImageIcon(getClass().getClassLoader()
                            .getResource(
                                    "rs/evvinor/prodaja/resource/img/check_small.png")));
                }
                // Selected cells get a plain gray background; setOpaque(true) below is needed for
                // a JLabel to paint any background.
                if (isSelected) {
                    renderer.setBackground(Color.GRAY);
                }
                
                renderer.setOpaque(true);
                renderer.setHorizontalAlignment(SwingConstants.CENTER);
                return renderer;
            }
        });

        table.getColumn(6).setCellRenderer(new TableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel renderer = new JLabel();
                Integer ind = (Integer) value;
                // Column 6 shows forbidden only for 0 and check for every other value.
                if (ind == 0) {
                    renderer.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                            "rs/evvinor/prodaja/resource/img/forbidden_small.png")));
                } else {
                    renderer.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                            "rs/evvinor/prodaja/resource/img/check_small.png")));
                }
                if (isSelected) {
                    // The selected background is taken from the table's default Object renderer
                    // for the same cell, so it matches the other selected cells.
                    Color col = PreuzimanjePorudzbine.this.table.getDefaultRenderer(Object.class)
                            .getTableCellRendererComponent(PreuzimanjePorudzbine.this.table, value, isSelected,
                                    hasFocus, row, column).getBackground();
                    renderer.setBackground(col);
                }
                
                renderer.setOpaque(true);
                renderer.setHorizontalAlignment(SwingConstants.CENTER);
                return renderer;
            }
        });
    }
    
    
    /**
     * Replaces the invoice whose lines the commands and the closing cleanup act on.
     */
    public void setFaktura(Faktura fak){
        this.f=fak;
    }
    
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        // An order closed without saving gives back what its lines reserved.
        if(!arhiviranje && f!=null){
            // All returns run in one transaction; a failure rolls all of them back, is reported,
            // and the window still closes through the call to super below.
            EntityManager em= PzEntityManagerFactory.getInstance().createEm();
            try{
                em.getTransaction().begin();
                for(Stavkaporudzbine stavka:f.getStavkaporudzbines())
                    PreuzimanjePorudzbineUtil.vratiKolicine(stavka,em);
                em.getTransaction().commit();
            }catch(Exception e){
                if(em.getTransaction().isActive())
                    em.getTransaction().rollback();
                PzMysqlExceptionHandler.handle(PreuzimanjePorudzbine.this, e);
            }finally{
                em.close();
            }
        }
        super.thisWindowClosing(evt);
    }
    
}
