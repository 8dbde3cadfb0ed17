/*
 * Hands the invoice stored in the session under "faktura" over to another user by setting that
 * user as its end user. The user key is typed or looked up in a foreign-key field, and setEntity
 * fills the key and the read-only name field from a Pzuser. On confirm, actionPerformed refuses
 * the logged-in user's own key and asks for confirmation. It then saves the new end user, reloads
 * the parent invoice dialog's table and sends that user a message and a notification before
 * closing.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.prodaja.PzExtensionLoader;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.sifarnici.gui.PzDialogUsera;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class PosaljiDrugomUSERu extends PzDialog {
    // GUI components     
    private PzButton btnPotvrdi;
    private PzTextField tfOznakaUser;
    private JLabel lblOznakaUsera;
    private PzPanel plGlavni;    
    
    /**
     * Invoice being handed over, read from the session in the constructor; actionPerformed changes
     * and saves it.
     */
    private Faktura f;

    /**
     * Read-only field showing the chosen user's first and last name; only setEntity writes to it.
     */
    private PzTextField userOpis;
        
    public PosaljiDrugomUSERu(PzDialog parent) {
        super(parent);
        f = (Faktura) getSession().getParameter("faktura");
        initGUI();
        // Runs after initGUI because it configures plGlavni, which initGUI creates.
        paintPanel();        
    }
  
    private void paintPanel() {
        plGlavni.setPaintGradient(true);
        // A gradient stored in the session takes precedence; DEFAULT_GRADIENT is used only when
        // none is stored.
        if (getSession().getParameter("gradient") != null) {
            plGlavni.setGradient((PzGradient)getSession().getParameter("gradient"));
        } else {
            plGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    private void initGUI() {
        try {
            setTitle("Slanje drugom korisniku");            
            plGlavni = new PzPanel();
            GridBagLayout plGlavniLayout = new GridBagLayout();
            getContentPane().add(plGlavni, BorderLayout.CENTER);
            plGlavniLayout.rowWeights = new double[] {0.0, 0.0};
            plGlavniLayout.rowHeights = new int[] {30, 40};
            // Only the third column has weight, so any extra width goes to the name field.
            plGlavniLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
            plGlavniLayout.columnWidths = new int[] {120, 120, 7};
            plGlavni.setLayout(plGlavniLayout);
            {
                lblOznakaUsera = new JLabel();
                plGlavni.add(lblOznakaUsera, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(5, 5, 1, 0), 0, 0));
                lblOznakaUsera.setText("Oznaka korisnika");
                lblOznakaUsera.setFont(new java.awt.Font("Tahoma", 0, 14));
            }
            {
                tfOznakaUser = new PzTextField();
                plGlavni.add(tfOznakaUser, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 1, 0), 0, 0));
                tfOznakaUser.setFont(new java.awt.Font("Tahoma", 0, 14));
                // Binds the field to Pzuser keys with PzDialogUsera as its lookup dialog;
                // setEntity below fills it when handed a Pzuser.
                tfOznakaUser.setFKField(Pzuser.class, PzDialogUsera.class, true, null);
            }
            {
                userOpis = new PzTextField();
                plGlavni.add(userOpis, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 1, 5), 0, 0));
                userOpis.setFocusable(false);
                userOpis.setEditable(false);
            }
            {
                btnPotvrdi = new PzButton();
                plGlavni.add(btnPotvrdi, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
                btnPotvrdi.setText("Potvrdi");
                btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
                // The click is handled by this dialog's own actionPerformed.
                btnPotvrdi.addActionListener(this);
            }
            this.setPreferredSize(new java.awt.Dimension(620, 115));
            setResizable(false);
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        String username = tfOznakaUser.getVal();
        EntityManager em = PzEntityManager.getEm();        
        // A user cannot hand the invoice to themselves: the error is shown, focus returns to the
        // key field and nothing is saved.
        if (username.equals(PzExtensionLoader.getLoggedUser().getPzusername())) {
            JOptionPane.showMessageDialog(this, "Ulogovani ste kao izabrani korisnik! Odaberite drugog!", "Greška", JOptionPane.ERROR_MESSAGE);
            tfOznakaUser.requestFocus();
            em.close();
        } else {
            try {
                int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni?!", "Slanje fakture drugom korisniku", null, true);
                // Nothing changes unless the answer is yes; any other answer leaves the dialog
                // open with the invoice untouched.
                if (rez == JOptionPane.YES_OPTION) {
                    f.setUserKraj((Pzuser)PzEntityManager.find(Pzuser.class, username));
                    // Saves the new end user, found by its username as key, then reloads the table
                    // of the parent, which must be a PzDialogIzradaFaktureZaProdajuRobe.
                    PzEntityManager.update(f);
                    ((PzDialogIzradaFaktureZaProdajuRobe)getParent()).initializeTable(true);
                    
                    // Both the message and the notification go to the new end user read back from
                    // the invoice; the message names the sender's full name and the invoice's
                    // client.
                    PzProdajaUtil.sendMessage(f.getUserKraj(), "Korisnik "+PzExtensionLoader.getLoggedUser().getFullName()+" vam je prosledio fakturu u pripremi za komitenta "+f.getKomitent().getPunNaziv());
                    PzProdajaUtil.sendNotification(f.getUserKraj(), "Pristigla je nova faktura u pripremi");
                    dispose();
                }
            } catch (Exception ex) {
                // Any failure in the lookup, save, table reload or messaging is reported here, and
                // the dialog stays open because dispose was not reached.
                PzMysqlExceptionHandler.handle(this, ex);
            } finally {
                // Closes the entity manager on every path of this branch; the other branch closes
                // it itself.
                em.close();
            }
        }
    }
        
    /**
     * Only a Pzuser is accepted; any other entity type is ignored and both fields keep their text.
     */
    public void setEntity(PzEntity entity, Component callee) {
        if (entity instanceof Pzuser) {
            Pzuser u = (Pzuser)entity;
            tfOznakaUser.setText(u.getPzusername());
            userOpis.setText(u.getIme()+" "+u.getPrezime());
        }
    }

    /**
     * Method needed for GUI builder parsing
     * @return instance of the class
     */
    public static Object getGUIBuilderInstance() {
        // The Boolean constructor builds no components and reads no session, so this instance has
        // null fields.
        return new PosaljiDrugomUSERu(false);
    }
    
    /**
     * Method needed for GUI builder needed for parsing this class
     * @param value not used
     */
    public PosaljiDrugomUSERu(Boolean value) {
    }
}
