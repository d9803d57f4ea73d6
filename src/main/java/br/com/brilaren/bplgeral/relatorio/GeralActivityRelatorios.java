/*
 * Shows a list of reports and opens the one the user taps. carregaLista reads the layout rows
 * whose Documento starts with R, sorted by Nome, adds one entry for each PDF file found in the
 * root folder, and binds them all to the ListView through RelatoriosAdapter. A tap goes to
 * clicaItem. Entries with an extension open a PDF viewer. Other entries open
 * GeralActivityRelatoriosView, either directly or, when restricted, after a counter-password
 * dialog. The DAO and the current screen are held in static fields that outlive each instance.
 */
package br.com.brilaren.bplgeral.relatorio;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brilaren.bplgeral.res.ResourceUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import vcom.lib.classes.ActivityGeral;
import vcom.lib.dados.adapters.GeralListAdapter;
import vcom.lib.dados.dao.GenericsDAO;
import vcom.lib.dados.db.GeralDB;
import vcom.lib.dialogs.DialogContraSenha;
import vcom.lib.dialogs.DialogGeral;
import vcom.lib.dialogs.DialogGeralInterface;
import vcom.lib.utils.Utils;

/*------------------------------------------------------------------------------------------------*/
// Lista de relatorios
/*------------------------------------------------------------------------------------------------*/
public abstract class GeralActivityRelatorios extends ActivityGeral {

	/*--------------------------------------------------------------------------------------------*/
	// Modo de exibicao da lista
	/*--------------------------------------------------------------------------------------------*/
	private enum Modelo {
		/**
		 * Two display modes. They render identically because getView_Completo delegates to
		 * getView_Padrao.
		 */
		modNormal, modCompleto
	}

	/*--------------------------------------------------------------------------------------------*/
	// Componentes de tela
	/*--------------------------------------------------------------------------------------------*/
	private class Init {

		// Codigo
		private Activity activity = GeralActivityRelatorios.this;

		// Componentes de tela
		private Button btnVoltar;
		/**
		 * Views are looked up by resource name on first use and then cached, so the getters only
		 * work after setContentView has run.
		 */
		private ListView listView;

