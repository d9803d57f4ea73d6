/*
 * Lets the user pick a date in an AlertDialog holding a DatePicker and reports it through the
 * callback shared by DialogGeral. The date lives in mData. It goes into the fragment arguments at
 * creation and on each save, and is read back from them in onCreate. It is refreshed from the
 * picker right before the callback runs, so the listener reads the chosen date with getData.
 */
package vcom.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.DatePicker;

import java.util.Calendar;

import vcom.lib.utils.Utils;

/**
 * 
 * Dialog para seleção de data<br>
 * 
 */
public class DialogDate extends DialogGeral {

	private Calendar mData = Utils.getToday();

	public static DialogDate newInstance(CharSequence titulo, Calendar data) {
		// Cria um novo dialog e passa os parametros recibidos
		DialogDate frag = new DialogDate();
		// Clears the callback, which is static and so shared by every DialogGeral; set it after
		// newInstance returns.
		frag.setCallBack(null);
		frag.setTitulo(titulo);
		// Copies only the instant into the fragment's own calendar, so later picker edits never
		// change the caller's Calendar.
		frag.getData().setTimeInMillis(data.getTimeInMillis());
		// Salva os valores na linha de argumentos
		Bundle args = new Bundle();
		frag.saveInstanceState(args);
		frag.setArguments(args);
		// Retorna o objeto criado
		return frag;
	}

	@Override
	protected void beforeCallBack(int which) {
		// Runs for both OK and Cancel, so mData takes the picker's date whichever button is
		// pressed.
		getData().set(Calendar.YEAR, mDatePicker.getYear());
		getData().set(Calendar.MONTH, mDatePicker.getMonth());
		getData().set(Calendar.DATE, mDatePicker.getDayOfMonth());
	}

	@Override
	protected void saveInstanceState(Bundle state) {
		state.putCharSequence("titulo", getTitulo());
		// Once the picker exists it holds the user's edits, so its values win over mData; Calendar
		// and DatePicker both count months from zero.
		if (mDatePicker != null) {
			state.putInt("ano", mDatePicker.getYear());
			state.putInt("mes", mDatePicker.getMonth());
			state.putInt("dia", mDatePicker.getDayOfMonth());
		} else {
			state.putInt("ano", getData().get(Calendar.YEAR));
			state.putInt("mes", getData().get(Calendar.MONTH));
			state.putInt("dia", getData().get(Calendar.DATE));
		}
	}

	@Override
	protected void restoreInstanceState(Bundle state) {
		// Reads the arguments rather than state, matching DialogGeral.onCreate, which passes the
		// arguments in.
		setTitulo(getArguments().getCharSequence("titulo"));
		getData().set(Calendar.YEAR, getArguments().getInt("ano"));
		getData().set(Calendar.MONTH, getArguments().getInt("mes"));
		getData().set(Calendar.DATE, getArguments().getInt("dia"));
	}

	private DatePicker mDatePicker;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Cria e retorna o dialogo do AlertDialog
		Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle(getTitulo())
				.setView(getDatePicker()).setCancelable(true)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, this).create();
		// Insere a data
		mDatePicker.updateDate(getData().get(Calendar.YEAR),
				getData().get(Calendar.MONTH), getData().get(Calendar.DATE));
		// SET SOFT INPUT
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return dialog;
	}

	/**
	 * @return the mData
	 */
	public Calendar getData() {
		return mData;
	}

	/**
	 * @param mData
	 *            the mData to set
	 */
	public void setData(Calendar mData) {
		this.mData = mData;
	}

	/**
	 * @return the mDatePicker
	 */
	private DatePicker getDatePicker() {
		if (mDatePicker == null) {
			mDatePicker = new DatePicker(getActivity());
			mDatePicker.updateDate(getData().get(Calendar.YEAR),
					getData().get(Calendar.MONTH), getData().get(Calendar.DATE));
		}
		return mDatePicker;
	}

}
