/*
 * Static helpers for an Android app: Calendar to and from SQL-style text, whole-day differences,
 * number formatting with swapped separators, file and database copying, file listing and writing,
 * a notification sound, package version lookup, MD5 of a file and a JSON config fetched over HTTP.
 * Most methods stand alone and need no call order. Some state is shared: the time-change receiver
 * and its filter are built once and cached, and one US NumberFormat is reconfigured by every
 * formatFloat call. Errors are mostly printed and turned into false, 0, "" or null rather than
 * thrown.
 */
package vcom.lib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Utils {

	public Utils() {
	}

	public static String dateToString(Calendar cal) {
		return SQLConvert.SqlDate(cal, false);
	}

	public static String dateTimeToString(Calendar cal) {
		return SQLConvert.SqlDateTime(cal, false);
	}

	/**
	 * Only a Calendar at exactly 00:00:00.000 gets the date-only form; one at 00:00:00.001 already
	 * gets the date-time form.
	 */
	public static String calendarToString(Calendar cal) {
		if ((cal.get(Calendar.HOUR_OF_DAY) == 0
				&& cal.get(Calendar.MINUTE) == 0
				&& cal.get(Calendar.SECOND) == 0 && cal
				.get(Calendar.MILLISECOND) == 0))
			return dateToString(cal);
		else
			return dateTimeToString(cal);
	}

	private static BroadcastReceiver timeChangedReceiver = null;

	/**
	 * The receiver is created on first call and the same instance is returned afterwards; it only
	 * logs, and receives nothing until the caller registers it with the filter from
	 * getTimeChangedReceiverIntentFilter.
	 */
	public static BroadcastReceiver getTimeChangedReceiver() {
		if (timeChangedReceiver == null)
			timeChangedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action.equals(Intent.ACTION_TIME_CHANGED))
						Log.i(LogV.TAG, "Alteração de Data/Hora: ACTION_TIME_CHANGED");
					if (action.equals(Intent.ACTION_TIMEZONE_CHANGED))
						Log.i(LogV.TAG, "Alteração de Fuzo: ACTION_TIMEZONE_CHANGED");
				}
			};
		return timeChangedReceiver;
	}

	private static IntentFilter timeChangedIntentFilter = null;

	public static IntentFilter getTimeChangedReceiverIntentFilter() {
		if (timeChangedIntentFilter == null) {
			timeChangedIntentFilter = new IntentFilter();
			timeChangedIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			timeChangedIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		}
		return timeChangedIntentFilter;
	}

	/**
	 * Fields are read at fixed positions, as in "yyyy-MM-dd HH:mm:ss"; separator characters are
	 * not checked. Input shorter than 10 characters returns the truncated starting Calendar
	 * unchanged, and 10 to 18 characters set the date only.
	 */
	public static Calendar stringToCalendar(String datetime) {
		Calendar cal = DateUtils.truncate(getNow(), Calendar.ERA);
		if (datetime.length() >= 10) {
			try {

				// A parse failure partway leaves the fields already set in place, e.g. a good year
				// and a bad month keep the new year on the starting Calendar.
				cal.set(Calendar.YEAR, Integer.valueOf(datetime.substring(0, 4)));
				// Calendar months are zero-based, so "03" becomes 2.
				cal.set(Calendar.MONTH,Integer.valueOf(datetime.substring(5, 7)) - 1);
				cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(datetime.substring(8, 10)));

				if (datetime.length() >= 19) {
					cal.set(Calendar.HOUR_OF_DAY,Integer.valueOf(datetime.substring(11, 13)));
					cal.set(Calendar.MINUTE, Integer.valueOf(datetime.substring(14, 16)));
					cal.set(Calendar.SECOND, Integer.valueOf(datetime.substring(17, 19)));
					cal.set(Calendar.MILLISECOND, 0);
				}
			} catch (Exception e) {
				Log.i(LogV.TAG, datetime);
				e.printStackTrace();
			}
		}
		return cal;
	}

	/**
	 * Returns cal1 minus cal2 in whole days, cut toward zero by integer division: 36 hours later
	 * gives 1, 36 hours earlier gives -1, and 23 hours gives 0.
	 */
	public static int GetNDias(Calendar cal1, Calendar cal2) {
		Log.d(LogV.TAG, "d1: " + DateFormatUtils.format(cal1, "dd/MM/yyyy hh:mm:ss"));
		Log.d(LogV.TAG, "d2: " + DateFormatUtils.format(cal2, "dd/MM/yyyy hh:mm:ss"));
		int nDias = (int) ((cal1.getTimeInMillis() - cal2.getTimeInMillis())
				/ 1000 / 60 / 60 / 24);
		Log.d(LogV.TAG, "nDias: " + String.valueOf(nDias));
		return nDias;
	}

	public static String IntToStr(int i) {
		return String.valueOf(i);
	}

	/**
	 * Integer.valueOf throws NumberFormatException for null as well as for non-numeric text, so
	 * both return iDef.
	 */
	public static int StrToIntDef(String s, int iDef) {
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException e) {
			return iDef;
		}
	}

	public static Calendar LongToDate(long milliseconds) {
		return getCalendar(milliseconds);
	}

	public static Calendar getNow() {
		return Calendar.getInstance();
	}

	/**
	 * Midnight of the current day in the default time zone, used as the day boundary by GetNDias
	 * callers.
	 */
	public static Calendar getToday() {
		return DateUtils.truncate(getNow(), Calendar.DATE);
	}

	public static Calendar getCalendar(long milliseconds) {
		Calendar c = getNow();
		c.setTimeInMillis(milliseconds);
		return c;
	}

	/**
	 * Shared by every formatFloat call; each call sets its fraction digits before formatting, so
	 * no setting carries over from a previous call.
	 */
	private static NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);

	/**
	 * US output is converted by a three-step swap through "*": 1234.5 with 2 and 2 digits formats
	 * as "1,234.50" and becomes "1.234,50".
	 */
	public static String formatFloat(float value, int MinimumFractionDigits,
			int MaximumFractionDigits) {
		numberFormat.setMinimumFractionDigits(MinimumFractionDigits);
		numberFormat.setMaximumFractionDigits(MaximumFractionDigits);
		String s = numberFormat.format(value);
		// swap decimal and grouping separators (US -> pt-BR style)
		return s.replace(".", "*").replace(",", ".").replace("*", ",");
	}

	public static String formatFloat(float value, int FractionDigits) {
		return formatFloat(value, FractionDigits, FractionDigits);
	}

	public static String formatFloat(float value) {
		return formatFloat(value, 2, 2);
	}

	public static String formatNumber(int value) {
		return formatFloat(value, 0, 0);
	}

	/**
	 * new BigDecimal(float) keeps the exact binary value, so HALF_DOWN only acts on exact ties:
	 * 0.125f to 2 places gives 0.12 and 2.5f to 0 places gives 2.
	 */
	public static float arredondar(float valor, int places) {
		BigDecimal bd = new BigDecimal(valor);
		bd = bd.setScale(places, RoundingMode.HALF_DOWN);
		return bd.floatValue();
	}

	/**
	 * The source name is resolved through getDatabasePath, while the destination is used as a
	 * plain file path. Returns true only when the whole copy completed.
	 */
	public static boolean copiaBanco(Context context, String BancoOrigem,
			String BancoDestino) {
		try {
			InputStream myInput;
			OutputStream myOutput;
			myInput = new FileInputStream(context.getDatabasePath(BancoOrigem));
			try {
				// If the output cannot be opened, the input stream is closed before the exception
				// reaches the outer catch.
				myOutput = new FileOutputStream(BancoDestino);
			} catch (IOException e) {
				myInput.close();
				throw e;
			}
			try {
				int length;
				byte[] buffer = new byte[1024];
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
			} finally {
				myOutput.flush();
				myOutput.close();
				myInput.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same copy loop as copiaBanco, but both names are plain file paths.
	 */
	public static boolean copiaArquivo(String sourceFile, String targetFile) {
		try {
			InputStream myInput;
			OutputStream myOutput;
			myInput = new FileInputStream(sourceFile);
			try {
				myOutput = new FileOutputStream(targetFile);
			} catch (IOException e) {
				myInput.close();
				throw e;
			}
			try {
				int length;
				byte[] buffer = new byte[1024];
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
			} finally {
				myOutput.flush();
				myOutput.close();
				myInput.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The filter is applied at every level, including to directory names, so a subdirectory the
	 * filter rejects is neither listed nor descended into. Entries that are not plain files are
	 * added only when includeDir is set.
	 */
	public static List<File> listaArquivos(String dir,
			FilenameFilter fileNameFilter, boolean includeSubDir,
			boolean includeDir) {
		List<File> files = new ArrayList<File>();
		File f = new File(dir);
		// A missing or unreadable folder lists nothing.
		String[] nomes = f.list(fileNameFilter);
		if (nomes == null)
			return files;
		for (String file : nomes) {
			File fitem = new File(dir + "/" + file);
			if (fitem.isFile())
				files.add(fitem);
			else {
				if (includeDir)
					files.add(fitem);
				if (includeSubDir && fitem.isDirectory())
					files.addAll(listaArquivos(fitem.getAbsolutePath(),
							fileNameFilter, includeSubDir, includeDir));
			}
		}
		return files;
	}

	/**
	 * The flag both selects append mode and adds a trailing newline, so appended text always ends
	 * in "\n" and replacing text never gets one.
	 */
	public static boolean salvaArquivo(String arquivo, String texto,
			boolean terminador) {
		try (FileWriter fw = new FileWriter(arquivo, terminador)) {
			fw.write(texto);
			if (terminador)
				fw.write("\n");
			fw.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean salvaArquivoSubstituir(String arquivo, String texto) {
		return salvaArquivo(arquivo, texto, false);
	}

	public static boolean salvaArquivoAdicionar(String arquivo, String texto) {
		return salvaArquivo(arquivo, texto, true);
	}

	/**
	 * Deletes only the main database file; File.delete returns false when it does not exist.
	 */
	public static boolean deletaBanco(Context context, String BancoDestino) {
		File f = context.getDatabasePath(BancoDestino);
		return f.delete();
	}

	/**
	 * Plays the default notification sound on the alarm stream, and only when the alarm volume is
	 * not zero; otherwise the player is released at once.
	 */
	public static void playSound(Context context) {

		try {
			Uri som = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			MediaPlayer mp = new MediaPlayer();
			mp.setDataSource(context, som);
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mp.setAudioStreamType(AudioManager.STREAM_ALARM);
				mp.setLooping(false);
				// The player lets go of its resources once the sound has played.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.prepare();
				mp.start();
			} else {
				mp.release();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/* Path */

	public static String getDir(String path) {
		// A plain file name has no separator and is returned as it is.
		String p = path.substring(0, Math.max(0, path.lastIndexOf(File.separator)));
		// Examples: "/a/b.txt" gives "/a"; "/b.txt" has its separator at index 0, so the prefix is
		// empty and the whole path comes back.
		if (p.length() > 0)
			return p;
		else
			return path;
	}

	/**
	 * An empty or null location reads the running app's own package; otherwise the APK file at
	 * that path is read. Any lookup failure yields 0.
	 */
	public static int getVersionCode(Context ctx, String apkLocation) {
		int v;
		PackageManager pm = ctx.getPackageManager();
		if (StringUtils.isEmpty(apkLocation)) {
			try {
				PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
				v = pi.versionCode;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				v = 0;
			}
		} else {
			PackageInfo packageInfo = pm.getPackageArchiveInfo(apkLocation, 0);
			// A corrupt or unreadable APK has no package info.
			v = packageInfo == null ? 0 : packageInfo.versionCode;
		}
		return v;
	}

	/**
	 * Same lookup as getVersionCode, returning "" instead of 0 on failure.
	 */
	public static String getVersionName(Context ctx, String apkLocation) {
		String v;
		PackageManager pm = ctx.getPackageManager();
		if (StringUtils.isEmpty(apkLocation)) {
			try {
				PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
				v = pi.versionName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				v = "";
			}
		} else {
			PackageInfo packageInfo = pm.getPackageArchiveInfo(apkLocation, 0);
			v = packageInfo == null ? "" : packageInfo.versionName;
		}
		return v;
	}

	/**
	 * True when either marker, a DEBUG entry or debug.txt, exists at the root of external storage.
	 */
	public static boolean in_Debug() {
		String path = Environment.getExternalStorageDirectory().getPath();
		File f1 = new File(path + "/DEBUG");
		File f2 = new File(path + "/debug.txt");
		return (f1.exists() || f2.exists());
	}

	public static String getPastaRaiz(){
		// Uses the context held by Variaveis, so that context must be set before this is called.
		return Environment.getExternalStorageDirectory().getPath() + "/" + Variaveis.getCtx().getPackageName();
	}
	public static String getPastaRaiz(String subDir){
		return getPastaRaiz() + "/" + subDir;
	}

	/**
	 * The file is hashed in 4096-byte chunks and returned as 32 upper-case hex characters. Errors
	 * are printed and rethrown, and the stream is always closed.
	 */
	public static String getMD5(String fileName) throws IOException, NoSuchAlgorithmException {
		final char[] hexArray = "0123456789ABCDEF".toCharArray();
		InputStream input = new FileInputStream(new File(fileName));
		try {
			byte[] buffer = new byte[4096];
			int len = 0;
			MessageDigest digest = MessageDigest.getInstance("MD5");
			while ((len = input.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			byte data[] = digest.digest();
			StringBuilder sb = new StringBuilder(32);
			for (byte b : data) {
				// The mask undoes sign extension: byte 0xAF is -81, (b >> 4) & 0x0F is 0x0A and b
				// & 0x0F is 0x0F, giving "AF".
				sb.append(hexArray[(b >> 4) & 0x0F]);
				sb.append(hexArray[(b & 0x0F)]);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			input.close();
		}
	}

	/**
	 * Blocking GET with 10-second connect and read timeouts; the address comes from a system
	 * property with a built-in fallback. Any failure, including a body that is not a JSON object,
	 * returns null, so callers must check for null and run this off the main thread.
	 */
	public static JSONObject CarregaDadosConfig_v1(){
		try {
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient client = new DefaultHttpClient(httpParameters);
			String URL = System.getProperty("vcom.config.url", "https://config.example/config_v1.txt");
			HttpGet request = new HttpGet(URL);
			HttpResponse response = client.execute(request);
			String BrilarenResult = EntityUtils.toString(response.getEntity());
			return new JSONObject(BrilarenResult);
		}catch (Exception e){return null;}
	}

}
