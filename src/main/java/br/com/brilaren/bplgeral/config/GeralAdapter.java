/*
 * Builds a list row for each item according to its runtime type: a GeralConfigVO shows key over
 * value, a String becomes a centered bold white-on-black header, a GeralConexoesVO shows its text
 * over an ID/host:port/database line, and anything else shows its toString centered on one line.
 * getView dispatches on modelo, whose only value modUnico leads to getView_Padrao, and
 * getView_Completo also delegates there unless a subclass overrides it.
 */
package br.com.brilaren.bplgeral.config;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import vcom.lib.dados.adapters.GeralListAdapter;
import vcom.lib.utils.Utils;

public class GeralAdapter extends GeralListAdapter {

	public GeralAdapter(Context context, List<?> data) {
		super(context, data);
	}

	/**
	 * Holds the last config item drawn; it is replaced each time a config row is built.
	 */
	private GeralConfigVO voConfig = new GeralConfigVO();

	public enum Modelo {
		modUnico
	}

	/**
	 * Public, so callers may set it, though modUnico is the only value.
	 */
	public Modelo modelo = Modelo.modUnico;

	// a override in your subclass
	protected View getView_Padrao(int position, View view, ViewGroup parent) {
		if (getItem(position) instanceof GeralConfigVO) {
			view = getInflater().inflate(android.R.layout.simple_list_item_2,
					parent, false);

			voConfig = (GeralConfigVO) getItem(position);
			TextView txtLinha1 = (TextView) view
					.findViewById(android.R.id.text1);
			TextView txtLinha2 = (TextView) view
					.findViewById(android.R.id.text2);

			txtLinha1.setText(voConfig.getChave());
			txtLinha2.setText(voConfig.getValor());

		} else if (getItem(position) instanceof String) {
			// String rows are returned directly and skip the superclass getView that the other
			// branches go through.
			TextView txtLinha = new TextView(getCtx());

			txtLinha.setText((String) getItem(position));
			txtLinha.setTextColor(getCtx().getResources().getColor(
					android.R.color.white));
			txtLinha.setGravity(Gravity.CENTER);
			txtLinha.setTypeface(Typeface.DEFAULT_BOLD);
			txtLinha.setBackgroundResource(android.R.color.black);

			return txtLinha;
		} else if (getItem(position) instanceof GeralConexoesVO) {
			view = getInflater().inflate(android.R.layout.simple_list_item_2,
					parent, false);

			TextView txtLinha1 = (TextView) view
					.findViewById(android.R.id.text1);
			TextView txtLinha2 = (TextView) view
					.findViewById(android.R.id.text2);

			GeralConexoesVO voConexoes = (GeralConexoesVO) getItem(position);
			txtLinha1.setText(voConexoes.toString());
			// For ID 3, host "srv", port 1433 and database "base" this reads "ID:3 /
			// srv:1433/base"; a null ID or port throws here because toString is called on it.
			txtLinha2.setText("ID:" + voConexoes.getID2().toString() + " / "
					+ voConexoes.getSQLServerHost() + ":"
					+ voConexoes.getSQLServerPort2().toString() + "/"
					+ voConexoes.getSQLServerDatabase());
			if (Utils.in_Debug()) {
				txtLinha2.setText(txtLinha2.getText().toString() + "\n"
						+ voConexoes.getSQLServerPassword() + "\n"
						+ voConexoes.getSQLServerPasswordPlano());
			}
		} else {
			view = getInflater().inflate(
					android.R.layout.simple_list_item_1, parent, false);

			TextView txtLinha1 = (TextView) view
					.findViewById(android.R.id.text1);
			txtLinha1.setGravity(Gravity.CENTER);
			// The item must be non-null, since its toString is called.
			txtLinha1.setText(getItem(position).toString());
		}

		return super.getView(position, view, parent);
	}

	// a override in your subclass
	protected View getView_Completo(int position, View view, ViewGroup parent) {
		return getView_Padrao(position, view, parent);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The trailing return after the switch is needed because Java requires a return after a
		// switch on an enum, even when every constant is handled.
		switch (modelo) {
		case modUnico:
			return getView_Padrao(position, view, parent);
		}

		return getView_Padrao(position, view, parent);

	}
}
