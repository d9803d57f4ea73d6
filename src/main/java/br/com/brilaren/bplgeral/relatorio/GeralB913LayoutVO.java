/*
 * Maps rows of the B913Layout table to an object and back. setRegistro reads a Cursor by fixed
 * column positions into the fields, and getContentValues turns the fields back into column/value
 * pairs for writing. assign and clone copy one instance into another. getListaValores returns the
 * values in the same order as COLUMNS. Data access goes through one lazily created GenericsDAO
 * bound to GeralDB's default database. novoVO fills an instance from a File instead of a row.
 */
package br.com.brilaren.bplgeral.relatorio;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import vcom.lib.dados.dao.GenericsDAO;
import vcom.lib.dados.db.GeralDB;
import vcom.lib.dados.vo.GeralVO;
import vcom.lib.dados.vo.GeralVOCampos;
import vcom.lib.dados.vo.GeralVOCampos.GeralVOCamposTipos;

public class GeralB913LayoutVO extends GeralVO{
	public static final String TABLE_ALIAS = "T";
	/**
	 * The leading space and trailing alias give " B913Layout T", ready to append after a FROM
	 * keyword.
	 */
	public static final String TABLE_FROM = " B913Layout " + TABLE_ALIAS;
	public static final String TABLE_NAME = "B913Layout";
	public static final String TABLE_KEY = "ID";
	public static final Boolean IS_AUTO_INC = true;

	// Columns in the B913Layout table
	public final static GeralVOCampos[] COLUMNS = new GeralVOCampos[] {

		new GeralVOCampos(TABLE_ALIAS, "ID", "_id", GeralVOCamposTipos.t_id),
		new GeralVOCampos(TABLE_ALIAS, "ID", "", GeralVOCamposTipos.tInt),
		new GeralVOCampos(TABLE_ALIAS, "Documento", "", GeralVOCamposTipos.tVarChar),
		new GeralVOCampos(TABLE_ALIAS, "Nome", "", GeralVOCamposTipos.tVarChar),
		new GeralVOCampos(TABLE_ALIAS, "Restrito", "", GeralVOCamposTipos.tBit),
		new GeralVOCampos(TABLE_ALIAS, "BancoInfo", "", GeralVOCamposTipos.tBit),
		new GeralVOCampos(TABLE_ALIAS, "FormatoHTML", "", GeralVOCamposTipos.tBit),
		
		new GeralVOCampos(TABLE_ALIAS, "Sql_ImpCabecalho", "", GeralVOCamposTipos.tVarChar),
		new GeralVOCampos(TABLE_ALIAS, "Sql_ImpDetalhe1", "", GeralVOCamposTipos.tVarChar),
		new GeralVOCampos(TABLE_ALIAS, "Sql_ImpDetalhe2", "", GeralVOCamposTipos.tVarChar),
		new GeralVOCampos(TABLE_ALIAS, "Sql_ImpRodape", "", GeralVOCamposTipos.tVarChar),
	};

	// indice da cada Coluna
	private static int mIndice_ID = 1;
	/**
	 * Each index is the column's position in COLUMNS, where position 0 is the _id alias of ID, so
	 * setRegistro only reads correctly when the cursor's columns follow COLUMNS order.
	 */
	private static int mIndice_Documento = 2;
	private static int mIndice_Nome = 3;
	private static int mIndice_Restrito = 4;
	private static int mIndice_BancoInfo = 5;
	private static int mIndice_FormatoHTML = 6;
	
	private static int mIndice_Sql_ImpCabecalho = 7;
	private static int mIndice_Sql_ImpDetalhe1 = 8;
	private static int mIndice_Sql_ImpDetalhe2 = 9;
	private static int mIndice_Sql_ImpRodape = 10;

	/**
	 * As an int, ID starts at 0 until a row or setID assigns it.
	 */
	private int ID;
	private String Documento;
	private String Nome;
	private boolean Restrito;
	private boolean BancoInfo;
	private boolean FormatoHTML;
	
