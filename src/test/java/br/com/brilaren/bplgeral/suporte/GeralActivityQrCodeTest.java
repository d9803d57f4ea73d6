/*
 * Drives GeralActivityQrCode under Robolectric by opening it with a mostrarResultado extra,
 * answering the scan request it starts with a scanner reply, and checking what the activity hands
 * back. With mostrarResultado false, a successful read finishes the activity at once with the text
 * under REQUEST_KEY. With true, the text is first shown on screen and is returned only after
 * btnConfirmarLeitura. A cancelled read finishes with RESULT_CANCELED.
 */
package br.com.brilaren.bplgeral.suporte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jim.h.common.android.zxinglib.integrator.IntentIntegrator;
import vcom.lib.utils.Variaveis;

@RunWith(RobolectricTestRunner.class)
public class GeralActivityQrCodeTest {

    private GeralActivityQrCode abre(boolean mostrarResultado) {
        // The application context is given to Variaveis before setup() runs the activity's create,
        // start and resume steps.
        Variaveis.setCtx(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeralActivityQrCode.class).putExtra("mostrarResultado", mostrarResultado);
        // setup() runs the lifecycle, so by the time this returns the activity has already started
        // its scan request, which responde picks up.
        return Robolectric.buildActivity(GeralActivityQrCode.class, intent).setup().get();
    }

    private static void responde(GeralActivityQrCode activity, int resultCode, String texto) {
        // Takes the request the activity started for a result and fails unless it carries the
        // integrator's request code.
        ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, pedido.requestCode);
        // The reply puts the text under SCAN_RESULT; when texto is null the extra is still put,
        // holding null.
        shadowOf(activity).receiveResult(pedido.intent, resultCode, new Intent().putExtra(IntentIntegrator.SCAN_RESULT, texto));
        // Idling the main looper runs anything posted from the result handling before the
        // assertions look at the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leituraVoltaNaHoraSemMostrarResultado() {
        GeralActivityQrCode activity = abre(false);
        responde(activity, Activity.RESULT_OK, "VERSION=2");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("VERSION=2", shadowOf(activity).getResultIntent().getStringExtra(GeralActivityQrCode.REQUEST_KEY));
    }

    @Test
    public void leituraMostradaEConfirmada() {
        GeralActivityQrCode activity = abre(true);
        responde(activity, Activity.RESULT_OK, "texto lido");
        TextView txt = activity.findViewById(activity.getResources().getIdentifier("bplgeral_activity_qr_code_txtScanResult", "id", activity.getPackageName()));
        assertEquals("texto lido", txt.getText().toString());
        // With mostrarResultado true the activity stays open and waits for the user to confirm.
        assertTrue(!activity.isFinishing());
        // Calls the confirm handler directly, as the button would, with no view.
        activity.btnConfirmarLeitura(null);
        assertEquals("texto lido", shadowOf(activity).getResultIntent().getStringExtra(GeralActivityQrCode.REQUEST_KEY));
    }

    @Test
    public void nadaLidoFechaSemResultado() {
        GeralActivityQrCode activity = abre(false);
        responde(activity, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
