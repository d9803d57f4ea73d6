/*
 * Exercises the data layer against an in-memory SQLite database built from the app's creation
 * script. It covers DAO insert, update, read and delete, and script execution with quoting and
 * error collection. It also covers the key/value configuration table, SQL and number conversion
 * helpers, and version reading from a broken APK. criaBanco installs a fresh database as the
 * default for GeralDB before every test, so the DAOs and GeralConfiguracao in each test start from
 * the same empty schema.
 */
package vcom.lib.dados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.brilaren.bplgeral.config.GeralConexoesVO;
import br.com.brilaren.instalador.dados.vo.B906ModulosVO;
import vcom.lib.dados.db.GeralDB;
import vcom.lib.dados.vo.GeralVO;
import vcom.lib.dados.vo.GeralVOCampos;
import vcom.lib.utils.Criptografia;
import vcom.lib.utils.GeralConfiguracao;
import vcom.lib.utils.SQLConvert;
import vcom.lib.utils.TCriptografia;
import vcom.lib.utils.Utils;
import vcom.lib.utils.Variaveis;

@RunWith(RobolectricTestRunner.class)
public class DadosTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    private SQLiteDatabase db;

    @Before
    public void criaBanco() {
        Variaveis.setCtx(RuntimeEnvironment.getApplication());
        // A null path gives a database held only in memory, so nothing carries over between tests.
        db = SQLiteDatabase.create(null);
        GeralDB.setDefaultDB(db, "mem");
        GeralConfiguracao.getConfig().resetConfig();
        // An empty string means the creation script ran with no errors. Failures come back as text
        // instead of being thrown.
        assertEquals("", GeralDB.executaScriptSQL(db, "ScriptBanco_Create.sql", false, ";", false));
    }

    @Test
    public void daoGravaAtualizaApagaELe() {
        GeralConexoesVO conexao = new GeralConexoesVO();
        conexao.setNome("Matriz");
        conexao.setSQLServerHost("10.0.0.1");
        conexao.setSQLServerPort(1433);
        int id = GeralConexoesVO.getConexoesDAO().insert(conexao);
        // The first row in the fresh table gets id 1, which insert returns.
        assertEquals(1, id);
        conexao.setID(id);
        conexao.setSQLServerDatabase("ERP");
        assertTrue(GeralConexoesVO.getConexoesDAO().update(conexao));
        assertEquals("ERP", GeralConexoesVO.getConexoesDAO().getByID(id).getSQLServerDatabase());

        B906ModulosVO modulo = new B906ModulosVO();
        modulo.setID(40);
        modulo.setIDModulo(23040);
        modulo.setNome2("Vendas");
        // For this VO the explicit ID 40 is what insert returns.
        assertEquals(40, B906ModulosVO.getDAO().insert(modulo));
        // The description row is added with raw SQL. The list read below must take the display
        // name and the package name from it, not from Nome2.
        db.execSQL("insert into B906ModulosDesc (IDModulo, Nome, NomeDoPacote) values (23040, 'Força de Vendas', 'br.vendas')");
        List<B906ModulosVO> lista = B906ModulosVO.getDAO().getByWhereList("T.IDModulo=23040", "");
        assertEquals("Força de Vendas", lista.get(0).toString());
        assertEquals("br.vendas", lista.get(0).getNomeDoPacote());
        // Runs the VO's own SQLite SELECT text with no arguments and expects the single module.
        assertEquals(1, B906ModulosVO.getDAO().getRawQueryList(new B906ModulosVO().getSql(GeralVO.TipoSql.SELECT, GeralVO.TipoBanco.SQLITE), null).size());

        assertTrue(GeralConexoesVO.getConexoesDAO().deleteById(id));
        assertNull(GeralConexoesVO.getConexoesDAO().getByID(id));
        // After the delete no row matches, and update reports false.
        assertFalse(GeralConexoesVO.getConexoesDAO().update(conexao));
    }

    @Test
    public void scriptDivididoForaDasAspasComErroRelatado() throws Exception {
        File script = pasta.newFile("script.sql");
        // The script mixes several cases. A separator sits inside quotes ('a;b'), one statement
        // spans two lines, and one statement fails. One value has a doubled quote, and the last
        // statement has no closing separator.
        Files.write(script.toPath(), ("insert into B999Config (Chave, Valor) values ('a;b',\n 'x');\n"
                + "insert into tabela_inexistente values (1);\n"
                + "insert into B999Config (Chave, Valor) values ('c', 'it''s');\n"
                + "insert into B999Config (Chave, Valor) values ('sem_fim', '1')").getBytes(StandardCharsets.UTF_8));
        // Errors are collected, each starting on a new line, and execution goes on. The three
        // later reads show that the statements around the failing one still ran.
        String erros = GeralDB.executaScriptSQL(db, script.getPath(), true, ";", false);
        assertTrue(erros.startsWith("\nSQLException: no such table: tabela_inexistente"));
        assertEquals("x", GeralDB.getValorBancoDefault("select Valor from B999Config where Chave='a;b'", null));
        assertEquals("it's", GeralDB.getValorBancoDefault("select Valor from B999Config where Chave='c'", null));
        assertEquals("1", GeralDB.getValorBancoDefault("select Valor from B999Config where Chave='sem_fim'", null));
        // A missing file comes back as text starting with the exception name, not as a thrown
        // exception.
        assertTrue(GeralDB.executaScriptSQL(db, "nao_existe.sql", false, ";", false).startsWith("FileNotFoundException"));

        // A two-character separator ';;' ends the statement, and the line breaks inside it do not
        // split it.
        Files.write(script.toPath(), "insert into B999Config (Chave, Valor) values ('curta',\n1\n);;\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("", GeralDB.executaScriptSQL(db, script.getPath(), true, ";;", false));
        assertEquals("1", GeralDB.getValorBancoDefault("select Valor from B999Config where Chave='curta'", null));
    }

    @Test
    public void configuracaoIncluiPadraoELeOGravado() {
        // Reading an absent key stores the default and returns it. The next line finds the stored
        // text '3'.
        assertEquals(3, GeralConfiguracao.getConfig().LeConfiguracao("QtdDiasEntrega", 3));
        assertEquals("3", GeralDB.getValorBancoDefault("select Valor from B999Config where Chave='QtdDiasEntrega'", null));
        // Once a value is stored, it wins over the default argument on later reads.
        GeralConfiguracao.getConfig().GravaConfiguracao("QtdDiasEntrega", "8");
        assertEquals(8, GeralConfiguracao.getConfig().LeConfiguracao("QtdDiasEntrega", 3));
        assertTrue(GeralConfiguracao.getConfig().LeConfiguracao("Ativo", true));
        assertEquals("", GeralConfiguracao.getConfig().getImpressaoMacAddress());
        GeralConfiguracao.getConfig().GravaConfiguracao(GeralConfiguracao.ImpressaoMacAddress, "00:11:22:33:44:55 - Impressora");
        // The stored text carries a label after the address, and the getter returns only the
        // address part.
        assertEquals("00:11:22:33:44:55", GeralConfiguracao.getConfig().getImpressaoMacAddress());
        // With no connection configured, getConexao returns a placeholder entry with this name.
        assertEquals("Sem Conexao", GeralConfiguracao.getConfig().getConexao().getNome());
    }

    @Test
    public void regrasDeConversao() {
        // SqlStr wraps the text in quotes and doubles embedded quotes. The two-argument form cuts
        // to the given length first, and null becomes the NULL keyword.
        assertEquals("'d''Ávila'", SQLConvert.SqlStr("d'Ávila"));
        assertEquals("'abc'", SQLConvert.SqlStr("abcdef", 3));
        assertEquals("NULL", SQLConvert.SqlStr((Object) null));
        // SQL floats use a dot and no grouping. formatFloat uses a comma for decimals and a dot
        // for thousands, so 1234.5 gives '1.234,50'.
        assertEquals("1234567.89", SQLConvert.SqlFloat(1234567.89d));
        assertEquals("1", SQLConvert.SqlBool("Sim"));
        assertEquals("0", SQLConvert.SqlBool("Não"));
        assertEquals("NULL", SQLConvert.SqlInt("x"));
        assertEquals(7, SQLConvert.ToIntDef("", 7));
        assertEquals(7, SQLConvert.ToIntDef("x", 7));
        // A decimal comma is not an integer, so '1,5' falls back to -1.
        assertEquals(-1, Utils.StrToIntDef("1,5", -1));
        assertEquals("1.234,50", Utils.formatFloat(1234.5f));
        // A round trip returns the same text with or without a time part, and a leap day is
        // accepted.
        assertEquals("2024-02-29 13:05:00", Utils.calendarToString(Utils.stringToCalendar("2024-02-29 13:05:00")));
        assertEquals("2024-02-29", Utils.calendarToString(Utils.stringToCalendar("2024-02-29")));
        String cifrado = TCriptografia.EnCrypt("senha=1");
        // The cipher text is upper-case hex, and it decrypts back to the input.
        assertTrue(cifrado.matches("[0-9A-F]+"));
        assertEquals("senha=1", TCriptografia.DeCrypt(cifrado));
        assertEquals(GeralDB.getValorBanco(db, "select 1", GeralVOCampos.GeralVOCamposTipos.tInt), 1);
        // One output character per input character: the four-letter word with accents stays four
        // long.
        assertEquals(4, new Criptografia().Cryptografa("Ação").length());
        assertEquals("leia.txt", Utils.getDir("leia.txt"));
    }

    @Test
    public void apkCorrompidoNaoTemVersao() throws Exception {
        File apk = pasta.newFile("corrompido.apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        // Three bytes are not a readable APK, so the helpers return 0 and the empty string instead
        // of throwing.
        assertEquals(0, Utils.getVersionCode(RuntimeEnvironment.getApplication(), apk.getPath()));
        assertEquals("", Utils.getVersionName(RuntimeEnvironment.getApplication(), apk.getPath()));
    }
}
