package rs.evvinor.core;

/**
 * Stand-in for the host's plug-in contract: the host calls load(), then initExtension(app), and
 * unload() when the plug-in is taken away.
 */
public interface PzExtension
{
	void load();

	void initExtension(PzApplication application);

	void unload();
}
