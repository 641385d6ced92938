package com.ixlavex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SSDPNetworkClientTest
{
	private DatagramSocket responder;
	/**
	 * volatile because the responder thread writes it and the test thread reads it after multicast
	 * returns.
	 */
	private volatile String request;
	
	@Before
	public void startResponder() throws Exception
	{
		// Stand-in device on 127.0.0.1 answering one M-SEARCH
		responder = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		// Cleared again in stopResponder, so later tests do not see these values.
		System.setProperty("ssdp.host", "127.0.0.1");
		System.setProperty("ssdp.port", Integer.toString(responder.getLocalPort()));
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					DatagramPacket in = new DatagramPacket(new byte[2048], 2048);
					// receive blocks for the first datagram only, so each test gets at most one
					// reply.
					responder.receive(in);
					// request is stored before the reply goes out, so it is set by the time the
					// client has the reply.
					request = new String(in.getData(), 0, in.getLength(), "US-ASCII");
					byte[] out = ("HTTP/1.1 200 OK\r\nST: upnp:rootdevice\r\n"
							+ "LOCATION: http://127.0.0.1:8080/desc.xml\r\n\r\n").getBytes("US-ASCII");
					// The reply goes back to the sender's address and port, where the client's
					// socket is waiting.
					responder.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
				}
				catch (Exception e)
				{
				}
			}
		});
		// A daemon thread cannot keep the JVM alive; closing the socket in stopResponder also ends
		// a receive that is still blocked.
		t.setDaemon(true);
		t.start();
	}
	
	@After
	public void stopResponder()
	{
		responder.close();
		System.clearProperty("ssdp.host");
		System.clearProperty("ssdp.port");
	}
	
	@Test(timeout = 5000)
	public void searchDeliversReplyAndEndsAtTimeLimit() throws Exception
	{
		final List<String> got = new ArrayList<String>();
		SSDPNetworkClient client = new SSDPNetworkClient();
		client.setListener(new SSDPListener()
		{
			@Override
			public void ssdpResponse(InetAddress address, String message)
			{
				got.add(address.getHostAddress() + " " + message);
			}
		});
		// multicast(1) must return on its own; the 5 s test timeout catches a search that never
		// ends.
		client.multicast(1);
		
		assertTrue(request.startsWith("M-SEARCH * HTTP/1.1\r\n"));
		assertTrue(request.contains("MAN: \"ssdp:discover\"\r\n"));
		assertEquals(1, got.size());
		assertTrue(got.get(0).startsWith("127.0.0.1 HTTP/1.1 200 OK"));
		assertTrue(got.get(0).contains("LOCATION: http://127.0.0.1:8080/desc.xml"));
	}
	
	@Test(timeout = 5000)
	public void interruptStopsScan() throws Exception
	{
		// The activity stops a scan by cancelling its task, which interrupts this thread
		Thread scan = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// 60 is far past the 3 s join, so only the interrupt can end the scan in time.
					new SSDPNetworkClient().multicast(60);
				}
				catch (Exception e)
				{
				}
			}
		});
		scan.start();
		// 200 ms lets the scan start waiting before it is interrupted.
		Thread.sleep(200);
		scan.interrupt();
		scan.join(3000);
		assertFalse(scan.isAlive());
	}
	
	@Test
	public void unknownHostHasNoHardwareAddress()
	{
		assertNull(HardwareAddress.getHardwareAddress("203.0.113.254"));
	}
}
