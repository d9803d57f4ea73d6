/*
 * Renders a stored document layout as a complete HTML page, reading the layout's four text fields
 * differently from the text printer. The header text goes raw inside <head>, detail 1 holds
 * key=value column settings, detail 2 is a SQL query rendered as a table, and the footer is
 * appended raw to the body. TIPOS turns each cell into display text according to the column's type
 * and format settings. A missing layout shows a message and still yields an empty page.
 */
package br.com.brilaren.bplgeral.relatorio;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.time.DateFormatUtils;

import vcom.lib.dados.db.GeralDB;
import vcom.lib.utils.SQLConvert;
import vcom.lib.utils.Utils;

public abstract class GeralImpressaoHtml {
	/**
	 * Column position and name, captured once before any rows are read.
	 */
	private class Campo {
		String	nome;
		int		idx;
	}

	/**
	 * Column N reads coluna-N-titulo (falling back to the SQL column name), coluna-N-tipo and
	 * coluna-N-formato, counting from 1, and its cells get the class linha-N. Only STRING cells
	 * are HTML-encoded; other types, including BOOLEAN checkbox markup, go in raw. The cursor is
	 * closed on every path.
	 */
	private String montaImpressaoCursor(Cursor cursor, Properties documentoHtmlParametros) {
		try {
			List<Campo> 		listaDeCampos = new ArrayList<Campo>();
			String 				scriptTabela 		= "";
			String 				tabelaCabecalho  	= "", tabelaRodape = "";
			String 				tabelaHead, nomeCampo;

			listaDeCampos.clear();
			for (int i=0; i<cursor.getColumnCount(); i++) {
				Campo campo = new Campo();
				campo.idx  = i;
				campo.nome = cursor.getColumnName(i);
				listaDeCampos.add(campo);
			}

			tabelaCabecalho =  tabelaCabecalho + "<table class=\"tabela\">";
			tabelaCabecalho =  tabelaCabecalho + "<thead><tr>";

			for (int i=0; i<listaDeCampos.size(); i++) {
				nomeCampo = documentoHtmlParametros.getProperty("coluna-"+String.valueOf(i+1)+"-titulo", listaDeCampos.get(i).nome);
				tabelaHead = "<th class=\"titulo-"+String.valueOf(i+1)+"\">" + nomeCampo + "</th>";
				tabelaCabecalho =  tabelaCabecalho + tabelaHead;
			}

			tabelaCabecalho =  tabelaCabecalho + "</tr></thead>";
			tabelaCabecalho =  tabelaCabecalho + "<tbody>";

			while (cursor.moveToNext()) {
				scriptTabela += "<tr>";
				for (int i=0; i<listaDeCampos.size(); i++) {
					// Looked up again for every cell; an absent tipo is "", which getTipo maps to
					// STRING.
					int 	tipo   		= TIPOS.getTipo(documentoHtmlParametros.getProperty("coluna-" + String.valueOf(i + 1) + "-tipo", ""));
					String 	mascara 	= documentoHtmlParametros.getProperty("coluna-" + String.valueOf(i + 1) + "-formato", "");
					String 	valor 		= TIPOS.getValor(tipo, mascara, cursor.getString(listaDeCampos.get(i).idx));
					if (tipo == TIPOS.STRING)
						valor = TextUtils.htmlEncode(valor);

					scriptTabela += "<td class=\"linha-"+String.valueOf(i+1)+"\">" + valor + "</td>";
				}
				scriptTabela += "</tr>";
			}

			tabelaRodape = tabelaRodape + "</tbody></table>";

			return tabelaCabecalho + scriptTabela + tabelaRodape;
		} finally {
			cursor.close();
		}
	}

	public  String montaHTML(String documento, boolean infoDb) {
		SQLiteDatabase db;
		GeralB913LayoutVO documentoLayOut;
		String sql_ImpCabecalho;
		String sql_ImpDetalhe1;
		String sql_ImpDetalhe2;
		String sql_ImpRodape;
		String result = "";
		String templateName = "";
		Cursor cursor;

		db = infoDb ? GeralDB.getInfoDB() : GeralDB.getDefaultDB();
		// No [ID] substitution happens here; the detail 2 query runs exactly as stored.
		documentoLayOut = GeralB913LayoutVO.getB913LayoutDAO().getByID("T.Documento=?", new String[]{documento});
	    Properties documentoHtmlParametros = new Properties();
		if (documentoLayOut == null) {
			mostraMensagem("Leiaute não encontrado. [" + documento +"]", Toast.LENGTH_LONG);
		} else {
			sql_ImpCabecalho 		= documentoLayOut.getSql_ImpCabecalho();
			sql_ImpDetalhe1   		= documentoLayOut.getSql_ImpDetalhe1();
			sql_ImpDetalhe2   		= documentoLayOut.getSql_ImpDetalhe2();
			sql_ImpRodape    		= documentoLayOut.getSql_ImpRodape();

			if (sql_ImpCabecalho.trim().length() > 0) {
				templateName = sql_ImpCabecalho;
			}

			// Detalhe1 traz os parametros da tabela, uma linha "chave=valor" por parametro
			if (sql_ImpDetalhe1.trim().length() > 0) {
				// Only lines that split into exactly two parts are kept. "coluna-1-titulo=Nome"
				// sets a title, but a value containing "=" or a line ending at "=" is dropped.
				// Stray CR characters are stripped.
				String[] linhas = sql_ImpDetalhe1.split("\n");
				for (int i=0; i<linhas.length; i++) {
					String[] colunas = linhas[i].split("=");
					if (colunas.length == 2) {
						if (colunas[0].trim().length() > 0)
							documentoHtmlParametros.setProperty(colunas[0].replace("\r", "").trim(), colunas[1].replace("\r", "").trim());
					}
				}
			}

			if (sql_ImpDetalhe2.trim().length() > 0) {
				cursor = db.rawQuery(sql_ImpDetalhe2, null);
				result += "<div class=\"titulo-tabela\"></div>";
				result += montaImpressaoCursor(cursor, documentoHtmlParametros);
			}

			if (sql_ImpRodape.trim().length() > 0) {
				result += sql_ImpRodape;
			}
		}
		String head = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">" + templateName + "<title>"+(documentoLayOut != null ? documentoLayOut.getNome() : "")+"</title></head>";
		String body = "<body>" + result + "</body></html>";

		return  head + body;
	}


