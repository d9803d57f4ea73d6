package vcom.lib.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

/**
 * 
 * Define as interfaces para fazer a chama do CallBack Trata os resultados dos
 * eventos OnClick dos botoes dos dialog<br>
 * 
 */

public abstract class DialogGeral extends DialogFragment implements
		android.content.DialogInterface.OnClickListener {

	/**
	 * Título do dialog
	 */
	private CharSequence mTitulo;

	/**
	 * Impede que CallBack seja serializado
	 */
	private static DialogGeralInterface.OnClickListener callBack;

	/**
	 * Layout and view ids are supplied by the host app through carregaResources. They must be
	 * loaded before showing the calculator or counter-password dialogs, because they stay 0 until
	 * then.
	 */
	public static class resources {

		//
		// Layout do dialog
		//
		protected static int CALCULADORA_LAYOUT;
		protected static int CALCULADORA_LAYOUT_grdButtons;
		protected static int CALCULADORA_LAYOUT_btLimpa;
		protected static int CALCULADORA_LAYOUT_btVolta;
		protected static int CALCULADORA_LAYOUT_txtStack;
		protected static int CALCULADORA_LAYOUT_txtInput;
		protected static int CALCULADORA_LAYOUT_txtMemory;
		protected static int CALCULADORA_LAYOUT_btOK;
		protected static int CALCULADORA_LAYOUT_btCalculate;
		protected static int CALCULADORA_LAYOUT_btCancel;
		protected static int CALCULADORA_LAYOUT_Selector_Numeros;
		protected static int CALCULADORA_LAYOUT_Selector_Operadores;
		protected static int CALCULADORA_LAYOUT_Selector_Limpadores;
		protected static int CALCULADORA_LAYOUT_Selector_Outros;
		protected static int CONTRA_SENHA_LAYOUT;
		protected static int CONTRA_SENHA_LAYOUT_txtSenha;
		protected static int CONTRA_SENHA_LAYOUT_edContraSenha;

		/**
		 * Mapeia os resources enviados pela aplicação
		 * 
		 */
		public static void carregaResources(int CALCULADORA_LAYOUT,
				int CALCULADORA_LAYOUT_grdButtons, int CALCULADORA_LAYOUT_btLimpa,
				int CALCULADORA_LAYOUT_btVolta, int CALCULADORA_LAYOUT_txtStack,
				int CALCULADORA_LAYOUT_txtInput,
				int CALCULADORA_LAYOUT_txtMemory, int CALCULADORA_LAYOUT_btOK,
				int CALCULADORA_LAYOUT_btCalculate,
				int CALCULADORA_LAYOUT_btCancel,
				int CALCULADORA_LAYOUT_Selector_Numeros,
				int CALCULADORA_LAYOUT_Selector_Operadores,
				int CALCULADORA_LAYOUT_Selector_Limpadores,
				int CALCULADORA_LAYOUT_Selector_Outros,
				int CONTRA_SENHA_LAYOUT, int CONTRA_SENHA_LAYOUT_txtSenha,
				int CONTRA_SENHA_LAYOUT_edContraSenha) {
			DialogGeral.resources.CALCULADORA_LAYOUT = CALCULADORA_LAYOUT;
			DialogGeral.resources.CALCULADORA_LAYOUT_grdButtons = CALCULADORA_LAYOUT_grdButtons;
			DialogGeral.resources.CALCULADORA_LAYOUT_btLimpa = CALCULADORA_LAYOUT_btLimpa;
			DialogGeral.resources.CALCULADORA_LAYOUT_btVolta = CALCULADORA_LAYOUT_btVolta;
			DialogGeral.resources.CALCULADORA_LAYOUT_txtStack = CALCULADORA_LAYOUT_txtStack;
			DialogGeral.resources.CALCULADORA_LAYOUT_txtInput = CALCULADORA_LAYOUT_txtInput;
			DialogGeral.resources.CALCULADORA_LAYOUT_txtMemory = CALCULADORA_LAYOUT_txtMemory;
			DialogGeral.resources.CALCULADORA_LAYOUT_btOK = CALCULADORA_LAYOUT_btOK;
			DialogGeral.resources.CALCULADORA_LAYOUT_btCalculate = CALCULADORA_LAYOUT_btCalculate;
			DialogGeral.resources.CALCULADORA_LAYOUT_btCancel = CALCULADORA_LAYOUT_btCancel;
			DialogGeral.resources.CALCULADORA_LAYOUT_Selector_Numeros = CALCULADORA_LAYOUT_Selector_Numeros;
			DialogGeral.resources.CALCULADORA_LAYOUT_Selector_Operadores = CALCULADORA_LAYOUT_Selector_Operadores;
			DialogGeral.resources.CALCULADORA_LAYOUT_Selector_Limpadores = CALCULADORA_LAYOUT_Selector_Limpadores;
			DialogGeral.resources.CALCULADORA_LAYOUT_Selector_Outros = CALCULADORA_LAYOUT_Selector_Outros;
			DialogGeral.resources.CONTRA_SENHA_LAYOUT = CONTRA_SENHA_LAYOUT;
			DialogGeral.resources.CONTRA_SENHA_LAYOUT_txtSenha = CONTRA_SENHA_LAYOUT_txtSenha;
			DialogGeral.resources.CONTRA_SENHA_LAYOUT_edContraSenha = CONTRA_SENHA_LAYOUT_edContraSenha;
		}

	}

	/**
	 * Every subclass restores its fields from the arguments Bundle, never from savedInstanceState,
	 * so newInstance must always call setArguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recupera os dados salvos
		restoreInstanceState(getArguments());
	}

	/**
	 * Chama do CallBack Trata os metodos de CallBack chamando
	 * onClick(DialogGeral dialogGeral, DialogInterface dialog, int which, int
	 * id)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Metodo de CallBack
		beforeCallBack(which);
		// beforeCallBack runs even when no listener is set, so subclass state such as the chosen
		// date or index is still updated.
		if (getCallBack() != null) {
			// The fragment id is passed so a single shared listener can tell dialogs apart.
			getCallBack().onClick(this, dialog, which, this.getId());
		}
	}

	/**
	 * Chamado imediatamente antes do CallBack
	 * 
	 * @param which
	 *            passa o atributo which do metodo global do evento
	 */

	protected abstract void beforeCallBack(int which);

	/**
	 * Salva as informações de argumento recebidas na criacao para que possam ser
	 * usadas na aplicação
	 * 
	 * @param state
	 *            passa o atributo state do metodo global Usado para salvar
	 *            informações enviadas a essa instancia
	 */
	protected abstract void saveInstanceState(Bundle state);

	/**
	 * Recupera informações salvas em estado anterior para que possam ser usadas
	 * na aplicação
	 * 
	 * @param state
	 *            passa o atributo state do metodo global Usado para restaurar
	 *            informças salvas da instancia
	 */
	protected abstract void restoreInstanceState(Bundle state);

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Salva a linha de argumentos antes de destruir o dialog
		saveInstanceState(getArguments());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * @return o mCallBack
	 */
	public DialogGeralInterface.OnClickListener getCallBack() {
		// This is static: it is shared by all DialogGeral instances and survives fragment
		// recreation without being serialized. Setting it on one dialog replaces it for all of
		// them.
		return callBack;
	}

	/**
	 * @param mCallBack
	 *            o mCallBack para atribuir
	 */
	public void setCallBack(DialogGeralInterface.OnClickListener mCallBack) {
		callBack = mCallBack;
	}

	/**
	 * @return mTitulo
	 */
	public CharSequence getTitulo() {
		return mTitulo;
	}

	/**
	 * @param titulo
	 *            o mTitulo para atribuir
	 */
	public void setTitulo(CharSequence titulo) {
		this.mTitulo = titulo;
	}

}
