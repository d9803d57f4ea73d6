/*
 * Records log entries as rows in a SQLite table instead of a file. Level methods pass the numeric
 * level straight to gravaErro. gravaErro fills one shared LogErroVO with the level, current time,
 * tag, message and trace, then inserts its ContentValues through the default GeralDB database. If
 * building or inserting the row throws, the error goes to the file log through LogA.
 * deleteLogIfSize clears the table once a row count is reached.
 */
package vcom.lib.utils;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Arrays;

import vcom.lib.dados.db.GeralDB;
import vcom.lib.dados.vo.LogErroVO;

public class LogB extends LogV {
	
	public static boolean LOGAR = true;
	/**
	 * Created on first use and then reused, so each entry overwrites the previous entry's fields
	 * before its insert.
	 */
	private static LogErroVO mLogErroVO = null;
    
	public static LogErroVO getLogErroVO() {
		if(mLogErroVO == null) {
			mLogErroVO = new LogErroVO();
		}
		
		return mLogErroVO;
	}
	
    private static void gravaErro(int tipo, String mens, String obs) {
    	
    	if (!LOGAR) {
    		return;
    	}
        try {

			//Salva no SQlite do database so da classe
			getLogErroVO().setRegistro(tipo, Utils.getNow(), TAG, mens, obs);
			
			ContentValues contentValues = getLogErroVO().getContentValues();
			GeralDB.getDefaultDB().insertOrThrow(getLogErroVO().getTableName(), null, contentValues);
			
        } catch (Exception e) {
        	e.printStackTrace();
        	// Writes the database failure to the file log, which checks LogA.LOGAR rather than
        	// this class's flag.
        	LogA.E("Erro ao gravar no banco", e); 
        }
    }

    private static void log(int nivel, String msg, String obs) {
    	if (!LOGAR) {
    		return;
    	}
    	
        gravaErro(nivel, msg, obs);
    }

    public static void deleteLog() {
    	GeralDB.getDefaultDB().execSQL("delete from B999LogErro");
    }
    
    /**
     * Deleta o log se for necessario
     * @param numRegistros Milhares de registros; se 0 usa o máximo de 2000 antes de deletar
     */
    public static void deleteLogIfSize(int numRegistros) {
    	if (numRegistros == 0) {
    		numRegistros = 2;
    	}

    	String sql = "select count(*) as qtd from B999LogErro";
    	
    	Cursor cur = GeralDB.getDefaultDB().rawQuery(sql, null);
		try {
			// count(*) returns exactly one row, so the result of moveToNext is not checked.
			cur.moveToNext();
			int qtd = cur.getInt(0);
			
			// The argument counts thousands of rows: with 0 passed in, the limit is 2*1000 = 2000,
			// and the table is emptied once it holds 2000 rows or more.
			if (qtd >= numRegistros*1000) {
				deleteLog();
			}
		}
		finally {
			cur.close();
		}
	}

    
    public static void D(String message,String trace) { log(DEBUG,message,trace);}
    public static void D(String msg) { log(DEBUG,msg,"");}
    public static void D(String msg,Exception e) { log(DEBUG,msg,e.getMessage() + ": " + Arrays.toString(e.getStackTrace()));}

    public static void E(String message,String trace) { log(ERROR,message,trace);}
    public static void E(String msg) { log(ERROR,msg,"");}
    public static void E(String msg,Exception e) { log(ERROR,msg,e.getMessage() + ": " + Arrays.toString(e.getStackTrace()));}

    public static void I(String message,String trace) { log(INFO,message,trace);}
    public static void I(String msg) { log(INFO,msg,"");}
    public static void I(String msg,Exception e) { log(INFO,msg,e.getMessage() + ": " + Arrays.toString(e.getStackTrace()));}

    public static void V(String message,String trace) { log(VERBOSE,message,trace);}
    public static void V(String msg) { log(VERBOSE,msg,"");}
    public static void V(String msg,Exception e) { log(VERBOSE,msg,e.getMessage() + ": " + Arrays.toString(e.getStackTrace()));}

    public static void W(String message,String trace) { log(WARN,message,trace);}
    public static void W(String msg) { log(WARN,msg,"");}
    public static void W(String msg,Exception e) { log(WARN,msg,e.getMessage() + ": " + Arrays.toString(e.getStackTrace()));}

}
