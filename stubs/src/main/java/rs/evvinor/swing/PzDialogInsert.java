package rs.evvinor.swing;

/**
 * Stand-in for the host's PzDialogInsert: an entry dialog that serves both adding and editing.
 * Opened from a PzDialog, it reads the session's "update" flag (a Boolean or its text) and, still
 * inside its constructor, sets its header for that mode, builds its GUI and fills it through
 * onInsert or onUpdate.
 */
import javax.swing.ImageIcon;
import javax.swing.JFrame;

public abstract class PzDialogInsert extends PzDialog
{
	private static final long serialVersionUID = 1L;

	private ImageIcon headerIcon;
	private String headerTitle;

	public PzDialogInsert()
	{
		super();
	}

	/** Opened from a frame the dialog starts with an empty session and builds itself. */
	public PzDialogInsert(JFrame frame)
	{
		super(frame);
	}

	public PzDialogInsert(PzDialog parent)
	{
		super(parent);
		Object u = getSession().getParameter("update");
		pokreni(u != null && Boolean.parseBoolean(u.toString()));
	}

	/**
	 * Opens the dialog in the given mode for the given table; the table and the entity are put in
	 * the session as "tabela" and "entity" before the dialog builds itself.
	 */
	public PzDialogInsert(PzDialog parent, boolean update, PzTable table, Object entity)
	{
		super(parent);
		getSession().putParameter("update", Boolean.valueOf(update));
		getSession().putParameter("tabela", table);
		getSession().putParameter("entity", entity);
		pokreni(update);
	}

	private void pokreni(boolean izmena)
	{
		if (izmena)
			setHeaderOnUpdate();
		else
			setHeaderOnInsert();
		initGUI();
		if (izmena)
			onUpdate();
		else
			onInsert();
	}

	protected abstract void initGUI();

	protected abstract void onInsert();

	protected abstract void onUpdate();

	protected abstract void setHeaderOnInsert();

	protected abstract void setHeaderOnUpdate();

	public ImageIcon getHeaderIcon()
	{
		return headerIcon;
	}

	public void setHeaderIcon(ImageIcon headerIcon)
	{
		this.headerIcon = headerIcon;
	}

	public String getHeaderTitle()
	{
		return headerTitle;
	}

	public void setHeaderTitle(String headerTitle)
	{
		this.headerTitle = headerTitle;
	}
}
