/*
 * Builds the settings tab titled "Prodaja" from two Da/Ne radio groups, for DEFAULT_PROVERA_CENE
 * and ENABLE_FAKTURA_UI, and a text field for MAKSIMALNI_RABAT. The constructor lays out the
 * controls and then loads the three values through PzParameter. getParameters reads the controls
 * back into three Parameter objects in the same order. The two flags use different value words,
 * "da"/"ne" for one and "true"/"false" for the other, and each load test matches one specific word
 * to pick one option.
 */
package rs.evvinor.prodaja.podesavanja;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

import org.eclipse.persistence.indirection.IndirectList;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Parameter;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelInt;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.fields.PzTextField;

public class PnlProdaja extends PzPanel implements PzPanelInt {

	private static final long serialVersionUID = 1809256981080187931L;	
	public static final String PROVERA_DA = "Da";
	private PzTextField dfMaxRabat;
	private JLabel lblMaxRabat;
	public static final String PROVERA_NE = "Ne";
	public static final String FORMATIRANJE_DA = "Da";
	public static final String FORMATIRANJE_NE = "Ne";	
	
	private PzRadioGroup<String> panelRBs1;
	private PzRadioGroup<String> panelRBs2;
	
	public PnlProdaja() {
		// loadParamaters needs the groups and dfMaxRabat that initGUI creates, so the two calls
		// cannot be swapped.
		initGUI();
		loadParamaters(PzEntityManager.getEm());
	}

	private void initGUI()
	{
		try {
			this.setLayout(null);
			this.setPaintGradient(true);
			this.setGradient(Color.LIGHT_GRAY, Color.WHITE, GRADIENT_SOUTH_NORTH);
			this.setPreferredSize(new Dimension(548, 276));

			panelRBs1 = new PzRadioGroup<String>(new String[]{PROVERA_DA,PROVERA_NE});
			BoxLayout panelRBsLayout = new BoxLayout(panelRBs1, BoxLayout.Y_AXIS);
			panelRBs1.setLayout(panelRBsLayout);
			add(panelRBs1, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			panelRBs1.setBorder(BorderFactory.createTitledBorder("Default provera prodaje po nizoj ceni"));
			panelRBs1.setSelectedValue(PROVERA_DA);
			panelRBs1.setBounds(12, 86, 243, 75);
			panelRBs1.setOpaque(false);

			panelRBs2 = new PzRadioGroup<String>(new String[]{FORMATIRANJE_DA,FORMATIRANJE_NE});
			BoxLayout panelRBsLayout1 = new BoxLayout(panelRBs2, BoxLayout.Y_AXIS);
			panelRBs2.setLayout(panelRBsLayout1);
			add(panelRBs2, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			panelRBs2.setBorder(BorderFactory.createTitledBorder("Prikaz ekranske forme za formatiranje teksta poruke kod faktura usluga"));
			panelRBs2.setSelectedValue(FORMATIRANJE_NE);
			// Although created second, this group is placed at the top (y 12), with panelRBs1
			// below it at y 86 and the MAKSIMALNI_RABAT row at y 167.
			panelRBs2.setBounds(12, 12, 426, 75);
			panelRBs2.setOpaque(false);
			{
				lblMaxRabat = new JLabel();
				this.add(lblMaxRabat);
				lblMaxRabat.setBounds(17, 167, 86, 24);
				// The component name is the key that injectComponents uses to look up resources
				// for this class, so a resource entry can replace the label text set on the next
				// line.
				lblMaxRabat.setName("lblMaxRabat");
				lblMaxRabat.setText("Maksimalni rabat:");
			}
			{
				dfMaxRabat = new PzTextField();
				this.add(dfMaxRabat);
				dfMaxRabat.setBounds(103, 167, 152, 24);
			}
			// Runs after the label is added and named, so the label is part of this panel when
			// resources are injected into its components.
			Application.getInstance().getContext().getResourceMap(this.getClass()).injectComponents(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public List<Parameter> getParameters() {
		List<Parameter> parametri = new IndirectList<Parameter>();

		Parameter p = new Parameter();
		p.setName("DEFAULT_PROVERA_CENE");
		if (panelRBs1.getSelectedValue().equals(PROVERA_DA)) {
			// Stored in lowercase, unlike the "true"/"false" of ENABLE_FAKTURA_UI.
			p.setValue("da");
		} else {
			p.setValue("ne");
		}
		parametri.add(p);
		
		p = new Parameter();
		p.setName("ENABLE_FAKTURA_UI");
		if (panelRBs2.getSelectedValue().equals(FORMATIRANJE_DA)) {
			p.setValue("true");
		} else {
			p.setValue("false");
		}
		parametri.add(p);
		
		// max rabat
		p = new Parameter();
		p.setName("MAKSIMALNI_RABAT");
		p.setValue(dfMaxRabat.getVal());
		parametri.add(p);

		return parametri;
	}

	public String getTabName() {
		return "Prodaja";
	}	
	
	public void loadParamaters(EntityManager em) {
	
		// Any case of "da" selects Da, so a stored "DA" is saved back as "da". Anything else
		// selects Ne.
		if(PzParameter.getParameterValue("DEFAULT_PROVERA_CENE", "da", em).equalsIgnoreCase("da")) {
			panelRBs1.setSelectedValue(PROVERA_DA);
		} else {
			panelRBs1.setSelectedValue(PROVERA_NE);
		}
		
		// The test is the reverse of the one above: only "false", in any case, selects Ne, and
		// every other stored value selects Da. For example, "no" loads as Da and is saved back as
		// "true".
		if(PzParameter.getParameterValue("ENABLE_FAKTURA_UI", "false", em).equalsIgnoreCase("false")) {
			panelRBs2.setSelectedValue(FORMATIRANJE_NE);
		} else {
			panelRBs2.setSelectedValue(FORMATIRANJE_DA);			
		}
		
		// max rabat
		dfMaxRabat.setVal(PzParameter.getParameterValue("MAKSIMALNI_RABAT", "100", em));
		
	}
}
