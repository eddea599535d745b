/*
 * Keeps the app's local SQLite store and the saved pending-list filter, mapping rows of six tables
 * to and from the app's entity objects. A caller must call setActivity (and setContext, for error
 * alerts) before init. init opens the database, creates any missing tables, upserts the built-in
 * account, then loads the first TRACE_CONFIG row into traceConfig and sets enabled from it. Save
 * methods look a row up by local ID and then update or insert it; single lookups return the first
 * match or null; list methods build a WHERE clause only from filter fields that are set. Every
 * query reuses the one cursor field and closes it before returning, and values are read back by
 * their index in each query's projection.
 */
package com.lorrivex.apps.services;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.ActionBarActivity;

import com.lorrivex.apps.R;
import com.lorrivex.apps.android.Foto;
import com.lorrivex.apps.android.Medicao;
import com.lorrivex.apps.android.Nota;
import com.lorrivex.apps.android.PendenciaMedicao;
import com.lorrivex.apps.entity.TraceConfig;
import com.lorrivex.apps.entity.Usuario;
import com.lorrivex.apps.util.TraceUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseValueOf")
public class DatabaseTrace {

	/**
	 * Used as the name of a private SharedPreferences file, not as a key inside one;
	 * salvarFiltroPendencias and buscarFiltroPendencias both open this file, so the saved filter
	 * round-trips only while they agree on it.
	 */
	private static final String FILTRO_PENDENCIAS_PREFERENCE_KEY = "br.com.tracesistemas.medicoes.FILTRO_PENDENCIAS_KEY";
	/**
	 * These column names are spliced into the CREATE statements, the projections and the
	 * ContentValues alike, so a change here changes every use in this class. The two pendency
	 * columns are declared with no type, which SQLite accepts.
	 */
	private static final String COLUNA_OBSERVACOES = "OBSERVACOES";
	private static final String COLUNA_CONCLUIR_AO_SINCRONIZAR = "CONCLUIR_SINCRONIZAR";
	private static final String COLUNA_DATA_ALTERACAO_AGENDAMENTO_ANTERIOR = "dataAlteracaoAgendamentoAnterior";

	/**
	 * Shared by every query method: each assigns its own cursor here and closes it before
	 * returning. The field therefore holds only the most recently opened cursor, and one instance
	 * must not run two of these methods at the same time.
	 */
	private Cursor cursor;
	/**
	 * Set from TRACE_CONFIG by buscarConfiguracaoTraceGP, and also set to true by any save or
	 * delete that finds its row. salvarConfiguracaoTraceGP reads it to pick between the update
	 * path and a plain insert.
	 */
	private boolean enabled;
	private SQLiteDatabase database = null;
	/**
	 * Stays null until a TRACE_CONFIG row has been read or a config has been saved; getTraceConfig
	 * hands out this same reference.
	 */
	private TraceConfig traceConfig;
	private Context context;
	private ActionBarActivity activity;

	/**
	 * IF NOT EXISTS turns each creation into a no-op when the table is already there, so repeated
	 * init calls keep every stored row and leave an existing table's columns as they are.
	 */
	private String SQL_CREATE_TRACE_CONFIG = " CREATE TABLE IF NOT EXISTS TRACE_CONFIG (ID INTEGER PRIMARY KEY,  " + " CHAVE TEXT, IP TEXT, PORT TEXT, SALVAR_LOGIN TEXT, USUARIO_LOGADO TEXT, SINCRONIZAR TEXT);";
	/**
	 * USUARIO has no primary key; one row per USUARIO_ID is kept only because salvarUsuario looks
	 * the id up before it inserts.
	 */
	private String SQL_CREATE_USUARIO = " CREATE TABLE IF NOT EXISTS USUARIO (USUARIO_ID TEXT,  " + " LOGIN TEXT, SENHA TEXT, NOME TEXT, EMAIL TEXT);";
	/**
	 * ID is an INTEGER PRIMARY KEY, so SQLite assigns it on insert; ID_TRACEGP is a separate
	 * column that the lookups by server id search on.
	 */
	private String SQL_CREATE_NOTA = " CREATE TABLE IF NOT EXISTS NOTA (ID INTEGER PRIMARY KEY,  " + " ID_TRACEGP INTEGER, TEXTO TEXT, DATA TEXT, USUARIO_ID TEXT, PRIORIDADE TEXT, TIPO_NOTA  TEXT, TIPO_PERMISSAO TEXT, SITUACAO TEXT, TIPO TEXT, " + " PROJETO_ID TEXT, PROJETO_DESC TEXT, DATA_UPDATE TEXT);";
	private String SQL_CREATE_PENDENCIA_MEDICAO = " CREATE TABLE IF NOT EXISTS PENDENCIA_MEDICAO (ID INTEGER PRIMARY KEY,  " + " ID_TRACEGP INTEGER, DATA TEXT, PROJETO TEXT, ENTIDADE TEXT, MODELO TEXT, USUARIO_ID TEXT, SITUACAO TEXT," + COLUNA_CONCLUIR_AO_SINCRONIZAR + "," + COLUNA_DATA_ALTERACAO_AGENDAMENTO_ANTERIOR + ");";
	private String SQL_CREATE_MEDICAO = " CREATE TABLE IF NOT EXISTS MEDICAO (ID INTEGER PRIMARY KEY,  " + " ID_TRACEGP INTEGER, ID_PENDENCIA INTEGER, TIPO_LINHA TEXT, INSUMO_ITEM TEXT, UNIDADE TEXT, META TEXT, META_ACUM TEXT, MEDIDO TEXT, MEDIDO_ACUM TEXT, DATA_UPDATE TEXT," + COLUNA_OBSERVACOES + ");";
	private String SQL_CREATE_FOTO = " CREATE TABLE IF NOT EXISTS FOTO (ID INTEGER PRIMARY KEY,  " + " ID_TRACEGP INTEGER, ID_MEDICAO INTEGER, FOTO TEXT, DATA_UPDATE TEXT);";

	/**
	 * Full initialization, which also creates the tables and upserts the built-in account.
	 */
	public void init() {
		init(false);
	}

