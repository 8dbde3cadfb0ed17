package rs.evvinor.core;

/**
 * Stand-in for the host's registry of generic services, looked up by name. It starts with the
 * host's own services: KASA_SERVICE (fiscal cash register), NZK_SERVICE (posting of documents)
 * and ORDER_GETTER_SERVICE (the web shop's order server).
 */

import java.util.HashMap;
import java.util.Map;

import rs.evvinor.core.services.KasaService;
import rs.evvinor.core.services.NzkService;
import rs.evvinor.core.services.OrderGetterService;

public class PzGenericServiceRegistry
{
	private final Map<String, PzGenericService> servisi = new HashMap<String, PzGenericService>();

	public PzGenericServiceRegistry()
	{
		servisi.put("KASA_SERVICE", new KasaService());
		servisi.put("NZK_SERVICE", new NzkService());
		servisi.put("ORDER_GETTER_SERVICE", new OrderGetterService());
	}

	/** The service registered under the name, or null when there is none. */
	public PzGenericService getService(String naziv)
	{
		return servisi.get(naziv);
	}
}
