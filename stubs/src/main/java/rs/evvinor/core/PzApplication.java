package rs.evvinor.core;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.core.transformation.DokumentTransformerCollection;
import rs.evvinor.core.transformation.PzDialogTransformacije;
import rs.evvinor.db.PzDokumentFinalizer;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.util.PzProdajaHelper;

/**
 * Stand-in for the host application: an appframework application whose main window shows the
 * navigation tree of the registered tree elements, with a settings window, a session holding the
 * logged user, the registries that the plug-ins fill, and the data folder. At start it loads the
 * plug-in named by the setting prodaja.extension: load(), then initExtension(this); on exit, or
 * from the menu, it calls unload().
 */
public class PzApplication extends SingleFrameApplication
{
	public static final String EXTENSION = System.getProperty("prodaja.extension", "rs.evvinor.prodaja.PzExtensionLoader");

	private static PzApplication application;
	private final PzSession session = new PzSession();
	private final MainViewWidget mainView = new MainViewWidget();
	private final PzWorkbench workbench = new PzWorkbench();
	private final PzSettingsManager settingsManager = new PzSettingsManager();
	private final List<PzDokumentFinalizer> dokumentFinalizerRegistry = new Vector<PzDokumentFinalizer>();
	private final PzGenericServiceRegistry genericServiceRegistry = new PzGenericServiceRegistry();
	private final List<PzProdajaHelper> prodajaHelperRegistry = new Vector<PzProdajaHelper>();
	private final List<DokumentTransformerCollection> dokumentTransformerRegistry = new Vector<DokumentTransformerCollection>();
	private PzExtension extension;
	private final List<Object> registracije = new Vector<Object>();

	/** Registering a tree element puts it into the main view's tree. */
	private final List<TreeElement> treeElementRegistry = new Vector<TreeElement>()
	{
		private static final long serialVersionUID = 1L;

		@Override
		public synchronized boolean add(TreeElement e)
		{
			mainView.addElement(e);
			return super.add(e);
		}
	};

	public PzApplication()
	{
		application = this;
		workbench.getWorkArea().addWidget(MainViewWidget.ID, mainView);
	}

	public static void main(String[] args)
	{
		Application.launch(PzApplication.class, args);
	}

	public static PzApplication getApplication()
	{
		return application;
	}

	public PzSession getSession()
	{
		return session;
	}

	public List<TreeElement> getTreeElementRegistry()
	{
		return treeElementRegistry;
	}

	public List<PzDokumentFinalizer> getDokumentFinalizerRegistry()
	{
		return dokumentFinalizerRegistry;
	}

	/** The sales helpers that plug-ins hand over; the article picker records missed sales through the first. */
	public List<PzProdajaHelper> getProdajaHelperRegistry()
	{
		return prodajaHelperRegistry;
	}

	/** The transformer collections that plug-ins hand over; Sistem > Transformacija dokumenata offers their transformers. */
	public List<DokumentTransformerCollection> getDokumentTransformerRegistry()
	{
		return dokumentTransformerRegistry;
	}

	public PzGenericServiceRegistry getGenericServiceRegistry()
	{
		return genericServiceRegistry;
	}

	public PzSettingsManager getSettingsManager()
	{
		return settingsManager;
	}

	public PzWorkbench getWorkbench()
	{
		return workbench;
	}

	public PzExtension getExtension()
	{
		return extension;
	}

	public File getDataFolder()
	{
		File f = new File(System.getProperty("prodaja.data", System.getProperty("user.home") + File.separator + ".prodaja"));
		f.mkdirs();
		return f;
	}

	/** The logged user: the one named by the setting prodaja.user, else the first by username. */
	public static Pzuser izaberiKorisnika()
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			String ime = System.getProperty("prodaja.user");
			if (ime != null)
				return em.find(Pzuser.class, ime);
			List<?> l = em.createQuery("SELECT u FROM Pzuser u ORDER BY u.pzusername").setMaxResults(1).getResultList();
			return l.isEmpty() ? null : (Pzuser) l.get(0);
		} finally
		{
			em.close();
		}
	}

	@Override
	protected void startup()
	{
		PocetniPodaci.napuniAkoJePrazno();
		session.setLoggedUser(izaberiKorisnika());

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(mainView, BorderLayout.CENTER);
		panel.setPreferredSize(new Dimension(460, 900));

		JMenuBar meni = new JMenuBar();
		JMenu sistem = new JMenu("Sistem");
		sistem.setName("menuSistem");
		JMenuItem podesavanja = new JMenuItem("Podešavanja");
		podesavanja.setName("menuPodesavanja");
		podesavanja.addActionListener(e -> settingsManager.napraviProzor(getMainFrame()).setVisible(true));
		JMenuItem transformacije = new JMenuItem("Transformacija dokumenata");
		transformacije.setName("menuTransformacije");
		transformacije.addActionListener(e -> new PzDialogTransformacije(getMainFrame()).setVisible(true));
		JMenuItem ukloni = new JMenuItem("Ukloni modul");
		ukloni.setName("menuUkloni");
		ukloni.addActionListener(e -> ukloniModul());
		JMenuItem izlaz = new JMenuItem("Izlaz");
		izlaz.addActionListener(e -> exit());
		sistem.add(podesavanja);
		sistem.add(transformacije);
		sistem.add(ukloni);
		sistem.add(izlaz);
		meni.add(sistem);
		getMainFrame().setJMenuBar(meni);
		getMainFrame().setTitle("Prodaja - " + (session.getLoggedUser() != null ? session.getLoggedUser().getPzusername() : ""));

		ucitajModul();
		show(panel);
	}

	/** Loads the plug-in: load(), then initExtension(this). */
	public void ucitajModul()
	{
		try
		{
			extension = (PzExtension) Class.forName(EXTENSION).getDeclaredConstructor().newInstance();
			extension.load();
			List<Object> pre = new Vector<Object>(settingsManager.getPanelIntList());
			pre.addAll(dokumentFinalizerRegistry);
			pre.addAll(treeElementRegistry);
			pre.addAll(prodajaHelperRegistry);
			pre.addAll(dokumentTransformerRegistry);
			extension.initExtension(this);
			registracije.clear();
			registracije.addAll(settingsManager.getPanelIntList());
			registracije.addAll(dokumentFinalizerRegistry);
			registracije.addAll(treeElementRegistry);
			registracije.addAll(prodajaHelperRegistry);
			registracije.addAll(dokumentTransformerRegistry);
			registracije.removeAll(pre);
		} catch (Exception e)
		{
			throw new IllegalStateException("Modul " + EXTENSION + " nije učitan", e);
		}
	}

	/**
	 * Takes the plug-in away again, with the tree element, settings tabs, finalizers, sales helpers
	 * and transformer collections that it registered.
	 */
	public void ukloniModul()
	{
		if (extension != null)
		{
			extension.unload();
			settingsManager.getPanelIntList().removeAll(registracije);
			dokumentFinalizerRegistry.removeAll(registracije);
			treeElementRegistry.removeAll(registracije);
			prodajaHelperRegistry.removeAll(registracije);
			dokumentTransformerRegistry.removeAll(registracije);
			extension = null;
		}
	}

	@Override
	protected void shutdown()
	{
		ukloniModul();
		super.shutdown();
	}
}
