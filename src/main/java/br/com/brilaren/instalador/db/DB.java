/*
 * Defines the app's SQLite database file and its schema lifecycle: creation runs two bundled SQL
 * scripts in order, and an upgrade runs one numbered script per version step. A single writable
 * connection is held in a static field, opened on first use by getDb and dropped by disconnect.
 */
package br.com.brilaren.instalador.db;

import android.database.sqlite.SQLiteDatabase;

import vcom.lib.dados.db.GeralDB;
import vcom.lib.utils.LogA;
import vcom.lib.utils.Variaveis;

public class DB extends GeralDB {
    /**
     * Raising this number makes the helper call onUpgrade with the stored version, and a
     * ScriptAtualizaBanco_v script must exist for every number in the new range.
     */
    private static final int version = 2;
    private static final String dbName = "Mobile.db";

    private static SQLiteDatabase dbSqlite = null;

    public DB() {
        super(Variaveis.getCtx(), dbName, version);
    }

    @Override
    protected SQLiteDatabase _getDbSqlite() {
        return getDb();
    }

    /**
     * Shared writable connection that is opened lazily and reopened after disconnect.
     */
    public static SQLiteDatabase getDb() {
        if (dbSqlite == null) {
            dbSqlite = new DB().getWritableDatabase();
        }
        return dbSqlite;
    }

    public static void disconnect() {
        if (dbSqlite != null && dbSqlite.isOpen())
            dbSqlite.close();
        // Cleared even when the connection was already closed, so the next getDb always opens a
        // fresh one.
        dbSqlite = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogA.I("Criando banco de dados");
        // The schema script runs before the data script, and both run on the connection being
        // created.
        executaScriptSQL(db, "ScriptBanco_Create.sql", false, ";", false);
        executaScriptSQL(db, "ScriptBanco_CreateDados.sql", false, ";", false);
        LogA.I("Banco de dados criado");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogA.I("Atualizando banco de dados: oldVersion=" + String.valueOf(oldVersion) + " - newVersion=" + String.valueOf(newVersion));
        //oldVersion não executa o script;
        for (int i=oldVersion+1;i<newVersion+1;i++){
            LogA.I("Executando script: [" + "ScriptAtualizaBanco_v" + String.valueOf(i) + ".sql" +"]");
            executaScriptSQL(db, "ScriptAtualizaBanco_v" + String.valueOf(i) + ".sql", false, ";", false);
            LogA.I("Script Executado: [" + "ScriptAtualizaBanco_v" + String.valueOf(i) + ".sql" +"]");
        }
        LogA.I("Banco de dados atualizado: oldVersion=" + String.valueOf(oldVersion) + " - newVersion=" + String.valueOf(newVersion));
    }

    public static String getDbName(){
        return dbName;
    }

}
