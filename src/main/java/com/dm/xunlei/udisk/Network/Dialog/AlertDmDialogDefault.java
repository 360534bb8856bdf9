/*
 * Builds every dialog on one shared layout: create sets the title and message, hiding whichever is
 * null, and can add a view to the content area. input inflates a field layout into that area, and
 * addButton appends equal-width buttons to the button row. Each public method then wires the
 * clicks to its listener and shows the dialog before returning it. No click handler here dismisses
 * the dialog, so the listener or caller must close it with the DialogInterface passed or the
 * Dialog returned.
 */
package com.dm.xunlei.udisk.Network.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.xunlei.udisk.Network.View.EditTextButtonView;
import com.dm.xunlei.udisk.wificonnect.R;

/**
 * The Wi-Fi screens' dialogs: a question with up to three buttons, and the password and hidden
 * network inputs. Each is shown at once and returned.
 */
public class AlertDmDialogDefault {

	public interface OnPromptListener {
		void onPromptPositive();

		void onPromptNegative();

		void onPromptMid();
	}

	public interface OnInputListener {
		void onInputPositive(DialogInterface dialog, String content);

		void onInputNegative(DialogInterface dialog);
	}

	public interface OnInputListener2 {
		void onInputPositive(DialogInterface dialog, String ssid, String password);

		void onInputNegative(DialogInterface dialog);
	}

	/**
	 * The same prompt, with no extra view under the message.
	 */
	public static Dialog prompt(Context context, String message, String title, OnPromptListener l, String[] buttons, int count) {
		return prompt(context, message, title, l, buttons, count, null);
	}

	/**
	 * The first of the count buttons answers onPromptNegative, the last onPromptPositive, one
	 * between them onPromptMid. view, if given, stands under the message.
	 */
	public static Dialog prompt(Context context, String message, String title, final OnPromptListener l, String[] buttons, int count, View view) {
		Dialog dialog = create(context, title, message, view);
		// buttons must hold at least count labels, or buttons[i] throws; the buttons appear left
		// to right in array order.
		for (int i = 0; i < count; i++) {
			final int index = i;
			final int last = count - 1;
			addButton(dialog, buttons[i], new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index 0 test comes first, so with count 1 the lone button calls
					// onPromptNegative; with count 3 the buttons call negative, mid and positive.
					if (index == 0) {
						l.onPromptNegative();
					} else if (index == last) {
						l.onPromptPositive();
					} else {
						l.onPromptMid();
					}
				}
			});
		}
		dialog.show();
		return dialog;
	}

	/** Asks for a password (field etbv_dialog_password, button dialog_ok_two) under view. */
	public static Dialog popPasswordWindos2(Context context, String message, final OnInputListener l, View view) {
		final Dialog dialog = create(context, null, message, view);
		final EditTextButtonView password = input(dialog, R.layout.dm_lib_wifi_password_alertdialog, R.id.etbv_dialog_password);
		// Masks the typed characters; the text read on Connect is still the plain password.
		password.getEditTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		inputButtons(dialog, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the Connect button carries dialog_ok_two, set in inputButtons, so Cancel
				// and any other click go to onInputNegative.
				if (v.getId() == R.id.dialog_ok_two) {
					l.onInputPositive(dialog, password.getContentText());
				} else {
					l.onInputNegative(dialog);
				}
			}
		});
		dialog.show();
		return dialog;
	}

	/** Asks for a hidden network's name (etbv_dialog_ssid, filled with lastSsid) and password. */
	public static Dialog popAddNetWorkWindos(Context context, final OnInputListener2 l, String lastSsid) {
		final Dialog dialog = create(context, context.getString(R.string.DM_SetUI_Add_Network), null, null);
		final EditTextButtonView ssid = input(dialog, R.layout.dm_lib_wifi_add_network_dialog, R.id.etbv_dialog_ssid);
		// The password field comes from the same inflated layout, so it is looked up on the dialog
		// rather than returned by input.
		final EditTextButtonView password = (EditTextButtonView) dialog.findViewById(R.id.etbv_dialog_password);
		ssid.getEditTextView().setText(lastSsid);
		password.getEditTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		inputButtons(dialog, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.dialog_ok_two) {
					l.onInputPositive(dialog, ssid.getContentText(), password.getContentText());
				} else {
					l.onInputNegative(dialog);
				}
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * Builds the dialog but does not show it; the title and message views are hidden when null so
	 * they take no space.
	 */
	private static Dialog create(Context context, String title, String message, View view) {
		Dialog dialog = new Dialog(context, R.style.dm_lib_wifi_Dialog);
		dialog.setContentView(R.layout.dm_lib_wifi_dialog);
		TextView titleView = (TextView) dialog.findViewById(R.id.dm_lib_wifi_dialog_title);
		TextView messageView = (TextView) dialog.findViewById(R.id.dm_lib_wifi_dialog_message);
		titleView.setText(title);
		titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
		messageView.setText(message);
		messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
		if (view != null) {
			((ViewGroup) dialog.findViewById(R.id.dm_lib_wifi_dialog_content)).addView(view);
		}
		return dialog;
	}

	private static EditTextButtonView input(Dialog dialog, int layout, int id) {
		ViewGroup content = (ViewGroup) dialog.findViewById(R.id.dm_lib_wifi_dialog_content);
		// attachToRoot true adds the inflated layout to the content area, so the field can then be
		// found under it.
		LayoutInflater.from(dialog.getContext()).inflate(layout, content, true);
		return (EditTextButtonView) content.findViewById(id);
	}

	/**
	 * Cancel is added first and so stands on the left; only Connect gets the id that the click
	 * handlers test.
	 */
	private static void inputButtons(Dialog dialog, View.OnClickListener l) {
		addButton(dialog, dialog.getContext().getString(R.string.DM_SetUI_Ap_Info_Cancel), l);
		addButton(dialog, dialog.getContext().getString(R.string.DM_SetUI_Ap_Info_Connect), l).setId(R.id.dialog_ok_two);
	}

	/**
	 * Width 0 with weight 1 splits the row evenly among all buttons; the button is returned so a
	 * caller can give it an id.
	 */
	private static Button addButton(Dialog dialog, String text, View.OnClickListener l) {
		Button button = new Button(dialog.getContext());
		button.setText(text);
		button.setOnClickListener(l);
		((LinearLayout) dialog.findViewById(R.id.dm_lib_wifi_dialog_buttons)).addView(button,
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}
}
