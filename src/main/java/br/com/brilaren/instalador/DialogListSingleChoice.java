package br.com.brilaren.instalador;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import vcom.lib.dados.vo.GeralVO;

public class DialogListSingleChoice extends DialogGeral
{
	private int mIndexLista = 0;
	
	/**
	 * The list is static, so building another dialog replaces the items of any dialog still open;
	 * the rows' texts are saved in the arguments for a dialog restored after process death.
	 */
	private static List mLista;

	public static <T> DialogListSingleChoice newInstance(CharSequence titulo, int indexLista, List<T> lista)
	{
		DialogListSingleChoice dialog = new DialogListSingleChoice();
		dialog.setCallBack(null);
		dialog.setTitulo(titulo);
		dialog.setIndexLista(indexLista);
		mLista = lista;
		
		Bundle args = new Bundle();
		dialog.saveInstanceState(args);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	protected void saveInstanceState(Bundle outState)
	{
		outState.putCharSequence("titulo", getTitulo());
		outState.putInt("indexLista", mIndexLista);
		ArrayList<String> itens = new ArrayList<String>();
		for (Object item : mLista)
			itens.add(item.toString());
		outState.putStringArrayList("lista", itens);
	}
	
	@Override
	protected void restoreInstanceState(Bundle savedInstanceState)
	{
		setTitulo(getArguments().getCharSequence("titulo"));
		setIndexLista(getArguments().getInt("indexLista"));
		if (mLista == null)
			mLista = getArguments().getStringArrayList("lista");
	}

	@Override
	protected void beforeCallBack(int which)
	{
		// For single-choice items which is the clicked row index, so the selection is kept for
		// getIndexLista.
		setIndexLista(which);
	}

	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getTitulo());
        builder.setCancelable(true);

        // mIndexLista marks the checked row; it is saved, so recreation keeps it.
        builder.setSingleChoiceItems(getAdapterLista(), mIndexLista, this);

        Dialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
	}

	@Override
	public void onClick(DialogInterface dI, int which)
	{
		super.onClick(dI, which);
		// Dismiss on the first tap, since single-choice lists do not close by themselves.
		dI.dismiss();
	}
	
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		// Cancelling reports the negative button to the callback; it also passes through
		// beforeCallBack, which stores that value as the index.
		super.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
	
	public int getIndexLista()
	{
		return mIndexLista;
	}

	public void setIndexLista(int indexLista)
	{
		this.mIndexLista = indexLista;
	}

	private ListAdapter getAdapterLista()
	{
		return new ArrayAdapter<GeralVO>(getActivity(), android.R.layout.select_dialog_singlechoice, mLista)
		{
		    public View getView(int position, View convertView, ViewGroup parent)
		    {
		    	return super.getView(position, convertView, parent);
		    }
		};
	}
	
}