	protected abstract void mostraMensagem(String message, int duration);


	static public class TIPOS {
		public static final int STRING    = 1;
		public static final int INTEGER   = 21;
		public static final int CURRENCY  = 22;
		public static final int FLOAT     = 23;
		public static final int BOOLEAN   = 3;
		public static final int DATE      = 41;
		public static final int TIME      = 42;
		public static final int DATETIME  = 43;

		/**
		 * Null, empty and unrecognized names all map to STRING.
		 */
		public static int getTipo(String nome) {
			if (nome == null)
				return STRING;

			if (nome.equalsIgnoreCase("STRING"))
				return STRING;
			if (nome.equalsIgnoreCase("INTEGER"))
				return INTEGER;
			if (nome.equalsIgnoreCase("CURRENCY"))
				return CURRENCY;
			if (nome.equalsIgnoreCase("FLOAT"))
				return FLOAT;
			if (nome.equalsIgnoreCase("BOOLEAN"))
				return BOOLEAN;
			if (nome.equalsIgnoreCase("DATE"))
				return DATE;
			if (nome.equalsIgnoreCase("TIME"))
				return TIME;
			if (nome.equalsIgnoreCase("DATETIME"))
				return DATETIME;

			return TIPOS.STRING;
		}

		/**
		 * Default masks for columns without a formato. The BOOLEAN mask is a "false;true" pair of
		 * checkbox HTML. INTEGER has no mask, so its values pass through unchanged.
		 */
		public static String getFormatacao(int tipo) {
			String result;
			result = "";

			switch (tipo) {
				case DATE: {
					result = "dd/MM/yyyy";
					break;
				}
				case TIME: {
					result = "HH:mm";
					break;
				}
				case DATETIME: {
					result = "dd/MM/yyyy HH:mm";
					break;
				}
				case CURRENCY: {
					result = "R$ #,###,###,###,###,##0.00;-R$ #,###,###,###,###,##0.00";
					break;
				}
				case FLOAT: {
					result = "#,###,###,###,###,##0.00"+";"+"-#,###,###,###,###,##0.00";
					break;
				}
				case INTEGER: {
					result = "";
					break;
				}
				case BOOLEAN: {
					result = "<input type=\"checkbox\" disabled=\"disabled\">;<input type=\"checkbox\" disabled=\"disabled\" checked=\"checked\">";
					break;
				}
				default: {
					result = "";
					break;
				}
			}

			return result;
		}

		/**
		 * A null cell yields "". Numbers go through SQLConvert.ToFloatDef and DecimalFormat, so
		 * FLOAT 1234.5 with the default mask shows 1,234.50 in an English locale. A BOOLEAN mask
		 * that does not split into exactly two parts leaves the raw value.
		 */
		public static String getValor(int tipo, String mascara, String valor) {
			String 			result;
			String[]		mascaraSpli;
			DecimalFormat   decimalFormat;
			Double			d;

			if (valor == null)
				return "";

			result = valor;
			if (mascara.length() == 0)
				mascara = getFormatacao(tipo);

			switch (tipo) {
				case DATE:
				case TIME:
				case DATETIME: {
					if (mascara.length() > 0) {
						// The stored text is parsed by Utils.stringToCalendar before the mask is
						// applied.
						result = DateFormatUtils.format(Utils.stringToCalendar(valor), mascara);
					}
					break;
				}
				case INTEGER:
				case CURRENCY:
				case FLOAT: {
					if (mascara.length() > 0) {
						d = SQLConvert.ToFloatDef(valor);
						decimalFormat = new DecimalFormat(mascara);
						result = decimalFormat.format(d);
					}
					break;
				}
				case BOOLEAN: {
					// Mascara no formato "valorFalso;valorVerdadeiro"
					if (mascara.length() > 0) {
						mascaraSpli = mascara.split(";");
						if (mascaraSpli.length == 2) {
							if (SQLConvert.SqlBool(valor).equals("1"))
								result = mascaraSpli[1];
							else
								result = mascaraSpli[0];
						}
					}
					break;
				}
				default: {
					result = valor;
					break;
				}
			}

			return result;
		}
	}
}
