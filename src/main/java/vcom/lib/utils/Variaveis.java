/*
 * Holds static, process-wide settings: an Android Context, selector and theme values, a module ID,
 * an APK name and a station ID. Each value is stored by a setter and read back by a getter from
 * anywhere in the app. Every field starts at zero or null until its setter runs, so values must be
 * set before they are read. The two child selector getters fall back to their parent selector
 * while the child value is still zero.
 */
package vcom.lib.utils;

import android.content.Context;

public class Variaveis {

	/**
	 * Static reference kept for the life of the class, so whatever Context is passed to setCtx
	 * stays held until it is replaced.
	 */
	private static Context ctx;

	private static int defaultSelector;
	private static int defaultSelectorAlternate;
	private static int defaultSelectorChild;
	private static int defaultSelectorChildAlternate;

	public static void setCtx(Context contexto) {
		ctx = contexto;
	}

	public static Context getCtx() {
		return ctx;
	}

	public static int getDefaultSelector() {
		return defaultSelector;
	}

	public static void setDefaultSelector(int defaultSelectorValue) {
		defaultSelector = defaultSelectorValue;
	}

	public static int getDefaultSelectorAlternate() {
		return defaultSelectorAlternate;
	}

	public static void setDefaultSelectorAlternate(int defaultSelectorValue) {
		defaultSelectorAlternate = defaultSelectorValue;
	}

	/*
	 * Sem seletor filho definido, usa o seletor padrao
	 */
	public static int getDefaultSelectorChild() {
		// Example: with defaultSelector set to 5 and the child never set, this returns 5. Setting
		// the child back to 0 restores the fallback.
		return defaultSelectorChild == 0 ? defaultSelector : defaultSelectorChild;
	}

	public static void setDefaultSelectorChild(int defaultSelectorValue) {
		defaultSelectorChild = defaultSelectorValue;
	}

	public static int getDefaultSelectorChildAlternate() {
		// Falls back to the alternate selector, not to the plain one, so the alternate and plain
		// chains never mix.
		return defaultSelectorChildAlternate == 0 ? defaultSelectorAlternate : defaultSelectorChildAlternate;
	}

	public static void setDefaultSelectorChildAlternate(int defaultSelectorValue) {
		defaultSelectorChildAlternate = defaultSelectorValue;
	}

	/*
	 * Indica qual o tema padrao a ser utilizado
	 */
	private static int defaultTheme;

	public static int getDefaultTheme() {
		return defaultTheme;
	}

	public static void setDefaultTheme(int defaultThemeValue) {
		defaultTheme = defaultThemeValue;
	}

	/*
	 * ID do modulo
	 */
	private static int idModulo;

	public static int getIDModulo() {
		return idModulo;
	}

	public static void setIDModulo(int idModuloValue) {
		idModulo = idModuloValue;
	}

	private static String apkName;
	private static int idEstacao;

	public static String getApkName() {
		return apkName;
	}

	public static void setApkName(String apkNameValue) {
		apkName = apkNameValue;
	}

	public static int getIDEstacao() {
		return idEstacao;
	}

	public static void setIDEstacao(int idEstacaoValue) {
		idEstacao = idEstacaoValue;
	}


}
