package rs.evvinor.db.entity;

/**
 * Stand-in helper for the host's general documents (fiscal report, payment, internal order):
 * table opstidokument, JOINED parent of FiskalniIzvestaj, Uplata and Interniracun, holding their
 * article rows (Artikalopstidokument) and tax rows (Taksaopstidokument).
 */

import java.util.List;
import java.util.Vector;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzTaksaDokument;

@Entity
@Table(name = "opstidokument")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "vrstaEntiteta", length = 30)
public abstract class Opstidokument extends OsnovaDokumenta
{
	private static final long serialVersionUID = 1L;

	@OneToMany(mappedBy = "opstidokument", cascade = CascadeType.ALL)
	@OrderBy("id.rBroj")
	protected List<Artikalopstidokument> artikalopstidokuments = new Vector<Artikalopstidokument>();

	@OneToMany(mappedBy = "opstidokument", cascade = CascadeType.ALL)
	protected List<Taksaopstidokument> taksaopstidokuments = new Vector<Taksaopstidokument>();

	@Override
	protected void prenesiIdDok()
	{
		if (artikalopstidokuments != null)
			for (Artikalopstidokument a : artikalopstidokuments)
				a.getId().setIdDok(idDok);
		if (taksaopstidokuments != null)
			for (Taksaopstidokument t : taksaopstidokuments)
				t.getId().setIdDok(idDok);
	}

	public List<Artikalopstidokument> getArtikalopstidokuments()
	{
		if (artikalopstidokuments == null)
			artikalopstidokuments = new Vector<Artikalopstidokument>();
		return artikalopstidokuments;
	}

	public void setArtikalopstidokuments(List<Artikalopstidokument> artikalopstidokuments)
	{
		this.artikalopstidokuments = artikalopstidokuments;
	}

	public List<Taksaopstidokument> getTaksaopstidokuments()
	{
		if (taksaopstidokuments == null)
			taksaopstidokuments = new Vector<Taksaopstidokument>();
		return taksaopstidokuments;
	}

	/** Replaces the tax rows and points them at this document. */
	public void setTaksadokuments(List<Taksaopstidokument> taksadokuments)
	{
		this.taksaopstidokuments = taksadokuments;
		if (taksadokuments != null)
			for (Taksaopstidokument t : taksadokuments)
				t.setOpstidokument(this);
	}

	@Override
	public List<? extends PzArtikalDokument> getArtikalDocuments()
	{
		return getArtikalopstidokuments();
	}

	@Override
	public List<? extends PzTaksaDokument> getTaksadokuments()
	{
		return getTaksaopstidokuments();
	}

	@Override
	public PzTaksaDokument createTaksaDokument(Tarifnagrupa tarifnagrupa, String vrsta)
	{
		Taksaopstidokument t = new Taksaopstidokument(idDok, tarifnagrupa.getOznTarGr(), PzTaksaDokument.TIP_UKALKULISANI);
		t.setTarifnagrupa(tarifnagrupa);
		t.setVrsta(vrsta);
		t.setOpstidokument(this);
		getTaksaopstidokuments().add(t);
		return t;
	}
}
