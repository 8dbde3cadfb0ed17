package rs.evvinor.db.entity;

/**
 * Stand-in for the host's RabatnaPolitika: a discount policy (table rabatnapolitika, key
 * idKomercijalnaPolitika) giving procenat percent to the articles of one condition group and the
 * partners of another (no group means all). tip 1 is a permanent policy, otherwise it holds from
 * datOd to datDo; aktivna 1 switches it on. pzuser (column pzusername) is who saved it last.
 */
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "rabatnapolitika")
public class RabatnaPolitika extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "idKomercijalnaPolitika")
	private Integer idKomercijalnaPolitika;

	@Column(name = "opis")
	private String opis;

	@Column(name = "procenat", precision = 19, scale = 4)
	private BigDecimal procenat;

	@Column(name = "tip")
	private Integer tip;

	@Column(name = "aktivna")
	private Integer aktivna;

	@Temporal(TemporalType.DATE)
	@Column(name = "datOd")
	private Date datOd;

	@Temporal(TemporalType.DATE)
	@Column(name = "datDo")
	private Date datDo;

	@ManyToOne
	@JoinColumn(name = "idKondGrupaArtikli", referencedColumnName = "idKondGrupa")
	private KondGrupa kondGrupaArtikli;

	@ManyToOne
	@JoinColumn(name = "idKondGrupaKomitenti", referencedColumnName = "idKondGrupa")
	private KondGrupa kondGrupaKomitenti;

	@ManyToOne
	@JoinColumn(name = "pzusername", referencedColumnName = "pzusername")
	private Pzuser pzuser;

	public Integer getIdKomercijalnaPolitika()
	{
		return idKomercijalnaPolitika;
	}

	public void setIdKomercijalnaPolitika(Integer idKomercijalnaPolitika)
	{
		this.idKomercijalnaPolitika = idKomercijalnaPolitika;
	}

	public String getOpis()
	{
		return opis;
	}

	public void setOpis(String opis)
	{
		this.opis = opis;
	}

	public BigDecimal getProcenat()
	{
		return procenat;
	}

	public void setProcenat(BigDecimal procenat)
	{
		this.procenat = procenat;
	}

	public Integer getTip()
	{
		return tip;
	}

	public void setTip(Integer tip)
	{
		this.tip = tip;
	}

	public Integer getAktivna()
	{
		return aktivna;
	}

	public void setAktivna(Integer aktivna)
	{
		this.aktivna = aktivna;
	}

	public Date getDatOd()
	{
		return datOd;
	}

	public void setDatOd(Date datOd)
	{
		this.datOd = datOd;
	}

	public Date getDatDo()
	{
		return datDo;
	}

	public void setDatDo(Date datDo)
	{
		this.datDo = datDo;
	}

	public KondGrupa getKondGrupaArtikli()
	{
		return kondGrupaArtikli;
	}

	public void setKondGrupaArtikli(KondGrupa kondGrupaArtikli)
	{
		this.kondGrupaArtikli = kondGrupaArtikli;
	}

	public KondGrupa getKondGrupaKomitenti()
	{
		return kondGrupaKomitenti;
	}

	public void setKondGrupaKomitenti(KondGrupa kondGrupaKomitenti)
	{
		this.kondGrupaKomitenti = kondGrupaKomitenti;
	}

	public Pzuser getPzuser()
	{
		return pzuser;
	}

	public void setPzuser(Pzuser pzuser)
	{
		this.pzuser = pzuser;
	}
}
