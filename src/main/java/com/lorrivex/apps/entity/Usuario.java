package com.lorrivex.apps.entity;

import java.io.Serializable;

/**
 * User of the app, stored in the USUARIO table; the server's login answer fills it.
 */
public class Usuario implements Serializable {

	private static final long serialVersionUID = 1L;

	private String usuarioId;
	private String login;
	private String senha;
	private String nome;
	private String email;

	public Usuario() {
	}

	/**
	 * The arguments follow the order in which the server's fields are read: id, login, name,
	 * password, e-mail.
	 */
	public Usuario(String usuarioId, String login, String nome, String senha, String email) {
		this.usuarioId = usuarioId;
		this.login = login;
		this.nome = nome;
		this.senha = senha;
		this.email = email;
	}

	public String getUsuarioId() {
		return usuarioId;
	}

	public void setUsuarioId(String usuarioId) {
		this.usuarioId = usuarioId;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