	private String Sql_ImpCabecalho;
	private String Sql_ImpDetalhe1;
	private String Sql_ImpDetalhe2;
	private String Sql_ImpRodape;

	public int getID() { return ID; }
	public void setID(int aID) { ID = aID; }
	/**
	 * Boxed copy of ID for callers that need an Integer.
	 */
	public Integer getID2() { return ID; }

	/**
	 * Returns "" for a null column, so only getDocumentoIsNull tells a stored empty string from a
	 * missing value; the other String getters below follow the same rule.
	 */
	public String getDocumento() {
		String rDocumento = "";
		if (Documento!=null) rDocumento = Documento;
		return rDocumento; 
	}
	public void setDocumento(String aDocumento) { Documento = aDocumento; }
	public boolean getDocumentoIsNull() {return ((Documento == null));}

	public String getNome() {
		String rNome = "";
		if (Nome!=null) rNome = Nome;
		return rNome; 
	}
	public void setNome(String aNome) { Nome = aNome; }
	public boolean getNomeIsNull() {return ((Nome == null));}

	public boolean isRestrito() { return Restrito; }
	public void setRestrito(boolean aRestrito) { Restrito = aRestrito; }
	public Boolean isRestrito2() { return Restrito; }

	public boolean isBancoInfo() { return BancoInfo; }
	public void setBancoInfo(boolean aBancoInfo) { BancoInfo = aBancoInfo; }
	public Boolean isBancoInfo2() { return BancoInfo; }
	
	
	public boolean isFormatoHTML() { return FormatoHTML; }
	public void setFormatoHTML(boolean aFormatoHTML) { FormatoHTML = aFormatoHTML; }
	public Boolean isFormatoHTML2() { return FormatoHTML; }
	
	public String getSql_ImpCabecalho() {
		String rSql_ImpCabecalho = "";
		if (Sql_ImpCabecalho!=null) rSql_ImpCabecalho = Sql_ImpCabecalho; 
		return rSql_ImpCabecalho; 
	}
	public void setSql_ImpCabecalho(String aSql_ImpCabecalho) { Sql_ImpCabecalho = aSql_ImpCabecalho; }
	public boolean getSql_ImpCabecalhoIsNull() {return ((Sql_ImpCabecalho == null));}

	public String getSql_ImpDetalhe1() {
		String rSql_ImpDetalhe1 = "";
		if (Sql_ImpDetalhe1!=null) rSql_ImpDetalhe1 = Sql_ImpDetalhe1; 
		return rSql_ImpDetalhe1; 
	}
	public void setSql_ImpDetalhe1(String aSql_ImpDetalhe1) { Sql_ImpDetalhe1 = aSql_ImpDetalhe1; }
	public boolean getSql_ImpDetalhe1IsNull() {return ((Sql_ImpDetalhe1 == null));}
	
	public String getSql_ImpDetalhe2() {
		String rSql_ImpDetalhe2 = "";
		if (Sql_ImpDetalhe2!=null) rSql_ImpDetalhe2 = Sql_ImpDetalhe2; 
		return rSql_ImpDetalhe2; 
	}
	public void setSql_ImpDetalhe2(String aSql_ImpDetalhe2) { Sql_ImpDetalhe2 = aSql_ImpDetalhe2; }
	public boolean getSql_ImpDetalhe2IsNull() {return ((Sql_ImpDetalhe2 == null));}
	
	public String getSql_ImpRodape() {
		String rSql_ImpRodape = "";
		if (Sql_ImpRodape!=null) rSql_ImpRodape = Sql_ImpRodape; 
		return rSql_ImpRodape; 
	}
	public void setSql_ImpRodape(String aSql_ImpRodape) { Sql_ImpRodape = aSql_ImpRodape; }
	public boolean getSql_ImpRodapeIsNull() {return ((Sql_ImpRodape == null));}

