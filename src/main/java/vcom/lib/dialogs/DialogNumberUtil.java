/*
 * Runs the calculator keypad for a number dialog. It builds the key grid as a ListAdapter, applies
 * each pressed key to the typed text, a pending operator and a running operand, and sends the
 * display text to a DialogNumberUtilEventos listener after every change. init seeds the state from
 * a starting number. The value callers read back through getResultado changes only on init, on "="
 * and on C. Numbers are kept in text with a comma as decimal separator and converted to and from
 * double by valor and formata.
 */
package vcom.lib.dialogs;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;

/**
 * Calculator keypad behind DialogNumber: keeps the typed input, the pending operation and the
 * result, and reports the display text through DialogNumberUtilEventos.
 */
public class DialogNumberUtil {

	/**
	 * text is the button label and, for digits and the comma, the text appended to the input; tipo
	 * picks both the button background and the branch in ProcessKeypadInput.
	 */
	public enum KeypadButton {
		ZERO("0", Tipo.NUMERO),
		ONE("1", Tipo.NUMERO),
		TWO("2", Tipo.NUMERO),
		THREE("3", Tipo.NUMERO),
		FOUR("4", Tipo.NUMERO),
		FIVE("5", Tipo.NUMERO),
		SIX("6", Tipo.NUMERO),
		SEVEN("7", Tipo.NUMERO),
		EIGHT("8", Tipo.NUMERO),
		NINE("9", Tipo.NUMERO),
		/**
		 * The comma counts as part of a number; valor swaps it for a dot before parsing, and
		 * formata swaps dots back.
		 */
		DECIMAL_SEP(",", Tipo.NUMERO),
		DIV("/", Tipo.OPERADOR),
		MULTIPLY("*", Tipo.OPERADOR),
		MINUS("-", Tipo.OPERADOR),
		PLUS("+", Tipo.OPERADOR),
		CALCULATE("=", Tipo.OUTRO),
		C("C", Tipo.LIMPADOR),
		BACKSPACE("<-", Tipo.LIMPADOR);

		private final String text;
		private final Tipo tipo;

		KeypadButton(String text, Tipo tipo) {
			this.text = text;
			this.tipo = tipo;
		}

		public String getText() {
			return text;
		}
	}

	private enum Tipo {
		NUMERO, OPERADOR, LIMPADOR, OUTRO
	}

	public interface DialogNumberUtilEventos {
		void setInput(CharSequence text);

		void setStack(CharSequence text);

		void setMemory(CharSequence text);
	}

	/**
	 * Four rows of four keys read row by row. Neither grid holds C or BACKSPACE, so those keys
	 * reach ProcessKeypadInput only through direct calls.
	 */
	private static final KeypadButton[] TECLAS_RETRATO = {
		KeypadButton.SEVEN, KeypadButton.EIGHT, KeypadButton.NINE, KeypadButton.DIV,
		KeypadButton.FOUR, KeypadButton.FIVE, KeypadButton.SIX, KeypadButton.MULTIPLY,
		KeypadButton.ONE, KeypadButton.TWO, KeypadButton.THREE, KeypadButton.MINUS,
		KeypadButton.ZERO, KeypadButton.DECIMAL_SEP, KeypadButton.CALCULATE, KeypadButton.PLUS };

	/**
	 * The same sixteen keys in another order; the grid's column count decides how they line up.
	 */
	private static final KeypadButton[] TECLAS_PAISAGEM = {
		KeypadButton.SEVEN, KeypadButton.EIGHT, KeypadButton.NINE, KeypadButton.FOUR, KeypadButton.FIVE, KeypadButton.DIV,
		KeypadButton.SIX, KeypadButton.ONE, KeypadButton.TWO, KeypadButton.THREE, KeypadButton.ZERO, KeypadButton.MULTIPLY,
		KeypadButton.DECIMAL_SEP, KeypadButton.CALCULATE, KeypadButton.PLUS, KeypadButton.MINUS };

	private DialogNumberUtilEventos eventos;
	/**
	 * Text as shown on screen, with a comma for decimals; "0" stands for an empty entry.
	 */
	private String input = "0";
	/**
	 * Left operand, and the running total once calcula has folded a right operand into it.
	 */
	private double operando;
	/**
	 * Operator waiting for its right operand; null when none is pending, which also hides the
	 * stack line.
	 */
	private KeypadButton operacao;
	/**
	 * True right after an operator, "=", C or init: the next digit replaces the input, and
	 * backspace is ignored.
	 */
	private boolean novoNumero = true;
	/**
	 * Only init, "=" and C change this, so keys typed after the last "=" do not affect
	 * getResultado.
	 */
	private float resultado;
	private int size;

	public void init(float numero, int size) {
		this.size = size;
		resultado = numero;
		operacao = null;
		operando = 0;
		novoNumero = true;
		// The float goes through its decimal string so that 0.1f becomes 0.1 rather than the
		// widened 0.10000000149011612.
		input = formata(Double.parseDouble(String.valueOf(numero)));
		mostra();
	}

