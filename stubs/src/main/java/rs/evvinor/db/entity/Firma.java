package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Firma: the company that uses the program (table firma, key oznFirma; the
 * company itself is row 1), with its address data, whether it is in the VAT system (pdvObveznik 1)
 * and its bank accounts (Tekuciracun).
 */
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "firma")
public class Firma extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "oznFirma")
	private Integer oznFirma;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "adresa")
	private String adresa;

	@Column(name = "postBroj", length = 10)
	private String postBroj;

	@Column(name = "grad")
	private String grad;

	@Column(name = "telefoni")
	private String telefoni;

	@Column(name = "matBroj", length = 20)
	private String matBroj;

	/** Tax id (PIB, 9 digits): the seller's id on e-invoices. */
	@Column(name = "pib", length = 20)
	private String pib;

	@Column(name = "pdvObveznik")
	private int pdvObveznik;

	@OneToMany(mappedBy = "firma")
	private List<Tekuciracun> tekuciracuns;

	public String getNaziv()
	{
		return naziv;
	}

	public String getAdresa()
	{
		return adresa;
	}

	public String getPostBroj()
	{
		return postBroj;
	}

	public String getGrad()
	{
		return grad;
	}

	public String getTelefoni()
	{
		return telefoni;
	}

	public String getMatBroj()
	{
		return matBroj;
	}

	public String getPib()
	{
		return pib;
	}

	public int getPdvObveznik()
	{
		return pdvObveznik;
	}

	public List<Tekuciracun> getTekuciracuns()
	{
		return tekuciracuns;
	}
}
