/*
 * Asks for a decimal number in a single-line EditText inside an OK/Cancel AlertDialog, with the
 * soft keyboard shown. The starting value is formatted with the minimum and maximum decimal places
 * before display. On the callback the typed text is cleaned, parsed and rounded to mMaxCasas.
 * Title, number and decimal limits travel through the arguments bundle.
 */
package vcom.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;

import vcom.lib.utils.Utils;

public class DialogNumberFloat extends DialogGeral {

	public static DialogNumberFloat newInstance(final CharSequence titulo,
			final float numero, final int minCasas, final int maxCasas) {
		final DialogNumberFloat frag = new DialogNumberFloat();
		frag.setCallBack(null);

		frag.setTitulo(titulo);
		frag.setNumero(numero);
		frag.setMinCasas(minCasas);
		frag.setMaxCasas(maxCasas);

		final Bundle args = new Bundle();
		frag.saveInstanceState(args);
		frag.setArguments(args);

		return frag;
	}

	/**
	 * Defaults to exactly two decimal places.
	 */
	public static DialogNumberFloat newInstance(final CharSequence titulo,
			final float numero) {
		return newInstance(titulo, numero, 2, 2);
	}

	@Override
	protected void saveInstanceState(final Bundle args) {
		args.putCharSequence("titulo", this.getTitulo());
		args.putInt("mincasas", this.getMinCasas());
		args.putInt("maxcasas", this.getMaxCasas());

		// While the edit text exists, the text being typed is stored under "numero" as a
		// CharSequence; before that, the float is stored.
		if (mEditText != null)
			args.putCharSequence("numero", mEditText.getText());
		else
			args.putFloat("numero", this.getNumero());
	}

	@Override
	protected void restoreInstanceState(final Bundle args) {
		setTitulo(getArguments().getCharSequence("titulo"));
		// Missing keys fall back to 0 and to two decimal places.
		setNumero(getArguments().getFloat("numero", 0F));
		setMinCasas(getArguments().getInt("mincasas", 2));
		setMaxCasas(getArguments().getInt("maxcasas", 2));
	}

	private float mNumero;
	private int mMinCasas, mMaxCasas;
	private EditText mEditText;

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		final Dialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(this.getTitulo()).setView(getEditText())
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, this).create();

		// Every '.' is removed from the formatted text before it is shown.
		getEditText().setText(
				Utils.formatFloat(this.mNumero, mMinCasas, mMaxCasas).replace(
						".", ""));

		// With the whole value selected, the first keystroke replaces it.
		getEditText().requestFocus();
		getEditText().selectAll();

		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		return dialog;
	}

	public float getNumero() {
		return mNumero;
	}

	public void setNumero(final float numero) {
		this.mNumero = numero;
	}

	public int getMinCasas() {
		return mMinCasas;
	}

	public void setMinCasas(final int minCasas) {
		this.mMinCasas = minCasas;
	}

	public int getMaxCasas() {
		return mMaxCasas;
	}

	public void setMaxCasas(final int maxCasas) {
		this.mMaxCasas = maxCasas;
	}

	/**
	 * Built once and reused, with a numeric keyboard that also offers a decimal key.
	 */
	private EditText getEditText() {
		if (mEditText == null) {
			mEditText = new EditText(this.getActivity());
			mEditText.setSingleLine(true);

			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);

			mEditText.setText("");
		}
		return mEditText;
	}

	@Override
	protected void beforeCallBack(final int which) {
		final String texto = getEditText().getText().toString();

		// Only digits, '.' and ',' are kept, and a comma becomes the point that Float.parseFloat
		// reads whatever the locale; "R$ 12,5" gives "12.5".
		String texto_parse = texto.replaceAll("[^0123456789.,]", "").replace(
				",", ".");
		// An empty result becomes "0" so parsing gives 0 instead of throwing.
		if (texto_parse.compareTo("") == 0)
			texto_parse = "0";

		float r = 0;

		// Text that still does not parse, such as "1.2.3" or ".", falls back to 0.
		try {
			r = Utils.arredondar(Float.parseFloat(texto_parse), mMaxCasas);
		} catch (final NumberFormatException e) {
			r = 0;
		}

		this.setNumero(r);
	}

}
