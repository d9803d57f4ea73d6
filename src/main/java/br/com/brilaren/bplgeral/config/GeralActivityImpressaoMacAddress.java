/*
 * Lets the user pick a Bluetooth device for printing and saves the edit box text under the
 * ImpressaoMacAddress configuration key. On create it registers one receiver for device-found and
 * discovery-finished broadcasts, fills a shared static list with bonded devices and binds it to
 * the list view through ConfigBlueToothAdapter. The search button refills that list and starts
 * discovery, or first asks the system to enable Bluetooth and resumes in onActivityResult. The
 * receiver appends newly found devices and rebuilds the adapter, and tapping a row copies the
 * device into the edit box. Confirm saves and returns RESULT_OK; back returns RESULT_CANCELED
 * without saving.
 */
package br.com.brilaren.bplgeral.config;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brilaren.bplgeral.res.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import vcom.lib.classes.ActivityGeral;
import vcom.lib.dados.adapters.GeralListAdapter;
import vcom.lib.utils.GeralConfiguracao;

public class GeralActivityImpressaoMacAddress extends ActivityGeral {
	/**
	 * Static handle to the live screen; listaDispositivos reaches the list view through it, so it
	 * must be set before the first listaDispositivos call.
	 */
	private static GeralActivityImpressaoMacAddress activityConfigImpressaoMacAddress;
	private Init init;
	/**
	 * Taken once when the class loads; it is null on hardware without Bluetooth, and every use
	 * checks for that first.
	 */
	private static BluetoothAdapter adaptador = BluetoothAdapter
			.getDefaultAdapter();
	private EventosBluetoothReceiver meuReceiver;
	private static ConfigBlueToothAdapter configBlueToothAdapter;
	/**
	 * Shared by the adapter, the search button and the receiver: bonded devices first, then
	 * discovered ones in the order they arrive.
	 */
	private static List<BluetoothDevice> dispositivosRemotos = new ArrayList<BluetoothDevice>();

