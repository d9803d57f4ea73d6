/*
 * Runs ActivityMain through the shared test setup and prints a text outline of its visible view
 * tree to standard output, so the main screen can be checked without a device.
 */
package br.com.brilaren.instalador;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app on its host (Robolectric) and prints what the main screen shows: mvn -B test -Dtest=AppStart */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {

    @Test
    public void telaPrincipal() {
        ActivityMain activity = inicia();
        System.out.println("== ActivityMain ==");
        imprime(activity.getWindow().getDecorView(), activity);
    }

    /**
     * Walks the tree depth first, and a view that is not VISIBLE ends its branch, so nothing
     * inside a hidden group is printed. ListView is tested before ViewGroup because a ListView is
     * also a ViewGroup whose rows need not all be attached. Each row is instead built from the
     * adapter with a null convertView. A Button is a TextView, so it reaches the last branch and
     * gets a prefix. Empty texts are skipped.
     */
    private static void imprime(View view, ActivityMain activity) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof ListView) {
            ListView lista = (ListView) view;
            System.out.println("[lista: " + lista.getAdapter().getCount() + " módulos]");
            for (int i = 0; i < lista.getAdapter().getCount(); i++)
                imprime(lista.getAdapter().getView(i, null, lista), activity);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                imprime(((ViewGroup) view).getChildAt(i), activity);
        } else if (view.getId() == R.id.activity_main_btnConsultaApi_img) {
            System.out.println("(marcador: API)");
        } else if (view.getId() == R.id.activity_main_btnConsultaLocal_img) {
            System.out.println("(marcador: Local)");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Button ? "[botão] " : "") + ((TextView) view).getText());
        }
    }
}
