package rs.evvinor.swing.event;

/**
 * Stand-in for the host's PzRadioGroupEvent: a radio button of a radio group was selected or
 * deselected (ItemEvent.SELECTED / DESELECTED); getValue is the value of that button.
 */
import java.util.EventObject;

public class PzRadioGroupEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final Object value;
	private final int stateChange;

	public PzRadioGroupEvent(Object source, Object value, int stateChange)
	{
		super(source);
		this.value = value;
		this.stateChange = stateChange;
	}

	public Object getValue()
	{
		return value;
	}

	/** ItemEvent.SELECTED or ItemEvent.DESELECTED. */
	public int getStateChange()
	{
		return stateChange;
	}
}
