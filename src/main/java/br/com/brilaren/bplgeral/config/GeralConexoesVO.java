/*
 * Maps one row of the SQLite table B999Conexoes, which holds a named SQL Server connection (host,
 * port, database, user, password, test flag and two timeouts), to and from a Java object. A shared
 * DAO built by getConexoesDAO works on the default database and uses the table name, key, COLUMNS
 * and the read and write methods here. Static helpers run single-value queries on the same table.
 * isValid checks the required text fields before a save. getSQLServerPasswordPlano returns the
 * stored password after trying to decrypt it.
 */
package br.com.brilaren.bplgeral.config;

import static vcom.lib.dados.vo.GeralVOCampos.GeralVOCamposTipos.t_id;
import static vcom.lib.dados.vo.GeralVOCampos.GeralVOCamposTipos.tBit;
import static vcom.lib.dados.vo.GeralVOCampos.GeralVOCamposTipos.tInt;
import static vcom.lib.dados.vo.GeralVOCampos.GeralVOCamposTipos.tVarChar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import vcom.lib.dados.dao.GenericsDAO;
import vcom.lib.dados.db.GeralDB;
import vcom.lib.dados.vo.GeralVO;
import vcom.lib.dados.vo.GeralVOCampos;
import vcom.lib.utils.LogV;
import vcom.lib.utils.SQLConvert;
import vcom.lib.utils.TCriptografia;

public class GeralConexoesVO extends GeralVO {
	
	public static final String TABLE_NAME = "B999Conexoes";
	public static final String TABLE_ALIAS = "T";
	public static final String TABLE_FROM = " " + TABLE_NAME + " " + TABLE_ALIAS;
	public static final String TABLE_KEY = "ID";
	
	public static final Boolean IS_AUTO_INC = true;
	/**
	 * Column list in select order. Position 0 is the key exposed as "_id", and ID follows at
	 * position 1. The mIndice_* positions used by setRegistro and the order of getListaValores
	 * both follow this list, so adding or moving a column means changing all three together.
	 */
	public static final GeralVOCampos[] COLUMNS = {
		new GeralVOCampos(TABLE_ALIAS, TABLE_KEY, "_id", t_id),
		new GeralVOCampos(TABLE_ALIAS, "ID", "", tInt),
		new GeralVOCampos(TABLE_ALIAS, "Ordem", "", tInt),
		new GeralVOCampos(TABLE_ALIAS, "Nome", "", tVarChar),
		new GeralVOCampos(TABLE_ALIAS, "SQLServerHost", "", tVarChar),
		new GeralVOCampos(TABLE_ALIAS, "SQLServerPort", "", tInt),
		new GeralVOCampos(TABLE_ALIAS, "SQLServerDatabase", "", tVarChar),
		new GeralVOCampos(TABLE_ALIAS, "SQLServerUser", "", tVarChar),
		new GeralVOCampos(TABLE_ALIAS, "SQLServerPassword", "", tVarChar),
		new GeralVOCampos(TABLE_ALIAS, "SQLServerTestarHost", "", tBit),
		new GeralVOCampos(TABLE_ALIAS, "SQLServerConnectionTimeout", "", tInt),
		new GeralVOCampos(TABLE_ALIAS, "SQLServerCommandTimeout", "", tInt),
	};
		
	/**
	 * Creates the DAO on the first call and returns that same instance afterwards. Its getDb
	 * override points every query at GeralDB's default database.
	 */
	public static GenericsDAO<GeralConexoesVO> getConexoesDAO() {
		if (geralConexoesVODao == null)
			geralConexoesVODao = new GenericsDAO<GeralConexoesVO>(GeralConexoesVO.class) {
				@Override
				public SQLiteDatabase getDb() {
					return GeralDB.getDefaultDB();
				}
			};
		return geralConexoesVODao;
	}
	private static GenericsDAO<GeralConexoesVO> geralConexoesVODao;	
	
	/**
	 * Runs one scalar query and returns the highest ID in the table.
	 */
	public static int getMaxID() {
		return (Integer) GeralDB.getValorBanco(GeralDB.getDefaultDB(), "select max(ID) from B999Conexoes", GeralVOCampos.GeralVOCamposTipos.tInt);
	}
	
