/*
 * Shows the device log in a list: each line printed by the command from LogV becomes one row, and
 * rows mentioning LogV.TAG, SQLiteException or vcom.lib are drawn in bold. onCreate binds the
 * buttons and the list by resource name and loads the log once. The refresh button reloads it, the
 * clear button empties the log buffer first and then reloads, and the back button closes the
 * screen.
 */
package br.com.brilaren.bplgeral.suporte;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brilaren.bplgeral.res.ResourceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import vcom.lib.classes.ActivityGeral;
import vcom.lib.dados.adapters.GeralListAdapter;
import vcom.lib.utils.LogV;

public class GeralActivityLogCat extends ActivityGeral implements View.OnClickListener {
	//Componentes
	private Button btnVoltar;	
	private Button btnLimpaLog;
	private Button btnAtualiza;
	private ListView listView;	

	//Constantes
	private static String BOLD_SQL = "SQLiteException"; 
	private static String BOLD_LIB = "vcom.lib";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, android.R.style.Theme_Light_NoTitleBar);
		setContentView(ResourceUtils.findLayoutIdByName("bplgeral_activity_log_cat"));		

		//Mapeia recursos		
		btnVoltar = (Button) ResourceUtils.findViewByName(this,"bplgeral_activity_log_cat_btnVoltar");
		btnLimpaLog = (Button) ResourceUtils.findViewByName(this,"bplgeral_activity_log_cat_btnLimpaLog");
		btnAtualiza = (Button) ResourceUtils.findViewByName(this,"bplgeral_activity_log_cat_btnAtualiza");
		listView = (ListView) ResourceUtils.findViewByName(this,"bplgeral_activity_log_cat_listView");		
		
		//Seta listener dos botões
		btnVoltar.setOnClickListener(this);
		btnLimpaLog.setOnClickListener(this);
		btnAtualiza.setOnClickListener(this);

		//Configurando diversos
		listView.setFastScrollEnabled(true);
		
		carregaLog();		
	}	
	
	@Override
	public void onClick(View v) {
		// Buttons are told apart by reference, since all three share this activity as their
		// listener.
		if(v == btnVoltar){
			finish();
		}else if(v == btnAtualiza){
			carregaLog();
		}else if(v == btnLimpaLog){
			try {
				// Clears the device log buffer and waits for it before reloading, so the list shows
				// only entries written after the clear.
				Runtime.getRuntime().exec("logcat -c").waitFor();
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
			}
			carregaLog();
		}
	}
	
	/**
	 * Runs the log command, reads its output to the end on the calling thread, and then replaces
	 * the list adapter; on an IOException the error is printed and the previous list stays shown.
	 */
	private void carregaLog(){
		try {
			Process process = Runtime.getRuntime().exec(LogV.getLOG_CAT_COMMAND());
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			
			String line;
			List<LogAdapterItem> logList = new ArrayList<LogAdapterItem>();
			
			while ((line = bufferedReader.readLine()) != null) {					
				logList.add(new LogAdapterItem(line));
		    }
			bufferedReader.close();
			process.destroy();
			
			LogAdapter adapter = new LogAdapter(getBaseContext(), logList);
			listView.setAdapter(adapter);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private class LogAdapterItem{
		private String log;
		
		public LogAdapterItem(String log){
			this.log = log;
		}
		
		/**
		 * True when the line contains any of the three markers; for example, a line with
		 * "vcom.lib.dados" in a stack trace is drawn in bold.
		 */
		public boolean isLocal(){
			return log.contains(LogV.TAG) || log.contains(GeralActivityLogCat.BOLD_SQL) || 
				   log.contains(GeralActivityLogCat.BOLD_LIB);
		}

		public String getLog(){return log;}
	}
	
	private class LogAdapter extends GeralListAdapter{	
		/**
		 * Holds only the item from the most recent getView call; it is overwritten on every row.
		 */
		private LogAdapterItem vo;
		
		public LogAdapter(Context _context, List<LogAdapterItem> items) {
			super(_context, items);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call, and convertView is not reused.
			View view = getInflater().inflate(android.R.layout.simple_list_item_1, parent, false);			
			vo = (LogAdapterItem) getItem(position);
			
			TextView txtVw1 = (TextView) view.findViewById(android.R.id.text1);

			//Escapa o texto do log para que não seja interpretado como HTML
			String txt = TextUtils.htmlEncode(vo.getLog());
			// Bold tags are added after escaping, so only they are read as HTML: a line "x<y"
			// becomes "x&lt;y" and, if local, "<b>x&lt;y</b>".
			if(vo.isLocal())
				txt = "<b>" + txt + "</b>";
			
			txtVw1.setText(Html.fromHtml(txt));
	
			return super.getView(position, view, parent); 
		}
	}
}
