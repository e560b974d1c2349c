package com.cylafen.tilecollapse2;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches and parses the server's JSON answers. Every failure (no network, a status outside 2xx,
 * an empty or non-JSON body) gives null, which callers take as "offline". It keeps no state, so
 * one instance can serve several background tasks at once.
 */
public class JSONParser
{
	/**
	 * Short enough that the start screen's 6-second offline fallback is not held up.
	 */
	private static final int CONNECT_TIMEOUT = 3000;
	private static final int READ_TIMEOUT = 5000;

	public JSONParser()
	{
	}

	/**
	 * Makes a GET request to url, whose parameters are already encoded, and parses the body.
	 */
	public JSONObject getJSONFromUrl(String url)
	{
		return getJSONFromUrl(url, null);
	}

	/**
	 * Makes a POST request to url with form, form-encoded parameters kept out of the address (such as
	 * a password), and parses the body; a null form makes it a GET.
	 */
	public JSONObject getJSONFromUrl(String url, String form)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(form == null ? "GET" : "POST");
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			if (form != null)
			{
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				try
				{
					out.write(form.getBytes("UTF-8"));
				} finally
				{
					out.close();
				}
			}

			int status = connection.getResponseCode();
			if (status < 200 || status > 299)
			{
				return null;
			}

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			try
			{
				while ((n = in.read(buffer)) != -1)
				{
					body.write(buffer, 0, n);
				}
			} finally
			{
				in.close();
			}

			return getJSONFromString(body.toString("UTF-8"));
		} catch (Exception e)
		{
			return null;
		} finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	/**
	 * Parses a JSON object. A leading byte order mark and surrounding white space are dropped.
	 */
	public JSONObject getJSONFromString(String s)
	{
		try
		{
			String json = s.trim();
			if (json.startsWith("\uFEFF"))
			{
				json = json.substring(1).trim();
			}
			return new JSONObject(json);
		} catch (Exception e)
		{
			return null;
		}
	}
}
