package com.ixlavex.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class HTTPUtil
{
    public static String getHTTPResponse(HttpURLConnection con, boolean isAxis)
    {
        String line = "", response = "";
    	
        try
        {
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                InputStreamReader in = new InputStreamReader((InputStream) con.getContent());
                //use BufferedReader to allow the use of readLine method.
                BufferedReader buff = new BufferedReader(in);
                
                //The do-while Loop - first iteration is executed, condition(literal) is tested.
                //				 - REMEMBER that if condition is true, then again the loop body is executed (and again)!!!!
                do
                {
                	//returns a String containing the contents of the line, not including any line termination characters (\n AND \r\n).
                    //returns null if the end of the stream has been reached
                    line = buff.readLine();
                    
                    if (line != null) {
                    	if (isAxis == false)
                    		response+=line;
                    	else
                    		response += line.trim();
                    }
                } while(line != null);
            }
        }
        catch (Exception e)
        {
        	// Do nothing - just return what was read so far.
        }

        // the response is read whole, so its connection is closed here whether or not reading failed
        con.disconnect();
        return response;
    }
}
