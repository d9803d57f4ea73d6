/*
 * Base class for Robolectric screen tests. Before each test it builds a fresh in-memory SQLite
 * database with the app's schema and registers it as the default database. It also makes AsyncTask
 * work run on the calling thread. Static helpers let tests run the main looper, find views by
 * resource name, fetch dialogs by fragment tag and answer a dialog's text box and OK button.
 */
package br.com.brilaren.bplgeral;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import vcom.lib.dados.db.GeralDB;
import vcom.lib.utils.GeralConfiguracao;
import vcom.lib.utils.Variaveis;

/** Plays the caller of bplgeral: the app's schema in the default database, tasks run in line. */
public abstract class TelaTestBase {

    protected SQLiteDatabase db;

    @Before
    public void criaBanco() {
        Variaveis.setCtx(RuntimeEnvironment.getApplication());
        // A null path makes an in-memory database, so no rows carry over from one test to the
        // next.
        db = SQLiteDatabase.create(null);
        GeralDB.setDefaultDB(db, "mem");
        // The schema script runs before the configuration reset so that the reset starts from the
        // new tables.
        GeralDB.executaScriptSQL(db, "ScriptBanco_Create.sql", false, ";", false);
        GeralConfiguracao.getConfig().resetConfig();
        // AsyncTask bodies run immediately on the calling thread, so work started by a click is
        // done when performClick returns; only results posted to the main looper still need idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static void idle() {
        // Runs every task queued on the paused main looper, such as fragment transactions,
        // broadcasts and posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View view(Activity activity, String nome) {
        // Looks up the id by name at run time, so tests need no compile-time R constants from the
        // screen's package.
        return activity.findViewById(activity.getResources().getIdentifier(nome, "id", activity.getPackageName()));
    }

    protected static <T extends DialogFragment> T dialogo(FragmentActivity activity, String tag) {
        // Idles first because showing a DialogFragment commits its transaction asynchronously. The
        // cast is unchecked: a wrong type fails at the caller's assignment, and an unknown tag
        // returns null.
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Types into the dialog's first text box and presses OK. */
    protected static void responde(DialogFragment dialog, String texto) {
        // A null text skips typing and only presses OK, which is how confirmation dialogs are
        // answered.
        if (texto != null)
            editText(dialog.getDialog().getWindow().getDecorView()).setText(texto);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles after the click so that callbacks the dialog posted have run before the test
        // asserts.
        idle();
    }

    /**
     * Depth-first search in child order; returns null when the tree has no EditText.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText achado = editText(((ViewGroup) view).getChildAt(i));
                if (achado != null)
                    return achado;
            }
        return null;
    }
}
