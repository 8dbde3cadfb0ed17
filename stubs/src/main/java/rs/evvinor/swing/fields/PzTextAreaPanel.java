package rs.evvinor.swing.fields;

/**
 * Stand-in for the host's PzTextAreaPanel: a PzTextArea in a scroll pane; getVal() is the area's
 * text. With setTransferFocusOnEnter(true) Enter moves to the next field instead of a new line.
 */
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class PzTextAreaPanel extends JScrollPane
{
	private static final long serialVersionUID = 1L;

	private final PzTextArea area = new PzTextArea();

	public PzTextAreaPanel()
	{
		super();
		setViewportView(area);
	}

	public PzTextArea getArea()
	{
		return area;
	}

	public String getVal()
	{
		return area.getVal();
	}

	public void setVal(Object val)
	{
		area.setVal(val);
	}

	public void setTransferFocusOnEnter(boolean prenos)
	{
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		if (prenos)
		{
			area.getInputMap().put(enter, "pzPrenosFokusa");
			area.getActionMap().put("pzPrenosFokusa", new AbstractAction()
			{
				private static final long serialVersionUID = 1L;

				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					area.transferFocus();
				}
			});
		}
		else
		{
			area.getInputMap().remove(enter);
		}
	}

	@Override
	public boolean requestFocusInWindow()
	{
		return area.requestFocusInWindow();
	}

	@Override
	public void requestFocus()
	{
		area.requestFocus();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (area != null)
		{
			area.setEnabled(enabled);
		}
	}

	@Override
	public void setFocusable(boolean focusable)
	{
		super.setFocusable(focusable);
		if (area != null)
		{
			area.setFocusable(focusable);
		}
	}
}
