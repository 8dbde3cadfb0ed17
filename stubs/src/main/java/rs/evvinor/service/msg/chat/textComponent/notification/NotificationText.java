package rs.evvinor.service.msg.chat.textComponent.notification;

/**
 * Stand-in for the host's chat NotificationText: codes a plain text as a notification for the
 * chat, so that the receiving chat window shows it as a notice and not as a user's message.
 */
public class NotificationText
{
	/** Marks the start of a coded notification. */
	public static final String OZNAKA = "<notification>";
	public static final String KRAJ = "</notification>";

	/** Codes the text: it is put between the markers, with '<' and '&' escaped. */
	public static String codeNotification(String tekst)
	{
		String t = tekst == null ? "" : tekst;
		t = t.replace("&", "&amp;").replace("<", "&lt;");
		return OZNAKA + t + KRAJ;
	}
}
