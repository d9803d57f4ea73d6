/*
 * Holds one row of the B999LogErro error log. It fills itself from an Android Cursor by fixed
 * positions, gives back ContentValues without the ID for writes, and copies itself through assign.
 * The date is kept as text and converted to and from Calendar through Utils on each access.
 */
package vcom.lib.dados.vo;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import vcom.lib.dados.vo.GeralVOCampos.GeralVOCamposTipos;
import vcom.lib.utils.SQLConvert;
import vcom.lib.utils.Utils;

public class LogErroVO extends GeralVO {
	
	public static final String TABLE_NAME	  			= "B999LogErro";
	public static final String TABLE_KEY				= "ID";
	public static final String TABLE_FROM				= " " + TABLE_NAME + " T";
	public static final String TABLE_ALIAS   			= "T";
	public static final Boolean IS_AUTO_INC   			= true;
	/**
	 * Position 0 is the key selected as "_id", the column name Android cursor adapters expect. ID
	 * is selected again at position 1, which the mIndice_ numbers below rely on.
	 */
	public static final GeralVOCampos[] COLUMNS   		= {
															new GeralVOCampos(TABLE_ALIAS, TABLE_KEY						, "_id"			, GeralVOCamposTipos.t_id)
															,new GeralVOCampos(TABLE_ALIAS, "ID"							, ""				, GeralVOCamposTipos.tInt)
															,new GeralVOCampos(TABLE_ALIAS, "Tipo"							, ""				, GeralVOCamposTipos.tInt)
															,new GeralVOCampos(TABLE_ALIAS, "DataSistema"					, ""				, GeralVOCamposTipos.tDateTime)
															,new GeralVOCampos(TABLE_ALIAS, "Tag"							, ""				, GeralVOCamposTipos.tVarChar)
															,new GeralVOCampos(TABLE_ALIAS, "Mensagem"						, ""				, GeralVOCamposTipos.tVarChar)
															,new GeralVOCampos(TABLE_ALIAS, "Trace"							, ""				, GeralVOCamposTipos.tVarChar)
															};

	private int ID;
	private int Tipo;
	private String DataSistema;
	private String Tag;
	private String Mensagem;
	private String Trace;

	/**
	 * Cursor positions in COLUMNS order; reordering COLUMNS means changing these too.
	 */
	private static int mIndice_ID = 1;
	private static int mIndice_Tipo = 2;
	private static int mIndice_DataSistema = 3;
	private static int mIndice_Tag = 4;
	private static int mIndice_Mensagem = 5;
	private static int mIndice_Trace = 6;

	public LogErroVO() {
		super();
	}

	/**
	 * The cursor must already be on a row, since the fields are read from its current position.
	 */
	public LogErroVO(Cursor cursor) {
		setRegistro(cursor);
	}

	// Getters e Setters
	public int getID() {
		return ID;
	}
	public void setID(int id) {
		this.ID = id;
	}
	public Integer getID2() {
		return ID;
	}
	public int getTipo() {
		return Tipo;
	}
	public void setTipo(int tipo) {
		this.Tipo = tipo;
	}
	public Integer getTipo2() {
		return Tipo;
	}
	public Calendar getDataSistema() {
		return Utils.stringToCalendar(DataSistema);
	}
	public String getDataSistema2() {
		return DataSistema;
	}
	public void setDataSistema(Calendar dataSistema) {
		this.DataSistema = Utils.dateTimeToString(dataSistema);
	}
	public void setDataSistema(String dataSistema) {
		this.DataSistema = dataSistema;
	}
	public String getTag() {
		// A null Tag reads as "", so getTagIsNull is the only way to tell null from empty.
		// Mensagem and Trace work the same way.
		return Tag != null ? Tag : "";
	}
	public void setTag(String tag) {
		this.Tag = tag;
	}
	public boolean getTagIsNull() {
		return Tag == null;
	}
	public String getMensagem() {
		return Mensagem != null ? Mensagem : "";
	}
	public void setMensagem(String mensagem) {
		this.Mensagem = mensagem;
	}
	public boolean getMensagemIsNull() {
		return Mensagem == null;
	}
	public String getTrace() {
		return Trace != null ? Trace : "";
	}
	public void setTrace(String trace) {
		this.Trace = trace;
	}
	public boolean getTraceIsNull() {
		return Trace == null;
	}