	public void setEventos(DialogNumberUtilEventos eventos) {
		this.eventos = eventos;
	}

	public float getResultado() {
		return resultado;
	}

	public ListAdapter getKeypadAdapter(final Context context, int orientation) {
		// Orientation 0 selects the portrait grid; any other value selects the landscape one.
		final KeypadButton[] teclas = orientation == 0 ? TECLAS_RETRATO : TECLAS_PAISAGEM;
		return new BaseAdapter() {

			@Override
			public int getCount() {
				return teclas.length;
			}

			@Override
			public Object getItem(int position) {
				return teclas[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final KeypadButton tecla = teclas[position];
				// A new Button is built for every call; convertView is not reused.
				Button button = new Button(context);
				button.setTag(tecla);
				button.setText(tecla.getText());
				// With size 500 the label is 20 px (500 / 25); a size of 0 or less keeps the
				// default text size.
				if (size > 0)
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 25f);
				button.setBackgroundResource(getSelector(tecla));
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ProcessKeypadInput(tecla);
					}
				});
				return button;
			}
		};
	}

	private int getSelector(KeypadButton tecla) {
		switch (tecla.tipo) {
		case NUMERO:
			return DialogGeral.resources.CALCULADORA_LAYOUT_Selector_Numeros;
		case OPERADOR:
			return DialogGeral.resources.CALCULADORA_LAYOUT_Selector_Operadores;
		case LIMPADOR:
			return DialogGeral.resources.CALCULADORA_LAYOUT_Selector_Limpadores;
		default:
			return DialogGeral.resources.CALCULADORA_LAYOUT_Selector_Outros;
		}
	}

	/**
	 * Example: starting from "0", pressing 5, +, 3, = gives input "5", then operando 5 with PLUS
	 * pending, then input "3", then calcula makes 8, so input becomes "8" and resultado becomes 8.
	 */
	public void ProcessKeypadInput(KeypadButton tecla) {
		switch (tecla.tipo) {
		case NUMERO:
			if (novoNumero)
				input = tecla == KeypadButton.DECIMAL_SEP ? "0" : "";
			novoNumero = false;
			if (tecla != KeypadButton.DECIMAL_SEP)
				input = input.equals("0") ? tecla.getText() : input + tecla.getText();
			else if (!input.contains(KeypadButton.DECIMAL_SEP.getText()))
				input += tecla.getText();
			break;
		case OPERADOR:
			// Chains operations: 2 + 3 + folds to 5 before the new PLUS is stored. Pressing two
			// operators in a row only swaps the operator, because novoNumero is already true.
			if (operacao != null && !novoNumero)
				calcula();
			operando = valor(input);
			operacao = tecla;
			novoNumero = true;
			break;
		case LIMPADOR:
			// C clears the input, the pending operator and resultado but leaves operando as it is;
			// that is harmless because operando is overwritten before its next use.
			if (tecla == KeypadButton.C) {
				input = "0";
				operacao = null;
				resultado = 0;
				novoNumero = true;
			} else if (!novoNumero) {
				// Backspace on a single character falls back to "0", so "7" becomes "0" and "12"
				// becomes "1".
				input = input.length() > 1 ? input.substring(0, input.length() - 1) : "0";
			}
			break;
		default:
			if (operacao != null)
				calcula();
			// resultado is cast to float here, so a long double result is rounded to float
			// precision.
			resultado = (float) valor(input);
			operacao = null;
			novoNumero = true;
			break;
		}
		mostra();
	}

	/**
	 * The default branch handles DIV. Dividing by zero gives Infinity or NaN, which formata writes
	 * out in full and valor can parse back.
	 */
	private void calcula() {
		double atual = valor(input);
		switch (operacao) {
		case PLUS:
			operando += atual;
			break;
		case MINUS:
			operando -= atual;
			break;
		case MULTIPLY:
			operando *= atual;
			break;
		default:
			operando /= atual;
			break;
		}
		input = formata(operando);
		operacao = null;
	}

	private void mostra() {
		if (eventos == null)
			return;
		eventos.setInput(input);
		// The stack line shows the left operand and the operator, for example "5 +", and stays
		// empty while no operator is pending.
		eventos.setStack(operacao == null ? "" : formata(operando) + " " + operacao.getText());
	}

	private static double valor(String texto) {
		return Double.parseDouble(texto.replace(KeypadButton.DECIMAL_SEP.getText(), "."));
	}

	private static String formata(double numero) {
		// Whole finite values print without decimals (3.0 gives "3"); other values use Double's
		// text with the dot turned into a comma (2.5 gives "2,5").
		String texto = numero == Math.rint(numero) && !Double.isInfinite(numero) ? String.valueOf((long) numero) : String.valueOf(numero);
		return texto.replace(".", KeypadButton.DECIMAL_SEP.getText());
	}
}
