package rs.evvinor.msg.device.cashregister.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's CashRegisterBill: a bill for the fiscal cash register: operator,
 * register, the cash paid, whether it is only a pre-bill, and its article lines.
 */
public class CashRegisterBill
{
	private String operaterCode;
	private String operaterPassword;
	private String cashRegisterCode;
	private BigDecimal paidAmountCash;
	private boolean preBill;
	private final List<Article> articles = new ArrayList<Article>();

	public String getOperaterCode()
	{
		return operaterCode;
	}

	public void setOperaterCode(String operaterCode)
	{
		this.operaterCode = operaterCode;
	}

	public String getOperaterPassword()
	{
		return operaterPassword;
	}

	public void setOperaterPassword(String operaterPassword)
	{
		this.operaterPassword = operaterPassword;
	}

	public String getCashRegisterCode()
	{
		return cashRegisterCode;
	}

	public void setCashRegisterCode(String cashRegisterCode)
	{
		this.cashRegisterCode = cashRegisterCode;
	}

	public BigDecimal getPaidAmountCash()
	{
		return paidAmountCash;
	}

	/** Takes any number (BigDecimal or a double amount) as the cash paid. */
	public void setPaidAmountCash(Number iznos)
	{
		if (iznos == null)
			paidAmountCash = null;
		else if (iznos instanceof BigDecimal)
			paidAmountCash = (BigDecimal) iznos;
		else
			paidAmountCash = new BigDecimal(iznos.toString());
	}

	public boolean isPreBill()
	{
		return preBill;
	}

	/** A null counts as a real (fiscal) bill. */
	public void setPreBill(Boolean preBill)
	{
		this.preBill = preBill != null && preBill.booleanValue();
	}

	public List<Article> getArticles()
	{
		return articles;
	}

	public void addArticle(Article article)
	{
		articles.add(article);
	}

	/** The sum of the lines. */
	public BigDecimal getTotal()
	{
		BigDecimal ukupno = BigDecimal.ZERO.setScale(2);
		for (Article a : articles)
			ukupno = ukupno.add(a.getAmount());
		return ukupno;
	}
}
