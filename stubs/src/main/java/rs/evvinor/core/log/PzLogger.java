package rs.evvinor.core.log;

/**
 * Stand-in for the host's PzLogger: appends exceptions with their stack trace and time to
 * prodaja.log in the application's data folder, and echoes them to the error stream.
 */

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

import rs.evvinor.core.PzApplication;

public class PzLogger
{
	private static PzLogger instance;

	private PzLogger()
	{
	}

	public static synchronized PzLogger getInstance()
	{
		if (instance == null)
		{
			instance = new PzLogger();
		}
		return instance;
	}

	public synchronized void logException(Throwable e)
	{
		e.printStackTrace();
		File folder = PzApplication.getApplication() != null ? PzApplication.getApplication().getDataFolder()
				: new File(System.getProperty("user.home"), ".prodaja");
		folder.mkdirs();
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(folder, "prodaja.log"), true)))
		{
			out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()) + " GREŠKA");
			e.printStackTrace(out);
		}
		catch (Exception greska)
		{
			System.err.println("Upis u log nije uspeo: " + greska.getMessage());
		}
	}
}
