/*
 * Generic SQLite data access for value objects that extend GeralVO. One instance built at
 * construction supplies the table name, key, alias, FROM clause, select columns and auto-increment
 * flag for every query, and each row read becomes a fresh instance through setRegistro. Writes map
 * the object to ContentValues; reads either hand back open cursors or drain and close them into
 * lists. The database is fetched from the subclass through getDb on each call.
 */
package vcom.lib.dados.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import vcom.lib.dados.vo.GeralVO;

abstract public class GenericsDAO<T> {

  /**
   * Kept so new instances can be made by reflection; T must extend GeralVO and have a public
   * no-argument constructor, or the casts and getNewInstance fail.
   */
  private Class<T> type;
  /**
   * Used only as a source of table metadata.
   */
  private GeralVO voGeral;
  
  public GenericsDAO(Class<T> type) {
    this.type = type;
    voGeral = (GeralVO) getNewInstance();
  }

  private T getByRs(Cursor rs) {
    T tmp = null;
    // Only the first row is mapped, and an empty cursor yields null.
    if (rs.moveToFirst()) {
      tmp = getNewInstance();
      ((GeralVO) tmp).setRegistro(rs);
    }
    return tmp;
  }
  
  
  
  
  protected Field getFieldByName(Class<?> myClass, String fieldName) {
    try {
      // Looks only at fields declared on myClass itself, not inherited ones, and matches names
      // ignoring case; returns null when none match.
      Field[] f = myClass.getDeclaredFields();
      for (int i = 0; i < f.length; i++) {
        if (f[i].getName().equalsIgnoreCase(fieldName)) {
          return f[i];
        }
      }
    } catch (Throwable e) {
    }
    return null;
  }

  /**
   * Throws when instantiation fails, naming the class, instead of handing null to the callers.
   */
  protected T getNewInstance() {
    try {
      return type.newInstance();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    }
    throw new IllegalStateException("Sem construtor publico sem parametros: " + type.getName());
  }


  /* Metodos abstrato */

  public abstract SQLiteDatabase getDb();


  /* Metodos de escrita */
  
  public int insert(T tmpVo) {
    int retorno = 0;
    SQLiteDatabase db = getDb();

    GeralVO tmpGeralVO = (GeralVO) tmpVo;
    ContentValues cv = tmpGeralVO.getContentValues();

    // For a table without auto-increment and an object with no key, the next id is max(key)+1, so
    // a max of 41 gives 42; the id stays 1 if the query returns no row.
    if (!voGeral.isAutoInc()) {
      if (tmpGeralVO.getKeyValue()==null) {
        // Descobre o maior valor id
        String sql = "select max(" + voGeral.getTableKey() + ") as ID from " + voGeral.getTableName();
        Cursor rs = db.rawQuery(sql, null);
        int id = 1;
        try {
          if (rs.moveToFirst()) {
            id = rs.getInt(0) + 1;
          }
        } finally {
          rs.close();
        }
        cv.put(voGeral.getTableKey(), id);
      }
    }


    // SQLiteDatabase.insert returns the new row id, or -1 on error, which becomes 0; the long is
    // narrowed to int.
    retorno = (int) db.insert(tmpGeralVO.getTableName(), null, cv);
    
    if (retorno > 0)
      return retorno;
    else
      return 0;
  }

