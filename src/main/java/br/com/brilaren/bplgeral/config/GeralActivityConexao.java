/*
 * Edits one connection record, taken from the static field conexoesVO, which the caller must set
 * before starting this screen. onCreate closes at once if no record is set, then loads the layout,
 * wires the buttons and the check box, and has Init.mostra copy the record into the form. Confirm
 * writes every field back into that same object and calls isValid. The screen returns RESULT_OK
 * only when the record is valid, and the caller then reads the edited object it still holds.
 */
package br.com.brilaren.bplgeral.config;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import br.com.brilaren.bplgeral.res.ResourceUtils;

import vcom.lib.classes.ActivityGeral;
import vcom.lib.utils.SQLConvert;
import vcom.lib.utils.TCriptografia;

public class GeralActivityConexao extends ActivityGeral {
	
	/**
	 * Caches the form's views. Each getter looks its view up by resource name on the first call,
	 * then returns the cached view. The lookups run against the activity's content view, so they
	 * only work after setContentView.
	 */
	private class Init {
		
		private Activity activity;
		
		private Button btConfirmar;
		private Button btVoltar;
		
		private EditText edOrdem;
		private EditText edNome;
		
		private EditText edSQLServerHost;
		private EditText edSQLServerDatabase;
		private EditText edSQLServerPort;
		private CheckBox cbSQLServerTestarHost;
		private EditText edSQLServerUser;
		private EditText edSQLServerPassword;
		private EditText edSQLServerConnectionTimeout;
		private EditText edSQLServerCommandTimeout;
		
		public Init() {
			activity = GeralActivityConexao.this;			
		}

		public Button getBtConfirmar() {
			if (btConfirmar == null)
				btConfirmar = (Button) ResourceUtils.findViewByName(activity, "bplgeral_activity_config_conexao_btnConfirmar");
			return btConfirmar;
		}

		public Button getBtVoltar() {
			if (btVoltar == null)
				btVoltar = (Button) ResourceUtils.findViewByName(activity, "bplgeral_activity_config_conexao_btnVoltar");
			return btVoltar;
		}

		public EditText getEdOrdem() {
			if (edOrdem == null)
				edOrdem = (EditText) ResourceUtils.findViewByName(activity, "bplgeral_activity_config_conexao_edOrdem");
			return edOrdem;
		}

		public EditText getEdNome() {
			if (edNome == null)
				edNome = (EditText) ResourceUtils.findViewByName(activity, "bplgeral_activity_config_conexao_edNome");
			return edNome;
		}

		public EditText getEdSQLServerHost() {
			if (edSQLServerHost == null)
				edSQLServerHost = (EditText) ResourceUtils.findViewByName(activity, "bplgeral_activity_config_conexao_edSQLServerHost");
			return edSQLServerHost;
		}

		public EditText getEdSQLServerDatabase() {
			if (edSQLServerDatabase == null)
				edSQLServerDatabase = (EditText) ResourceUtils.findViewByName(activity, "bplgeral_activity_config_conexao_edSQLServerDatabase");
			return edSQLServerDatabase;
		}

		public EditText getEdSQLServerPort() {
			if (edSQLServerPort == null)
				edSQLServerPort = (EditText) ResourceUtils.findViewByName(activity, "bplgeral_activity_config_conexao_edSQLServerPort");
			return edSQLServerPort;
		}
		
		public CheckBox getCbSQLServerTestarHost() {
			if (cbSQLServerTestarHost == null)
				cbSQLServerTestarHost = (CheckBox) ResourceUtils.findViewByName(activity, "bplgeral_activity_config_conexao_cbSQLServerTestarHost");
			return cbSQLServerTestarHost;
		}		

		public EditText getEdSQLServerUser() {
			if (edSQLServerUser == null)
				edSQLServerUser = (EditText) ResourceUtils.findViewByName(activity, "bplgeral_activity_config_conexao_edSQLServerUser");
			return edSQLServerUser;
		}

		public EditText getEdSQLServerPassword() {
			if (edSQLServerPassword == null)
				edSQLServerPassword = (EditText) ResourceUtils.findViewByName(activity, "bplgeral_activity_config_conexao_edSQLServerPassword");
			return edSQLServerPassword;
		}
		
		public EditText getEdSQLServerConnectionTimeout() {
			if (edSQLServerConnectionTimeout == null)
				edSQLServerConnectionTimeout = (EditText) ResourceUtils.findViewByName(activity, "bplgeral_activity_config_conexao_edSQLServerConnectionTimeout");
			return edSQLServerConnectionTimeout;
		}
		
		public EditText getEdSQLServerCommandTimeout() {
			if (edSQLServerCommandTimeout == null)
				edSQLServerCommandTimeout = (EditText) ResourceUtils.findViewByName(activity, "bplgeral_activity_config_conexao_edSQLServerCommandTimeout");
			return edSQLServerCommandTimeout;
		}

