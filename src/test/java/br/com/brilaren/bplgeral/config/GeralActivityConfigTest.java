/*
 * Covers the configuration list screen and the connection editor it opens, against rows seeded
 * straight into B999Config and B999Conexoes. The tests edit a key with integer validation, clone a
 * connection, choose it as the active one and then delete the original. They also show a key's
 * help text, create and delete the debug file, and check how the editor validates, saves and
 * cancels.
 */
package br.com.brilaren.bplgeral.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import br.com.brilaren.bplgeral.TelaTestBase;
import vcom.lib.dialogs.DialogConfirm;
import vcom.lib.dialogs.DialogListSingleChoice;
import vcom.lib.dialogs.DialogText;
import vcom.lib.utils.TCriptografia;

@RunWith(RobolectricTestRunner.class)
public class GeralActivityConfigTest extends TelaTestBase {

    /**
     * Concrete screen under test; onClickConfig returns false for every item.
     */
    public static class Configuracoes extends GeralActivityConfig {
        @Override
        protected boolean onClickConfig(GeralConfigVO configVO) {
            return false;
        }
    }

    /**
     * Seeds three configuration keys and one connection whose password is stored encrypted, then
     * builds the activity through create, start and resume so the list is already filled.
     */
    private Configuracoes abre() {
        db.execSQL("insert into B999Config (Chave, Valor) values ('QtdDiasEntrega', '3')");
        db.execSQL("insert into B999Config (Chave, Valor) values ('sys_versao', '9')");
        db.execSQL("insert into B999Config (Chave, Valor) values ('IDConexao', '1')");
        db.execSQL("insert into B999Conexoes (Ordem, Nome, SQLServerHost, SQLServerPort, SQLServerDatabase, SQLServerPassword, SQLServerTestarHost)"
                + " values (1, 'Matriz', 'erp.local', 1433, 'ERP', '" + TCriptografia.EnCrypt("s1") + "', '1')");
        return Robolectric.buildActivity(Configuracoes.class).setup().get();
    }

    private static ListView lista(Activity activity) {
        return (ListView) view(activity, "bplgeral_activity_config_listView");
    }

    private static void menu(Configuracoes activity, int item, int posicao) {
        // Position and row id are both set to posicao, and getMenuInfo is overridden so the
        // activity can read which row the context menu was opened on.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(lista(activity), posicao, posicao);
        activity.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    private static String valor(String sql) {
        // Reads the first column of the query from the default database as a String.
        return (String) vcom.lib.dados.db.GeralDB.getValorBancoDefault(sql, null);
    }

    @Test
    public void listaEditaValorComRegraDeInteiro() {
        Configuracoes activity = abre();
        ListView lista = lista(activity);
        // Row 0 is the "Configurações" heading, row 2 is the QtdDiasEntrega key, row 4 is the
        // seeded connection and row 5 is the entry for adding a new connection.
        assertEquals(6, lista.getAdapter().getCount());
        assertEquals("Configurações", lista.getAdapter().getItem(0));
        assertEquals("QtdDiasEntrega = 3", lista.getAdapter().getItem(2).toString());
        assertEquals("Matriz [erp.local]", lista.getAdapter().getItem(4).toString());
        assertEquals("Nova Conexão", lista.getAdapter().getItem(5).toString());

        shadowOf(lista).performItemClick(2);
        // A non-integer value is refused with a toast, and the stored value stays "3".
        responde(dialogo(activity, "DialogText"), "abc");
        assertEquals("Valor [abc] não é válido para a chave [QtdDiasEntrega].", ShadowToast.getTextOfLatestToast());
        assertEquals("3", valor("select Valor from B999Config where Chave='QtdDiasEntrega'"));
        shadowOf(lista).performItemClick(2);
        responde(dialogo(activity, "DialogText"), "7");
        assertEquals("7", valor("select Valor from B999Config where Chave='QtdDiasEntrega'"));
    }

    @Test
    public void conexoesEscolhidaClonadaEApagada() {
        Configuracoes activity = abre();
        ListView lista = lista(activity);
        // Menu item 2 on the connection row opens the connection editor for a copy named "Cópia -
        // Matriz", handed over through the static GeralActivityConexao.conexoesVO.
        menu(activity, 2, 4);
        ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GeralActivityConexao.class.getName(), pedido.intent.getComponent().getClassName());
        assertEquals("Cópia - Matriz", GeralActivityConexao.conexoesVO.getNome());
        // Returning RESULT_OK stores the copy, which adds one connection and one list row.
        shadowOf(activity).receiveResult(pedido.intent, Activity.RESULT_OK, null);
        assertEquals(2, GeralConexoesVO.getQtd());
        assertEquals(7, lista.getAdapter().getCount());

        shadowOf(lista).performItemClick(1);
        DialogListSingleChoice escolha = dialogo(activity, "DialogListSingleChoice");
        // Picking the second choice for the IDConexao row stores the new connection's ID, which
        // here is the largest ID.
        escolha.onClick(escolha.getDialog(), 1);
        assertEquals(String.valueOf(GeralConexoesVO.getMaxID()), valor("select Valor from B999Config where Chave='IDConexao'"));

        // Menu item 0 on row 4 deletes the original connection once confirmed, leaving only the
        // copy.
        menu(activity, 0, 4);
        responde(dialogo(activity, "DialogConfirm"), null);
        assertEquals(1, GeralConexoesVO.getQtd());
        assertEquals("Cópia - Matriz", valor("select Nome from B999Conexoes"));
    }

