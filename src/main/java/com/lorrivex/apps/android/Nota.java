/*
 * Serializable value holder for one note record: its text, creation and update dates as strings,
 * priority, status, user, permission and note types, an optional project id and description, and
 * two integer ids. Each field has a plain getter and setter with no checks or conversion, and the
 * list adapter and NotasTraceGP read and change notes only through them.
 */
package com.lorrivex.apps.android;

import java.io.Serializable;

public class Nota implements Serializable {

	/**
	 * Fixed so serialized Nota objects stay readable after recompiling; changing it makes
	 * previously serialized instances fail to deserialize.
	 */
	private static final long		serialVersionUID	= -5435670920302756945L;
	
	/**
	 * String fields start as empty strings, so a no-arg Nota (such as the shared filter in
	 * NotasTraceGP) holds no nulls, but the full constructor and setters may store null, and new
	 * notes are built with null tipo, projetoId and projetoDesc.
	 */
	private String nota = "";
	private String data = "";
	private String tipoPermissao = "";
	private String prioridade = "";
	private String situacao = "";
	private String usuario = "";
	private String tipoNota = "";
	private String dataUpdate = "";
	private String tipo= "";
	private String projetoId = "";
	private String projetoDesc = "";
	
	/**
	 * Both ids default to 0 in a no-arg Nota; notes created from the add button pass -1 for each.
	 */
	private int id;
	private int idTraceGP;

	public Nota() {
	}
	
	/**
	 * Parameter order is not field order: tipoPermissao comes after user and before tipoNota, so
	 * positional callers must follow this list.
	 */
	public Nota(int id, int idTraceGP, String notaStr, String dateStr,
			String prioridade, String situacao, String user, String tipoPermissao, String tipoNota, 
			String dateUpdate, String tipo, String projetoId, String projetoDesc) {
		super();
		this.id = id;
		this.idTraceGP = idTraceGP;
		this.nota = notaStr;
		this.data = dateStr;
		this.prioridade = prioridade;
		this.situacao = situacao;
		this.usuario = user;
		this.tipoNota = tipoNota;
		this.dataUpdate = dateUpdate;
		this.tipoPermissao = tipoPermissao;
		this.tipo = tipo;
		this.projetoId = projetoId;
		this.projetoDesc = projetoDesc;
	}

	public String getNota() {
		return nota;
	}

	public void setNota(String nota) {
		this.nota = nota;
	}



	public String getData() {
		return data;
	}


	public void setData(String data) {
		this.data = data;
	}


	public String getTipoPermissao() {
		return tipoPermissao;
	}


	public void setTipoPermissao(String tipoPermissao) {
		this.tipoPermissao = tipoPermissao;
	}


	public String getPrioridade() {
		return prioridade;
	}


	public void setPrioridade(String prioridade) {
		this.prioridade = prioridade;
	}


	public String getSituacao() {
		return situacao;
	}


	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}


	public String getUsuario() {
		return usuario;
	}


	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}


	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public String getTipoNota() {
		return tipoNota;
	}


	public void setTipoNota(String tipoNota) {
		this.tipoNota = tipoNota;
	}


	public String getDataUpdate() {
		return dataUpdate;
	}


	public void setDataUpdate(String dataUpdate) {
		this.dataUpdate = dataUpdate;
	}


	public int getIdTraceGP() {
		return idTraceGP;
	}


	public void setIdTraceGP(int idTraceGP) {
		this.idTraceGP = idTraceGP;
	}


	public String getTipo() {
		return tipo;
	}


	public void setTipo(String tipo) {
		this.tipo= tipo;
	}


	public String getProjetoId() {
		return projetoId;
	}


	public void setProjetoId(String projetoId) {
		this.projetoId = projetoId;
	}


	public String getProjetoDesc() {
		return projetoDesc;
	}


	public void setProjetoDesc(String projetoDesc) {
		this.projetoDesc = projetoDesc;
	}

}
