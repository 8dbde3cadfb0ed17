/*
 * Builds a settings tab with two Da/Ne radio groups, one for BRF_AUTOMATSKI and one for
 * BRO_AUTOMATSKI, and maps them to and from stored Parameter values. The constructor first lays
 * out the groups, then reads both parameters through PzParameter with the shared entity manager.
 * getParameters turns the current selections back into "true"/"false" Parameter objects, and
 * getTabName gives the tab title. The parameter names are plain literals repeated in both
 * directions, so a rename must change both places.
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

import org.eclipse.persistence.indirection.IndirectList;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Parameter;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelInt;
import rs.evvinor.swing.PzRadioGroup;

public class PnlOznakeIzlaznihDok extends PzPanel implements PzPanelInt {

	private static final long serialVersionUID = 1809256981080187931L;	
	public static final String FAKTURA_NE = "Ne";
	public static final String FAKTURA_DA = "Da";
  public static final String OTPREMNICA_NE = "Ne";
  public static final String OTPREMNICA_DA = "Da";

	private PzRadioGroup<String> panelRBs1;
	private PzRadioGroup<String> panelRBs2;
	
	public PnlOznakeIzlaznihDok() {
		// initGUI must run first, because loadParamaters calls setSelectedValue on both groups and
		// they exist only after initGUI creates them.
		initGUI();
		loadParamaters(PzEntityManager.getEm());
	}

	private void initGUI()
	{
		try {
			// With the null layout, each group's place and size come from its setBounds call,
			// which puts the two groups side by side at x 12 and x 255.
			this.setLayout(null);
			this.setPaintGradient(true);
			this.setGradient(Color.LIGHT_GRAY, Color.WHITE, GRADIENT_SOUTH_NORTH);
			this.setPreferredSize(new Dimension(548, 276));

			panelRBs1 = new PzRadioGroup<String>(new String[]{FAKTURA_DA,FAKTURA_NE});
			BoxLayout panelRBsLayout = new BoxLayout(panelRBs1, BoxLayout.Y_AXIS);
			panelRBs1.setLayout(panelRBsLayout);
			add(panelRBs1, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			panelRBs1.setBorder(BorderFactory.createTitledBorder("Oznaka fakture se generiše automatski"));
			// Initial selection only: the constructor's loadParamaters call replaces it right
			// away.
			panelRBs1.setSelectedValue(FAKTURA_DA);
			panelRBs1.setBounds(12, 16, 243, 75);
			panelRBs1.setOpaque(false);
			
			panelRBs2 = new PzRadioGroup<String>(new String[]{OTPREMNICA_DA,OTPREMNICA_NE});
      BoxLayout panelRBsLayout1 = new BoxLayout(panelRBs2, BoxLayout.Y_AXIS);
      panelRBs2.setLayout(panelRBsLayout1);
      add(panelRBs2, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      panelRBs2.setBorder(BorderFactory.createTitledBorder("Oznaka otpremnica se generiše automatski"));
      panelRBs2.setSelectedValue(OTPREMNICA_DA);
      panelRBs2.setBounds(255, 16, 269, 75);
      panelRBs2.setOpaque(false);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public List<Parameter> getParameters() {
		List<Parameter> parametri = new IndirectList<Parameter>();
		Parameter p = new Parameter();
    // Writing compares the selection case-sensitively with "Da", so only that option yields
    // "true". FAKTURA_DA and OTPREMNICA_DA are the same string.
    if (panelRBs1.getSelectedValue().equals(FAKTURA_DA)) {
      p.setName("BRF_AUTOMATSKI");
      p.setValue("true");
    } else {
      p.setName("BRF_AUTOMATSKI");
      p.setValue("false");
    }
		parametri.add(p);
		p = new Parameter();
    if (panelRBs2.getSelectedValue().equals(OTPREMNICA_DA)) {
      p.setName("BRO_AUTOMATSKI");
      p.setValue("true");
    } else {
      p.setName("BRO_AUTOMATSKI");
      p.setValue("false");
    }
    parametri.add(p);

		return parametri;
	}

	public String getTabName() {
		return "Oznake izlaznih dokumenata";
	}	
	
	public void loadParamaters(EntityManager em) {
	
		// Reading is case-insensitive, and any value other than "true" selects Ne. For example, a
		// stored "TRUE" loads as Da and getParameters writes it back as "true", while "1" loads as
		// Ne and is saved as "false".
		if(PzParameter.getParameterValue("BRF_AUTOMATSKI", "true", em).equalsIgnoreCase("true")) {
			panelRBs1.setSelectedValue(FAKTURA_DA);
		} else {
			panelRBs1.setSelectedValue(FAKTURA_NE);
		}
		if(PzParameter.getParameterValue("BRO_AUTOMATSKI", "true", em).equalsIgnoreCase("true")) {
      panelRBs2.setSelectedValue(OTPREMNICA_DA);
    } else {
      panelRBs2.setSelectedValue(OTPREMNICA_NE);
    }
	}
}
