/*
 * Provides a dialog for creating or editing a discount policy (RabatnaPolitika) for an optional
 * article group, an optional client group, a percentage, an optional date period and an active
 * flag. The parent-taking constructor builds the widgets in initGUI, then initData reads the
 * "update" flag and the owning PzTable from the session and, when editing, copies the selected
 * policy into the fields; paintPanel sets the background gradient. The focus listeners write
 * KOND_GRUPA_TIP to the session, and setEntity stores a chosen KondGrupa for whichever group field
 * it is given. Pressing "Unesi" copies the fields back into the policy, then inserts or updates
 * the table row and closes.
 */
package rs.evvinor.prodaja.gui.rabatnaPolitika;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.commons.PzIdGen;
import rs.evvinor.db.entity.KondGrupa;
import rs.evvinor.db.entity.RabatnaPolitika;
import rs.evvinor.sifarnici.gui.PzDialogKondicioneGrupe;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzIntegerField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;

public class DodavanjeRabatnePolitike extends PzDialog{	
	
	private static final long serialVersionUID = 3737764509820717235L;
	private final PzPanel contentPanel = new PzPanel();
	private PzPanelHeader header;
	private PzPanel pnlCenter;
	private JLabel lblArtikli;
	private JLabel lblKomitenti;
	private PzIntegerField intGrupaArtikli;
	private PzIntegerField intGrupaKomitenti;
	private PzTextField txtNazivArtikli;
	private PzTextField txtNazivKomitenti;
	private JLabel lblRabat;
	private PzDoubleField dblProcenat;
	private JCheckBox chckbxPrimenjujeSePermanentno;
	private PzFieldIndikator indArtikli;
	private PzFieldIndikator indKomitenti;
	private PzRadioGroup radioGroup;
	private PzPanel pnlDatumi;
	private JLabel lblDatumOd;
	private PzDateField datOd;
	private JLabel lblKrajnjiDatum;
	private PzDateField datDo;
	private PzComponentGroup dateGroup;
	private JCheckBox chckbxPolitikaJeAktivna;

	private PzTable table;  
	private RabatnaPolitika politika;
	/**
	 * Comes from the session in initData; true means the table's selected row is edited, false
	 * means a new policy is created on save.
	 */
	private Boolean update;
	/**
	 * Group objects saved to the policy, set from the edited policy in initData or by setEntity;
	 * they are only used when the matching id field has text.
	 */
	private KondGrupa kondGrupaArtikli;
	private KondGrupa kondGrupaKomitenti;
	private JLabel lblOpis;
	private PzTextField txtOpis;
	
	/**
	 * Builds the layout only, without initData or paintPanel, so table, update and politika stay
	 * null.
	 */
	public DodavanjeRabatnePolitike() {
		initGUI();
	}

	/**
	 * Order matters: initData writes into fields that initGUI must already have created.
	 */
	public DodavanjeRabatnePolitike (PzDialog parent){
		super(parent);
		initGUI();
		initData();
		paintPanel();
	}
	
	private void initData() {		
		// The session must hold a non-null "update" Boolean, since the if below unboxes it, and a
		// PzTable under RABATNA_POLITIKA_TABLE.
		update = (Boolean)getSession().getParameter("update");
		table = (PzTable)getSession().getParameter("RABATNA_POLITIKA_TABLE");
		
		if(update){			
			// The policy object is the table's own selected entity, so okButtonactionPerformed
			// changes this same object before calling updateSelectedEntity.
			politika = (RabatnaPolitika)table.getSelectedEntity();

			if(politika.getKondGrupaArtikli() != null) intGrupaArtikli.setVal(politika.getKondGrupaArtikli().getIdKondGrupa());
			if(politika.getKondGrupaKomitenti() != null) intGrupaKomitenti.setVal(politika.getKondGrupaKomitenti().getIdKondGrupa());
			kondGrupaArtikli = politika.getKondGrupaArtikli();
			kondGrupaKomitenti = politika.getKondGrupaKomitenti();
			dblProcenat.setVal(politika.getProcenat().doubleValue());
			// Tip and aktivna are stored as integers: 1 means checked and any other value means
			// unchecked, so 2 would show as unchecked.
			chckbxPrimenjujeSePermanentno.setSelected(politika.getTip().intValue() == 1);
			chckbxPolitikaJeAktivna.setSelected(politika.getAktivna().intValue() == 1);
			txtOpis.setVal(politika.getOpis());
			
			// The "period" choice is restored only when both dates are set; a policy holding just
			// one date opens on the "no limit" choice with both date fields empty.
			if(politika.getDatOd() != null && politika.getDatDo() != null){
				radioGroup.setSelectedIndex(1);
				datOd.setVal(politika.getDatOd());
				datDo.setVal(politika.getDatDo());
			}
		}
	}

