/*
 * Asks for a whole number in a single-line numeric EditText inside an OK/Cancel AlertDialog, with
 * the soft keyboard shown. On the callback the text is reduced to digits and parsed into mNumero.
 * Title and number travel through the arguments bundle.
 */
package vcom.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;

public class DialogNumberInt extends DialogGeral {

	public static DialogNumberInt newInstance(final CharSequence titulo,
			final int numero) {
		final DialogNumberInt frag = new DialogNumberInt();
		frag.setCallBack(null);

		frag.setTitulo(titulo);
		frag.setNumero(numero);

		final Bundle args = new Bundle();
		frag.saveInstanceState(args);
		frag.setArguments(args);

		return frag;
	}

	@Override
	protected void saveInstanceState(final Bundle args) {
		args.putCharSequence("titulo", this.getTitulo());
		// While the edit text exists, the text being typed is stored as a CharSequence under
		// "numero"; before that, the int is stored.
		if (mEditText != null)
			args.putCharSequence("numero", mEditText.getText());
		else
			args.putInt("numero", this.getNumero());
	}

	@Override
	protected void restoreInstanceState(final Bundle args) {
		setTitulo(getArguments().getCharSequence("titulo"));
		setNumero(getArguments().getInt("numero", 0));
	}

	private int mNumero;
	private EditText mEditText;

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		final Dialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(this.getTitulo()).setView(getEditText())
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, this).create();

		// The value is selected right after, so typing replaces it.
		getEditText().setText(String.valueOf(this.mNumero));

		getEditText().requestFocus();
		getEditText().selectAll();

		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		return dialog;
	}

	public int getNumero() {
		return mNumero;
	}

	public void setNumero(final int numero) {
		this.mNumero = numero;
	}

	private EditText getEditText() {
		if (mEditText == null) {
			mEditText = new EditText(this.getActivity());
			mEditText.setSingleLine(true);
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			mEditText.setText("");
		}
		return mEditText;
	}

	/**
	 * Every non-digit is dropped, so "-5" gives 5 and "1.5" gives 15, and empty text gives 0.
	 */
	@Override
	protected void beforeCallBack(final int which) {
		String texto_parse = getEditText().getText().toString()
				.replaceAll("[^0123456789]", "");
		if (texto_parse.compareTo("") == 0)
			texto_parse = "0";

		int r = 0;

		// Digit strings past the int range, such as "99999999999", throw and give 0.
		try {
			r = Integer.parseInt(texto_parse);
		} catch (final NumberFormatException e) {
			r = 0;
		}

		this.setNumero(r);

	}

}