    @Test
    public void informacoesDaChaveEArquivoDeDebug() {
        Configuracoes activity = abre();
        // Menu item 3 on row 1 shows the key name in brackets followed by its help text.
        menu(activity, 3, 1);
        assertEquals("[IDConexao]\nConexão com o SQL Server usada pelo aplicativo.\nEscolha uma das conexões cadastradas.",
                this.<DialogConfirm>dialogo(activity, "DialogConfirm").getTexto().toString());

        File debug = new File(Environment.getExternalStorageDirectory(), "debug.txt");
        // The debug button toggles debug.txt in external storage: the first confirmed press
        // creates it and the second deletes it.
        view(activity, "bplgeral_activity_config_btnDebug").performClick();
        DialogConfirm confirma = dialogo(activity, "DialogConfirm");
        assertEquals("Deseja criar o arquivo de debug?", confirma.getTexto().toString());
        responde(confirma, null);
        assertTrue(debug.exists());
        view(activity, "bplgeral_activity_config_btnDebug").performClick();
        responde(dialogo(activity, "DialogConfirm"), null);
        assertFalse(debug.exists());
    }

    @Test
    public void editorDeConexaoValidaEGravaSenhaCriptografada() {
        // The editor reads and writes this VO through the static field, so the assertions can
        // check the same object after confirming.
        GeralConexoesVO vo = new GeralConexoesVO();
        vo.setNome("Filial");
        vo.setSQLServerHost("filial.local");
        vo.setSQLServerDatabase("ERP");
        vo.setSQLServerPassword(TCriptografia.EnCrypt("velha"));
        GeralActivityConexao.conexoesVO = vo;
        GeralActivityConexao tela = Robolectric.buildActivity(GeralActivityConexao.class).setup().get();
        android.widget.EditText senha = (android.widget.EditText) view(tela, "bplgeral_activity_config_conexao_edSQLServerPassword");
        // The stored password is shown decrypted in its field.
        assertEquals("velha", senha.getText().toString());

        ((android.widget.EditText) view(tela, "bplgeral_activity_config_conexao_edSQLServerHost")).setText(" ");
        View confirmar = view(tela, "bplgeral_activity_config_conexao_btnConfirmar");
        confirmar.performClick();
        // A host made only of spaces is refused and the screen stays open.
        assertEquals("\nNome do servidor não pode estar em branco.", ShadowToast.getTextOfLatestToast());
        assertFalse(tela.isFinishing());

        android.widget.EditText ordem = (android.widget.EditText) view(tela, "bplgeral_activity_config_conexao_edOrdem");
        ordem.setText("");
        confirmar.performClick();
        // With the host still blank, the latest toast is the order error, and the screen stays
        // open.
        assertEquals("Ordem da conexão deve ser um número.", ShadowToast.getTextOfLatestToast());
        assertFalse(tela.isFinishing());

        ordem.setText("2");
        ((android.widget.EditText) view(tela, "bplgeral_activity_config_conexao_edSQLServerHost")).setText("nova.local");
        senha.setText("nova");
        confirmar.performClick();
        // Valid input finishes with RESULT_OK and writes the host and the newly encrypted password
        // into the VO in place.
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals("nova.local", vo.getSQLServerHost());
        assertEquals(TCriptografia.EnCrypt("nova"), vo.getSQLServerPassword());

        // The static VO still holds the earlier object, so this editor opens normally; Voltar
        // closes it with RESULT_CANCELED.
        GeralActivityConexao volta = Robolectric.buildActivity(GeralActivityConexao.class).setup().get();
        view(volta, "bplgeral_activity_config_conexao_btnVoltar").performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(volta).getResultCode());

        GeralActivityConexao.conexoesVO = null; // the process was killed while the editor was open
        GeralActivityConexao recriada = Robolectric.buildActivity(GeralActivityConexao.class).setup().get();
        // Without a VO the editor finishes at once with RESULT_CANCELED.
        assertTrue(recriada.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recriada).getResultCode());
    }
}
