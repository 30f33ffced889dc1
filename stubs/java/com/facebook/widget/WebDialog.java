/*
 * Stand-in for the Facebook SDK 3 WebDialog (the SDK and Facebook's web pages are not here): the
 * requests dialog is a plain dialog with the message, the recipients and two buttons. Send
 * completes with a new request id and the recipients; cancel completes with
 * FacebookOperationCanceledException.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

/**
 * An AlertDialog here; the SDK's WebDialog is a Dialog holding a WebView.
 */
public class WebDialog extends AlertDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(Context context, final Bundle parameters, final OnCompleteListener listener) {
		super(context);
		setTitle("Facebook");
		setMessage(parameters.getString("message", "") + "\n" + parameters.getString("to", ""));
		setButton(BUTTON_POSITIVE, "Send", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Bundle values = new Bundle();
				values.putString("request", UUID.randomUUID().toString());
				values.putString("to", parameters.getString("to"));
				listener.onComplete(values, null);
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onComplete(null, new FacebookOperationCanceledException("User canceled request"));
			}
		});
	}

	public static class RequestsDialogBuilder {
		private final Context context;
		private final Bundle parameters;
		private OnCompleteListener listener;

		/**
		 * The session is ignored here; the SDK's builder takes the app id and access token from
		 * it.
		 */
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.parameters = parameters;
		}

		public RequestsDialogBuilder setTo(String to) {
			parameters.putString("to", to);
			return this;
		}

		public RequestsDialogBuilder setMessage(String message) {
			parameters.putString("message", message);
			return this;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, parameters, listener);
		}
	}
}