	/**
	 * Any exception, including a failed open, is shown through TraceUtil.alert on context rather
	 * than thrown. In that case database may stay null, and every later method that uses it will
	 * fail.
	 */
	public void init(boolean ignorarCreates) {
		try {
			// Each call opens the connection again and replaces the previous reference held in
			// database.
			database = activity.openOrCreateDatabase("tracenotasdb", ActionBarActivity.MODE_PRIVATE, null);
			// Passing true skips both table creation and the account upsert. That is only workable
			// once the tables exist, because buscarConfiguracaoTraceGP queries TRACE_CONFIG right
			// after this.
			if (!ignorarCreates)
				createTables();
			// Must run after createTables: salvarUsuario may have set enabled to true there, and
			// this call resets enabled from TRACE_CONFIG alone.
			buscarConfiguracaoTraceGP();
		} catch (Exception e) {
			TraceUtil.alert(context, TraceUtil.ERRO1, e.getMessage());
		}
	}

	/**
	 * The tables have no foreign keys, so their creation order does not matter. The account upsert
	 * has to come last because it needs USUARIO to exist.
	 */
	private void createTables() {
		database.execSQL(SQL_CREATE_TRACE_CONFIG);
		database.execSQL(SQL_CREATE_USUARIO);
		database.execSQL(SQL_CREATE_NOTA);
		database.execSQL(SQL_CREATE_PENDENCIA_MEDICAO);
		database.execSQL(SQL_CREATE_MEDICAO);
		database.execSQL(SQL_CREATE_FOTO);

		Usuario usuario = new Usuario();
		usuario.setUsuarioId(activity.getString(R.string.conta_usuario));
		// The built-in account logs in with its user id as its login.
		usuario.setLogin(usuario.getUsuarioId());
		usuario.setNome(activity.getString(R.string.conta_nome));
		usuario.setSenha(activity.getString(R.string.conta_senha));
		usuario.setEmail(activity.getString(R.string.conta_email));
		// The built-in account comes from the settings in res/values/conta.xml. Every full init
		// upserts it by USUARIO_ID, so the stored row follows those settings.
		salvarUsuario(usuario);
	}

	public void buscarConfiguracaoTraceGP() {
		// There is no WHERE and no ORDER BY, so if TRACE_CONFIG ever holds several rows, whichever
		// the query returns first is loaded.
		cursor = database.query("TRACE_CONFIG", new String[] { "ID", "CHAVE", "IP", "PORT", "SALVAR_LOGIN", "USUARIO_LOGADO", "SINCRONIZAR" }, null, null, null, null, null, null);
		// With no row, enabled becomes false while traceConfig keeps whatever value it held
		// before.
		if (cursor.getCount() > 0) {
			enabled = true;
			cursor.moveToFirst();
			traceConfig = new TraceConfig();
			traceConfig.setId(cursor.getInt(0));
			traceConfig.setChave(cursor.getString(1));
			traceConfig.setIp(cursor.getString(2));
			traceConfig.setPort(cursor.getString(3));
			traceConfig.setSalvarLogin(cursor.getString(4));
			traceConfig.setUsuarioLogado(cursor.getString(5));
			traceConfig.setSincronizar(cursor.getString(6));
		} else {
			enabled = false;
		}
		cursor.close();
	}

	/**
	 * The config object is kept by reference. Its ID is never written by either path, so after an
	 * insert its id keeps whatever value it already had.
	 */
	public void salvarConfiguracaoTraceGP(TraceConfig config) {
		if (enabled) {
			ContentValues values = new ContentValues();
			values.put("CHAVE", config.getChave());
			values.put("IP", config.getIp());
			values.put("PORT", config.getPort());
			values.put("SALVAR_LOGIN", config.getSalvarLogin());
			values.put("USUARIO_LOGADO", config.getUsuarioLogado());
			values.put("SINCRONIZAR", config.getSincronizar());
			// Both the update here and the WHERE-less update treat TRACE_CONFIG as a single-row
			// table: every existing row is overwritten. The other save methods also set enabled,
			// so an update that finds no row inserts it instead.
			if (database.update("TRACE_CONFIG", values, null, null) == 0)
				database.insert("TRACE_CONFIG", null, values);
		} else {
			// Used only while no config row is known. This insert is what turns enabled on, so the
			// next save takes the update path above.
			ContentValues values = new ContentValues();
			values.put("CHAVE", config.getChave());
			values.put("IP", config.getIp());
			values.put("PORT", config.getPort());
			values.put("SALVAR_LOGIN", config.getSalvarLogin());
			values.put("USUARIO_LOGADO", config.getUsuarioLogado());
			values.put("SINCRONIZAR", config.getSincronizar());
			database.insert("TRACE_CONFIG", null, values);
			enabled = true;
		}
		// Later getTraceConfig calls return the caller's own object, so changes the caller makes
		// to it afterwards are seen here too.
		traceConfig = config;
	}

	/**
	 * Upsert keyed on USUARIO_ID. The update path rewrites login, password, name and email but
	 * never the id itself.
	 */
	public void salvarUsuario(Usuario usuario) {
		String[] usuarioIdArgs = new String[] { String.valueOf(usuario.getUsuarioId()) };
		cursor = database.query("USUARIO", new String[] { "USUARIO_ID", "LOGIN", "SENHA", "NOME", "EMAIL" }, " USUARIO_ID = ?", usuarioIdArgs, null, null, null, null);
		if (cursor.getCount() > 0) {
			enabled = true;
			cursor.moveToFirst();
			ContentValues values = new ContentValues();
			values.put("LOGIN", usuario.getLogin());
			values.put("SENHA", usuario.getSenha());
			values.put("NOME", usuario.getNome());
			values.put("EMAIL", usuario.getEmail());
			database.update("USUARIO", values, "USUARIO_ID = ?", usuarioIdArgs);
		} else {
			ContentValues values = new ContentValues();
			values.put("USUARIO_ID", usuario.getUsuarioId());
			values.put("LOGIN", usuario.getLogin());
			values.put("SENHA", usuario.getSenha());
			values.put("NOME", usuario.getNome());
			values.put("EMAIL", usuario.getEmail());
			database.insert("USUARIO", null, values);
		}
		cursor.close();
	}

