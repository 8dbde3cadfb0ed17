package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Lista: a named list of articles with quantities (table lista), used to
 * carry the goods of one document over into another.
 */

import java.util.List;
import java.util.Vector;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "lista")
public class Lista extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@TableGenerator(name = "LISTA_ID", table = "id_gen", pkColumnName = "idName", valueColumnName = "idVal", pkColumnValue = "LISTA_ID", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "LISTA_ID")
	@Column(name = "idLista")
	private Integer idLista;

	@Column(name = "naslov")
	private String naslov;

	@OneToMany(mappedBy = "lista", cascade = CascadeType.ALL)
	private List<Artikallista> artikallistas = new Vector<Artikallista>();

	public Lista()
	{
	}

	public Integer getIdLista()
	{
		return idLista;
	}

	public void setIdLista(Integer idLista)
	{
		this.idLista = idLista;
		if (artikallistas != null)
			for (Artikallista al : artikallistas)
				al.getId().setIdLista(idLista);
	}

	public String getNaslov()
	{
		return naslov;
	}

	public void setNaslov(String naslov)
	{
		this.naslov = naslov;
	}

	public List<Artikallista> getArtikallistas()
	{
		if (artikallistas == null)
			artikallistas = new Vector<Artikallista>();
		return artikallistas;
	}

	public void setArtikallistas(List<Artikallista> artikallistas)
	{
		this.artikallistas = artikallistas;
	}
}
