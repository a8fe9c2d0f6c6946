/*
 * Runs an embedded Jetty server that serves DesignerUI through a Vaadin servlet, then watches the
 * design file and pushes each change to open pages. The server is created with port 0, so getPort
 * only means something after start has bound it. keepAlive never returns: every 200 ms it checks
 * the file's modification time, stores new text in DesignerUI.currentDesign and has each UI reread
 * and relayout inside access.
 */
package com.quavetia.vaadin.editor.server;

import com.vaadin.server.VaadinServlet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class DesignerServer
{
	private final Server server = new Server(0);
	
	public void start(final String basedir,final String path) throws Exception
	{
		final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/" + path);
		context.setResourceBase(basedir);
		final ServletHolder holder = context.addServlet(VaadinServlet.class,"/*");
		holder.setInitParameter("UI",DesignerUI.class.getName());
		// Push suspends requests, which needs async support.
		holder.setAsyncSupported(true);
		server.setHandler(context);
		server.start();
	}
	
	public int getPort()
	{
		return ((ServerConnector)server.getConnectors()[0]).getLocalPort();
	}
	
	public void keepAlive() throws Exception
	{
		final File file = new File(Main.dref);
		// Starting at 0 makes the first pass load the file, unless the file is missing, since
		// lastModified also returns 0 then.
		long modified = 0;
		while(true)
		{
			final long time = file.lastModified();
			if(time != modified)
			{
				modified = time;
				DesignerUI.currentDesign = new String(Files.readAllBytes(file.toPath()),StandardCharsets.UTF_8);
				// The list's iterator is a snapshot, as pages may close meanwhile.
				for(final DesignerUI ui : DesignerUI.uis)
				{
					ui.access(() ->
					{
						ui.readDesign();
						ui.relayout();
					});
				}
			}
			Thread.sleep(200);
		}
	}
}
