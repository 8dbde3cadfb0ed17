package rs.evvinor.util;

/**
 * Stand-in for the host's PzProdajaHelper: what the sales module offers other parts of the host,
 * recording an article a customer asked for but could not get (missed sale).
 */

import javax.persistence.EntityManager;

import rs.evvinor.swing.PzDialog;

public interface PzProdajaHelper
{
	void propustenaProdaja(PzDialog parent, String sfrProizvod, String sfrKomitent, String oznRj, String oznOgranak) throws Exception;

	void propustenaProdaja(PzDialog parent, String sfrProizvod, String sfrKomitent, String oznRj, String oznOgranak, EntityManager em) throws Exception;
}
