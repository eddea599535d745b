/*
 * Drives the app's top-level menu screen and switches the host activity between the menu, the
 * notes list and the pending-measurements list by replacing its content view. setActivity and
 * setDatabaseTrace must be called before init or either screen method, since every screen casts
 * the stored activity to TraceGPActivity and passes the database to the list helpers. Each screen
 * records its name through setTelaAtual, calls organizaMenus, then shows the action-bar items it
 * needs by index. List filters are handed to the list helpers through static setters before their
 * adapters are built.
 */
package com.lorrivex.apps.view;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import com.lorrivex.apps.R;
import com.lorrivex.apps.SincronizacaoServico;
import com.lorrivex.apps.TraceGPActivity;
import com.lorrivex.apps.android.Nota;
import com.lorrivex.apps.android.NotasTraceGP;
import com.lorrivex.apps.android.PendenciaMedicao;
import com.lorrivex.apps.android.PendenciaMedicaoTraceGP;
import com.lorrivex.apps.services.DatabaseTrace;
import com.lorrivex.apps.services.SincronizarTraceGP;
import com.lorrivex.apps.util.TraceUtil;

import java.util.Date;

public class MenuTela{
	private ImageButton btAppNotas;
	private ImageButton btAppPendencias;

	/**
	 * Must be a TraceGPActivity; every method casts it without checking.
	 */
	private ActionBarActivity activity;
	private DatabaseTrace databaseTrace;

	public void init(){
        // Replaces the whole content view, so the findViewById calls below look up buttons of the
        // menu layout.
        activity.setContentView(R.layout.menu);
        ((TraceGPActivity)activity).setTelaAtual("MENU");

        btAppNotas = (ImageButton) activity.findViewById(R.id.btMenuNotas);
    	btAppNotas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View view){
				initNotas();
			}
		});

        btAppPendencias = (ImageButton) activity.findViewById(R.id.btMenuPendencias);
        btAppPendencias.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View view){
				initPendencias();
			}
		});

        ((TraceGPActivity)activity).organizaMenus();
        montaMenusSuperiores();
	}

	private void montaMenusSuperiores(){
		Menu menu = ((TraceGPActivity)activity).getMenu();
		// Items 3 and 4 are shown only when the activity already has a menu; initNotas and
		// initPendencias call getMenu without this check.
		if(menu != null){
			menu.getItem(3).setVisible(true);
			menu.getItem(4).setVisible(true);
		}
		((TraceGPActivity)activity).setTelaAtual("MENU");
	}

	public void initNotas(){
        activity.setContentView(R.layout.minhasnotas);
        ((TraceGPActivity)activity).setTelaAtual("NOTAS");

        // When a sync worker exists, the static active flag is cleared before the sync service is
        // stopped.
        if(SincronizacaoServico.getWorker()!=null){
            SincronizarTraceGP.ativo = false;
            activity.stopService(new Intent("INICIAR_SERVICO").setClass(activity, SincronizacaoServico.class));
        }

        //MONTA MENUS
        ((TraceGPActivity)activity).organizaMenus();
        ((TraceGPActivity)activity).getMenu().getItem(0).setVisible(true);
        ((TraceGPActivity)activity).getMenu().getItem(1).setVisible(true);
        ((TraceGPActivity)activity).getMenu().getItem(2).setVisible(true);
        ((TraceGPActivity)activity).getMenu().getItem(6).setVisible(true);

        NotasTraceGP notasTraceGP = new NotasTraceGP();
        Nota filtro = new Nota();
        // The notes list opens filtered to situacao "N"; the filter is static, so it is set before
        // setupListViewAdapter builds the list.
        filtro.setSituacao("N");
        NotasTraceGP.setFiltro(filtro);
        notasTraceGP.setDatabaseTrace(this.databaseTrace);
        notasTraceGP.setActivity(activity);
        notasTraceGP.setupListViewAdapter();
        notasTraceGP.setupAddNotaButton();
	}

	public void initPendencias(){
        activity.setContentView(R.layout.minhaspendencias);
        ((TraceGPActivity)activity).setTelaAtual("PENDENCIAS");

		PendenciaMedicaoTraceGP pendenciasTraceGP = new PendenciaMedicaoTraceGP();
		pendenciasTraceGP.setDatabaseTrace(this.databaseTrace);
		pendenciasTraceGP.setActivity(activity);

        PendenciaMedicao filtro = new PendenciaMedicao();
        // Here situacao holds a condition text selecting situations 1 and 2, not a single code as
        // in the notes filter; the date bound is today's date formatted by TraceUtil.
        filtro.setSituacao("situacao in('1', '2')");
        filtro.setUsuario(((TraceGPActivity)activity).getIdUsuarioLogado());
        filtro.setDataMenor(TraceUtil.getDateString(new Date()));

        PendenciaMedicaoTraceGP.setFiltro(filtro);
        pendenciasTraceGP.setupListViewAdapter();
        // The same filter object is also saved through the database after the adapter is set up.
        databaseTrace.salvarFiltroPendencias(filtro);

        //ATUALIZA MENUS
        ((TraceGPActivity)activity).organizaMenus();
        ((TraceGPActivity)activity).getMenu().getItem(0).setVisible(true);
        ((TraceGPActivity)activity).getMenu().getItem(2).setVisible(true);
        ((TraceGPActivity)activity).getMenu().getItem(7).setVisible(true);
	}

	public  void setActivity(ActionBarActivity activity) {
		this.activity = activity;
	}

	public  void setDatabaseTrace(DatabaseTrace databaseTrace) {
		this.databaseTrace = databaseTrace;
	}

}
