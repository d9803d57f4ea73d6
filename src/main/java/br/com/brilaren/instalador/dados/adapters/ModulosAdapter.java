/*
 * Builds one list row per module record, showing its name, module id, available version and
 * installed version, and turns a tap on the row's install panel into an onComando call carrying
 * the row position. Subclasses supply onComando, and both getView and getView_Completo go through
 * the same row builder.
 */
package br.com.brilaren.instalador.dados.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brilaren.instalador.R;
import br.com.brilaren.instalador.dados.vo.B906ModulosVO;

import java.util.List;

import vcom.lib.dados.adapters.GeralListAdapter;

public abstract class ModulosAdapter extends GeralListAdapter {

	public static final int COMANDO_INSTALAR = 0;

	public ModulosAdapter(Context ctx, List<?> list) { super(ctx,list); }

	protected View getView_Padrao(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so a recycled convertView passed in is discarded
		// and never reused.
		convertView = getInflater().inflate(R.layout.activity_main_modulos_item, parent, false);

		B906ModulosVO it = (B906ModulosVO) getItem(position);
		ImageView icone = (ImageView)convertView.findViewById(R.id.activity_main_modulos_item_icone);
		TextView txtNome = (TextView)convertView.findViewById(R.id.activity_main_modulos_item_txtNome);
		TextView txtIDModulo = (TextView)convertView.findViewById(R.id.activity_main_modulos_item_txtIDModulo);
		TextView txtVersaoDisponivel = (TextView)convertView.findViewById(R.id.activity_main_modulos_item_txtVersaoDisponivel);
		TextView txtVersaoInstalada = (TextView)convertView.findViewById(R.id.activity_main_modulos_item_txtVersaoInstalada);
		View panelInstalar = convertView.findViewById(R.id.activity_main_modulos_item_panelInstalar);

		icone.setVisibility(View.GONE);
		txtNome.setText(it.toString());
		txtIDModulo.setText(it.getIDModulo2().toString());
		txtVersaoDisponivel.setText(it.getVersao2().toString());

		int versaoInstalada = it.getVersaoInstalada();
		// getVersaoInstalada returns 0 when the package is not installed, which is shown as "-";
		// an installed version 12 is shown as "12".
		txtVersaoInstalada.setText(versaoInstalada>0?String.valueOf(versaoInstalada):"-");

		// The listener reads the index back from the clicked view's tag instead of capturing
		// position, so the tag must stay an Integer for the cast in onClick.
		panelInstalar.setTag(Integer.valueOf(position));
		panelInstalar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int index = (int)view.getTag();
				onComando(COMANDO_INSTALAR,index);
			}
		});

		// The filled row is handed to the base adapter's getView as its convertView, and that
		// call's result is what the list displays.
		return super.getView(position, convertView, parent);
	}

	protected View getView_Completo(int position, View convertView, ViewGroup parent) {
		return getView_Padrao(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView_Padrao(position, convertView, parent);
	}

	//region Comandos
	public abstract void onComando(int comando, int index);
	//endregion

}
