/*
 * Receives push messages through the GCM base service. onMessage and onRegistered store the given
 * context, and onMessage also keeps the message's "raltenor_msg" extra in the public msg field.
 * Errors and unregistration are ignored.
 */
package com.raltenor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService
{
	
	private Context context;
	private Cursor cursor;
	private SQLiteDatabase bancoDados = null;
	public String msg="";
	
	@Override
	protected void onError(Context context, String errorId)
	{
	}
	
	@Override
	protected void onMessage(Context context, Intent intent)
	{
	
		this.context = context;
		// Each message replaces msg, so only the latest text is held.
		msg = intent.getExtras().getString("raltenor_msg");
			 
	}
	
	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		this.context = context;
	 }
	
	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
	}
}
