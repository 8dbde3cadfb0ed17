package rs.evvinor.msg.msg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Topic;

import rs.evvinor.core.PzApplication;

/**
 * Stand-in for the host's chat protocol: instead of a message broker it delivers every message
 * into a local mailbox, one file per queue or topic under the folder "msg" of the host data
 * folder (queue.NAME.txt, topic.NAME.txt), a line per message: time, kind (CHAT or ACTION) and
 * text. A failed write is reported as a JMSException, as a broker failure would be.
 */
public class MsgProtocol
{
	public static final String CHAT = "CHAT";
	public static final String ACTION = "ACTION";

	private static MsgProtocol instance;

	private final File folder;

	private MsgProtocol(File folder)
	{
		this.folder = folder;
	}

	/** The protocol of the running application, or null while no host application is running. */
	public static synchronized MsgProtocol getInstance()
	{
		if (instance == null && PzApplication.getApplication() != null)
		{
			instance = new MsgProtocol(new File(PzApplication.getApplication().getDataFolder(), "msg"));
		}
		return instance;
	}

	/** The name of a user's private queue: user name, first and last name, letters and digits only. */
	public static String getQueueNameFromUserName(String pzusername, String ime, String prezime)
	{
		StringBuilder sb = new StringBuilder("user.");
		sb.append(ocisti(pzusername)).append('.').append(ocisti(ime)).append('_').append(ocisti(prezime));
		return sb.toString();
	}

	private static String ocisti(String s)
	{
		return s == null ? "" : s.trim().replaceAll("[^\\p{L}\\p{N}]", "");
	}

	public Destination createDestinationFromQueueName(final String naziv) throws JMSException
	{
		if (naziv == null || naziv.isEmpty())
			throw new JMSException("Naziv reda nije zadat");
		return new Queue()
		{
			public String getQueueName()
			{
				return naziv;
			}

			public String toString()
			{
				return "queue." + naziv;
			}
		};
	}

	public Destination createDestinationFromTopicName(final String naziv) throws JMSException
	{
		if (naziv == null || naziv.isEmpty())
			throw new JMSException("Naziv teme nije zadat");
		return new Topic()
		{
			public String getTopicName()
			{
				return naziv;
			}

			public String toString()
			{
				return naziv.startsWith("topic.") ? naziv : "topic." + naziv;
			}
		};
	}

	/** Sends a chat text to the named queue. */
	public void sendChatTextMessageToQueue(String queueName, String tekst) throws JMSException
	{
		posalji(createDestinationFromQueueName(queueName), CHAT, tekst);
	}

	/** Sends an action message (e.g. "ID:printmag-1") to a queue or topic. */
	public void sendActionMessageToDestination(Destination destination, String tekst) throws JMSException
	{
		posalji(destination, ACTION, tekst);
	}

	private synchronized void posalji(Destination destination, String vrsta, String tekst) throws JMSException
	{
		if (destination == null)
			throw new JMSException("Odredište nije zadato");
		folder.mkdirs();
		File f = new File(folder, destination.toString() + ".txt");
		String vreme = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
		String red = vreme + "\t" + vrsta + "\t" + (tekst == null ? "" : tekst.replace("\r", "").replace("\n", "\\n")) + "\n";
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f, true), StandardCharsets.UTF_8))
		{
			w.write(red);
		} catch (IOException e)
		{
			JMSException je = new JMSException("Poruka nije poslata: " + e.getMessage());
			je.setLinkedException(e);
			throw je;
		}
	}
}
