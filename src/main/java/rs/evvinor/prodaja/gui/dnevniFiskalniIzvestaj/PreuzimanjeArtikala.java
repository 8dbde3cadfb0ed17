/*
 * Builds and runs a modal form that adds an article line to a FiskalniIzvestaj taken from the
 * session, or edits the line selected in the session's PzTable. On insert, picking an article code
 * fills a read-only "Promet" tab with stock figures through setEntity and setStanje, and the price
 * defaults to the current sale price. On update, onUpdate loads the selected line and its stock
 * record and keeps the stored price. Pressing Potvrdi runs actionPerformed inside one JPA
 * transaction: it adjusts stock through PzProdajaUtil.updateStanjeInsertIzvestaj and saves the
 * line through the table. Nothing is committed unless the stock update succeeds. Quantity and
 * price are checked by input verifiers when their fields lose focus.
 */
package rs.evvinor.prodaja.gui.dnevniFiskalniIzvestaj;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.FiskalniIzvestaj;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.prodaja.gui.PzDialogRegistrovanjeIzvestaja;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.sifarnici.gui.PzArtikliBrowser;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzStanjeartikalChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class PreuzimanjeArtikala extends PzDialogInsert
{
	private static final long	serialVersionUID	= -3362895422040638148L;
	private PzPanelHeader		header;
	private PzButton			btnPotvrdi;
	private PzDoubleField		dfCena;
	private JLabel				lblSifraArtikla;
	private PzPanel				pnlGlavni;
	private PzTextField			tfJedMere;
	private PzTextField			tfProizvodjac;
	private PzTextField			tfRG;
	private PzTextField			tfTG;
	private PzDoubleField		dfPakovanje;
	private PzDoubleField		dfRasKolicina;
	private PzDoubleField		dfPoslednjaNC;
	private PzDoubleField		dfPlanskaCena;
	private PzDoubleField		dfProsecnaNC;
	private PzDoubleField		dfProdajnaCena;
	private JLabel				jLabel10;
	private JLabel				jLabel9;
	private JLabel				jLabel8;
	private JLabel				jLabel7;
	private JLabel				jLabel6;
	private JLabel				jLabel5;
	private JLabel				jLabel4;
	private PzDoubleField		dfKolicina;
	private PzTextField			tfSifraArtikla;
	private JLabel				lblCena;
	private JLabel				lblKolicina;
	private PzPanel				pnlFields;
	private JLabel				jLabel3;
	private JLabel				jLabel2;
	private JLabel				jLabel1;
	private PzPanel				jPanelPromet;
	private JTabbedPane			jPanel1;
	/**
	 * Stock record of the chosen article in the report's working unit; setEntity sets it on insert
	 * and onUpdate looks it up, and both setStanje and a new line read from it.
	 */
	private Stanjeartikal		stanjeArtikal;
	private PzTable				table;
	/**
	 * Report the line belongs to, read from the session in onInsert or onUpdate; the constructor,
	 * the quantity verifier and setStanje all dereference it.
	 */
	private FiskalniIzvestaj			izvestaj;
	/**
	 * Line being saved: on insert a fresh Artikalopstidokument built in actionPerformed, on update
	 * the table's selected entity changed in place.
	 */
	private Artikalopstidokument				stavka;
	/**
	 * Quantity the line had before editing, or 0 on insert; it goes to the stock helper together
	 * with the new quantity.
	 */
	private double				staraKolicina;

	@Override
	protected void initGUI()
	{
		try
		{
			pnlGlavni = new PzPanel();
			BorderLayout pnlGlavniLayout = new BorderLayout();
			pnlGlavni.setLayout(pnlGlavniLayout);
			getContentPane().add(pnlGlavni, BorderLayout.CENTER);
			header = new PzPanelHeader();
			header.setIcon(getHeaderIcon());
			header.setTitle(getHeaderTitle());
			pnlGlavni.add(header, BorderLayout.NORTH);
			header.setOpaque(false);
			{
				pnlFields = new PzPanel();
				pnlGlavni.add(pnlFields, BorderLayout.CENTER);
				GridBagLayout plGlavniLayout = new GridBagLayout();
				// Row 0 is a 1-pixel spacer, and rows 1 to 3 hold code, quantity and price. The
				// tab pane in column 2 spans rows 1 to 5, row 6 holds the button, and row 7 is the
				// only weighted row, so it takes any spare height.
				plGlavniLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
				plGlavniLayout.rowHeights = new int[] { 1, 25, 25, 25, 25, 31, 44, 20 };
				plGlavniLayout.columnWeights = new double[] { 0.0, 0.0, 0.0 };
				plGlavniLayout.columnWidths = new int[] { 79, 105, 7 };
				pnlFields.setLayout(plGlavniLayout);
				pnlFields.setOpaque(false);
				pnlFields.setBounds(0, 86, 546, 394);
				{
					lblSifraArtikla = new JLabel();
					pnlFields.add(lblSifraArtikla, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					lblSifraArtikla.setText("Šifra artikla");
				}
				{
					lblKolicina = new JLabel();
					pnlFields.add(lblKolicina, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					lblKolicina.setText("Količina");
				}
				{
					lblCena = new JLabel();
					pnlFields.add(lblCena, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					lblCena.setText("Cena");
				}
				{
					tfSifraArtikla = new PzTextField();
					pnlFields.add(tfSifraArtikla, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 15), 0, 0));
					tfSifraArtikla.setFont(new java.awt.Font("Tahoma", 0, 14));
					tfSifraArtikla.setPreferredSize(new java.awt.Dimension(60, 24));
					// Binds the code field to Stanjeartikal with PzArtikliBrowser as its lookup;
					// setEntity below is what fills the form from such an entity.
					tfSifraArtikla.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
					tfSifraArtikla.setSize(60, 24);
				}
				{
					dfKolicina = new PzDoubleField();
					pnlFields.add(dfKolicina, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 15), 0, 0));
					dfKolicina.setFont(new java.awt.Font("Tahoma", 0, 14));
					dfKolicina.setPreferredSize(new java.awt.Dimension(60, 24));
					dfKolicina.setSize(60, 24);
					// Runs when focus leaves the quantity field; returning false keeps focus
					// there.
					dfKolicina.setInputVerifier(new InputVerifier()
					{

						@Override
						public boolean verify(JComponent input)
						{
							// Available quantity comes from setStanje and is 0 when the article
							// has no Stanje row, so any positive amount counts as excess then;
							// e.g. available 4 and typed 5 enters this branch.
							if (dfKolicina.getVal() > dfRasKolicina.getVal())
							{
								try
								{
									// The working unit's minus policy decides: "ZABRANJEN" refuses
									// any excess outright, and any other value only asks.
									if (izvestaj.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN"))
									{
										PzSwingUtility.showErrorMessage(null, "Nema dovoljno raspoložive količine! Unos nije moguć!");
										return false;
									}
									else
									{
										int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(null), "Nema dovoljno raspoložive količine! Nastavak rada?", "Informacija", JOptionPane.YES_NO_OPTION);
										// Only an explicit "No"
										// rejects. "Yes" and closing the dialog (-1) both accept
										// the excess quantity.
										if (rez != JOptionPane.NO_OPTION)
											return true;
										return false;
									}
								}
								catch (Exception e)
								{
									// Any failure in the check, including a null unit or policy,
									// lets the value through rather than blocking input.
									e.printStackTrace();
									return true;
								}
							}
							// Reached only when the quantity does not exceed the available amount;
							// zero is refused with a message.
							if (dfKolicina.getVal() == 0)
							{
								JOptionPane.showMessageDialog(null, "Količina ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
								return false;
							}
							else
								return true;
						}
					});

				}
				{
					dfCena = new PzDoubleField();
					pnlFields.add(dfCena, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 15), 0, 0));
					dfCena.setFont(new java.awt.Font("Tahoma", 0, 14));
					dfCena.setPreferredSize(new java.awt.Dimension(60, 24));
					dfCena.setSize(60, 24);
					dfCena.setInputVerifier(new InputVerifier()
					{

						@Override
						public boolean verify(JComponent input)
						{
							// Zero or negative prices are refused without a message, so focus
							// simply stays in the field.
							if (dfCena.getVal() <= 0)
								return false;
							else
								return true;
						}
					});
				}
				{
					btnPotvrdi = new PzButton();
					// A gridwidth of 0 is GridBagConstraints.REMAINDER, making the button the last
					// cell of row 6.
					pnlFields.add(btnPotvrdi, new GridBagConstraints(2, 6, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					pnlFields.add(getJPanel1(), new GridBagConstraints(2, 1, 1, 5, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
					btnPotvrdi.setText("Potvrdi");
					btnPotvrdi.setPreferredSize(new java.awt.Dimension(140, 31));
					btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
					btnPotvrdi.addActionListener(this);
				}
				// Calling requestFocus here, before the dialog is shown, may have no effect;
				// onInsert repeats the request.
				tfSifraArtikla.requestFocus();
			}
			setSize(496, 469);
			setResizable(false);
			// pack() replaces the 496x469 size set above with the layout's preferred size.
			pack();
			// The Swing Application Framework resource map sets component properties by component
			// name, so text for a named but empty component such as jLabel10 can come from here.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		}
		catch (Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
			e.printStackTrace();
		}
	}

	/**
	 * Session value "ispravka" makes saving go through the table's GUI-only methods instead of the
	 * entity-manager variants; it must be non-null before Potvrdi is pressed.
	 */
	private String	parametar;

	public PreuzimanjeArtikala(PzDialog dialog)
	{
		super(dialog);
		parametar = (String) getSession().getParameter("parametar");

		// Precondition: izvestaj and tfSifraArtikla must already be set when super(dialog)
		// returns, otherwise this line throws NullPointerException. The code field passes the
		// report's working unit to its lookup, and the checker validates codes against that unit's
		// stock.
		tfSifraArtikla.setParamToPass(izvestaj.getRadnajedinica());
		tfSifraArtikla.setEntityChecker(new PzStanjeartikalChecker(tfSifraArtikla, izvestaj.getRadnajedinica()));

		paintPanel();
	}

	/**
	 * Uses the session's "gradient" parameter when present, otherwise PzGradient.DEFAULT_GRADIENT.
	 */
	private void paintPanel()
	{
		// Paint the main panel
		pnlGlavni.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null)
			pnlGlavni.setGradient((PzGradient) getSession().getParameter("gradient"));
		else
			pnlGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The transaction is opened before any check. Early returns (a declined duplicate, a
		// refused stock update) commit nothing, and the finally block rolls back and closes the manager.
		EntityManager em = PzEntityManager.getEm();
		em.getTransaction().begin();
		try
		{
			String actionCommand = ((PzButton) e.getSource()).getActionCommand();
			// The command is "insert" or "update", as set by onInsert or onUpdate; any other value
			// does nothing and the finally block rolls back.
			if (actionCommand.equals("insert"))
			{

				// Looks for a line with the same article code on this report document; a match
				// only triggers a question, since duplicates are allowed on request.
				stavka = izvestaj.getArtikal(tfSifraArtikla.getVal(), izvestaj.getIdDok());
				if (stavka != null)
				{
					int rez = PzSwingUtility.daNeDijalog(this, "Artikal već postoji na dokumentu! Da li želite da ga dodate kao novu stavku?", "Pitanje", null, false);
					// Any answer other than Yes, including closing the dialog, aborts with nothing
					// saved.
					if (rez != JOptionPane.YES_OPTION)
					{
						tfSifraArtikla.requestFocus();
						return;
					}

				}
				stavka = new Artikalopstidokument();
				// init copies article and report data first, and the explicit setters below then
				// override prices, quantity and supplier code with the form values.
				stavka.init(stanjeArtikal, izvestaj);
				stavka.setProsNabCena(BDConverter.getPrnc(dfProsecnaNC.getVal()));
				// The typed price is stored both as price without tax and as sale price, each
				// rounded by BDConverter.getProdCena.
				stavka.setCenaBezPoreza(BDConverter.getProdCena(dfCena.getVal()).doubleValue());
				stavka.setProdCena(BDConverter.getProdCena(dfCena.getVal()));
				stavka.setKolicina(BDConverter.getKolicina(dfKolicina.getVal()).doubleValue());
				stavka.setDobSifra(stanjeArtikal.getDobSifra());
				stavka.setNabCena(dfPoslednjaNC.getVal());

				// The true flag marks an insert and staraKolicina is 0 here. A false result means
				// the stock change was refused, so the method returns, and the finally block rolls
				// back and closes the manager.
				if (!PzProdajaUtil.updateStanjeInsertIzvestaj(izvestaj, stavka, dfKolicina.getVal(), staraKolicina, true, em))
				{
					tfSifraArtikla.requestFocusInWindow();
					return;
				}

				// With "ispravka" the line is only added to the table view; otherwise the table
				// persists it through the same em so that it shares this transaction.
				if (parametar.equals("ispravka"))
					table.insertGUI(stavka);
				else
					table.insert(stavka, em);
				em.getTransaction().commit();
				// The table confirms the insert only after the database commit. The owner dialog
				// then receives the line total cenaBezPoreza × kolicina, e.g. 120 × 2.5 = 300. The
				// owner must be a PzDialogRegistrovanjeIzvestaja, and because that cast runs after
				// the commit, a failure there does not undo the saved line.
				table.commitInsert();
				((PzDialogRegistrovanjeIzvestaja) getParent()).tfPazarKeyPressed(stavka.getCenaBezPoreza() * stavka.getKolicina());
				this.dispose();
			}
			else if (actionCommand.equals("update"))
			{

				// The price without tax takes the raw field value here, while the sale price goes
				// through BDConverter as on insert.
				stavka.setCenaBezPoreza(dfCena.getVal());
				stavka.setProdCena(BDConverter.getProdCena(dfCena.getVal()));

				// The false flag marks an update, with the new quantity and the quantity before
				// editing passed separately.
				if (PzProdajaUtil.updateStanjeInsertIzvestaj(izvestaj, stavka, dfKolicina.getVal(), staraKolicina, false, em))
				{
					// Quantity is written only after the stock update succeeds, so a refused
					// update leaves the line's quantity untouched.
					stavka.setKolicina(dfKolicina.getVal());
					if (parametar.equals("ispravka"))
						table.updateSelectedEntityGUI(stavka);
					else
						table.updateSelectedEntity(stavka, em);
					em.getTransaction().commit();
					table.commitUpdate();
					this.dispose();
				}
				else
				{
					tfSifraArtikla.requestFocus();
					return;
				}
			}
		}
		catch (Exception e1)
		{
			// Rolls back before the error is shown; the finally block repeats the check, so an
			// already finished transaction is not rolled back twice.
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e1);
		}
		finally
		{
			// After a successful commit the transaction is no longer active, so this only undoes
			// early returns and failures; the manager is closed on every path.
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.close();
		}
	}

	/**
	 * Re-enables the tab pane holding the stock information.
	 */
	public void postInit()
	{
		jPanel1.setEnabled(true);
	}

	@Override
	protected void onInsert()
	{
		// Report and table come from the session, set by the dialog that opens this one.
		izvestaj = (FiskalniIzvestaj) getSession().getParameter("fiskalniIzvestaj");
		table = (PzTable) getSession().getParameter("tabela");
		btnPotvrdi.setActionCommand("insert");
		jPanel1.setEnabled(true);
		tfSifraArtikla.requestFocus();
		// A new line has no earlier quantity, so the stock helper receives 0 as the old amount.
		staraKolicina = 0;
	}

	@Override
	protected void onUpdate()
	{
		try
		{
			izvestaj = (FiskalniIzvestaj) getSession().getParameter("fiskalniIzvestaj");
			table = (PzTable) getSession().getParameter("tabela");
			btnPotvrdi.setActionCommand("update");
			// Edits the entity currently selected in the table, which must be non-null or the
			// catch below reports the error.
			stavka = (Artikalopstidokument) table.getSelectedEntity();
			tfSifraArtikla.setVal(stavka.getId().getSfrProizvod());
			dfKolicina.setVal(stavka.getKolicina());
			// Keeps the pre-edit quantity so that the stock update can work from both the old and
			// new amounts.
			staraKolicina = stavka.getKolicina();
			dfCena.setVal(stavka.getCena());

			// The reset ensures a failed lookup leaves null rather than an earlier article's
			// record. With null, setStanje throws on its first line and reports the error through
			// its own catch.
			stanjeArtikal = null;
			try
			{
				stanjeArtikal = PzEntityManager.find(Stanjeartikal.class, new StanjeartikalPK(tfSifraArtikla.getVal(), izvestaj.getRadnajedinica()));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// true keeps the stored line price instead of replacing it with the current stock
			// price.
			setStanje(stanjeArtikal, true);
		}
		catch (Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Fills the read-only tab from the article's stock record and its Stanje row, found by product
	 * code and the report's working unit. When izmena is false it also sets the price field to the
	 * current sale price. Any exception, including a null stanjeArtikal, goes to
	 * PzMysqlExceptionHandler.
	 */
	public void setStanje(Stanjeartikal stanjeArtikal, boolean izmena)
	{
		try
		{
			tfRG.setVal(stanjeArtikal.getOznRobGr());
			dfPakovanje.setVal(stanjeArtikal.getStandPak());
			Stanje stanje = PzEntityManager.find(Stanje.class, new StanjePK(stanjeArtikal.getId().getSfrProizvod(), izvestaj.getRadnajedinica()));
			// Without a Stanje row the tax group becomes empty and every stock figure becomes 0,
			// which also sets the available quantity the quantity verifier compares against to 0.
			tfTG.setVal(stanje != null ? stanje.getArtikal().getTarifnaGrupa("PDV").getSfrTarGr() : "");
			dfRasKolicina.setVal(stanje != null ? stanje.getRaspolozivaKolicina() : 0);
			dfPoslednjaNC.setVal(stanje != null ? stanje.getZadNabCena() : 0);
			dfProdajnaCena.setVal(stanje != null ? stanje.getProdCena() : 0);
			dfProsecnaNC.setVal(stanje != null ? stanje.getProsNabCena() : Double.valueOf(0.0));
			dfPlanskaCena.setVal(stanjeArtikal.getCenaPlanska());
			// Shows the producer code only when a producer entity is linked; otherwise the field
			// is left empty.
			tfProizvodjac.setVal(stanjeArtikal.getProizvodjac() != null ? stanjeArtikal.getSfrProizvodjac() : "");
			tfJedMere.setVal(stanjeArtikal.getJedMere());
			// Only a fresh pick (izmena false) overwrites the price; when editing, the stored
			// price stays.
			if (!izmena)
				dfCena.setVal(stanje != null ? stanje.getProdCena() : 0);
			// Tab 0 is the "Promet" tab created in getJPanel1; its title names the chosen article.
			jPanel1.setTitleAt(0, "Promet za: " + stanjeArtikal.getNaziv());
		}
		catch (Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void setEntity(PzEntity entity, Component component)
	{
		// A null entity is ignored and leaves the form as it was.
		if (entity == null)
			return;
		stanjeArtikal = (Stanjeartikal) entity;
		tfSifraArtikla.setVal(stanjeArtikal.getId().getSfrProizvod());
		// false makes setStanje put the current sale price into the price field; focus then moves
		// on to quantity.
		setStanje(stanjeArtikal, false);
		dfKolicina.requestFocus();
	}

	@Override
	protected void setHeaderOnInsert()
	{
		setHeaderTitle("Dodavanje stavke");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/product_new.png")));
	}

	@Override
	protected void setHeaderOnUpdate()
	{
		setHeaderTitle("Izmena stavke");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/product_edit.png")));
	}

	/**
	 * Returns an instance built by the Boolean constructor, which skips the PzDialog setup,
	 * session reads and field wiring of the other constructor.
	 */
	public static Object getGUIBuilderInstance()
	{
		return new PreuzimanjeArtikala(Boolean.FALSE);
	}

	/**
	 * Builds nothing: no components exist afterwards, so calling other methods on this instance
	 * would hit null fields.
	 */
	public PreuzimanjeArtikala(Boolean initGUI)
	{
	}

	/**
	 * Created once on first call; initGUI adds it to column 2 of the field grid.
	 */
	private JTabbedPane getJPanel1()
	{
		if (jPanel1 == null)
		{
			jPanel1 = new JTabbedPane();
			jPanel1.setVisible(true);
			jPanel1.setFocusable(false);
			jPanel1.addTab("Promet", null, getJPanelPromet(), null);
			jPanel1.setOpaque(false);
		}
		return jPanel1;
	}

	/**
	 * Rows 0 to 9 hold, in order: available quantity, sale price, average purchase price, planned
	 * price, the untitled jLabel10 row with last purchase price, tax group, goods group, producer,
	 * unit of measure and packaging. Row 10 is the weighted filler.
	 */
	private JPanel getJPanelPromet()
	{
		if (jPanelPromet == null)
		{
			jPanelPromet = new PzPanel();
			jPanelPromet.setOpaque(false);
			GridBagLayout jPanelPrometLayout = new GridBagLayout();
			jPanelPrometLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
			jPanelPrometLayout.rowHeights = new int[] { 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 20 };
			jPanelPrometLayout.columnWeights = new double[] { 0.0, 0.0, 0.1 };
			jPanelPrometLayout.columnWidths = new int[] { 145, 120, 20 };
			jPanelPromet.setLayout(jPanelPrometLayout);
			// The panel and every value field in it are non-focusable, so tabbing skips the
			// information tab and only the three input fields take keyboard focus.
			jPanelPromet.setFocusable(false);
			jPanelPromet.add(getJLabel1(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel2(), new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel3(), new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel4(), new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel5(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel6(), new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel7(), new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel8(), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel9(), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel10(), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getDfProdajnaCena(), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
			jPanelPromet.add(getDfProsecnaNC(), new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
			jPanelPromet.add(getDfPlanskaCena(), new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
			jPanelPromet.add(getDfPoslednjaNC(), new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
			jPanelPromet.add(getDfRasKolicina(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
			jPanelPromet.add(getDfPakovanje(), new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
			jPanelPromet.add(getTfTG(), new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
			jPanelPromet.add(getTfRG(), new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
			jPanelPromet.add(getTfProizvodjac(), new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
			jPanelPromet.add(getTfJedMere(), new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
		}
		return jPanelPromet;
	}

	private JLabel getJLabel1()
	{
		if (jLabel1 == null)
		{
			jLabel1 = new JLabel();
			jLabel1.setText("Raspoloživa količina");
		}
		return jLabel1;
	}

	private JLabel getJLabel2()
	{
		if (jLabel2 == null)
		{
			jLabel2 = new JLabel();
			jLabel2.setText("Proizvođač");
		}
		return jLabel2;
	}

	private JLabel getJLabel3()
	{
		if (jLabel3 == null)
		{
			jLabel3 = new JLabel();
			jLabel3.setText("Jedinica mere");
		}
		return jLabel3;
	}

	private JLabel getJLabel4()
	{
		if (jLabel4 == null)
		{
			jLabel4 = new JLabel();
			jLabel4.setText("Pakovanje");
		}
		return jLabel4;
	}

	private JLabel getJLabel5()
	{
		if (jLabel5 == null)
		{
			jLabel5 = new JLabel();
			jLabel5.setText("Prodajna cena");
		}
		return jLabel5;
	}

	private JLabel getJLabel6()
	{
		if (jLabel6 == null)
		{
			jLabel6 = new JLabel();
			jLabel6.setText("Tarifna grupa");
		}
		return jLabel6;
	}

	private JLabel getJLabel7()
	{
		if (jLabel7 == null)
		{
			jLabel7 = new JLabel();
			jLabel7.setText("Robna grupa");
		}
		return jLabel7;
	}

	private JLabel getJLabel8()
	{
		if (jLabel8 == null)
		{
			jLabel8 = new JLabel();
			jLabel8.setText("Prosečna nabavna cena");
		}
		return jLabel8;
	}

	private JLabel getJLabel9()
	{
		if (jLabel9 == null)
		{
			jLabel9 = new JLabel();
			jLabel9.setText("Planska cena");
		}
		return jLabel9;
	}

	private JLabel getJLabel10()
	{
		if (jLabel10 == null)
		{
			jLabel10 = new JLabel();
			// Gets a name but no text, unlike the other labels.
			jLabel10.setName("jLabel10");
		}
		return jLabel10;
	}

	private PzDoubleField getDfProdajnaCena()
	{
		if (dfProdajnaCena == null)
		{
			dfProdajnaCena = new PzDoubleField();
			dfProdajnaCena.setFont(new java.awt.Font("Tahoma", 0, 14));
			dfProdajnaCena.setPreferredSize(new java.awt.Dimension(60, 24));
			dfProdajnaCena.setSize(60, 24);
			// The display fields share this setup: Tahoma 14, 60x24 preferred size, no focus.
			// setStanje is their only writer.
			dfProdajnaCena.setFocusable(false);
		}
		return dfProdajnaCena;
	}

	private PzDoubleField getDfProsecnaNC()
	{
		if (dfProsecnaNC == null)
		{
			dfProsecnaNC = new PzDoubleField();
			dfProsecnaNC.setFont(new java.awt.Font("Tahoma", 0, 14));
			dfProsecnaNC.setPreferredSize(new java.awt.Dimension(60, 24));
			dfProsecnaNC.setSize(60, 24);
			dfProsecnaNC.setFocusable(false);
		}
		return dfProsecnaNC;
	}

	private PzDoubleField getDfPlanskaCena()
	{
		if (dfPlanskaCena == null)
		{
			dfPlanskaCena = new PzDoubleField();
			dfPlanskaCena.setFont(new java.awt.Font("Tahoma", 0, 14));
			dfPlanskaCena.setPreferredSize(new java.awt.Dimension(60, 24));
			dfPlanskaCena.setSize(60, 24);
			dfPlanskaCena.setFocusable(false);
		}
		return dfPlanskaCena;
	}

	private PzDoubleField getDfPoslednjaNC()
	{
		if (dfPoslednjaNC == null)
		{
			dfPoslednjaNC = new PzDoubleField();
			dfPoslednjaNC.setFont(new java.awt.Font("Tahoma", 0, 14));
			dfPoslednjaNC.setPreferredSize(new java.awt.Dimension(60, 24));
			dfPoslednjaNC.setSize(60, 24);
			dfPoslednjaNC.setFocusable(false);
			dfPoslednjaNC.setText("Poslednja nabavna cena");
		}
		return dfPoslednjaNC;
	}

	private PzDoubleField getDfRasKolicina()
	{
		if (dfRasKolicina == null)
		{
			dfRasKolicina = new PzDoubleField();
			dfRasKolicina.setFont(new java.awt.Font("Tahoma", 0, 14));
			dfRasKolicina.setPreferredSize(new java.awt.Dimension(60, 24));
			dfRasKolicina.setSize(60, 24);
			dfRasKolicina.setFocusable(false);
		}
		return dfRasKolicina;
	}

	private PzDoubleField getDfPakovanje()
	{
		if (dfPakovanje == null)
		{
			dfPakovanje = new PzDoubleField();
			dfPakovanje.setFont(new java.awt.Font("Tahoma", 0, 14));
			dfPakovanje.setPreferredSize(new java.awt.Dimension(60, 24));
			dfPakovanje.setSize(60, 24);
			dfPakovanje.setFocusable(false);
		}
		return dfPakovanje;
	}

	private PzTextField getTfTG()
	{
		if (tfTG == null)
		{
			tfTG = new PzTextField();
			tfTG.setFont(new java.awt.Font("Tahoma", 0, 14));
			tfTG.setPreferredSize(new java.awt.Dimension(60, 24));
			tfTG.setSize(60, 24);
			tfTG.setFocusable(false);
		}
		return tfTG;
	}

	private PzTextField getTfRG()
	{
		if (tfRG == null)
		{
			tfRG = new PzTextField();
			tfRG.setFont(new java.awt.Font("Tahoma", 0, 14));
			tfRG.setPreferredSize(new java.awt.Dimension(60, 24));
			tfRG.setSize(60, 24);
			tfRG.setFocusable(false);
		}
		return tfRG;
	}

	private PzTextField getTfProizvodjac()
	{
		if (tfProizvodjac == null)
		{
			tfProizvodjac = new PzTextField();
			tfProizvodjac.setFont(new java.awt.Font("Tahoma", 0, 14));
			tfProizvodjac.setPreferredSize(new java.awt.Dimension(60, 24));
			tfProizvodjac.setSize(60, 24);
			tfProizvodjac.setFocusable(false);
		}
		return tfProizvodjac;
	}

	private PzTextField getTfJedMere()
	{
		if (tfJedMere == null)
		{
			tfJedMere = new PzTextField();
			tfJedMere.setFont(new java.awt.Font("Tahoma", 0, 14));
			tfJedMere.setPreferredSize(new java.awt.Dimension(60, 24));
			tfJedMere.setSize(60, 24);
			tfJedMere.setFocusable(false);
		}
		return tfJedMere;
	}

	/**
	 * Sets the price from outside the form. Input verifiers run only on focus transfer, so this
	 * value is not checked against the rule that the price must be above 0.
	 */
	public void setCena(double cena)
	{
		dfCena.setVal(cena);
	}

}
