/*
 * Maps key/value rows of the table B999Config, each with an ID, a Chave and a Valor, to a Java
 * object. It can fill itself from an Android SQLite cursor, reading by position, or from a JDBC
 * ResultSet through the SQLServerVO interface, reading by column name. A shared DAO from
 * getConfigDAO works on the default SQLite database and uses the table name, key and COLUMNS
 * defined here.
 */
package br.com.brilaren.bplgeral.config;

import static vcom.lib.dados.vo.GeralVOCampos.GeralVOCamposTipos.t_id;
import static vcom.lib.dados.vo.GeralVOCampos.GeralVOCamposTipos.tInt;
import static vcom.lib.dados.vo.GeralVOCampos.GeralVOCamposTipos.tVarChar;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import vcom.lib.dados.dao.GenericsDAO;
import vcom.lib.dados.db.GeralDB;
import vcom.lib.dados.db.SQLServerVO;
import vcom.lib.dados.vo.GeralVO;
import vcom.lib.dados.vo.GeralVOCampos;

public class GeralConfigVO extends GeralVO implements SQLServerVO {

	public static final String TABLE_NAME = "B999Config";
	public static final String TABLE_ALIAS = "T";
	public static final String TABLE_FROM = " " + TABLE_NAME + " " + TABLE_ALIAS;
	public static final String TABLE_KEY = "ID";
	
	public static final Boolean IS_AUTO_INC = true;
	/**
	 * The order here fixes the cursor positions in the mIndice_* fields, with ID at 1, Chave at 2
	 * and Valor at 3, and also the order of getListaValores.
	 */
	public static final GeralVOCampos[] COLUMNS = {
		new GeralVOCampos(TABLE_ALIAS, TABLE_KEY, "_id", t_id),
		new GeralVOCampos(TABLE_ALIAS, "ID", "", tInt),
		new GeralVOCampos(TABLE_ALIAS, "Chave", "", tVarChar),
		new GeralVOCampos(TABLE_ALIAS, "Valor", "", tVarChar)
	};
	
	/**
	 * Created lazily on the first call and reused afterwards. Its getDb override returns GeralDB's
	 * default database.
	 */
	public static GenericsDAO<GeralConfigVO> getConfigDAO() {
		if (geralConfigVODao == null)
			geralConfigVODao = new GenericsDAO<GeralConfigVO>(GeralConfigVO.class) {
				@Override
				public SQLiteDatabase getDb() {
					return GeralDB.getDefaultDB();
				}
			};
		return geralConfigVODao;
	}
	private static GenericsDAO<GeralConfigVO> geralConfigVODao;	

	@Override
	public void afterSetRegistro(Cursor cursor) {
	}
	
	@Override
	public void setRegistro(Cursor cursor) {
		// Reads cursor columns by position, so the select must list them in COLUMNS order.
		setID( cursor.getInt(mIndice_ID));
		setChave(cursor.getString(mIndice_Chave));
		setValor(cursor.getString(mIndice_Valor));
	}

	@Override
	public void setRegistro(ResultSet rs) throws SQLException {
		// Reads by column name, so the result set must contain columns named ID, Chave and Valor,
		// whatever their order.
		setID(rs.getInt("ID"));
		setChave(rs.getString("Chave"));
		setValor(rs.getString("Valor"));
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();

		// ID is left out of the values while IS_AUTO_INC is true. A null Chave or Valor is skipped
		// rather than written.
		if (Chave != null) 
			cv.put("Chave", Chave);
		if (Valor != null) 
			cv.put("Valor", Valor);
		return cv;
	}
	
	@Override
	public GeralConfigVO clone() {
		// Makes a new instance and copies all three fields through assign.
		GeralConfigVO vo = new GeralConfigVO();
		vo.assign(this);
		return vo;
	}

	@Override
	public boolean assign(GeralVO vo) {
		// Returns false and copies nothing when the argument is not a GeralConfigVO.
		if (vo instanceof GeralConfigVO)  {
			GeralConfigVO geralConfigVO = (GeralConfigVO) vo;
			
			setID(geralConfigVO.getID());
			setChave(geralConfigVO.getChave());
			setValor(geralConfigVO.getValor());
			
			return true;
		} else
			return false;
	}
	
	@Override
	public List<Object> getListaValores() {
		List<Object> colunas = new ArrayList<Object>();
		
		// The key value and ID are the same number, so it appears twice before Chave and Valor.
		colunas.add(getKeyValue());
		colunas.add(getID());
		colunas.add(getChave());
		colunas.add(getValor());
		return colunas;
	}
	
	@Override
	public boolean setValor(Field field, Cursor cursor, int i) throws IllegalArgumentException, IllegalAccessException {
		return false;
	}

	@Override
	public boolean setValorZerado(Field field) throws IllegalArgumentException, IllegalAccessException {
		return false;
	}
	
	///////////////////////// Indices /////////////////////////
	private transient static int mIndice_ID = 1;
	private transient static int mIndice_Chave = mIndice_ID + 1;
	private transient static int mIndice_Valor = mIndice_Chave + 1;
	///////////////////////// Fim Indices /////////////////////////

	//----------------------- Campos -----------------------
	private int ID;
	private String Chave;
	private String Valor;
	//----------------------- Fim Campos -----------------------
	
	//----------------------- Gets e Sets -----------------------
	public int getID() { return ID; }
	public void setID(int iD) { ID = iD; }
	public Integer getID2() { return Integer.valueOf(getID()); }
	
	public String getChave() { return (Chave == null) ? "" : Chave; }
	public boolean getChaveIsNull() { return Chave == null; }
	public void setChave(String chave) { Chave = chave; }
	
	/**
	 * Returns "" for a null value. getValorIsNull tells a stored null apart from empty text.
	 */
	public String getValor() { return (Valor == null) ? "" : Valor; }
	public boolean getValorIsNull() { return Valor == null; }
	public void setValor(String valor) { Valor = valor; }
	//----------------------- Fim Gets e Sets -----------------------

	@Override
	public Integer getKeyValue() {
		return getID();
	}
	
	@Override
	public GeralVOCampos[] getColumns() {
		return COLUMNS;
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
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
	public String getTableKey() {
		return TABLE_KEY;
	}

	@Override
	public boolean isAutoInc() {
		return IS_AUTO_INC;
	}

	@Override
	public void onErroSetRegistro(Exception e) {
	}
		
	@Override
	public String toString() {
		// Renders the pair as "Chave = Valor", with null parts shown as empty text.
		return getChave() + " = " + getValor();
	}

}
