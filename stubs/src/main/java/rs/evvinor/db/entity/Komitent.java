package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Komitent: a business partner (table komitent, key sfrKomitent). tip is 1
 * for a legal person and 2 for a natural person; domaciKomitent is 1 for a domestic partner (0
 * foreign) and domacaValuta 1 when it is invoiced in dinars (0 in a foreign currency). Its extra
 * settings are Komitentparameter rows.
 */
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "komitent")
public class Komitent extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "sfrKomitent", length = 20)
	private String sfrKomitent;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "punNaziv")
	private String punNaziv;

	@Column(name = "tip")
	private Integer tip;

	@Column(name = "domaciKomitent")
	private Integer domaciKomitent;

	@Column(name = "domacaValuta")
	private Integer domacaValuta;

	@Column(name = "novcaniLimit", precision = 19, scale = 2)
	private BigDecimal novcaniLimit;

	@Column(name = "adresa")
	private String adresa;

	@Column(name = "grad")
	private String grad;

	@Column(name = "matBroj", length = 20)
	private String matBroj;

	@Column(name = "pib", length = 20)
	private String pib;

	@Column(name = "email")
	private String email;

	@Column(name = "opis", length = 1000)
	private String opis;

	@OneToMany(mappedBy = "komitent")
	private List<Komitentparameter> komitentparameters;

	public String getSfrKomitent()
	{
		return sfrKomitent;
	}

	public String getNaziv()
	{
		return naziv;
	}

	/** The partner's full name; its short name when no full name is recorded. */
	public String getPunNaziv()
	{
		return punNaziv != null ? punNaziv : naziv;
	}

	/** 1 legal person, 2 natural person; a partner without a recorded type counts as a legal person. */
	public Integer getTip()
	{
		return tip != null ? tip : Integer.valueOf(1);
	}

	/** 1 domestic partner, 0 foreign; unrecorded counts as domestic. */
	public Integer getDomaciKomitent()
	{
		return domaciKomitent != null ? domaciKomitent : Integer.valueOf(1);
	}

	/** 1 invoiced in dinars, 0 in a foreign currency; unrecorded counts as dinars. */
	public Integer getDomacaValuta()
	{
		return domacaValuta != null ? domacaValuta : Integer.valueOf(1);
	}

	public BigDecimal getNovcaniLimit()
	{
		return novcaniLimit;
	}

	public String getAdresa()
	{
		return adresa;
	}

	public String getGrad()
	{
		return grad;
	}

	public String getMatBroj()
	{
		return matBroj;
	}

	public String getPib()
	{
		return pib;
	}

	public String getEmail()
	{
		return email;
	}

	public String getOpis()
	{
		return opis;
	}

	/** The partner's parameter with the given name (e.g. "FAKVAL", "TOLERANCIJA_PLACANJA"), or null. */
	public Komitentparameter getKomitentparameter(String idParameter)
	{
		if (komitentparameters != null)
			for (Komitentparameter p : komitentparameters)
				if (p.getId() != null && idParameter.equals(p.getId().getIdParameter()))
					return p;
		return null;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Komitent && sfrKomitent != null && sfrKomitent.equals(((Komitent) o).sfrKomitent);
	}

	@Override
	public int hashCode()
	{
		return sfrKomitent == null ? 0 : sfrKomitent.hashCode();
	}

	@Override
	public String toString()
	{
		return naziv;
	}
}
