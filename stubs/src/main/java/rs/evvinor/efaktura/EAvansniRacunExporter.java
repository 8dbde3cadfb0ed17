package rs.evvinor.efaktura;

import rs.evvinor.db.entity.Faktura;

/**
 * Stand-in for the host's exporter of advance invoices: the same e-invoice XML as
 * EFakturaExporter, typed as an advance (prepayment) invoice, UBL type code 386.
 */
public class EAvansniRacunExporter extends EFakturaExporter
{
	public EAvansniRacunExporter(Faktura f)
	{
		super(f);
	}

	@Override
	protected String getInvoiceTypeCode()
	{
		return "386";
	}

	@Override
	public EAvansniRacunExporter init() throws Exception
	{
		super.init();
		return this;
	}
}