	@Override 
	public void setRegistro(Cursor aCursor) {
		// Position 0 holds the _id copy of ID and is never read here.
		setID(aCursor.getInt(mIndice_ID));
		setDocumento(aCursor.getString(mIndice_Documento));
		setNome(aCursor.getString(mIndice_Nome));
		// Only the text "1" gives true: a stored "1" sets true, while "0", null or "true" set
		// false; the first null check keeps equals from being called on null.
		setRestrito((aCursor.getString(mIndice_Restrito) != null) && (aCursor.getString(mIndice_Restrito).equals("1")));
		setBancoInfo((aCursor.getString(mIndice_BancoInfo) != null) && (aCursor.getString(mIndice_BancoInfo).equals("1")));
		setFormatoHTML((aCursor.getString(mIndice_FormatoHTML) != null) && (aCursor.getString(mIndice_FormatoHTML).equals("1")));
		setSql_ImpCabecalho(aCursor.getString(mIndice_Sql_ImpCabecalho));
		setSql_ImpDetalhe1(aCursor.getString(mIndice_Sql_ImpDetalhe1));
		setSql_ImpDetalhe2(aCursor.getString(mIndice_Sql_ImpDetalhe2));
		setSql_ImpRodape(aCursor.getString(mIndice_Sql_ImpRodape));
	}  

	/**
	 * Left empty, so nothing runs after the fields are filled.
	 */
	@Override
	public void afterSetRegistro(Cursor aCursor) {

	}

	/**
	 * Left empty, so errors reported while filling the fields are not acted on here.
	 */
	@Override
	public void onErroSetRegistro(Exception aException){

	}

	@Override 
	public ContentValues getContentValues() {
		ContentValues rContentValues = new ContentValues();
		// ID is never put because the key is auto-incremented; null strings are skipped, so those
		// columns are left out of the values entirely rather than written as null.
		if (Documento != null) rContentValues.put("Documento", Documento);
		if (Nome != null) rContentValues.put("Nome", Nome);
		// The flags are always put, so false is written just like true.
		rContentValues.put("Restrito", Restrito);
		rContentValues.put("BancoInfo", BancoInfo);
		rContentValues.put("FormatoHTML", FormatoHTML);
		if (Sql_ImpCabecalho != null) rContentValues.put("Sql_ImpCabecalho", Sql_ImpCabecalho);
		if (Sql_ImpDetalhe1 != null) rContentValues.put("Sql_ImpDetalhe1", Sql_ImpDetalhe1);
		if (Sql_ImpDetalhe2 != null) rContentValues.put("Sql_ImpDetalhe2", Sql_ImpDetalhe2);
		if (Sql_ImpRodape != null) rContentValues.put("Sql_ImpRodape", Sql_ImpRodape);
		return rContentValues;
	}

	/**
	 * Returns false for every field without reading the cursor.
	 */
	@Override
	public boolean setValor(Field aField, Cursor aCursor, int aIndice) throws IllegalArgumentException, IllegalAccessException {
		return false;
	}

	/**
	 * Returns false for every field without changing it.
	 */
	@Override
	public boolean setValorZerado(Field aField) throws IllegalArgumentException, IllegalAccessException  {
		return false;
	}

	@Override 
	public GeralB913LayoutVO clone() { 
		// Copies through assign, so the clone gets the same ID and column values but not extencao.
		GeralB913LayoutVO rRetorno = new GeralB913LayoutVO();
		rRetorno.assign(this);
		return rRetorno; 
	} 

	@Override
	public boolean assign(GeralVO aGeralVO) {
		// For any other VO type nothing is copied and false is returned.
		if (aGeralVO instanceof GeralB913LayoutVO){
			GeralB913LayoutVO aVO = (GeralB913LayoutVO) aGeralVO;
			setID(aVO.getID());
			// Copying through the getters turns null strings into "", so the copy's IsNull methods
			// return false and getContentValues will include those columns.
			setDocumento(aVO.getDocumento());
			setNome(aVO.getNome());
			setRestrito(aVO.isRestrito());
			setBancoInfo(aVO.isBancoInfo());
			setFormatoHTML(aVO.isFormatoHTML());
			setSql_ImpCabecalho(aVO.getSql_ImpCabecalho());
			setSql_ImpDetalhe1(aVO.getSql_ImpDetalhe1());
			setSql_ImpDetalhe2(aVO.getSql_ImpDetalhe2());
			setSql_ImpRodape(aVO.getSql_ImpRodape());

			return true;
		}
		return false;
	}

