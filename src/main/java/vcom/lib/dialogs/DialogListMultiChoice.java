package vcom.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;

public class DialogListMultiChoice extends DialogGeral implements
		DialogInterface.OnMultiChoiceClickListener {

	/**
	 * These arrays are static, so only the most recently created instance's items are shown. They
	 * are not saved to the Bundle and are lost if the process dies.
	 */
	private static boolean[] mCheckedItems;
	private static CharSequence[] mLista;

	/**
	 * Cria um novo dialog<br>
	 * 
	 * @param titulo
	 *          Titulo do dialog
	 * @param lista
	 *          Itens da lista
	 * @param checkedItems
	 *          Itens marcados da lista
	 * @return Objeto do tipo DialogGeral
	 */
	public static <T> DialogListMultiChoice newInstance(CharSequence titulo,
			CharSequence[] lista, boolean[] checkedItems) {
		// Cria um novo dialog e passa os parametros recibidos
		DialogListMultiChoice frag = new DialogListMultiChoice();
		frag.setCallBack(null);
		frag.setTitulo(titulo);
		mLista = lista;
		mCheckedItems = checkedItems;
		// Salva os valores na linha de argumentos
		Bundle args = new Bundle();
		frag.saveInstanceState(args);
		frag.setArguments(args);
		// Retorna o objeto criado
		return frag;
	}

	@Override
	protected void beforeCallBack(int which) {
	}

	@Override
	protected void saveInstanceState(Bundle state) {
		state.putCharSequence("titulo", getTitulo());
	}

	@Override
	protected void restoreInstanceState(Bundle state) {
		// Recupera argumentos salvos
		setTitulo(getArguments().getCharSequence("titulo"));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Cria um builder
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getTitulo());
		builder.setCancelable(true);
		builder.setPositiveButton("OK", this);
		builder.setNegativeButton("Cancelar", this);
		// The framework toggles entries of mCheckedItems in place, so the caller's array shows the
		// selections after the callback.
		builder.setMultiChoiceItems(mLista, mCheckedItems, this);
		// Cria e retorna o dialogo do AlertDialog
		Dialog dialog = builder.create();
		// SET SOFT INPUT
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		// Every button dismisses the dialog explicitly after the callback has run.
		dialog.dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// A cancel, such as back or an outside touch, is reported to the callback as a
		// negative-button click.
		super.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}

}