	/**
	 * Same pattern as getMaxID, but returns the highest Ordem.
	 */
	public static int getMaxOrdem() {
		return (Integer) GeralDB.getValorBanco(GeralDB.getDefaultDB(), "select max(Ordem) from B999Conexoes", GeralVOCampos.GeralVOCamposTipos.tInt);
	}
	
	/**
	 * Returns the number of rows in the table.
	 */
	public static int getQtd() {
		return (Integer) GeralDB.getValorBanco(GeralDB.getDefaultDB(), "select count(*) from B999Conexoes", GeralVOCampos.GeralVOCamposTipos.tInt);
	}
	
	public static GeralConexoesVO getVOFromNome(final String nome) {
		// The name is passed through SQLConvert.SqlStr before it is placed in the where text.
		final List<GeralConexoesVO> lista = getConexoesDAO().getByWhereList("Nome=" + SQLConvert.SqlStr(nome), "ID");
		// When several rows share the name, only the first element of the list is returned. When
		// no row matches, the result is null.
		return (lista.size() > 0) ? lista.get(0) : null;
	}

	@Override
	public void afterSetRegistro(Cursor cursor) {
	}
	
	@Override
	public void setRegistro(Cursor cursor) {
		// Reads by fixed position rather than by column name, so the cursor's columns must come in
		// COLUMNS order.
		setID( cursor.getInt(mIndice_ID));
		setOrdem( cursor.getInt(mIndice_Ordem));
		setNome(cursor.getString(mIndice_Nome));
		setSQLServerHost(cursor.getString(mIndice_SQLServerHost));
		setSQLServerPort( cursor.getInt(mIndice_SQLServerPort));
		setSQLServerDatabase(cursor.getString(mIndice_SQLServerDatabase));
		setSQLServerUser(cursor.getString(mIndice_SQLServerUser));
		setSQLServerPassword(cursor.getString(mIndice_SQLServerPassword));
		// The flag is true only when the column text is exactly "1". A null value, "0" or any
		// other text gives false.
		setSQLServerTestarHost( ((cursor.getString(mIndice_SQLServerTestarHost) != null) && cursor.getString(mIndice_SQLServerTestarHost).equals("1")) );
		setSQLServerConnectionTimeout( cursor.getInt(mIndice_SQLServerConnectionTimeout));
		setSQLServerCommandTimeout( cursor.getInt(mIndice_SQLServerCommandTimeout));
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		// ID is never put here, while IS_AUTO_INC is true. The int and boolean fields are always
		// written, with a default of 0 or false.
		cv.put("Ordem", Ordem);
		// A null string is left out of the values entirely rather than stored as an empty value.
		if (Nome != null) 
			cv.put("Nome", Nome);
		if (SQLServerHost != null) 
			cv.put("SQLServerHost", SQLServerHost);
		cv.put("SQLServerPort", SQLServerPort);
		if (SQLServerDatabase != null) 
			cv.put("SQLServerDatabase", SQLServerDatabase);
		if (SQLServerUser != null) 
			cv.put("SQLServerUser", SQLServerUser);
		if (SQLServerPassword != null) 
			cv.put("SQLServerPassword", SQLServerPassword);
		cv.put("SQLServerTestarHost", SQLServerTestarHost);
		cv.put("SQLServerConnectionTimeout", SQLServerConnectionTimeout);
		cv.put("SQLServerCommandTimeout", SQLServerCommandTimeout);
		return cv;
	}

	@Override
	public GeralConexoesVO clone() {
		// Builds a new instance and copies every field into it through assign.
		GeralConexoesVO vo = new GeralConexoesVO();
		vo.assign(this);
		return vo;
	}

