/*
 * Runs one form POST through ConexaoHttpClient on a background thread and keeps any failure, so
 * the caller can rethrow it after collecting the result.
 */
package com.lorrivex.apps.services;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class ConexaoAssincronaHttpClient  extends AsyncTask<String, Void, String>{

	private String url;
	private ArrayList<NameValuePair> params;
	private Exception excecaoExecucao;
	
	public ConexaoAssincronaHttpClient(String url, ArrayList<NameValuePair> params){
		this.url = url;
		this.params = params;
	}
	/**
	 * The varargs are ignored because the URL and the form come from the constructor. A failure
	 * returns null and is kept in excecaoExecucao.
	 */
	@Override
	protected String doInBackground(String... param) {
		String retorno = null;
		excecaoExecucao = null;
		try{
			retorno = ConexaoHttpClient.executaHttpPost(url, params);
		}catch (Exception e) {
			excecaoExecucao = e;
		}
		return retorno;
	}
	
	public void lancarExcecaoExistente() throws Exception{
		if (excecaoExecucao!=null){
			throw excecaoExecucao;
		}
	}
	

}