	/**
	 * Login and user id are each ignored when null or blank after trim, and are ANDed when both
	 * are set. With neither set, where stays empty, the query has no WHERE, and the first user
	 * returned is the result. The method returns null when nothing matches.
	 */
	public Usuario buscarUsuario(Usuario filtro) {
		String where = "";
		boolean temWhere = false;
		List<String> args = new ArrayList<String>();
		if (filtro.getLogin() != null && filtro.getLogin().trim().length() > 0) {
			where = " LOGIN = ?";
			args.add(filtro.getLogin());
			temWhere = true;
		}
		if (filtro.getUsuarioId() != null && filtro.getUsuarioId().trim().length() > 0) {
			where += (temWhere ? " and " : "") + " USUARIO_ID = ?";
			args.add(filtro.getUsuarioId());
		}
		cursor = database.query("USUARIO", new String[] { "USUARIO_ID", "LOGIN", "SENHA", "NOME", "EMAIL" }, where, args.toArray(new String[args.size()]), null, null, null);
		List<Usuario> list = new ArrayList<Usuario>();
		// Only the first row is mapped, so the list holds at most one user.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			Usuario usuario = new Usuario();
			usuario.setUsuarioId(cursor.getString(0));
			usuario.setLogin(cursor.getString(1));
			usuario.setSenha(cursor.getString(2));
			usuario.setNome(cursor.getString(3));
			usuario.setEmail(cursor.getString(4));
			list.add(usuario);
		}
		cursor.close();
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Upsert keyed on the local ID. The update path leaves DATA, USUARIO_ID, TIPO_NOTA and
	 * TIPO_PERMISSAO as they were first inserted. The insert path lets SQLite assign ID and leaves
	 * nota's id unchanged.
	 */
	public void salvarNota(Nota nota) {
		// The projection is only used to count matches; no column value is read on either path.
		cursor = database.query("NOTA", new String[] { "ID", "ID_TRACEGP", "TEXTO", "DATA", "USUARIO_ID", "PRIORIDADE", "TIPO_NOTA", "TIPO_PERMISSAO", "SITUACAO", "DATA_UPDATE", "TIPO", "PROJETO_ID", "PROJETO_DESC" }, " ID = " + nota.getId(), null, null, null, null, null);
		if (cursor.getCount() > 0) {
			enabled = true;
			cursor.moveToFirst();
			ContentValues values = new ContentValues();
			values.put("TEXTO", nota.getNota());
			values.put("PRIORIDADE", nota.getPrioridade());
			values.put("SITUACAO", nota.getSituacao());
			values.put("DATA_UPDATE", nota.getDataUpdate());
			values.put("ID_TRACEGP", nota.getIdTraceGP());
			values.put("TIPO", nota.getTipo());
			values.put("PROJETO_ID", nota.getProjetoId());
			values.put("PROJETO_DESC", nota.getProjetoDesc());
			database.update("NOTA", values, "ID = " + nota.getId(), null);

			cursor.close();
			// The row is read back by the same id that found it, so this writes that same value
			// into nota.
			cursor = database.query("NOTA", new String[] { "ID", "ID_TRACEGP", "TEXTO", "DATA", "USUARIO_ID", "PRIORIDADE", "TIPO_NOTA", "TIPO_PERMISSAO", "SITUACAO", "DATA_UPDATE", "TIPO", "PROJETO_ID", "PROJETO_DESC" }, " ID = " + nota.getId(), null, null, null, null, null);
			cursor.moveToFirst();
			nota.setId(cursor.getInt(0));
		} else {
			ContentValues values = new ContentValues();
			values.put("ID_TRACEGP", nota.getIdTraceGP());
			values.put("TEXTO", nota.getNota());
			values.put("DATA", nota.getData());
			values.put("USUARIO_ID", nota.getUsuario());
			values.put("PRIORIDADE", nota.getPrioridade());
			values.put("TIPO_NOTA", nota.getTipoNota());
			values.put("TIPO_PERMISSAO", nota.getTipoPermissao());
			values.put("SITUACAO", nota.getSituacao());
			values.put("DATA_UPDATE", nota.getDataUpdate());
			values.put("TIPO", nota.getTipo());
			values.put("PROJETO_ID", nota.getProjetoId());
			values.put("PROJETO_DESC", nota.getProjetoDesc());
			database.insert("NOTA", null, values);
		}
		cursor.close();
	}

