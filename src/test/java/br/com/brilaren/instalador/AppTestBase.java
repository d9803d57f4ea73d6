package br.com.brilaren.instalador;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import br.com.brilaren.instalador.db.DB;
import vcom.lib.utils.GeralConfiguracao;

/** Starts ActivityMain as Android does, with the background tasks run in line. */
public abstract class AppTestBase {

    protected ActivityController<ActivityMain> controller;

    @Before
    public void limpaEstado() {
        DB.disconect();
        GeralConfiguracao.getConfig().resetConfig();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void fecha() {
        if (controller != null)
            controller.pause().stop().destroy();
        DB.disconect();
        GeralConfiguracao.getConfig().resetConfig();
    }

    protected ActivityMain inicia() {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Fragment> T dialogo(FragmentActivity activity, String tag) {
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
