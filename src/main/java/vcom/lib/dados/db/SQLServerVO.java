/*
 * Lets a value object fill its own fields from the current row of a JDBC ResultSet.
 */
package vcom.lib.dados.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface SQLServerVO {
    void setRegistro(ResultSet rset) throws SQLException;
}