	/**
	 * Each filter part is added only when set, and the parts are joined with "and". Rows come back
	 * ordered by the DATA text, descending, compared character by character.
	 */
	public List<Nota> listarNotas(Nota filtro) {
		String where = "";
		boolean hasWhere = false;
		List<String> args = new ArrayList<String>();
		if (filtro.getTipoNota() != null && filtro.getTipoNota().trim().length() > 0) {
			where = " tipo_nota = ?";
			args.add(filtro.getTipoNota());
			hasWhere = true;
		}

		// A situacao other than T or SINC filters on that exact code. T, null or blank keeps every
		// note except those in situacao 'E', and SINC adds no situacao clause at all. For example,
		// tipoNota "N", situacao "T" and prioridade "A" give " tipo_nota = ? and  situacao <> 'E'
		// and  prioridade = ? " with the arguments N and A.
		if (filtro.getSituacao() != null && filtro.getSituacao().trim().length() > 0 && !"T".equalsIgnoreCase(filtro.getSituacao()) && !"SINC".equalsIgnoreCase(filtro.getSituacao())) {
			where += (hasWhere ? " and " : "") + " situacao = ? ";
			args.add(filtro.getSituacao());
			hasWhere = true;
		} else if (!"SINC".equalsIgnoreCase(filtro.getSituacao())) {
			where += (hasWhere ? " and " : "") + " situacao <> 'E' ";
			hasWhere = true;
		}

		if (filtro.getPrioridade() != null && filtro.getPrioridade().trim().length() > 0) {
			where += (hasWhere ? " and " : "") + " prioridade = ? ";
			args.add(filtro.getPrioridade());
		}

		// This projection puts TIPO_PERMISSAO before TIPO_NOTA, unlike the one in salvarNota; the
		// index reads below follow this order, so both must change together.
		cursor = database.query("NOTA", new String[] { "ID", "ID_TRACEGP", "TEXTO", "DATA", "USUARIO_ID", "PRIORIDADE", "TIPO_PERMISSAO", "TIPO_NOTA", "SITUACAO", "DATA_UPDATE", "TIPO", "PROJETO_ID", "PROJETO_DESC" }, where, args.toArray(new String[args.size()]), null, null, "data desc", null);
		List<Nota> list = new ArrayList<Nota>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Nota nota = new Nota();
				nota.setId(cursor.getInt(0));
				nota.setIdTraceGP(cursor.getInt(1));
				nota.setNota(cursor.getString(2));
				String data = cursor.getString(3);
				nota.setData(data);
				nota.setUsuario(cursor.getString(4));
				nota.setPrioridade(cursor.getString(5));
				nota.setTipoPermissao(cursor.getString(6));
				nota.setTipoNota(cursor.getString(7));
				nota.setSituacao(cursor.getString(8));
				nota.setDataUpdate(cursor.getString(9));
				nota.setTipo(cursor.getString(10));
				nota.setProjetoId(cursor.getString(11));
				nota.setProjetoDesc(cursor.getString(12));

				list.add(nota);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * The server id is concatenated as an int. If several notes share it, whichever row the query
	 * returns first is the result; null is returned when none match.
	 */
	public Nota getNotaByIdTraceGP(int idTraceGP) {
		cursor = database.query("NOTA", new String[] { "ID", "ID_TRACEGP", "TEXTO", "DATA", "USUARIO_ID", "PRIORIDADE", "TIPO_PERMISSAO", "TIPO_NOTA", "SITUACAO", "DATA_UPDATE", "TIPO", "PROJETO_ID", "PROJETO_DESC" }, " ID_TRACEGP = " + idTraceGP, null, null, null, null, null);
		List<Nota> list = new ArrayList<Nota>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Nota nota = new Nota();
				nota.setId(cursor.getInt(0));
				nota.setIdTraceGP(cursor.getInt(1));
				nota.setNota(cursor.getString(2));
				nota.setData(cursor.getString(3));
				nota.setUsuario(cursor.getString(4));
				nota.setPrioridade(cursor.getString(5));
				nota.setTipoPermissao(cursor.getString(6));
				nota.setTipoNota(cursor.getString(7));
				nota.setSituacao(cursor.getString(8));
				nota.setDataUpdate(cursor.getString(9));
				nota.setTipo(cursor.getString(10));
				nota.setProjetoId(cursor.getString(11));
				nota.setProjetoDesc(cursor.getString(12));
				list.add(nota);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * ID is the primary key, so at most one note can match; the result is null when that id is
	 * absent.
	 */
	public Nota getNotaById(int id) {
		cursor = database.query("NOTA", new String[] { "ID", "ID_TRACEGP", "TEXTO", "DATA", "USUARIO_ID", "PRIORIDADE", "TIPO_PERMISSAO", "TIPO_NOTA", "SITUACAO", "DATA_UPDATE", "TIPO", "PROJETO_ID", "PROJETO_DESC" }, " ID = " + id, null, null, null, null, null);
		List<Nota> list = new ArrayList<Nota>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Nota nota = new Nota();
				nota.setId(cursor.getInt(0));
				nota.setIdTraceGP(cursor.getInt(1));
				nota.setNota(cursor.getString(2));
				nota.setData(cursor.getString(3));
				nota.setUsuario(cursor.getString(4));
				nota.setPrioridade(cursor.getString(5));
				nota.setTipoPermissao(cursor.getString(6));
				nota.setTipoNota(cursor.getString(7));
				nota.setSituacao(cursor.getString(8));
				nota.setDataUpdate(cursor.getString(9));
				nota.setTipo(cursor.getString(10));
				nota.setProjetoId(cursor.getString(11));
				nota.setProjetoDesc(cursor.getString(12));
				list.add(nota);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Deletes only when the row exists; a missing id changes nothing apart from opening and
	 * closing the cursor.
	 */
	public void excluirNota(Nota nota) {
		cursor = database.query("NOTA", new String[] { "ID", "TEXTO", "DATA", "USUARIO_ID", "PRIORIDADE", "TIPO_PERMISSAO", "SITUACAO" }, " ID = " + nota.getId(), null, null, null, null, null);
		if (cursor.getCount() > 0) {
			enabled = true;
			cursor.moveToFirst();
			database.delete("NOTA", "ID = " + nota.getId(), null);
		}
		cursor.close();
	}

	/**
	 * Upsert keyed on the local ID. The update path rewrites every column except ID. The insert
	 * path then looks the new row up by ID_TRACEGP to learn the ID that SQLite assigned.
	 */
	public void salvarPendenciaMedicao(PendenciaMedicao pendenciaMedicao) {
		cursor = database.query("PENDENCIA_MEDICAO", new String[] { "ID", "ID_TRACEGP", "DATA", "USUARIO_ID", "PROJETO", "ENTIDADE", "MODELO", "SITUACAO" }, " ID = " + pendenciaMedicao.getId(), null, null, null, null, null);
		if (cursor.getCount() > 0) {
			enabled = true;
			cursor.moveToFirst();
			ContentValues values = new ContentValues();
			values.put("DATA", pendenciaMedicao.getData());
			values.put("SITUACAO", pendenciaMedicao.getSituacao());
			values.put("PROJETO", pendenciaMedicao.getProjeto());
			values.put("ENTIDADE", pendenciaMedicao.getEntidade());
			values.put("MODELO", pendenciaMedicao.getModelo());
			values.put("USUARIO_ID", pendenciaMedicao.getUsuario());
			values.put("ID_TRACEGP", pendenciaMedicao.getIdTraceGP());
			values.put(COLUNA_CONCLUIR_AO_SINCRONIZAR, pendenciaMedicao.getConcluirAoSincronizar());
			values.put(COLUNA_DATA_ALTERACAO_AGENDAMENTO_ANTERIOR, pendenciaMedicao.getDataAlteracaoAgendamentoAnterior());
			database.update("PENDENCIA_MEDICAO", values, "ID = " + pendenciaMedicao.getId(), null);

			cursor.close();
			cursor = database.query("PENDENCIA_MEDICAO", new String[] { "ID", "ID_TRACEGP", "DATA", "USUARIO_ID", "PROJETO", "ENTIDADE", "MODELO", "SITUACAO" }, " ID = " + pendenciaMedicao.getId(), null, null, null, null, null);
			cursor.moveToFirst();
			pendenciaMedicao.setId(cursor.getInt(0));
		} else {
			ContentValues values = new ContentValues();
			values.put("ID_TRACEGP", pendenciaMedicao.getIdTraceGP());
			values.put("DATA", pendenciaMedicao.getData());
			values.put("USUARIO_ID", pendenciaMedicao.getUsuario());
			values.put("PROJETO", pendenciaMedicao.getProjeto());
			values.put("ENTIDADE", pendenciaMedicao.getEntidade());
			values.put("MODELO", pendenciaMedicao.getModelo());
			values.put("SITUACAO", pendenciaMedicao.getSituacao());
			values.put(COLUNA_CONCLUIR_AO_SINCRONIZAR, pendenciaMedicao.getConcluirAoSincronizar());
			values.put(COLUNA_DATA_ALTERACAO_AGENDAMENTO_ANTERIOR, pendenciaMedicao.getDataAlteracaoAgendamentoAnterior());
			database.insert("PENDENCIA_MEDICAO", null, values);
			cursor.close();
			// If several pendencies share this ID_TRACEGP, whichever row the query returns first
			// supplies the id. This call also replaces the shared cursor and closes it, so the
			// close below acts on that already-closed cursor.
			PendenciaMedicao pendenciaMedicaoDB = getPendenciaMedicaoByIdTraceGP(pendenciaMedicao.getIdTraceGP());
			if (pendenciaMedicaoDB != null)
				pendenciaMedicao.setId(pendenciaMedicaoDB.getId());
		}
		cursor.close();
	}

	/**
	 * Deletes only when the row exists; a missing id leaves the table unchanged.
	 */
	public void excluirPendenciaMedicao(PendenciaMedicao pendenciaMedicao) {
		cursor = database.query("PENDENCIA_MEDICAO", new String[] { "ID", "ID_TRACEGP", "DATA", "USUARIO_ID", "PROJETO", "ENTIDADE", "MODELO", "SITUACAO" }, " ID = " + pendenciaMedicao.getId(), null, null, null, null, null);
		if (cursor.getCount() > 0) {
			enabled = true;
			cursor.moveToFirst();
			database.delete("PENDENCIA_MEDICAO", "ID = " + pendenciaMedicao.getId(), null);
		}
		cursor.close();
	}

	@SuppressLint("UseValueOf")
	public List<PendenciaMedicao> listarPendenciasMedicao(PendenciaMedicao filtro) {
		String where = "";
		boolean hasWhere = false;
		List<String> args = new ArrayList<String>();
		if (filtro.getSituacao() != null && filtro.getSituacao().trim().length() > 0) {
			// A situacao that contains the word "situacao" is used verbatim as the whole WHERE
			// fragment, with no bound argument. For example, " situacao in ('A','B') " passes
			// straight through. Any other value becomes an exact, bound match. A filter restored
			// by buscarFiltroPendencias takes this same path.
			if (filtro.getSituacao().indexOf("situacao") != -1) {
				where = filtro.getSituacao();
			} else {
				where = " situacao = ? ";
				args.add(filtro.getSituacao());
			}
			hasWhere = true;
		}
		if (filtro.getUsuario() != null && filtro.getUsuario().trim().length() > 0) {
			where += (hasWhere ? " and " : "") + " USUARIO_ID = ? ";
			args.add(filtro.getUsuario());
			hasWhere = true;
		}
		// Unlike the other filters, data is not trimmed first, so a whitespace-only value still
		// filters on that exact text.
		if (filtro.getData() != null && filtro.getData().length() > 0) {
			where += (hasWhere ? " and " : "") + " data = ?";
			args.add(filtro.getData());
			hasWhere = true;
		}
		if (filtro.getProjeto() != null && filtro.getProjeto().trim().length() > 0) {
			where += (hasWhere ? " and " : "") + " PROJETO like ? ";
			// The value is wrapped in % so it matches anywhere inside PROJETO; SQLite's LIKE
			// ignores case for ASCII letters.
			args.add("%" + filtro.getProjeto() + "%");
		}

		// Rows are ordered by the DATA text, descending, compared character by character.
		cursor = database.query("PENDENCIA_MEDICAO", new String[] { "ID", "ID_TRACEGP", "DATA", "USUARIO_ID", "PROJETO", "ENTIDADE", "MODELO", "SITUACAO", COLUNA_CONCLUIR_AO_SINCRONIZAR,
				COLUNA_DATA_ALTERACAO_AGENDAMENTO_ANTERIOR }, where, args.toArray(new String[args.size()]), null, null, "data desc", null);
		List<PendenciaMedicao> list = new ArrayList<PendenciaMedicao>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PendenciaMedicao pendenciaMedicao = new PendenciaMedicao();
				pendenciaMedicao.setId(cursor.getInt(0));
				pendenciaMedicao.setIdTraceGP(cursor.getInt(1));
				pendenciaMedicao.setData(cursor.getString(2));
				pendenciaMedicao.setUsuario(cursor.getString(3));
				pendenciaMedicao.setProjeto(cursor.getString(4));
				pendenciaMedicao.setEntidade(cursor.getString(5));
				pendenciaMedicao.setModelo(cursor.getString(6));
				pendenciaMedicao.setSituacao(cursor.getString(7));
				pendenciaMedicao.setConcluirAoSincronizar(cursor.getString(8));
				pendenciaMedicao.setDataAlteracaoAgendamentoAnterior(cursor.getString(9));
				// All three flags start true, so a date filter that is null or not exactly 10
				// characters, such as the empty string from buscarFiltroPendencias, lets every row
				// through. A row is kept only when every date filter that is set passes.
				boolean filtroOk = true, filtroInicioOk = true, filtroFimOk = true;
				if (filtro.getDataInicio() != null && filtro.getDataInicio().length() == 10) {
					String data = pendenciaMedicao.getData();
					// Reorders characters 6-9, 3-4 and 0-1 into one number, so dd/mm/yyyy becomes
					// yyyymmdd and compares in date order. Whenever a date filter is active, each
					// stored DATA needs at least 10 characters, with digits in those positions;
					// otherwise substring or the Long parse throws.
					Long dataLong = new Long(data.substring(6, 10) + data.substring(3, 5) + data.substring(0, 2));
					String dataInicio = filtro.getDataInicio();
					Long dataInicioLong = new Long(dataInicio.substring(6, 10) + dataInicio.substring(3, 5) + dataInicio.substring(0, 2));
					// The lower bound is inclusive: a row dated on dataInicio itself is kept.
					if (dataLong >= dataInicioLong) {
						filtroInicioOk = true;
					} else {
						filtroInicioOk = false;
					}
				}

				if (filtro.getDataFim() != null && filtro.getDataFim().length() == 10) {
					String data = pendenciaMedicao.getData();
					Long dataLong = new Long(data.substring(6, 10) + data.substring(3, 5) + data.substring(0, 2));
					String dataFim = filtro.getDataFim();
					Long dataFimLong = new Long(dataFim.substring(6, 10) + dataFim.substring(3, 5) + dataFim.substring(0, 2));
					// The upper bound is inclusive: a row dated on dataFim itself is kept.
					if (dataLong <= dataFimLong) {
						filtroFimOk = true;
					} else {
						filtroFimOk = false;
					}
				}

				// dataMenor is a third, independent inclusive upper bound. When dataFim is also
				// set, both must hold, so the earlier of the two decides.
				if (filtro.getDataMenor() != null && filtro.getDataMenor().length() == 10) {
					String data = pendenciaMedicao.getData();
					Long dataLong = new Long(data.substring(6, 10) + data.substring(3, 5) + data.substring(0, 2));
					String dataMenor = filtro.getDataMenor();
					Long dataMenorLong = new Long(dataMenor.substring(6, 10) + dataMenor.substring(3, 5) + dataMenor.substring(0, 2));
					if (dataLong <= dataMenorLong) {
						filtroOk = true;
					} else {
						filtroOk = false;
					}
				}

				if (filtroOk && filtroInicioOk && filtroFimOk)
					list.add(pendenciaMedicao);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns the first pendency with this server id, in whatever order the query yields, or null
	 * when none has it.
	 */
	public PendenciaMedicao getPendenciaMedicaoByIdTraceGP(int idTraceGP) {
		cursor = database.query("PENDENCIA_MEDICAO", new String[] { "ID", "ID_TRACEGP", "DATA", "USUARIO_ID", "PROJETO", "ENTIDADE", "MODELO", "SITUACAO", COLUNA_CONCLUIR_AO_SINCRONIZAR,
				COLUNA_DATA_ALTERACAO_AGENDAMENTO_ANTERIOR }, " ID_TRACEGP = " + idTraceGP, null, null, null, null, null);
		List<PendenciaMedicao> list = new ArrayList<PendenciaMedicao>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PendenciaMedicao pendenciaMedicao = new PendenciaMedicao();
				pendenciaMedicao.setId(cursor.getInt(0));
				pendenciaMedicao.setIdTraceGP(cursor.getInt(1));
				pendenciaMedicao.setData(cursor.getString(2));
				pendenciaMedicao.setUsuario(cursor.getString(3));
				pendenciaMedicao.setProjeto(cursor.getString(4));
				pendenciaMedicao.setEntidade(cursor.getString(5));
				pendenciaMedicao.setModelo(cursor.getString(6));
				pendenciaMedicao.setSituacao(cursor.getString(7));
				pendenciaMedicao.setConcluirAoSincronizar(cursor.getString(8));
				pendenciaMedicao.setDataAlteracaoAgendamentoAnterior(cursor.getString(9));
				list.add(pendenciaMedicao);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * ID is the primary key, so at most one pendency can match; the result is null when that id is
	 * absent.
	 */
	public PendenciaMedicao getPendenciaMedicaoById(int id) {
		cursor = database.query("PENDENCIA_MEDICAO", new String[] { "ID", "ID_TRACEGP", "DATA", "USUARIO_ID", "PROJETO", "ENTIDADE", "MODELO", "SITUACAO", COLUNA_CONCLUIR_AO_SINCRONIZAR,
				COLUNA_DATA_ALTERACAO_AGENDAMENTO_ANTERIOR }, " ID = " + id, null, null, null, null, null);
		List<PendenciaMedicao> list = new ArrayList<PendenciaMedicao>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PendenciaMedicao pendenciaMedicao = new PendenciaMedicao();
				pendenciaMedicao.setId(cursor.getInt(0));
				pendenciaMedicao.setIdTraceGP(cursor.getInt(1));
				pendenciaMedicao.setData(cursor.getString(2));
				pendenciaMedicao.setUsuario(cursor.getString(3));
				pendenciaMedicao.setProjeto(cursor.getString(4));
				pendenciaMedicao.setEntidade(cursor.getString(5));
				pendenciaMedicao.setModelo(cursor.getString(6));
				pendenciaMedicao.setSituacao(cursor.getString(7));
				pendenciaMedicao.setConcluirAoSincronizar(cursor.getString(8));
				pendenciaMedicao.setDataAlteracaoAgendamentoAnterior(cursor.getString(9));
				list.add(pendenciaMedicao);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Upsert keyed on the local ID. The update path leaves ID_PENDENCIA as it was first inserted.
	 * The insert path leaves medicao's id unchanged.
	 */
	public void salvarMedicao(Medicao medicao) {
		cursor = database.query("MEDICAO", new String[] { "ID", "ID_TRACEGP", "ID_PENDENCIA", "TIPO_LINHA", "INSUMO_ITEM", "UNIDADE", "META", "META_ACUM", "MEDIDO", "MEDIDO_ACUM", "DATA_UPDATE" }, " ID = " + medicao.getId(), null, null, null, null, null);
		if (cursor.getCount() > 0) {
			enabled = true;
			cursor.moveToFirst();
			ContentValues values = new ContentValues();
			values.put("ID_TRACEGP", medicao.getIdTraceGP());
			values.put("TIPO_LINHA", medicao.getTipoLinha());
			values.put("INSUMO_ITEM", medicao.getInsumo());
			values.put("UNIDADE", medicao.getUnidade());
			values.put("META", medicao.getMeta());
			values.put("META_ACUM", medicao.getMetaAcumulada());
			values.put("MEDIDO", medicao.getMedido());
			values.put("MEDIDO_ACUM", medicao.getMedidoAcumulado());
			values.put("DATA_UPDATE", medicao.getDateUpdate());
			values.put(COLUNA_OBSERVACOES, medicao.getObservacoes());
			database.update("MEDICAO", values, "ID = " + medicao.getId(), null);

			cursor.close();
			// Only column 0 is read from this query, so the rest of the projection has no effect.
			cursor = database.query("MEDICAO", new String[] { "ID", "ID_TRACEGP", "ID_PENDENCIA", "TIPO_LINHA", "INSUMO_ITEM", "INSUMO_ITEM", "UNIDADE", "META", "META_ACUM", "MEDIDO", "MEDIDO_ACUM", "DATA_UPDATE" },
					" ID = " + medicao.getId(), null, null, null, null, null);
			cursor.moveToFirst();
			medicao.setId(cursor.getInt(0));
		} else {
			ContentValues values = new ContentValues();
			values.put("ID_TRACEGP", medicao.getIdTraceGP());
			values.put("ID_PENDENCIA", medicao.getIdPendencia());
			values.put("TIPO_LINHA", medicao.getTipoLinha());
			values.put("INSUMO_ITEM", medicao.getInsumo());
			values.put("UNIDADE", medicao.getUnidade());
			values.put("META", medicao.getMeta());
			values.put("META_ACUM", medicao.getMetaAcumulada());
			values.put("MEDIDO", medicao.getMedido());
			values.put("MEDIDO_ACUM", medicao.getMedidoAcumulado());
			values.put("DATA_UPDATE", medicao.getDateUpdate());
			values.put(COLUNA_OBSERVACOES, medicao.getObservacoes());
			database.insert("MEDICAO", null, values);
		}
		cursor.close();
	}

	public void excluirMedicao(Medicao medicao) {
		cursor = database.query("MEDICAO", new String[] { "ID", "ID_TRACEGP", "ID_PENDENCIA", "TIPO_LINHA", "INSUMO_ITEM", "UNIDADE", "META", "META_ACUM", "MEDIDO", "MEDIDO_ACUM", "DATA_UPDATE" }, " ID = " + medicao.getId(), null, null, null, null, null);
		if (cursor.getCount() > 0) {
			enabled = true;
			cursor.moveToFirst();
			database.delete("MEDICAO", "ID = " + medicao.getId(), null);
		}
		cursor.close();
	}

	/**
	 * An idPendencia of zero or less lists every measurement in the table. The order is by the
	 * TIPO_LINHA text, descending.
	 */
	public List<Medicao> listarMedicoes(Medicao filtro) {
		String where = "";
		if (filtro.getIdPendencia() > 0) {
			where = " ID_PENDENCIA = " + filtro.getIdPendencia();
		}
		// No selection arguments are passed, because the pendency id is concatenated into where as
		// an int.
		cursor = database.query("MEDICAO", new String[] { "ID", "ID_TRACEGP", "ID_PENDENCIA", "TIPO_LINHA", "INSUMO_ITEM", "UNIDADE", "META", "META_ACUM", "MEDIDO", "MEDIDO_ACUM", "DATA_UPDATE", COLUNA_OBSERVACOES }, where, null, null, null,
				" TIPO_LINHA desc");
		List<Medicao> list = new ArrayList<Medicao>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Medicao medicao = new Medicao();
				medicao.setId(cursor.getInt(0));
				medicao.setIdTraceGP(cursor.getInt(1));
				medicao.setIdPendencia(cursor.getInt(2));
				medicao.setTipoLinha(cursor.getString(3));
				medicao.setInsumo(cursor.getString(4));
				medicao.setUnidade(cursor.getString(5));
				medicao.setMeta(cursor.getString(6));
				medicao.setMetaAcumulada(cursor.getString(7));
				medicao.setMedido(cursor.getString(8));
				// The MEDIDO value as loaded is also stored as the original measured value,
				// separate from the one that can be changed on the object.
				medicao.setMedidoOriginal(medicao.getMedido());
				medicao.setMedidoAcumulado(cursor.getString(9));
				medicao.setDateUpdate(cursor.getString(10));
				medicao.setObservacoes(cursor.getString(11));
				list.add(medicao);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * A measurement is identified here by its server id together with its line type. The line type
	 * is bound as an argument; the int id is concatenated.
	 */
	public Medicao getMedicaoByIdTraceGP(int idTraceGP, String tipoLinha) {
		cursor = database.query("MEDICAO", new String[] { "ID", "ID_TRACEGP", "ID_PENDENCIA", "TIPO_LINHA", "INSUMO_ITEM", "UNIDADE", "META", "META_ACUM", "MEDIDO", "MEDIDO_ACUM", "DATA_UPDATE", COLUNA_OBSERVACOES },
				" ID_TRACEGP = " + idTraceGP + " and TIPO_LINHA = ?", new String[] { String.valueOf(tipoLinha) }, null, null, null, null);
		List<Medicao> list = new ArrayList<Medicao>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Medicao medicao = new Medicao();
				medicao.setId(cursor.getInt(0));
				medicao.setIdTraceGP(cursor.getInt(1));
				medicao.setIdPendencia(cursor.getInt(2));
				medicao.setTipoLinha(cursor.getString(3));
				medicao.setInsumo(cursor.getString(4));
				medicao.setUnidade(cursor.getString(5));
				medicao.setMeta(cursor.getString(6));
				medicao.setMetaAcumulada(cursor.getString(7));
				medicao.setMedido(cursor.getString(8));
				medicao.setMedidoOriginal(medicao.getMedido());
				medicao.setMedidoAcumulado(cursor.getString(9));
				medicao.setDateUpdate(cursor.getString(10));
				medicao.setObservacoes(cursor.getString(11));

				list.add(medicao);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * ID is the primary key, so at most one measurement can match; the result is null when that id
	 * is absent.
	 */
	public Medicao getMedicaoById(int id) {
		cursor = database.query("MEDICAO", new String[] { "ID", "ID_TRACEGP", "ID_PENDENCIA", "TIPO_LINHA", "INSUMO_ITEM", "UNIDADE", "META", "META_ACUM", "MEDIDO", "MEDIDO_ACUM", "DATA_UPDATE", COLUNA_OBSERVACOES }, " ID = " + id, null, null, null, null, null);
		List<Medicao> list = new ArrayList<Medicao>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Medicao medicao = new Medicao();
				medicao.setId(cursor.getInt(0));
				medicao.setIdTraceGP(cursor.getInt(1));
				medicao.setIdPendencia(cursor.getInt(2));
				medicao.setTipoLinha(cursor.getString(3));
				medicao.setInsumo(cursor.getString(4));
				medicao.setUnidade(cursor.getString(5));
				medicao.setMeta(cursor.getString(6));
				medicao.setMetaAcumulada(cursor.getString(7));
				medicao.setMedido(cursor.getString(8));
				medicao.setMedidoOriginal(medicao.getMedido());
				medicao.setMedidoAcumulado(cursor.getString(9));
				medicao.setDateUpdate(cursor.getString(10));
				medicao.setObservacoes(cursor.getString(11));
				list.add(medicao);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Upsert keyed on the local ID. The update path leaves ID_TRACEGP as it was first inserted.
	 */
	public void salvarFoto(Foto foto) {
		cursor = database.query("FOTO", new String[] { "ID", "ID_TRACEGP", "ID_MEDICAO", "FOTO", "DATA_UPDATE" }, " ID = " + foto.getId(), null, null, null, null, null);
		if (cursor.getCount() > 0) {
			enabled = true;
			cursor.moveToFirst();
			ContentValues values = new ContentValues();
			values.put("ID_MEDICAO", foto.getIdMedicao());
			values.put("FOTO", foto.getFoto());
			values.put("DATA_UPDATE", foto.getDateUpdate());
			database.update("FOTO", values, "ID = " + foto.getId(), null);

			cursor.close();
			cursor = database.query("FOTO", new String[] { "ID", "ID_TRACEGP", "ID_MEDICAO", "FOTO", "DATA_UPDATE" }, " ID = " + foto.getId(), null, null, null, null, null);
			cursor.moveToFirst();
			foto.setId(cursor.getInt(0));
		} else {
			ContentValues values = new ContentValues();
			values.put("ID_TRACEGP", foto.getIdTraceGP());
			values.put("ID_MEDICAO", foto.getIdMedicao());
			values.put("FOTO", foto.getFoto());
			values.put("DATA_UPDATE", foto.getDateUpdate());
			database.insert("FOTO", null, values);

			cursor.close();
			// An aggregate with no GROUP BY yields exactly one row, so the largest ID in FOTO (the
			// row just inserted, if no greater ID already existed) is written back into foto.
			cursor = database.query("FOTO", new String[] { "MAX(ID) ID" }, null, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				foto.setId(cursor.getInt(0));
			}
		}
		cursor.close();
	}

	/**
	 * A null filter, or an idMedicao of 0, lists every photo. The order is by the DATA_UPDATE
	 * text, newest first when that text sorts by date.
	 */
	public List<Foto> listarFotos(Foto filtro) {
		String where = "";
		if (filtro != null && filtro.getIdMedicao() != 0) {
			where = " id_medicao = " + filtro.getIdMedicao();
		}
		cursor = database.query("FOTO", new String[] { "ID", "ID_TRACEGP", "ID_MEDICAO", "FOTO", "DATA_UPDATE" }, where, null, null, null, "DATA_UPDATE desc", null);
		List<Foto> list = new ArrayList<Foto>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Foto foto = new Foto();
				foto.setId(cursor.getInt(0));
				foto.setIdTraceGP(cursor.getInt(1));
				foto.setIdMedicao(cursor.getInt(2));
				foto.setFoto(cursor.getString(3));
				foto.setDateUpdate(cursor.getString(4));
				list.add(foto);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Basicamente retorna a lista de id de medicoes com foto associadas
	 * @param List<Medicao> medicoes
	 * @return List<Long>
	 */
	public List<Long> buscarIdsMedicoesComFoto(List<Medicao> medicoes){
		// Returns null for a null or empty input list; otherwise it returns a list, which may be
		// empty.
		List<Long> retorno = null;
		if(medicoes != null && !medicoes.isEmpty()){
			retorno = new ArrayList<Long>();
			List<Integer> idsMedicoes = new ArrayList<Integer>();
			for(Medicao m: medicoes){
				idsMedicoes.add(m.getId());
			}
			// List.toString gives text such as "[3, 7]", and swapping the brackets yields "
			// id_medicao in (3, 7) ", so the ids go into the SQL as literals.
			String where = " id_medicao in " + idsMedicoes.toString().replace("[", "(").replace("]", ") ");
	        cursor = database.query("FOTO", new String[]{ "ID_MEDICAO" }, where, null, null, null, null, null);
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            while (!cursor.isAfterLast()) {
	                // Adds one entry per photo row, so a measurement with two photos appears
	                // twice. Measurements without photos are absent, and the order is not
	                // specified.
	                retorno.add(cursor.getLong(0));
	                cursor.moveToNext();
	            }
	        }
	        cursor.close();
		}
		return retorno;
	}

	/**
	 * If several photos share this server id, the first row the query returns is the result; null
	 * is returned when none match.
	 */
	public Foto getFotoByIdTraceGP(int idTraceGP) {
		cursor = database.query("FOTO", new String[] { "ID", "ID_TRACEGP", "ID_MEDICAO", "FOTO", "DATA_UPDATE" }, " ID_TRACEGP = " + idTraceGP, null, null, null, null, null);
		List<Foto> list = new ArrayList<Foto>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Foto foto = new Foto();
				foto.setId(cursor.getInt(0));
				foto.setIdTraceGP(cursor.getInt(1));
				foto.setIdMedicao(cursor.getInt(2));
				foto.setFoto(cursor.getString(3));
				foto.setDateUpdate(cursor.getString(4));
				list.add(foto);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * ID is the primary key, so at most one photo can match; the result is null when that id is
	 * absent.
	 */
	public Foto getFotoById(int id) {
		cursor = database.query("FOTO", new String[] { "ID", "ID_TRACEGP", "ID_MEDICAO", "FOTO", "DATA_UPDATE" }, " ID = " + id, null, null, null, null, null);
		List<Foto> list = new ArrayList<Foto>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Foto foto = new Foto();
				foto.setId(cursor.getInt(0));
				foto.setIdTraceGP(cursor.getInt(1));
				foto.setIdMedicao(cursor.getInt(2));
				foto.setFoto(cursor.getString(3));
				foto.setDateUpdate(cursor.getString(4));
				list.add(foto);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Deletes only when the row exists; a missing id leaves FOTO unchanged.
	 */
	public void excluirFoto(Foto foto) {
		cursor = database.query("FOTO", new String[] { "ID", "ID_TRACEGP", "ID_MEDICAO", "FOTO", "DATA_UPDATE" }, " ID = " + foto.getId(), null, null, null, null, null);
		if (cursor.getCount() > 0) {
			enabled = true;
			cursor.moveToFirst();
			database.delete("FOTO", "ID = " + foto.getId(), null);
		}
		cursor.close();
	}

	public void salvarFiltroPendencias(PendenciaMedicao filtro) {
		// A null filter is replaced by a blank PendenciaMedicao, so whatever that object's getters
		// return gets stored.
		if (filtro == null)
			filtro = new PendenciaMedicao();
		SharedPreferences sharedPref = activity.getSharedPreferences(FILTRO_PENDENCIAS_PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Only projeto, dataInicio, dataFim and situacao persist. usuario, data and dataMenor are
		// not saved and come back unset.
		editor.putString("projeto", filtro.getProjeto());
		editor.putString("dataInicio", filtro.getDataInicio());
		editor.putString("dataFim", filtro.getDataFim());
		editor.putString("situacao", filtro.getSituacao());
		// commit writes synchronously and blocks until the preferences file is written.
		editor.commit();
	}

	public PendenciaMedicao buscarFiltroPendencias() {
		PendenciaMedicao filtro = new PendenciaMedicao();
		SharedPreferences sharedPref = activity.getSharedPreferences(FILTRO_PENDENCIAS_PREFERENCE_KEY, Context.MODE_PRIVATE);
		// Missing keys read back as the empty string, which listarPendenciasMedicao treats as not
		// set: blank text is skipped, and an empty date is not 10 characters long.
		filtro.setDataInicio(sharedPref.getString("dataInicio", ""));
		filtro.setDataFim(sharedPref.getString("dataFim", ""));
		filtro.setProjeto(sharedPref.getString("projeto", ""));
		filtro.setSituacao(sharedPref.getString("situacao", ""));
		return filtro;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * The context is used only by init, to show an alert when opening or creating the tables
	 * fails.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public TraceConfig getTraceConfig() {
		return traceConfig;
	}

	/**
	 * Must be set before init and before the filter methods, because the database, the resource
	 * strings and the preferences all come from this activity.
	 */
	public void setActivity(ActionBarActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns null until init has opened the database, and stays null if opening failed.
	 */
	public SQLiteDatabase getDatabase() {
		return database;
	}

}
