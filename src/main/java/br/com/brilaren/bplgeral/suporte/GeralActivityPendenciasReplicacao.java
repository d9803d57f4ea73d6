/*
 * Lists the pending rows of the replication table, one line per record showing its id, operation
 * name, table name and key. The records come from a DAO that is created once and kept in a static
 * field for every instance of the screen, reading from the default database of GeralDB. Operation
 * and table codes are turned into names through two shared static maps, and codes absent from them
 * show as "Outra". The refresh button reloads the list and the back button closes the screen.
 */
package br.com.brilaren.bplgeral.suporte;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brilaren.bplgeral.res.ResourceUtils;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import vcom.lib.classes.ActivityGeral;
import vcom.lib.dados.adapters.GeralListAdapter;
import vcom.lib.dados.dao.GenericsDAO;
import vcom.lib.dados.db.GeralDB;

public class GeralActivityPendenciasReplicacao extends ActivityGeral implements View.OnClickListener {
	//Componentes
	private Button btnVoltar;	
	private Button btnAtualiza;
	private ListView listView;	

	//Constantes
	public static Dictionary<Integer, String> NOME_OPERACOES = new Hashtable<Integer, String>();
	public static Dictionary<Integer, String> NOME_TABELAS = new Hashtable<Integer, String>();
	
	//DAO
	private static GenericsDAO<GeralReplicacaoVO> geralReplicacaoVODao;	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, android.R.style.Theme_Light_NoTitleBar);
		setContentView(ResourceUtils.findLayoutIdByName("bplgeral_activity_pendencias_replicacao"));		

		//Mapeia recursos		
		btnVoltar = (Button) ResourceUtils.findViewByName(this,"bplgeral_activity_pendencias_replicacao_btnVoltar");
		btnAtualiza = (Button) ResourceUtils.findViewByName(this,"bplgeral_activity_pendencias_replicacao_btnAtualiza");
		listView = (ListView) ResourceUtils.findViewByName(this,"bplgeral_activity_pendencias_replicacao_listView");		
		
		//Seta listener dos botões
		btnVoltar.setOnClickListener(this);
		btnAtualiza.setOnClickListener(this);

		//Configurando diversos
		listView.setFastScrollEnabled(true);
		
		carregaPendencias();		
	}	
	
	@Override
	public void onClick(View v) {
		if(v == btnVoltar){
			finish();
		}else if(v == btnAtualiza){
			carregaPendencias();
		}
	}
	
	private void carregaPendencias(){
		// Runs on each refresh, reloading every record from the database with an empty condition
		// string and "ID", then swapping in a new adapter.
		List<GeralReplicacaoVO> listVO = getConexoesDAO().getByWhereList("", "ID");
		PendenciasAdapter adapter = new PendenciasAdapter(getBaseContext(),listVO);
		listView.setAdapter(adapter);					
	}
	
	//DAO
	public GenericsDAO<GeralReplicacaoVO> getConexoesDAO(){
		// Lazy creation: the first call builds the anonymous DAO whose getDb returns the default
		// database, and later calls from any instance reuse it.
		if(geralReplicacaoVODao==null){
			geralReplicacaoVODao = new 
					GenericsDAO<GeralReplicacaoVO>(GeralReplicacaoVO.class) {
						@Override
						public SQLiteDatabase getDb() {
							return GeralDB.getDefaultDB();
						}
					};		
		}
		return geralReplicacaoVODao;
	}
	
	private class PendenciasAdapter extends GeralListAdapter{	
		private GeralReplicacaoVO vo;
		
		public PendenciasAdapter(Context _context, List<GeralReplicacaoVO> _items) {
			super(_context, _items);
		}
		
		private String getOperacao(int codigo){
			String operacao = NOME_OPERACOES.get(codigo);
			if(operacao==null)
				operacao = "Outra";
			return operacao;
		}
		
		private String getTabela(int codigo){
			String tabela = NOME_TABELAS.get(codigo);			
			if(tabela==null)
				tabela = "Outra";
			
			return tabela;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getInflater().inflate(android.R.layout.simple_list_item_1, parent, false);			
			vo = (GeralReplicacaoVO) getItem(position);
			
			TextView txtVw1 = (TextView) view.findViewById(android.R.id.text1);
			// For example, a record with ID 7, an operation code 2 absent from NOME_OPERACOES, a
			// table code mapped to "Pedido" and key 15 shows as "ID:7 - Outra - Pedido -
			// Chave:15".
			String txt = "ID:" + vo.getID2().toString() + " - " + 
					getOperacao(vo.getIDOperacao()) + " - " +
					getTabela(vo.getIDTabela()) + " - Chave:" + vo.getIDChave2().toString();
			txtVw1.setText(txt);
	
			return super.getView(position, view, parent); 
		}
	}

	Dictionary<Integer, String> fd = new Hashtable<Integer, String>();
}
