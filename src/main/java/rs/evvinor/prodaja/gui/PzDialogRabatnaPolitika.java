/*
 * Lists every discount policy (RabatnaPolitika) in a table under a toolbar with add, edit and
 * delete actions. Add and edit put the table and an "update" flag into the session, then open
 * DodavanjeRabatnePolitike, which reads them. Delete goes straight through the table. The status
 * bar counter is refreshed from the table's row count after loading, adding and deleting.
 */
package rs.evvinor.prodaja.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXStatusBar;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.RabatnaPolitika;
import rs.evvinor.prodaja.gui.rabatnaPolitika.DodavanjeRabatnePolitike;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzGradient;

public class PzDialogRabatnaPolitika extends PzDialog {

	private static final long serialVersionUID = 6214149370896127299L;

	/**
	 * Holds the toolbar, centre panel and status bar, and is the panel that paints the gradient
	 * set in shouldBeShown.
	 */
	private final PzPanel contentPanel = new PzPanel();
	private PzToolBar toolbar;
	
	private PzPanel pnlCenter;
	private JXStatusBar statusBar;
	private JLabel lblBrojStavki;
	private PzToolBarIcon icnNovaPolitika;
	private PzToolBarIcon icnIzmenaPolitike;
	private PzToolBarIcon icnBrisanjePolitike;
	private JScrollPane scrollPane;
	private PzTable table;
	private JLabel lblBrojStavkiVrednost;

	/**
	 * Builds only the layout; table stays null because initTable is called only from the JFrame
	 * constructor.
	 */
	public PzDialogRabatnaPolitika() {
		initGUI();
	}
	public PzDialogRabatnaPolitika(JFrame frame) {
		super(frame);
		initGUI();
		// Must follow initGUI, which creates scrollPane and lblBrojStavkiVrednost used here.
		initTable();
	}

