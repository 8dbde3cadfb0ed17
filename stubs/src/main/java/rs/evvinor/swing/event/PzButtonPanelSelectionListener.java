package rs.evvinor.swing.event;

/** Stand-in for the host's PzButtonPanelSelectionListener: told which button of a button panel was selected. */
public interface PzButtonPanelSelectionListener extends java.util.EventListener
{
	void buttonSelected(javax.swing.AbstractButton button);
}
