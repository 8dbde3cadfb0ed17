package rs.evvinor.swing.event;

/** Stand-in for the host's PzRadioGroupListener: told of every selection change of a radio group. */
public interface PzRadioGroupListener extends java.util.EventListener
{
	void selectionChanged(PzRadioGroupEvent evt);
}