	private void initTable() {
		
		table = new PzTable();
		scrollPane.setViewportView(table);
		
		try {
			// Loads all policies in one call; if loading fails the handler reports it and the
			// counter keeps its initial "0".
			table.setData((List) PzEntityManager.selectAll(RabatnaPolitika.class), RabatnaPolitika.class);
			lblBrojStavkiVrednost.setText(new StringBuilder().append(table.getRowCount()).toString());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	private void initGUI() {
		setTitle("Upravljanje rabatima");
		setBounds(100, 100, 800, 500);
		setMinimumSize(new Dimension(800, 500));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		{
			toolbar = new PzToolBar();
			toolbar.setOpaque(false);
			contentPanel.add(toolbar, BorderLayout.NORTH);
			{
				icnNovaPolitika = new PzToolBarIcon();
				icnNovaPolitika.addActionListener(new AbstractAction() {

					private static final long serialVersionUID = -8176585700396609768L;

					@Override
					public void actionPerformed(ActionEvent evt) {
						icnNovaPolitikaactionPerformed(evt);
					}
				});
				icnNovaPolitika.setFocusable(false);
				// Each toolbar shortcut key matches the key named in the icon's text, e.g.
				// "insert" for the "(Insert)" label.
				icnNovaPolitika.setShortcut("insert");
				icnNovaPolitika.setIcon(new ImageIcon(PzDialogRabatnaPolitika.class.getResource("/rs/evvinor/prodaja/resource/img/document_chart_add.png")));
				icnNovaPolitika.setText("Nova|politika|(Insert)");
				toolbar.add(icnNovaPolitika);
			}
			{
				icnIzmenaPolitike = new PzToolBarIcon();
				icnIzmenaPolitike.addActionListener(new AbstractAction() {
					
					private static final long serialVersionUID = 411045514589792464L;

					@Override
					public void actionPerformed(ActionEvent evt) {
						icnIzmenaPolitikeactionPerformed(evt);
					}
				});
				icnIzmenaPolitike.setFocusable(false);
				icnIzmenaPolitike.setShortcut("f3");
				icnIzmenaPolitike.setText("Izmena|politike|(F3)");
				icnIzmenaPolitike.setIcon(new ImageIcon(PzDialogRabatnaPolitika.class.getResource("/rs/evvinor/prodaja/resource/img/document_chart_edit.png")));
				toolbar.add(icnIzmenaPolitike);
			}
			{
				icnBrisanjePolitike = new PzToolBarIcon();
				icnBrisanjePolitike.addActionListener(new AbstractAction() {
					
					private static final long serialVersionUID = 6800441948515489318L;

					@Override
					public void actionPerformed(ActionEvent evt) {
						icnBrisanjePolitikeactionPerformed(evt);
					}
				});
				icnBrisanjePolitike.setFocusable(false);
				icnBrisanjePolitike.setShortcut("delete");
				icnBrisanjePolitike.setText("Brisanje|politike|(Delete)");
				icnBrisanjePolitike.setIcon(new ImageIcon(PzDialogRabatnaPolitika.class.getResource("/rs/evvinor/prodaja/resource/img/document_chart_delete.png")));
				toolbar.add(icnBrisanjePolitike);
			}
		}
		{
			pnlCenter = new PzPanel();
			pnlCenter.setOpaque(false);
			pnlCenter.setBorder(new EmptyBorder(5, 5, 5, 5));
			contentPanel.add(pnlCenter, BorderLayout.CENTER);
			GridBagLayout gbl_pnlCenter = new GridBagLayout();
			// A single cell with weight 1.0 in both directions lets the scroll pane fill the whole
			// centre panel.
			gbl_pnlCenter.columnWidths = new int[]{0, 0};
			gbl_pnlCenter.rowHeights = new int[]{0, 0};
			gbl_pnlCenter.columnWeights = new double[]{1.0, Double.MIN_VALUE};
			gbl_pnlCenter.rowWeights = new double[]{1.0, Double.MIN_VALUE};
			pnlCenter.setLayout(gbl_pnlCenter);
			{
				scrollPane = new JScrollPane();
				GridBagConstraints gbc_scrollPane = new GridBagConstraints();
				gbc_scrollPane.fill = GridBagConstraints.BOTH;
				gbc_scrollPane.gridx = 0;
				gbc_scrollPane.gridy = 0;
				pnlCenter.add(scrollPane, gbc_scrollPane);
			}
		}
		{
			statusBar = new JXStatusBar();
			contentPanel.add(statusBar, BorderLayout.SOUTH);
			{
				lblBrojStavki = new JLabel("Broj stavki:");
				statusBar.add(lblBrojStavki);
			}
			{
				lblBrojStavkiVrednost = new JLabel("0");
				statusBar.add(lblBrojStavkiVrednost);
			}
		}
	}
	
	protected void icnNovaPolitikaactionPerformed(ActionEvent evt) {
		// The "update" flag tells DodavanjeRabatnePolitike whether to add a policy (false) or edit
		// one (true); the same table is passed in both cases.
		getSession().putParameter("RABATNA_POLITIKA_TABLE", table);
		getSession().putParameter("update", false);
		showDialog(DodavanjeRabatnePolitike.class);
		// The count is read after showDialog returns, so it includes any row added by the child
		// dialog by then.
		lblBrojStavkiVrednost.setText(new StringBuilder().append(table.getRowCount()).toString());
	}
	
	protected void icnIzmenaPolitikeactionPerformed(ActionEvent evt) {
		getSession().putParameter("RABATNA_POLITIKA_TABLE", table);
		getSession().putParameter("update", true);
		showDialog(DodavanjeRabatnePolitike.class);
	}

	protected void icnBrisanjePolitikeactionPerformed(ActionEvent evt) {
		// Removes the selected policy through the table; the counter is refreshed afterwards from
		// the new row count.
		table.removeSelectedEntity(true, true);
		lblBrojStavkiVrednost.setText(new StringBuilder().append(table.getRowCount()).toString());
	}
	
	/**
	 * Toolbar actions are handled by their own AbstractAction listeners, so this override has
	 * nothing to handle.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
	}
	
	/* (non-Javadoc)
	 * @see rs.evvinor.swing.PzDialog#shouldBeShown()
	 */
	@Override
	public boolean shouldBeShown() {
		contentPanel.setPaintGradient(true);
		contentPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		// Also stores the same gradient in the session under "gradient", where other code using
		// this session can read it.
		this.getSession().putParameter("gradient", PzGradient.DEFAULT_GRADIENT);
		return true;
	}
}
