/*
 * Shows a blocking progress dialog with a spinner and a line of text under a title, and the user
 * has no way to close it. The text can be changed while the dialog is showing through setTexto.
 * There are no buttons and no input, so beforeCallBack has nothing to do.
 */
package vcom.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DialogProgress extends DialogGeral {

	public static DialogProgress newInstance(final CharSequence titulo,
			final CharSequence texto) {

		final DialogProgress frag = new DialogProgress();
		frag.setCallBack(null);

		frag.setTitulo(titulo);
		frag.setTexto(texto);

		final Bundle args = new Bundle();
		frag.saveInstanceState(args);
		frag.setArguments(args);

		return frag;
	}

	@Override
	protected void saveInstanceState(final Bundle args) {
		args.putCharSequence("titulo", this.getTitulo());
		args.putCharSequence("texto", this.getTexto());
	}

	@Override
	protected void restoreInstanceState(final Bundle args) {

		setTitulo(getArguments().getCharSequence("titulo"));
		setTexto(getArguments().getCharSequence("texto"));
	}

	private CharSequence mTexto;

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());

		builder.setTitle(this.getTitulo()).setView(this.getProgressDialog())
				.setCancelable(false);

		final Dialog dialog = builder.create();
		// Cancelling is turned off on both the builder and the dialog, and touches outside are
		// ignored, so only code can close it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// swallow every key so the dialog cannot be dismissed
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(final DialogInterface dialogInterface,
					final int keyCode, final KeyEvent event) {
				return true;
			}
		});

		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		return dialog;
	}

	public CharSequence getTexto() {
		return mTexto;
	}

	/**
	 * Before the view is built, the text is only stored. Afterwards the TextView is also updated
	 * at once, which has to happen on the UI thread.
	 */
	public void setTexto(final CharSequence texto) {
		this.mTexto = texto;
		if (textTexto != null)
			textTexto.setText(texto);

	}

	private LinearLayout mLinearLayout;
	private TextView textTexto;

	/**
	 * Built once: a LinearLayout with its default horizontal orientation puts the spinner to the
	 * left of the text.
	 */
	private View getProgressDialog() {
		if (mLinearLayout == null) {
			mLinearLayout = new LinearLayout(this.getActivity());
			mLinearLayout.setBackgroundColor(this.getResources().getColor(
					android.R.color.white));
			mLinearLayout.setPadding(10, 10, 10, 10);
			mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);

			final ProgressBar progressBar = new ProgressBar(this.getActivity(),
					null, android.R.attr.progressBarStyle);

			textTexto = new TextView(this.getActivity(), null,
					android.R.attr.textAppearanceLarge);
			textTexto.setText(this.getTexto());

			mLinearLayout.addView(progressBar);
			mLinearLayout.addView(textTexto);

		}
		return mLinearLayout;
	}

	/**
	 * No input, so nothing is copied back.
	 */
	@Override
	protected void beforeCallBack(final int which) {

	}

}
