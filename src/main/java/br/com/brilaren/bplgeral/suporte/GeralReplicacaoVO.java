package br.com.brilaren.bplgeral.suporte;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import vcom.lib.dados.vo.GeralVO;
import vcom.lib.dados.vo.GeralVOCampos;
import vcom.lib.dados.vo.GeralVOCampos.GeralVOCamposTipos;
import vcom.lib.utils.SQLConvert;
import vcom.lib.utils.Utils;

/**
 * Row of table B910Replicacao, mapped through the generic VO framework.
 */
public class GeralReplicacaoVO extends GeralVO {
	//Colunas por ordem e tipo das colunas
	public static final GeralVOCampos[] COLUMNS = new GeralVOCampos[] {
											new GeralVOCampos("T","ID","_id",GeralVOCamposTipos.t_id),
											new GeralVOCampos("T","ID","",GeralVOCamposTipos.tInt),
											new GeralVOCampos("T","DataSistema","",GeralVOCamposTipos.tDateTime),
											new GeralVOCampos("T","IDTabela","",GeralVOCamposTipos.tInt),
											new GeralVOCampos("T","IDOperacao","",GeralVOCamposTipos.tInt),
											new GeralVOCampos("T","IDChave","",GeralVOCamposTipos.tInt)};

	//Alias para construção automática dos campos da query
	public static final String TABLE_FROM = " B910Replicacao T";
	public static final String TABLE_ALIAS = "T";   	

	//Tabela
	public static final String TABLE_NAME = "B910Replicacao";  	
	public static final String TABLE_KEY = "ID";
	public static final Boolean IS_AUTO_INC = true;
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	//Colunas da tabela
	private int ID;
	private String DataSistema;
	private int IDTabela;
	private int IDOperacao;
	private int IDChave;

	//Construtores
	public GeralReplicacaoVO(){
		super();
	}
	
	public GeralReplicacaoVO(Cursor cur){
		setRegistro(cur);
	}

	//Indice das colunas
	private static int mIndice_ID = 1;
	private static int mIndice_DataSistema = 2;
	private static int mIndice_IDTabela = 3;
	private static int mIndice_IDOperacao = 4;
	private static int mIndice_IDChave = 5;

	//Getters/Setters das colunas da tabela
	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}	

	/**
	 * The "2" getters return boxed Integers, so callers such as the replication list can call
	 * toString on them.
	 */
	public Integer getID2() {
		return ID;
	}	

	public Calendar getDataSistema() {
		return Utils.stringToCalendar(DataSistema);
	}
	
	public String getDataSistema2() {
		return DataSistema;
	}
	
	public void setDataSistema(Calendar dataSistema) {
		DataSistema = Utils.dateTimeToString(dataSistema);
	}
	
	public void setDataSistema(String dataSistema) {
		DataSistema = dataSistema;
	}
	
	public int getIDTabela() {
		return IDTabela;
	}
	
	public void setIDTabela(int iDTabela) {
		IDTabela = iDTabela;     	
	}	
	
	public Integer getIDTabela2() {
		return IDTabela;
	}
	
	public int getIDOperacao() {
		return IDOperacao;
	}
	
	public void setIDOperacao(int iDOperacao) {
		IDOperacao = iDOperacao;
	} 
	
	public Integer getIDOperacao2() {
		return IDOperacao;
	} 	
	
	public int getIDChave() {
		return IDChave;
	}
	
	public void setIDChave(int iDChave) {
		IDChave = iDChave;
	} 
	
	public Integer getIDChave2() {
		return IDChave;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean isAutoInc(){
		return IS_AUTO_INC;
	}
	
	// Load the registry from the query to the results table.
	//Método privado, preenchedor de valores dos atributos
	@Override
	public void setRegistro(Cursor cur) {
		setID(cur.getInt(mIndice_ID));
		setDataSistema(cur.getString(mIndice_DataSistema));
		setIDTabela(cur.getInt(mIndice_IDTabela));
		setIDOperacao(cur.getInt(mIndice_IDOperacao));
		setIDChave(cur.getInt(mIndice_IDChave));
	}
	
	// Build the object that will save/insert data
	// Da classe para o banco 
	@Override
	public ContentValues getContentValues(){
		ContentValues value = new ContentValues();

		// Configure the columns with the object's values.
		if(DataSistema != null)
			value.put("DataSistema",SQLConvert.SqlDateTime(getDataSistema(),false));
		value.put("IDTabela",IDTabela);
		value.put("IDOperacao",IDOperacao);
		value.put("IDChave",IDChave);

		// Returns the result.
		return value;
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}	

	@Override
	public Integer getKeyValue(){
		return ID;
	}	
	
	@Override
	public boolean assign(GeralVO appObj){
		if(appObj instanceof GeralReplicacaoVO){ // Verifica se o objeto é da classe a correta. 
			GeralReplicacaoVO tmp = (GeralReplicacaoVO) appObj; // Converte o objeto de acordo com a classe.

			// Copia as informações do VO.
			setID(tmp.getID());
			// Copies the date through Calendar, so the string is reparsed and reformatted rather
			// than copied as is.
			setDataSistema(tmp.getDataSistema());
			setIDTabela(tmp.getIDTabela());
			setIDOperacao(tmp.getIDOperacao());
			setIDChave(tmp.getIDChave());

			return true;
			}else
				return false;
	}

	@Override
	public List<Object> getListaValores() {
		List<Object> lista = new ArrayList<Object>();

		// getKeyValue and getID are the same value, so the list starts with ID twice, matching the
		// two ID entries in COLUMNS.
		lista.add(getKeyValue());
		lista.add(getID());
		lista.add(getDataSistema());
		lista.add(getIDTabela());
		lista.add(getIDOperacao());
		lista.add(getIDChave());

		return lista;
	}

	@Override
	public GeralVOCampos[] getColumns(){
		return COLUMNS;
	}
	
	public String getTableFrom() {
		return TABLE_FROM;
	}
	
	public String getTableAlias(){
		return TABLE_ALIAS;
	}
	
	public String getTableKey(){
		return TABLE_KEY;
	}	
	
	@Override
	public String toString(){
		return "ID:" + String.valueOf(getID()) + "-" + "IDTabela:" + getIDTabela() + "-IDOperacao:" + getIDOperacao() + "-IDChave:" + String.valueOf(getIDChave());
	}
	
	// Evento executado ao ler os dados do banco de dados
	@Override
	public void afterSetRegistro(Cursor cur) {
	}

	// Evento executado quando ocorrer erro durante a execução do método SetRegistro	
	@Override
	public void onErroSetRegistro(Exception e) {
	}  

	@Override
	public GeralReplicacaoVO clone() {
		// Cria o objeto de retorno.
		GeralReplicacaoVO retVal = new GeralReplicacaoVO();
		
		// Copia os dados do objeto atual para o novo.
		retVal.assign(this);
		
		// Retorna o objeto.
		return retVal;
	}

	/**
	 * Returning false here, and in setValorZerado, takes no part in per-field filling; rows are
	 * loaded only through setRegistro.
	 */
	@Override
	public boolean setValor(Field fld, Cursor cursor, int row)
			throws IllegalArgumentException, IllegalAccessException {
		return false;
	}

	@Override
	public boolean setValorZerado(Field fld)
			throws IllegalArgumentException, IllegalAccessException {
		return false;
	}
}
