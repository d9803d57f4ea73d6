/*
 * Shows one report, identified by intent extras, in a WebView, and lets the user print or share
 * it. newActivityInfoTabs packs the name, document, database flag and format into those extras,
 * and the getters at the end read them back. onCreate stores the instance in the static
 * activityTabs, wires the buttons, sets the title and calls carregaLista. carregaLista runs a
 * GeralAsyncTask whose doInBackground builds the text through getRelatorio, which caches it in
 * relatorioGerado. It then posts to a main-thread Handler that turns plain text into HTML and
 * loads it. Printing and sharing reuse the same cached text, and a granted Bluetooth request comes
 * back through onActivityResult to print again.
 */
package br.com.brilaren.bplgeral.relatorio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import androidx.fragment.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import br.com.brilaren.bplgeral.res.ResourceUtils;

import vcom.lib.classes.ActivityGeral;
import vcom.lib.utils.GeralAsyncTask;
import vcom.lib.utils.LogV;
import vcom.lib.utils.Utils;

/*------------------------------------------------------------------------------------------------*/
// Visualizacao de relatorio
/*------------------------------------------------------------------------------------------------*/
public class GeralActivityRelatoriosView extends ActivityGeral {

	/*--------------------------------------------------------------------------------------------*/
	// Componentes de tela
	/*--------------------------------------------------------------------------------------------*/
	private class Init {

		// Codigo
		private Activity activity = GeralActivityRelatoriosView.this;

		// Componentes de tela
		private Button btnVoltar;
		private Button btnTitulo;
		private Button btnImprimir;
		private Button btnShare;
		/**
		 * Each view is found by resource name on first access and cached, so the getters need
		 * setContentView to have run.
		 */
		private WebView htmlRelatorio;