	/**
	 * Uses the gradient stored under "gradient" in the session when there is one, and
	 * PzGradient.DEFAULT_GRADIENT otherwise.
	 */
	private void paintPanel() {
		contentPanel.setPaintGradient(true);
		if(getSession().getParameter("gradient") != null){
			contentPanel.setGradient((PzGradient)getSession().getParameter("gradient"));								
		}else{
			contentPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	private void initGUI() {
		setTitle("Dodavanje / izmena rabatne politike");
		setSize(570, 430); 
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		{
			JPanel buttonPane = new JPanel();
			contentPanel.add(buttonPane, BorderLayout.SOUTH);
			buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
			buttonPane.setOpaque(false);
			
			JButton okButton = new JButton("Unesi");
			okButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent event) {
					okButtonactionPerformed(event);
				}
			});
			okButton.setIcon(new ImageIcon(DodavanjeRabatnePolitike.class.getResource("/rs/evvinor/prodaja/resource/img/check.png")));
			okButton.setActionCommand("OK");
			buttonPane.add(okButton);
			// Makes Enter in any field act as a press of "Unesi".
			getRootPane().setDefaultButton(okButton);
			
		}
		{
			header = new PzPanelHeader();
			header.setText("Izabrtite grupu artikala i komitenata na koje se primenjuje politika");
			header.setTitle("Rabatna politika");
			header.setIcon(new ImageIcon(DodavanjeRabatnePolitike.class.getResource("/rs/evvinor/prodaja/resource/img/document_chart.png")));
			contentPanel.add(header, BorderLayout.NORTH);
			header.setOpaque(false);
		}
		{
			pnlCenter = new PzPanel();
			pnlCenter.setBorder(new EmptyBorder(0, 10, 0, 10));
			contentPanel.add(pnlCenter, BorderLayout.CENTER);
			GridBagLayout gbl_pnlCenter = new GridBagLayout();
			// Five grid columns: label, id field, state indicator, name text, and a zero-width
			// filler; only the name column (weight 1.0) takes the extra width.
			gbl_pnlCenter.columnWidths = new int[]{0, 88, 0, 0, 0};
			gbl_pnlCenter.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
			gbl_pnlCenter.columnWeights = new double[]{0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
			gbl_pnlCenter.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
			pnlCenter.setLayout(gbl_pnlCenter);
			pnlCenter.setOpaque(false);
			{
				lblArtikli = new JLabel("Grupa artikala:");
				GridBagConstraints gbc_lblArtikli = new GridBagConstraints();
				gbc_lblArtikli.anchor = GridBagConstraints.EAST;
				gbc_lblArtikli.insets = new Insets(0, 0, 5, 5);
				gbc_lblArtikli.gridx = 0;
				gbc_lblArtikli.gridy = 0;
				pnlCenter.add(lblArtikli, gbc_lblArtikli);
			}
			{
				intGrupaArtikli = new PzIntegerField();
				// Links the field to KondGrupa, with PzDialogKondicioneGrupe as its lookup dialog;
				// the same setup is used for the client group field.
				intGrupaArtikli.setFKField(KondGrupa.class, PzDialogKondicioneGrupe.class, false, null);
				intGrupaArtikli.addFocusListener(new FocusAdapter() {
					@Override
					public void focusGained(FocusEvent e) {
						// Both group fields share KondGrupa and its lookup dialog, so each focus
						// listener records which kind of group is being picked.
						sfrProizvodfocusGained(e);
					}
				});
				GridBagConstraints gbc_intGrupaArtikli = new GridBagConstraints();
				gbc_intGrupaArtikli.insets = new Insets(0, 0, 5, 5);
				gbc_intGrupaArtikli.fill = GridBagConstraints.HORIZONTAL;
				gbc_intGrupaArtikli.gridx = 1;
				gbc_intGrupaArtikli.gridy = 0;
				pnlCenter.add(intGrupaArtikli, gbc_intGrupaArtikli);
			}
			{
				indArtikli = new PzFieldIndikator();
				GridBagConstraints gbc_indArtikli = new GridBagConstraints();
				gbc_indArtikli.insets = new Insets(0, 0, 5, 5);
				gbc_indArtikli.anchor = GridBagConstraints.EAST;
				gbc_indArtikli.gridx = 2;
				gbc_indArtikli.gridy = 0;
				pnlCenter.add(indArtikli, gbc_indArtikli);
			}
			{
				txtNazivArtikli = new PzTextField();
				// The default text shows that an empty group applies the policy to every article;
				// setEntity replaces it with the group's name.
				txtNazivArtikli.setText("Primenjuje se na sve artikle");
				txtNazivArtikli.setFocusable(false);
				txtNazivArtikli.setEditable(false);
				GridBagConstraints gbc_txtNazivArtikli = new GridBagConstraints();
				gbc_txtNazivArtikli.insets = new Insets(0, 0, 5, 0);
				gbc_txtNazivArtikli.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtNazivArtikli.gridx = 3;
				gbc_txtNazivArtikli.gridy = 0;
				pnlCenter.add(txtNazivArtikli, gbc_txtNazivArtikli);
			}
			{
				lblKomitenti = new JLabel("Grupa komitenata:");
				GridBagConstraints gbc_lblKomitenti = new GridBagConstraints();
				gbc_lblKomitenti.anchor = GridBagConstraints.EAST;
				gbc_lblKomitenti.insets = new Insets(0, 0, 5, 5);
				gbc_lblKomitenti.gridx = 0;
				gbc_lblKomitenti.gridy = 1;
				pnlCenter.add(lblKomitenti, gbc_lblKomitenti);
			}
			{
				intGrupaKomitenti = new PzIntegerField();
				intGrupaKomitenti.setFKField(KondGrupa.class, PzDialogKondicioneGrupe.class, false, null);
				intGrupaKomitenti.addFocusListener(new FocusAdapter() {
					@Override
					public void focusGained(FocusEvent e) {
						intGrupaKomitentifocusGained(e);
					}
				});
				GridBagConstraints gbc_intGrupaKomitenti = new GridBagConstraints();
				gbc_intGrupaKomitenti.insets = new Insets(0, 0, 5, 5);
				gbc_intGrupaKomitenti.fill = GridBagConstraints.HORIZONTAL;
				gbc_intGrupaKomitenti.gridx = 1;
				gbc_intGrupaKomitenti.gridy = 1;
				pnlCenter.add(intGrupaKomitenti, gbc_intGrupaKomitenti);
			}
			{
				indKomitenti = new PzFieldIndikator();
				GridBagConstraints gbc_indKomitenti = new GridBagConstraints();
				gbc_indKomitenti.insets = new Insets(0, 0, 5, 5);
				gbc_indKomitenti.anchor = GridBagConstraints.EAST;
				gbc_indKomitenti.gridx = 2;
				gbc_indKomitenti.gridy = 1;
				pnlCenter.add(indKomitenti, gbc_indKomitenti);
			}
			{
				txtNazivKomitenti = new PzTextField();
				txtNazivKomitenti.setText("Primenjuje se na sve komitente");
				txtNazivKomitenti.setFocusable(false);
				txtNazivKomitenti.setEditable(false);
				GridBagConstraints gbc_txtNazivKomitenti = new GridBagConstraints();
				gbc_txtNazivKomitenti.insets = new Insets(0, 0, 5, 0);
				gbc_txtNazivKomitenti.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtNazivKomitenti.gridx = 3;
				gbc_txtNazivKomitenti.gridy = 1;
				pnlCenter.add(txtNazivKomitenti, gbc_txtNazivKomitenti);
			}
			{
				lblRabat = new JLabel("Procenat rabata:");
				GridBagConstraints gbc_lblRabat = new GridBagConstraints();
				gbc_lblRabat.anchor = GridBagConstraints.EAST;
				gbc_lblRabat.insets = new Insets(0, 0, 5, 5);
				gbc_lblRabat.gridx = 0;
				gbc_lblRabat.gridy = 2;
				pnlCenter.add(lblRabat, gbc_lblRabat);
			}
			{
				dblProcenat = new PzDoubleField();

				GridBagConstraints gbc_dblProcenat = new GridBagConstraints();
				gbc_dblProcenat.insets = new Insets(0, 0, 5, 5);
				gbc_dblProcenat.fill = GridBagConstraints.HORIZONTAL;
				gbc_dblProcenat.gridx = 1;
				gbc_dblProcenat.gridy = 2;
				pnlCenter.add(dblProcenat, gbc_dblProcenat);
			}
			{
				chckbxPrimenjujeSePermanentno = new JCheckBox("Primenjuje se permanentno");
				chckbxPrimenjujeSePermanentno.setOpaque(false);
				GridBagConstraints gbc_chckbxPromenjujeSePermanentno = new GridBagConstraints();
				gbc_chckbxPromenjujeSePermanentno.insets = new Insets(0, 0, 5, 0);
				gbc_chckbxPromenjujeSePermanentno.anchor = GridBagConstraints.WEST;
				// Spans columns 1 to 3 so the checkbox lines up under the input fields instead of
				// the labels.
				gbc_chckbxPromenjujeSePermanentno.gridwidth = 3;
				gbc_chckbxPromenjujeSePermanentno.gridx = 1;
				gbc_chckbxPromenjujeSePermanentno.gridy = 3;
				pnlCenter.add(chckbxPrimenjujeSePermanentno, gbc_chckbxPromenjujeSePermanentno);
			}						
		}
		{
			// Runs only after both indicators exist, because they are created in separate blocks
			// after their fields.
			intGrupaArtikli.setStateIndikator(indArtikli);
			intGrupaKomitenti.setStateIndikator(indKomitenti);
		}
		{
			radioGroup = new PzRadioGroup();
			radioGroup.setValues(new PzChoice[]{new PzChoice("Politika se primenjuje bez ograničenja", "BEZ_OGRANICENJA"),
												new PzChoice("Politika će se primenjivati u periodu", "PERIOD")});
			radioGroup.setLayoutAxis(BoxLayout.Y_AXIS);
			// Index 0 is "no limit", which matches the date fields being disabled further down in
			// this method.
			radioGroup.setSelectedIndex(0);
			radioGroup.setBorder(new TitledBorder(null, "Period primene", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			radioGroup.addRadioGroupListener(new PzRadioGroupListener() {				
				@Override
				public void selectionChanged(PzRadioGroupEvent evt) {
					radioGroupselectionChanged(evt);
				}
			});
			GridBagConstraints gbc_radioGroup = new GridBagConstraints();
			gbc_radioGroup.insets = new Insets(0, 0, 5, 0);
			gbc_radioGroup.gridwidth = 3;
			gbc_radioGroup.fill = GridBagConstraints.BOTH;
			gbc_radioGroup.gridx = 1;
			gbc_radioGroup.gridy = 4;
			pnlCenter.add(radioGroup, gbc_radioGroup);
			radioGroup.setOpaque(false);
		}
		{
			pnlDatumi = new PzPanel();
			// Casts the panel's layout to FlowLayout, so PzPanel must start with a FlowLayout for
			// the cast to work.
			FlowLayout flowLayout = (FlowLayout) pnlDatumi.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			GridBagConstraints gbc_pnlDatumi = new GridBagConstraints();
			gbc_pnlDatumi.insets = new Insets(0, 0, 5, 0);
			gbc_pnlDatumi.gridwidth = 3;
			gbc_pnlDatumi.fill = GridBagConstraints.BOTH;
			gbc_pnlDatumi.gridx = 1;
			gbc_pnlDatumi.gridy = 5;
			pnlCenter.add(pnlDatumi, gbc_pnlDatumi);
			pnlDatumi.setOpaque(false);
			{
				lblDatumOd = new JLabel("Početni datum:");
				pnlDatumi.add(lblDatumOd);
			}
			{
				datOd = new PzDateField();
				datOd.setColumns(10);
				pnlDatumi.add(datOd);
			}
			{
				lblKrajnjiDatum = new JLabel("Krajnji datum:");
				pnlDatumi.add(lblKrajnjiDatum);
			}
			{
				datDo = new PzDateField();
				datDo.setColumns(10);
				pnlDatumi.add(datDo);
			}
			{
				// Groups the two date fields so radioGroupselectionChanged can enable or disable
				// both together.
				dateGroup = new PzComponentGroup();
				dateGroup.add(datOd);
				dateGroup.add(datDo);
				
				// Starts disabled to match radio index 0. okButtonactionPerformed uses this
				// enabled state to decide whether dates are saved.
				datOd.setEnabled(false);
				datDo.setEnabled(false);
			}			
		}
		{
			lblOpis = new JLabel("Opis:");
			GridBagConstraints gbc_lblOpis = new GridBagConstraints();
			gbc_lblOpis.anchor = GridBagConstraints.EAST;
			gbc_lblOpis.insets = new Insets(0, 0, 5, 5);
			gbc_lblOpis.gridx = 0;
			gbc_lblOpis.gridy = 6;
			pnlCenter.add(lblOpis, gbc_lblOpis);
		}
		{
			txtOpis = new PzTextField();
			GridBagConstraints gbc_txtOpis = new GridBagConstraints();
			gbc_txtOpis.insets = new Insets(0, 0, 5, 0);
			gbc_txtOpis.gridwidth = 3;
			gbc_txtOpis.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtOpis.gridx = 1;
			gbc_txtOpis.gridy = 6;
			pnlCenter.add(txtOpis, gbc_txtOpis);
		}
		{
			chckbxPolitikaJeAktivna = new JCheckBox("Politika je aktivna");
			// New policies start active; initData overwrites this when editing.
			chckbxPolitikaJeAktivna.setSelected(true);
			chckbxPolitikaJeAktivna.setOpaque(false);
			GridBagConstraints gbc_chckbxPolitikaJeAktivna = new GridBagConstraints();
			gbc_chckbxPolitikaJeAktivna.anchor = GridBagConstraints.WEST;
			gbc_chckbxPolitikaJeAktivna.gridwidth = 3;
			gbc_chckbxPolitikaJeAktivna.gridx = 1;
			gbc_chckbxPolitikaJeAktivna.gridy = 7;
			pnlCenter.add(chckbxPolitikaJeAktivna, gbc_chckbxPolitikaJeAktivna);
		}
		// Runs last so every component already exists when resources for this class are injected
		// into the content pane tree.
		Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
	}	
	

	/**
	 * Does nothing here; the "Unesi" button calls okButtonactionPerformed through its own
	 * listener.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
	}
	/**
	 * Runs when the article group field gains focus and puts "ARTIKLI" into the session under
	 * KOND_GRUPA_TIP.
	 */
	protected void sfrProizvodfocusGained(FocusEvent e) {
		getSession().putParameter("KOND_GRUPA_TIP", "ARTIKLI");
	}	
	/**
	 * Same as the article listener, but puts "KOMITENTI" so the key reflects the group field that
	 * last had focus.
	 */
	protected void intGrupaKomitentifocusGained(FocusEvent e) {
		getSession().putParameter("KOND_GRUPA_TIP", "KOMITENTI");
	}
	/**
	 * Takes a KondGrupa and the component it belongs to, writes the group's id into that field,
	 * and stores the group and its name for the matching side. Another component gets the id but
	 * no name or stored group; a null entity changes nothing.
	 */
	public void setEntity(PzEntity entity, Component component) {
		if(entity == null) return;
		PzField field = (PzField)component;
		// The cast through Object lets a PzEntity reference be cast to KondGrupa; it fails at
		// runtime if the entity is some other type.
		KondGrupa grp = (KondGrupa)(Object)entity;
		field.setVal(grp.getIdKondGrupa());
				
		// Compares by reference, so only these two field instances update a name and a stored
		// group.
		if(field == intGrupaArtikli){
			txtNazivArtikli.setVal(grp.getNaziv());
			kondGrupaArtikli = grp;
		}else if(field == intGrupaKomitenti){
			txtNazivKomitenti.setVal(grp.getNaziv());
			kondGrupaKomitenti = grp;
		}
	}
	
	
	/**
	 * Only SELECTED events are handled, so the deselect event of the button being left is ignored
	 * and each click toggles the dates once. Index 0 ("no limit") disables the dates and index 1
	 * enables them.
	 */
	protected void radioGroupselectionChanged(PzRadioGroupEvent evt) {
		if(evt.getStateChange() == ItemEvent.SELECTED){			
			if(radioGroup.getSelectedIndex() == 0){
				dateGroup.disableAll();
			}else{
				dateGroup.enableAll();
			}
		}
	}
	protected void okButtonactionPerformed(ActionEvent event) {
		try{
			// On insert a new policy gets a fresh id from the KOMERC_POLITIKA_ID sequence. On
			// update the selected table entity keeps its id and is changed in place.
			if(!update) politika = new RabatnaPolitika();
			
			if(!update) politika.setIdKomercijalnaPolitika(PzIdGen.getNextId("KOMERC_POLITIKA_ID", 1).getIdVal());
			politika.setAktivna(chckbxPolitikaJeAktivna.isSelected() ? 1:0);
			
			// Empty id text stores null, meaning all articles; e.g. clearing the field after
			// picking group 5 saves null even though kondGrupaArtikli still holds group 5.
			// Non-empty text saves the stored object, not one looked up from the typed number.
			politika.setKondGrupaArtikli(!(intGrupaArtikli.getText().equals("")) ? kondGrupaArtikli : null);
			politika.setKondGrupaKomitenti(!(intGrupaKomitenti.getText().equals("")) ? kondGrupaKomitenti : null);
			// The percentage goes in as the field's BigDecimal, with no range check here.
			politika.setProcenat(dblProcenat.getBigDecimal());
			politika.setTip(chckbxPrimenjujeSePermanentno.isSelected() ? 1:0);
			politika.setAktivna(chckbxPolitikaJeAktivna.isSelected() ? 1:0);
			politika.setOpis(txtOpis.getVal());
			
			// Records the logged-in user from the application session on every save, both insert
			// and update.
			politika.setPzuser(PzApplication.getApplication().getSession().getLoggedUser());
			
			// Dates are saved only while both fields are enabled, which is the "period" choice;
			// otherwise both dates are cleared, so switching an edited policy back to "no limit"
			// removes its period.
			if(datOd.isEnabled() && datDo.isEnabled()){
				politika.setDatOd(datOd.getVal());
				politika.setDatDo(datDo.getVal());
			}else{
				politika.setDatOd(null);
				politika.setDatDo(null);
			}

			if(!update){
				// The boolean argument is passed the same way to both insert and
				// updateSelectedEntity.
				table.insert(politika, true);
			}else{
				table.updateSelectedEntity(politika, true);
			}			
			// Reached only when the table call succeeds; any exception skips it and is shown
			// through PzMysqlExceptionHandler, so the dialog stays open with the user's input.
			dispose();
			
		}catch (Exception e){
			PzMysqlExceptionHandler.handle(this, e);
		}
	}  
}
