/*
 * Small shared helpers: a one-button alert dialog tagged with a numeric code, two date formatters,
 * and a decimal-string formatter that uses a comma and keeps at most two decimals.
 */
package com.lorrivex.apps.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TraceUtil {

	public static int ERRO1 = -1;
	public static int ERRO2 = -2;
	public static int ERRO3 = -3;
	public static int ERRO4 = -4;
	public static int ERRO5 = -5;
	public static int ERRO6 = -6;
	
	public static int AVISO = 1;
	public static int AVISO2 = 2;
	public static int AVISO3 = 3;
	
	/**
	 * Function that shows an alert with an error number and message
	 * 
	 * @param context
	 * @param error_code
	 * @param message
	 */
	public static void alert(Context context, int error_code, String message){
	  
		try
		{
			AlertDialog.Builder msg = new AlertDialog.Builder(context);
			// Zero is not negative, so code 0 also gets the warning title; alert(ctx, -3, "x")
			// shows "(-3)x".
			msg.setTitle((error_code<0)?"Aten\u00e7\u00e3o":"Aviso");
			msg.setMessage("("+error_code+")"+message);
			msg.setNeutralButton("OK", null);
			msg.show();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	
	}
	
	@SuppressLint("SimpleDateFormat")
	static public String getDataString( Date data) {

		// A new formatter per call means callers never share one; it uses the default locale and
		// time zone.
		final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
				"dd/MM/yyyy HH:mm:ss");

		String date = DATE_FORMAT.format(data);

		return date;
	}

	@SuppressLint("SimpleDateFormat")
	static public String getDateString(Date data) {

		final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
				"dd/MM/yyyy");

		String date = DATE_FORMAT.format(data);

		return date;
	}
	
	public static String formataDouble(String val){
		
		
		if(val!=null){
		
			val = val.replace(".", ",");
			
			if(val.indexOf(",")!=-1){
				int index=val.indexOf(",");
				// Truncates rather than rounds: "3.14159" becomes "3,14" and "0.999" becomes
				// "0,99". "2.5" stays "2,5" because indexEnd is clamped to the length, and null
				// passes through unchanged.
				int indexEnd = index + 3;
				if(val.length()<indexEnd){
					indexEnd = val.length();
				}
				val = val.substring(0,index)+","+val.substring(index+1,indexEnd);
			}
		}
		
		return val;
		
	}
	
}
