/*
 * Maps one row of the module table, left-joined with its description table, onto an object,
 * reading from an SQLite Cursor by column position or from a JDBC ResultSet by column name, and
 * back to ContentValues for writes. It also asks the Android package manager for the installed
 * version and icon of the app named by the package field. Each getDAO call after the first returns
 * the same DAO, which works on the library's default database.
 */
package br.com.brilaren.instalador.dados.vo;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import br.com.brilaren.instalador.db.GenericsDAO;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import vcom.lib.dados.db.GeralDB;
import vcom.lib.dados.db.SQLServerVO;
import vcom.lib.dados.vo.GeralVO;
import vcom.lib.dados.vo.GeralVOCampos;
import vcom.lib.dados.vo.GeralVOCampos.GeralVOCamposTipos;
import vcom.lib.utils.Variaveis;

public class B906ModulosVO extends GeralVO implements SQLServerVO {

    public static final String TABLE_NAME = "B906Modulos";
    public static final String TABLE_ALIAS = "T";
    /**
     * The left outer join keeps modules that have no description row; their D columns come back
     * null, which is why toString falls back to Nome2.
     */
    public static final String TABLE_FROM = " B906Modulos T left outer join  B906ModulosDesc D on T.IDModulo = D.IDModulo";
    public static final String TABLE_KEY = "ID";
    public static final Boolean IS_AUTO_INC = false;
    /**
     * The array order fixes the select positions: position 0 is the key aliased as _id, then 1 to
     * 7 are ID, IDModulo, D.Nome, T.Nome aliased Nome2, NomeDoPacote, NomeDoApp and Versao,
     * matching the mIndice_ fields, so reordering it breaks setRegistro(Cursor).
     */
    public static final GeralVOCampos[] COLUMNS = new GeralVOCampos[]{ new GeralVOCampos(TABLE_ALIAS,TABLE_KEY,"_id",GeralVOCamposTipos.t_id),
            new GeralVOCampos(TABLE_ALIAS,"ID","",GeralVOCamposTipos.tInt),
            new GeralVOCampos(TABLE_ALIAS,"IDModulo","",GeralVOCamposTipos.tInt),
            new GeralVOCampos("D","Nome","",GeralVOCamposTipos.tVarChar),
            new GeralVOCampos(TABLE_ALIAS,"Nome","Nome2",GeralVOCamposTipos.tVarChar),
            new GeralVOCampos("D","NomeDoPacote","",GeralVOCamposTipos.tVarChar),
            new GeralVOCampos("D","NomeDoApp","",GeralVOCamposTipos.tVarChar),
            new GeralVOCampos(TABLE_ALIAS,"Versao","",GeralVOCamposTipos.tInt)};

    /**
     * Created on the first getDAO call and then returned to every later caller.
     */
    private static GenericsDAO<B906ModulosVO> b906ModulosVODao = null;

    private int ID;
    private int IDModulo;
    private String Nome;
    private String Nome2;
    private String NomeDoPacote;
    private String NomeDoApp;
    private int Versao;

    /**
     * Cursor positions read by setRegistro(Cursor); they start at 1 because position 0 holds the
     * _id column.
     */
    private static int mIndice_ID = 1;
    private static int mIndice_IDModulo = 2;
    private static int mIndice_Nome = 3;
    private static int mIndice_Nome2 = 4;
    private static int mIndice_NomeDoPacote = 5;
    private static int mIndice_NomeDoApp = 6;
    private static int mIndice_Versao = 7;

    public B906ModulosVO() {
        super();
    }

    public B906ModulosVO(Cursor registro) {
        this();

        setRegistro(registro);
    }

    @Override
    public String getTableKey() {
        return TABLE_KEY;
    }

