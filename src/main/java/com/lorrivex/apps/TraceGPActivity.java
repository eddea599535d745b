/*
 * Runs the app's single activity: it decides the first screen from the stored configuration, swaps
 * layouts in place of separate activities, and routes the action-bar menu, the back button and XML
 * click handlers to helper classes such as MenuTela, NotasTraceGP, PendenciaMedicaoTraceGP and
 * AnexoMedicao. Each handler builds a fresh DatabaseTrace bound to this activity and passes it to
 * the helper it creates. The telaAtual string is the shared screen state: the menu and back
 * handlers branch on it, and it must be updated whenever a screen changes. Filters are kept in
 * static objects reached through NotasTraceGP.getFiltro() and PendenciaMedicaoTraceGP.getFiltro(),
 * so they carry over between screens. organizaMenus hides every menu item, and callers then show
 * the few items that fit the new screen.
 */
package com.lorrivex.apps;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrivex.apps.android.AnexoMedicao;
import com.lorrivex.apps.android.Medicao;
import com.lorrivex.apps.android.Nota;
import com.lorrivex.apps.android.NotasListAdapter;
import com.lorrivex.apps.android.NotasTraceGP;
import com.lorrivex.apps.android.PendenciaMedicao;
import com.lorrivex.apps.android.PendenciaMedicaoListAdapter;
import com.lorrivex.apps.android.PendenciaMedicaoTraceGP;
import com.lorrivex.apps.entity.TraceConfig;
import com.lorrivex.apps.entity.Usuario;
import com.lorrivex.apps.services.ConfiguracaoTraceGP;
import com.lorrivex.apps.services.DatabaseTrace;
import com.lorrivex.apps.services.LoginTraceGP;
import com.lorrivex.apps.services.SincronizarTraceGP;
import com.lorrivex.apps.util.TraceUtil;
import com.lorrivex.apps.view.MenuTela;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TraceGPActivity extends ActionBarActivity {

	// Variáveis para controle das telas do App
	private String telaAtual = null;
	/**
	 * Set only by the three redirect methods ("MENU", "LOGIN", "CONFIGURACOES"). telaAtual is
	 * tracked separately by the callers, so the two values can differ.
	 */
	private String ultimaTela = null;
	
	/**
	 * Loaded in onCreate. The menu handlers read it without a null check, so those branches
	 * require a configuration to have been found at start-up.
	 */
	private TraceConfig traceConfig;
	private Usuario usuarioLogado;
	/**
	 * Latest bitmap delivered to onActivityResult while the attachment screen is showing.
	 */
	private Bitmap fotoSelecionada;
	
	// Variável utilizada para montar o menu após criação
 	private Menu menu;		
 	
 	// Gerenciador de Notas Selecionadas (para exclusão)
	private Map<Integer, Nota> mapNotasCheckMarcado;
 	
 	// Adapter que guarda a lista de Notas
 	// usado para remover notas excluídas pelo check
 	private NotasListAdapter adapter;  

 	// Lista de pendências de Medição (Adapter)
 	private PendenciaMedicaoListAdapter adapterPendenciaMedicao;
 	
 	// Edição de Medições
 	private AnexoMedicao anexoMedicao;
 	/**
 	 * Non-null while a measurement is being edited. onPause, showTelaAnexo and
 	 * voltarTelaPendencias save it through salvarMedicaoAtual, and voltarTelaPendencias then
 	 * clears it so later pauses stop saving it.
 	 */
 	private PendenciaMedicaoTraceGP pendenciaEmEdicaoTraceGP; // Tela de Medição
 	/**
 	 * View of the pendency that last opened the measurement screen. Leaving the attachment screen
 	 * replays realizarMedicaoOnClickHandler with this view to rebuild that screen.
 	 */
 	private View ultimaPendenciaMedicao; 
 	/**
 	 * Defaults to true. In this class it is only read and written through its accessors.
 	 */
 	private boolean manterFiltroPendencias = true;
 	
	/**
	 * Picks the first screen. If the database is disabled, the configuration screen opens. If it
	 * is enabled and "Y" is saved for login with a stored user id that the database resolves, the
	 * menu opens. If that id is not found, the user is alerted and the login screen opens. With
	 * any other saved-login value, the login screen opens. When getTraceConfig returns null, no
	 * redirect happens and the initial layout stays.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contate);
		// Keeps the soft keyboard closed when the activity first shows.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Lê configurações do App
		try {			
			
			DatabaseTrace databaseService = new DatabaseTrace();
			databaseService.setActivity(this);
			databaseService.setContext(this);
			databaseService.init();
					
			if(databaseService.isEnabled()){
				
				traceConfig = databaseService.getTraceConfig();
				
				if(traceConfig != null){
					
					// Case-insensitive comparison, so both "y" and "Y" turn on automatic login.
					if("Y".equalsIgnoreCase(traceConfig.getSalvarLogin()) && traceConfig.getUsuarioLogado() != null){
						
						Usuario usuario = new Usuario();
						usuario.setUsuarioId(traceConfig.getUsuarioLogado());
						usuario = databaseService.buscarUsuario(usuario);
						
						if(usuario != null){
							usuarioLogado = usuario;
							redirecionaMenu(databaseService);					
						} else {		
							TraceUtil.alert(this, TraceUtil.ERRO3, "Erro: Não foi possível obter o usuário configurado para login automático.");						
							redirecionaLogin(databaseService);
						}
					} else {
						redirecionaLogin(databaseService);
					}
				}
			} else {			
				redirecionaConfiguracoes(databaseService);
			}	
			  
		} catch (Exception e) {
			// Any failure during start-up falls back to the initial layout and shows the exception
			// message instead of closing the activity.
			setContentView(R.layout.contate);
			TraceUtil.alert( this, TraceUtil.ERRO3,"Erro:" + e.getMessage());
		}
		
	}

	/**
	 * Persists edits before the activity leaves the foreground. The observation text is saved only
	 * if its field is in the current layout, and the measurement only if one is being edited.
	 */
	@Override 
	public void onPause(){
		
		if(anexoMedicao != null){
			
			EditText txtObs = (EditText) findViewById(R.id.txtObservacoes);
			if(txtObs != null){
				anexoMedicao.tratarEdicaoObservacao(txtObs);
			}
		}
		
		if(pendenciaEmEdicaoTraceGP != null){
			pendenciaEmEdicaoTraceGP.salvarMedicaoAtual();
		}
		
		super.onPause();
		
	}

	/**
	 * Each redirect method hands the shared DatabaseTrace to a helper, calls init on it, and
	 * records the screen in ultimaTela. It does not touch telaAtual or the menu.
	 */
	public void redirecionaMenu(DatabaseTrace databaseService ){
		
		MenuTela menuView = new MenuTela();
		menuView.setDatabaseTrace(databaseService);
		menuView.setActivity(this);
		menuView.init();
		
		ultimaTela = "MENU";
					
	}
	
	public void redirecionaLogin(DatabaseTrace databaseService ){
		
		LoginTraceGP loginTraceGP = new LoginTraceGP();
		loginTraceGP.setDatabaseTrace(databaseService);
		loginTraceGP.setActivity(this);
		loginTraceGP.init();
		
		ultimaTela = "LOGIN";
					
	}
	
	public void redirecionaConfiguracoes(DatabaseTrace databaseService ){

		// The layout is set before the helper's init runs, so the helper finds the configuration
		// views in the window.
		setContentView(R.layout.configuracao);
		ConfiguracaoTraceGP configuracaoTraceGP = new ConfiguracaoTraceGP();
		configuracaoTraceGP.setDatabaseTrace(databaseService);
		configuracaoTraceGP.setActivity(this);
		configuracaoTraceGP.init();
		
		ultimaTela = "CONFIGURACOES";
		
	}
	
	// Tela de filtro de Notas
	public void redirecionaFiltroNotas(){
		
		setContentView(R.layout.filtronotas);
		telaAtual = "FILTRO_NOTAS";

		Button voltarNotas = (Button) findViewById(R.id.btVoltarBotas);
		voltarNotas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Inicializando o Banco de Dados
				DatabaseTrace databaseService = new DatabaseTrace();
				databaseService.setActivity(TraceGPActivity.this);
				databaseService.setContext(TraceGPActivity.this);
				// Each click opens its own DatabaseTrace, because the list is rebuilt after this
				// method has returned.
				databaseService.init(true);
				
				NotasTraceGP notasTraceGP = new NotasTraceGP();

				setContentView(R.layout.minhasnotas);
				telaAtual = "NOTAS";
				notasTraceGP.setDatabaseTrace(databaseService);
				notasTraceGP.setActivity(TraceGPActivity.this);
				notasTraceGP.setupListViewAdapter();
				notasTraceGP.setupAddNotaButton();
				
			} 
		});
		
		Button btConsultarNotas = (Button) findViewById(R.id.btConsultarNotas);
		btConsultarNotas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				final Spinner spinnerSituacao = (Spinner)findViewById(R.id.spinnerSituacaoNotas);
				final Spinner spinnerPrioridade = (Spinner)findViewById(R.id.spinnerPrioridadeNotas);
				
				String situacao = (String) spinnerSituacao.getSelectedItem();
				String prioridade = (String) spinnerPrioridade.getSelectedItem();
				
				NotasTraceGP notasTraceGP = new NotasTraceGP();
				// A situation value other than the three listed leaves the previous static filter
				// situation in place. Priority, by contrast, is reset to null in its fallback
				// branch.
				if("Lidos".equalsIgnoreCase(situacao)){
					NotasTraceGP.getFiltro().setSituacao("L");
				}else if("Todos".equalsIgnoreCase(situacao)){
					NotasTraceGP.getFiltro().setSituacao("T");
				}else if("Não lidos".equalsIgnoreCase(situacao)){
					NotasTraceGP.getFiltro().setSituacao("N");
				}
				
				if("Com Destaque".equalsIgnoreCase(prioridade)){
					NotasTraceGP.getFiltro().setPrioridade("Y");					
				}else if("Sem Destaque".equalsIgnoreCase(prioridade)){
					NotasTraceGP.getFiltro().setPrioridade("N");					
				}else{
					NotasTraceGP.getFiltro().setPrioridade(null);
				}
				
				// Inicializando o Banco de Dados
				DatabaseTrace databaseService = new DatabaseTrace();
				databaseService.setActivity(TraceGPActivity.this);
				databaseService.setContext(TraceGPActivity.this);
				databaseService.init(true);
				
				// The list layout must be in place before setupListViewAdapter and
				// setupAddNotaButton look up their views.
				setContentView(R.layout.minhasnotas);
				telaAtual = "NOTAS";
				notasTraceGP.setDatabaseTrace(databaseService);
				notasTraceGP.setActivity(TraceGPActivity.this);
				notasTraceGP.setupListViewAdapter();
				notasTraceGP.setupAddNotaButton();
				
			} 
		});
		
	}	
	
	// Tela de filtro de Pendências
	public void redirecionaFiltroPendencias(){
		
		setContentView(R.layout.filtrarpendencias);
		organizaMenus();
		// The menu must already exist here, because getItem is called without the null check that
		// organizaMenus makes.
		this.menu.getItem(8).setVisible(true);
		telaAtual = "FILTRO_PENDENCIAS";
		
		// Inicializando o Banco de Dados
		DatabaseTrace databaseService = new DatabaseTrace();
		databaseService.setActivity(TraceGPActivity.this);
		databaseService.setContext(TraceGPActivity.this);
		databaseService.init(true);

		PendenciaMedicao filtro = databaseService.buscarFiltroPendencias();
		
		EditText dataInicio = (EditText) findViewById(R.id.dataInicioPendencia);
		EditText dataFim = (EditText) findViewById(R.id.dataFimPendencia);
		EditText projetoId = (EditText) findViewById(R.id.idProjetoFiltroPendencias);
		Spinner spinnerSituacao = (Spinner)findViewById(R.id.spinnerSituacaoPendencias);
	
		dataInicio.setText(filtro.getDataInicio());
		dataFim.setText(filtro.getDataFim());
		projetoId.setText(filtro.getProjeto());
		
		try{
			// The stored situation is used as a spinner position. A null or non-numeric value
			// throws, and the empty catch then leaves the spinner on its default selection.
			spinnerSituacao.setSelection(new Integer(filtro.getSituacao()).intValue());
		}catch(Exception e){
			// ignora erro caso não localize a situação
		}

		Button btConsultarPendencias = (Button) findViewById(R.id.btFiltrarPendencias);
		btConsultarPendencias.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				final Spinner spinnerSituacao = (Spinner)findViewById(R.id.spinnerSituacaoPendencias);
				String situacao = (String) spinnerSituacao.getSelectedItem();
				
				PendenciaMedicaoTraceGP pendenciasTraceGP = new PendenciaMedicaoTraceGP();
				// "Agendadas" maps to "1" and "Em Execução" to "2". Any other choice clears the
				// situation filter.
				if("Agendadas".equalsIgnoreCase(situacao)){
					PendenciaMedicaoTraceGP.getFiltro().setSituacao("1");
				}else if("Em Execução".equalsIgnoreCase(situacao)){
					PendenciaMedicaoTraceGP.getFiltro().setSituacao("2");
				}else{
					PendenciaMedicaoTraceGP.getFiltro().setSituacao(null);
				}
				
				EditText dataInicio = (EditText) findViewById(R.id.dataInicioPendencia);
				EditText dataFim = (EditText) findViewById(R.id.dataFimPendencia);
				EditText projetoId = (EditText) findViewById(R.id.idProjetoFiltroPendencias);
				
				boolean semDataInicio = false;
				boolean semDataFim = false;
				
				// A date is accepted only when its text is exactly 10 characters long. A
				// 9-character entry, for example, is treated as absent and clears that bound.
				if(dataInicio != null && dataInicio.getText() != null && dataInicio.getText().length() == 10){
					PendenciaMedicaoTraceGP.getFiltro().setDataInicio(dataInicio.getText().toString());
				}else{
					semDataInicio = true;
					PendenciaMedicaoTraceGP.getFiltro().setDataInicio(null);
				}
				
				if(dataFim != null && dataFim.getText() != null && dataFim.getText().length() == 10){
					PendenciaMedicaoTraceGP.getFiltro().setDataFim(dataFim.getText().toString());
				}else{
					semDataFim = true;
					PendenciaMedicaoTraceGP.getFiltro().setDataFim(null);
				}
				
				// With neither date bound given, dataMenor is set to today's date string. When
				// either bound is present, dataMenor is cleared so only the explicit range
				// applies.
				if(semDataInicio && semDataFim){
					PendenciaMedicaoTraceGP.getFiltro().setDataMenor(TraceUtil.getDateString(new Date()));
				}else{
					PendenciaMedicaoTraceGP.getFiltro().setDataMenor(null);
				}
				
				if(projetoId != null && projetoId.getText() != null && projetoId.getText().length() > 0){
					PendenciaMedicaoTraceGP.getFiltro().setProjeto(projetoId.getText().toString());
				}else{
					PendenciaMedicaoTraceGP.getFiltro().setProjeto(null);
				}
				
				// The filter is always narrowed to the logged-in user. This is null when no user
				// is logged in.
				PendenciaMedicaoTraceGP.getFiltro().setUsuario(getIdUsuarioLogado());
				
				// Inicializando o Banco de Dados
				DatabaseTrace databaseService = new DatabaseTrace();
				databaseService.setActivity(TraceGPActivity.this);
				databaseService.setContext(TraceGPActivity.this);
				databaseService.init(true);
				
				setContentView(R.layout.minhaspendencias);
				telaAtual = "PENDENCIAS";
				pendenciasTraceGP.setDatabaseTrace(databaseService);
				pendenciasTraceGP.setActivity(TraceGPActivity.this);
				pendenciasTraceGP.setupListViewAdapter();
				
				// The filter is saved after the list is built, so the next visit to the filter
				// screen is prefilled with this query.
				databaseService.salvarFiltroPendencias(PendenciaMedicaoTraceGP.getFiltro());
				
				// Resets the menu to show only items 0, 2 and 7 on the pendency list.
				// voltarTelaPendencias uses the same set.
				organizaMenus();
				menu.getItem(0).setVisible(true);
				menu.getItem(2).setVisible(true);
				menu.getItem(7).setVisible(true);
				

			} 
		});
		
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.notas_trace_g, menu);
		// Keeps a reference to the inflated menu. Until this runs, menu is null and organizaMenus
		// does nothing.
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Dispatches action-bar items. editado becomes true only for the two back-to-menu and
	 * back-to-login items. Every other branch still does its work but then returns the result of
	 * the superclass handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean editado = false; 
		
		// Inicializando o Banco de Dados
		DatabaseTrace databaseService = new DatabaseTrace();
		databaseService.setActivity(this);
		databaseService.setContext(this);
		databaseService.init(true);
		
		int id = item.getItemId();
		if (id == R.id.btVoltar) {
			
			redirecionaMenu(databaseService);
			// When synchronisation is enabled, the static fields of SincronizacaoServico are set
			// before startService, so the service finds the database and activity once it starts.
			if("Y".equalsIgnoreCase(traceConfig.getSincronizar())){
				
				// Iniciar serviço de Sincronização
				SincronizacaoServico.databaseTrace = databaseService;
				SincronizacaoServico.activity = this;
				SincronizarTraceGP.ativo = true;
				// Starts the service through an intent that names both the "INICIAR_SERVICO"
				// action and the service class.
				startService(new Intent("INICIAR_SERVICO").setClass(this, SincronizacaoServico.class));
			}
			editado = true;
			
			organizaMenus();
			this.menu.getItem(3).setVisible(true);
			this.menu.getItem(4).setVisible(true);
			telaAtual = "MENU";
			
		}else if (id == R.id.btVoltarLogin) {
			redirecionaLogin(databaseService);
			editado = true;
			
			organizaMenus();
			this.menu.getItem(3).setVisible(true);
			telaAtual = "LOGIN";
			
		}else if (id == R.id.btSincronizarAplicativo) {
			
			SincronizarTraceGP sincronizarTraceGP = new SincronizarTraceGP();
			sincronizarTraceGP.setDatabaseTrace(databaseService);
			sincronizarTraceGP.setActivity(this);
			
			// Passes the current screen so the synchronisation can act on the screen that is
			// showing.
			sincronizarTraceGP.sincronizar(false, telaAtual); 
			
		}else if(id == R.id.btAppConfiguracoes){
			
			setContentView(R.layout.configuracao);
			redirecionaConfiguracoes(databaseService);
			// Prefills the configuration form with the stored IP, port and key. This requires
			// traceConfig to be non-null.
			EditText ip = (EditText) findViewById(R.id.txtipConfig);
			ip.setText(traceConfig.getIp());
			EditText porta = (EditText)findViewById(R.id.txtPort);
			porta.setText(traceConfig.getPort());
			TextView textChave = (TextView)findViewById(R.id.textChave);
			textChave.setText(traceConfig.getChave());
			organizaMenus();
			// Checks telaAtual before it is overwritten, so the menu items shown depend on the
			// screen the user came from. From LOGIN only item 5 is shown; from MENU, items 0 and 4
			// are shown.
			if("LOGIN".equalsIgnoreCase(telaAtual)){
				this.menu.getItem(5).setVisible(true);
			}else if("MENU".equalsIgnoreCase(telaAtual)){
				this.menu.getItem(0).setVisible(true);
				this.menu.getItem(4).setVisible(true);				
			}

			telaAtual = "CONFIGURACOES";
			
		}else if(id == R.id.btAppLogin){
			
			redirecionaLogin(databaseService);
			organizaMenus();
			// Same pattern as the configuration branch: the previous screen decides which items
			// stay visible. Coming from any other screen leaves all items hidden.
			if("MENU".equalsIgnoreCase(telaAtual)){
				this.menu.getItem(0).setVisible(true);
				this.menu.getItem(3).setVisible(true);				
			}else if("CONFIGURACOES".equalsIgnoreCase(telaAtual)){
				this.menu.getItem(3).setVisible(true);				
			}
			
			telaAtual = "LOGIN";
			
		}else if (id == R.id.btBuscarNotas) {			
			
			redirecionaFiltroNotas();
			
		}else if (id == R.id.btExcluirNotas) {
			
			// Convertendo a Nota para "Excluída"
			if(mapNotasCheckMarcado != null){
				
				Iterator<Integer> it = mapNotasCheckMarcado.keySet().iterator();
				while(it.hasNext()){
					
					Nota nota = mapNotasCheckMarcado.get(it.next());
					nota.setSituacao("E");
					nota.setDataUpdate(TraceUtil.getDataString(new Date()));
					databaseService.salvarNota(nota);
					adapter.remove(nota);
				}
			}
		
		}else if (id == R.id.btBuscarPendencias) {			
			
			redirecionaFiltroPendencias();

		}else if (id == R.id.btVoltarPendencias) {
			
			// From the attachment screen, this saves the observation and reopens the measurement
			// screen for the last pendency. From any other screen it goes back to the pendency
			// list.
			if(getTelaAtual().equals("TELA_ANEXOS")){
				anexoMedicao.tratarEdicaoObservacao();
				realizarMedicaoOnClickHandler(this.ultimaPendenciaMedicao);
			}else{
				voltarTelaPendencias(databaseService);
			}			
			
		}
		
		if(!editado){
			return super.onOptionsItemSelected(item);
		}else{
			return true; // Ok, alteração processada
		}
	}

	/**
	 * Returns to the pendency list. It saves and drops the measurement being edited, then reloads
	 * the stored filter. The user and today's dataMenor are re-applied on every return, so the
	 * values from the database are replaced.
	 */
	protected void voltarTelaPendencias(DatabaseTrace databaseService) {
		PendenciaMedicaoTraceGP pendenciasTraceGP;
		// Salva a Medição em edição antes de voltar
		if(pendenciaEmEdicaoTraceGP != null){
			pendenciaEmEdicaoTraceGP.salvarMedicaoAtual();
			pendenciaEmEdicaoTraceGP = null;
		}
		
		setContentView(R.layout.minhaspendencias);
		telaAtual = "PENDENCIAS";
		
		pendenciasTraceGP = new PendenciaMedicaoTraceGP();
		pendenciasTraceGP.setDatabaseTrace(databaseService);
		pendenciasTraceGP.setActivity(TraceGPActivity.this);
		
		PendenciaMedicao filtro = databaseService.buscarFiltroPendencias();
		filtro.setUsuario(getIdUsuarioLogado());
		filtro.setDataMenor(TraceUtil.getDateString(new Date()));
		// The static filter is replaced before setupListViewAdapter runs, so the list is built
		// from this filter.
		PendenciaMedicaoTraceGP.setFiltro(filtro);
		
		pendenciasTraceGP.setupListViewAdapter();
		
		organizaMenus();
		this.menu.getItem(0).setVisible(true);
		this.menu.getItem(2).setVisible(true);
		this.menu.getItem(7).setVisible(true);
	
	}

	public Menu getMenu() {
		return menu;
	}

	/**
	 * Fragment that only inflates the login layout into its container.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.login, container, false);
			return rootView;
		}
	}

	/**
	 * Handlers named in the note list layouts. Each one builds a NotasTraceGP and passes the
	 * shared note adapter, so the change is reflected in the list that is on screen.
	 */
	public void alteraPrioridadeNotaOnClickHandler(View v){
		
		// Inicializando o Banco de Dados
		DatabaseTrace databaseTrace = new DatabaseTrace();
		databaseTrace.setActivity(TraceGPActivity.this);
		databaseTrace.setContext(TraceGPActivity.this);
		databaseTrace.init(true);
		
		NotasTraceGP notasTraceGP = new NotasTraceGP();
		notasTraceGP.setDatabaseTrace(databaseTrace);
		notasTraceGP.setActivity(TraceGPActivity.this);
		notasTraceGP.alteraPrioridadeNotaOnClickHandler(v, adapter);
	}
	
	public void alteraNotaOnClickHandler(View v){
		
		// Inicializando o Banco de Dados
		DatabaseTrace databaseTrace = new DatabaseTrace();
		databaseTrace.setActivity(TraceGPActivity.this);
		databaseTrace.setContext(TraceGPActivity.this);
		databaseTrace.init(true);
		
		NotasTraceGP notasTraceGP = new NotasTraceGP();
		notasTraceGP.setDatabaseTrace(databaseTrace);
		notasTraceGP.setActivity(TraceGPActivity.this);
		notasTraceGP.alteraNotaOnClickHandler(v, adapter);
	}

	/**
	 * Keeps the set of checked notes keyed by note id. Checking the same note twice overwrites its
	 * entry, and unchecking removes it if it is present. The map is created on the first click.
	 */
	@SuppressLint({ "UseValueOf", "UseSparseArrays" })
	public void checkboxNotasClickHandler(View v){
		
		if(mapNotasCheckMarcado == null){
			mapNotasCheckMarcado = new HashMap<Integer, Nota>();
		}
		
		Nota nota = (Nota)v.getTag();
		CheckBox checkBox = (CheckBox) v; 
		
		if(checkBox.isChecked()){
			mapNotasCheckMarcado.put(new Integer(nota.getId()),nota);
		}else{
			
			Integer key = new Integer(nota.getId());
			if(mapNotasCheckMarcado.containsKey(key)){
				mapNotasCheckMarcado.remove(key);
			}
		}
		
	}
	
	/**
	 * Posts a status-bar notification that opens this activity and clears itself when tapped, and
	 * vibrates with the given pattern. Using R.string.app_name as the id means each new
	 * notification replaces the previous one.
	 */
	public void criarNotificacao(){
		
		// Handlers para a Mensagem na Barra de Status
		String ns = Context.NOTIFICATION_SERVICE;
		CharSequence mensagemBarraStatus= "Nova mensagem de Aplicativo TraceGP";
		NotificationManager nm = (NotificationManager) getSystemService(ns);
		
		Notification n = new Notification(R.drawable.ic_email, mensagemBarraStatus, System.currentTimeMillis());

		Intent i = new Intent(this, TraceGPActivity.class);
		n.contentIntent = PendingIntent.getActivity(this, 0, i, 0);
		n.flags |= 	Notification.FLAG_AUTO_CANCEL;
		n.vibrate = new long[]{100, 250, 100, 500};
		nm.notify(R.string.app_name, n);

	}

	/**
	 * Uses the same id as criarNotificacao, so a pendency notification replaces a note
	 * notification, and a note notification replaces a pendency one.
	 */
	public void criarNotificacaoPendencia(){
		
		// Handlers para a Mensagem na Barra de Status
		String ns = Context.NOTIFICATION_SERVICE;
		CharSequence mensagemBarraStatus= "Nova mensagem de Aplicativo TraceGP";
		NotificationManager nm = (NotificationManager) getSystemService(ns);
		
		Notification n = new Notification(R.drawable.ic_email, mensagemBarraStatus, System.currentTimeMillis());

		Intent i = new Intent(this, TraceGPActivity.class);
		n.contentIntent = PendingIntent.getActivity(this, 0, i, 0);
		n.flags |= 	Notification.FLAG_AUTO_CANCEL;
		n.vibrate = new long[]{100, 250, 100, 500};
		nm.notify(R.string.app_name, n);

	}
	
	/**
	 * Opens the measurement screen for the clicked pendency. The view is remembered so the screen
	 * can be rebuilt after the attachment screen, and the helper is kept in a field so pauses and
	 * navigation can save it.
	 */
	public void realizarMedicaoOnClickHandler(View v){		
		
		this.ultimaPendenciaMedicao = v;
		
		// Inicializando o Banco de Dados
		DatabaseTrace databaseTrace = new DatabaseTrace();
		databaseTrace.setActivity(TraceGPActivity.this);
		databaseTrace.setContext(TraceGPActivity.this);
		databaseTrace.init(true);
	
		pendenciaEmEdicaoTraceGP = new PendenciaMedicaoTraceGP();
		pendenciaEmEdicaoTraceGP.setDatabaseTrace(databaseTrace);
		pendenciaEmEdicaoTraceGP.setActivity(TraceGPActivity.this);
		pendenciaEmEdicaoTraceGP.realizarMedicaoOnClickHandler(v, adapterPendenciaMedicao);
	}
	
	/**
	 * Saves the measurement before switching to the attachment screen for the Medicao carried in
	 * the view's tag. The AnexoMedicao is kept in a field for onPause, onActivityResult and the
	 * back handlers.
	 */
	public void showTelaAnexo(View v){
		
		// Salva o estado da Medição atual
		if(pendenciaEmEdicaoTraceGP != null){
			pendenciaEmEdicaoTraceGP.salvarMedicaoAtual();
		}
		
		this.telaAtual = "TELA_ANEXOS";
		
		Medicao medicao = (Medicao) v.getTag();
		// Inicializando o Banco de Dados
		DatabaseTrace databaseTrace = new DatabaseTrace();
		databaseTrace.setActivity(TraceGPActivity.this);
		databaseTrace.setContext(TraceGPActivity.this);
		databaseTrace.init(true);
		
		anexoMedicao = new AnexoMedicao(medicao);
		anexoMedicao.setActivity(this);
		anexoMedicao.setDatabaseTrace(databaseTrace);
		anexoMedicao.init();
	}

    /**
     * Acts only on results that carry extras, and only while the attachment screen's image view is
     * present. The bitmap is stored on the activity before salvarFotoTirada is called.
     */
    @Override 
    public void onActivityResult(int request, int result, Intent data) { 
    	super.onActivityResult(request, result, data); 
    	if (data != null && data.getExtras() != null) { 
    		Bitmap pic = (Bitmap) data.getExtras().get("data");
    		ImageView imageView = (ImageView) findViewById(R.id.imagemFotoTela);
    	    if (imageView != null) { 
    	    	setFotoSelecionada(pic); 
    	    	anexoMedicao.salvarFotoTirada();
    	    } 
    	} 
    	
   }     
    /**
     * Builds an AnexoMedicao without a Medicao just to call excluirFoto with the clicked view.
     */
    public void excluirFotoOnClickHandler(View v){
    	
		// Inicializando o Banco de Dados
		DatabaseTrace databaseTrace = new DatabaseTrace();
		databaseTrace.setActivity(TraceGPActivity.this);
		databaseTrace.setContext(TraceGPActivity.this);
		databaseTrace.init(true);
		
		AnexoMedicao anexoMedicao = new AnexoMedicao(null);
		anexoMedicao.setActivity(this);
		anexoMedicao.setDatabaseTrace(databaseTrace);
		anexoMedicao.excluirFoto(v);
		
	}	
    
    /**
     * Hides all nine menu items, 0 through 8. Callers then re-show the items for their screen. It
     * does nothing before the menu has been created.
     */
    public void organizaMenus(){
    	
    	if(this.menu!=null){
    		this.menu.getItem(8).setVisible(false);
    		this.menu.getItem(0).setVisible(false);
    		this.menu.getItem(1).setVisible(false);
    		this.menu.getItem(2).setVisible(false);
    		this.menu.getItem(3).setVisible(false);
    		this.menu.getItem(4).setVisible(false);
    		this.menu.getItem(5).setVisible(false);
    		this.menu.getItem(6).setVisible(false);
    		this.menu.getItem(7).setVisible(false);
    	}
    }
	
	/**
	 * Back navigation driven by telaAtual. From MENU or CONFIGURACOES it goes to login. From the
	 * note or pendency list it goes to the menu. From a filter screen it goes to the matching
	 * MenuTela list. From attachments it goes to the measurement screen, and from MEDICAO to the
	 * pendency list. LOGIN, any unlisted value and a null value end the process.
	 */
	@Override
	public void onBackPressed() {
	   
		if(telaAtual != null){
			
			// Inicializando o Banco de Dados
			DatabaseTrace databaseService = new DatabaseTrace();
			databaseService.setActivity(this);
			databaseService.setContext(this);
			databaseService.init();
			 
			if(!"MENU".equalsIgnoreCase(telaAtual) && !"CONFIGURACOES".equalsIgnoreCase(telaAtual)){ 
				
				if("NOTAS".equalsIgnoreCase(telaAtual) || "PENDENCIAS".equalsIgnoreCase(telaAtual)){
					redirecionaMenu(databaseService);
				}else if("FILTRO_NOTAS".equalsIgnoreCase(telaAtual)){
					
					MenuTela menuView = new MenuTela();
					menuView.setDatabaseTrace(databaseService);
					menuView.setActivity(this);
					menuView.initNotas();
					
				}else if("TELA_ANEXOS".equalsIgnoreCase(telaAtual)){
					anexoMedicao.tratarEdicaoObservacao();
					realizarMedicaoOnClickHandler(this.ultimaPendenciaMedicao);
				}else if("FILTRO_PENDENCIAS".equalsIgnoreCase(telaAtual)){
					MenuTela menuView = new MenuTela();
					menuView.setDatabaseTrace(databaseService);
					menuView.setActivity(this);
					menuView.initPendencias();
				}else if("MEDICAO".equalsIgnoreCase(telaAtual)){
					this.voltarTelaPendencias(databaseService);
				}else{
					
					// The task is moved to the back before the process is killed, so the screen
					// disappears first. System.exit is the last step in the sequence.
					moveTaskToBack(true);
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);					
				}	
			
			}else{
	
				redirecionaLogin(databaseService);
			}
		}else{
			moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	public String getUltimaTela() {
		return ultimaTela;
	}

	public void setUltimaTela(String ultimaTela) {
		this.ultimaTela = ultimaTela;
	}

	public Bitmap getFotoSelecionada() {
		return fotoSelecionada;
	}

	public void setFotoSelecionada(Bitmap fotoSelecionada) {
		this.fotoSelecionada = fotoSelecionada;
	}

	/**
	 * Called for every newly built notes list, whose check boxes all start unchecked, so the
	 * notes checked on an earlier list are dropped.
	 */
	public void setAdapter(NotasListAdapter adapter) {
		this.adapter = adapter;
		this.mapNotasCheckMarcado = null;
	}

	public TraceConfig getTraceConfig() {
		return traceConfig;
	}

	public void setTraceConfig(TraceConfig traceConfig) {
		this.traceConfig = traceConfig;
	}

	/**
	 * Returns null rather than throwing when no user is logged in. The pendency filters pass this
	 * value on as their user.
	 */
	public String getIdUsuarioLogado() {
		return (usuarioLogado != null)? usuarioLogado.getUsuarioId() : null;
	}

	public Usuario getUsuarioLogado() {
		return usuarioLogado;
	}

	public void setUsuarioLogado(Usuario usuarioLogado) {
		this.usuarioLogado = usuarioLogado;
	}

	public void setAdapterPendenciaMedicao(PendenciaMedicaoListAdapter adapterPendenciaMedicao) {
		this.adapterPendenciaMedicao = adapterPendenciaMedicao;
	}

	public String getTelaAtual() {
		return telaAtual;
	}

	public void setTelaAtual(String telaAtual) {
		this.telaAtual = telaAtual;
	}

	public View getUltimaPendenciaMedicao() {
		return ultimaPendenciaMedicao;
	}

	public boolean isManterFiltroPendencias() {
		return manterFiltroPendencias;
	}

	public void setManterFiltroPendencias(boolean manterFiltroPendencias) {
		this.manterFiltroPendencias = manterFiltroPendencias;
	}
	
	
}
