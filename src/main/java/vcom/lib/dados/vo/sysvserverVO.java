/*
 * Maps one row of the sysvserver table to typed fields and back again. setRegistro reads a
 * positioned Cursor by the fixed mIndice_* positions, which follow the order of COLUMNS.
 * getContentValues builds the values to write, leaving out the auto-increment ID. getListaValores
 * returns the values in the same order as COLUMNS. Both date columns are held as strings and
 * parsed to Calendar on demand through Utils. GetHASH_Calculada joins the keys, the document, the
 * dates and the limits into one string and passes it to TCriptografia.
 */
package vcom.lib.dados.vo;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;

import vcom.lib.utils.SQLConvert;
import vcom.lib.utils.TCriptografia;
import vcom.lib.utils.Utils;

public class sysvserverVO extends GeralVO {

	public static final String TABLE_NAME = "sysvserver";
	public static final String TABLE_ALIAS = "T";
	public static final String TABLE_FROM = " sysvserver T";
	public static final String TABLE_KEY = "ID";
	public static final Boolean IS_AUTO_INC = true;

	/**
	 * Column metadata in cursor order: entry 0 exposes the key ID under the alias "_id" with type
	 * t_id, so ID appears twice, at positions 0 and 1, and every later entry sits at the position
	 * named by its mIndice_* constant.
	 */
	public static final GeralVOCampos[] COLUMNS = { 
		new GeralVOCampos(TABLE_ALIAS, TABLE_KEY, "_id", GeralVOCampos.GeralVOCamposTipos.t_id),
		new GeralVOCampos(TABLE_ALIAS, "ID", "", GeralVOCampos.GeralVOCamposTipos.tInt),		
		new GeralVOCampos(TABLE_ALIAS, "ChaveA", "", GeralVOCampos.GeralVOCamposTipos.tInt),		
		new GeralVOCampos(TABLE_ALIAS, "ChaveB", "", GeralVOCampos.GeralVOCamposTipos.tInt),		
		new GeralVOCampos(TABLE_ALIAS, "IDMobile", "", GeralVOCampos.GeralVOCamposTipos.tInt),		
		new GeralVOCampos(TABLE_ALIAS, "CnpjCpf", "", GeralVOCampos.GeralVOCamposTipos.tVarChar),		
		new GeralVOCampos(TABLE_ALIAS, "Cliente", "", GeralVOCampos.GeralVOCamposTipos.tVarChar),		
		new GeralVOCampos(TABLE_ALIAS, "Validade", "", GeralVOCampos.GeralVOCamposTipos.tDate),		
		new GeralVOCampos(TABLE_ALIAS, "Validade_Aviso", "", GeralVOCampos.GeralVOCamposTipos.tInt),		
		new GeralVOCampos(TABLE_ALIAS, "Validade_Bloqueio", "", GeralVOCampos.GeralVOCamposTipos.tInt),		
		new GeralVOCampos(TABLE_ALIAS, "Usuario", "", GeralVOCampos.GeralVOCamposTipos.tVarChar),		
		new GeralVOCampos(TABLE_ALIAS, "DataUltimoAcesso", "", GeralVOCampos.GeralVOCamposTipos.tDate),		
		new GeralVOCampos(TABLE_ALIAS, "Senha", "", GeralVOCampos.GeralVOCamposTipos.tVarChar),		
		new GeralVOCampos(TABLE_ALIAS, "HASH", "", GeralVOCampos.GeralVOCamposTipos.tVarChar),
	};

	/**
	 * Cursor positions start at 1 because position 0 holds the "_id" alias; if COLUMNS is
	 * reordered these constants and getListaValores must be changed to match.
	 */
	private static int mIndice_ID = 1;
	private static int mIndice_ChaveA = 2;
	private static int mIndice_ChaveB = 3;
	private static int mIndice_IDMobile = 4;
	private static int mIndice_CnpjCpf = 5;
	private static int mIndice_Cliente = 6;
	private static int mIndice_Validade = 7;
	private static int mIndice_Validade_Aviso = 8;
	private static int mIndice_Validade_Bloqueio = 9;
	private static int mIndice_Usuario = 10;
	private static int mIndice_DataUltimoAcesso = 11;
	private static int mIndice_Senha = 12;
	private static int mIndice_HASH = 13;
	
