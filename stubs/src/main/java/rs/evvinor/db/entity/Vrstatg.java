package rs.evvinor.db.entity;

/** Stand-in for the host's Vrstatg: a kind of tax (table vrstatg), e.g. "PDV" (VAT) or "AKC" (excise), with its description. */
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "vrstatg")
public class Vrstatg extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "oznVrstaTG", length = 10)
	private String oznVrstaTG;

	@Column(name = "opis")
	private String opis;

	public String getOznVrstaTG()
	{
		return oznVrstaTG;
	}

	public String getOpis()
	{
		return opis;
	}

}
