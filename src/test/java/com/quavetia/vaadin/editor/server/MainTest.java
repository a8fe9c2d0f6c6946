/*
 * Integration tests that boot the server through Main.start from system properties, stand in for
 * the launcher by accepting its callback socket, and run keepAlive on a background thread. The
 * write helper adds a package-mapping header to a design, writes it to the dref file and waits
 * until keepAlive has loaded it. The read helper sends an HTTP request under the servlet path. All
 * tests share one server and design file, so each writes the design it needs.
 */
package com.quavetia.vaadin.editor.server;

import static org.junit.Assert.*;

import com.vaadin.annotations.JavaScript;
import com.vaadin.ui.*;

import java.io.DataInputStream;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.*;

public class MainTest
{
	private static DesignerServer  server;
	private static DataInputStream callback;
	
	@BeforeClass
	public static void start() throws Exception
	{
		// Port 0 lets the system choose a free port, which Main is told through callbackPort and
		// connects back to.
		final ServerSocket launcher = new ServerSocket(0);
		System.setProperty("basedir","src/test/basedir");
		System.setProperty("theme","test");
		System.setProperty("dref","target/design.html");
		System.setProperty("callbackPort","" + launcher.getLocalPort());
		server = Main.start();
		callback = new DataInputStream(launcher.accept().getInputStream());
		Executors.newSingleThreadExecutor().submit(() ->
		{
			server.keepAlive();
			return null;
		});
		// Waits until keepAlive has read Main.dref, which a test changes.
		write("<vaadin-label/>");
	}
	
	@Test
	public void startsServer() throws Exception
	{
		assertTrue(read("","GET").contains("vaadin.initApplication"));
	}
	
	@Test
	public void refusesMissingProperty() throws Exception
	{
		for(final String name : new String[]{"basedir","theme","dref"})
		{
			final String value = System.getProperty(name);
			System.setProperty(name,"");
			try
			{
				Main.start();
				fail(name);
			}
			catch(final IllegalArgumentException e)
			{
				assertEquals(name + " must be defined",e.getMessage());
			}
			System.setProperty(name,value);
		}
	}
	
	@Test
	public void reportsToLauncher() throws Exception
	{
		// The launcher receives the port as an int first, then the path as a UTF string.
		assertEquals(server.getPort(),callback.readInt());
		assertEquals(Main.path,callback.readUTF());
	}
	
	@Test
	public void showsDesign() throws Exception
	{
		// The x prefix maps to this package through the header write adds, so this builds
		// PrivateLabel despite its private constructor.
		write("<x-private-label>First</x-private-label>");
		final String answer = read("?v-browserDetails=1","POST");
		// The theme name is inside escaped JSON in the answer, hence the backslashes.
		for(final String expected : new String[]{"PrivateLabel","First","theme\\\":\\\"test",".v-loading-indicator {visibility:hidden}"})
		{
			assertTrue(expected,answer.contains(expected));
		}
		assertEquals(".test {}",read("VAADIN/themes/test/styles.css","GET"));
		for(final String script : DesignerUI.class.getAnnotation(JavaScript.class).value())
		{
			assertNotNull(script,DesignerUI.class.getResource(script));
		}
	}
	
	@Test
	public void survivesBrokenDesign() throws Exception
	{
		write("<vaadin-nosuch/>");
		// Passes as long as the request is still answered when the design names an unknown tag.
		read("?v-browserDetails=1","POST");
	}
	
	@Test
	public void pushesChangeToOpenPage() throws Exception
	{
		// Pages that open together must all be kept.
		final int before = DesignerUI.uis.size();
		Executors.newFixedThreadPool(32).invokeAll(Collections.nCopies(2000,() -> read("?v-browserDetails=1","POST")));
		assertEquals(before + 2000,DesignerUI.uis.size());
		final DesignerUI ui = DesignerUI.uis.get(DesignerUI.uis.size() - 1);
		write("<vaadin-button/>");
		await(() -> ui.getContent() instanceof Button);
	}
	
	private static void write(final String body) throws Exception
	{
		final String design = "<meta name=package-mapping content=x:com.quavetia.vaadin.editor.server>" + body;
		Files.write(Paths.get(System.getProperty("dref")),design.getBytes());
		await(() -> design.equals(DesignerUI.currentDesign));
	}
	
	private static void await(final BooleanSupplier condition) throws Exception
	{
		// Fails after 100 checks 100 ms apart, about ten seconds.
		for(int i = 0; !condition.getAsBoolean(); i++)
		{
			assertTrue(i < 100);
			Thread.sleep(100);
		}
	}
	
	private static String read(final String url,final String method) throws Exception
	{
		final HttpURLConnection connection = (HttpURLConnection)new URL("http://127.0.0.1:" + server.getPort() + "/" + Main.path + "/" + url).openConnection();
		connection.setRequestMethod(method);
		// The \A delimiter makes next return the whole response body as one token.
		return new Scanner(connection.getInputStream(),"UTF-8").useDelimiter("\\A").next();
	}
}

class PrivateLabel extends Label
{
	private PrivateLabel()
	{
	}
}
