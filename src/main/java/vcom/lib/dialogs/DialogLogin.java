package vcom.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogLogin extends DialogGeral {

	private CharSequence mUsuario;
	private CharSequence mSenha;

	private EditText txtUsuario;
	private EditText txtSenha;

	public static DialogLogin newInstance(String titulo, String usuario, String senha) {
		// Cria um novo dialog e passa os parametros recibidos
		DialogLogin frag = new DialogLogin();
		frag.setTitulo(titulo);
		frag.setUsuario(usuario);
		frag.setSenha(senha);
		// Salva os valores na linha de argumentos
		Bundle args = new Bundle();
		frag.saveInstanceState(args);
		frag.setArguments(args);
		// Retorna o objeto criado
		return frag;
	}

	public static DialogLogin newInstance() {
		// Empty strings leave both fields blank when the dialog first opens.
		return newInstance("Login!", "", "");
	}

	@Override
	protected void beforeCallBack(int which) {
		// The fields are null before getTelaView has run, so the stored values are kept until
		// then.
		if (txtUsuario != null)
			this.setUsuario(txtUsuario.getText().toString());
		if (txtSenha != null)
			this.setSenha(txtSenha.getText().toString());
	}

	@Override
	protected void saveInstanceState(Bundle state) {
		// The text typed into the fields is copied into the members first, so a rotation keeps
		// what was typed.
		beforeCallBack(0);
		state.putCharSequence("titulo", getTitulo());
		state.putCharSequence("usuario", getUsuario());
		// The password is stored in the arguments Bundle as plain text.
		state.putCharSequence("senha", getSenha());
	}

	@Override
	protected void restoreInstanceState(Bundle state) {
		setTitulo(getArguments().getCharSequence("titulo"));
		setUsuario(getArguments().getCharSequence("usuario"));
		setSenha(getArguments().getCharSequence("senha"));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Cria e retorna o dialogo do AlertDialog
		Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle(getTitulo())
				.setView(getTelaView()).setCancelable(false)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, this).create();

		// SET SOFT INPUT
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return dialog;

	}

	public CharSequence getUsuario() {
		return mUsuario;
	}

	public void setUsuario(CharSequence usuario) {
		this.mUsuario = usuario;
	}

	public CharSequence getSenha() {
		return mSenha;
	}

	public void setSenha(CharSequence senha) {
		this.mSenha = senha;
	}

	// Tela
	private LinearLayout _View;

	private View getTelaView() {
		if (_View == null) {
			// Cria um LayoutParamns padrão
			ViewGroup.LayoutParams fillWrap = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Cria o layout
			_View = new LinearLayout(getActivity());
			// Seta a cor de background
			_View.setBackgroundColor(getResources().getColor(android.R.color.white));
			_View.setOrientation(LinearLayout.VERTICAL);
			// Cria o label do usuario
			TextView txtUsuarioLabel = new TextView(getActivity());
			txtUsuarioLabel.setText("Usuário");
			txtUsuarioLabel.setLayoutParams(fillWrap);
			// Adiciona o objeto do label
			_View.addView(txtUsuarioLabel);
			// Cria o tipo de texto do usuario
			txtUsuario = new EditText(getActivity());
			txtUsuario.setLayoutParams(fillWrap);
			txtUsuario.setSingleLine(true);
			// Adiciona o objeto
			_View.addView(txtUsuario);
			// Cria o label da senha
			TextView txtSenhaLabel = new TextView(getActivity());
			txtSenhaLabel.setText("Senha");
			txtSenhaLabel.setLayoutParams(fillWrap);
			// Adiciona o objeto do label
			_View.addView(txtSenhaLabel);
			// Cria o tipo de texto da senha
			txtSenha = new EditText(getActivity());
			txtSenha.setLayoutParams(fillWrap);
			txtSenha.setSingleLine(true);
			// The password variation masks the characters as they are typed.
			txtSenha.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			_View.addView(txtSenha);
			// Passa o valor para o usuario
			txtUsuario.setText(mUsuario);
			// Passa o valor para a senha
			txtSenha.setText(mSenha);
		}
		return _View;
	}

}
