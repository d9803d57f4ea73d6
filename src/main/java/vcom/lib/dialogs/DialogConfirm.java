package vcom.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Confirmation dialog with up to three buttons; a button whose label is empty is not added to the
 * dialog.
 */
public class DialogConfirm extends DialogGeral {

	private CharSequence mTexto;
	private CharSequence mPositiveButton;
	private CharSequence mNegativeButton;
	private CharSequence mNeutralButton;

	/**
	 * Cria um novo dialog<br>
	 * 
	 * @param titulo Titulo do dialog
	 * @param texto Conteudo da mensagem
	 * @param positiveButton Nome do botão positivo, se vazio não existe 
	 * @param negativeButton Nome do botão negativo, se vazio não existe
	 * @param neutralButton Nome do botão neutro, se vazio não existe
	 * @return Objeto do tipo DialogGeral
	 */
	public static DialogConfirm newInstance(CharSequence titulo, CharSequence texto,
			CharSequence positiveButton, CharSequence negativeButton,
			CharSequence neutralButton) {
		// Cria um novo dialog e passa os parametros recibidos
		DialogConfirm frag = new DialogConfirm();
		// The callback is a static field in DialogGeral, so clearing it here also clears the
		// listener for every other open dialog.
		frag.setCallBack(null);
		frag.setTitulo(titulo);
		frag.setTexto(texto);
		frag.setPositiveButton(positiveButton);
		frag.setNegativeButton(negativeButton);
		frag.setNeutralButton(neutralButton);
		// Salva os valores na linha de argumentos
		Bundle args = new Bundle();
		// The fields are copied into the arguments Bundle so that onCreate can restore them
		// through restoreInstanceState after the fragment is recreated.
		frag.saveInstanceState(args);
		frag.setArguments(args);
		// Retorna o objeto criado
		return frag;
	}

	public static DialogConfirm newInstance_YES_NO(CharSequence titulo, CharSequence texto) {
		// An empty neutral label means the neutral button is left out, because onCreateDialog
		// checks the length of each label.
		return newInstance(titulo, texto, "Sim", "Não", "");
	}

	public static DialogConfirm newInstance_YES_NO_CANCEL(CharSequence titulo, CharSequence texto) {
		return newInstance(titulo, texto, "Sim", "Não", "Cancelar");
	}

	public static DialogConfirm newInstance_OK(CharSequence titulo, CharSequence texto) {
		// Only the positive button appears; the negative and neutral labels are empty.
		return newInstance(titulo, texto, "OK", "", "");
	}

	public static DialogConfirm newInstance_OK_CANCEL(CharSequence titulo, CharSequence texto) {
		return newInstance(titulo, texto, "OK", "Cancelar", "");
	}

	@Override
	protected void beforeCallBack(int which) {
	}

	@Override
	protected void saveInstanceState(Bundle state) {
		state.putCharSequence("titulo", getTitulo());
		state.putCharSequence("texto", getTexto());
		state.putCharSequence("positiveButton", getPositiveButton());
		state.putCharSequence("negativeButton", getNegativeButton());
		state.putCharSequence("neutralButton", getNeutralButton());
	}

	/**
	 * The title and text are read from getArguments(), while the button labels are read from
	 * state. DialogGeral passes getArguments() as state, so all five values come from the same
	 * Bundle.
	 */
	@Override
	protected void restoreInstanceState(Bundle state) {
		// Recupera argumentos salvos
		setTitulo(getArguments().getCharSequence("titulo"));
		setTexto(getArguments().getCharSequence("texto"));
		setPositiveButton(state.getCharSequence("positiveButton"));
		setNegativeButton(state.getCharSequence("negativeButton"));
		setNeutralButton(state.getCharSequence("neutralButton"));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Cria um builder
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getTitulo());
		builder.setMessage(getTexto());
		builder.setCancelable(true);

		// A null label would throw here, so callers must pass "" rather than null to omit a
		// button.
		if (getPositiveButton().length() > 0) {
			builder.setPositiveButton(getPositiveButton(), this);
		}
		// Buttons are added in the order positive, neutral, negative. The builder places each one
		// in its fixed slot whatever the order of these calls.
		if (getNeutralButton().length() > 0) {
			builder.setNeutralButton(getNeutralButton(), this);
		}
		if (getNegativeButton().length() > 0) {
			builder.setNegativeButton(getNegativeButton(), this);
		}
		// Cria e retorna o dialogo do AlertDialog
		Dialog dialog = builder.create();
		// SET SOFT INPUT
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return dialog;
	}

	/**
	 * @return the mTexto
	 */
	public CharSequence getTexto() {
		return mTexto;
	}

	/**
	 * @param texto
	 *            the mTexto to set
	 */
	public void setTexto(CharSequence texto) {
		this.mTexto = texto;
	}

	/**
	 * @return the mPositiveButton
	 */
	public CharSequence getPositiveButton() {
		return mPositiveButton;
	}

	/**
	 * @param positiveButton
	 *            the mPositiveButton to set
	 */
	public void setPositiveButton(CharSequence positiveButton) {
		this.mPositiveButton = positiveButton;
	}

	/**
	 * @return the mNegativeButton
	 */
	public CharSequence getNegativeButton() {
		return mNegativeButton;
	}

	/**
	 * @param negativeButton
	 *            the mNegativeButton to set
	 */
	public void setNegativeButton(CharSequence negativeButton) {
		this.mNegativeButton = negativeButton;
	}

	public CharSequence getNeutralButton() {
		return mNeutralButton;
	}

	public void setNeutralButton(CharSequence neutralButton) {
		this.mNeutralButton = neutralButton;
	}

}
