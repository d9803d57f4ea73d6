package vcom.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.security.SecureRandom;

import vcom.lib.utils.TCriptografia;
import vcom.lib.utils.Utils;

/**
 * Dialog para validar a contra senha digitada pelo usuario<br>
 * 
 * <pre>
 * Mostra uma senha gerada a partir de um numero aleatorio criptografado;
 * o usuario deve digitar a contra senha correspondente a senha mostrada.
 * </pre>
 **/
public class DialogContraSenha extends DialogGeral {

	//
	// Chave de criptografia da contra senha
	//
	private static String chaveCriptografia = "1234567890";

	/**
	 * Cria um novo dialog com base na senha randomica gerada automaticamente<br>
	 * 
	 * @return Objeto do tipo DialogGeral
	 */
	public static DialogContraSenha newInstance() {
		// Cria um novo dialog e passa os parametros recibidos
		DialogContraSenha frag = new DialogContraSenha();
		// The title is fixed; this dialog takes no parameters from the caller.
		frag.setTitulo("Verificação de Contra Senha");
		// The displayed code is generated once when the dialog is created and saved in the
		// arguments, so it stays the same across recreation.
		frag.mSenha = frag.getSenha();
		// Salva os valores na linha de argumentos
		Bundle args = new Bundle();
		frag.saveInstanceState(args);
		frag.setArguments(args);
		// Retorna o objeto criado
		return frag;
	}

	private String mSenha;
	private View _View;
	private TextView txtSenha;
	private EditText edContraSenha;

	@Override
	protected void beforeCallBack(int which) {
	}

	@Override
	protected void saveInstanceState(Bundle state) {
		state.putCharSequence("titulo", getTitulo());
		state.putString("senha", mSenha);
	}

	@Override
	protected void restoreInstanceState(Bundle state) {
		setTitulo(getArguments().getCharSequence("titulo"));
		// Throws if "senha" is missing from the arguments, so the dialog must be built through
		// newInstance.
		mSenha = getArguments().getCharSequence("senha").toString();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Cria um builder
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(getTitulo()).setView(getEditText()).setCancelable(false)
				.setPositiveButton(android.R.string.ok, this);
		// In debug mode there is no cancel button and valida() always accepts.
		if (!Utils.in_Debug())
			builder.setNegativeButton(android.R.string.cancel, this);
		// Cria e retorna o dialogo do AlertDialog
		Dialog dialog = builder.create();
		// SET SOFT INPUT
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return dialog;
	}

	private View getEditText() {
		if (_View == null) {
			// txtSenha and edContraSenha are set only inside this branch. valida() reads them, so
			// the view must be built before validation in release mode.
			if (!Utils.in_Debug()) {
				LayoutInflater factory = LayoutInflater.from(getActivity());
				_View = factory.inflate(resources.CONTRA_SENHA_LAYOUT, null);
				txtSenha = (TextView) _View.findViewById(resources.CONTRA_SENHA_LAYOUT_txtSenha);
				edContraSenha = (EditText) _View.findViewById(resources.CONTRA_SENHA_LAYOUT_edContraSenha);
				txtSenha.setText(mSenha);
				edContraSenha.setText("");
			} else {
				txtSenha = new TextView(getActivity());
				txtSenha.setBackgroundDrawable(getResources().getDrawable(
						android.R.color.background_light));
				txtSenha.setTextSize(50f);
				txtSenha.setText("in_DEBUG");
				_View = txtSenha;
			}
		}
		return _View;
	}

	private String getSenha() {
		SecureRandom random = new SecureRandom();
		// nextInt(8999) returns 0 to 8998, so the number ranges from 1000 to 9998 and always has
		// four digits.
		Integer numero = 1000 + random.nextInt(8999);
		return TCriptografia.Cryptografa_Chave_http(numero.toString(),
				chaveCriptografia);
	}

	public boolean valida() {
		if (Utils.in_Debug())
			return true;
		try {
			String senhaCriptografada = txtSenha.getText().toString();
			String senhaDigitadaValidar = edContraSenha.getText().toString();
			// The expected answer is the shown code encrypted again with the same key, and the
			// user must type exactly that text.
			String senhaValidar = TCriptografia.Cryptografa_Chave_http(
					senhaCriptografada, chaveCriptografia);
			return senhaValidar.equals(senhaDigitadaValidar);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
