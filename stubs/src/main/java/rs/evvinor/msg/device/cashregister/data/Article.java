package rs.evvinor.msg.device.cashregister.data;

import java.math.BigDecimal;

/**
 * Stand-in for the host's cash register Article: one line of a bill as the fiscal device takes
 * it (PLU, code, name, unit, quantity, unit price, tax rate letter).
 */
public class Article
{
	private Integer PLU;
	private String sifra;
	private String name;
	private String unit;
	private BigDecimal quantity;
	private BigDecimal price;
	private char taxRate;

	public Integer getPLU()
	{
		return PLU;
	}

	public void setPLU(Integer pLU)
	{
		PLU = pLU;
	}

	public String getSifra()
	{
		return sifra;
	}

	public void setSifra(String sifra)
	{
		this.sifra = sifra;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUnit()
	{
		return unit;
	}

	public void setUnit(String unit)
	{
		this.unit = unit;
	}

	public BigDecimal getQuantity()
	{
		return quantity;
	}

	public void setQuantity(BigDecimal quantity)
	{
		this.quantity = quantity;
	}

	public BigDecimal getPrice()
	{
		return price;
	}

	public void setPrice(BigDecimal price)
	{
		this.price = price;
	}

	public char getTaxRate()
	{
		return taxRate;
	}

	public void setTaxRate(char taxRate)
	{
		this.taxRate = taxRate;
	}

	/** Quantity times price, rounded to two decimals. */
	public BigDecimal getAmount()
	{
		if (quantity == null || price == null)
			return BigDecimal.ZERO;
		return quantity.multiply(price).setScale(2, BigDecimal.ROUND_HALF_UP);
	}
}