		/**
		 * Fills the form from conexoesVO. The password is shown through the plain-text getter,
		 * while confirm stores it encrypted. A timeout of 0 is shown as an empty field: 0 gives
		 * "", 30 gives "30". On save, empty text turns back into 0.
		 */
		public void mostra() {

			getEdOrdem().setText(conexoesVO.getOrdem2().toString());
			getEdNome().setText(conexoesVO.getNome());
			getEdSQLServerHost().setText(conexoesVO.getSQLServerHost());
			getEdSQLServerPort().setText(conexoesVO.getSQLServerPort2().toString());
			getEdSQLServerDatabase().setText(conexoesVO.getSQLServerDatabase());
			getEdSQLServerUser().setText(conexoesVO.getSQLServerUser());
			getEdSQLServerPassword().setText(conexoesVO.getSQLServerPasswordPlano());
			getCbSQLServerTestarHost().setChecked(conexoesVO.isSQLServerTestarHost());
			// The label is set here as well, because setChecked only calls the change listener
			// when the checked state actually changes.
			getCbSQLServerTestarHost().setText(conexoesVO.isSQLServerTestarHost() ? "Testar Host" : "Não Testar Host");
			getEdSQLServerConnectionTimeout().setText(conexoesVO.getSQLServerConnectionTimeout() == 0 ? "" : conexoesVO.getSQLServerConnectionTimeout2().toString());
			getEdSQLServerCommandTimeout().setText(conexoesVO.getSQLServerCommandTimeout() == 0 ? "" : conexoesVO.getSQLServerCommandTimeout2().toString());
		}
	
	}
	
	/**
	 * Shared by reference with the caller. Edits made here show up directly in the caller's
	 * object, with no copying back.
	 */
	public static GeralConexoesVO conexoesVO;
	Init init;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, android.R.style.Theme_Light_NoTitleBar);
		// After the process is killed the static record is gone: the screen closes as cancelled.
		if (conexoesVO == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setContentView(ResourceUtils.findLayoutIdByName("bplgeral_activity_config_conexao"));		

		// Built after setContentView, because the getters search the loaded layout.
		init = new Init();
		
		// Only the confirm handler writes to the record. If an earlier confirm failed validation,
		// the record still holds those edits after Back.
		init.getBtVoltar().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		init.getBtConfirmar().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
							
				// Empty or non-numeric order text is refused with a message, unlike the fields
				// below that fall back to a default.
				try {
					conexoesVO.setOrdem(Integer.parseInt(init.getEdOrdem().getText().toString()));
				} catch (NumberFormatException e) {
					Toast.makeText(getBaseContext(), "Ordem da conexão deve ser um número.", Toast.LENGTH_SHORT).show();
					return;
				}
				// Each field is copied into the record before validation. Only the order check can
				// stop this early, and since the order is set first, nothing has been written when
				// it fails.
				conexoesVO.setNome(init.getEdNome().getText().toString());
				
				conexoesVO.setSQLServerHost(init.getEdSQLServerHost().getText().toString());
				// Port text that is empty or not numeric is stored as the fallback 1433 given
				// here. The timeouts fall back to 0, which mostra shows as empty.
				conexoesVO.setSQLServerPort(SQLConvert.ToIntDef(init.getEdSQLServerPort().getText().toString(), 1433));				
				conexoesVO.setSQLServerDatabase(init.getEdSQLServerDatabase().getText().toString());
				conexoesVO.setSQLServerUser(init.getEdSQLServerUser().getText().toString());
				// Stored encrypted. mostra reads it back through getSQLServerPasswordPlano.
				conexoesVO.setSQLServerPassword(TCriptografia.EnCrypt(init.getEdSQLServerPassword().getText().toString()));
				conexoesVO.setSQLServerTestarHost(init.getCbSQLServerTestarHost().isChecked());
				conexoesVO.setSQLServerConnectionTimeout(SQLConvert.ToIntDef(init.getEdSQLServerConnectionTimeout().getText().toString(), 0));
				conexoesVO.setSQLServerCommandTimeout(SQLConvert.ToIntDef(init.getEdSQLServerCommandTimeout().getText().toString(), 0));
				
				// isValid gets the context, for example to report problems. When it returns false
				// the screen stays open, but the record already holds the new values.
				if (conexoesVO.isValid(getBaseContext())) {					
					setResult(RESULT_OK);
					finish();
				}				
			}
		});
		
		// Keeps the label in step with the check box while the user toggles it.
		init.getCbSQLServerTestarHost().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				buttonView.setText(isChecked ? "Testar Host" : "Não Testar Host");				
			}
		});		

		// Runs after the listeners are attached, so setChecked here also updates the label
		// whenever the state changes.
		init.mostra();
	}
	
}
