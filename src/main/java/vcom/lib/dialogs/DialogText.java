/*
 * Asks for a line of text in an OK/Cancel AlertDialog, in three variants: plain, masked password,
 * or phone input. The mode flags and the text travel through the arguments bundle. On the callback
 * the edit text's contents become mTexto. An optional length limit applies only if it is set
 * before the edit text is first built.
 */
package vcom.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;

public class DialogText extends DialogGeral {

	/**
	 * Shared by the three public factories, which differ only in the password and phone flags.
	 */
	private static DialogText _new(final CharSequence titulo,
			final CharSequence texto, final boolean password, final boolean phone) {
		final DialogText frag = new DialogText();
		frag.setCallBack(null);

		frag.setTitulo(titulo);
		frag.setTexto(texto);
		frag.mPassword = password;
		frag.mPhone = phone;

		final Bundle args = new Bundle();
		frag.saveInstanceState(args);
		frag.setArguments(args);
		// The length limit is reset to 0 after the bundle is written and is never saved, so after
		// a restore there is no limit.
		frag.setTamanho(0);

		return frag;
	}

	public static DialogText newInstance(final CharSequence titulo,
			final CharSequence texto) {
		return _new(titulo, texto, false, false);
	}

	public static DialogText newInstancePassword(final CharSequence titulo,
			final CharSequence texto) {
		return _new(titulo, texto, true, false);
	}

	public static DialogText newInstancePhone(final CharSequence titulo,
			final CharSequence texto) {
		return _new(titulo, texto, false, true);
	}

	private boolean mPassword = false;
	private boolean mPhone = false;

	@Override
	protected void saveInstanceState(final Bundle args) {
		args.putCharSequence("titulo", this.getTitulo());
		args.putBoolean("Password", mPassword);
		args.putBoolean("Phone", mPhone);

		if (mEditText != null)
			args.putCharSequence("texto", mEditText.getText());
		else
			args.putCharSequence("texto", this.getTexto());
	}

	@Override
	protected void restoreInstanceState(final Bundle args) {

		setTitulo(getArguments().getCharSequence("titulo"));
		setTexto(getArguments().getCharSequence("texto"));
		mPassword = getArguments().getBoolean("Password");
		mPhone = getArguments().getBoolean("Phone");
	}

	private CharSequence mTexto;

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		final Dialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(this.getTitulo()).setView(getEditText())
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, this).create();

		// After a restore, mTexto may hold the in-progress text that saveInstanceState stored.
		getEditText().setText(mTexto);

		getEditText().requestFocus();
		getEditText().selectAll();

		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		return dialog;
	}

	public CharSequence getTexto() {
		return mTexto;
	}

	public void setTexto(final CharSequence texto) {
		this.mTexto = texto;
	}

	private int mTamanho;
	private EditText mEditText;

	/**
	 * Built once, so flags and length limit read here take effect only on the first call.
	 */
	private EditText getEditText() {
		if (mEditText == null) {
			mEditText = new EditText(this.getActivity());
			mEditText.setSingleLine(true);
			mEditText.setText("");

			// A positive length caps input, so a length of 10 stops typing at 10 characters; 0
			// means no filter.
			if (this.getTamanho() > 0) {
				final InputFilter[] filterArray = new InputFilter[1];
				filterArray[0] = new InputFilter.LengthFilter(this.getTamanho());
				mEditText.setFilters(filterArray);
			}

			// Password mode centres the text, shows a hint and masks the characters.
			if (mPassword) {
				mEditText.setGravity(Gravity.CENTER);
				mEditText.setHint("Informe a senha");
				mEditText
						.setTransformationMethod(new PasswordTransformationMethod());

			}

			if (mPhone)
				mEditText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_CLASS_PHONE);

		}
		return mEditText;
	}

	@Override
	protected void beforeCallBack(final int which) {
		// Runs for either button, so mTexto takes whatever is in the field.
		this.setTexto(getEditText().getText());
	}

	public int getTamanho() {
		return mTamanho;
	}

	public void setTamanho(final int tamanho) {
		this.mTamanho = tamanho;
	}

}
