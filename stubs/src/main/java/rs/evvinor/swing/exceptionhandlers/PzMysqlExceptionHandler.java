package rs.evvinor.swing.exceptionhandlers;

/**
 * Stand-in for the host's PzMysqlExceptionHandler: shows an error to the user in an error box
 * (SwingX JXErrorPane, with the stack trace under "Details"), turning the usual database errors
 * (duplicate key, a row still in use, lost connection) into a readable message.
 */
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;

public class PzMysqlExceptionHandler
{
	private PzMysqlExceptionHandler()
	{
	}

	public static void handle(Exception e)
	{
		handle(null, e);
	}

	public static void handle(final Component roditelj, final Exception e)
	{
		e.printStackTrace();
		if (GraphicsEnvironment.isHeadless())
		{
			return;
		}
		final String poruka = poruka(e);
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		final ErrorInfo info = new ErrorInfo("Greška", poruka, "<html><pre>" + sw.toString().replace("<", "&lt;") + "</pre></html>", null, e, Level.SEVERE, null);
		Runnable prikaz = new Runnable()
		{
			public void run()
			{
				JXErrorPane.showDialog(roditelj, info);
			}
		};
		if (SwingUtilities.isEventDispatchThread())
		{
			prikaz.run();
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(prikaz);
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/** A readable message for the exception: the database's own error where there is one. */
	private static String poruka(Throwable e)
	{
		SQLException sql = null;
		Throwable poslednji = e;
		for (Throwable t = e; t != null; t = t.getCause())
		{
			if (t instanceof SQLException && sql == null)
			{
				sql = (SQLException) t;
			}
			poslednji = t;
			if (t.getCause() == t)
			{
				break;
			}
		}
		if (sql != null)
		{
			switch (sql.getErrorCode())
			{
				case 1062:
					return "Podatak sa istim ključem već postoji.\n" + sql.getMessage();
				case 1451:
					return "Podatak se ne može obrisati ili izmeniti jer ga koriste drugi podaci.\n" + sql.getMessage();
				case 1452:
					return "Povezani podatak ne postoji.\n" + sql.getMessage();
				case 1205:
				case 1213:
					return "Podatak je zaključan od strane drugog korisnika. Pokušajte ponovo.\n" + sql.getMessage();
				default:
					if (sql.getSQLState() != null && sql.getSQLState().startsWith("08"))
					{
						return "Veza sa bazom podataka nije uspostavljena.\n" + sql.getMessage();
					}
					return "Greška u radu sa bazom podataka:\n" + sql.getMessage();
			}
		}
		String tekst = poslednji.getMessage();
		if (tekst == null || tekst.length() == 0)
		{
			tekst = poslednji.getClass().getName();
		}
		return tekst;
	}
}
