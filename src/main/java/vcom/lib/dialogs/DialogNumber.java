/*
 * Shows a number in a calculator-style dialog that cannot be cancelled and has no builder buttons,
 * with the keypad logic held in a DialogNumberUtil that is static and shared by every
 * DialogNumber. onCreateDialog builds the inflated view through getEditText, sets the keypad
 * grid's column count from the display's shape, and seeds the util with the current number. The
 * util reports its display text back through dialogNumberUtilEventos, which writes it into this
 * dialog's text views. The OK and cancel buttons call the inherited onClick and then close the
 * dialog. beforeCallBack copies the util's result into mNumero.
 */
package vcom.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import vcom.lib.dialogs.DialogNumberUtil.DialogNumberUtilEventos;
import vcom.lib.dialogs.DialogNumberUtil.KeypadButton;

public class DialogNumber extends DialogGeral {

	/**
	 * Title and number go through the setters and then into the arguments bundle through
	 * saveInstanceState, so restoreInstanceState can read the same keys back.
	 */
	public static DialogNumber newInstance(final CharSequence titulo,
			final float numero) {
		final DialogNumber frag = new DialogNumber();
		frag.setCallBack(null);

		frag.setTitulo(titulo);
		frag.setNumero(numero);

		Bundle args = new Bundle();
		frag.saveInstanceState(args);
		frag.setArguments(args);

		return frag;
	}

	@Override
	protected void saveInstanceState(Bundle args) {
		args.putCharSequence("titulo", this.getTitulo());
		args.putFloat("numero", this.getNumero());
	}

	/**
	 * Values come from getArguments(), which is the bundle that newInstance filled, and not from
	 * the args parameter.
	 */
	@Override
	protected void restoreInstanceState(Bundle args) {
		setTitulo(getArguments().getCharSequence("titulo"));
		setNumero(getArguments().getFloat("numero"));
	}

	private float mNumero;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Dialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(this.getTitulo()).setView(getEditText())
				.setCancelable(false).create();

		// The button listeners in getEditText are created while the builder runs, before this
		// dialog exists, so they read the dialog from this field when clicked.
		dialog_Salva = dialog;

		final Display display = ((WindowManager) this.getActivity()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// The longer display side is taken, so a 480 x 800 display gives size = 800.
		int width = display.getWidth(), height = display.getHeight();

		int size = width;
		if (width < height)
			size = height;

		// A display taller than it is wide gets 4 columns, and a square or wider one gets 6, so
		// 480 x 800 gives 4 and 800 x 480 gives 6.
		int coluna = height > width ? 4 : 6;

		// grdButtons is only non-null because getEditText already ran inside the builder call
		// above.
		grdButtons.setNumColumns(coluna);

		_View.setMinimumWidth(200000);

		// The util starts from the current number and gets the longer display side.
		dialogNumberUtil.init(mNumero, size);

		// The on-screen keypad replaces the keyboard.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		return dialog;
	}

	public float getNumero() {
		return mNumero;
	}

	public void setNumero(float numero) {
		this.mNumero = numero;
	}

	private GridView grdButtons;

	private static DialogNumberUtil dialogNumberUtil = new DialogNumberUtil();

	/**
	 * Bridge from the shared util back to this instance's views, so keypad output always lands in
	 * the dialog that registered it.
	 */
	private DialogNumberUtilEventos dialogNumberUtilEventos = new DialogNumberUtilEventos() {

		@Override
		public void setInput(CharSequence text) {
			DialogNumber.this.txtInput.setText(text);
		}

		@Override
		public void setStack(CharSequence txt) {
			txtStack.setText(txt);
		}

		@Override
		public void setMemory(CharSequence text) {
			txtMemory.setText(text);
		}
	};

	private Button btLimpa;
	private Button btVolta;
	private TextView txtInput;
	private Button btOK;
	private Button btCalculate, btCancel;
	private TextView txtStack;
	private TextView txtMemory;
	private Dialog dialog_Salva;
	private View _View;

	/**
	 * Inflates the layout once and wires every view and button, which fills grdButtons and _View.
	 */
	private View getEditText() {

		if (_View == null) {

			_View = LayoutInflater.from(this.getActivity()).inflate(
					resources.CALCULADORA_LAYOUT, null);

			grdButtons = (GridView) _View
					.findViewById(resources.CALCULADORA_LAYOUT_grdButtons);

			this.btLimpa = (Button) _View
					.findViewById(resources.CALCULADORA_LAYOUT_btLimpa);
			this.btVolta = (Button) _View
					.findViewById(resources.CALCULADORA_LAYOUT_btVolta);
			txtStack = (TextView) _View
					.findViewById(resources.CALCULADORA_LAYOUT_txtStack);
			txtInput = (TextView) _View
					.findViewById(resources.CALCULADORA_LAYOUT_txtInput);
			txtMemory = (TextView) _View
					.findViewById(resources.CALCULADORA_LAYOUT_txtMemory);

			btOK = (Button) _View.findViewById(resources.CALCULADORA_LAYOUT_btOK);
			btCalculate = (Button) _View
					.findViewById(resources.CALCULADORA_LAYOUT_btCalculate);
			btCancel = (Button) _View
					.findViewById(resources.CALCULADORA_LAYOUT_btCancel);

			// The memory line stays hidden, although setMemory still writes to it.
			txtMemory.setVisibility(View.GONE);

			dialogNumberUtil.setEventos(dialogNumberUtilEventos);

			// keypad layout: 0 for portrait, 1 otherwise
			int orientation = this.getActivity().getResources()
					.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 0
					: 1;
			grdButtons.setAdapter(dialogNumberUtil.getKeypadAdapter(
					this.getActivity(), orientation));

			btVolta.setTag(KeypadButton.BACKSPACE);
			btVolta.setText(KeypadButton.BACKSPACE.getText());
			btVolta.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogNumberUtil
							.ProcessKeypadInput(KeypadButton.BACKSPACE);

				}
			});

			btLimpa.setTag(KeypadButton.C);
			btLimpa.setText(KeypadButton.C.getText());
			btLimpa.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialogNumberUtil.ProcessKeypadInput(KeypadButton.C);

				}
			});

			// CALCULATE runs first so the util's result includes any pending input before onClick
			// reports the positive button.
			btOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogNumberUtil.ProcessKeypadInput(KeypadButton.CALCULATE);

					DialogNumber.this.onClick(dialog_Salva,
							DialogInterface.BUTTON_POSITIVE);

					// An explicit cancel is needed because the dialog has no builder buttons and
					// cannot be cancelled by the user.
					dialog_Salva.cancel();

				}
			});

			btCalculate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogNumberUtil.ProcessKeypadInput(KeypadButton.CALCULATE);

				}
			});

			// Cancel reports the negative button without running CALCULATE.
			btCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogNumber.this.onClick(dialog_Salva,
							DialogInterface.BUTTON_NEGATIVE);

					dialog_Salva.cancel();

				}
			});

		}

		return _View;
	}

	/**
	 * which is ignored, so the util's result replaces mNumero for either button.
	 */
	@Override
	protected void beforeCallBack(final int which) {

		setNumero(dialogNumberUtil.getResultado());
	}

	@Override
	public void onDestroy() {
		// The shared keypad lets go of this dialog's display events; the next dialog sets its own.
		dialogNumberUtil.setEventos(null);
		super.onDestroy();
	}
}
