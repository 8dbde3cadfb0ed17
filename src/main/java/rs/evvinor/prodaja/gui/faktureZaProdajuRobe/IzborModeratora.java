/*
 * Lets the user pick an active user with moderator-type privileges from a table and hands the
 * choice back through a static field. The constructors build the table, status bar and layout,
 * then load the matching Pzuser rows and show how many there are. Pressing Enter on a selected row
 * stores that entity in moderator and closes the dialog. getModerator opens the dialog through
 * another PzDialog, reads moderator once showDialog returns, and clears it.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;

public class IzborModeratora extends PzDialog {

	private static final long serialVersionUID = 4381064939159594964L;

	private PzPanel pnlGlavni;
	private PzTable tblModeratori;
	private JScrollPane scrollPane;
	private PzStatusBar statusBar;
	private JLabel jlStatusBar = new JLabel();
	private JLabel brDok = new JLabel();
	/**
	 * Shared by every instance and by getModerator. It stays null when the dialog is closed
	 * without pressing Enter on a selected row.
	 */
	public static Pzuser moderator = null;

	/**
	 * Main method to display this JDialog
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				IzborModeratora inst = new IzborModeratora(frame);
				inst.setVisible(true);
			}
		});
	}

	public IzborModeratora(JFrame frame) {
		super(frame);
		initGUI();
		postInit();
	}

	public IzborModeratora(PzDialog dialog) {
		super(dialog);
		initGUI();
		postInit();
	}

	private void postInit(){
		// Loads users whose privilegije contain the letter s anywhere and whose status is 1. The
		// size of the list becomes the item count in the status bar.
		List<Pzuser> data = PzEntityManager.getList("SELECT u FROM Pzuser u Where u.privilegije like '%s%'  and u.status = 1");
		tblModeratori.setData(data, Pzuser.class);
		brDok.setText(Integer.toString(data.size()));
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
	}
	
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			this.setTitle("IZBOR MODERATORA");
			{
				pnlGlavni = new PzPanel();
				pnlGlavni.setPaintGradient(true);
				pnlGlavni.setGradient(Color.DARK_GRAY, Color.WHITE, PzPanel.GRADIENT_SOUTH_NORTH);
				GridBagLayout pnlGlavniLayout = new GridBagLayout();
				pnlGlavniLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				pnlGlavniLayout.rowHeights = new int[] {7, 7, 7, 7};
				pnlGlavniLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				pnlGlavniLayout.columnWidths = new int[] {7, 7, 7, 7};
				pnlGlavni.setLayout(pnlGlavniLayout);
				getContentPane().add(pnlGlavni, BorderLayout.CENTER);
				{
					scrollPane = new JScrollPane();
					pnlGlavni.add(scrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
					{
						tblModeratori = new PzTable();
						scrollPane.setViewportView(tblModeratori);
						tblModeratori.setEnterAction(new AbstractAction(){
							public void actionPerformed(ActionEvent e) {
								// With no row selected, the result is cleared and the dialog stays
								// open, so Enter on an empty or unselected table closes nothing.
								if (tblModeratori.getSelectedRow() == -1) {
									moderator = null;
									return;
								}
								moderator = (Pzuser) tblModeratori.getSelectedEntity();
								dispose();
							}
						});
					}
				}
			}

			statusBar = new PzStatusBar();
			getContentPane().add(statusBar, BorderLayout.SOUTH);
			statusBar.add(jlStatusBar);
			jlStatusBar.setText("Broj stavki");
			statusBar.add(brDok);
			brDok.setFocusable(false);
			brDok.setOpaque(false);

			this.setPreferredSize(new Dimension(580, 340));
			this.setMinimumSize(new Dimension(580, 340));
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	public static Pzuser getModerator(PzDialog dialog) {
		Pzuser res = null;
		dialog.showDialog(IzborModeratora.class);
		// Copies the static field and then resets it, so a later call does not start with this
		// call's choice.
		res = moderator;
		moderator = null;
		return res;
	}
	
}
