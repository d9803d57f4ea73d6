/*
 * Builds printable text for a stored document layout and sends it to a Bluetooth printer, or to a
 * file when the printer address is "*". montaImpressao runs the layout's four SQL sections and
 * joins their rows, and replaceParametros then expands {TYPE|args} placeholders through the inner
 * Parametros class. imprimeDocumento and imprimeRelatorio choose between the file and
 * enviaTextoImpressora. The printer address is static, so every instance shares it. When Bluetooth
 * is off, the request is parked in enableBtIntent and the subclass hook startActivityForResult is
 * called; the no-argument imprimeDocumento later reads that request back.
 */
package br.com.brilaren.bplgeral.relatorio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import vcom.lib.dados.dao.GenericsDAO;
import vcom.lib.dados.db.GeralDB;
import vcom.lib.utils.GeralConfiguracao;
import vcom.lib.utils.LogA;
import vcom.lib.utils.LogV;
import vcom.lib.utils.SQLConvert;
import vcom.lib.utils.Utils;

public abstract class GeralImpressao {

	/**
	 * The value "*" selects debug mode: text is logged and written to impressao.txt instead of
	 * being sent over Bluetooth.
	 */
	public static String  	IMPRESSAO_MAC_ADDRESS_BLUETOOTH = "*";
	public static int  		REQUEST_ATIVAR_BLUETOOTH = 9002;

	/**
	 * Holds the parked enable-Bluetooth request and its extras so that the no-argument
	 * imprimeDocumento can rebuild the call; it stays null until a print finds the adapter off.
	 */
	private Intent		enableBtIntent;
	/**
	 * Set only by leStatusBluetooth. While it is false, each non-debug print disables the adapter
	 * afterwards.
	 */
	private boolean		blueToothTavaAtivo = false;

	/**
	 * Created lazily in getLayoutDAO and shared by all instances.
	 */
	private static GenericsDAO<GeralB913LayoutVO> geralLayoutVODao;


	/**
	 * Reloads the printer address from the configuration, so constructing any instance changes the
	 * static value that every other instance sees.
	 */
	public GeralImpressao() {
		GeralConfiguracao geralConfiguracao;

		geralConfiguracao =  GeralConfiguracao.getConfig();
		IMPRESSAO_MAC_ADDRESS_BLUETOOTH = geralConfiguracao.getImpressaoMacAddress();
	}

	public Intent getEnableBtIntent() {
		return enableBtIntent;
	}


	/**
	 * Appends the "Linha" column of every row, each followed by CRLF, and falls back to column 0
	 * when the query has no such column. The cursor is closed even if reading fails, so callers
	 * must not reuse it.
	 */
	private String montaImpressaoCursor(Cursor cursor) {
		String result = "";
		int 	campo;

		try {
			campo = cursor.getColumnIndex("Linha");
			if (campo < 0)
				campo = 0;

			while (cursor.moveToNext()) {
				result += cursor.getString(campo);
				result += "\r\n";
			}
		}
		finally {
			cursor.close();
		}
		return result;
	}
	private String montaImpressaoReplaceParametros(String sql, int idDoc) {
		// Only the literal token [ID] is substituted, using SQLConvert.SqlInt's rendering of the
		// id.
		sql = sql.replace("[ID]", SQLConvert.SqlInt(idDoc));
		return sql;
	}

