/*
 * Exercises Zip, which unpacks and packs archives and reports failures through getErro, together
 * with the byte compression in CompressionUtils. The zip helper writes test archives into a
 * temporary folder. The tests cover unpacking into a target folder, refusing an entry that climbs
 * out of it, nested folders, and packing a folder or failing on a missing one. They also cover a
 * compression round trip and a truncated stream, which must fail rather than hang.
 */
package vcom.lib.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vcom.lib.utils.CompressionUtils;

@RunWith(RobolectricTestRunner.class)
public class ZipTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    /**
     * Names ending in / become directory entries with no body, and any other name gets the 8 bytes
     * of conteudo; for example, ("x.zip", "docs/", "docs/a.txt") gives one folder and one file
     * inside it.
     */
    private File zip(String nome, String... entradas) throws Exception {
        // TemporaryFolder.newFile throws if the name is already taken, so each archive in a test
        // needs its own name.
        File arquivo = pasta.newFile(nome);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(arquivo))) {
            for (String entrada : entradas) {
                out.putNextEntry(new ZipEntry(entrada));
                if (!entrada.endsWith("/"))
                    out.write("conteudo".getBytes(StandardCharsets.UTF_8));
            }
        }
        return arquivo;
    }

    @Test
    public void descompactaERecusaEntradaForaDaPasta() throws Exception {
        File destino = pasta.newFolder("destino");
        Zip zip = new Zip();
        assertTrue(zip.descompactar(zip("bom.zip", "leia.txt").getPath(), destino.getPath()));
        assertEquals("conteudo", new String(Files.readAllBytes(new File(destino, "leia.txt").toPath()), StandardCharsets.UTF_8));
        // Only the one file entry is listed as unpacked.
        assertEquals(1, zip.getArquivosDescompactados().size());

        // ../fora.txt resolves to the temporary root, outside destino, so descompactar must return
        // false, name the entry in getErro and write nothing there.
        assertFalse(zip.descompactar(zip("mau.zip", "../fora.txt").getPath(), destino.getPath()));
        assertEquals("Entrada invalida no zip: ../fora.txt", zip.getErro());
        assertFalse(new File(pasta.getRoot(), "fora.txt").exists());
        // A missing archive also gives false rather than an exception.
        assertFalse(zip.descompactar(new File(pasta.getRoot(), "nao_existe.zip").getPath(), destino.getPath()));
    }

    @Test
    public void descompactaPastasEOsArquivosDelas() throws Exception {
        File destino = pasta.newFolder("destino");
        Zip zip = new Zip();
        // Passing getErro as the assertion message shows Zip's own reason if unpacking fails.
        assertTrue(zip.getErro(), zip.descompactar(zip("pastas.zip", "docs/", "docs/a.txt").getPath(), destino.getPath()));
        // The directory entry comes first, so docs exists before docs/a.txt is written into it.
        assertEquals("conteudo", new String(Files.readAllBytes(new File(destino, "docs/a.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void compactaPastaOuFalhaComMensagem() throws Exception {
        File origem = pasta.newFolder("origem");
        Files.write(new File(origem, "a.txt").toPath(), "conteudo".getBytes(StandardCharsets.UTF_8));
        Zip zip = new Zip();
        assertTrue(zip.compactar(origem.getPath(), new File(pasta.getRoot(), "origem.zip").getPath()));
        // A missing source folder is reported through the return value and getErro, not through an
        // exception.
        assertFalse(zip.compactar(new File(pasta.getRoot(), "nao_existe").getPath(), new File(pasta.getRoot(), "vazio.zip").getPath()));
        assertTrue(zip.getErro().startsWith("Diretorio nao encontrado"));
    }

    @Test
    public void compressaoTruncadaFalhaSemTravar() throws Exception {
        byte[] comprimido = CompressionUtils.compress("texto que sera cortado no meio do caminho".getBytes(StandardCharsets.UTF_8));
        // Half the compressed bytes leave the stream incomplete; decompress runs on its own thread
        // so that, if it never returned, the bounded get below would time out instead of blocking
        // the run.
        FutureTask<byte[]> tarefa = new FutureTask<>(() -> CompressionUtils.decompress(Arrays.copyOf(comprimido, comprimido.length / 2)));
        Thread thread = new Thread(tarefa);
        thread.setDaemon(true); // a hung decompression must not keep the test run alive
        thread.start();
        // get wraps whatever decompress threw in ExecutionException, and its cause must be
        // DataFormatException; a TimeoutException after 10 seconds would fail assertThrows.
        ExecutionException erro = assertThrows(ExecutionException.class, () -> tarefa.get(10, TimeUnit.SECONDS));
        assertTrue(erro.getCause() instanceof DataFormatException);
    }

    @Test
    public void compressaoIdaEVolta() throws Exception {
        byte[] original = "repetido repetido repetido repetido".getBytes(StandardCharsets.UTF_8);
        byte[] comprimido = CompressionUtils.compress(original);
        // Repeated text must come out shorter once compressed.
        assertTrue(comprimido.length < original.length);
        assertArrayEquals(original, CompressionUtils.decompress(comprimido));
        // The byte-array and InputStream overloads must both give back the original bytes.
        assertArrayEquals(original, CompressionUtils.decompress(new ByteArrayInputStream(comprimido)));
        // Empty input survives the round trip as an empty array.
        assertArrayEquals(new byte[0], CompressionUtils.decompress(CompressionUtils.compress(new byte[0])));
    }
}
