/*
 * Runs ActivityMain's local database query against a TdsServer that listens on a free port,
 * accepts login sa with password segredo, and builds an ERP schema from a SQL script. A VERSION=2
 * QR code carrying that port connects the app to it. The tests check which B906Cad_Modulos rows
 * are copied to B906Modulos, the list and button markers, the row count returned by an update,
 * that a wrong password keeps the current list, and how installing turns the stored binary into an
 * APK.
 */
package br.com.brilaren.instalador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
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
import standin.TdsServer;
import vcom.lib.dados.db.SQLServer;
import vcom.lib.utils.CompressionUtils;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainSqlServerTest extends AppTestBase {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    private static final byte[] APK = "apk de vendas vindo do ERP".getBytes(StandardCharsets.UTF_8);
    /**
     * The APK compressed with CompressionUtils, stored in the ERP's binary table and later
     * compared with the downloaded file.
     */
    private byte[] armazenado;
    private TdsServer server;

    @Before
    public void iniciaServidor() throws Exception {
        armazenado = CompressionUtils.compress(APK);
        // Turns the compressed bytes into an uppercase hex literal for X'...' in the insert, two
        // digits per byte, so byte 10 becomes 0A.
        StringBuilder hex = new StringBuilder();
        for (byte b : armazenado)
            hex.append(String.format("%02X", b));
        File script = pasta.newFile("erp.sql");
        // Of five modules, only 23001 and 23004 reach B906Modulos, with local IDs 1 and 4 equal to
        // their IDArquivoBinario; the others have Ativo 0, binary ID 0, or code 24001, and 23004's
        // binary 4 has no row.
        Files.write(script.toPath(), ("create table B906Cad_Modulos (CodModulo int, DescModulo varchar(100), NomeModulo varchar(100), Exec_Nome varchar(100), Versao int, Ativo int, IDArquivoBinario int);\n"
                + "create table B921ArquivosBinarios (ID int, Conteudo varbinary(max));\n"
                + "insert into B906Cad_Modulos values (23004, 'Estoque', 'br.estoque', '', 2, 1, 4);\n"
                + "insert into B906Cad_Modulos values (23001, 'Vendas', 'br.vendas', '', 5, 1, 1);\n"
                + "insert into B906Cad_Modulos values (23002, 'Inativo', 'br.inativo', '', 1, 0, 2);\n"
                + "insert into B906Cad_Modulos values (23003, 'Sem binario', 'br.sem', '', 1, 1, 0);\n"
                + "insert into B906Cad_Modulos values (24001, 'Fora da faixa', 'br.fora', '', 1, 1, 3);\n"
                + "insert into B921ArquivosBinarios values (1, X'" + hex + "');\n").getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server choose a free port, which qrCode reads back through getPorta.
        server = new TdsServer(0, "sa", "segredo", script.getPath());
    }

    @After
    public void paraServidor() throws Exception {
        server.stop();
    }

    private ActivityMain consultaPeloQrCode(String senha) {
        ActivityMain activity = iniciaComPermissoes();
        activity.ConsultaLocalClick(null);
        leQrCode(activity, qrCode(senha));
        return activity;
    }

    private String qrCode(String senha) {
        // Plain VERSION=2 fields with TestarServidor=S and a 5-second timeout; only the password
        // changes between calls.
        return "VERSION=2\r\nNome=ERP\r\nServidor=127.0.0.1\r\nPorta=" + server.getPorta() + "\r\nUsuario=sa\r\nSenha=" + senha
                + "\r\nBanco=ERP\r\nTestarServidor=S\r\nConnectionTimeout=5";
    }

    @Test
    public void consultaLocalListaModulosAtivosComBinario() throws Exception {
        ActivityMain activity = consultaPeloQrCode("segredo");

        assertEquals(2, conta("select count(*) from B906Modulos"));
        assertEquals(1, conta("select count(*) from B906Modulos where ID=1 and IDModulo=23001 and Nome='Vendas' and Versao=5"));
        assertEquals(1, conta("select count(*) from B906Modulos where ID=4 and IDModulo=23004"));
        ListView lista = activity.findViewById(R.id.activity_main_listView);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals(Configuracao.IndTipo.tipoSQL, Configuracao.getIndTipo());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_btnConsultaLocal_img).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_btnConsultaApi_img).getVisibility());

        // The change is made directly in the server's database; the repeated query with option 0
        // then leaves one module in the list.
        server.getBanco().createStatement().execute("update B906Cad_Modulos set Ativo=0 where CodModulo=23004");
        activity.ConsultaLocalClick(null);
        escolheOpcao(activity, 0);
        assertEquals(1, lista.getAdapter().getCount());
    }

    @Test
    public void atualizacaoNoErpDevolveAsLinhasAlteradas() throws Exception {
        consultaPeloQrCode("segredo");
        // executeUpdate returns the affected row count: three rows (23001, 23004 and 24001) have
        // Ativo=1 and a nonzero binary ID.
        assertEquals(3, SQLServer.getConection().executeUpdate("update B906Cad_Modulos set Ativo=0 where Ativo=1 and IDArquivoBinario<>0"));
    }

    @Test
    public void senhaErradaMantemALista() {
        ActivityMain activity = consultaPeloQrCode("segredo");
        activity.ConsultaLocalClick(null);
        escolheOpcao(activity, 1);
        // A failed login with the wrong password leaves both the table and the list at two rows.
        leQrCode(activity, qrCode("errada"));
        assertEquals(2, conta("select count(*) from B906Modulos"));
        assertEquals(2, ((ListView) activity.findViewById(R.id.activity_main_listView)).getAdapter().getCount());
    }

    @Test
    public void instalaModuloDoBancoDoErp() throws Exception {
        ActivityMain activity = consultaPeloQrCode("segredo");
        // Row 0 is Vendas (23001), the only module whose binary exists.
        instala(activity, 0);

        // The binary is first saved unchanged as Atualizacao.zip and then decompressed into
        // <IDModulo>.apk, and that file is what the installer receives.
        assertArrayEquals(armazenado, Files.readAllBytes(new File(InstaladorUtils.getPastaRaiz("Atualizacao.zip")).toPath()));
        assertArrayEquals(APK, Files.readAllBytes(new File(InstaladorUtils.getPastaRaiz("23001.apk")).toPath()));
        ShadowActivity.IntentForResult instalador = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, instalador.intent.getAction());
        assertEquals("application/vnd.android.package-archive", instalador.intent.getType());
        assertEquals("content://br.com.brilaren.instalador.provider/pasta_raiz/23001.apk", instalador.intent.getData().toString());
    }

    @Test
    public void moduloSemBinarioMostraAtualiza() {
        ActivityMain activity = consultaPeloQrCode("segredo");
        // Row 1 is 23004, whose binary ID 4 has no row in B921ArquivosBinarios.
        instala(activity, 1);
        DialogConfirm atualiza = dialogo(activity, "DialogConfirm");
        assertEquals("Atualiza", atualiza.getTitulo().toString());
        assertEquals("Não encontrado o módulo 23004 com arquivo binário.", atualiza.getTexto().toString());
    }
}
