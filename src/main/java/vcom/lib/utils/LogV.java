/*
 * Holds the level codes, their printable names and the tag shared by LogA and LogB.
 */
package vcom.lib.utils;

public class LogV {

	protected static final int DEBUG = 1;
	protected static final int ERROR = 2;
	protected static final int INFO = 3;
	protected static final int VERBOSE = 4;
	protected static final int WARN = 5;
	
	public static String TAG = "vcom";

	/**
	 * Indexed by level code, so slot 0 matches no level.
	 */
	protected static String[] descricao = {"NS","DEBUG", "ERROR", "INFO","VERBOSE","WARN"};
	public static String getLOG_CAT_COMMAND() {
		return "logcat -d -v time tag " + TAG + " *:W";
	}
	
}
