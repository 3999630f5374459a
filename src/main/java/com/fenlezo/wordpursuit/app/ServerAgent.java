/*
 * Sends a Request to the game server as JSON over HTTP and parses the reply into the Response
 * subclass that matches the request's runtime type. submitRequest does the blocking round trip.
 * submitAsyncRequest runs it on a new thread and reports the outcome to the ServerCallback given
 * to the constructor: onResponse for a non-null response, onException for any thrown exception.
 * The base address is the system property "wordpursuit.server" when it is set, otherwise the
 * built-in default, and the request's servletPath is appended to it.
 */
package com.fenlezo.wordpursuit.app;

import android.util.Log;

import com.google.gson.Gson;
import com.fenlezo.wordpursuit.message.InvitationRequest;
import com.fenlezo.wordpursuit.message.InvitationResponse;
import com.fenlezo.wordpursuit.message.ItemRequestRequest;
import com.fenlezo.wordpursuit.message.ItemRequestResponse;
import com.fenlezo.wordpursuit.message.LoginRequest;
import com.fenlezo.wordpursuit.message.LoginResponse;
import com.fenlezo.wordpursuit.message.MemoRequest;
import com.fenlezo.wordpursuit.message.MemoResponse;
import com.fenlezo.wordpursuit.message.OptOutRequest;
import com.fenlezo.wordpursuit.message.OptOutResponse;
import com.fenlezo.wordpursuit.message.RecordsRequest;
import com.fenlezo.wordpursuit.message.RecordsResponse;
import com.fenlezo.wordpursuit.message.RegistrationRequest;
import com.fenlezo.wordpursuit.message.RegistrationResponse;
import com.fenlezo.wordpursuit.message.Request;
import com.fenlezo.wordpursuit.message.Response;
import com.fenlezo.wordpursuit.message.SendItemRequest;
import com.fenlezo.wordpursuit.message.SendItemResponse;
import com.fenlezo.wordpursuit.message.ServerCallback;
import com.fenlezo.wordpursuit.message.SubmitFriendsRequest;
import com.fenlezo.wordpursuit.message.SubmitFriendsResponse;
import com.fenlezo.wordpursuit.message.SubmitPurchaseInfoRequest;
import com.fenlezo.wordpursuit.message.SubmitPurchaseInfoResponse;
import com.fenlezo.wordpursuit.message.SubmitResultRequest;
import com.fenlezo.wordpursuit.message.SubmitResultResponse;
import com.fenlezo.wordpursuit.message.SubmitSyncGameResultRequest;
import com.fenlezo.wordpursuit.message.SubmitSyncGameResultResponse;
import com.fenlezo.wordpursuit.message.SyncGameRequest;
import com.fenlezo.wordpursuit.message.SyncGameResponse;
import com.fenlezo.wordpursuit.message.SyncGameResultsRequest;
import com.fenlezo.wordpursuit.message.SyncGameResultsResponse;
import com.fenlezo.wordpursuit.message.UpSyncRequest;
import com.fenlezo.wordpursuit.message.UpSyncResponse;
import com.fenlezo.wordpursuit.message.UpdateBalanceRequest;
import com.fenlezo.wordpursuit.message.UpdateBalanceResponse;
import com.fenlezo.wordpursuit.message.UpdateStageRequest;
import com.fenlezo.wordpursuit.message.UpdateStageResponse;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerAgent {

	private static final String TAG = "wp.ServerAgent";
	private static final String URL_STRING =  "https://game-server.example/";
	/**
	 * Timeouts in milliseconds: up to 8 seconds to establish the connection and up to 5 seconds of
	 * waiting on each read before a timeout exception is thrown.
	 */
	private static final int CONNECT_TIMEOUT = 8000;
	private static final int READ_TIMEOUT = 5000;
	
	/**
	 * May be null; the async path checks it before each callback, so a null listener simply drops
	 * results and errors.
	 */
	ServerCallback listener;
	
	public ServerAgent(ServerCallback listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Blocks the calling thread through connect, write and read, and lets every I/O or parse
	 * exception propagate to the caller; submitAsyncRequest wraps it for use off the UI thread.
	 */
	public Response submitRequest(Request request) throws Exception
	{
		Log.i(TAG, "submitRequest: request = " + request.toString());
		Gson gson= new Gson();
		Response resp = null;
		// Plain string concatenation with no separator added, so servletPath has to fit the base
		// address's trailing slash.
		URL url = new URL(System.getProperty("wordpursuit.server", URL_STRING) + request.servletPath);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(CONNECT_TIMEOUT);
		con.setReadTimeout(READ_TIMEOUT);
		// Enabling output makes HttpURLConnection send a request body, which switches the method
		// from GET to POST.
		con.setDoOutput(true);
		OutputStreamWriter writer = new 
				OutputStreamWriter(con.getOutputStream());
		writer.write(gson.toJson(request));
		//writer has to be flushed before reading from input stream
		writer.flush();
		// getInputStream completes the exchange and reads the status; an HTTP error status makes
		// it throw, and the exception reaches the caller.
		InputStreamReader reader = new InputStreamReader(con.getInputStream());
		// The reply type is picked by testing the request's class in turn; a request type missing
		// from this chain leaves resp null, which submitAsyncRequest treats as "no callback".
		if (request instanceof InvitationRequest)
			resp = gson.fromJson(reader, InvitationResponse.class);  		

		if (request instanceof ItemRequestRequest)
			resp = gson.fromJson(reader, ItemRequestResponse.class);  		

		if (request instanceof LoginRequest)
			resp = gson.fromJson(reader, LoginResponse.class);  		

		if (request instanceof RecordsRequest)
			resp = gson.fromJson(reader, RecordsResponse.class);  		

		if (request instanceof RegistrationRequest)
			resp = gson.fromJson(reader, RegistrationResponse.class);  		

		if (request instanceof SendItemRequest)
			resp = gson.fromJson(reader, SendItemResponse.class);  		

		if (request instanceof SubmitFriendsRequest)
			resp = gson.fromJson(reader, SubmitFriendsResponse.class);  		

		if (request instanceof SubmitResultRequest)
			resp = gson.fromJson(reader, SubmitResultResponse.class);  		

		if (request instanceof UpdateBalanceRequest)
			resp = gson.fromJson(reader, UpdateBalanceResponse.class);  		

		if (request instanceof UpdateStageRequest)
			resp = gson.fromJson(reader, UpdateStageResponse.class);  		

		if (request instanceof UpSyncRequest)
			resp = gson.fromJson(reader, UpSyncResponse.class);  		

		if (request instanceof MemoRequest)
			resp = gson.fromJson(reader, MemoResponse.class);  		

		if (request instanceof SubmitPurchaseInfoRequest)
			resp = gson.fromJson(reader, SubmitPurchaseInfoResponse.class);  		

		if (request instanceof OptOutRequest)
			resp = gson.fromJson(reader, OptOutResponse.class);  		

		if (request instanceof SyncGameRequest)
			resp = gson.fromJson(reader, SyncGameResponse.class);  		

		if (request instanceof SubmitSyncGameResultRequest)
			resp = gson.fromJson(reader, SubmitSyncGameResultResponse.class);  		

		if (request instanceof SyncGameResultsRequest)
			resp = gson.fromJson(reader, SyncGameResultsResponse.class);  		

		// Reached only when nothing above threw; the reader, the writer and the connection are
		// released in that order.
		reader.close();
		writer.close();
		con.disconnect();
		Log.i(TAG, "submitRequest: response = " + resp);
		return resp;
	}
	
	/**
	 * Returns at once. Both callbacks run on the new worker thread, not the UI thread, so a
	 * listener must post any view changes itself, as SettingsActivity does with its Handler.
	 */
	public void submitAsyncRequest(final Request request)
	{
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					Response resp = submitRequest(request);
					// A null response, for example from an unlisted request type, triggers neither
					// onResponse nor onException.
					if (resp != null)
					{
						if (listener != null)
						{
							listener.onResponse(resp);
						}
					}
				}
				catch (Exception ex)
				{
					// Network timeouts, HTTP errors and JSON parse failures all arrive here and
					// are passed on with the original request, so the listener can tell which call
					// failed.
					Log.w(TAG, "submit request error:", ex);
					if (listener != null)
					{
						listener.onException(request, ex);
					}
				}
			}
		};
		t.start();
	}
		
}
