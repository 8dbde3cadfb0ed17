package rs.evvinor.db.entity;

/**
 * Stand-in for the host's EDokument: the record of a document sent as an electronic invoice
 * (table edokument, keyed by the document's idDok): the id and status the e-invoice service
 * returned, when it was sent, and the sent content.
 */

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "edokument")
public class EDokument extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "idDok")
	private Integer idDok;

	@Column(name = "oznDokumenta")
	private String oznDokumenta;

	@Column(name = "tip")
	private String tip;

	/** Id the e-invoice service gave the document. */
	@Column(name = "eId")
	private String eId;

	@Column(name = "status")
	private String status;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "datumSlanja")
	private Date datumSlanja;

	@Lob
	@Column(name = "sadrzaj")
	private String sadrzaj;

	public EDokument()
	{
	}

	/** A record for the document, sent now. */
	public EDokument(rs.evvinor.db.PzDokument d)
	{
		this.idDok = d.getIdDok();
		this.oznDokumenta = d.getOznDokumenta();
		this.tip = d.getTip();
		this.datumSlanja = new Date();
	}

	public Integer getIdDok()
	{
		return idDok;
	}

	public void setIdDok(Integer idDok)
	{
		this.idDok = idDok;
	}

	public String getOznDokumenta()
	{
		return oznDokumenta;
	}

	public void setOznDokumenta(String oznDokumenta)
	{
		this.oznDokumenta = oznDokumenta;
	}

	public String getTip()
	{
		return tip;
	}

	public void setTip(String tip)
	{
		this.tip = tip;
	}

	public String getEId()
	{
		return eId;
	}

	public void setEId(String eId)
	{
		this.eId = eId;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public Date getDatumSlanja()
	{
		return datumSlanja;
	}

	public void setDatumSlanja(Date datumSlanja)
	{
		this.datumSlanja = datumSlanja;
	}

	public String getSadrzaj()
	{
		return sadrzaj;
	}

	public void setSadrzaj(String sadrzaj)
	{
		this.sadrzaj = sadrzaj;
	}
}
