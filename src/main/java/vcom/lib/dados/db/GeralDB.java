/*
 * SQLite helpers shared by the whole app. Static slots hold a default database and an info
 * database with their names, and setDefaultDB and setInfoDB must fill them before the convenience
 * readers are used. getValorBanco reads one scalar from a query as a typed value. executaScriptSQL
 * streams a script file from disk or assets, splits it into statements at a delimiter that falls
 * outside single quotes, runs each one through executaScriptSQL_EXEC and collects the error
 * messages.
 */
package vcom.lib.dados.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import vcom.lib.dados.vo.GeralVOCampos;
import vcom.lib.utils.LogA;
import vcom.lib.utils.LogV;
import vcom.lib.utils.Variaveis;

abstract public class GeralDB extends SQLiteOpenHelper {

  /**
   * These are static, so every subclass and caller shares the same two handles; they stay null
   * until the setters run.
   */
  protected static SQLiteDatabase dbSqliteDefault;
  protected static String dbSqliteDefaultName = "";

  protected static SQLiteDatabase dbSqliteInfo;
  protected static String dbSqliteInfoName = "";

  public GeralDB(Context context, String name, int version) {
    super(context, name, null, version);
  }

  public static Object getValorBanco(SQLiteDatabase localDb, String sql, GeralVOCampos.GeralVOCamposTipos camposTipo) {
    Cursor rs = null;

    // A null type is read as text.
    if (camposTipo == null) {
      camposTipo = GeralVOCampos.GeralVOCamposTipos.tVarChar;
    }

    try {
      rs = localDb.rawQuery(sql, null);
      // Only column 0 of the first row is read, and no row gives null. Dates come back as long,
      // and a bit is true only when the text is exactly 1; any exception is logged and also yields
      // null.
      if (rs.moveToFirst()) {
        switch (camposTipo) {
        case tInt:
          return rs.getInt(0);
        case tFloat:
          return rs.getFloat(0);
        case tDate:
        case tDateTime:
          return rs.getLong(0);
        case tBit:
          return rs.getString(0).equals("1");
        default:
          return rs.getString(0);
        }
      } else {
        return null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (rs != null) {
        rs.close();
      }
    }
    return null;
  }

  public static Object getValorBancoDefault(String sql, GeralVOCampos.GeralVOCamposTipos camposTipo) {
    return getValorBanco(getDefaultDB(), sql, camposTipo);
  }

  public static Object getValorBancoInfo(String sql, GeralVOCampos.GeralVOCamposTipos camposTipo) {
    return getValorBanco(getInfoDB(), sql, camposTipo);
  }

  private static String executaScriptSQL_EXEC(SQLiteDatabase localDb, String cArq, String myCommand, boolean habilitarReconstrucaoDB) {
    // When reconstruction is enabled, the SQLException propagates to the outer catch in
    // executaScriptSQL, which ends the script. Otherwise the error is logged and returned as a
    // message, so the next statement still runs; an empty string means success.
    if (habilitarReconstrucaoDB) {
      localDb.execSQL(myCommand);
    } else {
      try {
        localDb.execSQL(myCommand);
      } catch (SQLException e) {
        e.printStackTrace();
        LogA.E("Erro ao processar script SQL", e);
        return "SQLException: " + e.getMessage();
      }
    }
    return "";
  }

  /***
   * Executa um script SQL.
   * 
   * @param localDb
   *          - banco onde executar o script
   * @param cArq
   *          - arquivo com o script
   * @param arquivoLocal
   *          - se o arquivo está localizado em algum local de arquivos [true] ou na pasta assets [false]
   * @param delimitadorSentencaSQL
   *          - marcador de fim de sentença SQL
   * @param habilitarReconstrucaoBD
   *          - se true, o script é interrompido no primeiro erro de SQL
   * @return mensagens de erro, ou vazio se não houve erro
   */
  public static String executaScriptSQL(SQLiteDatabase localDb, String cArq, boolean arquivoLocal, String delimitadorSentencaSQL, boolean habilitarReconstrucaoBD) {

    InputStream fstream = null;
    DataInputStream in = null;
    String strLine = "";
    String strSQLCommand = "";
    boolean dentroStringDelimitador = false;
    int i = 0;
    String myCommand = "";
    String sRet = "";

    String sRetornoExecSQL = "";

    try {
      // Abre arquivo à partir de um local definido
      if (arquivoLocal) {
        fstream = new FileInputStream(cArq);
      } else
      // Ou abre em assets
      {
        fstream = Variaveis.getCtx().getAssets().open(cArq);
      }

      in = new DataInputStream(fstream);
      try {
        // Raw lines are appended with CRLF to the pending statement, while quote tracking and the
        // end test use the trimmed copy.
        while ((strLine = in.readLine()) != null) {
          strSQLCommand = strSQLCommand + strLine + "\r\n";
          strLine = strLine.trim();
          // Each single quote flips the in-string flag, and the flag carries across lines. For
          // example, values('a;b'); has two quotes and ends outside a string, so its trailing ;
          // closes the statement. A line with a single quote makes later delimiters count as
          // inside a string until the next quote.
          for (i = 0; i < strLine.length(); i++) {
            if (strLine.compareTo("") != 0 && strLine.substring(i, i + 1).equalsIgnoreCase("'")) {
              dentroStringDelimitador = !dentroStringDelimitador;
            }
          }
          // A statement ends only on a trimmed non-empty line ending with the delimiter outside
          // quotes; a line shorter than the delimiter does not end one.
          if (dentroStringDelimitador == false && strLine.compareTo("") != 0
              && strLine.endsWith(delimitadorSentencaSQL)) {
            myCommand = strSQLCommand;
            strSQLCommand = "";
            Log.v(LogV.TAG, myCommand);
            // Errors are appended on new lines, so a script with two failing statements returns
            // both messages.
            sRetornoExecSQL = executaScriptSQL_EXEC(localDb, cArq, myCommand, habilitarReconstrucaoBD);
            if (sRetornoExecSQL.length() > 0) {
              sRet = sRet + "\n" + sRetornoExecSQL;
            }
          }
        }

        // Text left after the last delimiter still runs if it is not blank.
        if (strSQLCommand.trim().compareTo("") != 0) {
          myCommand = strSQLCommand;
          sRetornoExecSQL = executaScriptSQL_EXEC(localDb, cArq, myCommand, habilitarReconstrucaoBD);
          if (sRetornoExecSQL.length() > 0) {
            sRet = sRet + "\n" + sRetornoExecSQL;
          }
        }
      } finally {
        in.close();
      }

    } catch (SQLException e) {
      e.printStackTrace();
      LogA.E("Erro ao processar script SQL", e);
      sRet = "SQLException: " + e.getMessage();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      LogA.E("Erro ao processar script SQL", e);
      sRet = "FileNotFoundException: " + e.getMessage();
    } catch (IOException e) {
      e.printStackTrace();
      LogA.E("Erro ao processar script SQL", e);
      sRet = "IOException: " + e.getMessage();
    } catch (Exception e) {
      e.printStackTrace();
      LogA.E("Erro ao processar script SQL", e);
      sRet = "Exception: " + e.getMessage();
    }

    return sRet;
  }

  public static void setDefaultDB(SQLiteDatabase dbSqlite, String dbSqliteName) {
    dbSqliteDefault = dbSqlite;
    dbSqliteDefaultName = dbSqliteName;
  }

  public static SQLiteDatabase getDefaultDB() {
    return dbSqliteDefault;
  }

  public static String getDefaultDBName() {
    return dbSqliteDefaultName;
  }

  public static void setInfoDB(SQLiteDatabase dbSqlite, String dbSqliteName) {
    dbSqliteInfo = dbSqlite;
    dbSqliteInfoName = dbSqliteName;
  }

  public static SQLiteDatabase getInfoDB() {
    return dbSqliteInfo;
  }

  public static String getInfoDBName() {
    return dbSqliteInfoName;
  }

  protected abstract SQLiteDatabase _getDbSqlite();

}