	private int ID;
	private int ChaveA;
	private int ChaveB;
	private int IDMobile;
	private String CnpjCpf;
	private String Cliente;
	/**
	 * Kept as the raw stored string; getValidade parses it again on every call, and getValidade2
	 * returns it untouched.
	 */
	private String Validade;
	private int Validade_Aviso;
	private int Validade_Bloqueio;
	private String Usuario;
	private String DataUltimoAcesso;
	private String Senha;
	private String HASH;


	public sysvserverVO(){
		super();
	}

	/**
	 * Fills every field from the row the cursor currently points at, so the caller must have moved
	 * the cursor onto a row first.
	 */
	public sysvserverVO(Cursor pCursor){
		setRegistro(pCursor);
	}

	public int getID() {
		return ID;
	}
	public void setID(int pID){
		ID = pID;
	}
	/**
	 * Boxed copy of the primitive, so GetHASH_Calculada can call toString on it directly.
	 */
	public Integer getID2() {
		return ID;
	}
	public int getChaveA() {
		return ChaveA;
	}
	public void setChaveA(int pChaveA){
		ChaveA = pChaveA;
	}
	public Integer getChaveA2() {
		return ChaveA;
	}
	public int getChaveB() {
		return ChaveB;
	}
	public void setChaveB(int pChaveB){
		ChaveB = pChaveB;
	}
	public Integer getChaveB2() {
		return ChaveB;
	}
	public int getIDMobile() {
		return IDMobile;
	}
	public void setIDMobile(int pIDMobile){
		IDMobile = pIDMobile;
	}
	public Integer getIDMobile2() {
		return IDMobile;
	}
	/**
	 * Returns "" in place of null; getCnpjCpfIsNull is the only way to tell an unset value from an
	 * empty one.
	 */
	public String getCnpjCpf() {
		return (CnpjCpf == null ? "" : CnpjCpf);
	}
	public void setCnpjCpf(String pCnpjCpf){
		CnpjCpf = pCnpjCpf;
	}
	public boolean getCnpjCpfIsNull(){
		return CnpjCpf == null;
	}
	public String getCliente() {
		return (Cliente == null ? "" : Cliente);
	}
	public void setCliente(String pCliente){
		Cliente = pCliente;
	}
	public boolean getClienteIsNull(){
		return Cliente == null;
	}
	/**
	 * Null when no date is stored; otherwise the stored string is converted with
	 * Utils.stringToCalendar.
	 */
	public Calendar getValidade() {
		return (Validade != null ? Utils.stringToCalendar(Validade) : null);
	}
	public String getValidade2() {
		return Validade;
	}
	/**
	 * Stores the Calendar as a string through Utils.dateToString; the String overload below stores
	 * its argument as is and is the one setRegistro and assign use.
	 */
	public void setValidade(Calendar pValidade){
		Validade = Utils.dateToString(pValidade);
	}
	public void setValidade(String pValidade){
		Validade = pValidade;
	}
	public int getValidade_Aviso() {
		return Validade_Aviso;
	}
	public void setValidade_Aviso(int pValidade_Aviso){
		Validade_Aviso = pValidade_Aviso;
	}
	public Integer getValidade_Aviso2() {
		return Validade_Aviso;
	}
	public int getValidade_Bloqueio() {
		return Validade_Bloqueio;
	}
	public void setValidade_Bloqueio(int pValidade_Bloqueio){
		Validade_Bloqueio = pValidade_Bloqueio;
	}
	public Integer getValidade_Bloqueio2() {
		return Validade_Bloqueio;
	}
	public String getUsuario() {
		return (Usuario == null ? "" : Usuario);
	}
	public void setUsuario(String pUsuario){
		Usuario = pUsuario;
	}
	public boolean getUsuarioIsNull(){
		return Usuario == null;
	}
	public Calendar getDataUltimoAcesso() {
		return (DataUltimoAcesso != null ? Utils.stringToCalendar(DataUltimoAcesso) : null);
	}
	public String getDataUltimoAcesso2() {
		return DataUltimoAcesso;
	}
	public void setDataUltimoAcesso(Calendar pDataUltimoAcesso){
		DataUltimoAcesso = Utils.dateToString(pDataUltimoAcesso);
	}
	public void setDataUltimoAcesso(String pDataUltimoAcesso){
		DataUltimoAcesso = pDataUltimoAcesso;
	}
	public String getSenha() {
		return (Senha == null ? "" : Senha);
	}
	public void setSenha(String pSenha){
		Senha = pSenha;
	}
	public boolean getSenhaIsNull(){
		return Senha == null;
	}
	public String getHASH() {
		return (HASH == null ? "" : HASH);
	}
	public void setHASH(String pHASH){
		HASH = pHASH;
	}
	public boolean getHASHIsNull(){
		return HASH == null;
	}