		/**
		 * Connects back, print and share; the title button gets its text in onCreate, not here.
		 */
		public void inicializa() {

			// Eventos de tela
			getBtnVoltar().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GeralActivityRelatoriosView.this.finish();
				}
			});

			getBtnImprimir().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The Bluetooth state is read before sending. If the enable request launched
					// through impressao returns RESULT_OK, onActivityResult calls enviaImpressao
					// again.
					impressao.leStatusBluetooth();
					enviaImpressao();
				}
			});

			getBtnShare().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reuses the cached report, so sharing does not regenerate what is already on
					// screen.
					String texto = getRelatorio();

					// Compartilha o relatorio
					if (isFormatoHTM()) {
						// Caminho do arquivo
						String caminhoArquivo = Utils.getPastaRaiz("impressao.html");

						// Instanciamos o objeto Intent e configuramos SEND no
						// Action
						Intent send = new Intent();
						send.setAction(Intent.ACTION_SEND);

						send.putExtra(Intent.EXTRA_TEXT, texto);
						// For HTML reports the intent carries the text plus the path of
						// impressao.html in the root folder as a String extra, still typed
						// text/plain.
						send.putExtra(Intent.EXTRA_STREAM, caminhoArquivo);
						send.setType("text/plain");
						startActivity(send);
					} else {

						// Plain reports are wrapped in pre tags and every \r is removed, so
						// "A\r\nB" is sent as "<pre>A\nB</pre>".
						String texto2 = "<pre>" + texto + "</pre>";
						texto2 = texto2.replace("\r", "");
						// Instanciamos o objeto Intent e configuramos SEND no
						// Action
						Intent send = new Intent();
						send.setAction(Intent.ACTION_SEND);

						send.putExtra(Intent.EXTRA_TEXT, texto2);
						send.setType("text/plain");
						startActivity(send);
					}
				}
			});

		}

		// -------------------------------------------------------------------------------------------
		public Button getBtnVoltar() {

			// Recebe o componente
			if (btnVoltar == null) {
				// Lazy lookup; the same pattern is used for each of the other views below.
				btnVoltar = (Button) ResourceUtils.findViewByName(activity, "bplgeral_activity_relatorio_view_btnVoltar");
			}

			// Retorno
			return btnVoltar;
		}

		// -------------------------------------------------------------------------------------------
		public Button getBtnTitulo() {

			// Recebe o componente
			if (btnTitulo == null) {
				btnTitulo = (Button) ResourceUtils.findViewByName(activity, "bplgeral_activity_relatorio_view_btnTitulo");
			}

			// Retorno
			return btnTitulo;
		}

		// -------------------------------------------------------------------------------------------
		public Button getBtnImprimir() {

			// Recebe o componente
			if (btnImprimir == null) {
				btnImprimir = (Button) ResourceUtils.findViewByName(activity, "bplgeral_activity_relatorio_view_btnImprimir");
			}

			// Retorno
			return btnImprimir;
		}

		// -------------------------------------------------------------------------------------------
		public Button getBtnShare() {

			// Recebe o componente
			if (btnShare == null) {
				btnShare = (Button) ResourceUtils.findViewByName(activity, "bplgeral_activity_relatorio_view_btnShare");
			}

			// Retorno
			return btnShare;
		}

		// -------------------------------------------------------------------------------------------
		public WebView getHtmlRelatorio() {

			// Recebe o componente
			if (htmlRelatorio == null) {
				htmlRelatorio = (WebView) ResourceUtils.findViewByName(activity, "bplgeral_activity_relatorio_view_htmlRelatorio");
			}

			// Retorno
			return htmlRelatorio;
		}

	}

	/*--------------------------------------------------------------------------------------------*/
	// Campos
	/*--------------------------------------------------------------------------------------------*/
	public static GeralActivityRelatoriosView activityTabs;
	/**
	 * Extra keys shared by newActivityInfoTabs, which writes them, and the getters, which read
	 * them.
	 */
	private static String PARM_NOME = "nome";
	private static String PARM_DOCUMENTO = "documento";
	private static String PARM_BANCOINFO = "bancoInfo";
	private static String PARM_FORMATOHTML = "formatoHTML";
	private Init init;
	// Instanciamos o objeto impressão
	private GeralImpressao impressao = new GeralImpressao() {
		// Messages use the static activityTabs as their context, so they appear on the most
		// recently created view screen.
		protected void mostraMensagem(String msg, int length) {
			Toast.makeText(activityTabs, msg, length).show();
		}

		protected void startActivityForResult() {
			// The result comes back with REQUEST_ATIVAR_BLUETOOTH, which is the only code
			// onActivityResult handles.
			activityTabs.startActivityForResult(getEnableBtIntent(), REQUEST_ATIVAR_BLUETOOTH);
		}
	};
	// Instanciamos a geração de arquivo html
	private GeralImpressaoHtml geradorHTML = new GeralImpressaoHtml() {
		protected void mostraMensagem(String msg, int length) {
			Toast.makeText(activityTabs, msg, length).show();
		}
	};
	/**
	 * Null until the first getRelatorio call. It is never reset, so each instance builds its
	 * report only once.
	 */
	private String relatorioGerado = null;

	/*--------------------------------------------------------------------------------------------*/
	// Criacao da activity
	/*--------------------------------------------------------------------------------------------*/
	public static Intent newActivityInfoTabs(Context context, String nome, String documento, boolean bancoInfo, boolean formatoHTM) {
		// The only way this screen's extras are filled here. The getters call getExtras without a
		// null check, so the screen should be started through this intent.
		Intent intent = new Intent(context, GeralActivityRelatoriosView.class);
		intent.putExtra(PARM_NOME, nome);
		intent.putExtra(PARM_DOCUMENTO, documento);
		intent.putExtra(PARM_BANCOINFO, bancoInfo);
		intent.putExtra(PARM_FORMATOHTML, formatoHTM);

		return intent;
	}

	/*--------------------------------------------------------------------------------------------*/
	// Inicializacao do programa
	/*--------------------------------------------------------------------------------------------*/
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, android.R.style.Theme_Light_NoTitleBar);

		// Codigo
		setContentView(ResourceUtils.findLayoutIdByName("bplgeral_activity_relatorio_view"));
		// Set after setContentView and before carregaLista, which does nothing while this is null.
		activityTabs = this;

		// Componentes
		init = new Init();
		init.inicializa();
		// Mostra titulo
		init.getBtnTitulo().setText(getNome());
		// Needs init to be ready, because it toggles the print button and later loads the WebView.
		carregaLista();
	}

	/*----------------------------------------------------------------------------------------*/
	// Resultado de outra activity
	/*----------------------------------------------------------------------------------------*/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the Bluetooth request is handled, and only RESULT_OK resends the print; a refusal
		// is ignored.
		if (requestCode == GeralImpressao.REQUEST_ATIVAR_BLUETOOTH) {
			if (resultCode == Activity.RESULT_OK) {

				// Envia a impressao
				enviaImpressao();
			}
		}
	}

	/*--------------------------------------------------------------------------------------------*/
	// Carrega lista
	/*--------------------------------------------------------------------------------------------*/
	private void carregaLista() {

		// Obtem a handler para atualização de tela
		final Handler handlerAtualiza = new Handler();

		// Referencia da activity atual
		final GeralActivityRelatoriosView activityTabs = GeralActivityRelatoriosView.activityTabs;

		// Verifica se a activity existe
		if (activityTabs != null) {

			// Esconde ou mostra botao
			if (activityTabs.isFormatoHTM()) {
				// HTML reports cannot be printed from here, so the button is hidden. Text reports
				// show it.
				init.getBtnImprimir().setVisibility(View.GONE);
			} else {
				init.getBtnImprimir().setVisibility(View.VISIBLE);
			}
			// The task is given a title and a message. Its doInBackground builds the report and
			// hands the result to the UI through handlerAtualiza.
			GeralAsyncTask ef = new GeralAsyncTask("Processando", "Gerando Relatório...") {

				@Override
				protected FragmentManager getAtualFragmentManager() {
					// Takes the fragment manager from the static screen, not from the captured
					// local copy.
					return GeralActivityRelatoriosView.activityTabs.getSupportFragmentManager();
				}

				@Override
				protected String[] doInBackground(String... params) {

					Log.d(LogV.TAG, "inicio");
					// The report is built in the background; the final local lets the posted
					// Runnable read it.
					final String rel = GeralActivityRelatoriosView.activityTabs.getRelatorio();

					// Atualiza tela
					handlerAtualiza.post(new Runnable() {
						@Override
						public void run() {

							String html = rel;
							// HTML reports are loaded unchanged; only text reports are rewrapped
							// below.
							if (GeralActivityRelatoriosView.activityTabs.isFormatoHTM()) {
								html = rel;
							} else {
								// Plain text is turned into HTML for display. Its markup characters
								// are escaped, each \r becomes <br> and each space becomes &nbsp;,
								// so "A  B\r" becomes "A&nbsp;&nbsp;B<br>", and the Courier font with
								// nowrap keeps the columns lined up.
								html = "<!DOCTYPE html>" + //
										"<html>" + //
										"<head>" + //
										"<meta charset=\"UTF-8\">" + //
										"<title></title>" + //
										"</head>" + //
										"<body style=\"font-family:Courier New;white-space: nowrap\">" + //
										TextUtils.htmlEncode(rel).replace("\r", "<br>").replace(" ", "&nbsp;") + "</body></html>";
							}
							// Mostra o relatorio
							GeralActivityRelatoriosView.activityTabs.init.getHtmlRelatorio().getSettings().setBuiltInZoomControls(true);
							// Zoom and JavaScript are set on every load, before
							// loadDataWithBaseURL, so they apply to the page being loaded.
							GeralActivityRelatoriosView.activityTabs.init.getHtmlRelatorio().getSettings().setJavaScriptEnabled(true);
							// The page is loaded from a string, not from a file; loadDataWithBaseURL
							// takes it as it is, where loadData would read '%' and '#' as URL escapes.
							GeralActivityRelatoriosView.activityTabs.init.getHtmlRelatorio().loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
						}
					});

					// Finaliza DoInBackground()
					return null;
				}
			};

			// Inicia o processo
			ef.execute();
		}
	}

	/*--------------------------------------------------------------------------------------------*/
	// Mostra relatorio
	/*--------------------------------------------------------------------------------------------*/
	public String getRelatorio() {

		// Gera o relatorio
		if (relatorioGerado == null) {

			// Verifica o formato do relatorio
			if (isFormatoHTM()) {
				// HTML reports are built from the document code and the database flag by
				// geradorHTML.
				relatorioGerado = geradorHTML.montaHTML(getDocumento(), getBancoInfo());
			} else {
				// Text reports are built by montaImpressao, and its output then passes through
				// replaceParametros before being cached.
				relatorioGerado = impressao.montaImpressao(getDocumento(), 0, getBancoInfo());
				relatorioGerado = impressao.replaceParametros(relatorioGerado);
			}
		}

		// Later calls return this same string, whether they come from display, print or share.
		return relatorioGerado;
	}

	/*--------------------------------------------------------------------------------------------*/
	// Envia impressao
	/*--------------------------------------------------------------------------------------------*/
	private void enviaImpressao() {

		// Monta o relatorio
		final String msg = getRelatorio();

		// Envia a impressao
		impressao.imprimeRelatorio(msg);
	}

	/*--------------------------------------------------------------------------------------------*/
	// Gets
	/*--------------------------------------------------------------------------------------------*/
	private String getNome() {
		// Returns null if the name extra is missing; the title then shows empty.
		return getIntent().getExtras().getString(PARM_NOME);
	}

	/**********************************************************************************************/

	public String getDocumento() {
		// The document code drives both report generators in getRelatorio.
		return getIntent().getExtras().getString(PARM_DOCUMENTO);
	}

	/**********************************************************************************************/

	public boolean getBancoInfo() {
		// getBoolean returns false when the key is absent.
		return getIntent().getExtras().getBoolean(PARM_BANCOINFO);
	}

	/**********************************************************************************************/

	public boolean isFormatoHTM() {
		// Also false when absent, which makes a report without this extra take the plain-text
		// path.
		return getIntent().getExtras().getBoolean(PARM_FORMATOHTML);
	}
}
/*------------------------------------------------------------------------------------------------*/