		/**
		 * Must run after setContentView. It connects the back button to finish and each list tap
		 * to clicaItem.
		 */
		public void inicializa() {

			// Eventos de tela
			getBtnVoltar().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GeralActivityRelatorios.this.finish();
				}
			});

			// Eventos de lista
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// The cast holds because carregaLista only puts GeralB913LayoutVO objects into the
				// adapter's list.
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

					// Recebe o dado do banco
					GeralB913LayoutVO b913LayoutVO = (GeralB913LayoutVO) adapterView.getItemAtPosition(position);

					// Clica no item
					clicaItem(b913LayoutVO);
				}
			});
		}

		// -------------------------------------------------------------------------------------------
		public Button getBtnVoltar() {

			// Recebe o componente
			if (btnVoltar == null) {
				// Lazy lookup by name; a null result is looked up again on the next call.
				btnVoltar = (Button) ResourceUtils.findViewByName(activity, "bplgeral_activity_relatorios_btnVoltar");

			}

			// Retorno
			return btnVoltar;
		}

		// -------------------------------------------------------------------------------------------
		public ListView getListView() {

			// Recebe o componente
			if (listView == null) {
				listView = (ListView) ResourceUtils.findViewByName(activity, "bplgeral_activity_relatorios_listView");
			}

			// Retorno
			return listView;
		}
	}

	/*--------------------------------------------------------------------------------------------*/
	// Adapter da lista
	/*--------------------------------------------------------------------------------------------*/
	private class RelatoriosAdapter extends GeralListAdapter {

		// Campos
		private GeralB913LayoutVO vo;
		/**
		 * Defaults to modNormal, and nothing in this class changes it, so getView always takes the
		 * default branch here.
		 */
		public Modelo modelo = Modelo.modNormal;

		// Construtor
		public RelatoriosAdapter(Context context, List<GeralB913LayoutVO> lista) {
			// The base adapter receives the list, and getItem(position) later reads from it.
			super(context, lista);
		}

		/*--------------------------------*/
		protected View getView_Padrao(int position, View convertView, ViewGroup parent) {
			// A new two-line row is inflated on every call and convertView is not reused, so each
			// scroll step builds fresh views.
			View vv = getInflater().inflate(android.R.layout.simple_list_item_2, parent, false);

			// Preenche com dados do banco
			vo = (GeralB913LayoutVO) getItem(position);
			TextView text1 = (TextView) vv.findViewById(android.R.id.text1);
			TextView text2 = (TextView) vv.findViewById(android.R.id.text2);

			// Grava dados
			text1.setText(vo.getNome());
			// The second line shows the document code, then Restrito or Liberado, then the
			// database: "X - Liberado - Banco Info" or "X - Liberado - Banco Oper".
			text2.setText(vo.getDocumento() + (vo.isRestrito() ? " - Restrito" : " - Liberado") + " - "
					+ (vo.isBancoInfo() ? "Banco Info" : "Banco Oper"));

			// The filled row is passed to the base adapter's getView as its convertView, and
			// whatever that returns is shown.
			return super.getView(position, vv, parent);
		}

		/*--------------------------------*/
		protected View getView_Completo(int position, View convertView, ViewGroup parent) {
			// Full mode currently produces the same row as normal mode.
			return getView_Padrao(position, convertView, parent);
		}

		/*--------------------------------*/
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Retorno do componente
			switch (modelo) {
				// Chooses the row builder from modelo; any value other than modCompleto falls to
				// the standard row.
				case modCompleto:
					return getView_Completo(position, convertView, parent);

				default:
					return getView_Padrao(position, convertView, parent);
			}
		}
	}

	/*--------------------------------------------------------------------------------------------*/
	// Campos
	/*--------------------------------------------------------------------------------------------*/
	private Init init;
	/**
	 * These static fields outlive the activity instance. activityRelatorios points to the most
	 * recently created list screen until that screen is destroyed.
	 */
	private static GenericsDAO<GeralB913LayoutVO> geralLayoutVODao;
	/**
	 * Set in onCreate before carregaLista, which passes it to the adapter as its Context.
	 */
	private static GeralActivityRelatorios activityRelatorios;

	/*--------------------------------------------------------------------------------------------*/
	// Inicializacao do programa
	/*--------------------------------------------------------------------------------------------*/
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, android.R.style.Theme_Light_NoTitleBar);

		// Codigo
		activityRelatorios = this;
		// The layout is resolved by name and must be set before Init looks up any of its views.
		setContentView(ResourceUtils.findLayoutIdByName("bplgeral_activity_relatorios"));

		// Componentes
		init = new Init();
		init.inicializa();
		registerForContextMenu(init.getListView());

		// Runs last because it needs both init and activityRelatorios to be set.
		carregaLista();
	}

	@Override
	protected void onDestroy() {
		// Clears the static only if it still points here, so destroying an older screen does not
		// erase a newer one's reference.
		if (activityRelatorios == this)
			activityRelatorios = null;
		super.onDestroy();
	}

	/*--------------------------------------------------------------------------------------------*/
	// Carrega lista
	/*--------------------------------------------------------------------------------------------*/
	private void carregaLista() {

		// Utilidades
		String where = "T.Documento like 'R%'";
		// Database rows come first, sorted by name; the PDF files are appended after them in the
		// order listaArquivos returns. In SQLite, LIKE 'R%' also matches a lowercase r for ASCII.
		String order = "T.Nome";
		// The returned list is extended in place by the PDF loop below, so it must accept add.
		List<GeralB913LayoutVO> lista = getLayoutDAO().getByWhereList(where, order);

		// Filtro de pdf
		FilenameFilter filterAbsoluto = new FilenameFilter() {
			// Accepts a name by the text after its last dot, ignoring case: "rel.PDF" passes,
			// "a.pdf.bak" fails because ".bak" is compared, and "pdf" with no dot fails.
			public boolean accept(File file, String fileName) {
				int ponto = fileName.lastIndexOf(".");
				if (ponto >= 0) {
					return fileName.substring(ponto).equalsIgnoreCase(".pdf");
				} else {
					return false;
				}
			}
		};

		// Listar Arquivos
		List<File> arquivos = Utils.listaArquivos(Utils.getPastaRaiz(), filterAbsoluto, false, false);
		// Each file found is wrapped in a new VO through novoVO, so it can share the adapter with
		// the database rows.
		for (int k = 0; k < arquivos.size(); k++) {
			GeralB913LayoutVO b913LayoutVO = new GeralB913LayoutVO();
			b913LayoutVO.novoVO(arquivos.get(k));
			lista.add(b913LayoutVO);
		}

		// Cria a lista
		RelatoriosAdapter listAdapter = new RelatoriosAdapter(activityRelatorios, lista);
		// Replaces any previous adapter, so calling this again rebuilds the whole list.
		init.getListView().setAdapter(listAdapter);
	}

	/*--------------------------------------------------------------------------------------------*/
	// Clica em item da lista
	/*--------------------------------------------------------------------------------------------*/
	private void clicaItem(final GeralB913LayoutVO b913LayoutVO) {

		// A non-null extension marks a file entry. Its path is read from getSql_ImpCabecalho, not
		// from Documento.
		if (b913LayoutVO.getExtencao() != null) {

			// Abre o PDF
			File file = new File(b913LayoutVO.getSql_ImpCabecalho());
			// If the file has disappeared since the list was built, the tap does nothing.
			if (file.exists()) {

				// Obtem o caminho do PDF
				Uri caminho = Uri.fromFile(file);
				// Asks the system for any app that can view application/pdf, passing a file Uri.
				Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
				pdfIntent.setDataAndType(caminho, "application/pdf");
				// setFlags replaces all flags on the intent with CLEAR_TOP alone.
				pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					// Tenta chamar a leitura
					startActivity(pdfIntent);
				} catch (ActivityNotFoundException e) {
					// Thrown when no installed app handles PDFs; the user only sees a short toast.
					Toast toast = Toast.makeText(getBaseContext(), "Nenhuma aplicação disponível para PDF", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		} else {

			// Verifica se o relatorio e restrito
			if (!b913LayoutVO.isRestrito()) {

				// Cria a tela de relatorios
				Intent intent = GeralActivityRelatoriosView.newActivityInfoTabs(getBaseContext(), b913LayoutVO.getNome(),
						b913LayoutVO.getDocumento(), b913LayoutVO.isBancoInfo(), b913LayoutVO.isFormatoHTML());
				// Unrestricted reports open straight away with name, document, database choice and
				// format carried as extras.
				startActivity(intent);

			} else {

				// Cria dialog de contra senha
				DialogContraSenha contraSenha = DialogContraSenha.newInstance();
				// Only the positive button is handled; any other button closes without opening the
				// report.
				contraSenha.setCallBack(new DialogGeralInterface.OnClickListener() {
					@Override
					public void onClick(DialogGeral dialog, DialogInterface dialogInterface, int which, int tag) {

						// Comandos
						if (which == DialogInterface.BUTTON_POSITIVE) {

							// Verifica a validade da senha
							if (((DialogContraSenha) dialog).valida()) {

								// Cria a tela de relatorios
								Intent intent = GeralActivityRelatoriosView.newActivityInfoTabs(getBaseContext(),
										b913LayoutVO.getNome(), b913LayoutVO.getDocumento(), b913LayoutVO.isBancoInfo(),
										b913LayoutVO.isFormatoHTML());
								// A correct counter-password opens the same screen with the same
								// extras as the unrestricted path.
								startActivity(intent);
							} else {

								// Shown on a wrong counter-password; the report is not opened.
								Toast toast = Toast.makeText(getBaseContext(), "Contra senha errada. Verifique e tente novamente.",
										Toast.LENGTH_SHORT);
								toast.show();
							}
						}
					}
				});

				// Mostra dialog
				contraSenha.show(getSupportFragmentManager(), "DialogContraSenha");
			}
		}
	}

	/**********************************************************************************************/

	protected GenericsDAO<GeralB913LayoutVO> getLayoutDAO() {

		// Se necessario, cria o dao
		if (geralLayoutVODao == null) {
			// Created once and kept in a static field, so every instance of this screen shares it.
			// Its queries go to GeralDB's default database.
			geralLayoutVODao = new GenericsDAO<GeralB913LayoutVO>(GeralB913LayoutVO.class) {
				@Override
				public SQLiteDatabase getDb() {
					// Fetches the default database on each call rather than holding a reference.
					return GeralDB.getDefaultDB();
				}
			};
		}

		// Retorna o dao
		return geralLayoutVODao;
	}

}
/*------------------------------------------------------------------------------------------------*/