	@Override
	public List<Object> getListaValores() {
		List<Object> rLista = new ArrayList<Object>();
		// The key value comes first to fill the _id slot at position 0 of COLUMNS, then ID again
		// at position 1; the list therefore has eleven entries, one per column.
		rLista.add(getKeyValue());
		rLista.add(getID());
		rLista.add(getDocumento());
		rLista.add(getNome());
		rLista.add(isRestrito());
		rLista.add(isBancoInfo());
		rLista.add(isFormatoHTML());
		rLista.add(getSql_ImpCabecalho());
		rLista.add(getSql_ImpDetalhe1());
		rLista.add(getSql_ImpDetalhe2());
		rLista.add(getSql_ImpRodape());
		return rLista;
	}

	@Override
	public Integer getKeyValue() {
		return ID;
	}

	@Override
	public GeralVOCampos[] getColumns() {
		return COLUMNS;
	}

	@Override
	public boolean isAutoInc() {
		return IS_AUTO_INC;
	}

	@Override
	public String toString() {
		// Shows only the key; for example, ID 7 gives "7".
		return (getID() + "");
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
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getTableKey() {
		return TABLE_KEY;
	}


	
	/**
	 * Created on the first call to getB913LayoutDAO and reused on later calls; its getDb asks
	 * GeralDB for the default database each time it is called.
	 */
	private static GenericsDAO<GeralB913LayoutVO> geralB913LayoutVODao = null;
	public static GenericsDAO<GeralB913LayoutVO> getB913LayoutDAO(){
		if (geralB913LayoutVODao == null){
			geralB913LayoutVODao = new GenericsDAO<GeralB913LayoutVO>(GeralB913LayoutVO.class) {
				
				@Override
				public SQLiteDatabase getDb() {
					return GeralDB.getDefaultDB();
				}
			};
		}
		return geralB913LayoutVODao;
	}
	
	
	public GeralB913LayoutVO(){
		
	}
	
	
	public GeralB913LayoutVO(Cursor aCursor) {
		// Fills the fields straight from the cursor's current row, with the column layout that
		// setRegistro expects.
		setRegistro(aCursor);
	}
	
	/**
	 * The extension is not in COLUMNS, so getContentValues never saves it, setRegistro never loads
	 * it, and assign and clone do not copy it.
	 */
	private String extencao = null;
	
	
	public String getExtencao() {
		return extencao;
	}
	public void setExtencao(String aExtencao) {
		extencao = aExtencao;
	}
	
	
	public void novoVO(File aArquivo){
		// The extension is taken from the last dot to the end and keeps the dot: "vendas.html"
		// gives ".html". The file name must contain a dot, because a -1 from lastIndexOf makes
		// substring throw.
		String extencao = aArquivo.getName().substring(aArquivo.getName().lastIndexOf("."));
		
		// ID 0 marks an object that has not come from a row; FormatoHTML and the other SQL fields
		// are not reset and keep whatever they held before.
		setID(0);
		// Documento gets the extension and Nome the part before the last dot, so "vendas.html"
		// gives ".html" and "vendas".
		setDocumento(extencao);
		setNome(aArquivo.getName().substring(0, aArquivo.getName().lastIndexOf(".")));
		setRestrito(false);
		setBancoInfo(false);
		setExtencao(extencao);
		
		// The full file path goes into Sql_ImpCabecalho, so getContentValues will write the path
		// to that column.
		setSql_ImpCabecalho(aArquivo.getPath());
	}
	
	
	
}