  public boolean update(T tmpVo) {
    SQLiteDatabase db = getDb();
    GeralVO tmpGeralVO = (GeralVO) tmpVo;
    ContentValues cv = tmpGeralVO.getContentValues();
    try {
      // Unboxing throws if the key is null, which lands in the catch and returns false; the WHERE
      // clause uses the template's key column.
      int keyValue = tmpGeralVO.getKeyValue();
      int i = db.update(tmpGeralVO.getTableName(), cv, voGeral.getTableKey() + "=?", new String[] { String.valueOf(keyValue) });
      if (i > 0) {
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public boolean deleteById(int id) {
    try {
      SQLiteDatabase db = getDb();
      // Returns true only when at least one row was removed; a missing id gives false, and so does
      // any exception.
      int i = db.delete(voGeral.getTableName(), voGeral.getTableKey() + "=?", new String[] { String.valueOf(id) });
      if (i > 0) {
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public boolean deleteByVO(T tmpVo) {
    return deleteById(((GeralVO) tmpVo).getKeyValue());
  }

  public boolean deleteByWhere(String where) {
    try {
      SQLiteDatabase db = getDb();
      // where is used as given with no bind arguments, so values must be written into the string;
      // a null where deletes every row.
      int i = db.delete(voGeral.getTableName(), where, null);
      if (i > 0) {
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  
  
  /* Metodos de leitura */
  public T getByID(String where, String[] whereArgs) {
    SQLiteDatabase db = getDb();
    Cursor rs = db.query(voGeral.getTableFrom(), voGeral.getArrayColumnsSelect(), where, whereArgs, null, null, null);
    try {
      return getByRs(rs);
    } finally {
      rs.close();
    }
  }

  public T getByID(int id) {
    SQLiteDatabase db = getDb();
    // The key column is prefixed with the template's alias, so the FROM clause from getTableFrom
    // must define that alias.
    Cursor rs = db.query(voGeral.getTableFrom(), voGeral.getArrayColumnsSelect(), voGeral.getTableAlias() + "." + voGeral.getTableKey() + "=?", new String[] { String.valueOf(id) }, null, null, null);
    try {
      return getByRs(rs);
    } finally {
      rs.close();
    }
  }

  
  
  
  
  

  /**
   * The cursor is returned open, and the caller must close it.
   */
  public Cursor getRawQuery(String sql, String[] selectionArgs) {
    SQLiteDatabase db = getDb();
    return db.rawQuery(sql, selectionArgs);
  }

  public Cursor getByWhere(String[] columns, String from, String where, String groupBy, String orderBy) {
    SQLiteDatabase db = getDb();

    // Null or empty arguments fall back to the template: order by the alias-qualified key, its
    // FROM clause and select columns, and no GROUP BY; where takes no bind arguments.
    String ordem = ((orderBy == null || orderBy.equals("")) ? (voGeral.getTableAlias() + "." + voGeral.getTableKey()) : orderBy);
    String tabelaFrom = ((from == null || from.equals("")) ? voGeral.getTableFrom() : from);
    String grupoBy = ((groupBy == null || groupBy.equals("")) ? null : groupBy);
    
    String[] colunas = (columns!=null && columns.length>0) ? columns : voGeral.getArrayColumnsSelect();

    return db.query(tabelaFrom, colunas, where, null, grupoBy, null, ordem);
  }

  public Cursor getByWhere(String from, String where, String orderBy) {
    return getByWhere(null, from, where, null, orderBy);
  }
  
  public Cursor getByWhere(String where, String orderBy) {
    return getByWhere(null, null, where, null, orderBy);
  }



  public List<T> getRawQueryList(String sql, String[] selectionArgs) {
    Cursor rs = getRawQuery(sql, selectionArgs);
    List<T> tmpList = new ArrayList<T>();
    try {
      // moveToNext starts before the first row, so every row becomes a new instance; the cursor is
      // closed even if mapping throws.
      while (rs.moveToNext()) {
        T tmp = getNewInstance();
        ((GeralVO) tmp).setRegistro(rs);
        tmpList.add(tmp);
      }
    } finally {
      rs.close();
    }
    return tmpList;
  }

  public List<T> getByWhereList(String[] columns, String from, String where, String groupBy, String orderBy) {
    Cursor rs = getByWhere(columns, from, where, groupBy, orderBy);
    List<T> tmpList = new ArrayList<T>();
    try {
      while (rs.moveToNext()) {
        T tmp = getNewInstance();
        ((GeralVO) tmp).setRegistro(rs);
        tmpList.add(tmp);
      }
    } finally {
      rs.close();
    }
    return tmpList;
  }


  public List<T> getByWhereList(String from, String where, String orderBy) {
    return getByWhereList(null, from, where, null, orderBy);
  }

  public List<T> getByWhereList(String where, String orderBy) {
    return getByWhereList(null, null, where, null, orderBy);
  }



  public Cursor getAll() {
    return getByWhere(null, null, null, null, null);
  }

  public List<T> getAllList() {
    return getByWhereList(null, null, null, null, null);
  }

}