	/**
	 * Copiar dados do cursor para VO
	 * @param pCursor
	 */
	@Override
	public void setRegistro(Cursor pCursor) {
		// Each value is read by position rather than by column name, so the query must return its
		// columns in the order of COLUMNS.
		setID(pCursor.getInt(mIndice_ID));
		setChaveA(pCursor.getInt(mIndice_ChaveA));
		setChaveB(pCursor.getInt(mIndice_ChaveB));
		setIDMobile(pCursor.getInt(mIndice_IDMobile));
		setCnpjCpf(pCursor.getString(mIndice_CnpjCpf));
		setCliente(pCursor.getString(mIndice_Cliente));
		setValidade(pCursor.getString(mIndice_Validade));
		setValidade_Aviso(pCursor.getInt(mIndice_Validade_Aviso));
		setValidade_Bloqueio(pCursor.getInt(mIndice_Validade_Bloqueio));
		setUsuario(pCursor.getString(mIndice_Usuario));
		setDataUltimoAcesso(pCursor.getString(mIndice_DataUltimoAcesso));
		setSenha(pCursor.getString(mIndice_Senha));
		setHASH(pCursor.getString(mIndice_HASH));
	}
	
  /**
   * Método virtual que permite que as classes filhas implementem rotinas de inicialização após o
   * setRegistro com a instrução "setRegistro(pCursor)".
   *
   * @param pCursor
   */
    @Override
    public void afterSetRegistro(Cursor pCursor) {
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();

		// ID is never written because the table key is auto-increment; the int fields are always
		// written, while a null String or date field is left out of the values entirely rather
		// than written as NULL.
		values.put("ChaveA", ChaveA);
		values.put("ChaveB", ChaveB);
		values.put("IDMobile", IDMobile);
		if (CnpjCpf != null) values.put("CnpjCpf", CnpjCpf);
		if (Cliente != null) values.put("Cliente", Cliente);
		// The stored string is parsed to a Calendar and then formatted again by
		// SQLConvert.SqlDate, so the value written follows that converter's format and not the raw
		// field.
		if (Validade != null) values.put("Validade", SQLConvert.SqlDate(getValidade(), false));
		values.put("Validade_Aviso", Validade_Aviso);
		values.put("Validade_Bloqueio", Validade_Bloqueio);
		if (Usuario != null) values.put("Usuario", Usuario);
		if (DataUltimoAcesso != null) values.put("DataUltimoAcesso", SQLConvert.SqlDate(getDataUltimoAcesso(), false));
		if (Senha != null) values.put("Senha", Senha);
		if (HASH != null) values.put("HASH", HASH);

		return values;
	}

	@Override
	public sysvserverVO clone(){
		// The copy is made field by field through assign, so it keeps assign's handling of null
		// values.
		sysvserverVO lReg = new sysvserverVO();
		lReg.assign(this);

		return lReg;
	}

