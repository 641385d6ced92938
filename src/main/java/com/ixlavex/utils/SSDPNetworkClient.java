package com.ixlavex.utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Sends an SSDP M-SEARCH and passes every reply to the listener.
 * The target is the SSDP multicast group unless the system properties
 * ssdp.host and ssdp.port point it elsewhere.
 */
public class SSDPNetworkClient
{
	private static final String SSDP_HOST = "239.255.255.250";
	private static final int SSDP_PORT = 1900;
	// Longest single wait, so an interrupted (cancelled) scan stops soon.
	private static final int POLL_MS = 500;
	
	private SSDPListener listener = null;
	
	public void setListener(SSDPListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Sends one M-SEARCH, then listens for replies for the given number of seconds
	 * or until the calling thread is interrupted.
	 * 
	 * @param seconds
	 * @throws IOException
	 */
	public void multicast(int seconds) throws IOException
	{
		String host = System.getProperty("ssdp.host", SSDP_HOST);
		int port = Integer.parseInt(System.getProperty("ssdp.port", Integer.toString(SSDP_PORT)));
		
		String request = "M-SEARCH * HTTP/1.1\r\n"
				+ "HOST: " + host + ":" + port + "\r\n"
				+ "MAN: \"ssdp:discover\"\r\n"
				+ "MX: 3\r\n"
				+ "ST: ssdp:all\r\n"
				+ "\r\n";
		byte[] out = request.getBytes("US-ASCII");
		
		DatagramSocket socket = new DatagramSocket();
		try
		{
			socket.send(new DatagramPacket(out, out.length, InetAddress.getByName(host), port));
			
			byte[] buffer = new byte[8192];
			long end = System.currentTimeMillis() + seconds * 1000L;
			long left = end - System.currentTimeMillis();
			while ((left > 0) && (Thread.currentThread().isInterrupted() == false))
			{
				socket.setSoTimeout((int) Math.min(left, POLL_MS));
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try
				{
					socket.receive(packet);
					if (listener != null)
					{
						listener.ssdpResponse(packet.getAddress(),
								new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
					}
				}
				catch (SocketTimeoutException e)
				{
					// nothing this round, check the time and the interrupt again
				}
				left = end - System.currentTimeMillis();
			}
		}
		finally
		{
			socket.close();
		}
	}
}
