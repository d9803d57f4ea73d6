/*
 * Shared base for Robolectric tests of ActivityMain. It clears global state before and after each
 * test, starts the activity through its full lifecycle, and offers helpers that drive the QR
 * reader, the list and confirm dialogs, and count queries. AsyncTask bodies run inline on the
 * calling thread, so after a click only the main looper needs idling. Dialogs are looked up by
 * fragment tag after idling, because fragment transactions are posted. The controller field links
 * inicia() to the teardown in fecha().
 */
package br.com.brilaren.instalador;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import br.com.brilaren.bplgeral.suporte.GeralActivityQrCode;
import br.com.brilaren.instalador.db.DB;
import vcom.lib.dados.db.GeralDB;
import vcom.lib.dados.vo.GeralVOCampos;
import vcom.lib.utils.GeralConfiguracao;

/** Starts ActivityMain as Android does, with the background tasks run in line. */
public abstract class AppTestBase {

    /**
     * Set by inicia(). It stays null in tests that never start the activity, which is why fecha()
     * checks it before tearing down.
     */
    protected ActivityController<ActivityMain> controller;

    @Before
    public void limpaEstado() throws Exception {
        // FileProvider keeps the paths of the first test's folders; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The connection and the configuration are static, so they are dropped here to keep one
        // test's data out of the next.
        DB.disconnect();
        GeralConfiguracao.getConfig().resetConfig();
        // Makes AsyncTask bodies run on the calling thread instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void fecha() {
        if (controller != null)
            controller.pause().stop().destroy();
        DB.disconnect();
        GeralConfiguracao.getConfig().resetConfig();
    }

    protected ActivityMain inicia() {
        // setup() runs create, start, resume and visible, so the returned activity is fully shown.
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        return controller.get();
    }

    protected ActivityMain iniciaComPermissoes() {
        ActivityMain activity = inicia();
        // These grants happen only after setup has already run onCreate and onResume.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        return activity;
    }

    /** Answers the reader that ActivityMain opened with the text of a QR code. */
    protected static void leQrCode(ActivityMain activity, String texto) {
        // Takes the pending startActivityForResult request and fails unless it targets the QR-code
        // activity. It then replies with RESULT_OK and the text under REQUEST_KEY. The idle lets
        // any posted follow-up run.
        Intent pedido = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GeralActivityQrCode.class.getName(), pedido.getComponent().getClassName());
        shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra(GeralActivityQrCode.REQUEST_KEY, texto));
        idle();
    }

    /** Picks an option of the DialogListSingleChoice that is showing. */
    protected static void escolheOpcao(ActivityMain activity, int opcao) {
        DialogListSingleChoice dialog = dialogo(activity, "DialogListSingleChoice");
        // Calls the dialog's click handler directly with the option index, instead of clicking a
        // list row.
        dialog.onClick(dialog.getDialog(), opcao);
        idle();
    }

    protected static int conta(String sql) {
        // The result is unboxed to int, so a null result from the helper throws here.
        return (Integer) GeralDB.getValorBancoDefault(sql, GeralVOCampos.GeralVOCamposTipos.tInt);
    }

    /** Taps a module's install panel and confirms; returns the question the app asked. */
    protected static String instala(ActivityMain activity, int linha) {
        ListView lista = activity.findViewById(R.id.activity_main_listView);
        // Builds the row fresh from the adapter and clicks its install panel. That click must show
        // a fragment tagged DialogConfirm, or dialogo returns null and the next line throws.
        lista.getAdapter().getView(linha, null, lista).findViewById(R.id.activity_main_modulos_item_panelInstalar).performClick();
        DialogConfirm confirma = dialogo(activity, "DialogConfirm");
        ((AlertDialog) confirma.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return confirma.getTexto().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so pending fragment transactions commit. The cast is unchecked, so a wrong T
     * fails only at the caller, and an unknown tag gives null.
     */
    protected static <T extends Fragment> T dialogo(FragmentActivity activity, String tag) {
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
