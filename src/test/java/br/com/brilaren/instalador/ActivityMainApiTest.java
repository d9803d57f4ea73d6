/*
 * Exercises ActivityMain's web API path against a local WebApiServer serving files from a
 * temporary folder, where empresas/<code>/config.txt holds config rows and arquivos.txt holds
 * module rows. Each test points WebAPIUtils.APP_HOST and the vcom.config.url property at that
 * server, then goes through ConsultaApiClick and the company-code dialog and checks B999Config,
 * B906Modulos, the module list and the type stored in Configuracao. Other tests cover the
 * permission checks that come before the query, downloading and handing an APK to the installer,
 * and failures when the API hosts are unreachable or the module is not served.
 */
package br.com.brilaren.instalador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import br.com.brilaren.instalador.utils.Configuracao;
import br.com.brilaren.instalador.utils.InstaladorUtils;
import standin.WebApiServer;
import vcom.lib.dados.db.GeralDB;
import vcom.lib.utils.GeralConfiguracao;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainApiTest extends AppTestBase {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    private WebApiServer server;
    private File empresa;
    /**
     * Bytes of Vendas.apk on the server, compared byte for byte with what the app downloads.
     */
    private static final byte[] APK = "conteudo do apk de vendas".getBytes(StandardCharsets.UTF_8);

    @Before
    public void iniciaApi() throws Exception {
        empresa = pasta.newFolder("empresas", "ABC");
        // Each config line is ID;key;value, and the tests later expect WebAPI_Empresa_ID=7 and
        // ImpressaoMacAddress=* in B999Config.
        Files.write(new File(empresa, "config.txt").toPath(), "1;WebAPI_Empresa_ID;7\n2;ImpressaoMacAddress;*\n".getBytes(StandardCharsets.UTF_8));
        // Four module rows in the form ID;IDModulo;Nome;Versao;flag;flag;file; the tests expect
        // two of them, including ID 13, in B906Modulos, while rows 11 and 12 have a 1 in one of
        // the two flag fields.
        Files.write(new File(empresa, "arquivos.txt").toPath(), ("10;23010;Vendas;4;0;0;Vendas.apk\n11;23011;Antigo;1;0;1;Antigo.apk\n"
                + "12;23012;Manual;1;1;0;Manual.pdf\n13;23013;Estoque;2;0;0;Estoque.apk\n").getBytes(StandardCharsets.UTF_8));
        // Only Vendas.apk exists as a file, so module 10 is the only one that can be downloaded.
        Files.write(new File(empresa, "Vendas.apk").toPath(), APK);
        // Port 0 lets the server take a free port, and getUrl() reports the resulting address.
        server = new WebApiServer(0, pasta.getRoot());
        WebAPIUtils.APP_HOST = server.getUrl();
        // The config URL resolves to config_v1.txt in the folder root, which
        // hostsDaApiForaDoArMantemOsModulos overwrites to redirect the API hosts.
        System.setProperty("vcom.config.url", server.getUrl() + "/config_v1.txt");
    }

    @After
    public void paraApi() {
        // Stops the server after each test so its port and thread do not outlive the test.
        server.stop();
    }

    private void digitaCodigo(ActivityMain activity, String codigo) {
        // Finds the code dialog by its fragment tag, types into the first EditText of its view
        // tree, confirms with the positive button, and then calls idle() before returning.
        DialogFragment dialog = dialogo(activity, "DialogText");
        editText((ViewGroup) dialog.getDialog().getWindow().getDecorView()).setText(codigo);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first EditText found among the children and their
     * descendants, or null when none exists.
     */
    private static EditText editText(ViewGroup grupo) {
        for (int i = 0; i < grupo.getChildCount(); i++) {
            View filho = grupo.getChildAt(i);
            EditText achado = filho instanceof EditText ? (EditText) filho : filho instanceof ViewGroup ? editText((ViewGroup) filho) : null;
            if (achado != null)
                return achado;
        }
        return null;
    }

    @Test
    public void consultaApiGravaConfiguracaoEModulos() throws Exception {
        ActivityMain activity = iniciaComPermissoes();
        activity.ConsultaApiClick(null);
        digitaCodigo(activity, "ABC");

        // Each config row ends up in B999Config keyed by its Chave, with the value from the third
        // field.
        assertEquals("7", GeralDB.getValorBancoDefault("select Valor from B999Config where Chave='WebAPI_Empresa_ID'", null));
        assertEquals("*", GeralDB.getValorBancoDefault("select Valor from B999Config where Chave='ImpressaoMacAddress'", null));
        assertEquals(2, conta("select count(*) from B906Modulos"));
        assertEquals(1, conta("select count(*) from B906Modulos where ID=13 and IDModulo=23013 and Nome='Estoque' and Versao=2"));
        ListView lista = activity.findViewById(R.id.activity_main_listView);
        assertEquals(2, lista.getAdapter().getCount());
        // A successful API query records tipoAPI and shows the marker image on the API button.
        assertEquals(Configuracao.IndTipo.tipoAPI, Configuracao.getIndTipo());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_btnConsultaApi_img).getVisibility());

        // The server now lists only module 13 at Versao 3; the second query goes through an
        // options dialog, option 0 is chosen, and afterwards both the table and the list hold only
        // that row.
        Files.write(new File(empresa, "arquivos.txt").toPath(), "13;23013;Estoque;3;0;0;Estoque.apk\n".getBytes(StandardCharsets.UTF_8));
        activity.ConsultaApiClick(null);
        escolheOpcao(activity, 0);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals(1, conta("select count(*) from B906Modulos where ID=13 and Versao=3"));
    }

    @Test
    public void codigoErradoMostraMensagemDaApiECodigoVazioNadaFaz() {
        ActivityMain activity = iniciaComPermissoes();
        activity.ConsultaApiClick(null);
        digitaCodigo(activity, "XYZ");
        // For an unknown code, the API's message appears in the dialog tagged DialogProgress, and
        // neither config nor modules are written.
        assertEquals("Código de empresa não encontrado: XYZ", this.<DialogConfirm>dialogo(activity, "DialogProgress").getTexto().toString());
        assertEquals(0, conta("select count(*) from B999Config where Chave='ImpressaoMacAddress'"));
        assertEquals(0, conta("select count(*) from B906Modulos"));

        activity.ConsultaApiClick(null);
        // An empty code starts no request, so no progress fragment exists and the type stays
        // tipoNenhum.
        digitaCodigo(activity, "");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RequestStatesTask.progressDialog"));
        assertEquals(Configuracao.IndTipo.tipoNenhum, Configuracao.getIndTipo());
    }

    @Test
    public void permissoesPedidasAntesDaConsulta() {
        ActivityMain activity = inicia();
        // While package installs are not allowed, the click opens the unknown-app-sources settings
        // screen instead of querying.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        activity.ConsultaApiClick(null);
        Intent pedido = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, pedido.getAction());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        activity.ConsultaApiClick(null);
        // Once installs are allowed, the camera permission is requested next and the code dialog
        // is not shown yet.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DialogText"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result array holds 0, which is PackageManager.PERMISSION_GRANTED; only after this
        // callback does the code dialog appear.
        activity.onRequestPermissionsResult(ActivityMain.REQUEST_PERMISSIONS_CODE_API, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertTrue(dialogo(activity, "DialogText") != null);
    }

    /**
     * Seeds the state of an earlier API query (company ID 7, one Vendas row with the given ID,
     * tipoAPI), then destroys the first activity and starts a fresh one that loads this state at
     * start-up.
     */
    private ActivityMain iniciaComModulo(int id) {
        ActivityMain activity = iniciaComPermissoes();
        GeralConfiguracao.getConfig().GravaConfiguracao("WebAPI_Empresa_ID", "7");
        GeralDB.getDefaultDB().execSQL("insert into B906Modulos (ID, IDModulo, Nome, Versao) values (" + id + ", 23010, 'Vendas', 4)");
        Configuracao.setIndTipo(Configuracao.IndTipo.tipoAPI);
        controller.pause().stop().destroy();
        return iniciaComPermissoes();
    }

    @Test
    public void instalaModuloBaixadoDaApi() throws Exception {
        ActivityMain activity = iniciaComModulo(10);
        // Module ID 10 matches the Vendas.apk row on the server, and instala returns the prompt
        // text shown before installing.
        assertEquals("Instalar Vendas?", instala(activity, 0));

        // The download is saved under the app's root folder using the file name from arquivos.txt.
        File apk = new File(InstaladorUtils.getPastaRaiz("Vendas.apk"));
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        ShadowActivity.IntentForResult instalador = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, instalador.intent.getAction());
        assertEquals("application/vnd.android.package-archive", instalador.intent.getType());
        assertEquals("content://br.com.brilaren.instalador.provider/pasta_raiz/Vendas.apk", instalador.intent.getData().toString());

        // The rows are deleted before the installer reports back, so the empty list afterwards
        // shows that the list is reloaded from the table on return.
        GeralDB.getDefaultDB().execSQL("delete from B906Modulos");
        shadowOf(activity).receiveResult(instalador.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(0, ((ListView) activity.findViewById(R.id.activity_main_listView)).getAdapter().getCount());
    }

    @Test
    public void hostsDaApiForaDoArMantemOsModulos() throws Exception {
        ActivityMain activity = iniciaComModulo(10);
        int porta;
        // Opens and closes a socket on port 0 just to obtain a port number that nothing listens on
        // afterwards.
        try (ServerSocket livre = new ServerSocket(0)) {
            porta = livre.getLocalPort();
        }
        // The API host list now names only that dead port, so configuring the API fails.
        Files.write(new File(pasta.getRoot(), "config_v1.txt").toPath(), ("{\"URL_Api\":[\"http://127.0.0.1:" + porta + "\"]}").getBytes(StandardCharsets.UTF_8));
        activity.ConsultaApiClick(null);
        escolheOpcao(activity, 0);
        assertEquals("Erro ao configurar a API de configuração do móbile.", this.<DialogConfirm>dialogo(activity, "DialogProgress").getTexto().toString());
        // The module row saved earlier survives the failed query.
        assertEquals(1, conta("select count(*) from B906Modulos"));
    }

    @Test
    public void moduloQueAApiNaoServeMostraAtualiza() {
        // Module ID 99 has no row in the server's arquivos.txt, so the download fails with a
        // confirmation dialog and no installer is started.
        ActivityMain activity = iniciaComModulo(99);
        instala(activity, 0);
        assertEquals("Não conseguiu baixar o arquivo.", this.<DialogConfirm>dialogo(activity, "DialogConfirm").getTexto().toString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
