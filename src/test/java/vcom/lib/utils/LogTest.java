/*
 * Checks the two loggers through their static fields: LogA appends entries to the file named by
 * its FILE field, and LogB inserts rows into B999LogErro in the default database. For each logger,
 * deleteLogIfSize(1) is expected to clear the log only once it has grown past a size. The LogA
 * test points FILE into a temporary folder. The LogB test first builds an in-memory SQLite
 * database from ScriptBanco_Create.sql and registers it as the default.
 */
package vcom.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vcom.lib.dados.db.GeralDB;
import vcom.lib.dados.vo.GeralVOCampos;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @Test
    public void logEmArquivoApagadoPassandoDoTamanho() throws Exception {
        // FILE and TAG are static, so setting them here changes where and how every later LogA
        // call in this run writes.
        LogA.FILE = new File(pasta.getRoot(), "app.txt").getPath();
        LogA.TAG = "teste";
        LogA.E("falhou", "pilha");
        String texto = new String(Files.readAllBytes(new File(LogA.FILE).toPath()), StandardCharsets.UTF_8);
        assertTrue(texto.startsWith("teste - ERROR - "));
        // An entry reads TAG - ERROR - then a middle part, then the message, then -TRACE: and the
        // trace on its own line; the middle part is not pinned down, so only the head and tail are
        // asserted.
        assertTrue(texto.endsWith(" - falhou\n-TRACE: pilha\n"));
        LogA.E("sem rede", new IOException("recusada"));
        texto = new String(Files.readAllBytes(new File(LogA.FILE).toPath()), StandardCharsets.UTF_8);
        // With an exception, the trace text starts with its message, then the stack in brackets,
        // whose first element names this test method.
        assertTrue(texto.contains("-TRACE: recusada: [vcom.lib.utils.LogTest.logEmArquivoApagadoPassandoDoTamanho("));

        // Two short entries are well under the limit for 1, so the file must survive.
        LogA.deleteLogIfSize(1);
        assertTrue(new File(LogA.FILE).exists());
        try (RandomAccessFile arquivo = new RandomAccessFile(LogA.FILE, "rw")) {
            // One byte past 1 MiB (1048577 bytes) is enough for deleteLogIfSize(1) to remove the
            // file.
            arquivo.setLength(1024 * 1024 + 1);
        }
        LogA.deleteLogIfSize(1);
        assertFalse(new File(LogA.FILE).exists());
    }

    @Test
    public void logEmTabelaEsvaziadoPassandoDaContagem() {
        Variaveis.setCtx(RuntimeEnvironment.getApplication());
        // A null path gives an in-memory SQLite database, so every run starts with no tables.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        GeralDB.setDefaultDB(db, "mem");
        // The script creates B999LogErro before LogB writes; the test takes an empty return as a
        // run with no errors.
        assertEquals("", GeralDB.executaScriptSQL(db, "ScriptBanco_Create.sql", false, ";", false));
        LogB.TAG = "teste";
        LogB.W("aviso", "detalhe");
        // A warning is stored with Tipo 5, its message in Mensagem and its second argument in
        // Trace.
        assertEquals("aviso", GeralDB.getValorBancoDefault("select Mensagem from B999LogErro where Tipo=5 and Tag='teste' and Trace='detalhe'", null));

        // 998 info rows plus the warning make 999 rows, which deleteLogIfSize(1) leaves alone; the
        // thousandth row tips it over and the table is emptied.
        for (int i = 1; i < 999; i++)
            LogB.I("linha " + i);
        LogB.deleteLogIfSize(1);
        assertEquals(999, GeralDB.getValorBancoDefault("select count(*) from B999LogErro", GeralVOCampos.GeralVOCamposTipos.tInt));
        LogB.I("milésima");
        LogB.deleteLogIfSize(1);
        assertEquals(0, GeralDB.getValorBancoDefault("select count(*) from B999LogErro", GeralVOCampos.GeralVOCamposTipos.tInt));
        LogB.E("sem rede", new IOException("recusada"));
        assertEquals(1, GeralDB.getValorBancoDefault("select count(*) from B999LogErro where Trace like 'recusada: [vcom.lib.utils.LogTest.logEmTabela%'", GeralVOCampos.GeralVOCamposTipos.tInt));
    }
}
