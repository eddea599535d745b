/*
 * Holds one pending measurement and also serves as the filter passed to the database listing. The
 * stored fields are matched against rows, and dataInicio, dataFim and dataMenor bound the date.
 * Every field is plain state with a getter and setter and no checks, so the handling of empty,
 * null or malformed values lives in the query that reads the object.
 */
package com.lorrivex.apps.android;

import java.io.Serializable;

/**
 * Pending measurement (a scheduled visit) held in lists and used as a query filter; the filter
 * uses dataInicio, dataFim and dataMenor (dd/MM/yyyy) besides the stored fields.
 */
public class PendenciaMedicao implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Row id; lookups by the separate idTraceGP go through getPendenciaMedicaoByIdTraceGP.
	 */
	private int id;
	private int idTraceGP;
	/**
	 * Date as dd/MM/yyyy.
	 */
	private String data;
	/**
	 * As a filter this is a case-insensitive match on part of the name, as DatabaseTraceTest
	 * expects: "jardim" finds "Residencial Jardim", and "Aurora" finds both "Edifício Aurora" and
	 * "Aurora Sul".
	 */
	private String projeto;
	private String entidade;
	private String modelo;
	/**
	 * "1" scheduled, "2" in execution.
	 */
	private String situacao;
	private String usuario;
	/**
	 * "S" when the pendency is to be concluded at the next synchronisation.
	 */
	private String concluirAoSincronizar;
	/**
	 * Shown on the measurement screen as "Agendamento anterior: <date>" for a rescheduled visit.
	 */
	private String dataAlteracaoAgendamentoAnterior;
	/**
	 * Filter bounds. dataInicio is an inclusive lower bound, and dataFim, like dataMenor, an
	 * inclusive upper bound. A value not in dd/MM/yyyy, such as "1/02/2026", or an empty one
	 * leaves that bound out.
	 */
	private String dataInicio;
	private String dataFim;
	private String dataMenor;

	public PendenciaMedicao() {
	}

	/**
	 * Leaves concluirAoSincronizar, the previous schedule date and the three filter dates null.
	 */
	public PendenciaMedicao(int id, int idTraceGP, String data, String projeto, String entidade,
			String modelo, String situacao, String usuario) {
		this.id = id;
		this.idTraceGP = idTraceGP;
		this.data = data;
		this.projeto = projeto;
		this.entidade = entidade;
		this.modelo = modelo;
		this.situacao = situacao;
		this.usuario = usuario;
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

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getProjeto() {
		return projeto;
	}

	public void setProjeto(String projeto) {
		this.projeto = projeto;
	}

	public String getEntidade() {
		return entidade;
	}

	public void setEntidade(String entidade) {
		this.entidade = entidade;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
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

	public String getConcluirAoSincronizar() {
		return concluirAoSincronizar;
	}

	public void setConcluirAoSincronizar(String concluirAoSincronizar) {
		this.concluirAoSincronizar = concluirAoSincronizar;
	}

	public String getDataAlteracaoAgendamentoAnterior() {
		return dataAlteracaoAgendamentoAnterior;
	}

	public void setDataAlteracaoAgendamentoAnterior(String dataAlteracaoAgendamentoAnterior) {
		this.dataAlteracaoAgendamentoAnterior = dataAlteracaoAgendamentoAnterior;
	}

	public String getDataInicio() {
		return dataInicio;
	}

	public void setDataInicio(String dataInicio) {
		this.dataInicio = dataInicio;
	}

	public String getDataFim() {
		return dataFim;
	}

	public void setDataFim(String dataFim) {
		this.dataFim = dataFim;
	}

	public String getDataMenor() {
		return dataMenor;
	}

	public void setDataMenor(String dataMenor) {
		this.dataMenor = dataMenor;
	}

}