	/**
	 * Request code sent with the enable request and matched in onActivityResult.
	 */
	private static final int BT_ATIVAR = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, android.R.style.Theme_Light_NoTitleBar);
		setContentView(ResourceUtils.findLayoutIdByName("bplgeral_activity_config_impressao_mac_address"));
		activityConfigImpressaoMacAddress = this;

		// Registradno receptores
		meuReceiver = new EventosBluetoothReceiver();

		// Define os eventos que serão monitorados
		IntentFilter filtro1 = new IntentFilter(
				BluetoothDevice.ACTION_FOUND);
		// Após a procura finalizar
		IntentFilter filtro2 = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registra o receptor para receber eventos
		registerReceiver(meuReceiver, filtro1);
		// Both actions go to the same receiver, which tells them apart by intent action; onDestroy
		// unregisters it once.
		registerReceiver(meuReceiver, filtro2);

		init = new Init();
		init.getBtnVoltar().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		init.getBtnConfirmar().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Atualiza a base de dados :
				GeralConfiguracao.getConfig().GravaConfiguracao(
						GeralConfiguracao.ImpressaoMacAddress,
						init.getEdMacAddress().getText().toString());
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		init.getBtnPesquisar().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (adaptador != null) {
					if (adaptador.isEnabled()) {
						// Inicia pesquisa de dispositivos
						// Listar os dispositivos emparelhados:
						dispositivosRemotos.clear();
						// Clearing before refilling keeps repeated searches from stacking
						// duplicate bonded entries; discovered devices are added later by the
						// receiver.
						for (BluetoothDevice bondevice : adaptador
								.getBondedDevices()) {
							dispositivosRemotos.add(bondevice);
						}
						adaptador.startDiscovery();
						// Rebinding now shows the bonded devices at once while discovery runs in
						// the background.
						listaDispositivos(true);
					} else {
						// Ativa o bluetooth:
						Intent it = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						// The user's answer comes back through onActivityResult with BT_ATIVAR.
						startActivityForResult(it, BT_ATIVAR);
					}
				} else {
					Toast.makeText(getBaseContext(),
							"Seu aparelho não suporta Bluetooth",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		init.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int posicao, long id) {
				BluetoothDevice dispositivo = (BluetoothDevice) parent
						.getAdapter().getItem(posicao);
				// The box gets "address - name", and confirm saves that whole text; a device with
				// no name gives "address - null" through string concatenation.
				init.getEdMacAddress().setText(
						dispositivo.getAddress() + " - " + dispositivo.getName());
			}
		});

		// Only on first creation; on recreation the EditText keeps its restored text instead of
		// being overwritten by the stored value.
		if (savedInstanceState == null) {
			init.getEdMacAddress()
					.setText(
							GeralConfiguracao.getConfig().LeConfiguracao(
									GeralConfiguracao.ImpressaoMacAddress, ""));
		}

		// The first list holds bonded devices only, and stays empty when the adapter is null.
		dispositivosRemotos.clear();
		if (adaptador != null) {
			for (BluetoothDevice bondevice : adaptador.getBondedDevices()) {
				dispositivosRemotos.add(bondevice);
			}
		}
		listaDispositivos(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == BT_ATIVAR) {
			if (resultCode == RESULT_OK) {
				if (adaptador != null) {
					// If the user declines, nothing happens and the list is left as it was.
					adaptador.startDiscovery();

				}
				listaDispositivos(true);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	private void listaDispositivos(boolean atualiza) {
		// Every caller passes true, so a new adapter is built over the same list each time and the
		// view is rebound to the current contents.
		if ((configBlueToothAdapter == null) || atualiza) {
			configBlueToothAdapter = new ConfigBlueToothAdapter(this,
					dispositivosRemotos);
		}
		activityConfigImpressaoMacAddress.init.getListView().setAdapter(
				configBlueToothAdapter);
	}

	private class EventosBluetoothReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				// Obtendo o parâmetro com o dispositivo detectado.
				BluetoothDevice bluetoothDevice = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// BluetoothDevice equality is by address, so a device already listed, whether
				// bonded or found earlier, is not added twice.
				int posicao = dispositivosRemotos.indexOf(bluetoothDevice);
				if (posicao < 0) {
					dispositivosRemotos.add(bluetoothDevice);
					listaDispositivos(true);
				}
				// This log runs for duplicates as well as new devices.
				Log.i("LOG", "Adicionado: " + bluetoothDevice.getName() + " : "
						+ bluetoothDevice.getAddress());

				// Caso o evento em questão seja de finalização de descoberta
				// de disposotivos, acionamos os métodos para listar os mesmos.
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(intent.getAction())) {
				listaDispositivos(true);
				Toast.makeText(getBaseContext(),
						"Finalizada procura por dispositivos",
						Toast.LENGTH_LONG).show();
				Log.i("LOG", "FInalizado Leitura dos dispositivos: ");
			} else {
				Log.i("LOG", "onReceive : " + intent.getAction());
			}
		}
	}

	/**
	 * Shows the device name on the first line and its address on the second, then returns whatever
	 * the superclass getView gives for the filled row.
	 */
	public class ConfigBlueToothAdapter extends GeralListAdapter {
		private BluetoothDevice device;

		public ConfigBlueToothAdapter(Context context, List<?> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// A fresh row is inflated on every call; the recycled view passed in is not reused.
			view = getInflater().inflate(android.R.layout.simple_list_item_2,
					parent, false);

			device = (BluetoothDevice) getItem(position);
			TextView txtLinha1 = (TextView) view
					.findViewById(android.R.id.text1);
			TextView txtLinha2 = (TextView) view
					.findViewById(android.R.id.text2);

			txtLinha1.setText(device.getName());
			txtLinha2.setText(device.getAddress());

			return super.getView(position, view, parent);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(meuReceiver);
		// The static screen and its list adapter are let go with this screen.
		if (activityConfigImpressaoMacAddress == this) {
			activityConfigImpressaoMacAddress = null;
			configBlueToothAdapter = null;
		}
		super.onDestroy();
	}

	private class Init {
		/**
		 * Views are looked up by resource name on the first getter call and cached; a lookup that
		 * finds nothing leaves the field null, so the next call searches again.
		 */
		private Activity activity = GeralActivityImpressaoMacAddress.this;

		public Init() {
		}

		// Declarações View
		private Button btnConfirmar;

		public Button getBtnConfirmar() {
			if (btnConfirmar == null) {
				btnConfirmar = (Button) ResourceUtils.findViewByName(activity,
						"bplgeral_activity_config_impressao_mac_address_btnConfirmar");
			}
			return btnConfirmar;
		}

		private Button btnVoltar;

		public Button getBtnVoltar() {
			if (btnVoltar == null) {
				btnVoltar = (Button) ResourceUtils.findViewByName(activity,
						"bplgeral_activity_config_impressao_mac_address_btnVoltar");
			}
			return btnVoltar;
		}

		private EditText edMacAddress;

		public EditText getEdMacAddress() {
			if (edMacAddress == null) {
				edMacAddress = (EditText) ResourceUtils.findViewByName(activity,
						"bplgeral_activity_config_impressao_mac_address_edMacAddress");
			}
			return edMacAddress;
		}

		private Button btnPesquisar;

		public Button getBtnPesquisar() {
			if (btnPesquisar == null) {
				btnPesquisar = (Button) ResourceUtils.findViewByName(activity,
						"bplgeral_activity_config_impressao_mac_address_btnPesquisar");
			}
			return btnPesquisar;
		}

		private ListView listView;

		public ListView getListView() {
			if (listView == null) {
				listView = (ListView) ResourceUtils.findViewByName(activity,
						"bplgeral_activity_config_impressao_mac_address_listView");
			}
			return listView;
		}
	}
}
