/*
 * Builds an AlertDialog with a title, a message and up to three buttons, created through
 * newInstance or its yes/no, OK and cancel shortcuts. The factory stores every field in the
 * arguments bundle, DialogGeral.onCreate reads them back through restoreInstanceState, and
 * onCreateDialog turns them into the dialog. Each button press goes to DialogGeral.onClick with
 * the button constant as which.
 */
package br.com.brilaren.instalador;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

public class DialogConfirm extends DialogGeral
{
	private CharSequence mTexto;

	private CharSequence mPositiveButton;
	private CharSequence mNegativeButton;
	private CharSequence mNeutralButton;

	public static DialogConfirm newInstance(CharSequence titulo, CharSequence texto,
											CharSequence positiveButton,
											CharSequence negativeButton,
											CharSequence neutralButton)
	{
		DialogConfirm dialog = new DialogConfirm();
		// The callback is static in DialogGeral, so this clears the listener of every dialog; the
		// caller has to call setCallBack after newInstance.
		dialog.setCallBack(null);
		dialog.setTitulo(titulo);
		dialog.setTexto(texto);
		dialog.setPositiveButton(positiveButton);
		dialog.setNegativeButton(negativeButton);
		dialog.setNeutralButton(neutralButton);

		Bundle args = new Bundle();
		// Filling the arguments here is required: DialogGeral.onCreate restores from
		// getArguments() and would get no values otherwise.
		dialog.saveInstanceState(args);
		dialog.setArguments(args);
		return dialog;
	}

	public static DialogConfirm newInstance_YES_NO(CharSequence titulo, CharSequence texto)
	{
		// An empty label hides that button, so this gives only Sim and Não.
		return newInstance(titulo, texto, "Sim", "Não", "");
	}

	public static DialogConfirm newInstance_YES_NO_CANCEL(CharSequence titulo, CharSequence texto)
	{
		return newInstance(titulo, texto, "Sim", "Não", "Cancelar");
	}

	public static DialogConfirm newInstance_OK(CharSequence titulo, CharSequence texto)
	{
		return newInstance(titulo, texto, "OK", "", "");
	}

	public static DialogConfirm newInstance_OK_CANCEL(CharSequence titulo, CharSequence texto)
	{
		return newInstance(titulo, texto, "OK", "Cancelar", "");
	}

	@Override
	protected void saveInstanceState(Bundle outState)
	{
		outState.putCharSequence("titulo", getTitulo());
		outState.putCharSequence("texto", getTexto());

		outState.putCharSequence("positiveButton", getPositiveButton());
		outState.putCharSequence("negativeButton", getNegativeButton());
		outState.putCharSequence("neutralButton", getNeutralButton());
	}
	
	@Override
	protected void restoreInstanceState(Bundle savedInstanceState)
	{
		// Called from DialogGeral.onCreate with getArguments() as the parameter, so both kinds of
		// lookup read the same bundle.
		setTitulo(getArguments().getCharSequence("titulo"));
		setTexto(getArguments().getCharSequence("texto"));

		setPositiveButton(savedInstanceState.getCharSequence("positiveButton"));
		setNegativeButton(savedInstanceState.getCharSequence("negativeButton"));
		setNeutralButton(savedInstanceState.getCharSequence("neutralButton"));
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
		builder.setMessage(getTexto());
        builder.setCancelable(true);

		// Labels must be non-null, since length() is called on each; an empty label, as
		// newInstance_OK passes for negative and neutral, leaves that button out.
		if (getPositiveButton().length() > 0)
			builder.setPositiveButton(getPositiveButton(), this);
		if (getNeutralButton().length() > 0)
			builder.setNeutralButton(getNeutralButton(), this);
		if (getNegativeButton().length() > 0)
			builder.setNegativeButton(getNegativeButton(), this);

        Dialog dialog = builder.create();
        // Keeps the soft keyboard hidden, as the dialog has no input field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return dialog;
	}


	public CharSequence getTexto()
	{
		return mTexto;
	}

	public void setTexto(CharSequence texto)
	{
		this.mTexto = texto;
	}

	public CharSequence getPositiveButton()
	{
		return mPositiveButton;
	}

	public void setPositiveButton(CharSequence positiveButton)
	{
		this.mPositiveButton = positiveButton;
	}

	public CharSequence getNegativeButton()
	{
		return mNegativeButton;
	}

	public void setNegativeButton(CharSequence negativeButton)
	{
		this.mNegativeButton = negativeButton;
	}

	public CharSequence getNeutralButton()
	{
		return mNeutralButton;
	}

	public void setNeutralButton(CharSequence neutralButton)
	{
		this.mNeutralButton = neutralButton;
	}

}
