/*
 * Base for the app's dialog fragments: subclasses write their fields into the arguments bundle
 * through saveInstanceState and read them back through restoreInstanceState, which onCreate calls
 * on every creation. Clicks reach onClick, which lets the subclass record the chosen value in
 * beforeCallBack and then passes the dialog, the button or row and the fragment id to one listener
 * held in a static field shared by all dialogs.
 */
package br.com.brilaren.instalador;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public abstract class DialogGeral extends DialogFragment implements DialogInterface.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Arguments must already be set, as the factories do, because restoreInstanceState reads
		// them on first creation as well as after recreation.
		restoreInstanceState(getArguments());
	}
	
	protected abstract void saveInstanceState(Bundle outState);
	protected abstract void restoreInstanceState(Bundle savedInstanceState);

	// Callback //
	private static DialogGeralInterface.OnClickListener callBack;
	
	protected abstract void beforeCallBack(int which);
	
	@Override
	public void onClick(DialogInterface dI, int which)
	{
		// Runs before the listener so the listener sees the subclass's final value, for example
		// the text DialogText copies into its field.
		beforeCallBack(which);
		if (callBack != null)
		{
			callBack.onClick(this, dI, which, getId());
		}
	}

	public DialogGeralInterface.OnClickListener getCallBack()
	{
		return callBack;
	}

	/**
	 * Writes a static field: a listener set on one dialog replaces the listener of all of them,
	 * and each factory resets it to null.
	 */
	public void setCallBack(DialogGeralInterface.OnClickListener callBack)
	{
		DialogGeral.callBack = callBack;
	}
	// Fim Callback //

	private CharSequence mTitulo;
	public CharSequence getTitulo()
	{
		return mTitulo;
	}

	public void setTitulo(CharSequence titulo)
	{
		this.mTitulo = titulo;
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// State goes into the arguments bundle rather than outState, so the latest values, such as
		// DialogText's edited text, are what onCreate restores after the fragment is recreated.
		saveInstanceState(getArguments());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Static layout and view ids for dialogs; all stay 0 until carregaResources is called with the
	 * ids in parameter order.
	 */
	public static class resources
	{
		// Calculadora
		protected static int CALCULADORA_LAYOUT;
		protected static int CALCULADORA_LAYOUT_grdButtons;
		protected static int CALCULADORA_LAYOUT_btLimpa;
		protected static int CALCULADORA_LAYOUT_btVolta;
		protected static int CALCULADORA_LAYOUT_txtStack;
		protected static int CALCULADORA_LAYOUT_txtInput;
		protected static int CALCULADORA_LAYOUT_txtMemory;
		protected static int CALCULADORA_LAYOUT_btOK;
		protected static int CALCULADORA_LAYOUT_btCalculate ;
		protected static int CALCULADORA_LAYOUT_btCancel;

		protected static int CALCULADORA_LAYOUT_Selector_Numeros;
		protected static int CALCULADORA_LAYOUT_Selector_Operadores;
		protected static int CALCULADORA_LAYOUT_Selector_Limpadores;
		protected static int CALCULADORA_LAYOUT_Selector_Outros;

		// Contra Senha
		protected static int CONTRA_SENHA_LAYOUT;
		protected static int CONTRA_SENHA_LAYOUT_txtSenha;
		protected static int CONTRA_SENHA_LAYOUT_edContraSenha;


		/**
		 * Copies each parameter into the field of the same name; a swapped argument would store an
		 * id under the wrong field with no error.
		 */
		public static void carregaResources(	int CALCULADORA_LAYOUT,
												int CALCULADORA_LAYOUT_grdButtons,
												int CALCULADORA_LAYOUT_btLimpa,
												int CALCULADORA_LAYOUT_btVolta,
												int CALCULADORA_LAYOUT_txtStack,
												int CALCULADORA_LAYOUT_txtInput,
												int CALCULADORA_LAYOUT_txtMemory,
												int CALCULADORA_LAYOUT_btOK,
												int CALCULADORA_LAYOUT_btCalculate ,
												int CALCULADORA_LAYOUT_btCancel,
												int CALCULADORA_LAYOUT_Selector_Numeros,
												int CALCULADORA_LAYOUT_Selector_Operadores,
												int CALCULADORA_LAYOUT_Selector_Limpadores,
												int CALCULADORA_LAYOUT_Selector_Outros,

												int CONTRA_SENHA_LAYOUT,
												int CONTRA_SENHA_LAYOUT_txtSenha,
												int CONTRA_SENHA_LAYOUT_edContraSenha)
		{
			resources.CALCULADORA_LAYOUT = CALCULADORA_LAYOUT;
			resources.CALCULADORA_LAYOUT_grdButtons = CALCULADORA_LAYOUT_grdButtons;
			resources.CALCULADORA_LAYOUT_btLimpa = CALCULADORA_LAYOUT_btLimpa;
			resources.CALCULADORA_LAYOUT_btVolta = CALCULADORA_LAYOUT_btVolta;
			resources.CALCULADORA_LAYOUT_txtStack = CALCULADORA_LAYOUT_txtStack;
			resources.CALCULADORA_LAYOUT_txtInput = CALCULADORA_LAYOUT_txtInput;
			resources.CALCULADORA_LAYOUT_txtMemory = CALCULADORA_LAYOUT_txtMemory;
			resources.CALCULADORA_LAYOUT_btOK = CALCULADORA_LAYOUT_btOK;
			resources.CALCULADORA_LAYOUT_btCalculate  = CALCULADORA_LAYOUT_btCalculate ;
			resources.CALCULADORA_LAYOUT_btCancel = CALCULADORA_LAYOUT_btCancel;
			resources.CALCULADORA_LAYOUT_Selector_Numeros = CALCULADORA_LAYOUT_Selector_Numeros;
			resources.CALCULADORA_LAYOUT_Selector_Operadores = CALCULADORA_LAYOUT_Selector_Operadores;
			resources.CALCULADORA_LAYOUT_Selector_Limpadores = CALCULADORA_LAYOUT_Selector_Limpadores;
			resources.CALCULADORA_LAYOUT_Selector_Outros = CALCULADORA_LAYOUT_Selector_Outros;

			resources.CONTRA_SENHA_LAYOUT = CONTRA_SENHA_LAYOUT;
			resources.CONTRA_SENHA_LAYOUT_txtSenha = CONTRA_SENHA_LAYOUT_txtSenha;
			resources.CONTRA_SENHA_LAYOUT_edContraSenha = CONTRA_SENHA_LAYOUT_edContraSenha;

		}

	}
}
