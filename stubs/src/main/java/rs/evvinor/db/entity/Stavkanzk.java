package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Stavkanzk: one line of a posting order (table stavkanzk, key idNalog +
 * rbr): the posted document's label, the account, its description and the debit or credit amount.
 */

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "stavkanzk")
public class Stavkanzk extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private StavkanzkPK id;

	@Column(name = "brdokumenta")
	private String brdokumenta;

	@Column(name = "konto")
	private String konto;

	@Column(name = "opis")
	private String opis;

	@Column(name = "duguje", columnDefinition = "DECIMAL(19,2)")
	private BigDecimal duguje;

	@Column(name = "potrazuje", columnDefinition = "DECIMAL(19,2)")
	private BigDecimal potrazuje;

	public Stavkanzk()
	{
	}

	public Stavkanzk(StavkanzkPK id, String brdokumenta, String konto, String opis, BigDecimal duguje, BigDecimal potrazuje)
	{
		this.id = id;
		this.brdokumenta = brdokumenta;
		this.konto = konto;
		this.opis = opis;
		this.duguje = duguje;
		this.potrazuje = potrazuje;
	}
}
