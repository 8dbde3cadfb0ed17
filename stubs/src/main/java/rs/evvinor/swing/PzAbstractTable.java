package rs.evvinor.swing;

/**
 * Stand-in for the host's PzAbstractTable: the common base of the framework's tables (a SwingX
 * table with single-row selection and the framework's cell renderer). Enter, or a double click on
 * a row, runs the table's Enter action when one is set; the id names the table's layout.
 */
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.jdesktop.swingx.JXTable;

import rs.evvinor.swing.renderers.PzTableCellRenderer;

public abstract class PzAbstractTable extends JXTable
{
	private static final long serialVersionUID = 1L;

	private static final String ENTER_AKCIJA = "pzEnterAction";

	private Action enterAction;

	public PzAbstractTable()
	{
		super();
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setDefaultRenderer(Object.class, new PzTableCellRenderer());
		setColumnControlVisible(false);
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2 && enterAction != null && isEnabled() && rowAtPoint(e.getPoint()) >= 0)
				{
					enterAction.actionPerformed(new ActionEvent(PzAbstractTable.this, ActionEvent.ACTION_PERFORMED, "enter"));
				}
			}
		});
	}

	/** The action run by Enter (and a double click) on the table. */
	public void setEnterAction(Action action)
	{
		this.enterAction = action;
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enter, ENTER_AKCIJA);
		getInputMap(JComponent.WHEN_FOCUSED).put(enter, ENTER_AKCIJA);
		getActionMap().put(ENTER_AKCIJA, action);
	}

	/** Names the table's layout (which format it is shown in); it becomes the component's name. */
	public void setId(String id)
	{
		setName(id);
	}
}
