/*
 * Starts an embedded Apache FtpServer on a free loopback port, with one writable user whose home
 * is a temporary folder. It then drives the library's Ftp client through connect, upload, listing,
 * rename, download, delete and disconnect, and checks that a wrong password fails. The server is
 * started in @Before and stopped in @After, so each test gets a fresh, empty home directory.
 */
package vcom.lib.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FtpTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    private FtpServer server;
    private int porta;

    @Before
    public void iniciaServidor() throws Exception {
        PropertiesUserManagerFactory usuarios = new PropertiesUserManagerFactory();
        // Passwords are kept in clear text, so the plain password set on the user matches at
        // login.
        usuarios.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = usuarios.createUserManager();
        BaseUser usuario = new BaseUser();
        usuario.setName("vendedor");
        usuario.setPassword("senha");
        usuario.setHomeDirectory(pasta.newFolder("ftp").getPath());
        // Without WritePermission the user could only read, and upload, rename and delete would be
        // refused.
        usuario.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
        userManager.save(usuario);

        FtpServerFactory fabrica = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port.
        listener.setPort(0);
        fabrica.addListener("default", listener.createListener());
        fabrica.setUserManager(userManager);
        server = fabrica.createServer();
        server.start();
        // The chosen port is known only after start, and it is read from the listener the server
        // created.
        porta = fabrica.getListener("default").getPort();
    }

    @After
    public void paraServidor() {
        server.stop();
    }

    @Test
    public void enviaListaBaixaRenomeiaEApaga() throws Exception {
        File local = pasta.newFile("pedido.txt");
        Files.write(local.toPath(), "pedido 1".getBytes(StandardCharsets.UTF_8));
        Ftp ftp = new Ftp();
        assertTrue(ftp.conectar("127.0.0.1", porta, "vendedor", "senha", true));

        assertTrue(ftp.upLoad(local.getPath(), "/", "pedido.txt"));
        assertTrue(ftp.fileExists("/", "pedido.txt"));
        // The home starts empty, so the uploaded file is the first listing entry.
        assertEquals("pedido.txt", ftp.dirList("/")[0].getName());
        assertTrue(ftp.renameFile("/", "pedido.txt", "enviado.txt"));
        assertFalse(ftp.fileExists("/", "pedido.txt"));
        File baixado = new File(pasta.getRoot(), "baixado.txt");
        assertTrue(ftp.downLoad("/", "enviado.txt", baixado.getPath()));
        // The downloaded bytes must equal the local original.
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(baixado.toPath()));
        assertTrue(ftp.deleteFile("/", "enviado.txt"));
        assertEquals(0, ftp.dirList("/").length);
        ftp.desconectar();
        assertFalse(ftp.getConectado());

        Ftp errado = new Ftp();
        assertFalse(errado.conectar("127.0.0.1", porta, "vendedor", "errada", true));
        // The failed login leaves the server's reply in getErro. 530 is the FTP reply code for a
        // rejected login.
        assertTrue(errado.getErro().startsWith("530"));
    }
}
