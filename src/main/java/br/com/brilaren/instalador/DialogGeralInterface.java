/*
 * Listener types for DialogGeral: click reports with button or row and fragment id, and a boolean
 * value check.
 */
package br.com.brilaren.instalador;

import android.content.DialogInterface;

public interface DialogGeralInterface
{
	public interface OnClickListener
	{
		void onClick(DialogGeral dialog, DialogInterface dI, int which, int id);
	}

	public interface OnValidaValor
	{
		boolean onValida(DialogGeral dialog, DialogInterface dI, Object valor);
	}
}
