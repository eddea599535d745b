/*
 * Sends form-encoded POST requests through one lazily created, shared Apache HTTP client and
 * returns the response body as text. getHttpClient builds the client on first use with
 * HTTP_TIMEOUT applied, and executaHttpPost reuses it for every call.
 */
package com.lorrivex.apps.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ConexaoHttpClient {

	private static HttpClient httpClient;
	
	/**
	 * Later calls return the same instance, so the timeouts set here apply to every request.
	 */
	private static HttpClient getHttpClient(){
	
		if (httpClient ==null){
			httpClient = new DefaultHttpClient();
			final HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT);
			ConnManagerParams.setTimeout(httpParams, HTTP_TIMEOUT);
		}
		return httpClient;
	}
	
	/**
	 * The value is in milliseconds, so 300000 ms is five minutes. It is used for connecting, for
	 * waiting on socket data and for getting a pooled connection.
	 */
	public final static int HTTP_TIMEOUT = 300000;
	
	public static String executaHttpPost(String url, ArrayList<NameValuePair> params) throws Exception{
		BufferedReader bufferedReader = null;
		try{
			HttpClient cliente = getHttpClient();
			HttpPost httpPost = new HttpPost(url);
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity( params );
			httpPost.setEntity(formEntity);
			HttpResponse httpResponse = cliente.execute(httpPost);
			bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			StringBuffer stringBuffer = new StringBuffer("");
			String linha = "";
			String LS = System.getProperty("line.separator");
			// Each line gets the platform line separator appended. A two-line body therefore ends
			// with a separator, and an empty body returns an empty string.
			while ((linha = bufferedReader.readLine()) !=null ){
				stringBuffer.append(linha+ LS );
			}
			bufferedReader.close();
			return stringBuffer.toString();
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally{
			if (bufferedReader !=null){
				try{
					bufferedReader.close();
				}catch (IOException io) {
					io.printStackTrace();
				}
			}
		}

	}
}
