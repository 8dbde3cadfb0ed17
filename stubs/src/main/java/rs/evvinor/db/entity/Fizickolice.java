package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Fizickolice: the natural person an invoice was issued to (table
 * fizickolice, keyed by the invoice's iddok): name, address, place, personal number.
 */

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "fizickolice")
public class Fizickolice extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "iddok")
	private Integer idDok;

	@OneToOne
	@JoinColumn(name = "iddok", referencedColumnName = "idDok", insertable = false, updatable = false)
	private Faktura faktura;

	@Column(name = "imePrezime")
	private String imePrezime;

	@Column(name = "adresa")
	private String adresa;

	@Column(name = "mesto")
	private String mesto;

	@Column(name = "jmbg")
	private String jmbg;

	public Fizickolice()
	{
	}

	public Integer getIdDok()
	{
		return idDok;
	}

	public void setIdDok(Integer idDok)
	{
		this.idDok = idDok;
	}

	public Faktura getFaktura()
	{
		return faktura;
	}

	public void setFaktura(Faktura faktura)
	{
		this.faktura = faktura;
		if (faktura != null)
			this.idDok = faktura.getIdDok();
	}

	public String getImePrezime()
	{
		return imePrezime;
	}

	public void setImePrezime(String imePrezime)
	{
		this.imePrezime = imePrezime;
	}

	public String getAdresa()
	{
		return adresa;
	}

	public void setAdresa(String adresa)
	{
		this.adresa = adresa;
	}

	public String getMesto()
	{
		return mesto;
	}

	public void setMesto(String mesto)
	{
		this.mesto = mesto;
	}

	public String getJmbg()
	{
		return jmbg;
	}

	public void setJmbg(String jmbg)
	{
		this.jmbg = jmbg;
	}
}
