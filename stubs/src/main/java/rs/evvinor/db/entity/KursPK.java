package rs.evvinor.db.entity;

/** Stand-in for the host's KursPK: key of an exchange rate, the currency code (oznVal) and the day (datum). */
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Embeddable
public class KursPK implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Column(name = "oznVal", length = 3)
	private String oznVal;

	@Temporal(TemporalType.DATE)
	@Column(name = "datum")
	private Date datum;

	public KursPK()
	{
	}

	/** The rate of the currency on the day of the given date; the time of day is dropped. */
	public KursPK(String oznVal, Date datum)
	{
		this.oznVal = oznVal;
		this.datum = samoDan(datum);
	}

	private static Date samoDan(Date d)
	{
		if (d == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return new java.sql.Date(c.getTimeInMillis());
	}

	public String getOznVal()
	{
		return oznVal;
	}

	public Date getDatum()
	{
		return datum;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof KursPK))
			return false;
		KursPK pk = (KursPK) o;
		return java.util.Objects.equals(oznVal, pk.oznVal)
			&& (datum == null ? pk.datum == null : pk.datum != null && datum.getTime() == pk.datum.getTime());
	}

	@Override
	public int hashCode()
	{
		return java.util.Objects.hash(oznVal, datum == null ? null : datum.getTime());
	}
}
