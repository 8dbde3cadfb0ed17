package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Kurs: the exchange rate list entry of a currency for a day (table kurs:
 * oznVal, datum, srednji = middle rate in dinars for jedinica units of the currency).
 */
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "kurs")
public class Kurs extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private KursPK id;

	@Column(name = "srednji", precision = 19, scale = 6)
	private BigDecimal srednji;

	@Column(name = "jedinica")
	private int jedinica = 1;

	public KursPK getId()
	{
		return id;
	}

	public BigDecimal getSrednji()
	{
		return srednji;
	}

	public int getJedinica()
	{
		return jedinica;
	}
}
