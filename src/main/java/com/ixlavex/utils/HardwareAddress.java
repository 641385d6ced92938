package com.ixlavex.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Looks up a host's MAC address in the system ARP table.
 */
public class HardwareAddress
{
	private static final String ARP_TABLE = "/proc/net/arp";
	
	/**
	 * @param ip
	 * @return the MAC address of ip, or null when the table has no complete entry for it
	 */
	public static String getHardwareAddress(String ip)
	{
		String mac = null;
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(ARP_TABLE));
			// First line is the column header: IP, HW type, Flags, HW address, Mask, Device
			String line = reader.readLine();
			while ((line = reader.readLine()) != null)
			{
				String fields[] = line.trim().split("\\s+");
				if ((fields.length >= 4) && fields[0].equals(ip))
				{
					// An unresolved entry shows an all-zero address
					if (fields[3].equals("00:00:00:00:00:00") == false)
					{
						mac = fields[3];
					}
					break;
				}
			}
		}
		catch (IOException e)
		{
			// No readable table, so nothing found.
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return(mac);
	}
}
