package vcom.lib.dialogs;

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

public class DialogListSingleChoice extends DialogGeral {

	/**
	 * This list is static and shared across instances. The rows' texts are saved in the arguments,
	 * so after process death the dialog shows them again.
	 */
	private static List mLista;
	private int mIndexLista;

	/**
	 * Cria um novo dialog<br>
	 * 
	 * @param titulo
	 *          Titulo do dialog
	 * @param indexLista
	 *          Indice do item selecionado
	 * @param lista
	 *          Itens da lista
	 * @return Objeto do tipo DialogGeral
	 */
	public static <T> DialogListSingleChoice newInstance(CharSequence titulo,
			int indexLista, List<T> lista) {
		// Cria um novo dialog e passa os parametros recibidos
		DialogListSingleChoice frag = new DialogListSingleChoice();
		frag.setCallBack(null);
		frag.setTitulo(titulo);
		frag.setIndexLista(indexLista);
		mLista = lista;
		// Salva os valores na linha de argumentos
		Bundle args = new Bundle();
		frag.saveInstanceState(args);
		frag.setArguments(args);
		// Retorna o objeto criado
		return frag;
	}

	@Override
	protected void beforeCallBack(int which) {
		// which holds the tapped row index, or a negative BUTTON_ constant when a cancel is
		// forwarded. In that case mIndexLista is overwritten with that negative value.
		this.setIndexLista(which);
	}

	@Override
	protected void saveInstanceState(Bundle state) {
		state.putCharSequence("titulo", getTitulo());
		state.putInt("indexLista", mIndexLista);
		ArrayList<String> itens = new ArrayList<String>();
		for (Object item : mLista)
			itens.add(item.toString());
		state.putStringArrayList("lista", itens);
	}

	@Override
	protected void restoreInstanceState(Bundle state) {
		// Recupera argumentos salvos
		setTitulo(getArguments().getCharSequence("titulo"));
		setIndexLista(getArguments().getInt("indexLista"));
		if (mLista == null)
			mLista = getArguments().getStringArrayList("lista");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Cria um builder
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getTitulo());
		builder.setCancelable(true);
		// The item at mIndexLista is shown as preselected. There are no buttons; a tap on a row
		// closes the dialog through onClick.
		builder.setSingleChoiceItems(getAdapterLista(), mIndexLista, this);
		// Cria e retorna o dialogo do AlertDialog
		Dialog dialog = builder.create();
		// SET SOFT INPUT
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		dialog.dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		super.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}

	/**
	 * @return the mIndexLista
	 */
	public int getIndexLista() {
		return mIndexLista;
	}

	/**
	 * @param indexLista
	 *          the mIndexLista to set
	 */
	public void setIndexLista(int indexLista) {
		this.mIndexLista = indexLista;
	}

	private ListAdapter getAdapterLista() {
		// The adapter is typed as GeralVO but receives a raw list. Each row shows the item's
		// toString().
		return new ArrayAdapter<GeralVO>(getActivity(),
				android.R.layout.select_dialog_singlechoice, mLista) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}
		};
	}

}
