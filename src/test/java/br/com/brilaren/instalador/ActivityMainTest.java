/*
 * Covers ActivityMain's start-up and its help action. A first start must create Mobile.db with
 * five B9 tables and log no SQL script error. On that start both source markers are hidden. A
 * restart after seeding module rows and tipoAPI lists those modules and shows the API marker, and
 * the help action shows the app version in a toast.
 */
package br.com.brilaren.instalador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import br.com.brilaren.instalador.db.DB;
import br.com.brilaren.instalador.utils.Configuracao;
import vcom.lib.dados.db.GeralDB;
import vcom.lib.utils.LogA;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest extends AppTestBase {

    @Test
    public void inicioCriaBancoEMostraModulosComMarcador() throws Exception {
        // The database is created before ActivityMain moves LogA.FILE, so its errors go to the starting path.
        File log = new File(Environment.getExternalStorageDirectory(), "vcom.log");
        LogA.FILE = log.getPath();
        ActivityMain activity = inicia();
        // readAllBytes throws if the log file does not exist, so the test also requires start-up
        // to have written it.
        assertFalse(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("Erro ao processar script SQL"));
        Cursor tabelas = GeralDB.getDefaultDB().rawQuery("select name from sqlite_master where type='table' and name like 'B9%'", null);
        // Exactly five tables named B9… are expected, including B906Modulos and B999Config, which
        // other tests use.
        assertEquals(5, tabelas.getCount());
        tabelas.close();
        assertEquals("Mobile.db", DB.getDbName());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_btnConsultaApi_img).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_btnConsultaLocal_img).getVisibility());

        GeralDB.getDefaultDB().execSQL("insert into B906Modulos (ID, IDModulo, Nome, Versao) values (5, 23005, 'Vendas', 3)");
        GeralDB.getDefaultDB().execSQL("insert into B906Modulos (ID, IDModulo, Nome, Versao) values (2, 23002, 'Estoque', 7)");
        // Seeds two modules and the API type, then destroys the activity so the next start loads
        // them.
        Configuracao.setIndTipo(Configuracao.IndTipo.tipoAPI);
        controller.pause().stop().destroy();

        activity = inicia();
        ListView lista = activity.findViewById(R.id.activity_main_listView);
        assertEquals(2, lista.getAdapter().getCount());
        // Row 0 is Estoque (ID 2) though it was inserted second, so the list is not in insertion
        // order; its installed version reads '-'.
        View linha = lista.getAdapter().getView(0, null, lista);
        assertEquals("Estoque", ((TextView) linha.findViewById(R.id.activity_main_modulos_item_txtNome)).getText().toString());
        assertEquals("23002", ((TextView) linha.findViewById(R.id.activity_main_modulos_item_txtIDModulo)).getText().toString());
        assertEquals("-", ((TextView) linha.findViewById(R.id.activity_main_modulos_item_txtVersaoInstalada)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_btnConsultaApi_img).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_btnConsultaLocal_img).getVisibility());
    }

    @Test
    public void ajudaMostraVersao() {
        ActivityMain activity = inicia();
        activity.HelpClick(null);
        // The version comes from the app's build, so this string must change whenever the app
        // version does.
        assertEquals("Versão do App: 1.14", ShadowToast.getTextOfLatestToast());
    }
}
