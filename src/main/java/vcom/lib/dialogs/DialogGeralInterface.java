package vcom.lib.dialogs;

import android.content.DialogInterface;

/**
 * 
 * Define a interface para o objeto Dialog Geral
 * 
 */
public interface DialogGeralInterface {

	/**
	 * Trata o OnClick final do CallBack geral<br>
	 * 
	 * <pre>
	 * Melhor do que criar para cada tipo de dialog!!!
	 **/
	public static interface OnClickListener {

		/**
		 * Define a interface a ser usada como Call Back Esse dialog tem a capacidade
		 * de tratar todos os eventos do Dialogs criados pelo DialogGeral
		 * 
		 * @param dialogGeral
		 *          passa o Dialog Geral caso o sistema queira tratar o tipo de dialog
		 *          ou algum valor atribuido antes da chamada
		 * @param dialog
		 *          passa o atributo dialog do metodo global do evento
		 * @param which
		 *          passa o atributo which do metodo global do evento
		 * @param id
		 *          passa o atributo id do Dialog que cujo evento esta tratando
		 */
		void onClick(DialogGeral dialogGeral, DialogInterface dialog, int which,
				int id);

	}

	/**
	 * Trata o OnClick final do CallBack para verificar se o valor
	 * 
	 * <pre>
	 * Melhor do que criar para cada tipo de dialog!!!
	 **/
	public static interface OnValidaValor {

		/**
		 * Define a interface a ser usada como Call Back Esse dialog tem a capacidade
		 * de tratar todos os eventos do Dialogs criados pelo DialogGeral
		 * 
		 * @param dialogGeral
		 *          passa o Dialog Geral caso o sistema queira tratar o tipo de dialog
		 *          ou algum valor atribuido antes da chamada
		 * @param dialog
		 *          passa o atributo dialog do metodo global do evento
		 * @param valor
		 *          passa o valor que será validado para permitir confirmações
		 */
		boolean onValida(DialogGeral dialogGeral, DialogInterface dialog, Object valor);

	}

}
