/*
 * Narrows the library's generic DAO so every instance works on this app's shared connection from
 * DB.getDb.
 */
package br.com.brilaren.instalador.db;

import android.database.sqlite.SQLiteDatabase;

public class GenericsDAO<T> extends vcom.lib.dados.dao.GenericsDAO<T> {

    public GenericsDAO(Class<T> listClass) {
        super(listClass);
    }

    @Override
    public SQLiteDatabase getDb() {
        return DB.getDb();
    }

}
