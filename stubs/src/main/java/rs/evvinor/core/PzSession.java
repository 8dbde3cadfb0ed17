package rs.evvinor.core;

import java.util.HashMap;
import java.util.Map;

import rs.evvinor.db.entity.Pzuser;

/**
 * Stand-in for the host's session: the logged user and a runtime store that the modules share.
 */
public class PzSession
{
	private Pzuser loggedUser;
	private final Map<String, Object> runtimeStore = new HashMap<String, Object>();

	public Pzuser getLoggedUser()
	{
		return loggedUser;
	}

	public void setLoggedUser(Pzuser loggedUser)
	{
		this.loggedUser = loggedUser;
	}

	public Map<String, Object> getRuntimeStore()
	{
		return runtimeStore;
	}
}
