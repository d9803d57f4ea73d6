/*
 * Feeds connection QR texts to ActivityMain through ConsultaLocalClick and leQrCode and checks the
 * GeralConexoesVO stored afterwards. VERSION=1 texts carry a bare name line and
 * TCriptografia-encrypted values under Host, Port, Database and similar keys, while VERSION=2
 * texts carry plain values under Servidor, Porta, Banco and similar keys. In both tests the record
 * is found under the name 'Unica', whatever name the text carries. Texts without a VERSION line,
 * with too few fields, or with values that fail to decrypt each produce an error dialog.
 */
package br.com.brilaren.instalador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.brilaren.bplgeral.config.GeralConexoesVO;
import vcom.lib.utils.TCriptografia;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainQrCodeTest extends AppTestBase {

    @Test
    public void versao1CriptografadaGravaConexaoUnica() {
        ActivityMain activity = iniciaComPermissoes();
        activity.ConsultaLocalClick(null);
        // Lines are CRLF-separated; after the version line comes the bare name line, and every
        // value that follows is encrypted with TCriptografia.
        String qr = "VERSION=1\r\nMatriz\r\nHost=" + TCriptografia.EnCrypt("127.0.0.1") + "\r\nPort=" + TCriptografia.EnCrypt("1")
                + "\r\nDatabase=" + TCriptografia.EnCrypt("ERP") + "\r\nUser=" + TCriptografia.EnCrypt("sa")
                + "\r\nPassword=" + TCriptografia.EnCrypt("segredo") + "\r\nTestarHost=" + TCriptografia.EnCrypt("S")
                + "\r\nConnectionTimeout=" + TCriptografia.EnCrypt("5");
        leQrCode(activity, qr);

        GeralConexoesVO vo = GeralConexoesVO.getVOFromNome("Unica");
        assertEquals("127.0.0.1", vo.getSQLServerHost());
        assertEquals(1, vo.getSQLServerPort());
        assertEquals("ERP", vo.getSQLServerDatabase());
        assertEquals("sa", vo.getSQLServerUser());
        // The password is kept in encrypted form, and getSQLServerPasswordPlano returns the
        // decrypted text.
        assertEquals(TCriptografia.EnCrypt("segredo"), vo.getSQLServerPassword());
        assertEquals("segredo", vo.getSQLServerPasswordPlano());
        assertTrue(vo.isSQLServerTestarHost());
        assertEquals(5, vo.getSQLServerConnectionTimeout());
    }

    @Test
    public void versao2TextoPuroAtualizaAMesmaConexao() {
        ActivityMain activity = iniciaComPermissoes();
        activity.ConsultaLocalClick(null);
        leQrCode(activity, "VERSION=2\r\nNome=Filial\r\nServidor=127.0.0.1\r\nPorta=1\r\nUsuario=sa\r\nSenha=abc123\r\nBanco=ERP\r\nTestarServidor=S");
        int id = GeralConexoesVO.getVOFromNome("Unica").getID();

        activity.ConsultaLocalClick(null);
        // With a connection already stored, reading again first shows options, and option 1 leads
        // to a new scan.
        escolheOpcao(activity, 1);
        leQrCode(activity, "VERSION=2\r\nNome=Filial\r\nServidor=localhost\r\nPorta=1\r\nUsuario=sa\r\nSenha=abc123\r\nBanco=ERP2\r\nTestarServidor=N");

        // The second read updates the existing record, keeping its ID, rather than adding a second
        // connection.
        assertEquals(1, GeralConexoesVO.getQtd());
        GeralConexoesVO vo = GeralConexoesVO.getVOFromNome("Unica");
        assertEquals(id, vo.getID());
        assertEquals("localhost", vo.getSQLServerHost());
        assertEquals("ERP2", vo.getSQLServerDatabase());
        assertEquals("abc123", vo.getSQLServerPasswordPlano());
        assertTrue(!vo.isSQLServerTestarHost());
    }

    @Test
    public void textoInvalidoNaoGrava() {
        ActivityMain activity = iniciaComPermissoes();
        activity.ConsultaLocalClick(null);
        // A text without a VERSION line is rejected as an invalid image.
        leQrCode(activity, "Nome=X\r\nServidor=127.0.0.1\r\nBanco=ERP");
        assertEquals("Imagem inválida.", this.<DialogConfirm>dialogo(activity, "DialogConfirm").getTexto().toString());

        activity.ConsultaLocalClick(null);
        // A VERSION=2 text holding only a name and a server is also rejected, and no connection is
        // stored.
        leQrCode(activity, "VERSION=2\r\nNome=X\r\nServidor=127.0.0.1");
        assertEquals("Imagem inválida.", this.<DialogConfirm>dialogo(activity, "DialogConfirm").getTexto().toString());
        assertEquals(0, GeralConexoesVO.getQtd());

        activity.ConsultaLocalClick(null);
        // The User value cannot be decrypted, so the message lists the failing line; even so, one
        // connection record is counted afterwards.
        leQrCode(activity, "VERSION=1\r\nMatriz\r\nHost=" + TCriptografia.EnCrypt("127.0.0.1") + "\r\nDatabase=" + TCriptografia.EnCrypt("ERP") + "\r\nUser=ZZ");
        assertEquals("Não Conseguiu descriptografar algumas chaves.\nUser=ZZ", this.<DialogConfirm>dialogo(activity, "DialogConfirm").getTexto().toString());
        assertEquals(1, GeralConexoesVO.getQtd());
    }
}
