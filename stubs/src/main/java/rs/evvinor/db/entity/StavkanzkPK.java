package rs.evvinor.db.entity;

/** Stand-in for the host's StavkanzkPK: the key of a posting order line (order number, line number). */

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class StavkanzkPK implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Column(name = "idNalog")
	private Integer idNalog;

	@Column(name = "rbr")
	private Integer rbr;

	public StavkanzkPK()
	{
	}

	public StavkanzkPK(Integer idNalog, Integer rbr)
	{
		this.idNalog = idNalog;
		this.rbr = rbr;
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (!(other instanceof StavkanzkPK))
			return false;
		StavkanzkPK o = (StavkanzkPK) other;
		return Objects.equals(idNalog, o.idNalog) && Objects.equals(rbr, o.rbr);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(idNalog, rbr);
	}
}
