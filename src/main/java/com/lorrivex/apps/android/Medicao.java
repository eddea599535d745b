/*
 * Serializable value object for one measurement line: ids that link it to a record and a pending
 * item, the input name, the unit, and target and measured amounts. Amounts are kept as text. The
 * full constructor also records the measured value as medidoOriginal, so later edits made through
 * setMedido can be compared against what was loaded.
 */
package com.lorrivex.apps.android;

import java.io.Serializable;

public class Medicao implements Serializable{
	/**
	 * Fixed so that serialized instances stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = -5435670920302756945L;
	private int id;
	private int idTraceGP;
	private int idPendencia;
	/**
	 * The descriptive and amount fields start as empty strings. The no-argument constructor
	 * therefore gives blank text, not null.
	 */
	private String tipoLinha = "";
	private String insumo = "";
	private String unidade = "";
	private String meta = "";
	private String metaAcumulada = "";
	private String medido = "";
	/**
	 * Set only by the full constructor or its setter. With the no-argument constructor it stays
	 * null.
	 */
	private String medidoOriginal;
	private String medidoAcumulado = "";
	/**
	 * Holds the text produced by TraceUtil.getDataString when the measurement or its attachments
	 * change.
	 */
	private String dateUpdate;
	/**
	 * Null by default. MedicaoListAdapter treats null or empty notes as no notes.
	 */
	private String observacoes;
	
	public Medicao(){
		
	}
	
	/**
	 * The id arguments come in the order id, idTraceGP, idPendencia. Swapping them still compiles,
	 * because all three are ints.
	 */
	public Medicao(int id, int idTraceGP, int idPendencia,  
			String tipoLinha ,
			String insumo,
			String unidade,
			String meta,
			String metaAcumulada,
			String medido,
			String medidoAcumulado,
			String dateUpdate,
			String observacoes){
		this.id = id;
		this.idPendencia = idPendencia;
		this.tipoLinha = tipoLinha;
		this.idTraceGP = idTraceGP;
		this.insumo = insumo;
		this.unidade = unidade;
		this.meta = meta;
		this.metaAcumulada = metaAcumulada;
		this.medido = medido;
		// Both fields start with the same value.
		this.medidoOriginal = medido;
		this.medidoAcumulado = medidoAcumulado;
		this.dateUpdate = dateUpdate;
		this.observacoes = observacoes;
	}
	

	
	public String getMedidoOriginal() {
		return medidoOriginal;
	}

	public void setMedidoOriginal(String medidoOriginal) {
		this.medidoOriginal = medidoOriginal;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIdTraceGP() {
		return idTraceGP;
	}
	public void setIdTraceGP(int idTraceGP) {
		this.idTraceGP = idTraceGP;
	}
	public String getInsumo() {
		return insumo;
	}
	public void setInsumo(String insumo) {
		this.insumo = insumo;
	}
	public String getUnidade() {
		return unidade;
	}
	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}
	public String getMeta() {
		return meta;
	}
	public void setMeta(String meta) {
		this.meta = meta;
	}
	public String getMetaAcumulada() {
		return metaAcumulada;
	}
	public void setMetaAcumulada(String metaAcumulada) {
		this.metaAcumulada = metaAcumulada;
	}
	public String getMedido() {
		return medido;
	}
	/**
	 * Leaves medidoOriginal as it was, so the two values differ after an edit.
	 */
	public void setMedido(String medido) {
		this.medido = medido;
	}
	
	
	public String getMedidoAcumulado() {
		return medidoAcumulado;
	}

	public void setMedidoAcumulado(String medidoAcumulado) {
		this.medidoAcumulado = medidoAcumulado;
	}

	public String getDateUpdate() {
		return dateUpdate;
	}
	public void setDateUpdate(String dateUpdate) {
		this.dateUpdate = dateUpdate;
	}

	public int getIdPendencia() {
		return idPendencia;
	}

	public void setIdPendencia(int idPendencia) {
		this.idPendencia = idPendencia;
	}

	public String getTipoLinha() {
		return tipoLinha;
	}

	public void setTipoLinha(String tipoLinha) {
		this.tipoLinha = tipoLinha;
	}

	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}
	
	
	
	
}
