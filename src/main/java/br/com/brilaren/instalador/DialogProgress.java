/*
 * Shows a title above a spinner and a message that the user cannot dismiss; GeralAsyncTask shows
 * it before background work and removes it by tag afterwards. setTexto changes the message while
 * it is shown, through the TextView that getProgressDialog builds.
 */
package br.com.brilaren.instalador;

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

public class DialogProgress extends DialogGeral
{
	private CharSequence mTexto;

	private TextView textTexto;
	private LinearLayout mLinearLayout;
	
	public static DialogProgress newInstance(CharSequence titulo, CharSequence texto)
	{
		DialogProgress dialog = new DialogProgress();
		dialog.setCallBack(null);
		dialog.setTitulo(titulo);
		dialog.setTexto(texto);
		
		Bundle args = new Bundle();
		dialog.saveInstanceState(args);
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	protected void saveInstanceState(Bundle outState)
	{
		outState.putCharSequence("titulo", getTitulo());
		outState.putCharSequence("texto", getTexto());
	}
	
	@Override
	protected void restoreInstanceState(Bundle savedInstanceState)
	{
		setTitulo(getArguments().getCharSequence("titulo"));
		// The last message set, not the first one, comes back after recreation, because
		// DialogGeral.onSaveInstanceState writes the current mTexto into the arguments.
		setTexto(getArguments().getCharSequence("texto"));
	}
	
	@Override
	protected void beforeCallBack(int which)
	{
	}

	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getTitulo());
		builder.setView(getProgressDialog());

		builder.setCancelable(false);

        Dialog dialog = builder.create();
        
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new Dialog.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Consumes every key, back included, so only code can close the dialog.
				return true;
			}
		});
        
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
	}
	
	public CharSequence getTexto()
	{
		return mTexto;
	}

	public void setTexto(CharSequence texto)
	{
		this.mTexto = texto;
		// The view exists only after onCreateDialog; before that only the field changes and
		// getProgressDialog applies it later. The call touches a view, so it must run on the UI
		// thread, which GeralAsyncTask.setMessage arranges by posting to its handler.
		if (textTexto != null)
			textTexto.setText(mTexto);
	}
	
	private View getProgressDialog()
	{
		// Built once per fragment instance and reused on later calls, with the text current at
		// build time.
		if (mLinearLayout == null)
		{
			mLinearLayout = new LinearLayout(getActivity());
			mLinearLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
			mLinearLayout.setPadding(10, 10, 10, 10);
			mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
	
			ProgressBar progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
	
			textTexto = new TextView(getActivity(), null, android.R.attr.textAppearanceLarge);
			textTexto.setText(getTexto());
	
			mLinearLayout.addView(progressBar);
			mLinearLayout.addView(textTexto);
		}
		
		return mLinearLayout;
	}

}