	@Override
	public void setRegistro(Cursor cursor) {
		// Reads by position, not by column name, so the query must follow COLUMNS order, as getSql
		// builds it.
		setID(cursor.getInt(mIndice_ID));
		setTipo( cursor.getInt(mIndice_Tipo) );
		setDataSistema( cursor.getString(mIndice_DataSistema) );
		setTag( cursor.getString(mIndice_Tag) );
		setMensagem( cursor.getString(mIndice_Mensagem) );
		setTrace( cursor.getString(mIndice_Trace) );
	}

    @Override
    public boolean setValor(Field field, Cursor cursor, int indice) throws IllegalArgumentException, IllegalAccessException {
    	return false;
    }

    /**
     * Returning false leaves limpaObjeto to its defaults, so the int fields become 0 and the
     * String fields become an empty string.
     */
    @Override
    public boolean  setValorZerado(Field field) throws IllegalArgumentException, IllegalAccessException {
    	return false;
    }

	
	@Override
	public void afterSetRegistro(Cursor cursor) {
	}

	@Override
	public void onErroSetRegistro(Exception err) {
	}

	@Override
	public ContentValues getContentValues() {
		// ID is never put, matching IS_AUTO_INC. Tipo is always put, and the text fields only when
		// non-null, so a null leaves the column out of the write instead of setting it.
		ContentValues content = new ContentValues();
		content.put("Tipo" , Tipo);
		// The stored text is parsed to a Calendar and formatted again by SQLConvert, not copied as
		// is.
		if (DataSistema != null)
		content.put("DataSistema" , SQLConvert.SqlDateTime( getDataSistema(), false ));
		if (Tag != null)
		content.put("Tag" , Tag);
		if (Mensagem != null)
		content.put("Mensagem" , Mensagem);
		if (Trace != null)
		content.put("Trace" , Trace);
		return content;
	}

    @Override
    public LogErroVO clone() {
    	// Builds the copy through assign rather than Object.clone.
    	LogErroVO retorno = new LogErroVO();

    	retorno.assign( this );

    	return retorno;
    }

    @Override
    public boolean assign(GeralVO source) {
        if ( source instanceof LogErroVO )
        {
        	LogErroVO tsource = (LogErroVO) source;

        	// Copies through the getters, so a null Tag, Mensagem or Trace becomes "" in the copy,
        	// and the date round-trips through Calendar.
        	setID( tsource.getID() );
			setTipo( tsource.getTipo() );
			setDataSistema( tsource.getDataSistema() );
			setTag( tsource.getTag() );
			setMensagem( tsource.getMensagem() );
			setTrace( tsource.getTrace() );

            return true;
        }

        // Any other type leaves this object unchanged.
        return false;
    }

    @Override
    public List<Object> getListaValores() {
    	List<Object> ret = new ArrayList<Object>();

		// Seven values in COLUMNS order, with the key twice as in COLUMNS. The date is a Calendar,
		// and null texts appear as "".
		ret.add( getKeyValue() );
		ret.add( getID() );
		ret.add( getTipo() );
		ret.add( getDataSistema() );
		ret.add( getTag() );
		ret.add( getMensagem() );
		ret.add( getTrace() );

    	return ret;
    }

    
    
    @Override
	public Integer getKeyValue() {
		// ID is an int, so the key is never null, and equals and hashCode never see a null here.
		return ID;
	}
    
	public String getTableName() {
		return TABLE_NAME;
	}

	public String getTableKey() {
		return TABLE_KEY;
	}

	public String getTableFrom() {
		return TABLE_FROM;
	}

	public String getTableAlias() {
		return TABLE_ALIAS;
	}
    
	public GeralVOCampos[] getColumns() {
		return COLUMNS;
	}
    
	public boolean isAutoInc() {
		return IS_AUTO_INC;
	}
    
    @Override
    public String toString() {
    	return String.valueOf( getID() );
    }

    /**
     * Sets every field except ID.
     */
    public void setRegistro( int tipo, Calendar dataSistema, String tag, String mensagem, String trace ) {
    	setTipo( tipo );
    	setDataSistema( dataSistema );
    	setTag( tag );
    	setMensagem( mensagem );
    	setTrace( trace );
    }
}
