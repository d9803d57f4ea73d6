/*
 * Key/value settings kept in the B999Config table of the default database and cached in one static
 * Cursor. A read scans the cursor for a case-insensitive key match; a missing key is inserted with
 * the given default. Inserts and updates both reload the cursor so later reads see them. getConfig
 * returns the shared instance, which also caches the connection selected by the IDConexao setting.
 */
package vcom.lib.utils;

import android.database.Cursor;
import android.util.Log;

import br.com.brilaren.bplgeral.config.GeralConexoesVO;

import vcom.lib.dados.db.GeralDB;

public abstract class GeralConfiguracao {
	/**
	 * Shared by all instances; it is reopened after each write and closed before being replaced.
	 */
	private static Cursor dsConfig;
	private static  GeralConfiguracao config = new GeralConfiguracao() {};
	public static String ImpressaoMacAddress = "ImpressaoMacAddress";
	
	private GeralConexoesVO mConexao = null;
	
	public static GeralConfiguracao getConfig() {
		return config;
	}

	public void ConsultaConfiguracao() {

		if (dsConfig != null)
			dsConfig.close();
		dsConfig = GeralDB.getDefaultDB().rawQuery(
				" select ID, Chave, Valor  from B999Config  order by ID ", null);

	}

	private void IncluiConfiguracao(String Chave, String Valor) {
		Log.v(LogV.TAG, "GeralConfiguracao:IncluiConfiguracao( Chave=" + Chave
				+ ", Valor=" + Valor + ")");

		String sql = " insert into B999Config ( Chave, Valor )  "
				+ "Values " + "( " + SQLConvert.SqlStr(Chave) + ", "
				+ SQLConvert.SqlStr(Valor) + " ) ";

		GeralDB.getDefaultDB().execSQL(sql);
	}

	/**
	 * Linear scan that leaves the cursor on the matching row, which the caller then reads.
	 */
	private boolean Filtra(String Chave) {
		if (dsConfig.moveToFirst()) {
			do {
				if (dsConfig.getString(dsConfig.getColumnIndex("Chave")).compareToIgnoreCase(Chave) == 0) {
					return true;
				}
			} while (dsConfig.moveToNext());
		}
		return false;
	}

	/**
	 * Synchronized because finding the row and reading Valor both depend on the shared cursor
	 * position.
	 */
	private synchronized String __LeConfiguracao(String Chave, String Padrao) {
		String retorno;
		if (dsConfig == null)
			ConsultaConfiguracao();

		if (Filtra(Chave)) { 
			retorno = dsConfig.getString(dsConfig.getColumnIndex("Valor"));
			return retorno;}
		else {
			IncluiConfiguracao(Chave, Padrao);
			ConsultaConfiguracao();
			return Padrao;
		}
	}

	public String LeConfiguracao(String Chave, String Padrao) {
		return __LeConfiguracao( Chave, Padrao );
	}
	public int LeConfiguracao(String Chave, int Padrao) {
		return SQLConvert.ToIntDef( __LeConfiguracao( Chave, String.valueOf(Padrao) ), Padrao );
	}
	public boolean LeConfiguracao(String Chave, boolean Padrao) {
		return SQLConvert.SqlBool(__LeConfiguracao(Chave, SQLConvert.SqlBool(Padrao))) == "1";
	}
	/**
	 * Only updates existing rows and returns true either way; a key that is not present is not
	 * created.
	 */
	public synchronized boolean GravaConfiguracao(String Chave, String Valor) {
		String sql = " update B999Config set Valor = " + SQLConvert.SqlStr(Valor)  
		 + " where Chave = " +SQLConvert.SqlStr(Chave);

		GeralDB.getDefaultDB().execSQL(sql);
		ConsultaConfiguracao();
		
		return true;
	}	
	
	public void resetConfig(){
		mConexao = null;
		if (dsConfig != null)
			dsConfig.close();
		dsConfig = null;
	}
		
	public String getImpressaoMacAddress(){
		// Keeps the trimmed text before the first "-", so "AA:BB - x" gives "AA:BB"; an unset
		// value gives "".
		String []tmp = getConfig().LeConfiguracao(
				GeralConfiguracao.ImpressaoMacAddress, "").split("\\-");
		if(tmp.length > 0){
			return tmp[0].trim();
		} else {
			return "";
		}

	}
	
	public void setIDConexao(int ID){
		mConexao = null;
		getConfig().GravaConfiguracao("IDConexao", String.valueOf(ID));
	}
	
	/**
	 * With no connections stored, returns a new object named "Sem Conexao". Otherwise it reads
	 * IDConexao (0 when unset); if that ID is not found, it stores the highest ID and looks the
	 * connection up again.
	 */
	public GeralConexoesVO getConexao(){
		if (mConexao == null){
			if (GeralConexoesVO.getQtd() > 0){
				int idConexao = getConfig().LeConfiguracao("IDConexao", 0);
				mConexao = GeralConexoesVO.getConexoesDAO().getByID(idConexao);
				if (mConexao == null){
					setIDConexao(GeralConexoesVO.getMaxID());
					mConexao = getConexao();
				}
			}else{
				mConexao = new GeralConexoesVO();	
				mConexao.setNome("Sem Conexao");
			}
		}		
		return mConexao;
	}

}
