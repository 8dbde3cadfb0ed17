package rs.evvinor.db.entity;

/** Stand-in for the host's Parameter: one program setting (table parameter: name, value), e.g. DEF_VALUTA = EUR. */
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "parameter")
public class Parameter extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "name", length = 100)
	private String name;

	@Column(name = "value", length = 1000)
	private String value;

	public Parameter()
	{
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
