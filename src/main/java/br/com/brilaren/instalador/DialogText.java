/*
 * Asks for one line of text with OK and Cancel, in plain, password or phone mode chosen by the
 * factory. The EditText is built lazily in getEditText; on any button, beforeCallBack copies its
 * text into mTexto so the listener reads it with getTexto(). saveInstanceState stores the live
 * text, so typing survives recreation.
 */
package br.com.brilaren.instalador;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;

public class DialogText extends DialogGeral
{
	private boolean mPassword = false;
	private boolean mPhone = false;
	private CharSequence mTexto;
	private EditText mEditText;
	private int mTamanho;
	
	private static DialogText _new(CharSequence titulo, CharSequence texto, boolean password, boolean phone)
	{
		DialogText dialog = new DialogText();
		
		dialog.setCallBack(null);
		dialog.setTitulo(titulo);
		dialog.setTexto(texto);
		dialog.mPassword = password;
		dialog.mPhone = phone;
		
		Bundle args = new Bundle();
		dialog.saveInstanceState(args);
		dialog.setArguments(args);
		// The length limit is not saved in the bundle, so a recreated dialog has none; setTamanho
		// only applies if called before onCreateDialog builds the field.
		dialog.setTamanho(0);
		return dialog;
	}

	public static DialogText newInstance(CharSequence titulo, CharSequence texto)
	{
		return _new(titulo, texto, false, false);
	}

	public static DialogText newInstancePassword(CharSequence titulo, CharSequence texto)
	{
		return _new(titulo, texto, true, false);
	}

	public static DialogText newInstancePhone(CharSequence titulo, CharSequence texto)
	{
		return _new(titulo, texto, false, true);
	}

	@Override
	protected void saveInstanceState(Bundle outState)
	{
		outState.putCharSequence("titulo", getTitulo());
		outState.putBoolean("Password", mPassword);
		outState.putBoolean("Phone", mPhone);
		// Before the field exists, the initial text is saved instead.
		if (mEditText != null)
		{
			outState.putCharSequence("texto", mEditText.getText());
		}
		else
		{
			outState.putCharSequence("texto", getTexto());
		}
	}
	
	@Override
	protected void restoreInstanceState(Bundle savedInstanceState)
	{
		setTitulo(getArguments().getCharSequence("titulo"));
		setTexto(getArguments().getCharSequence("texto"));
		mPassword = getArguments().getBoolean("Password");
		mPhone = getArguments().getBoolean("Phone");
	}

	@Override
	protected void beforeCallBack(int which)
	{
		// Runs for Cancel as well as OK, so mTexto holds the typed text either way; the listener
		// has to check which.
		setTexto(getEditText().getText());
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        Dialog d = new AlertDialog.Builder(getActivity())
            .setTitle(getTitulo())
            .setView(getEditText())
            .setCancelable(true)
            .setPositiveButton(android.R.string.ok, this)
            .setNegativeButton(android.R.string.cancel, this)
            .create();

		// Selecting the whole initial text means the first key typed replaces it.
		getEditText().setText(mTexto);
        getEditText().requestFocus();
        getEditText().selectAll();

        // Opens the soft keyboard together with the dialog.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return d;
	}
	
	public CharSequence getTexto()
	{
		return mTexto;
	}

	public void setTexto(CharSequence texto)
	{
		this.mTexto = texto;
	}
	
	private EditText getEditText()
	{
		if (mEditText == null)
		{
			mEditText = new EditText(getActivity());
	        mEditText.setSingleLine(true);
			mEditText.setText("");

			// A positive size caps the input: with 4, a fifth character is rejected by the filter;
			// 0 leaves no limit.
			if (getTamanho() > 0)
			{
				InputFilter[] filterArray = new InputFilter[1];
				filterArray[0] = new InputFilter.LengthFilter(getTamanho());
				mEditText.setFilters(filterArray);
			}

	        if (mPassword)
	        {
	            mEditText.setGravity(Gravity.CENTER);
	            mEditText.setHint("Informe a senha");
	            // Masks the typed characters; the hint appears only while the field is empty.
	            mEditText.setTransformationMethod(new PasswordTransformationMethod());
	        }
	        
	        if (mPhone)
	        {
	        	mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
	        }
		}
		return mEditText;
	}


	public int getTamanho()
	{
		return mTamanho;
	}

	public void setTamanho(int tamanho)
	{
		this.mTamanho = tamanho;
	}


}
