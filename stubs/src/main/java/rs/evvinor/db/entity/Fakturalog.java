package rs.evvinor.db.entity;

/**
 * Stand-in helper for the host's invoice log: one row per logged action on an invoice (table
 * fakturalog: idDok, action code, note, user, time), written by Faktura.createLog.
 */

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "fakturalog")
public class Fakturalog extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "idLog")
	private Long idLog;

	@Column(name = "idDok")
	private Integer idDok;

	@Column(name = "oznDokumenta")
	private String oznDokumenta;

	@Column(name = "akcija")
	private int akcija;

	@Column(name = "opis", length = 1000)
	private String opis;

	@ManyToOne
	@JoinColumn(name = "pzusername", referencedColumnName = "pzusername")
	private Pzuser user;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "vreme")
	private Date vreme;

	public Fakturalog()
	{
	}

	public Fakturalog(Faktura f, int akcija, String opis, Pzuser user)
	{
		this.idDok = f.getIdDok();
		this.oznDokumenta = f.getOznDokumenta();
		this.akcija = akcija;
		this.opis = opis;
		this.user = user;
		this.vreme = new Date();
	}

	public Long getIdLog()
	{
		return idLog;
	}

	public Integer getIdDok()
	{
		return idDok;
	}

	public String getOznDokumenta()
	{
		return oznDokumenta;
	}

	public int getAkcija()
	{
		return akcija;
	}

	public String getOpis()
	{
		return opis;
	}

	public Pzuser getUser()
	{
		return user;
	}

	public Date getVreme()
	{
		return vreme;
	}
}
