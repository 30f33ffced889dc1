/*
 * Stand-in for the Facebook SDK 3 Request (the SDK and the Graph API are not here). Answers come
 * from the JSON file named by the system property facebook.graph: its keys are a request's path
 * followed by its parameters in query form (/me, /me/invitable_friends?after=X), its values the
 * answers. No file or no key gives a response without a graph object. The work runs off the UI
 * thread and the callback comes back on it.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	private final Session session;
	private final String graphPath;
	private final Callback callback;
	private Bundle parameters;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.callback = callback;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "/me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				GraphObject me = response.getGraphObject();
				callback.onCompleted(me == null ? null : new GraphUser(me.getInnerJSONObject()), response);
			}
		});
	}

	public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
		newMeRequest(session, callback).executeAsync();
	}

	/**
	 * Each request runs alone on its own thread here, not as one batched call as in the SDK, so
	 * callbacks may come back in any order.
	 */
	public static void executeBatchAsync(Request... requests) {
		for (Request request : requests) {
			request.executeAsync();
		}
	}

	/**
	 * Returns nothing here, where the SDK's returns a RequestAsyncTask.
	 */
	public void executeAsync() {
		final Handler uiThread = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final Response response = new Response(answer());
				uiThread.post(new Runnable() {
					public void run() {
						if (callback != null) {
							callback.onCompleted(response);
						}
					}
				});
			}
		}).start();
	}

	private JSONObject answer() {
		StringBuilder key = new StringBuilder(graphPath);
		for (String name : new TreeSet<String>(parameters.keySet())) {
			key.append(key.length() == graphPath.length() ? '?' : '&').append(name).append('=').append(parameters.get(name));
		}
		boolean withToken = Settings.loggingBehaviors.contains(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		Log.d("Request", key + (withToken && session != null ? " access_token=" + session.getAccessToken() : ""));
		String file = System.getProperty("facebook.graph");
		if (file == null) {
			return null;
		}
		try {
			JSONObject graph = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
			return graph.optJSONObject(key.toString());
		} catch (IOException | JSONException e) {
			return null;
		}
	}
}
