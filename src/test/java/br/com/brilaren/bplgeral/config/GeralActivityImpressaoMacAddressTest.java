/*
 * Covers the Bluetooth printer picker. The picker lists the bonded devices, adds devices that
 * arrive in ACTION_FOUND broadcasts after a search starts, and copies the tapped entry into the
 * address field. On confirm it stores the MAC address alone in the configuration. When the adapter
 * is off, it asks for Bluetooth to be turned on.
 */
package br.com.brilaren.bplgeral.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import br.com.brilaren.bplgeral.TelaTestBase;
import vcom.lib.utils.GeralConfiguracao;

@RunWith(RobolectricTestRunner.class)
public class GeralActivityImpressaoMacAddressTest extends TelaTestBase {

    /**
     * Builds a shadow device with the given address and display name.
     */
    private static BluetoothDevice dispositivo(String endereco, String nome) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(endereco);
        shadowOf(device).setName(nome);
        return device;
    }

    @Test
    public void escolheImpressoraPareadaOuEncontrada() {
        // Both permissions are granted first, so the screen can read the bonded devices and start
        // discovery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        shadowOf(adaptador).setBondedDevices(Collections.singleton(dispositivo("00:11:22:33:44:55", "Impressora")));

        GeralActivityImpressaoMacAddress activity = Robolectric.buildActivity(GeralActivityImpressaoMacAddress.class).setup().get();
        ListView lista = (ListView) view(activity, "bplgeral_activity_config_impressao_mac_address_listView");
        // At first only the single bonded device is listed.
        assertEquals(1, lista.getAdapter().getCount());

        view(activity, "bplgeral_activity_config_impressao_mac_address_btnPesquisar").performClick();
        // The broadcast is queued on the main looper, so idle has to run before the new device
        // shows up.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, dispositivo("66:77:88:99:AA:BB", "Térmica")));
        idle();
        assertEquals(2, lista.getAdapter().getCount());

        shadowOf(lista).performItemClick(1);
        EditText endereco = (EditText) view(activity, "bplgeral_activity_config_impressao_mac_address_edMacAddress");
        // The field shows the entry as "address - name".
        assertEquals("66:77:88:99:AA:BB - Térmica", endereco.getText().toString());
        view(activity, "bplgeral_activity_config_impressao_mac_address_btnConfirmar").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Only the address part before " - " is stored as the printer setting.
        assertEquals("66:77:88:99:AA:BB", GeralConfiguracao.getConfig().getImpressaoMacAddress());

        shadowOf(adaptador).setEnabled(false);
        // A new screen is built after the adapter is disabled, so its state comes from the adapter
        // being off.
        GeralActivityImpressaoMacAddress desligado = Robolectric.buildActivity(GeralActivityImpressaoMacAddress.class).setup().get();
        view(desligado, "bplgeral_activity_config_impressao_mac_address_btnPesquisar").performClick();
        // With the adapter off, the search button asks for Bluetooth to be enabled through
        // ACTION_REQUEST_ENABLE instead of searching.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(desligado).getNextStartedActivityForResult().intent.getAction());
    }
}