	@Override
	public boolean assign(GeralVO vo) {
		// For any other VO type, nothing is copied and the method returns false.
		if (vo instanceof GeralConexoesVO)  {
			GeralConexoesVO geralConexoesVO = (GeralConexoesVO) vo;
			
			setID(geralConexoesVO.getID());
			setOrdem(geralConexoesVO.getOrdem());
			setNome(geralConexoesVO.getNome());
			setSQLServerHost(geralConexoesVO.getSQLServerHost());
			setSQLServerPort(geralConexoesVO.getSQLServerPort());
			setSQLServerDatabase(geralConexoesVO.getSQLServerDatabase());
			setSQLServerUser(geralConexoesVO.getSQLServerUser());
			setSQLServerPassword(geralConexoesVO.getSQLServerPassword());
			setSQLServerTestarHost(geralConexoesVO.isSQLServerTestarHost());
			setSQLServerConnectionTimeout(geralConexoesVO.getSQLServerConnectionTimeout());
			setSQLServerCommandTimeout(geralConexoesVO.getSQLServerCommandTimeout());
			
			return true;
		} else
			return false;
	}

	@Override
	public List<Object> getListaValores() {
		List<Object> colunas = new ArrayList<Object>();
		
		// The key value comes first, then the fields in COLUMNS order. Because the key is ID, the
		// ID value appears twice.
		colunas.add(getKeyValue());
		colunas.add(getID());
		colunas.add(getOrdem());
		colunas.add(getNome());
		colunas.add(getSQLServerHost());
		colunas.add(getSQLServerPort());
		colunas.add(getSQLServerDatabase());
		colunas.add(getSQLServerUser());
		colunas.add(getSQLServerPassword());
		colunas.add(isSQLServerTestarHost());
		colunas.add(getSQLServerConnectionTimeout());
		colunas.add(getSQLServerCommandTimeout());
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
	
	public boolean isValid(Context context) {
		// Each failed check adds a line that starts with a newline. For example, a blank name and
		// a blank host give two lines and a result of false.
		String mensagem = "";
		
		// getNome and the other getters return "" for null, so trim() gets a string even when the
		// field was never set.
		if (getNome().trim().length() == 0) 
			mensagem += "\nNome da conexão não pode estar em branco."; 
		if (getSQLServerHost().trim().length() == 0) 
			mensagem += "\nNome do servidor não pode estar em branco."; 
		if (getSQLServerDatabase().trim().length() == 0) 
			mensagem += "\nNome do banco não pode estar em branco."; 
			
		// The toast appears only when some check failed and a context was given. Passing a null
		// context still returns the result without showing anything.
		if ((mensagem.length() > 0) && (context != null)) 
			Toast.makeText(context, mensagem, Toast.LENGTH_SHORT).show();		
		
		return (mensagem.length() == 0);
	}
	
	///////////////////////// Indices /////////////////////////
	private transient static int mIndice_ID = 1;
	private transient static int mIndice_Ordem = mIndice_ID + 1;
	private transient static int mIndice_Nome = mIndice_Ordem + 1;
	private transient static int mIndice_SQLServerHost = mIndice_Nome + 1;
	private transient static int mIndice_SQLServerPort = mIndice_SQLServerHost + 1;
	private transient static int mIndice_SQLServerDatabase = mIndice_SQLServerPort + 1;
	private transient static int mIndice_SQLServerUser = mIndice_SQLServerDatabase + 1;
	private transient static int mIndice_SQLServerPassword = mIndice_SQLServerUser + 1;
	private transient static int mIndice_SQLServerTestarHost = mIndice_SQLServerPassword + 1;
	private transient static int mIndice_SQLServerConnectionTimeout = mIndice_SQLServerTestarHost + 1;
	private transient static int mIndice_SQLServerCommandTimeout = mIndice_SQLServerConnectionTimeout + 1;
	///////////////////////// Fim Indices /////////////////////////

	//----------------------- Campos -----------------------
	private int ID;
	private int Ordem;
	private String Nome;
	private String SQLServerHost;
	private int SQLServerPort;
	private String SQLServerDatabase;
	private String SQLServerUser;
	private String SQLServerPassword;
	private boolean SQLServerTestarHost;
	private int SQLServerConnectionTimeout;
	private int SQLServerCommandTimeout;
	//----------------------- Fim Campos -----------------------
	
	//----------------------- Gets e Sets -----------------------
	public int getID() { return ID; }
	public void setID(int iD) { ID = iD; }
	public Integer getID2() { return Integer.valueOf(getID()); }
	
	public int getOrdem() { return Ordem; }
	public void setOrdem(int ordem) { Ordem = ordem; }
	public Integer getOrdem2() { return Integer.valueOf(getOrdem()); }
	
	/**
	 * A null name is returned as "". Use getNomeIsNull to tell a stored null apart from an empty
	 * value.
	 */
	public String getNome() { return (Nome == null) ? "" : Nome; }
	public boolean getNomeIsNull() { return Nome == null; }
	public void setNome(String nome) { Nome = nome; }
	
	public String getSQLServerHost() { return (SQLServerHost == null) ? "" : SQLServerHost; }
	public boolean getSQLServerHostIsNull() { return SQLServerHost == null; }
	public void setSQLServerHost(String sQLServerHost) { SQLServerHost = sQLServerHost; }
	
	public int getSQLServerPort() { return SQLServerPort; }
	public void setSQLServerPort(int sQLServerPort) { SQLServerPort = sQLServerPort; }
	public Integer getSQLServerPort2() { return Integer.valueOf(getSQLServerPort()); }
	
	public String getSQLServerDatabase() { return (SQLServerDatabase == null) ? "" : SQLServerDatabase; }
	public boolean getSQLServerDatabaseIsNull() { return SQLServerDatabase == null; }
	public void setSQLServerDatabase(String sQLServerDatabase) { SQLServerDatabase = sQLServerDatabase; }
	
	public String getSQLServerUser() { return (SQLServerUser == null) ? "" : SQLServerUser; }
	public boolean getSQLServerUserIsNull() { return SQLServerUser == null; }
	public void setSQLServerUser(String sQLServerUser) { SQLServerUser = sQLServerUser; }
	
	/**
	 * Returns the value as stored. For the decrypted form, use getSQLServerPasswordPlano.
	 */
	public String getSQLServerPassword() { return (SQLServerPassword == null) ? "" : SQLServerPassword; }
	public boolean getSQLServerPasswordIsNull() { return SQLServerPassword == null; }
	public void setSQLServerPassword(String sQLServerPassword) { SQLServerPassword = sQLServerPassword; }
	
	public boolean isSQLServerTestarHost() { return SQLServerTestarHost; }
	public void setSQLServerTestarHost(boolean sQLServerTestarHost) { SQLServerTestarHost = sQLServerTestarHost; }
	public Boolean isSQLServerTestarHost2() { return Boolean.valueOf(isSQLServerTestarHost()); }
	
	public int getSQLServerConnectionTimeout() { return SQLServerConnectionTimeout; }
	public void setSQLServerConnectionTimeout(int sQLServerConnectionTimeout) { SQLServerConnectionTimeout = sQLServerConnectionTimeout; }
	public Integer getSQLServerConnectionTimeout2() { return Integer.valueOf(getSQLServerConnectionTimeout()); }
	
	public int getSQLServerCommandTimeout() { return SQLServerCommandTimeout; }
	public void setSQLServerCommandTimeout(int sQLServerCommandTimeout) { SQLServerCommandTimeout = sQLServerCommandTimeout; }
	public Integer getSQLServerCommandTimeout2() { return Integer.valueOf(getSQLServerCommandTimeout()); }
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
		// Produces the name followed by the host in brackets, for example "Nome [host]". Null
		// fields appear as empty text.
		return getNome() + " [" + getSQLServerHost() + "]";
	}

	public String getSQLServerPasswordPlano() {
		String senhaDecodificada;
		try {
			// Any exception thrown while decrypting is caught, including when the value was never
			// encrypted. The method then logs an error and falls back to the stored value as it
			// is.
			senhaDecodificada = TCriptografia.DeCrypt(getSQLServerPassword());
		} catch (Exception e) {
			Log.e(LogV.TAG, "Senha do SQLServer pode não estar criptografada.");
			e.printStackTrace();
			senhaDecodificada = getSQLServerPassword();
		}
		return senhaDecodificada;
	}
	
}
