/*
 * Holds the configuration row read at start-up, which the start tests show choosing between the
 * configuration, login and menu screens; the class only carries values and checks none of them.
 */
package com.lorrivex.apps.entity;

import java.io.Serializable;

/**
 * The app's configuration, one row of TRACE_CONFIG: the server's address, the key it issued, the
 * saved login and whether automatic synchronisation is on ("Y"/"N").
 */
public class TraceConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String chave;
	private String ip;
	/**
	 * Kept as text; tests compare it with String.valueOf of the server's port.
	 */
	private String port;
	/**
	 * With "Y" and a known usuarioLogado the next start opens the menu; with "N" it opens login
	 * even when usuarioLogado is set.
	 */
	private String salvarLogin;
	private String usuarioLogado;
	private String sincronizar;

	public void setId(int id) {
		this.id = id;
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getSalvarLogin() {
		return salvarLogin;
	}

	public void setSalvarLogin(String salvarLogin) {
		this.salvarLogin = salvarLogin;
	}

	public String getUsuarioLogado() {
		return usuarioLogado;
	}

	public void setUsuarioLogado(String usuarioLogado) {
		this.usuarioLogado = usuarioLogado;
	}

	public String getSincronizar() {
		return sincronizar;
	}

	public void setSincronizar(String sincronizar) {
		this.sincronizar = sincronizar;
	}

}
