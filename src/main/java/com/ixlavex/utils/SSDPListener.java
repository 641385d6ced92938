package com.ixlavex.utils;

import java.net.InetAddress;

/**
 * Callback for SSDP replies. message is the payload text received from address.
 */
public interface SSDPListener 
{
	/**
	 * A packet has been received from the remote host at ADDRESS.
	 * The SSDP payload is given in this call. 
	 * 
	 * @param address
	 * @param message
	 */
	public void ssdpResponse(InetAddress address, String message);
}
