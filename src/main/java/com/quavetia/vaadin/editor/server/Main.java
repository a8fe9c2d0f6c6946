/*
 * Launcher that checks the required basedir, theme and dref system properties, starts a
 * DesignerServer under a random path, prints its port and path, optionally reports them to a local
 * callback port, and then keeps the server alive.
 */
package com.quavetia.vaadin.editor.server;

import java.io.DataOutputStream;
import java.net.Socket;
import java.util.UUID;

public class Main
{
	final static String path   = UUID.randomUUID().toString();
	static String       dref;
	
	public static void main(final String[] args) throws Exception
	{
		start().keepAlive();
	}
	
	static DesignerServer start() throws Exception
	{
		final String basedir = System.getProperty("basedir",null);
		if(basedir == null || basedir.length() == 0)
		{
			throw new IllegalArgumentException("basedir must be defined");
		}
		
		final String theme = System.getProperty("theme",null);
		if(theme == null || theme.length() == 0)
		{
			throw new IllegalArgumentException("theme must be defined");
		}
		
		dref = System.getProperty("dref",null);
		if(dref == null || dref.length() == 0)
		{
			throw new IllegalArgumentException("dref must be defined");
		}
				
		// Null when the property is absent or not an integer, which skips the callback.
		final Integer callbackPort = Integer.getInteger("callbackPort");
		
		final DesignerServer server = new DesignerServer();
		server.start(
			basedir,
			path
		);
		final int port = server.getPort();
		
		// For example, port 8080 prints as :8080/ followed by the UUID.
		System.out.println(":" + port + "/" + path);
		
		if(callbackPort != null)
		{
			try(final Socket socket = new Socket("127.0.0.1",callbackPort))
			{
				socket.setSoTimeout(0);
				socket.setTcpNoDelay(true);
				try(final DataOutputStream out = new DataOutputStream(socket.getOutputStream()))
				{
					// Written as a 4-byte big-endian int, then a 2-byte length and the modified
					// UTF-8 bytes.
					out.writeInt(port);
					out.writeUTF(path);
					out.flush();
				}
			}
		}
		
		return server;
	}
}
