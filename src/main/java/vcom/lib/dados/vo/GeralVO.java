/*
 * Base for value objects that map one table row. Subclasses supply the table name, key, FROM text,
 * alias and column list, plus the hooks for filling from an Android Cursor. From the column list
 * the base builds a SELECT statement, and equality and hash code follow the key value. limpaObjeto
 * resets fields by reflection, asking the subclass hook setValorZerado before applying its own
 * defaults.
 */
package vcom.lib.dados.vo;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import vcom.lib.utils.LogV;

abstract public class GeralVO {
	public GeralVO() { }
	
	/**
	 * Ignores the cursor; a subclass that wants the row must read it in its own constructor.
	 */
	public GeralVO(Cursor cursor) { }
	
	abstract public void afterSetRegistro(Cursor cursor);
	
	abstract public void onErroSetRegistro(Exception err);
	
	abstract public boolean setValor(Field field, Cursor cursor, int indice) throws IllegalArgumentException, IllegalAccessException;
	
	/**
	 * Returning true tells limpaObjeto that the subclass has reset the field itself, so the
	 * default rules are skipped.
	 */
	abstract public boolean setValorZerado(Field field) throws IllegalArgumentException, IllegalAccessException;

	abstract public void setRegistro(Cursor cursor);

	public enum TipoBanco {
		SQLSERVER,
		SQLITE
	} ;
	abstract public String getTableName();
	abstract public String getTableKey();
	abstract public String getTableFrom();
	abstract public String getTableAlias();

	abstract public ContentValues getContentValues();
	abstract public boolean assign(GeralVO source);
	abstract public Integer getKeyValue();
	abstract public List<Object> getListaValores();
	abstract public GeralVOCampos[] getColumns();
	abstract public boolean isAutoInc();
	
	public enum TipoSql {
		SELECT,
		UPDATE,
		INSERT,
		DELETE
	};
	
	/**
	 * Example: origem "T", campo "Tag" and an empty alias give "T.Tag as Tag", because getAlias
	 * falls back to the field name. An empty origem drops the "T." prefix, and a null origem
	 * throws.
	 */
	public String[] getArrayColumnsSelect(){
		String[] strRet = new String[getColumns().length];
		for (int i = 0; i < getColumns().length; i++) {
			if (getColumns()[i].getOrigem().length() == 0)
				strRet[i] = getColumns()[i].getCampo() + " as " + getColumns()[i].getAlias();
			else
				strRet[i] = getColumns()[i].getOrigem() + "." + getColumns()[i].getCampo() + " as " + getColumns()[i].getAlias();
		}
		return strRet;
	}
	
	/**
	 * Records are equal when their keys match, even across different subclasses; hashCode is the
	 * key, to match. Throws if either key is null.
	 */
	public boolean equals(Object object) {
		boolean ret = false;
		if (object instanceof GeralVO) {
			GeralVO obj = (GeralVO) object;
			if ( getKeyValue().intValue() == obj.getKeyValue().intValue() ) ret = true;
		}
		return ret;
	}

	public int hashCode() {
		// A null key hashes to 0.
		return getKeyValue() == null ? 0 : getKeyValue().intValue();
	}
	
	/**
	 * Retorna o select com os nomes das colunas (select Nome_Coluna1, Nome_Coluna2... from Tabela); vazio para os outros tipos
	 */
	public String getSql(TipoSql tipo, TipoBanco tipoBanco){
		String retorno = "";
		switch (tipo) {
		case SELECT:
			retorno = getSqlSelect(tipoBanco);
			break;
		default:
			break;
		}
		return retorno;
	}
	
	/**
	 * Joins the column texts with ", "; the SQL is the same for both TipoBanco values. Example:
	 * two columns give " select T.ID as _id, T.ID as ID from  B999LogErro T".
	 */
	private String getSqlSelect(TipoBanco tipoBanco) {
		String[] columns = getArrayColumnsSelect();
		String colunas = "";
		for (int i = 0; i < columns.length; i++){
			if (colunas.length() > 0) colunas += ", ";
			colunas += columns[i];
		}
		
		String sql = " select " + colunas + " from " + getTableFrom();
		
		return sql;
	}
	
	/**
	 * Resets only the fields declared in the concrete class, since getDeclaredFields does not
	 * return inherited ones.
	 */
	@Deprecated
	public void limpaObjeto() {
		// Cria o array de campos 
        Field[] fids = this.getClass().getDeclaredFields();
        Field field = null;
        
        try {
	        for (int i = 0; i < fids.length; i++) {
	            field = fids[i];
	            // Static fields, such as constants, belong to no record and are left alone.
	            if (Modifier.isStatic(field.getModifiers()))
	            	continue;
	            field.setAccessible(true);
	            
	            if (!setValorZerado(field)) {
		            if ((field.getType() == Integer.class) || (field.getType() == int.class)){
		            	field.set(this, 0);
		            } else if (field.getType() == boolean.class){
		            	field.setBoolean(this, false);
		            } else if (field.getType() == Calendar.class){
		            	Calendar value = Calendar.getInstance( TimeZone.getDefault() , Locale.getDefault() );
		            	// Calendar months start at 0, so this is 1 February 2000, and the time of
		            	// day stays at the current time.
		            	value.set(2000, 1, 1);
		            	field.set(this, value);
		            } else if (field.getType() == Float.class){
		            	field.set(this, 0f);
		            } else {
		            	// Any other type gets an empty string. For a non-String type this throws,
		            	// and the catch logs it and stops the loop.
		            	field.set(this, "");
		            }
	            }
	        }
		} catch (Exception ex) {  
			// The subclass hook runs first, then the message is logged with the failing field's
			// name and type. Fields after that one are left untouched.
			onErroSetRegistro(ex);
			String msgErro = ex.getMessage();
			
			if ( field != null ) {
				msgErro += " - " + field.getName()  + " - " + field.getType().toString();
				Log.e(LogV.TAG, msgErro);
			} else {
				Log.e(LogV.TAG, ex.getMessage());
			}
			ex.printStackTrace();
		}  
	}
	
}