	/**
	 * Runs the sections in a fixed order (header, detail 1, detail 2, footer) and skips blank
	 * ones. A missing layout shows a message and yields an empty string.
	 */
	public String montaImpressao(String documento, int idDoc, boolean infoDb) {
		SQLiteDatabase 		db;
		GeralB913LayoutVO 	documentoLayOut;
		String  			sql_ImpCabecalho;
		String  			sql_ImpDetalhe1;
		String  			sql_ImpDetalhe2;
		String  			sql_ImpRodape;
		String 				result = "";
		Cursor 				cursor;

		// infoDb chooses the database for the section queries only; the layout itself is always
		// read through getLayoutDAO.
		db = getDB(infoDb);
		documentoLayOut = getLayoutDAO().getByID("T.Documento=?", new String[]{documento});

		if (documentoLayOut == null) {
			mostraMensagem("Leiaute não encontrado. ["+documento+"]", Toast.LENGTH_LONG);
		}
		else {
			sql_ImpCabecalho 		= documentoLayOut.getSql_ImpCabecalho();
			sql_ImpDetalhe1  		= documentoLayOut.getSql_ImpDetalhe1();
			sql_ImpDetalhe2  		= documentoLayOut.getSql_ImpDetalhe2();
			sql_ImpRodape  			= documentoLayOut.getSql_ImpRodape();

			if (sql_ImpCabecalho.trim().length() > 0) {
				cursor = db.rawQuery(montaImpressaoReplaceParametros(sql_ImpCabecalho, idDoc), null);
				result += montaImpressaoCursor(cursor);
			}

			if (sql_ImpDetalhe1.trim().length() > 0) {
				cursor = db.rawQuery(montaImpressaoReplaceParametros(sql_ImpDetalhe1, idDoc), null);
				result += montaImpressaoCursor(cursor);
			}

			if (sql_ImpDetalhe2.trim().length() > 0) {
				cursor = db.rawQuery(montaImpressaoReplaceParametros(sql_ImpDetalhe2, idDoc), null);
				result += montaImpressaoCursor(cursor);
			}

			if (sql_ImpRodape.trim().length() > 0) {
				cursor = db.rawQuery(montaImpressaoReplaceParametros(sql_ImpRodape, idDoc), null);
				result += montaImpressaoCursor(cursor);
			}
		}
		return result;
	}


