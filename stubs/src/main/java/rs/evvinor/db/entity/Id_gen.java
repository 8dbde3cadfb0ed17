package rs.evvinor.db.entity;

/** Stand-in for the host's Id_gen: a named counter (table id_gen), e.g. DOKUMENT_ID, the last idDok given. */

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "id_gen")
public class Id_gen extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "idName", length = 100)
	private String idName;

	@Column(name = "idVal")
	private int idVal;

	public Id_gen()
	{
	}

	public Id_gen(String idName, int idVal)
	{
		this.idName = idName;
		this.idVal = idVal;
	}

	public String getIdName()
	{
		return idName;
	}

	public void setIdName(String idName)
	{
		this.idName = idName;
	}

	public int getIdVal()
	{
		return idVal;
	}

	public void setIdVal(int idVal)
	{
		this.idVal = idVal;
	}
}
