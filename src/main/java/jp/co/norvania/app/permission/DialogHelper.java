/*
 * Wraps a platform AlertDialog. The nested DialogBuilder collects text, listeners and resource
 * ids, and create() passes it to the private constructor, which builds the AlertDialog at once;
 * show() then displays that prebuilt dialog. Text parts are applied only when non-null, and the
 * layout and animation ids only when positive.
 */
package jp.co.norvania.app.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

/**
 * ダイアログ(AlertDialog)を表示させるときのヘルパークラス
 */
public class DialogHelper {
	private AlertDialog.Builder builder;
	private AlertDialog dialog;


	public static class DialogBuilder {
		private Context context;
		private String message;
		private String title;
		private int iconRes;
		private boolean cancelable;
		private String positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private String negativeText;
		private DialogInterface.OnClickListener negativeListener;
		private String neutralText;
		private DialogInterface.OnClickListener neutralListener;
		private int layoutRes;
		private int windowAnimations;

		/**
		 * Defaults: not cancelable, a positive button labelled "OK" whose listener does nothing,
		 * negative and neutral listeners that dismiss, and -1 for both layout and animations so
		 * that neither is applied.
		 */
		public DialogBuilder(Context context) {
			this.cancelable = false;
			this.positiveText = "OK";
			this.positiveListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			};
			this.negativeListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			this.neutralListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			this.layoutRes = -1;
			this.windowAnimations = -1;
			this.context = context;
		}

		public DialogBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
			this.positiveListener = listener;
			return this;
		}

		public DialogBuilder setMessage(String messageText) {
			this.message = messageText;
			return this;
		}

		/**
		 * The AlertDialog is built here from the values held now, so changes made to this builder
		 * afterwards do not reach it.
		 */
		public DialogHelper create() {
			return new DialogHelper(this);
		}

		/**
		 * Passing null removes the positive button, since the constructor adds it only for
		 * non-null text.
		 */
		public DialogBuilder setPositiveText(String positiveText){
			this.positiveText = positiveText;
			return this;
		}
	}


	// ====== private Constructor =======================================

	private DialogHelper(@NonNull DialogBuilder param) {
		this.builder = new AlertDialog.Builder(param.context);

		if (param.message != null) {
			builder.setMessage(param.message);
		}
		if (param.title != null) {
			builder.setTitle(param.title);
		}
		if (param.iconRes <= 0) {
			builder.setIcon(param.iconRes);
		}
		builder.setCancelable(param.cancelable);
		if (param.positiveText != null) {
			builder.setPositiveButton(param.positiveText, param.positiveListener);
		}
		if (param.negativeText != null) {
			builder.setNegativeButton(param.negativeText, param.negativeListener);
		}
		if (param.neutralText != null) {
			builder.setNeutralButton(param.neutralText, param.neutralListener);
		}
		// Created before the layout and animation are applied, because both act on the built
		// dialog and its window.
		this.dialog = builder.create();
		if (param.layoutRes > 0) {
			dialog.setContentView(param.layoutRes);
		}
		if (param.windowAnimations > 0) {
			dialog.getWindow().getAttributes().windowAnimations = param.windowAnimations;
		}
	}

	public void show() {
		dialog.show();
	}

}
