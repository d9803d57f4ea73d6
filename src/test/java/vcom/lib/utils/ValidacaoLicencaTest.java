/*
 * Drives ValidacaoLicenca through an anonymous subclass that supplies an in-memory database,
 * mobile id 5, a Robolectric activity and its fragment manager, and counts AtualizaTela calls.
 * ValidarLicenca fails first with no row in sysvserver, then with a row whose HASH is rejected.
 * ConsultarLicenca is then pointed at a local port with nothing listening. After the login dialog
 * is confirmed, the query fails and an error dialog appears, while the licence state stays as it
 * was.
 */
package vcom.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import vcom.lib.dialogs.DialogConfirm;
import vcom.lib.dialogs.DialogLogin;

@RunWith(RobolectricTestRunner.class)
public class ValidacaoLicencaTest {

    @Test
    public void licencaRecusadaSemChaveValidaEServicoForaDoAlcance() throws Exception {
        // Running AsyncTask work inline on the calling thread lets the consultation finish within
        // the looper idles below, with no background thread to wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        // The table starts empty, which is the first case checked below.
        db.execSQL("create table sysvserver (ID integer primary key autoincrement, ChaveA integer, ChaveB integer, IDMobile integer, CnpjCpf varchar(20),"
                + " Cliente varchar(100), Validade varchar(10), Validade_Aviso integer, Validade_Bloqueio integer, Usuario varchar(50),"
                + " DataUltimoAcesso varchar(10), Senha varchar(50), HASH varchar(100))");
        final int[] telas = new int[1];
        ValidacaoLicenca licenca = new ValidacaoLicenca() {
            protected SQLiteDatabase getAtualDB() { return db; }
            protected int getAtualIDMobile() { return 5; }
            protected Context getAtualContext() { return activity; }
            protected FragmentManager getAtualFragmentManager() { return activity.getSupportFragmentManager(); }
            public void AtualizaTela() { telas[0]++; }
        };

        assertFalse(licenca.ValidarLicenca());
        assertEquals("Liçenca não Cadastrada.", licenca.getMensagem());

        // The row matches mobile id 5 and has a far validity date, yet the test expects the HASH
        // 'ABC' to be rejected.
        db.execSQL("insert into sysvserver (ChaveA, ChaveB, IDMobile, Validade, Validade_Aviso, Validade_Bloqueio, DataUltimoAcesso, HASH)"
                + " values (7, 9, 5, '2099-01-01', 10, 5, '2020-01-01', 'ABC')");
        assertFalse(licenca.ValidarLicenca());
        assertEquals("Controle HASH Inválido.", licenca.getMensagem());

        int porta;
        // Binding port 0 gets a free port from the system; closing the socket at once leaves
        // nothing listening there, so a connection to it is refused.
        try (ServerSocket livre = new ServerSocket(0)) {
            porta = livre.getLocalPort();
        }
        // ConsultarLicenca is expected to take its service host from this property.
        System.setProperty("vcom.licenca.host", "http://127.0.0.1:" + porta);
        licenca.ConsultarLicenca();
        // Idling the main looper runs the posted work, so the DialogLogin fragment is shown and
        // can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogLogin login = (DialogLogin) activity.getSupportFragmentManager().findFragmentByTag("DialogLogin");
        ((AlertDialog) login.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the login starts the query; this idle lets its failure reach the UI as a
        // DialogConfirm.
        shadowOf(Looper.getMainLooper()).idle();

        DialogConfirm erro = (DialogConfirm) activity.getSupportFragmentManager().findFragmentByTag("DialogConfirm");
        assertTrue(erro.getTexto().toString().startsWith("Ocorreu um Erro ao Consultar. Tente Novamente..."));
        // The counter sums every AtualizaTela call since the subclass was made, not just the calls
        // made during the consultation.
        assertEquals(3, telas[0]);
        // The failed consultation leaves the earlier result in place: the same message, and the
        // licence still invalid.
        assertEquals("Controle HASH Inválido.", licenca.getMensagem());
        assertFalse(licenca.ValidarLicenca());
    }
}