	@Override
	public boolean assign(GeralVO pReg) {
		if (pReg instanceof sysvserverVO){
			sysvserverVO lReg = (sysvserverVO)pReg;
			setID(lReg.getID());
			setChaveA(lReg.getChaveA());
			setChaveB(lReg.getChaveB());
			setIDMobile(lReg.getIDMobile());
			// Copies through the "" defaulting getters, so a null CnpjCpf, Cliente, Usuario, Senha
			// or HASH on the source becomes "" on the target; the two dates use the raw getters
			// and stay null.
			setCnpjCpf(lReg.getCnpjCpf());
			setCliente(lReg.getCliente());
			setValidade(lReg.getValidade2());
			setValidade_Aviso(lReg.getValidade_Aviso());
			setValidade_Bloqueio(lReg.getValidade_Bloqueio());
			setUsuario(lReg.getUsuario());
			setDataUltimoAcesso(lReg.getDataUltimoAcesso2());
			setSenha(lReg.getSenha());
			setHASH(lReg.getHASH());
			return true;
		}
		// Any other GeralVO type is rejected with false and this record keeps its current values.
		return false;
	}

	/**
	 * Retorna a lista de campos e a respectiva estrutura de apoio à aplicação
	 * @return lista de campos
	 */

	@Override
	public GeralVOCampos[] getColumns() {
		return COLUMNS;
	}

	@Override
	public List<Object> getListaValores(){
		// Built in COLUMNS order: the key value for "_id" first, then ID again, then the remaining
		// fields, with dates given as Calendar or null.
		List<Object> lista = new ArrayList<Object>();
		lista.add(getKeyValue());
		lista.add(getID());
		lista.add(getChaveA());
		lista.add(getChaveB());
		lista.add(getIDMobile());
		lista.add(getCnpjCpf());
		lista.add(getCliente());
		lista.add(getValidade());
		lista.add(getValidade_Aviso());
		lista.add(getValidade_Bloqueio());
		lista.add(getUsuario());
		lista.add(getDataUltimoAcesso());
		lista.add(getSenha());
		lista.add(getHASH());
		return lista;
	}
	
	@Override
	public String getTableKey() {
		return TABLE_KEY;
	}
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	@Override
	public boolean isAutoInc() {
		return IS_AUTO_INC;
	}
	
	@Override
	public boolean setValorZerado(Field pField)
			throws IllegalArgumentException, IllegalAccessException {
		// Returns false for every field it is given.
		return false;
	}
	
	@Override
	public boolean setValor(Field pField, Cursor pCursor, int index)
			throws IllegalArgumentException, IllegalAccessException {
		// Returns false for every field, cursor and index it is given.
		return false;
	}
	
	@Override
	public Integer getKeyValue() {
		// Same value as getID, boxed, and used as the first entry of getListaValores.
		return ID;
	}
	
	@Override
	public String getTableAlias() {
		return TABLE_ALIAS;
	}
	
	@Override
	public String getTableFrom() {
		return TABLE_FROM;
	}
  
	@Override
	public void onErroSetRegistro(Exception e) {
	}
	
	@Override
	public String toString(){
		// Shows only the numeric ID, for example "42" for a record with ID 42.
		return "" + getID();
	}

	/**
	 * Calcula o hash a partir das chaves, do documento, das datas e dos prazos de validade
	 * @return hash calculado
	 */
	public String GetHASH_Calculada() {
		// Joins the values with no separators, with each date formatted as yyyy-MM-dd. For
		// example, ChaveA 12, ChaveB 34, IDMobile 5, CnpjCpf "99", Validade_Aviso 10 and
		// Validade_Bloqueio 3 give "12" "34" "5" "99", then the Validade text, then "10" "3", then
		// the DataUltimoAcesso text. A null CnpjCpf adds "" through its getter.
		return TCriptografia.Cryptografa_Chave_http(new StringBuilder(String.valueOf(getChaveA2().toString()))
				.append(getChaveB2().toString())
				.append(getIDMobile2().toString())
				.append(getCnpjCpf().toString())
				.append(DateFormatUtils.format(getValidade(), "yyyy-MM-dd"))
				.append(getValidade_Aviso2().toString())
				.append(getValidade_Bloqueio2().toString())
				.append(DateFormatUtils.format(getDataUltimoAcesso(), "yyyy-MM-dd"))
				.toString());
	}

}
