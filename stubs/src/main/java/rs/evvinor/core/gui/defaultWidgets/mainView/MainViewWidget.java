package rs.evvinor.core.gui.defaultWidgets.mainView;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Stand-in for the host's main view widget: the navigation tree of the registered plug-in
 * elements. A double click or Enter on a leaf opens its dialog.
 */
public class MainViewWidget extends JPanel
{
	private static final long serialVersionUID = 1L;
	public static final String ID = "mainView";

	private final DefaultMutableTreeNode koren = new DefaultMutableTreeNode("Moduli");
	private final DefaultTreeModel model = new DefaultTreeModel(koren);
	private final JTree stablo = new JTree(model);

	public MainViewWidget()
	{
		super(new BorderLayout());
		setName(ID);
		stablo.setName("stablo");
		add(new JScrollPane(stablo), BorderLayout.CENTER);
		stablo.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
					otvoriIzabrani();
			}
		});
		stablo.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					otvoriIzabrani();
			}
		});
	}

	public void addElement(TreeElement element)
	{
		koren.add(napraviCvor(element));
		model.reload();
		for (int i = 0; i < stablo.getRowCount(); i++)
			stablo.expandRow(i);
	}

	public void removeElement(TreeElement element)
	{
		for (int i = 0; i < koren.getChildCount(); i++)
		{
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) koren.getChildAt(i);
			if (n.getUserObject() == element)
			{
				koren.remove(i);
				model.reload();
				return;
			}
		}
	}

	public JTree getStablo()
	{
		return stablo;
	}

	private DefaultMutableTreeNode napraviCvor(TreeElement element)
	{
		DefaultMutableTreeNode n = new DefaultMutableTreeNode(element);
		for (TreeElement dete : element.getDeca())
			n.add(napraviCvor(dete));
		return n;
	}

	private void otvoriIzabrani()
	{
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) stablo.getLastSelectedPathComponent();
		if (n == null || !(n.getUserObject() instanceof TreeElement))
			return;
		TreeElement e = (TreeElement) n.getUserObject();
		if (!e.isList())
			return;
		try
		{
			e.otvori((JFrame) SwingUtilities.getWindowAncestor(this));
		} catch (Exception ex)
		{
			PzMysqlExceptionHandler.handle(ex);
		}
	}
}
