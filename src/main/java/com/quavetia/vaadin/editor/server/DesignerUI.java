/*
 * A pushed Vaadin UI that joins a shared static list on init, leaves it on detach, applies the
 * theme system property and renders the shared currentDesign through DesignReader; relayout
 * resends its whole tree over push.
 */
package com.quavetia.vaadin.editor.server;

import com.vaadin.annotations.JavaScript;
import com.vaadin.annotations.Push;
import com.vaadin.server.VaadinRequest;
import com.vaadin.ui.LoadingIndicatorConfiguration;
import com.vaadin.ui.UI;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Push
@JavaScript( {
	"js/jquery-3.3.1.min.js",
	"js/mutation-summary.js",
	"js/jquery.mutation-summary.js",
	"js/arrive.min.js"
})
public class DesignerUI extends UI
{
	// Copy-on-write so other code can iterate it while UIs attach and detach concurrently.
	static final List<DesignerUI> uis  = new CopyOnWriteArrayList<>();
	static String                 currentDesign;
	
	
	public DesignerUI()
	{
		setResizeLazy(true);
		
		// A 60000 ms delay keeps all three indicator stages from showing for a minute.
		final int delay = 60_000;
		final LoadingIndicatorConfiguration liconf = getLoadingIndicatorConfiguration();
		liconf.setFirstDelay(delay);
		liconf.setSecondDelay(delay);
		liconf.setThirdDelay(delay);
	}
	
	
	@Override
	protected void init(final VaadinRequest request)
	{
		uis.add(this);
		// Removal on detach keeps the list from holding closed UIs.
		addDetachListener(event -> uis.remove(this));
		setTheme(System.getProperty("theme"));
		
		/*
		 * Hide the loading indicators so only the designed content is shown
		 */
		getPage().getStyles().add(".v-loading-indicator {visibility:hidden}");
		getPage().getStyles().add(".v-app-loading {visibility:hidden}");
		
		readDesign();
	}
	
	void readDesign()
	{
		// With no design set the UI stays empty, and read errors are only printed, not rethrown.
		if(currentDesign != null)
		{
			try
			{
				DesignReader.read(
					currentDesign,
					this
				);
			}
			catch(final Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void relayout()
	{
		// Marking every component dirty makes push send the full state, not just changes.
		markAsDirtyRecursive();
		push();
	}
}
