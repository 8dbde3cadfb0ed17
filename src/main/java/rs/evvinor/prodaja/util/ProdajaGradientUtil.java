/*
 * Holds one shared gradient per sales document type, each fading from its own colour to white in
 * the south-to-north direction, so screens of the same type can reuse one instance.
 */
package rs.evvinor.prodaja.util;

import java.awt.Color;

import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.util.PzGradient;

public class ProdajaGradientUtil {

	public static final PzGradient FAKTURA_GRADIENT = new PzGradient(Color.RED,Color.WHITE,PzPanel.GRADIENT_SOUTH_NORTH);;
	public static final PzGradient OTPREMNICA_GRADIENT = new PzGradient(Color.YELLOW,Color.WHITE,PzPanel.GRADIENT_SOUTH_NORTH);;
	public static final PzGradient PRENOSNICA_GRADIENT = new PzGradient(Color.CYAN,Color.WHITE,PzPanel.GRADIENT_SOUTH_NORTH);;
	public static final PzGradient AVANSNI_RACUN_GRADIENT = new PzGradient(Color.GRAY,Color.WHITE,PzPanel.GRADIENT_SOUTH_NORTH);;
	public static final PzGradient PROFAKTURA_GRADIENT = new PzGradient(Color.BLUE,Color.WHITE,PzPanel.GRADIENT_SOUTH_NORTH);;
	public static final PzGradient FISKALNI_MALOPRODAJNI_GRADIENT = new PzGradient(Color.ORANGE,Color.WHITE,PzPanel.GRADIENT_SOUTH_NORTH);;
	/**
	 * The three ints are red, green and blue components, used where no named Color constant is
	 * taken.
	 */
	public static final PzGradient INTERNI_RACUN_GRADIENT= new PzGradient(new Color(168, 40, 168),Color.WHITE,PzPanel.GRADIENT_SOUTH_NORTH);;
	public static final PzGradient FAKTURA_USLUGA_GRADIENT= new PzGradient(new Color(145,100,115),Color.WHITE,PzPanel.GRADIENT_SOUTH_NORTH);;
	public static final PzGradient KOREKCIJE_GRADIENT = new PzGradient(new Color(115,145,100),Color.WHITE,PzPanel.GRADIENT_SOUTH_NORTH);;
	public static final PzGradient TRANZIT_GRADIENT = new PzGradient(Color.PINK,Color.WHITE,PzPanel.GRADIENT_SOUTH_NORTH);;
	public static final PzGradient FAKTURISANJE_OTPREMNICA_GRADIENT = new PzGradient(new Color(89,147,229),Color.WHITE,PzPanel.GRADIENT_SOUTH_NORTH);;
	
}
