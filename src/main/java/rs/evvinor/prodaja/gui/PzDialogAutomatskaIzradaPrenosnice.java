/*
 * Dialog that lists the consignment quantities still open on archived, non-cancelled invoice
 * lines. The user can discard those lines, or turn the lines of one consignment unit into a new
 * transfer document. initializeTable() loads the rows and is rerun after each change, and
 * actionPerformed() dispatches the three toolbar commands. Archiving takes two clicks: the first
 * enables the form, and the second calls createFaktura(). createFaktura() rewrites the matching
 * rows using the unit and customer that setEntity() stored when they were picked.
 */
package rs.evvinor.prodaja.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ArhivaStampa;
import rs.evvinor.prodaja.util.ProdajaGradientUtil;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.event.PzEntityChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogAutomatskaIzradaPrenosnice extends PzDialog
{
	private static final long serialVersionUID = -7614101062481072689L;
	private JToolBar toolbar;
	private PzPanel pnlTable;
	private JScrollPane scrpTable;
	private PzPanel mainPanel;
	private PzTextField konsOpis;
	private PzTextField nazKomitenta;
	private PzNumericOnlyTextField sfrKomitenta;
	private PzDoubleField dfProcRabata;
	private PzNumericOnlyTextField nfKonsignacija;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzPanel panelArhiva;
	private PzTable table;
	private PzToolBarIcon btnArhivaIStampa;
	private PzToolBarIcon btnBrisanjeDokumenta;
	private PzToolBarIcon btnBrisanjeReda;
	private Radnajedinica rj;
	private Komitent k;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brStavki = new JLabel();
	private PzPanel panelContent;

	/**
	 * This constructor builds no components; only the JFrame constructor calls initGUI().
	 */
	public PzDialogAutomatskaIzradaPrenosnice()
	{
		super();
	}

	public PzDialogAutomatskaIzradaPrenosnice(JFrame frame)
	{
		super(frame);
		initGUI();
		// The archive inputs start disabled, and the first archive click enables them.
		setEnabledArhiva(false);
	}

	/**
	 * Lays out a three-row grid of toolbar, content and status bar. Only the content row has a
	 * weight, so it takes any extra height. The content holds the table above the archive form.
	 */
	private void initGUI()
	{
		try
		{
			{
				BorderLayout thisLayout = new BorderLayout();
				getContentPane().setLayout(thisLayout);
				setTitle("Automatska izrada prenosnice");
				{
					mainPanel = new PzPanel();
					getContentPane().add(mainPanel, BorderLayout.CENTER);
					GridBagLayout mainPanelLayout1 = new GridBagLayout();
					mainPanelLayout1.columnWeights = new double[]
					{ 0.1 };
					mainPanelLayout1.columnWidths = new int[]
					{ 7 };
					mainPanelLayout1.rowWeights = new double[]
					{ 0.0, 0.1, 0.0 };
					mainPanelLayout1.rowHeights = new int[]
					{ 7, 7, 7 };
					mainPanel.setLayout(mainPanelLayout1);
					{
						toolbar = new JToolBar();
						toolbar.setOpaque(false);
						mainPanel.add(toolbar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						FlowLayout toolbarLayout = new FlowLayout();
						toolbarLayout.setAlignment(FlowLayout.LEFT);
						toolbarLayout.setHgap(10);
						toolbar.setLayout(toolbarLayout);
						toolbar.setFloatable(false);
						{
							btnBrisanjeReda = new PzToolBarIcon();
							toolbar.add(btnBrisanjeReda);
							btnBrisanjeReda.setText("Brisanje|stavke|(Delete)");
							btnBrisanjeReda.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/row_delete.png")));
							// The action commands set on these buttons are the strings
							// actionPerformed() compares against, so the two must be changed
							// together.
							btnBrisanjeReda.setActionCommand("brisanje");
							btnBrisanjeReda.addActionListener(this);
							btnBrisanjeReda.setShortcut("delete");
						}
						{
							btnBrisanjeDokumenta = new PzToolBarIcon();
							toolbar.add(btnBrisanjeDokumenta);
							btnBrisanjeDokumenta.setText("Brisanje|svega|(Ctrl+Q)");
							btnBrisanjeDokumenta.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/note_delete.png")));
							btnBrisanjeDokumenta.setActionCommand("brisanjeSvega");
							btnBrisanjeDokumenta.addActionListener(this);
							btnBrisanjeDokumenta.setShortcut("CTRL+Q");
						}
						{
							btnArhivaIStampa = new PzToolBarIcon();
							toolbar.add(btnArhivaIStampa);
							btnArhivaIStampa.setText("Arhiva i|štampa|(Ctrl+W)");
							btnArhivaIStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/printer_preferences.png")));
							btnArhivaIStampa.setActionCommand("ArhivaStampa");
							btnArhivaIStampa.addActionListener(this);
							btnArhivaIStampa.setShortcut("ctrl+w");
						}
					}
					{
						panelContent = new PzPanel();
						panelContent.setOpaque(false);
						mainPanel.add(panelContent, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						GridBagLayout mainPanelLayout = new GridBagLayout();
						panelContent.setLayout(mainPanelLayout);
						mainPanelLayout.rowWeights = new double[]
						{ 0.1, 0.1, 0.1, 0.0 };
						mainPanelLayout.rowHeights = new int[]
						{ 75, 7, 7, 7, };
						mainPanelLayout.columnWeights = new double[]
						{ 0.0, 0.0, 0.0, 0.1 };
						mainPanelLayout.columnWidths = new int[]
						{ 7, 7, 7, 7 };
						{
							pnlTable = new PzPanel();
							panelContent.add(pnlTable, new GridBagConstraints(0, 0, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
							GridBagLayout pnlTableLayout = new GridBagLayout();
							pnlTableLayout.columnWidths = new int[]
							{ 7 };
							pnlTableLayout.rowHeights = new int[]
							{ 7 };
							pnlTableLayout.columnWeights = new double[]
							{ 0.1 };
							pnlTableLayout.rowWeights = new double[]
							{ 0.1 };
							pnlTable.setLayout(pnlTableLayout);
							{
								scrpTable = new JScrollPane();
								pnlTable.add(scrpTable, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
								// This is called here because it needs scrpTable to exist. It also
								// fills brStavki, which already exists because it is a field
								// initializer.
								initializeTable();
							}
						}
						{
							panelArhiva = new PzPanel();
							panelArhiva.setOpaque(false);
							GridBagLayout panelArhivaLayout1 = new GridBagLayout();
							GridBagLayout panelArhivaLayout = new GridBagLayout();
							panelArhivaLayout.columnWidths = new int[]
							{ 7, 7, 7, 7 };
							panelArhivaLayout.rowHeights = new int[]
							{ 7, 7, 7, 7 };
							panelArhivaLayout.columnWeights = new double[]
							{ 0.1, 0.1, 0.1, 0.1 };
							panelArhivaLayout.rowWeights = new double[]
							{ 0.1, 0.1, 0.1, 0.1 };
							panelContent.add(panelArhiva, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
							panelArhivaLayout1.rowWeights = new double[]
							{ 0.0, 0.0, 0.0, 0.1 };
							panelArhivaLayout1.rowHeights = new int[]
							{ 30, 25, 25, 7 };
							panelArhivaLayout1.columnWeights = new double[]
							{ 0.0, 0.0, 0.0, 0.0, 0.1 };
							panelArhivaLayout1.columnWidths = new int[]
							{ 83, 139, 100, 352, 20 };
							panelArhiva.setLayout(panelArhivaLayout1);
							{
								jLabel1 = new JLabel();
								panelArhiva.add(jLabel1, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 3), 0, 0));
								// The labels get no text in code. Their names let
								// injectComponents, at the end of initGUI, fill them from the
								// resource map of this class.
								jLabel1.setName("jLabel1");
							}
							{
								jLabel2 = new JLabel();
								panelArhiva.add(jLabel2, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 3), 0, 0));
								jLabel2.setName("jLabel2");
							}
							{
								jLabel3 = new JLabel();
								panelArhiva.add(jLabel3, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 3), 0, 0));
								jLabel3.setName("jLabel3");
							}
							{
								nfKonsignacija = new PzNumericOnlyTextField();
								panelArhiva.add(nfKonsignacija, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 1, 0), 0, 0));
								nfKonsignacija.setMaxLength(3);
								nfKonsignacija.setEnabled(false);
								nfKonsignacija.setFKField(Radnajedinica.class, PzDialogRJ.class, true, null);
								nfKonsignacija.setParamToPass(rj);
								// Resolves the typed code into a unit whose key has the fixed
								// first part "1". A lookup error is reported on the field and
								// yields null.
								nfKonsignacija.setEntityChecker(new PzEntityChecker()
								{
									public PzEntity getEntity()
									{
										try
										{
											return PzEntityManager.find(Radnajedinica.class, new RadnajedinicaPK("1", nfKonsignacija.getVal()));
										} catch (Exception e)
										{
											PzMysqlExceptionHandler.handle(nfKonsignacija, e);
											return null;
										}
									}
								});
							}
							{
								dfProcRabata = new PzDoubleField();
								panelArhiva.add(dfProcRabata, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
								dfProcRabata.setDecimalFormat(PzFormatFactory.getProcRabataFormat());
								dfProcRabata.setEnabled(false);
								dfProcRabata.addKeyListener(new KeyAdapter()
								{
									@Override
									public void keyPressed(KeyEvent event)
									{
										// Enter in the discount field, the last input of the form,
										// triggers the archive button.
										if (event.getKeyCode() == KeyEvent.VK_ENTER)
											btnArhivaIStampa.doClick();
									}
								});
							}
							{
								sfrKomitenta = new PzNumericOnlyTextField();
								panelArhiva.add(sfrKomitenta, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
								// The name matters here: setEntity() uses a non-null component
								// name to tell a cleared customer field from the cleared
								// consignment field, which has no name.
								sfrKomitenta.setName("sfrKomitenta");
								sfrKomitenta.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
								sfrKomitenta.setEnabled(false);
							}
							{
								nazKomitenta = new PzTextField();
								panelArhiva.add(nazKomitenta, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 1, 10), 0, 0));
								nazKomitenta.setName("nazKomitenta");
								nazKomitenta.setFocusable(false);
								nazKomitenta.setEditable(false);
							}
							{
								konsOpis = new PzTextField();
								panelArhiva.add(konsOpis, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 2, 1, 10), 0, 0));
								konsOpis.setName("konsOpis");
								konsOpis.setFocusable(false);
								konsOpis.setEditable(false);
							}

						}
					}
					{
						statusBar = new PzStatusBar();
						mainPanel.add(statusBar, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						{
							statusBar.add(jlStatusBar);
							jlStatusBar.setText("Broj stavki");
						}
						{
							statusBar.add(brStavki);
							brStavki.setFocusable(false);
							brStavki.setOpaque(false);
						}
					}
				}
			}

			pack();
			// The size is set after pack(), so the fixed 800 by 600 replaces the packed size and
			// also serves as the minimum.
			this.setSize(800, 600);
			this.setMinimumSize(new Dimension(800, 600));

			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());

		} catch (Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Toggles only the inputs and their labels; the name displays stay non-editable either way.
	 */
	private void setEnabledArhiva(boolean enabled)
	{
		sfrKomitenta.setEnabled(enabled);
		nfKonsignacija.setEnabled(enabled);
		dfProcRabata.setEnabled(enabled);
		jLabel1.setEnabled(enabled);
		jLabel2.setEnabled(enabled);
		jLabel3.setEnabled(enabled);
	}

	/**
	 * Builds a new table on every call, so earlier row objects and the selection are dropped.
	 */
	public void initializeTable()
	{
		table = new PzTable();
		table.setFilter(new PzEntityFilter()
		{

			public Object[] getValues(PzEntity entity)
			{
				Artikalfaktura af = (Artikalfaktura) entity;
				// The values match getColumnNames() by position. Naziv becomes "Vino, 0.75 l" when
				// a closer description exists, and just "Vino" when it is null.
				return new Object[]
				{ af.getKonsignacija(), af.getSifra(), af.getNaziv() + (af.getBliziOpis() != null ? ", " + af.getBliziOpis() : ""), af.getKolSaKons(), af.getProcRabata() };
			}

			public String[] getColumnNames()
			{
				return new String[]
				{ "RJ", "Šifra", "Naziv", "Količina", "% rabata" };
			}
		});
		// The query keeps only rows whose consignment quantity is still above zero, that deleteRow
		// has not marked (indp 0), and that sit on archived, non-cancelled invoices.
		@SuppressWarnings("unchecked")
		Vector<Artikalfaktura> data = (Vector<Artikalfaktura>) PzEntityManager.getList("SELECT af FROM Artikalfaktura af where af.kolSaKons > 0 and af.indp=0 and af.faktura.arhiviran = 1 and af.faktura.storno = 0");
		table.setData(data, Artikalfaktura.class);
		// Sorting by the RJ column groups the rows of each consignment together.
		table.setSortOrder(0, SortOrder.ASCENDING);
		scrpTable.setViewportView(table);
		table.getTableHeader().setFocusable(false);
		brStavki.setText(table.getDataSize() + "");

		// With nothing left to show, the dialog closes itself. shouldBeShown() handles the same
		// empty case when the dialog is first displayed.
		if (table.getDataSize() == 0)
		{
			dispose();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		AbstractButton button = (AbstractButton) e.getSource();
		String actionCommand = button.getActionCommand();
		int rez;
		// A new EntityManager is used for each action and closed in the finally block on every
		// path, including the early returns.
		EntityManager em = PzEntityManager.getEm();
		try
		{
			if (actionCommand.equals("brisanje") && table.getSelectedRow() != -1)
			{
				// The transaction opens before the confirmation, and any answer other than 0 rolls
				// it back with nothing changed.
				em.getTransaction().begin();
				rez = PzSwingUtility.daNeDijalog(panelContent, "Da li ste sigurni?", "Brisanje stavke", null, false);
				if (rez != 0)
				{
					em.getTransaction().rollback();
					return;
				}

				// Deletes the row at the selected index. The reload afterwards drops it, because
				// its indp is now 1.
				deleteRow(table.getSelectedRow(), em);

				em.getTransaction().commit();
				initializeTable();
			} else if (actionCommand.equals("brisanjeSvega"))
			{
				em.getTransaction().begin();
				rez = PzSwingUtility.daNeDijalog(panelContent, "Da li ste sigurni?", "Brisanje svih podataka", null, false);
				if (rez != 0)
				{
					em.getTransaction().rollback();
					return;
				}

				// All rows are handled by index in one transaction, so a failure on any row rolls
				// back the earlier ones. On success the dialog closes.
				for (int i = 0; i < table.getDataSize(); i++)
				{
					deleteRow(i, em);
				}

				em.getTransaction().commit();
				dispose();
			} else if (actionCommand.equals("ArhivaStampa"))
			{
				// The first click only unlocks the form and focuses the consignment field; the
				// document is built on the next click.
				if (!nfKonsignacija.isEnabled())
				{
					setEnabledArhiva(true);
					nfKonsignacija.requestFocus();
					return;
				}
				Faktura f = createFaktura();
				if (f == null)
					JOptionPane.showMessageDialog(this, "Nema podataka za izradu prenosnice odabrane konsignacije!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
				else
				{
					// The built document is handed to the ArhivaStampa dialog through the session
					// key "faktura", and the table is then reloaded.
					getSession().putParameter("faktura", f);
					showDialog(ArhivaStampa.class);
					initializeTable();
				}

				// The focus request is queued on the event queue, so it runs after the events
				// still pending from the message or the reload.
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						nfKonsignacija.requestFocus();
					}
				});

			}
		} catch (Exception e1)
		{
			// Only the two delete commands open a transaction, hence the isActive check before
			// rolling back.
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e1);
			return;
		} finally
		{
			em.close();
		}
	}

	/**
	 * Needs a consignment unit already chosen through setEntity(), and skips rows of other units.
	 * Each matching row object from the table is changed in place. For kolSaKons 5 the row becomes
	 * kolicina 5 and kolSaKons 0, with no consignment and the discount taken from the form. Prices
	 * come from the stock item of the chosen unit. Returns null when no row matches, and otherwise
	 * an unsaved document with id 0.
	 */
	private Faktura createFaktura()
	{
		Faktura rez = new Faktura();
		Artikalfaktura af;
		rez.setKomitent(k);
		rez.setRadnajedinica(rj);
		rez.setArtikalfakturas(new Vector<Artikalfaktura>());

		Stanjeartikal sa;
		for (PzEntity entity : table.getAllEntities())
		{

			af = (Artikalfaktura) entity;

			if (!af.getKonsignacija().equals(rez.getRadnajedinica().getId().getOznRj()))
				continue;

			af.setProcRabata(dfProcRabata.getVal());
			af.setKolicina(af.getKolSaKons());
			af.setKolSaKons(0D);
			af.setKonsignacija(null);
			af.setFaktura(rez);
			af.setArtikalFakturaParameters(null);

			sa = PzEntityManager.find(Stanjeartikal.class, new StanjeartikalPK(af.getId().getSfrProizvod(), rj));
			af.setCena(sa.getProdCena());
			af.setProdCena(BDConverter.getProdCena(sa.getProdCena()));
			af.setProsNabCena(sa.getProsNabCena());

			rez.getArtikalfakturas().add(af);
		}
		if (rez.getArtikalfakturas().size() == 0)
			return null;

		rez.setTip("PRENOSNICA_SA_KONSIGNACIJE");
		rez.setPodTip("AUTOMATSKA");
		rez.setId(0);
		return rez;
	}

	/**
	 * Marks the row with indp 1 so the load query excludes it. It also lowers the allocated
	 * quantity of the consignment stock by the row's consignment quantity (kolSaKons), for example
	 * 10 allocated minus 4 leaves 6. The stock record is found through the row's consignment code.
	 */
	private void deleteRow(int index, EntityManager em)
	{

		Artikalfaktura af = (Artikalfaktura) table.getEntity(index);
		af.setIndp((short) 1);
		// The unit key uses the same fixed first part "1" as the consignment field's entity
		// checker.
		Radnajedinica kons = em.find(Radnajedinica.class, new RadnajedinicaPK("1", af.getKonsignacija()));
		Stanje s = em.find(Stanje.class, new StanjePK(af.getSifra(), kons));
		s.setAlocKolicina(s.getAlocKolicina() - af.getKolSaKons());
		em.merge(s);
		em.merge(af);
	}

	/**
	 * Runs before display. It applies the transfer gradient and stores it in the session under
	 * "gradient". When no rows were loaded it shows a message, disposes the dialog and returns
	 * false.
	 */
	@Override
	public boolean shouldBeShown()
	{
		mainPanel.setPaintGradient(true);
		mainPanel.setGradient(ProdajaGradientUtil.PRENOSNICA_GRADIENT);
		getSession().putParameter("gradient", ProdajaGradientUtil.PRENOSNICA_GRADIENT);
		if (table.getDataSize() == 0)
		{
			JOptionPane.showMessageDialog(this, "Nema podataka za izradu prenosnice!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
			dispose();
			return false;
		}
		return true;
	}

	/**
	 * Called with the entity picked or resolved for a field, or with null when a field is cleared.
	 */
	public void setEntity(PzEntity entity, Component component)
	{
		if (entity instanceof Komitent)
		{
			k = (Komitent) entity;
			sfrKomitenta.setVal(k.getSfrKomitent());
			nazKomitenta.setVal(k.getNaziv());
		} else if (entity instanceof Radnajedinica)
		{
			rj = (Radnajedinica) entity;
			// Only types "T" and "ET" fill the code and description fields. Any other type shows a
			// message and blanks both fields.
			if (rj.getTip().equals("T") || rj.getTip().equals("ET"))
			{
				nfKonsignacija.setVal(((Radnajedinica) entity).getId().getOznRj());
				konsOpis.setVal(rj.getNaziv());
			} else
			{
				JOptionPane.showMessageDialog(this, "Radna jedinica nije konsignacija!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
				nfKonsignacija.setVal("");
				konsOpis.setVal("");
				return;
			}
		}

		// For null, the component's name decides which selection is cleared: sfrKomitenta is named
		// and nfKonsignacija is not.
		if (entity == null)
		{
			if (component.getName() != null)
			{
				k = null;
				nazKomitenta.setVal("");
			} else
			{
				rj = null;
				konsOpis.setVal("");
			}
		}
	}

	/**
	 * Uses the Boolean constructor, which skips initGUI(), so a GUI builder gets an instance
	 * without components.
	 */
	public static Object getGUIBuilderInstance()
	{
		return new PzDialogAutomatskaIzradaPrenosnice(Boolean.FALSE);
	}

	public PzDialogAutomatskaIzradaPrenosnice(Boolean initGUI)
	{
		super();
	}
}
