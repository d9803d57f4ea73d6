/*
 * Installer screen that lists app modules from a local table and downloads and installs their
 * APKs. The table is filled from one of two sources: a SQL Server connection set up by scanning a
 * QR code, or a web API set up by typing a code. Each refresh replaces the table inside a
 * transaction, records the source with Configuracao.setIndTipo, and then posts consultaModulos to
 * rebuild the list. Installing a newer version fetches the binary from the recorded source, writes
 * an APK and opens the system installer; when the installer returns, the list is refreshed.
 * Background work runs in GeralAsyncTask subclasses, and results come back to the UI thread
 * through handlerGeral.
 */
package br.com.brilaren.instalador;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import br.com.brilaren.bplgeral.config.GeralConexoesVO;
import br.com.brilaren.bplgeral.config.GeralConfigVO;
import br.com.brilaren.bplgeral.suporte.GeralActivityQrCode;
import br.com.brilaren.instalador.dados.adapters.ModulosAdapter;
import br.com.brilaren.instalador.dados.vo.B906ModulosVO;
import br.com.brilaren.instalador.db.DB;
import br.com.brilaren.instalador.utils.Configuracao;
import br.com.brilaren.instalador.utils.InstaladorUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vcom.lib.classes.ActivityGeral;
import vcom.lib.dados.db.GeralDB;
import vcom.lib.dados.db.SQLServer;
import vcom.lib.utils.CompressionUtils;
import vcom.lib.utils.GeralConfiguracao;
import vcom.lib.utils.LogA;
import vcom.lib.utils.LogB;
import vcom.lib.utils.LogV;
import vcom.lib.utils.SQLConvert;
import vcom.lib.utils.TCriptografia;
import vcom.lib.utils.Utils;
import vcom.lib.utils.Variaveis;

public class ActivityMain extends ActivityGeral {

	/**
	 * Request codes for startActivityForResult. REQUEST_QRCODE returns the scanned text in the
	 * "retorno" extra. REQUEST_INSTALL fires when the package installer closes, and its only
	 * effect is a list refresh.
	 */
	protected static final int REQUEST_QRCODE = 0;
    protected static final int REQUEST_INSTALL = 1;

    /**
     * Codes 128 and 129 go to requestPermissions for the camera and are answered in
     * onRequestPermissionsResult. Codes 130 and 131 are activity request codes for the
     * unknown-sources settings screen and are answered in onActivityResult. Each pair resumes the
     * button flow that started it: API or local/QR.
     */
    public static final int REQUEST_PERMISSIONS_CODE_QRCode         = 128;
    public static final int REQUEST_PERMISSIONS_CODE_API            = 129;
    public static final int REQUEST_PERMISSIONS_CODE_API_INSTALL    = 130;
    public static final int REQUEST_PERMISSIONS_CODE_QRCode_INSTALL = 131;


    /* Define instancia da própria classe */
    private static ActivityMain activityMain;

    private ListView listView;

    /**
     * Created on the main thread in onCreate, so Runnables posted from doInBackground run on the
     * UI thread. This is the only route the background tasks use to touch views, start activities
     * or chain the next step.
     */
    private Handler handlerGeral;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        /* Instancia da classe principal */
        activityMain = this;

        // Must exist before any task or dialog callback posts to it.
        handlerGeral = new Handler();

        // The global context and the default local database are set before anything queries. Every
        // GeralDB.getDefaultDB() call below depends on this step.
        Variaveis.setCtx(this.getBaseContext());
        GeralDB.setDefaultDB(DB.getDb(), DB.getDbName());

        // configurações
        Variaveis.setDefaultSelector(R.drawable.default_selector);
        Variaveis.setDefaultSelectorAlternate(R.drawable.default_selector_alternate);
        Variaveis.setDefaultSelectorChild(R.drawable.default_selector_child);
        Variaveis.setDefaultSelectorChildAlternate(R.drawable.default_selector_child_alternate);
        Variaveis.setDefaultTheme(R.style.Theme_PadraoNoTitle);

        // 23000 is the module ID passed to every WebAPIUtils constructor. consultaSQLServer
        // hard-codes the same number as the low end of the module range it lists.
        Variaveis.setIDModulo(23000);
        Variaveis.setIDEstacao(0);

        Variaveis.setApkName("Instalador.apk");

        // Rebuilds the SQL Server connection from the stored configuration, so the first local
        // query uses the last saved connection.
        SQLServer.reconfiguraConexaoSQLServer();

        // The log tag becomes the package name, and the log file is that name plus ".txt" in the
        // installer root folder.
        LogV.TAG = this.getPackageName();
        LogA.FILE = InstaladorUtils.getPastaRaiz(LogV.TAG + ".txt");

        LogA.deleteLogIfSize(0);
        LogB.deleteLogIfSize(0);

        LogA.I("Iniciando a aplicação.");

        // vincula listView
        listView = (ListView) findViewById(R.id.activity_main_listView);

        // Fills the list from rows already stored locally, so earlier results show without any
        // network call.
        consultaModulos();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_QRCODE: // Leitor QrCode
                // A cancelled or failed scan returns here without changing anything.
                if (resultCode != Activity.RESULT_OK)
                    return;
                String qrcode = data.getStringExtra("retorno");
                if (qrcode == null)
                    return;
                // Parsing comes first because lerConfiguracaoQrCode saves the connection and
                // reconfigures SQLServer before the query below opens it. If the QR is rejected,
                // the query still runs, using whichever connection was configured before.
                lerConfiguracaoQrCode(qrcode);
                consultaSQLServer();
                break;

