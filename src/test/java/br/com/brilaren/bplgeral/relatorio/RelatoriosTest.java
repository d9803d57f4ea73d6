/*
 * Covers the report list and the report viewer, using layouts seeded into B913Layout and a small
 * Itens table. The text report R01 builds its lines from SQL that emits formatting tags such as
 * PADLEFT, PADRIGHT, FLOAT, REPEAT and FILE. It is checked on screen, printed to a file, printed
 * over a Bluetooth socket and shared. R02 is a restricted HTML report whose header, column
 * settings, query and footer come from the layout columns. The tests also check the currency and
 * time formats in HTML.
 */
package br.com.brilaren.bplgeral.relatorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import br.com.brilaren.bplgeral.TelaTestBase;
import br.com.brilaren.instalador.R;
import vcom.lib.dialogs.DialogContraSenha;
import vcom.lib.dialogs.DialogGeral;
import vcom.lib.utils.GeralConfiguracao;
import vcom.lib.utils.TCriptografia;
import vcom.lib.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class RelatoriosTest extends TelaTestBase {

    public static class Relatorios extends GeralActivityRelatorios {
    }

    /**
     * Expected R01 output: lines end in CRLF. "Cafe" is padded with dots to 10 characters, and
     * 12.5 becomes "     12,50", ten characters wide with two decimals and a comma. The dashes are
     * 20 long. The footer file contributes its text only up to the ";;" line.
     */
    private static final String TEXTO = "VENDAS\r\nCafe......     12,50\r\nPao.......      3,00\r\n--------------------\r\nObrigado\r\n\r\n";

    @Before
    public void criaLeiautes() throws Exception {
        new File(Utils.getPastaRaiz()).mkdirs();
        // The footer file's ";;" line marks where the included text ends, so "fora do texto" must
        // not appear in the report.
        Files.write(new File(Utils.getPastaRaiz("rodape.txt")).toPath(), "Obrigado\n;;\nfora do texto\n".getBytes(StandardCharsets.UTF_8));
        db.execSQL("create table B913Layout (ID integer primary key autoincrement, Documento varchar(10), Nome varchar(50), Restrito varchar(1),"
                + " BancoInfo varchar(1), FormatoHTML varchar(1), Sql_ImpCabecalho text, Sql_ImpDetalhe1 text, Sql_ImpDetalhe2 text, Sql_ImpRodape text)");
        db.execSQL("create table Itens (Nome varchar(20), Valor float)");
        db.execSQL("insert into Itens values ('Cafe', 12.5), ('Pao', 3)");
        // R01 is a plain-text report. Its detail query sorts by Valor descending, so Cafe (12.5)
        // comes before Pao (3), and its footer joins the dash line with the FILE tag.
        db.execSQL("insert into B913Layout (Documento, Nome, Restrito, BancoInfo, FormatoHTML, Sql_ImpCabecalho, Sql_ImpDetalhe1, Sql_ImpDetalhe2, Sql_ImpRodape) values"
                + " ('R01', 'Vendas', '0', '0', '0', 'select ''{PADLEFT|VENDAS|6}'' as Linha',"
                + " 'select ''{PADRIGHT|'' || Nome || ''|10|.}{FLOAT|'' || Valor || ''|10|2}'' as Linha from Itens order by Valor desc', '',"
                + " 'select ''{REPEAT|-|20}'' as Linha union all select ''{FILE|rodape.txt}''')");
        // R02 is restricted and in HTML form. In this layout the header column holds CSS, the
        // first detail column holds per-column settings, the second holds the query and the footer
        // holds trailing HTML.
        db.execSQL("insert into B913Layout (Documento, Nome, Restrito, BancoInfo, FormatoHTML, Sql_ImpCabecalho, Sql_ImpDetalhe1, Sql_ImpDetalhe2, Sql_ImpRodape) values"
                + " ('R02', 'Itens', '1', '0', '1', '<style>td{}</style>', 'coluna-1-titulo=Produto\ncoluna-2-tipo=CURRENCY',"
                + " 'select Nome, Valor from Itens order by Nome', '<p>fim</p>')");
        // P01 has no SQL at all and is not among the reports the list shows.
        db.execSQL("insert into B913Layout (Documento, Nome, Restrito, BancoInfo, FormatoHTML) values ('P01', 'Pedido', '0', '0', '0')");
        // Only the three counter-password dialog resources are set; the other resource slots stay
        // 0.
        DialogGeral.resources.carregaResources(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                R.layout.dialog_contra_senha, R.id.dialog_contra_senha_txtSenha, R.id.dialog_contra_senha_edContraSenha);
    }

    @Test
    public void listaRelatoriosEPdfsEPedeContraSenhaDoRestrito() throws Exception {
        Files.write(new File(Utils.getPastaRaiz("manual.pdf")).toPath(), new byte[]{1});
        Relatorios activity = Robolectric.buildActivity(Relatorios.class).setup().get();
        ListView lista = (ListView) view(activity, "bplgeral_activity_relatorios_listView");
        // The two listed reports come first, then the PDF from the app folder, named without its
        // extension.
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals("Itens", ((GeralB913LayoutVO) lista.getAdapter().getItem(0)).getNome());
        assertEquals("Vendas", ((GeralB913LayoutVO) lista.getAdapter().getItem(1)).getNome());
        assertEquals("manual", ((GeralB913LayoutVO) lista.getAdapter().getItem(2)).getNome());

        shadowOf(lista).performItemClick(1);
        Intent aberto = shadowOf(activity).getNextStartedActivity();
        assertEquals("R01", aberto.getStringExtra("documento"));

        shadowOf(lista).performItemClick(0);
        DialogContraSenha contraSenha = dialogo(activity, "DialogContraSenha");
        // A wrong answer shows an error toast and opens nothing.
        responde(contraSenha, "errada");
        assertEquals("Contra senha errada. Verifique e tente novamente.", ShadowToast.getTextOfLatestToast());
        shadowOf(lista).performItemClick(0);
        contraSenha = dialogo(activity, "DialogContraSenha");
        String codigo = ((TextView) contraSenha.getDialog().findViewById(R.id.dialog_contra_senha_txtSenha)).getText().toString();
        ((EditText) contraSenha.getDialog().findViewById(R.id.dialog_contra_senha_edContraSenha)).setText(TCriptografia.Cryptografa_Chave_http(codigo, "1234567890"));
        responde(contraSenha, null);
        aberto = shadowOf(activity).getNextStartedActivity();
        assertEquals("R02", aberto.getStringExtra("documento"));
        // The restricted report opens with formatoHTML set, taken from its layout.
        assertTrue(aberto.getBooleanExtra("formatoHTML", false));
    }

    @Test
    public void listaSemAPastaDoAppMostraOsDoBanco() {
        // The file is deleted first because File.delete removes a directory only when it is empty.
        new File(Utils.getPastaRaiz("rodape.txt")).delete();
        new File(Utils.getPastaRaiz()).delete();
        Relatorios activity = Robolectric.buildActivity(Relatorios.class).setup().get();
        // Without the app folder, only the two reports from the database are listed.
        assertEquals(2, ((ListView) view(activity, "bplgeral_activity_relatorios_listView")).getAdapter().getCount());
    }

    private GeralActivityRelatoriosView abre(String documento, boolean html) {
        Intent intent = GeralActivityRelatoriosView.newActivityInfoTabs(RuntimeEnvironment.getApplication(), "Relatório", documento, false, html);
        GeralActivityRelatoriosView activity = Robolectric.buildActivity(GeralActivityRelatoriosView.class, intent).setup().get();
        // Idles so that results the report task posted to the main looper have been applied before
        // the test reads the screen.
        idle();
        return activity;
    }

    @Test
    public void relatorioTextoComParametrosImpressoEmArquivoECompartilhado() throws Exception {
        // The printer key is read with "*"; with that value the print button writes the report to
        // impressao.txt.
        GeralConfiguracao.getConfig().LeConfiguracao(GeralConfiguracao.ImpressaoMacAddress, "*");
        GeralActivityRelatoriosView activity = abre("R01", false);
        assertEquals(TEXTO, activity.getRelatorio());
        // The text report is shown in the WebView with spaces turned into &nbsp; and line ends
        // into <br>.
        assertTrue(shadowOf((WebView) view(activity, "bplgeral_activity_relatorio_view_htmlRelatorio")).getLastLoadDataWithBaseURL().data
                .contains("Cafe......&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;12,50<br>"));

        view(activity, "bplgeral_activity_relatorio_view_btnImprimir").performClick();
        assertEquals(TEXTO, new String(Files.readAllBytes(new File(Utils.getPastaRaiz("impressao.txt")).toPath()), StandardCharsets.UTF_8));

        view(activity, "bplgeral_activity_relatorio_view_btnShare").performClick();
        Intent envio = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        // The shared text is the report inside <pre> with its carriage returns removed.
        assertEquals("<pre>" + TEXTO.replace("\r", "") + "</pre>", envio.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The paired printer chosen in the configuration, and the socket the report is printed through. */
    private static BluetoothSocket impressora() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The stored value has the same "address - name" shape the picker saves, with the same
        // address as the device below.
        GeralConfiguracao.getConfig().LeConfiguracao(GeralConfiguracao.ImpressaoMacAddress, "00:11:22:33:44:55 - Impressora");
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    @Test
    public void relatorioImpressoNaImpressoraBluetooth() throws Exception {
        BluetoothSocket socket = impressora();
        // Bytes the activity writes to the socket show up on this stream.
        final InputStream recebido = shadowOf(socket).getOutputStreamSink();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is drained on another thread because read blocks until data arrives or the
        // printer side closes it.
        Thread leitor = new Thread(() -> {
            try {
                int b;
                while ((b = recebido.read()) >= 0)
                    bytes.write(b);
            } catch (Exception fechado) {
                // the printer closed the socket
            }
        });
        leitor.start();

        GeralActivityRelatoriosView activity = abre("R01", false);
        view(activity, "bplgeral_activity_relatorio_view_btnImprimir").performClick();
        // Waits at most five seconds; if the socket is not closed by then, the assertion sees
        // whatever bytes have arrived.
        leitor.join(5000);
        assertEquals(TEXTO, bytes.toString("UTF-8"));
    }

    @Test
    public void impressoraQueCaiFechaOSocket() throws Exception {
        BluetoothSocket socket = impressora();
        // The receiving side is closed before printing, so the first write fails.
        shadowOf(socket).getOutputStreamSink().close();

        view(abre("R01", false), "bplgeral_activity_relatorio_view_btnImprimir").performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erro ao enviar para impressora.\nIOException"));
        // After the failure the error toast names the IOException and the socket is left
        // disconnected.
        assertFalse(socket.isConnected());
    }

    @Test
    public void relatorioHtmlComTiposEFormatos() {
        GeralActivityRelatoriosView activity = abre("R02", true);
        // HTML reports hide the print button.
        assertEquals(View.GONE, view(activity, "bplgeral_activity_relatorio_view_btnImprimir").getVisibility());
        String html = activity.getRelatorio();
        assertTrue(html.startsWith("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><style>td{}</style><title>Itens</title></head>"));
        assertTrue(html.contains("<th class=\"titulo-1\">Produto</th><th class=\"titulo-2\">Valor</th>"));
        // The CURRENCY column prints "R$ 12.50" with a dot, unlike the comma used by the FLOAT tag
        // in text reports. Rows follow the query's order by Nome.
        assertTrue(html.contains("<tr><td class=\"linha-1\">Cafe</td><td class=\"linha-2\">R$ 12.50</td></tr>"));
        assertTrue(html.endsWith("</tbody></table><p>fim</p></body></html>"));
    }

    @Test
    public void relatorioHtmlMostraHorasNoRelogioDe24Horas() {
        db.execSQL("insert into B913Layout (Documento, Nome, Restrito, BancoInfo, FormatoHTML, Sql_ImpCabecalho, Sql_ImpDetalhe1, Sql_ImpDetalhe2, Sql_ImpRodape) values"
                + " ('R03', 'Horas', '0', '0', '1', '', 'coluna-1-tipo=DATETIME\ncoluna-2-tipo=TIME',"
                + " 'select ''2026-03-05 14:30:00'' as Quando, ''2026-03-05 14:30:00'' as Hora', '')");
        // DATETIME prints day/month/year followed by hours and minutes, and TIME prints hours and
        // minutes only. Both use the 24-hour clock, so 14:30 stays "14:30".
        assertTrue(abre("R03", true).getRelatorio().contains("<td class=\"linha-1\">05/03/2026 14:30</td><td class=\"linha-2\">14:30</td>"));
    }
}