	private  boolean enviaTextoImpressora(String texto) {
		BluetoothSocket 	fSocket = null;
		BluetoothDevice 	fDevice;
		BluetoothAdapter 	fBluetoothAdapter;
		DataOutputStream 	fDataOutputStream;

		int 	i,quantidade;
		String 	texto1;

		fBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (fBluetoothAdapter == null)
			return false;

		if (!fBluetoothAdapter.isEnabled())
			return false;

		fDevice = fBluetoothAdapter.getRemoteDevice(IMPRESSAO_MAC_ADDRESS_BLUETOOTH);

		UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

		try {
			Log.i(LogV.TAG, "Criando Socket: inicio");
			fSocket = fDevice.createRfcommSocketToServiceRecord(uuid);
			Log.i(LogV.TAG, "Criando Socket: final");
			fSocket.connect();
			Log.i(LogV.TAG, "Conectado");

			// On API levels up to GINGERBREAD_MR1, a one-second pause follows the connect before
			// any data is written, and the bond state is logged on each side of it.
			if (Integer.valueOf(Build.VERSION.SDK).intValue() <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				Log.i(LogV.TAG, "Antes Sleep / : Bond=" + String.valueOf(fDevice.getBondState()));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.i(LogV.TAG, "Apos Sleep / : Bond=" + String.valueOf(fDevice.getBondState()));

			}

			fDataOutputStream = new DataOutputStream(fSocket.getOutputStream());

			// Envia em blocos de 1024 caracteres com pausa entre eles
			if (texto.length() > 1024)
				quantidade = Double.valueOf(Math.floor(texto.length() / 1024)).intValue();
			else
				quantidade = 0;

			// Worked example: 2500 characters gives quantidade 2, so two 1024-character blocks go
			// out with a 500 ms pause after each, and the remaining 452 are written below. At
			// exactly 1024 characters quantidade is 0, and everything goes in the final write.
			for (i = 0; i < quantidade; i++) {
				texto1 = texto.substring(0, 1024);
				texto = texto.substring(1024);
				// writeBytes sends one byte per char, its low eight bits, with no charset
				// encoding.
				fDataOutputStream.writeBytes(texto1);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (texto.length() > 0)
				fDataOutputStream.writeBytes(texto);

			fDataOutputStream.flush();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			fDataOutputStream.close();
			fSocket.close();

			Log.i(LogV.TAG, "Fechado / : Bond=" + String.valueOf(fDevice.getBondState()));
			// Success is reported only after every write and close has completed; a caught
			// exception shows a message and falls through to return false.
			return true;
		}
		catch (SecurityException e) {
			mostraMensagem("Erro ao enviar para impressora.\nSecurityException\n" + e.getMessage(), Toast.LENGTH_LONG);
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			mostraMensagem("Erro ao enviar para impressora.\nIllegalArgumentException\n" + e.getMessage(), Toast.LENGTH_LONG);
			e.printStackTrace();
		}
		catch (IOException e) {
			mostraMensagem("Erro ao enviar para impressora.\nIOException\n" + e.getMessage(), Toast.LENGTH_LONG);
			e.printStackTrace();
		}
		finally {
			// Closing the socket also closes its stream, on failure as well as after a print.
			try {
				if (fSocket != null)
					fSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Each '{' restarts collection, so in "{a{b}" only "b" is taken. A '}' records the span, and
	 * an unclosed '{' is dropped. Duplicates are kept in order.
	 */
	private List<Parametros> getParametros(String texto) {
		List<Parametros> result = new ArrayList<>();

		String  	c;
		String 		parm = "";
		boolean 	leitura = false;

		for (int i = 0; i <texto.length(); i++) {
			c = texto.substring(i, i + 1);
			if (c.equals("{")) {
				parm = "";
				leitura = true;
			}
			else {
				if (leitura && (c.equals("}"))) {
					leitura = false;
					result.add(new Parametros(parm));
					parm = "";
				}
				else {
					if (leitura) {
						parm += c;
					}
				}
			}
		}

		return result;
	}

    /**
     * Loops until a pass finds no placeholders, because a replaced value, such as FILE content,
     * may itself contain {…} spans.
     */
    public String replaceParametros(String texto) {
		List<Parametros> listaParametros;
		Parametros 		parametros;

		do {
			listaParametros = getParametros(texto);
			for (int i = 0; i < listaParametros.size(); i++) {
				parametros = listaParametros.get(i);
				texto = texto.replace("{"+parametros.getParm() + "}", parametros.getValor());
			}
		}
		while (listaParametros.size() > 0);

		return  texto;
	}

	// Parametros para imprimir de Debug (gravar no arquivo)
	public boolean imprimeDocumento(String documento, int idDoc, int nVias) {
		FileWriter		fw;
		String 			texto;
		String 			textoCopias;
		BluetoothAdapter bluetoothAdapter;
		boolean			Debug=false;

		// Debug mode skips the adapter-enabled check. A device without an adapter is rejected only
		// outside debug mode.
		Debug = IMPRESSAO_MAC_ADDRESS_BLUETOOTH.equals("*");
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			if (!Debug) {
				if (!bluetoothAdapter.isEnabled()) {
					// Parks the request with its arguments as extras and hands control to the
					// subclass; printing happens only when the no-argument imprimeDocumento runs
					// later.
					enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					enableBtIntent.putExtra("idDoc", idDoc);
					enableBtIntent.putExtra("documento", documento);
					enableBtIntent.putExtra("nVias", nVias);
					startActivityForResult();
					return false;
				}
			}
		}
		else if (!Debug) {
			mostraMensagem("Seu aparelho não suporta bluetooth", Toast.LENGTH_LONG);
			return false;
		}

		// The text is always built from the default database. Placeholders are expanded before
		// copies are made, so a FILE placeholder is read once per print.
		texto = replaceParametros(montaImpressao(documento, idDoc, false));

		// An nVias below 1, including the -1 default for a missing extra, prints one copy. Copies
		// are concatenated, so nVias 3 sends the text three times in a single transmission.
		if (nVias < 1)
			nVias = 1;

		textoCopias = "";
		for (int i = 0; i < nVias; i++)
			textoCopias += texto;

		if (Debug) {
			Log.i(LogV.TAG, textoCopias);

			try {
				fw = new  FileWriter(Utils.getPastaRaiz("impressao.txt"),  false);
				fw.write(textoCopias);  //vamos escrever no arquivo a mensagem
				fw.flush();
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (!Debug)
			enviaTextoImpressora(textoCopias);

		// Skipped when leStatusBluetooth recorded the adapter as already on, which leaves the
		// adapter in the state it had before the print.
		if (!Debug) {
			if (!blueToothTavaAtivo)
				BluetoothAdapter.getDefaultAdapter().disable();
		}
		return false;
	}

	/**
	 * Requires a request parked earlier by imprimeDocumento(String,int,int); a missing idDoc extra
	 * becomes -1.
	 */
	public boolean imprimeDocumento() {
		Intent it;

		it = getEnableBtIntent();
		return imprimeDocumento(it.getStringExtra("documento"), it.getIntExtra("idDoc", -1), it.getIntExtra("nVias", -1));
	}

	/**
	 * Call this before a print so that the later disable step knows whether to leave the adapter
	 * running.
	 */
	public boolean leStatusBluetooth() {
		BluetoothAdapter bluetoothAdapter;

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		blueToothTavaAtivo = (bluetoothAdapter!=null && bluetoothAdapter.isEnabled());
		return  blueToothTavaAtivo;
	}
	/**
	 * Uses the same debug-or-Bluetooth choice as imprimeDocumento on an already formatted report,
	 * with no queries, placeholder expansion or copies.
	 */
	public boolean imprimeRelatorio(String relatorio) {
		FileWriter		fw;
		BluetoothAdapter bluetoothAdapter;
		boolean			Debug;

		Debug = GeralImpressao.IMPRESSAO_MAC_ADDRESS_BLUETOOTH.equals("*");
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			if (!Debug) {
				if (!bluetoothAdapter.isEnabled()) {
					enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					enableBtIntent.putExtra("relatorio", relatorio);
					startActivityForResult();
					return false;
				}
			}
		}
		else if (!Debug) {
			mostraMensagem("Seu aparelho não suporta bluetooth", Toast.LENGTH_LONG);
			return false;
		}

		if (Debug) {
			Log.i(LogV.TAG, relatorio);

			try {
				fw = new  FileWriter(Utils.getPastaRaiz("impressao.txt"),  false);
				fw.write(relatorio);  //vamos escrever no arquivo a mensagem
				fw.flush();
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (!Debug)
			enviaTextoImpressora(relatorio);

		if (!Debug) {
			if (!blueToothTavaAtivo)
				BluetoothAdapter.getDefaultAdapter().disable();
		}
		return false;
	}


	protected abstract void mostraMensagem(String message, int duration);
	protected abstract void startActivityForResult();

	protected SQLiteDatabase getDB(boolean infoDb) {
		if (infoDb)
			return  GeralDB.getInfoDB();
		else
			return  GeralDB.getDefaultDB();
	}

	/**
	 * Created once per process on first use. It always queries the default database, whatever
	 * infoDb is.
	 */
	protected GenericsDAO<GeralB913LayoutVO> getLayoutDAO() {
		if (geralLayoutVODao == null) {
			geralLayoutVODao = new GenericsDAO<GeralB913LayoutVO>(GeralB913LayoutVO.class) {
				@Override
				public SQLiteDatabase getDb() {
					return GeralDB.getDefaultDB();
				}
			};
		}

		return geralLayoutVODao;
	}


	/**
	 * One placeholder body split on "|": "PADLEFT|42|5|0" gives type PADLEFT with arguments 42, 5
	 * and 0.
	 */
	private class Parametros {
		private String 		mParm;
		private String[] 	mArray;

		public  Parametros(String parm) {
			mParm  = parm;
			mArray = parm.split("\\|");
		}

		public String getParm() {
			return  mParm;
		}
		public String toString() {
			return mParm;
		}
		/**
		 * Matches the first field case-insensitively. An unknown type returns the body without
		 * braces, so "{abc}" becomes "abc". The asterisks appear only for a body such as "{|}",
		 * because String.split drops trailing empty strings.
		 */
		public String getValor() {
			String tipo, result;
			if (mArray.length == 0)
				result = "*******";
			else {
				tipo = mArray[0].trim();

				if (tipo.equalsIgnoreCase("FLOAT"))
					result = getValorFLOAT();
				else if (tipo.equalsIgnoreCase("REPEAT"))
					result = getValorREPEAT();
				else if (tipo.equalsIgnoreCase("PADLEFT"))
					result = getValorPADLEFT();
				else if (tipo.equalsIgnoreCase("PADRIGHT"))
					result = getValorPADRIGHT();
				else if (tipo.equalsIgnoreCase("FILE"))
					result = getValorFILE();
				else
					result = mParm;
			}
			return result.toString();
		}

		/**
		 * Appends CRLF after each line and stops before the first line equal to ucaseEOF, ignoring
		 * case; a null marker reads to the end. On a read error, whatever was read so far is
		 * returned.
		 */
		protected String getRelatorio(String impressaoFilePath, String ucaseEOF) {
			String line;
			String retorno = "";
			DataInputStream fIn = null;

			try {
				fIn = new DataInputStream(new FileInputStream(impressaoFilePath));
				while ((line = fIn.readLine()) != null) {
					if ((ucaseEOF == null) || (ucaseEOF.compareToIgnoreCase(line) != 0)) {
						retorno += line;
						retorno += "\r\n";
					}
					else
						break;
				}
			} catch (IOException e) {
				LogA.E("Erro ao executar ["+impressaoFilePath+"]", e);
				e.printStackTrace();
			} finally {
				if (fIn != null) {
					try {
						fIn.close();
					} catch (IOException eClose) {
						eClose.printStackTrace();
					}
				}
			}

			return retorno;
		}

		/**
		 * Fields are value, width, decimals and an optional fifth field that is passed as
		 * formatFloat's third argument (defaulting to decimals). A width of 0 or less means no
		 * padding.
		 */
		private  String getValorFLOAT() {
			float valor;
			int   intLen, intDec;
			String result;
			valor  = Float.valueOf(mArray[1].trim());
			intLen = Integer.valueOf(mArray[2].trim());
			intDec = Integer.valueOf(mArray[3].trim());
			result =  Utils.formatFloat(valor, intDec, (mArray.length >= 5) ? Integer.valueOf(mArray[4].trim()) : intDec);
			if (intLen > 0)
				result = StringUtils.leftPad(result, intLen);
			return  result;
		}
		private  String getValorREPEAT() {
			String texto;
			int    intLen;
			texto  = mArray[1];
			intLen = Integer.valueOf(mArray[2].trim());
			// The text is repeated untrimmed, so "REPEAT|-|5" gives "-----".
			return  StringUtils.repeat(texto, intLen);
		}
		private  String getValorPADLEFT() {
			String texto;
			int    intLen;
			texto  	 = mArray[1].trim();
			intLen 	 = Integer.valueOf(mArray[2].trim());
			// Pads with the optional fourth field (a space by default), then keeps the rightmost
			// characters: "PADLEFT|42|5|0" gives "00042", and "PADLEFT|123456|4" gives "3456".
			return StringUtils.right(StringUtils.leftPad(texto, intLen, (mArray.length >= 4) ? mArray[3] : " "), intLen);
		}
		private  String getValorPADRIGHT() {
			String texto;
			int    intLen;
			texto  	 = mArray[1].trim();
			intLen 	 = Integer.valueOf(mArray[2].trim());
			// Right-pads, then keeps the leftmost characters, so "PADRIGHT|abcdef|3" gives "abc".
			return StringUtils.left(StringUtils.rightPad(texto, intLen, (mArray.length >= 4) ? mArray[3] : " "), intLen);
		}

		private String getValorFILE() {
			String texto;
			texto  = mArray[1].trim();

			// A missing file expands to an empty string. Otherwise the content up to a ";;" line
			// is inserted and expanded on the next replaceParametros pass.
			File f = new File(Utils.getPastaRaiz(texto));
			if (f.exists()) {
				texto  = getRelatorio(f.getPath(), ";;");
				return texto;
			}
			else
				return "";
		}
	}

}
