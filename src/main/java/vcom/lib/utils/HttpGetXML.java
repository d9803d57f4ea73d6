/*
 * The constructor performs a blocking HTTP GET with the Apache DefaultHttpClient and stores the
 * whole response body, line by line, in XMLRet. Any failure is thrown from the constructor.
 */
package vcom.lib.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpGetXML {
    public String XMLRet = "";

    public HttpGetXML(String xURL) throws Exception 
    { 
    	BufferedReader in = null;
      try
 	  {
         // Both timeouts are in milliseconds: 10 s to connect and 10 s of silence while reading.
         int timeoutConnection = 10000;
         int timeoutSocket = 10000;

		 HttpParams httpParams = new BasicHttpParams();
		 HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		 HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
      	
      	HttpClient client = new DefaultHttpClient(httpParams);
        HttpGet request = new HttpGet();

      	request.setURI(new URI(xURL));
      	// The status code is not checked, so the body of an error response is stored as well.
      	HttpResponse res = client.execute(request);      	
      	// Decoded with the platform default charset.
      	InputStreamReader inp = new InputStreamReader(res.getEntity().getContent());      	
      	in = new BufferedReader(inp);
      	StringBuffer sb = new StringBuffer("");
      	String Linha = "";
      	String newLine = System.getProperty("line.separator");
      	
        while ((Linha = in.readLine()) != null)  
        {
        	// Every line, including the last, is followed by the system line separator.
        	sb.append(Linha + newLine);
        }

        in.close();
        XMLRet = sb.toString();
      }
      finally
      {
         // Closes the reader when reading throws; closing it again after a normal finish has no
         // effect.
         if(in != null)
         {
        	try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
         }
      }
    } 
  }
