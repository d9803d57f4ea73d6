/*
 * Appends log lines to a text file on external storage. Each level method (D, E, I, V, W) builds
 * an optional trace and calls log, which looks up the level's name in the inherited descricao
 * table. It then calls gravaErro, which opens, appends to and closes the file on every call. When
 * LOGAR is false, nothing is written; deleteLog and deleteLogIfSize keep the file's size in check.
 */
package vcom.lib.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.apache.commons.lang3.time.DateFormatUtils;

public class LogA extends LogV {

	public static String FILE = Environment.getExternalStorageDirectory().getPath() + "/vcom.log";
	/**
	 * Hides LogV.TAG, so file lines use this field while LogB rows use the inherited one.
	 */
	public static String TAG = "vcom";
	
	public static boolean LOGAR = true;
	
    private static void gravaErro(String tipo, String mens, String obs) {
    	if (!LOGAR) {
    		return;
    	}
    	String data = DateFormatUtils.format(Utils.getNow(), "dd/MMM/yyyy HH:mm:ss");
        // Append mode keeps earlier entries, and the writer is closed even if a write throws; any
        // failure, including a null mens or obs, is only printed and never reaches the caller.
        try (FileWriter out = new FileWriter(FILE,true)) {
            out.write(TAG + " - "+tipo + " - " + data + " - " + mens.trim() +"\n");
            if (!obs.trim().equals("")) {
            	out.write("-TRACE: "+obs.trim() +"\n");
            }
            out.flush();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    private static void log(int nivel, String msg,String obs) {
    	if (!LOGAR) {
    		return;
    	}
        gravaErro(descricao[nivel], msg, obs);
    }

    public static void deleteLog() {
    	File file = new File(FILE);
    	file.delete();
    }
    
    public static void deleteLogIfSize(int mb) {
    	if (mb == 0)
    		mb = 2;

    	File file = new File(FILE);
    	
    	// The limit is in bytes: with mb 0 it becomes 2*1024*1024 = 2097152. A file that does not
    	// exist has length 0 and is left alone.
    	if (file.length() > mb*1024*1024) {
    		deleteLog();
    	}
	}

    
    public static void D(String message,String trace) { log(DEBUG,message,trace);}
    public static void D(String msg) { log(DEBUG,msg,"");}
    /**
     * The trace is the exception message followed by all stack frames as one bracketed list.
     */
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
