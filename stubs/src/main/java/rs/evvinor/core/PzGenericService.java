package rs.evvinor.core;

/**
 * Stand-in for the host's PzGenericService: a service that the host registers under a name and a
 * module runs with a map of named parameters; what it returns depends on the service.
 */

import java.util.Map;

public interface PzGenericService
{
	Object run(Map<Object, Object> parametri) throws Exception;
}
