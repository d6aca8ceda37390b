/*
 * Sends HTTP POST and GET requests with caller-supplied headers, building a new Apache HttpClient
 * for each call so no connection state is shared between calls. The POST helper only logs failures
 * and never returns the body. The GET helper adds query parameters, returns the UTF-8 body and
 * rethrows any failure after logging it.
 */
package com.ibm.sterling.afc.services.utils;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class RESTClient
{
	private static YFCLogCategory cat = YFCLogCategory.instance(RESTClient.class);
	
	public static void postHttpRequest(String url, String body,Map<String,String> headers) throws IOException
	{
		CloseableHttpClient client = HttpClientBuilder.create().build();
		String responseString = null;
		try
		{
			// A null body or null headers map throws here or at the header loop; the outer catch
			// only logs it, so the caller sees a normal return.
			ByteArrayEntity entity = new ByteArrayEntity(body.getBytes("UTF-8"));

			cat.info("Posting to " + url);
			HttpPost post = new HttpPost(url);
			
			Set<String> headerList =headers.keySet();
			for(String header:headerList)
			{
				post.addHeader(header, headers.get(header));	
			}
			
				post.setEntity(entity);
				HttpResponse response = client.execute(post);

				cat.info("Response code: "
						+ response.getStatusLine().getStatusCode());

				try 
				{
					responseString = EntityUtils.toString(response.getEntity(),"UTF-8");
					// The status code is not checked, so errors are spotted by text alone; "rror"
					// matches both "Error" and "error", and "ERROR" needs its own check because
					// the match is case-sensitive.
					if (responseString.contains("rror")
							|| responseString.contains("ERROR")) 
					{
						cat.error("Error message from server: "+ responseString);
					} 
					else 
					{
						if (cat.isDebugEnabled()) 
						{
							cat.debug("Response from server: " + responseString);
						}
					}
				} 
				catch (Throwable e) 
				{
					// A failure while reading the body is logged but not rethrown.
					cat.error("Unable to get response message from server or response was empty!");
					cat.error(e);
					client.close();
				}
				client.close();
		} 
		catch (Throwable e) 
		{
			cat.error(e);
			client.close();
		}

	}

	public static String performHttpGetRequest(String url,  Map<String,String> queryParams, Map<String,String> headers) throws Exception
	{
		CloseableHttpClient client = HttpClientBuilder.create().build();
		String responseString = null;
		try
		{
			URIBuilder builder = new URIBuilder(url);
			
			// Both maps must be non-null; a null map throws here or at the header loop, and the
			// exception is logged and rethrown.
			Set<String> queryParamsList =queryParams.keySet();
			
			for(String param:queryParamsList)
			{
				builder.addParameter(param, queryParams.get(param));
			}
			
			cat.debug("Get url: " + builder.build());
			HttpGet get = new HttpGet(builder.build());

			Set<String> headerList =headers.keySet();
			
			for(String header:headerList)
			{
				get.addHeader(header, headers.get(header));
			}
			
			
			HttpResponse response = client.execute(get);

			cat.debug("Response code: "	+ response.getStatusLine().getStatusCode());

			try
			{
				// Non-2xx responses are not treated as failures here; their body is returned like
				// any other.
				responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
				cat.debug("Response from server: " + responseString);
			}
			catch (Exception e)
			{
				cat.error("Unable to get response message from server or response was empty!");
				cat.error(e);
				client.close();
				throw e;
			}
			client.close();
		}
		catch (Exception e)
		{
			cat.error(e);
			client.close();
			throw e;
		}
		return responseString;
	}
	
	
}
