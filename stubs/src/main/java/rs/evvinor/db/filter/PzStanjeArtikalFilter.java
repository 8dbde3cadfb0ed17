package rs.evvinor.db.filter;

/**
 * Stand-in for the host's PzStanjeArtikalFilter: the columns of a table of Stanjeartikal rows.
 * With OPTION_KOLICINA_SA_KONS (picking the consignment to take goods from) the first column is
 * the consignment unit's code, followed by its name and its total, allocated and available
 * quantity.
 */

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.Stanjeartikal;

public class PzStanjeArtikalFilter extends PzEntityFilter
{
	public static final int OPTION_KOLICINA_SA_KONS = 1;

	private final int opcija;

	public PzStanjeArtikalFilter(int opcija)
	{
		this.opcija = opcija;
	}

	@Override
	public String[] getColumnNames()
	{
		return new String[] { "Konsignacija", "Radna jedinica", "Količina", "Alocirana količina", "Raspoloživa količina" };
	}

	@Override
	public Object[] getValues(PzEntity entity)
	{
		// the item entry hands its consignment candidates over as Stanje rows of the same table
		if (entity instanceof Stanje)
		{
			Stanje s = (Stanje) entity;
			Radnajedinica rj = s.getRadnajedinica();
			return new Object[] { rj == null ? "" : rj.getId().getOznRj(), rj == null ? "" : rj.getNaziv(), s.getKolicina(), s.getAlocKolicina(),
					s.getKolicina() - s.getAlocKolicina() };
		}
		Stanjeartikal s = (Stanjeartikal) entity;
		Radnajedinica rj = s.getRadnajedinica();
		return new Object[] { rj == null ? "" : rj.getId().getOznRj(), rj == null ? "" : rj.getNaziv(), s.getKolicina(), s.getAlocKolicina(),
				s.getKolicina() - s.getAlocKolicina() };
	}
}