            case REQUEST_INSTALL:
                // Refreshes the list after the installer closes, whatever its result code.
                consultaModulos();
                break;

            // Back from the unknown-sources settings screen. The API flow restarts only if the
            // permission is now granted; otherwise nothing else happens until the user presses the
            // button again.
            case REQUEST_PERMISSIONS_CODE_API_INSTALL:

                // canRequestPackageInstalls exists only from API 26, so older devices skip the
                // retry.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (getPackageManager().canRequestPackageInstalls()) {
                        ConsultaApiClick(null);
                    }
                }

                break;

            case REQUEST_PERMISSIONS_CODE_QRCode_INSTALL:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (getPackageManager().canRequestPackageInstalls()) {
                        ConsultaLocalClick(null);
                    }
                }

                break;

        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.i(LogV.TAG, "onRequestPermissionsResult();");

        // Starts false for an empty permissions array (an interrupted request), then ANDs every
        // grant result. Example: [CAMERA] with [GRANTED] gives true, and code 128 resumes
        // ConsultaLocalClick. A single denial makes it false, and the flow simply stops.
        boolean permissionOK = permissions.length > 0;

        for (int cont = 0; cont < permissions.length; cont++) {

            permissionOK = permissionOK && (grantResults[cont] == PackageManager.PERMISSION_GRANTED);

        }

        if (permissionOK) {
            switch (requestCode) {
                case REQUEST_PERMISSIONS_CODE_QRCode: {
                    ConsultaLocalClick(null);
                    break;
                }

                case REQUEST_PERMISSIONS_CODE_API: {
                    ConsultaApiClick(null);
                    break;
                }
            }
        }
        // The superclass is notified after the flow has been resumed.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Entry point for the API source; the view is unused and is null when the method is called
     * again after a permission grant. The install-unknown-apps check (API 26+) runs before the
     * camera check (API 23+). When the settings screen is opened, possuiPermisao is false, so the
     * camera is not requested yet and the flow continues in onActivityResult with code 130. Below
     * API 23 both permissions are treated as granted.
     */
    public void ConsultaApiClick(View view) {

        boolean possuiPermisao = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                possuiPermisao = getPackageManager().canRequestPackageInstalls();
                if (!possuiPermisao) {
                    Intent intentPermission = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    intentPermission.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intentPermission, REQUEST_PERMISSIONS_CODE_API_INSTALL);
                }
            }

            // Permisso da Câmera
            if (possuiPermisao && (activityMain.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                // The flow stops here and continues in onRequestPermissionsResult with code 129
                // once the user answers.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_CODE_API);
                possuiPermisao = false;
            }
        }

        if (possuiPermisao) {

            // The local folders are created before any download or file write that follows.
            InstaladorUtils.CriaDiretoriosSDCard();

            // A stored WebAPI_Empresa_ID above 0 means a company was already configured through
            // the API. The user may then reuse it (option 0) or type a new code (option 1);
            // without one, the code prompt opens directly.
            if (Configuracao.getConfig().LeConfiguracao("WebAPI_Empresa_ID", 0) > 0) {
                List<String> opcoes = new ArrayList<>();
                opcoes.add("Consultar Conexão Atual");
                opcoes.add("Ler Com Código");
                final DialogListSingleChoice resultDialog = DialogListSingleChoice.newInstance("Selecione a Opção", 0, opcoes);
                resultDialog.setCallBack(new DialogGeralInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogGeral dialog, final DialogInterface dialogInterface, final int which, final int id) {

                        // The chosen option runs through handlerGeral, so it starts on the main
                        // thread after the dialog callback has returned.
                        handlerGeral.post(new Runnable() {

                            @Override
                            public void run() {

                                switch (which) {
                                    case 0:
                                        // With a null client and host, Api_ConsultaModulos builds
                                        // its own WebAPIUtils and walks the configured host list.
                                        Api_ConsultaModulos(null, null);
                                        break;

                                    case 1:
                                        Api();
                                        break;
                                }

                            }

                        });

                    }

                });

                resultDialog.show(this.getSupportFragmentManager(), "DialogListSingleChoice");
            } else {

                Api();

            }

        }

    }

    /**
     * Entry point for the SQL Server source, using the same permission gate as ConsultaApiClick.
     * It resumes through code 131 (settings screen) or code 128 (camera).
     */
    public void ConsultaLocalClick(View view) {

        boolean possuiPermisao = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                possuiPermisao = getPackageManager().canRequestPackageInstalls();
                if (!possuiPermisao) {
                    Intent intentPermission = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    intentPermission.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intentPermission, REQUEST_PERMISSIONS_CODE_QRCode_INSTALL);
                }
            }

            // Permisso da Câmera
            if (possuiPermisao && (activityMain.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_CODE_QRCode);
                possuiPermisao = false;
            }
        }

        if (possuiPermisao) {

            InstaladorUtils.CriaDiretoriosSDCard();

            // getQtd() above 0 means saved connections exist. Option 0 queries the current
            // connection and option 1 opens the scanner; with no saved connection, the scanner
            // opens directly.
            if (GeralConexoesVO.getQtd() > 0) {
                List<String> opcoes = new ArrayList<>();
                opcoes.add("Consultar Conexão Atual");
                opcoes.add("Ler Conexão do QrCode");
                final DialogListSingleChoice resultDialog = DialogListSingleChoice.newInstance("Selecione a Opção", 0, opcoes);
                resultDialog.setCallBack(new DialogGeralInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogGeral dialog, final DialogInterface dialogInterface, final int which, final int id) {

                        handlerGeral.post(new Runnable() {

                            @Override
                            public void run() {

                                switch (which) {
                                    case 0:
                                        consultaSQLServer();
                                        break;

                                    case 1:
                                        // A null argument makes lerConfiguracaoQrCode open the
                                        // scanner, and the text comes back through REQUEST_QRCODE.
                                        lerConfiguracaoQrCode(null);
                                        break;
                                }

                            }

                        });

                    }

                });

                resultDialog.show(this.getSupportFragmentManager(), "DialogListSingleChoice");
            } else {

                lerConfiguracaoQrCode(null);

            }

        }

    }

    public void HelpClick(View view) {

        // Shows the app version name as a short toast.
        Toast.makeText(this.getBaseContext(), "Versão do App: " + Utils.getVersionName(this, null), Toast.LENGTH_SHORT).show();

    }

    /**
     * Asks for a company code, looks up its configuration through the web API in the background,
     * stores every key/value row locally, and then chains into Api_ConsultaModulos with the same
     * client and host. The negative button or an empty code ends the flow with no request.
     */
    private void Api() {

        final DialogText dialog = DialogText.newInstance("Código", "");
        dialog.setTamanho(20);
        dialog.setCallBack(new DialogGeralInterface.OnClickListener() {

            @Override
            public void onClick(DialogGeral dialog, DialogInterface dialogInterface, int which, int id) {

                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    return;
                }

                final String codigo = ((DialogText) dialog).getTexto().toString();

                if (codigo.length() <= 0)
                    return;

                new GeralAsyncTask("Registro", "Configurando dispositivo...") {

                    @Override
                    protected FragmentManager getAtualFragmentManager() {

                        return activityMain.getSupportFragmentManager();
                    }

                    @Override
                    protected String[] doInBackground(String... strings) {

                        // This client is captured by the Runnable posted at the end, so the host
                        // that answered and the state from EmpresaConfConsultar reach
                        // Api_ConsultaModulos.
                        WebAPIUtils wApi = new WebAPIUtils(Variaveis.getIDModulo(), Variaveis.getIDEstacao());
                        JSONObject result;

                        try {
                            // APP_HOST is used only when the loaded config has no "URL_Api" array.
                            String wApiHost = WebAPIUtils.APP_HOST;

                            JSONObject jsonAllRoot = Utils.CarregaDadosConfig_v1();

                            if (jsonAllRoot != null && jsonAllRoot.has("URL_Api")) {

                                JSONArray jsonUrls = jsonAllRoot.getJSONArray("URL_Api");

                                result = null;

                                // Hosts are tried in order, and the first non-null answer stops
                                // the loop. An exception on one host is logged and the next is
                                // tried. Example: hosts [A, B], A throws and B answers, so result
                                // comes from B and wApiHost stays B. If every host fails, result
                                // stays null and the error branch shows the generic message.
                                for (int cont = 0; cont < jsonUrls.length(); cont += 1) {
                                    wApiHost = jsonUrls.getString(cont);
                                    Log.d(LogV.TAG, "Host: " + wApiHost);

                                    try {
                                        result = wApi.EmpresaConfConsultar(wApiHost, codigo);
                                        if (result != null) {
                                            break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.v(LogV.TAG, e.getMessage());
                                    }
                                }
                            } else {
                                result = wApi.EmpresaConfConsultar(wApiHost, codigo);
                            }

                            // A "ret.codigo" of 0 means success; any other code shows the server's
                            // "ret.mensagem".
                            if ( (result != null) && (result.getJSONObject("ret").getInt("codigo") == 0) ) {
                                setMessage("Atualizando no app.");

                                // Each element of "dados.Conteudo" carries ID, Chave and Valor.
                                JSONArray jsonArray = result.getJSONObject("dados").getJSONArray("Conteudo");

                                // One VO is reused for every row. All three fields are overwritten
                                // before getContentValues, so no value leaks from the previous
                                // row.
                                GeralConfigVO vo = new GeralConfigVO();
                                for (int cont = 0; cont < jsonArray.length(); cont += 1) {
                                    JSONObject obj = jsonArray.getJSONObject(cont);

                                    vo.setID(obj.getInt("ID"));
                                    vo.setChave(obj.getString("Chave"));
                                    vo.setValor(obj.getString("Valor"));

                                    ContentValues cv = vo.getContentValues();

                                    // Upsert by Chave: an update runs first, and an insert happens
                                    // only when no row matched. Example: an existing key returns
                                    // rows = 1, so nothing is inserted; a new key returns 0 and is
                                    // inserted.
                                    int rows = GeralDB.getDefaultDB().update(vo.getTableName(), cv, "Chave = " + SQLConvert.SqlStr(vo.getChave()), null);

                                    if (rows == 0)
                                        GeralDB.getDefaultDB().insert(vo.getTableName(), null, cv);

                                }

                                // Runs after every row is written and before the module query is
                                // posted.
                                GeralConfiguracao.getConfig().resetConfig();

                                // wApiHost is reassigned in the loop, so a final copy is needed
                                // for the Runnable to capture it.
                                final String wApiHostAux = wApiHost;
                                handlerGeral.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        // inicializa runs on the main thread, before the module
                                        // query reuses this client and host.
                                        wApi.getEmpresa().inicializa();

                                        activityMain.Api_ConsultaModulos(wApi, wApiHostAux);
                                    }

                                });

                            } else {
                                DialogConfirm.newInstance_OK("Configura",
                                        (result != null ?
                                                result.getJSONObject("ret").getString("mensagem") :
                                                "Erro ao configurar a API de configuração do móbile.")
                                ).show(getAtualFragmentManager(), "DialogProgress");
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            DialogConfirm.newInstance_OK("Configura", "Erro ao configurar o móbile." + "\n" + exception.getMessage()).show(getAtualFragmentManager(), "DialogProgress");
                        }

                        // The return value is unused; every outcome is delivered through dialogs
                        // or posted Runnables.
                        return null;
                    }

                }.execute();
            }

        });

        dialog.show(activityMain.getSupportFragmentManager(), "DialogText");

    }

    /**
     * Fetches the module list from the web API into listRetorno and replaces the local module
     * table with it. When cApiHost is given, only that host is used. Otherwise the "URL_Api" hosts
     * are walked, and the first host whose MontaListaRetorno call does not throw ends the loop,
     * even if it added nothing. With no list configured, APP_HOST is used.
     */
    private void Api_ConsultaModulos(final WebAPIUtils cApi, final String cApiHost) {

        new GeralAsyncTask("Módulos", "Consultando...") {

            @Override
            protected FragmentManager getAtualFragmentManager() {

                return activityMain.getSupportFragmentManager();
            }

            @Override
            protected String[] doInBackground(String... strings) {

                WebAPIUtils wApi = (cApi != null ? cApi : new WebAPIUtils(Variaveis.getIDModulo(), Variaveis.getIDEstacao()));
                List<WebAPIUtils.WebApiRetornoArquivo> listRetorno = new ArrayList<>();
                B906ModulosVO vo;

                try {
                    if (cApiHost == null) {
                        JSONObject jsonAllRoot = Utils.CarregaDadosConfig_v1();

                        if (jsonAllRoot != null && jsonAllRoot.has("URL_Api")) {

                            JSONArray jsonUrls = jsonAllRoot.getJSONArray("URL_Api");

                            for (int cont = 0; cont < jsonUrls.length(); cont += 1) {
                                String wApiHost = jsonUrls.getString(cont);

                                Log.d(LogV.TAG, "Host: " + wApiHost);

                                try {

                                    wApi.MontaListaRetorno(wApiHost, listRetorno);
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    Log.v(LogV.TAG, e.getMessage());
                                }
                            }

                        } else {

                            wApi.MontaListaRetorno(WebAPIUtils.APP_HOST, listRetorno);
                        }
                    } else {
                        wApi.MontaListaRetorno(cApiHost, listRetorno);
                    }

                    // An empty list shows an error and leaves the local table and IndTipo
                    // unchanged.
                    if (listRetorno.size() > 0) {
                        setMessage("Atualizando no app.");

                        vo = new B906ModulosVO();
                        // Delete and reinserts share one transaction. If anything throws before
                        // setTransactionSuccessful, endTransaction in the finally block closes it
                        // without marking success.
                        GeralDB.getDefaultDB().beginTransaction();
                        try {
                            GeralDB.getDefaultDB().delete(vo.getTableName(), null, null);
                            setMessage("Lendo o resultado...");

                            for (int cont = 0; cont < listRetorno.size(); cont += 1) {
                                WebAPIUtils.WebApiRetornoArquivo webApiRetornoArquivo = listRetorno.get(cont);

                                // Only entries with IndTipo 0 and IndStatus 0 become rows.
                                // Sequencia is stored as IDModulo, and Nome fills all four name
                                // fields.
                                if ( (webApiRetornoArquivo.getIndTipo() == 0) && (webApiRetornoArquivo.getIndStatus() == 0) ) {
                                    vo.setID(webApiRetornoArquivo.getID());
                                    vo.setIDModulo(webApiRetornoArquivo.getSequencia());
                                    vo.setNome(webApiRetornoArquivo.getNome());
                                    vo.setNome2(webApiRetornoArquivo.getNome());
                                    vo.setNomeDoPacote(webApiRetornoArquivo.getNome());
                                    vo.setNomeDoApp(webApiRetornoArquivo.getNome());
                                    vo.setVersao(webApiRetornoArquivo.getVersao());

                                    ContentValues cv = vo.getContentValues();
                                    GeralDB.getDefaultDB().insert(vo.getTableName(), null, cv);
                                }

                            }

                            // configura-se o indTipo como API
                            Log.i(SQLServer.TAG, "Apos Loop");
                            // Recording tipoAPI makes consultaModulos show the API icon and makes
                            // atualizarSistemaBinario download through the API.
                            Configuracao.setIndTipo(Configuracao.IndTipo.tipoAPI);
                            GeralDB.getDefaultDB().setTransactionSuccessful();

                            // The refresh is posted to the main thread because consultaModulos
                            // touches views.
                            handlerGeral.post(new Runnable() {

                                @Override
                                public void run() {

                                    consultaModulos();
                                }

                            });
                        } finally {
                            GeralDB.getDefaultDB().endTransaction();
                        }

                    } else {
                        DialogConfirm.newInstance_OK("Configura", "Erro ao configurar a API de configuração do móbile.").show(getAtualFragmentManager(), "DialogProgress");
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    DialogConfirm.newInstance_OK("Configura", "Erro ao configurar o móbile." + "\n" + exception.getMessage()).show(getAtualFragmentManager(), "DialogProgress");
                }

                return null;
            }

        }.execute();

    }

    /**
     * Rebuilds the list from the local module table, ordered by IDModulo with no filter, and shows
     * the icon of whichever source last filled it. Because it touches views, it runs on the main
     * thread: from onCreate, after the installer returns, and as posts from both refresh tasks. A
     * new adapter is created on every call.
     */
    private void consultaModulos() {

        Configuracao.IndTipo indTipo = Configuracao.getIndTipo();

        ImageView imageViewApi = (ImageView) findViewById(R.id.activity_main_btnConsultaApi_img);
        ImageView imageViewLocal = (ImageView) findViewById(R.id.activity_main_btnConsultaLocal_img);

        imageViewApi.setVisibility(indTipo == Configuracao.IndTipo.tipoAPI ? View.VISIBLE : View.GONE);
        imageViewLocal.setVisibility(indTipo == Configuracao.IndTipo.tipoSQL ? View.VISIBLE : View.GONE);

        List<B906ModulosVO> items = B906ModulosVO.getDAO().getByWhereList("", "T.IDModulo");

        ModulosAdapter modulosAdapter = new ModulosAdapter(this, items) {

            @Override
            public void onComando(int comando, int index) {

                InstaladorUtils.CriaDiretoriosSDCard();

                // The row is taken from the current adapter by position at click time.
                final B906ModulosVO vo = (B906ModulosVO) listView.getAdapter().getItem(index);

                switch (comando) {
                    case COMANDO_INSTALAR: // atualiza
                        // Install is offered only when the available version is greater than the
                        // installed one. An installed version above 0 changes the prompt from
                        // "Instalar" to "Atualizar". Example: Versao 5 with installed 0 asks
                        // "Instalar …?", while 5 against 5 shows the already-updated notice.
                        if (vo.getVersao() > vo.getVersaoInstalada()) {
                            final DialogConfirm resultDialog = DialogConfirm.newInstance_YES_NO(
                                    "Confirmar",
                                    (vo.getVersaoInstalada() > 0 ? "Atualizar " : "Instalar ")
                                            + vo.toString()
                                            + "?"
                            );
                            resultDialog.setCallBack(new DialogGeralInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogGeral dialog, DialogInterface dialogInterface, int which, int id) {

                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // Only the positive button starts the download.
                                        atualizarSistemaBinario(vo);
                                    }

                                }

                            });

                            resultDialog.show(activityMain.getSupportFragmentManager(), "DialogConfirm");
                        } else {
                            DialogConfirm.newInstance_OK("Aviso", vo.toString() + " já está atualizado.").show(activityMain.getSupportFragmentManager(), "DialogConfirm");
                        }

                        break;
                }

            }

        };

        listView.setAdapter(modulosAdapter);

    }

    /**
     * Downloads the selected module from the source recorded in IndTipo, then opens the package
     * installer on the main thread. Any other IndTipo throws, and the message is kept. The finally
     * block posts exactly one Runnable: the installer when a file exists, otherwise an error
     * dialog.
     */
    private void atualizarSistemaBinario(final B906ModulosVO vo) {

        new GeralAsyncTask("Atualização", "Atualizando...") {

            // Written in the background and read inside the posted Runnable on the main thread.
            String messageErro = null;

            @Override
            protected FragmentManager getAtualFragmentManager() {

                return activityMain.getSupportFragmentManager();
            }

            @Override
            protected String[] doInBackground(String... strings) {

                File outputFileApk = null;

                try {

                    switch (Configuracao.getIndTipo()) {
                        case tipoAPI:
                            outputFileApk = atualizarSistemaBinario_Api(this, vo);
                            break;

                        case tipoSQL:
                            outputFileApk = atualizarSistemaBinario_SqlServer(this, vo);
                            break;

                        default:
                            throw new Exception("Ind tipo inválido.");

                    }

                    Log.d(LogV.TAG, "GeralAsyncTask:final");
                } catch (Exception exception) {
                    messageErro = exception.getMessage();
                    exception.printStackTrace();
                } finally {

                    if (outputFileApk != null) {
                        final File finalFileApk = outputFileApk;

                        handlerGeral.post(new Runnable() {

                            @Override
                            public void run() {

                                if (messageErro == null) {

                                    Uri uri;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                        uri = FileProvider.getUriForFile(ActivityMain.this, "br.com.brilaren.instalador.provider", finalFileApk);
                                    } else {

                                        uri = Uri.fromFile(finalFileApk);
                                    }

                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                                    // setDataAndType replaces the data set by the constructor and
                                    // adds the APK MIME type the installer resolves on.
                                    intent.setDataAndType(uri, "application/vnd.android.package-archive");

                                    // Lets the installer read the content URI that FileProvider
                                    // issued.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    // When the installer closes, REQUEST_INSTALL refreshes the
                                    // list.
                                    startActivityForResult(intent, REQUEST_INSTALL);
                                } else {
                                    DialogConfirm.newInstance_OK("Atualiza", messageErro).show(activityMain.getSupportFragmentManager(), "DialogConfirm");
                                }

                            }

                        });
                    } else {
                        handlerGeral.post(new Runnable() {

                            @Override
                            public void run() {

                                // With no file and no exception message, a generic "could not
                                // download" text is shown.
                                DialogConfirm.newInstance_OK("Atualiza", messageErro == null ? "Não conseguiu baixar o arquivo." : messageErro).show(activityMain.getSupportFragmentManager(), "DialogConfirm");
                            }

                        });
                    }

                }

                return null;
            }

        }.execute();

    }

    /**
     * Reads the module's compressed binary from SQL Server and writes it twice. The raw bytes go
     * to Atualizacao.zip, and the decompressed bytes go to the APK file that is returned. Both
     * files are deleted first, so an earlier download never remains. Only the first row matching
     * CodModulo = IDModulo is used.
     */
    private File atualizarSistemaBinario_SqlServer(GeralAsyncTask task, B906ModulosVO vo) throws Exception {

        File caminho = new File(InstaladorUtils.getPastaRaiz("Atualizacao.zip"));
        // The APK is named after NomeDoApp. When that is empty, the name is IDModulo2's text
        // followed by ".apk".
        File caminhoAplicativo = new File(InstaladorUtils.getPastaRaiz(vo.getNomeDoApp().length() != 0 ? vo.getNomeDoApp() : vo.getIDModulo2().toString() + ".apk"));

        if (caminho.exists()) {
            caminho.delete();
        }

        if (caminhoAplicativo.exists()) {
            caminhoAplicativo.delete();
        }

        SQLServer sqlServer = SQLServer.getConection();
        ResultSet resultSet;
        String sql = " select M.Versao, B.Conteudo " + " from B906Cad_Modulos M inner join " + "       B921ArquivosBinarios B on M.IDArquivoBinario = B.ID " + " where M.CodModulo = " + SQLConvert.SqlInt(vo.getIDModulo());

        Log.i(SQLServer.TAG, "Antes consulta ");
        resultSet = sqlServer.executeQuery(sql);
        Log.i(SQLServer.TAG, "Apos consulta:" + sql);

        Blob b;
        try {
            if (resultSet.next()) {
                b = resultSet.getBlob(resultSet.findColumn("Conteudo"));
            } else {
                // With no matching row, this exception reaches the caller's catch, and its message
                // is shown in the error dialog.
                throw new Exception("Não encontrado o módulo " + vo.getIDModulo() + " com arquivo binário.");
            }

        } finally {
            resultSet.close();
        }

        if (b != null) {

            InputStream in = b.getBinaryStream();
            OutputStream out = new FileOutputStream(caminho);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[4096];
                int len = 0;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } finally {
                out.close();
                in.close();
            }

            // A second stream is opened for decompression because the first was fully read and
            // closed by the copy above.
            InputStream inputStream = b.getBinaryStream();

            byte[] decompressed = null;

            // descompacta os bytes do binário
            try {
                decompressed = CompressionUtils.decompress(inputStream);
            } finally {
                inputStream.close();
            }

            CompressionUtils.saveFileFromBytes(caminhoAplicativo, decompressed);

        } else {
            // A null Conteudo column raises an error instead of returning a file.
            throw new Exception("Conteúdo do binário está vazio.");
        }

        return caminhoAplicativo;
    }

    /**
     * Downloads the module file by its ID into the root folder through the web API, trying each
     * configured host in order until one returns non-null. It returns the downloaded file from
     * getConteudo. On failure it shows its own dialog and returns null, so atualizarSistemaBinario
     * also posts its "could not download" message.
     */
    private File atualizarSistemaBinario_Api(GeralAsyncTask task, B906ModulosVO vo) throws Exception {

        WebAPIUtils wApi = new WebAPIUtils(Variaveis.getIDModulo(), Variaveis.getIDEstacao());
        WebAPIUtils.WebApiRetornoArquivo result;

        try {

            JSONObject jsonAllRoot = Utils.CarregaDadosConfig_v1();

            if (jsonAllRoot != null && jsonAllRoot.has("URL_Api")) {

                JSONArray jsonUrls = jsonAllRoot.getJSONArray("URL_Api");

                result = null;

                for (int cont = 0; cont < jsonUrls.length(); cont += 1) {
                    String wApiHost = jsonUrls.getString(cont);

                    Log.d(LogV.TAG, "Host: " + wApiHost);

                    try {

                        result = wApi.ArquivosGetDownload(wApiHost, InstaladorUtils.getPastaRaiz(), vo.getID());
                        if (result != null) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        Log.v(LogV.TAG, e.getMessage());
                    }
                }

            } else {
                result = wApi.ArquivosGetDownload(WebAPIUtils.APP_HOST, InstaladorUtils.getPastaRaiz(), vo.getID());
            }

            if (result != null) {
                task.setMessage("Atualizando no app.");

                return result.getConteudo();
            } else {
                DialogConfirm.newInstance_OK("Configura", "Erro ao configurar a API de configuração do móbile.").show(activityMain.getSupportFragmentManager(), "DialogProgress");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            DialogConfirm.newInstance_OK("Configura", "Erro ao configurar o móbile." + "\n" + exception.getMessage()).show(activityMain.getSupportFragmentManager(), "DialogProgress");
        }

        return null;
    }

    /**
     * Lists active modules that have a binary and replaces the local table with them inside one
     * transaction, then records tipoSQL and posts a list refresh. If the query throws, the catch
     * shows the error, and the table and IndTipo stay as they were.
     */
    private void consultaSQLServer() {

        new GeralAsyncTask("Consultando..", "Executando consulta dos módulos disponíveis...") {

            @Override
            protected String[] doInBackground(String... strings) {

                SQLServer sqlServer = SQLServer.getConection();
                ResultSet resultSet;

                try {
                    String sql = "";

                    // Columns are aliased to the names setRegistro reads. IndTipo is a constant 0
                    // for every row.
                    sql += "\n" + " select T.IDArquivoBinario as ID, T.CodModulo as IDModulo, T.DescModulo as Nome, T.DescModulo as Nome2, T.NomeModulo as NomeDoPacote, T.Exec_Nome as NomeDoApp, T.Versao as Versao, 0 as IndTipo";
                    sql += "\n" + " from B906Cad_Modulos T";
                    // sql is never empty at this point, so a newline is always added.
                    sql += (sql.length() == 0 ? "" : "\n");
                    // The server evaluates "23000+1", so the range is 23001 to 23999 inclusive.
                    sql += " where T.CodModulo between " + 23000 + "+1 and " + 23999 + " and T.Ativo=1 and T.IDArquivoBinario<>0";

                    sql += (sql.length() == 0 ? "" : "\n");
                    sql += " order by T.CodModulo";

                    B906ModulosVO vo = new B906ModulosVO();

                    setMessage("Consultando os Apps...");

                    Log.i(SQLServer.TAG, "Antes Consulta");
                    resultSet = sqlServer.executeQuery(sql);
                    Log.i(SQLServer.TAG, "Apos Consulta:" + sql);

                    GeralDB.getDefaultDB().beginTransaction();
                    try {
                        GeralDB.getDefaultDB().delete(vo.getTableName(), null, null);
                        setMessage("Lendo o resultado...");

                        // grava os registros no banco local
                        while (resultSet.next()) {
                            // The same VO is overwritten from each row before its ContentValues
                            // are built.
                            vo.setRegistro(resultSet);
                            ContentValues cv = vo.getContentValues();
                            GeralDB.getDefaultDB().insert(vo.getTableName(), null, cv);
                        }

                        // configura-se o indTipo como SQL
                        Log.i(SQLServer.TAG, "Apos Loop");
                        Configuracao.setIndTipo(Configuracao.IndTipo.tipoSQL);
                        GeralDB.getDefaultDB().setTransactionSuccessful();

                        handlerGeral.post(new Runnable() {

                            @Override
                            public void run() {

                                consultaModulos();
                            }

                        });
                    } finally {
                        // The result set is closed only after the transaction has ended, whether
                        // or not the loop succeeded.
                        GeralDB.getDefaultDB().endTransaction();
                        resultSet.close();
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                    DialogConfirm.newInstance_OK("Configura", "Erro ao configurar o móbile." + "\n" + exception.getMessage()).show(getAtualFragmentManager(), "DialogProgress");
                }
                Log.d(LogV.TAG, "GeralAsyncTask:final");
                return null;
            }

            @Override
            protected FragmentManager getAtualFragmentManager() {

                return activityMain.getSupportFragmentManager();
            }

        }.execute();

    }

    /**
     * With a null argument it opens the scanner, and the text returns through onActivityResult.
     * Otherwise it parses CRLF-separated key=value lines into a connection. A first pass finds
     * VERSION: version 1 carries encrypted values and English keys, version 2 carries plain values
     * and Portuguese keys. A valid result is saved under the name "Unica" and becomes the active
     * SQL Server connection.
     */
    private void lerConfiguracaoQrCode(String qrcode) {

        if (qrcode == null) {
            GeralActivityQrCode.abreLeitor(this, REQUEST_QRCODE, false);
            return;
        }

        GeralConexoesVO geralConexoesVO = new GeralConexoesVO();
        geralConexoesVO.setID(0);
        geralConexoesVO.setNome(null);
        // These defaults stay in place when the QR omits the port or the host-test flag.
        geralConexoesVO.setSQLServerPort(1433);
        geralConexoesVO.setSQLServerTestarHost(true);

        String[] linhas = qrcode.split("\r\n");
        int version = 0;

        for (int cont = 0; cont < linhas.length; cont++) {
            // Each line is split on every '=' and only the first two pieces are read, so "K=a=b"
            // yields the value "a". String.split drops trailing empty pieces, so "K=" yields an
            // empty value.
            String[] splitLinha = linhas[cont].split("=");
            String chave = splitLinha.length >= 1 ? splitLinha[0] : "";
            String valor = splitLinha.length >= 2 ? splitLinha[1] : "";

            if (chave.equalsIgnoreCase("VERSION")) {
                // The first VERSION line ends the scan. A missing or non-numeric value leaves
                // version at 0, and the QR is rejected below.
                version = Utils.StrToIntDef(valor, 0);
                break;
            }
        }

        String chave, valor, value;
        DialogConfirm dialogConfirm = null;

        if (version == 1) { // valores criptografados
            // Collects every key=value whose decryption failed, for a warning shown after a
            // successful save.
            String chavesCriadasTemp = "";
            boolean proximo = false;

            String[] split;

            for (int cont = 0; cont < linhas.length; cont++) {
                split = linhas[cont].split("=");
                chave = split.length >= 1 ? split[0] : "";
                valor = split.length >= 2 ? split[1] : "";
                value = "";

                // Decryption runs on every line that has a value, including lines before and at
                // VERSION. A failure leaves value empty.
                if (valor.length() > 0) {
                    try {
                        value = TCriptografia.DeCrypt(valor);
                    } catch (Exception exception) {
                        chavesCriadasTemp += "\n" + chave + "=" + valor;
                        exception.printStackTrace();
                    }
                }

                // Lines up to and including the first VERSION line set no fields; only later lines
                // do.
                if (!proximo && chave.equalsIgnoreCase("VERSION")) {
                    proximo = true;
                    continue;
                }

                if (proximo) {

                    // While no name is set, the first key with an empty value becomes the name.
                    // Example: a bare line "Loja" after VERSION sets the name to "Loja", and so
                    // does a key whose decryption failed.
                    if ( (geralConexoesVO.getNomeIsNull()) && (chave.length() > 0) && (value.length() == 0) ) {
                        geralConexoesVO.setNome(chave);

                    } else if (chave.equalsIgnoreCase("Nome")) {
                        geralConexoesVO.setNome(value);

                    } else if (chave.equalsIgnoreCase("SQLServerHost") ||
                               chave.equalsIgnoreCase("Host")) {

                        geralConexoesVO.setSQLServerHost(value);

                    } else if (chave.equalsIgnoreCase("SQLServerPort") ||
                               chave.equalsIgnoreCase("Port")) {

                        geralConexoesVO.setSQLServerPort(Utils.StrToIntDef(value, 1433));

                    } else if (chave.equalsIgnoreCase("SQLServerDatabase") ||
                               chave.equalsIgnoreCase("Database")) {

                        geralConexoesVO.setSQLServerDatabase(value);

                    } else if (chave.equalsIgnoreCase("SQLServerUser") ||
                               chave.equalsIgnoreCase("User")) {

                        geralConexoesVO.setSQLServerUser(value);

                    } else if (chave.equalsIgnoreCase("SQLServerPassword") ||
                               chave.equalsIgnoreCase("Password")) {

                        // The decrypted password is stored encrypted again with EnCrypt, never in
                        // plain form.
                        geralConexoesVO.setSQLServerPassword(TCriptografia.EnCrypt(value));

                    } else if (chave.equalsIgnoreCase("SQLServerTestarHost") ||
                               chave.equalsIgnoreCase("TestarHost")) {

                        // The flag is true only when SqlBool maps the value to "1".
                        geralConexoesVO.setSQLServerTestarHost(SQLConvert.SqlBool(value).equals("1"));

                    } else if (chave.equalsIgnoreCase("SQLServerConnectionTimeout") ||
                               chave.equalsIgnoreCase("ConnectionTimeout")) {

                        geralConexoesVO.setSQLServerConnectionTimeout(Utils.StrToIntDef(value, 0));

                    } else if (chave.equalsIgnoreCase("SQLServerCommandTimeout") ||
                               chave.equalsIgnoreCase("CommandTimeout")) {

                        geralConexoesVO.setSQLServerCommandTimeout(Utils.StrToIntDef(value, 0));
                    }

                }

            }

            // The warning is only prepared here. It is shown only if the connection is valid and
            // saved.
            if (chavesCriadasTemp.length() != 0) {
                dialogConfirm = DialogConfirm.newInstance_OK("Alerta...", "Não Conseguiu descriptografar algumas chaves." + chavesCriadasTemp);
            }

        } else if (version == 2){ // valores em texto puro

            // Every line is scanned. The VERSION line matches no key, so it is skipped naturally.
            for (int cont = 0; cont < linhas.length; cont++) {
                String[] split = linhas[cont].split("=");
                chave = split.length >= 1 ? split[0] : "";
                valor = split.length >= 2 ? split[1] : "";

                if (chave.equalsIgnoreCase("Nome")) {
                    geralConexoesVO.setNome(valor);

                } else if (chave.equalsIgnoreCase("Servidor")) {

                    geralConexoesVO.setSQLServerHost(valor);

                } else if (chave.equalsIgnoreCase("Porta")) {

                    geralConexoesVO.setSQLServerPort(Utils.StrToIntDef(valor, 1433));

                } else if (chave.equalsIgnoreCase("Usuario")) {

                    geralConexoesVO.setSQLServerUser(valor);

                } else if (chave.equalsIgnoreCase("Senha")) {

                    geralConexoesVO.setSQLServerPassword(TCriptografia.EnCrypt(valor));

                } else if (chave.equalsIgnoreCase("Banco")) {

                    geralConexoesVO.setSQLServerDatabase(valor);

                } else if (chave.equalsIgnoreCase("TestarServidor")) {

                    geralConexoesVO.setSQLServerTestarHost(SQLConvert.SqlBool(valor).equals("1"));

                } else if (chave.equalsIgnoreCase("ConnectionTimeout")) {

                    geralConexoesVO.setSQLServerConnectionTimeout(Utils.StrToIntDef(valor, 0));

                } else if (chave.equalsIgnoreCase("CommandTimeout")) {

                    geralConexoesVO.setSQLServerCommandTimeout(Utils.StrToIntDef(valor, 0));

                }

            }
        }

        // Version 0 is rejected outright. Any other number, including values other than 1 or 2
        // that set nothing beyond the defaults, is decided by isValid, which still sees the parsed
        // name.
        if (
            (version >= 1) && geralConexoesVO.isValid(this.getBaseContext())
        ) {

            // Every scanned connection is saved under the fixed name "Unica", so a new scan
            // updates that row instead of adding another. A new row gets the next order after the
            // current maximum; an existing row keeps its ID and order.
            geralConexoesVO.setNome("Unica");
            GeralConexoesVO vo = GeralConexoesVO.getVOFromNome(geralConexoesVO.getNome());
            if (vo == null) {
                geralConexoesVO.setOrdem(GeralConexoesVO.getMaxOrdem() + 1);
                GeralConexoesVO.getConexoesDAO().insert(geralConexoesVO);
            } else {
                geralConexoesVO.setID(vo.getID());
                geralConexoesVO.setOrdem(vo.getOrdem());
                GeralConexoesVO.getConexoesDAO().update(geralConexoesVO);
            }

            // The configuration is reset and the connection rebuilt so that consultaSQLServer,
            // called right after this in onActivityResult, uses the saved connection.
            GeralConfiguracao.getConfig().resetConfig();
            SQLServer.reconfiguraConexaoSQLServer();

            if (dialogConfirm != null) {
                dialogConfirm.show(getSupportFragmentManager(), "DialogConfirm");
            }
        } else {

            // On rejection nothing is saved, and the caller still runs consultaSQLServer on the
            // previous connection.
            DialogConfirm.newInstance_OK("Erro...", "Imagem inválida.").show(getSupportFragmentManager(), "DialogConfirm");
        }
    }

}
