package rs.evvinor.swing;

/** Stand-in for the host's PzComponentGroup: components that are enabled and disabled together. */
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class PzComponentGroup
{
	private final List<Component> komponente = new ArrayList<Component>();

	public PzComponentGroup()
	{
	}

	public void add(Component komponenta)
	{
		komponente.add(komponenta);
	}

	public void enableAll()
	{
		for (Component c : komponente)
		{
			c.setEnabled(true);
		}
	}

	public void disableAll()
	{
		for (Component c : komponente)
		{
			c.setEnabled(false);
		}
	}
}
