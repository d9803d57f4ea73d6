/*
 * Opens the barcode scanner as soon as the screen is created and returns the scanned text to the
 * activity that started it. abreLeitor starts this screen for a result, passing the caller's
 * request code and a flag. When the flag is true, the text is first shown for confirmation;
 * otherwise it is returned at once. The text travels back under REQUEST_KEY with RESULT_OK.
 */
package br.com.brilaren.bplgeral.suporte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import br.com.brilaren.bplgeral.res.ResourceUtils;

import jim.h.common.android.zxinglib.integrator.IntentIntegrator;
import jim.h.common.android.zxinglib.integrator.IntentResult;

public class GeralActivityQrCode extends Activity {

    TextView txtScanResult;    
    public static final String REQUEST_KEY = "retorno";
    private Handler handler = new Handler(); 
	
	/**
	 * mostrarResultado is read in onActivityResult, where a missing extra counts as true.
	 */
	public static void abreLeitor(Activity activity, int requerimento, boolean mostrarResultado){
		Intent it = new Intent(activity.getBaseContext(), GeralActivityQrCode.class);
		it.putExtra("mostrarResultado",mostrarResultado);
		activity.startActivityForResult(it, requerimento);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.findLayoutIdByName("bplgeral_activity_qr_code"));
        
        txtScanResult = (TextView) ResourceUtils.findViewByName(this,"bplgeral_activity_qr_code_txtScanResult");

        // The capture layout and its viewfinder and preview view ids are resolved by name and
        // handed to the scanner.
        IntentIntegrator.initiateScan(this, ResourceUtils.findLayoutIdByName("bplgeral_activity_qr_code_capture"), 
        							  ResourceUtils.findIdByName("bplgeral_activity_qr_code_viewfinder_view"), 
        							  ResourceUtils.findIdByName("bplgeral_activity_qr_code_preview_view"), true);
    }

    public void btnVoltarClick(View v){
    	finish();
    }
    
	/**
	 * Returns whatever the result text view holds, so it needs a scan to have filled that view
	 * first.
	 */
	public void btnConfirmarLeitura(View v){
		fechaTela(txtScanResult.getText().toString());
	}

	private void fechaTela(String valor){
		Bundle bundle = new Bundle();
		bundle.putString(REQUEST_KEY, valor);

		Intent intent = new Intent();
		intent.putExtras(bundle);
    
		this.setResult(RESULT_OK, intent);
		finish();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Código de requisição usado pelo leitor
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result == null) {
                return;
            }
            final String scanContent = result.getContents();
           	// Null content ends the screen without setResult, so the caller gets Android's default
           	// RESULT_CANCELED. Non-null content is handled through the handler, which posts it to
           	// this activity's main-thread queue.
           	if (scanContent != null) {
                handler.post(new Runnable() {
                    public void run() {
                    	boolean mostrarResultado = getIntent().getBooleanExtra("mostrarResultado", true);
                    	if(mostrarResultado)
                    		txtScanResult.setText(scanContent);
                    	else 
                    		fechaTela(scanContent);
                    }
                });
            }else{
            	this.finish();
            }
        }
    }
}
