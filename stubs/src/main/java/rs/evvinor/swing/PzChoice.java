package rs.evvinor.swing;

/** Stand-in for the host's PzChoice: a label shown to the user together with the value it stands for. */
public class PzChoice
{
	private final String label;
	private final Object value;

	public PzChoice(String label, Object value)
	{
		this.label = label;
		this.value = value;
	}

	public String getLabel()
	{
		return label;
	}

	public Object getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return label;
	}
}
