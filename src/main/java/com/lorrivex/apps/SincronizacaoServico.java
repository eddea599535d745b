/*
 * Runs a background thread that repeatedly synchronizes data through SincronizarTraceGP while its
 * static ativo flag stays true. The static activity and databaseTrace fields must be set before
 * the service starts, because each run passes them into a fresh SincronizarTraceGP.
 */
package com.lorrivex.apps;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;

import com.lorrivex.apps.services.DatabaseTrace;
import com.lorrivex.apps.services.SincronizarTraceGP;
import com.lorrivex.apps.util.TraceUtil;

import java.util.Calendar;
import java.util.Date;

public class SincronizacaoServico extends Service {

	public static final String CATEGORIA = "servico";
	/**
	 * Shared with the worker thread and used both for each sync and for the error alert.
	 */
	public static ActionBarActivity activity;
	public static Worker worker;
	public static DatabaseTrace databaseTrace;
	/**
	 * A start launches a new worker thread only when none is still running; stopSelf ends the
	 * service but not that thread, which keeps running until SincronizarTraceGP.ativo turns false.
	 */
	public void onStart(Intent intent, int startId) {
	    if (worker == null || !worker.isAlive()) {
	        worker = new Worker();
	        sincronizar();
	    }
	    stopSelf();
	}
	private void sincronizar() {
		worker.start();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public SincronizacaoServico() {
		
	}
	/**
	 * Polls the clock in a loop and starts a sync each time the scheduled moment has passed; an
	 * exception ends the thread after the alert.
	 */
	public class Worker extends Thread{
		public void run() {
			try{
				Date agora = new Date();
				Calendar proximaExecucao = Calendar.getInstance();
				proximaExecucao.setTime(agora);
				// The first sync happens about ten seconds after the thread starts.
				proximaExecucao.add(Calendar.SECOND, 10);
				while(SincronizarTraceGP.ativo){
					agora = new Date();
					if (agora.getTime() > proximaExecucao.getTimeInMillis()){
						SincronizarTraceGP sincronizarTraceGP = new SincronizarTraceGP();
						sincronizarTraceGP.setDatabaseTrace(databaseTrace);
						sincronizarTraceGP.setActivity(activity);
						sincronizarTraceGP.sincronizar(true, "AMBOS");
						// The next target advances from the old target, not from the current time.
						// For example, if it starts at T and a sync ends at T+35s, the target
						// becomes T+20s, so the next sync starts at once; the target then moves to
						// T+30s, and the one after that also starts at once.
						proximaExecucao.add(Calendar.SECOND, 10);
					}
				}
			}catch (Exception e) {
				TraceUtil.alert(activity, TraceUtil.ERRO5, "Erro: executando sincronia automática:"+e.getMessage());
			}					

		}
	}
	public static Worker getWorker() {
		return worker;
	}
	public static void setWorker(Worker worker) {
		SincronizacaoServico.worker = worker;
	}
}
