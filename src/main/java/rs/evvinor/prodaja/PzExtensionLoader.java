/*
 * Hooks the sales module into the host application. load() must run before initExtension(),
 * because load() parses the view XML into the tree element that initExtension() then registers.
 * initExtension() also records the singleton instance and the application, which the static
 * getters and unload() read.
 */
package rs.evvinor.prodaja;

import org.w3c.dom.Document;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzExtension;
import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.prodaja.podesavanja.PnlOznakeIzlaznihDok;
import rs.evvinor.prodaja.podesavanja.PnlProdaja;
import rs.evvinor.prodaja.transformation.ProdajaTransformersCollection;
import rs.evvinor.prodaja.util.ProdajaHelper;
import rs.evvinor.prodaja.util.PzProdajaFinalizer;
import rs.evvinor.util.PzFileUtility;

/**
 * Sales extension entry point. load() builds the navigation tree element, and initExtension()
 * registers it together with the settings panels, the document finalizer, the sales helper and the
 * document transformers.
 */
public class PzExtensionLoader implements PzExtension
{
	private TreeElement element;
	private PzApplication application;
	private static PzExtensionLoader instance;

	public void initExtension(PzApplication application)
	{
		try
		{
			// This is set first so that getInstance() and getLoggedUser() work. Until
			// initExtension runs, getInstance() returns null and getLoggedUser() throws a
			// NullPointerException.
			instance = this;
			this.application = application;

			application.getTreeElementRegistry().add(element);

			application.getSettingsManager().getPanelIntList().add(new PnlOznakeIzlaznihDok());
			application.getSettingsManager().getPanelIntList().add(new PnlProdaja());

			application.getDokumentFinalizerRegistry().add(new PzProdajaFinalizer());
			application.getProdajaHelperRegistry().add(new ProdajaHelper());
			application.getDokumentTransformerRegistry().add(new ProdajaTransformersCollection());
		} catch (Exception e)
		{
			// A failed registration is only printed, and the registrations made before it stay in
			// place.
			e.printStackTrace();
		}
	}

	public void load()
	{
		try
		{
			Document dok = PzFileUtility.loadXML("rs/evvinor/prodaja/resource/view.xml", getClass().getClassLoader());
			element = new TreeElement(dok.getDocumentElement(), getClass().getClassLoader());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * This needs initExtension to have run, since it reads the stored application to find the main
	 * view widget.
	 */
	public void unload()
	{
		((MainViewWidget) application.getWorkbench().getWorkArea().getWidgetById(MainViewWidget.ID)).removeElement(element);
		element = null;
	}

	public PzApplication getApplication()
	{
		return application;
	}

	public static Pzuser getLoggedUser()
	{
		return instance.getApplication().getSession().getLoggedUser();
	}

	public static PzExtensionLoader getInstance()
	{
		return instance;
	}

}
