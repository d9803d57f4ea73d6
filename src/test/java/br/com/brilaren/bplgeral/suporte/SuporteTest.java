/*
 * Checks two support screens against data planted by the test. GeralActivityLogCat reads the host
 * log file named by LOGCAT_FILE; the log test writes Robolectric's captured entries there in
 * logcat's line layout, then checks filtering, bold marking of lines tagged LogV.TAG, and
 * clearing. GeralActivityPendenciasReplicacao lists rows of B910Replicacao; its test creates that
 * table in the db inherited from TelaTestBase, fills the static name maps and checks the rendered
 * lines and refresh.
 */
package br.com.brilaren.bplgeral.suporte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import br.com.brilaren.bplgeral.TelaTestBase;
import vcom.lib.utils.LogV;

@RunWith(RobolectricTestRunner.class)
public class SuporteTest extends TelaTestBase {

    private static CharSequence linha(ListView lista, int posicao) {
        // Renders the row at posicao through the adapter and reads its text1 view, so any spans
        // the adapter set stay in the returned CharSequence.
        return ((TextView) lista.getAdapter().getView(posicao, null, lista).findViewById(android.R.id.text1)).getText();
    }

    /** The host's log, where the logcat stand-in reads it. */
    private static File gravaLogDoHost() throws Exception {
        // Each captured entry becomes one line with a fixed timestamp prefix; item.type is the
        // android.util.Log priority and indexes the letter string, so Log.i (4) gives 'I' and
        // Log.w (5) gives 'W', as in 'I/app.teste( 100): iniciando'.
        StringBuilder texto = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            texto.append("12-12 10:00:00.000 ").append("VVVDIWEF".charAt(item.type)).append('/').append(item.tag)
                    .append("( 100): ").append(item.msg).append('\n');
        // LOGCAT_FILE must be set in the environment; if it is missing, the File constructor gets
        // null and throws NullPointerException.
        File arquivo = new File(System.getenv("LOGCAT_FILE"));
        Files.write(arquivo.toPath(), texto.toString().getBytes(StandardCharsets.UTF_8));
        return arquivo;
    }

    @Test
    public void logDoAparelhoComLinhasDoAppEmNegrito() throws Exception {
        // Lines whose tag matches LogV.TAG are the ones expected to carry a bold StyleSpan.
        LogV.TAG = "app.teste";
        Log.i("app.teste", "iniciando");
        Log.d("outro", "detalhe");
        Log.w("outro", "aviso");
        File log = gravaLogDoHost();

        GeralActivityLogCat activity = Robolectric.buildActivity(GeralActivityLogCat.class).setup().get();
        ListView lista = (ListView) view(activity, "bplgeral_activity_log_cat_listView");
        CharSequence app = null, outro = null;
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            CharSequence texto = linha(lista, i);
            // The Log.d line never shows up, so debug entries are filtered out of the list.
            assertTrue(!texto.toString().contains("detalhe"));
            if (texto.toString().endsWith("I/app.teste( 100): iniciando"))
                app = texto;
            if (texto.toString().endsWith("W/outro( 100): aviso"))
                outro = texto;
        }
        // If either line was never matched, app or outro stays null and these casts throw, failing
        // the test.
        assertEquals(1, ((Spanned) app).getSpans(0, app.length(), StyleSpan.class).length);
        assertEquals(0, ((Spanned) outro).getSpans(0, outro.length(), StyleSpan.class).length);

        view(activity, "bplgeral_activity_log_cat_btnLimpaLog").performClick();
        // Clearing may finish after the click returns, so this polls up to 50 times at 100 ms (5 s
        // at most) for the file to be emptied before refreshing.
        for (int i = 0; i < 50 && log.length() > 0; i++)
            Thread.sleep(100);
        view(activity, "bplgeral_activity_log_cat_btnAtualiza").performClick();
        assertEquals(0, lista.getAdapter().getCount());
    }

    @Test
    public void pendenciasDeReplicacao() {
        // Row 1 uses operation 9 and table 5, codes that get no entry in the name maps below.
        db.execSQL("create table B910Replicacao (ID integer primary key, DataSistema varchar(19), IDTabela integer, IDOperacao integer, IDChave integer)");
        db.execSQL("insert into B910Replicacao values (2, '2026-12-12 10:00:00', 906, 1, 77)");
        db.execSQL("insert into B910Replicacao values (1, '2026-12-12 09:00:00', 5, 9, 15)");
        // Only operation 1 and table 906 are named; these static maps are filled before the
        // activity is built so the first load already uses them.
        GeralActivityPendenciasReplicacao.NOME_OPERACOES.put(1, "Inclusão");
        GeralActivityPendenciasReplicacao.NOME_TABELAS.put(906, "Módulos");

        GeralActivityPendenciasReplicacao activity = Robolectric.buildActivity(GeralActivityPendenciasReplicacao.class).setup().get();
        ListView lista = (ListView) view(activity, "bplgeral_activity_pendencias_replicacao_listView");
        // Unnamed codes render as 'Outra', and ID 1 comes first even though it was inserted
        // second.
        assertEquals("ID:1 - Outra - Outra - Chave:15", linha(lista, 0).toString());
        assertEquals("ID:2 - Inclusão - Módulos - Chave:77", linha(lista, 1).toString());

        db.execSQL("delete from B910Replicacao where ID=1");
        // Refresh re-reads the table, so the row deleted above drops out of the list.
        view(activity, "bplgeral_activity_pendencias_replicacao_btnAtualiza").performClick();
        assertEquals(1, lista.getAdapter().getCount());
    }
}
