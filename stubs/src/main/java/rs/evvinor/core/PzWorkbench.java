package rs.evvinor.core;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host's workbench: its work area holds the widgets of the main window by id.
 */
public class PzWorkbench
{
	private final WorkArea workArea = new WorkArea();

	public WorkArea getWorkArea()
	{
		return workArea;
	}

	public static class WorkArea
	{
		private final Map<String, Component> widgets = new LinkedHashMap<String, Component>();

		public void addWidget(String id, Component widget)
		{
			widgets.put(id, widget);
		}

		public Component getWidgetById(String id)
		{
			return widgets.get(id);
		}
	}
}