    @Override
    public String getTableAlias() {
        return TABLE_ALIAS;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getTableFrom() {
        return TABLE_FROM;
    }

    @Override
    public String toString() {
        String retorno;

        // The description-table name wins only when it is non-null and non-empty; otherwise the
        // module table's name is returned, which is "" when it is null too.
        if (!getNomeIsNull() && getNome().length()!=0){
            retorno = getNome();
        } else {
            retorno = getNome2();
        }
        return retorno;
    }

    @Override
    public GeralVOCampos[] getColumns() {
        return COLUMNS;
    }

    @Override
    public Integer getKeyValue() {
        // ID is boxed to Integer, so the key is never null even before setRegistro runs.
        return ID;
    }

    @Override
    public boolean isAutoInc() {
        return IS_AUTO_INC;
    }

    public static GenericsDAO<B906ModulosVO> getDAO() {
        if (b906ModulosVODao == null) {
            // The anonymous subclass overrides getDb to use the library's default database instead
            // of the DB.getDb connection the package's GenericsDAO would use.
            b906ModulosVODao = new GenericsDAO<B906ModulosVO>(B906ModulosVO.class) {
                @Override
                public SQLiteDatabase getDb() {
                    return GeralDB.getDefaultDB();
                }
            };
        }
        return b906ModulosVODao;
    }

    @Override
    public void afterSetRegistro(Cursor registro) {}

    @Override
    public boolean setValor(Field campo, Cursor registro, int tipo) throws IllegalArgumentException, IllegalAccessException {
        return false;
    }

    @Override
    public boolean setValorZerado(Field campo) throws IllegalArgumentException, IllegalAccessException {
        return false;
    }

    @Override
    public void onErroSetRegistro(Exception e) {

    }

    public int getID() { return ID; }

    public void setID(int _ID) { ID = _ID; }

    public Integer getID2() { return ID; }

    public int getIDModulo() { return IDModulo; }

    public void setIDModulo(int _IDModulo) { IDModulo = _IDModulo; }

    public Integer getIDModulo2() { return IDModulo; }

    /**
     * String getters turn null into "", so callers must use the matching IsNull method to tell a
     * null column from an empty one.
     */
    public String getNome() { return Nome!=null?Nome:""; }

    public void setNome(String _Nome) { Nome = _Nome; }

    public boolean getNomeIsNull() { return Nome==null; }

    public String getNome2() { return Nome2!=null?Nome2:""; }

    public void setNome2(String _Nome2) { Nome2 = _Nome2; }

    public boolean getNome2IsNull() { return Nome2==null; }

    public String getNomeDoPacote() { return NomeDoPacote!=null?NomeDoPacote:""; }

    public void setNomeDoPacote(String _NomeDoPacote) { NomeDoPacote = _NomeDoPacote; }

    public boolean getNomeDoPacoteIsNull() { return NomeDoPacote==null; }

    public String getNomeDoApp() { return NomeDoApp!=null?NomeDoApp:""; }

    public void setNomeDoApp(String _NomeDoApp) { NomeDoApp = _NomeDoApp; }

    public boolean getNomeDoAppIsNull() { return NomeDoApp==null; }

    public int getVersao() { return Versao; }

    public void setVersao(int _Versao) { Versao = _Versao; }

    public Integer getVersao2() { return Versao; }

    //region Métodos de Parse (mapear os dados do banco de dados para o objeto)
    @Override
    public void setRegistro(Cursor registro) {
        // Reads by fixed position, so the cursor must come from a select built in COLUMNS order.
        setID(registro.getInt(mIndice_ID));
        setIDModulo(registro.getInt(mIndice_IDModulo));
        setNome(registro.getString(mIndice_Nome));
        setNome2(registro.getString(mIndice_Nome2));
        setNomeDoPacote(registro.getString(mIndice_NomeDoPacote));
        setNomeDoApp(registro.getString(mIndice_NomeDoApp));
        setVersao(registro.getInt(mIndice_Versao));
    }

    @Override
    public void setRegistro(ResultSet registro) throws SQLException {
        // Reads by name, so the result set must expose D.Nome as Nome and T.Nome under the alias
        // Nome2.
        setID(registro.getInt("ID"));
        setIDModulo(registro.getInt("IDModulo"));
        setNome(registro.getString("Nome"));
        setNome2(registro.getString("Nome2"));
        setNomeDoPacote(registro.getString("NomeDoPacote"));
        setNomeDoApp(registro.getString("NomeDoApp"));
        setVersao(registro.getInt("Versao"));
    }

    @Override
    public ContentValues getContentValues(){
        // Only module-table columns are written; the table's Nome column receives the Nome2 value
        // and the description columns are left out.
        ContentValues cv = new ContentValues();
        cv.put("ID",ID);
        cv.put("IDModulo",IDModulo);
        // When Nome2 is null the key is omitted, so an update leaves the stored name unchanged
        // instead of writing null.
        if (Nome2!=null) cv.put("Nome",Nome2);
        cv.put("Versao",Versao);
        return cv;
    }

    public B906ModulosVO clone(){
        B906ModulosVO clone = new B906ModulosVO();
        // The copy is filled through assign, so it inherits assign's null-to-empty behaviour.
        clone.assign(this);
        return clone;
    }

    public boolean assign(GeralVO object){

        // Any other GeralVO type leaves this object unchanged and returns false.
        if (object instanceof B906ModulosVO){
            B906ModulosVO origem = (B906ModulosVO)object;

            this.setID(origem.getID());
            this.setIDModulo(origem.getIDModulo());
            // Copying goes through the getters, so a null string in the source becomes "" here and
            // its IsNull check then reports false.
            this.setNome(origem.getNome());
            this.setNome2(origem.getNome2());
            this.setNomeDoPacote(origem.getNomeDoPacote());
            this.setNomeDoApp(origem.getNomeDoApp());
            this.setVersao(origem.getVersao());

            return true;
        }

        return false;
    }

    public List<Object> getListaValores(){
        List<Object> lista = new ArrayList<>();

        // The key value comes first, and since the key is ID, ID appears twice in the list.
        lista.add(getKeyValue());

        lista.add(getID());
        lista.add(getIDModulo());
        lista.add(getNome());
        lista.add(getNome2());
        lista.add(getNomeDoPacote());
        lista.add(getNomeDoApp());
        lista.add(getVersao());

        return lista;
    }
    //endregion

    public int getVersaoInstalada() {
        // Stays 0 when the package is not found, which the module list shows as "-".
        int versao = 0;

        try {
            PackageManager pkgManager = Variaveis.getCtx().getPackageManager();
            PackageInfo pkgInfo = pkgManager.getPackageInfo(getNomeDoPacote(), 0);
            versao = pkgInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versao;
    }

    public Drawable getAppIcone() {
        // Stays null when the package is not found.
        Drawable icone = null;

        try {
            PackageManager pkgManager = Variaveis.getCtx().getPackageManager();
            icone = pkgManager.getApplicationIcon(getNomeDoPacote());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icone;
    }

}
