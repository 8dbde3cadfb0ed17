package rs.evvinor.db.util;

/** Stand-in for the host's WebPorudzbinaStavka: one item of a web order (article code, price, quantity, discount %). */

import java.io.Serializable;
import java.math.BigDecimal;

public class WebPorudzbinaStavka implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String sifra;
	private final BigDecimal cena;
	private final BigDecimal kolicina;
	private final BigDecimal rabat;

	public WebPorudzbinaStavka(String sifra, BigDecimal cena, BigDecimal kolicina, BigDecimal rabat)
	{
		this.sifra = sifra;
		this.cena = cena;
		this.kolicina = kolicina;
		this.rabat = rabat;
	}

	public String getSifra()
	{
		return sifra;
	}

	public BigDecimal getCena()
	{
		return cena;
	}

	public BigDecimal getKolicina()
	{
		return kolicina;
	}

	public BigDecimal getRabat()
	{
		return rabat;
	}
}
