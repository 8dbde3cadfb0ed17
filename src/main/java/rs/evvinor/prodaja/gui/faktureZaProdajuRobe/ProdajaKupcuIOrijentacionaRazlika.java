/*
 * Shows a read-only dialog with a table of invoice items and, below it, the sum of the table's
 * last column, in one of two modes chosen by whether the session holds an "orijentacija"
 * parameter. In that mode it lists every item of the session invoice with the gap between the last
 * purchase price at the invoice's unit and the sale price. Otherwise it queries archived,
 * non-cancelled invoices of type FAKTURA for the same product, customer and unit. The constructor
 * reads the invoice and item from the session, sets the ids and title, then builds the GUI and
 * applies the background gradient.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;

public class ProdajaKupcuIOrijentacionaRazlika extends PzDialog
{

    private static final long serialVersionUID=3914215384473094536L;

    private JScrollPane spScroll;
    private PzDoubleField dfUkupno;
    private PzTable tblTabela;
    private PzPanel pnlGlavni;
    private JLabel lblUkupno;
    private PzPanel pnlDugmad;

    /**
     * Both are read from the session parameters "faktura" and "artikal" before initGUI runs,
     * because the table filters and the query use them.
     */
    private Faktura f;
    private Artikalfaktura af;

    /**
     * Set in the constructor before initGUI, which assigns it to the table once the data is
     * loaded.
     */
    private String tableID="";

    public ProdajaKupcuIOrijentacionaRazlika(PzDialog dialog)
    {
        super(dialog);

        f=(Faktura)getSession().getParameter("faktura");
        af=(Artikalfaktura)getSession().getParameter("artikal");

        String title;
        // Only the presence of the parameter matters; its value is never read. The sales branch
        // dereferences af and f while building the title, so it needs both session parameters.
        if(getSession().getParameter("orijentacija") != null)
        {
            tableID="TABLE_ORIJENTACIJA";
            setId("ORIJENTACIJA");
            title="Orijentaciona razlika u ceni";
        }
        else
        {
            tableID="TABLE_PRODAJA";
            setId("PRODAJA");
            title="Prodaja artikla "+af.getId().getSfrProizvod()+", kupcu: "+f.getKomitent().getSfrKomitent();
        }
        initGUI();
        // Must follow initGUI, because paintPanel uses pnlGlavni, which initGUI creates.
        paintPanel();
        setTitle(title);
    }

    private void paintPanel()
    {
        pnlGlavni.setPaintGradient(true);
        // A gradient stored in the session takes precedence over the default one.
        if(getSession().getParameter("gradient") != null)
        {
            pnlGlavni.setGradient((PzGradient)getSession().getParameter("gradient"));
        }
        else
        {
            pnlGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    private void initGUI()
    {
        try
        {
            pnlGlavni=new PzPanel();
            GridBagLayout pnlGlavniLayout=new GridBagLayout();
            getContentPane().add(pnlGlavni,BorderLayout.CENTER);
            // Row 0 holds the table and gets the extra height. Row 1 holds the total bar.
            pnlGlavniLayout.rowWeights=new double[] {0.1,0.0};
            pnlGlavniLayout.rowHeights=new int[] {7,30};
            pnlGlavniLayout.columnWeights=new double[] {0.1};
            pnlGlavniLayout.columnWidths=new int[] {7};
            pnlGlavni.setLayout(pnlGlavniLayout);
            pnlGlavni.setOpaque(false);
            pnlDugmad=new PzPanel();
            pnlGlavni.add(pnlDugmad,new GridBagConstraints(0,1,2,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,5,0),0,0));
            GridBagLayout pnlDugmadLayout=new GridBagLayout();
            pnlDugmadLayout.rowWeights=new double[] {0.1};
            pnlDugmadLayout.rowHeights=new int[] {7};
            pnlDugmadLayout.columnWeights=new double[] {0.0,0.1};
            pnlDugmadLayout.columnWidths=new int[] {107,7};
            pnlDugmad.setLayout(pnlDugmadLayout);
            pnlDugmad.setOpaque(false);
            lblUkupno=new JLabel();
            pnlDugmad.add(lblUkupno,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,20,0,0),0,0));
            lblUkupno.setText("Ukupno");
            lblUkupno.setFont(new java.awt.Font("Tahoma",1,12));
            dfUkupno=new PzDoubleField();
            pnlDugmad.add(dfUkupno,new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,5,0,0),0,0));
            dfUkupno.setPreferredSize(new java.awt.Dimension(123,25));
            dfUkupno.setFont(new java.awt.Font("Tahoma",1,14));
            // The total is computed by getUkupno and shown for display only.
            dfUkupno.setFocusable(false);
            dfUkupno.setEditable(false);
            spScroll=new JScrollPane();
            // The constraint weights are 0, but GridBagLayout uses the larger of these and the
            // layout arrays. Row and column 0 therefore get weight 0.1, and the scroll pane still
            // grows with the dialog.
            pnlGlavni.add(spScroll,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(10,10,10,10),0,0));
            tblTabela=new PzTable();

            if(getSession().getParameter("orijentacija") != null)
            {
                tblTabela.setFilter(new PzEntityFilter()
                {
                    @Override
                    public Object[] getValues(PzEntity entity)
                    {
                        Artikalfaktura af=(Artikalfaktura)entity;

                        double nabavnaCena=0;
                        // If several stock rows match the invoice's unit, the last one wins. If
                        // none match, the purchase price stays 0.
                        for(Stanje s : af.getArtikal().getStanjes())
                        {
                            if(s.getRadnajedinica().equals(f.getRadnajedinica()))
                            {
                                nabavnaCena=s.getZadNabCena();
                            }
                        }

                        // The absolute value makes the difference non-negative in both directions.
                        // For example, with quantity 10, purchase price 80 and sale price 100, the
                        // result is 10*20=200, and a sale price of 60 also gives 200.
                        double razlika=af.getKolicina()*(Math.abs(nabavnaCena-af.getCena()));

                        return new Object[] {af.getId().getSfrProizvod(),af.getNaziv(),af.getKolicina(),nabavnaCena,af.getCena(),razlika};
                    }

                    @Override
                    public String[] getColumnNames()
                    {
                        return new String[] {"Šifra","Naziv","Količina","Nabavna cena","Prodajna cena","Razlika"};
                    }
                });
                // The orientation mode shows only the current invoice's items, so no database
                // query is made.
                tblTabela.setData((List)f.getArtikalfakturas(),Artikalfaktura.class);

                lblUkupno.setText("Ukupna razlika");
            }
            else
            {

                tblTabela.setFilter(new PzEntityFilter()
                {
                    @Override
                    public Object[] getValues(PzEntity entity)
                    {
                        Artikalfaktura af=(Artikalfaktura)entity;
                        // The last column, which getUkupno sums, is the value returned by
                        // naracunajIznosBezRabata.
                        return new Object[] {af.getFaktura().getDatum(),af.getFaktura().getOznDokumenta(),af.getKolicina(),af.getProcRabata(),af.getCena(),af.naracunajIznosBezRabata()};
                    }

                    @Override
                    public String[] getColumnNames()
                    {
                        return new String[] {"Datum","Faktura","Količina","% rabata","Cena","Vrednost"};
                    }
                });

                EntityManager em=PzEntityManager.getEm();
                try
                {
                Query q=null;
                // This matches rows by product code, customer and unit of the session invoice. The
                // flags keep only archived, non-cancelled invoices of type FAKTURA, so the listed
                // history can include the current invoice only if it is already archived.
                q=em.createQuery("SELECT af FROM Artikalfaktura af where af.id.sfrProizvod=:artikal and af.faktura.komitent=:komitent and af.faktura.radnajedinica=:rj and af.faktura.tip=:tip and af.faktura.arhiviran = 1 and af.faktura.storno = 0");
                q.setParameter("artikal",af.getId().getSfrProizvod());
                q.setParameter("komitent",f.getKomitent());
                q.setParameter("rj",f.getRadnajedinica());
                q.setParameter("tip","FAKTURA");

                Vector<PzEntity> data=(Vector<PzEntity>)q.getResultList();

                tblTabela.setData(data,Artikalfaktura.class);
                }
                finally
                {
                    // The manager is closed even if the query or setData throws. The exception
                    // then reaches the outer catch.
                    em.close();
                }
            }
            tblTabela.setId(tableID);
            spScroll.setViewportView(tblTabela);
            tblTabela.getTableHeader().setFocusable(false);
            tblTabela.setRowSelectionAllowed(false);
            tblTabela.setColumnSelectionAllowed(false);
            tblTabela.setCellSelectionEnabled(false);

            // With no rows the total field is left unset rather than set to 0.
            if(tblTabela.getDataSize() > 0)
            {
                dfUkupno.setVal(getUkupno());
            }

            this.setSize(800,400);
            this.setMinimumSize(new Dimension(800,400));
        }
        catch(Exception e)
        {
            // Any failure while building the dialog, including a query error, is passed to the
            // handler with no parent component. The dialog then stays only partly built.
            PzMysqlExceptionHandler.handle(null,e);
        }
    }

    /** Sums the values of the last table column. */
    private double getUkupno()
    {
        // For example, rows whose last column holds 200 and 50 give 250. Null cells are skipped,
        // and each value is parsed from its string form, so a non-numeric cell throws
        // NumberFormatException.
        double iznos=0;
        for(int i=0;i < tblTabela.getDataSize();i++)
        {
            if(tblTabela.getValueAt(i,tblTabela.getColumnCount()-1) != null)
            {
                iznos+=Double.valueOf(tblTabela.getValueAt(i,tblTabela.getColumnCount()-1).toString());
            }
        }

        return iznos;
    }

    /*pregledati akciju*/
    @Override
    public void actionPerformed(ActionEvent e)
    {
    }

    /**
     * Instance used by the GUI builder.
     */
    public static Object getGUIBuilderInstance()
    {
        // This uses the Boolean constructor, so no session parameters are read and no GUI is
        // built.
        return new ProdajaKupcuIOrijentacionaRazlika(false);
    }

    /**
     * This constructor does nothing beyond the superclass default: all fields stay null and
     * tableID stays empty.
     */
    public ProdajaKupcuIOrijentacionaRazlika(Boolean initGUI)
    {
    }

}
