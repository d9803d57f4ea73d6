/*
 * Stand-in for the company's SQL Server (not reachable here): a small TDS 7.1 server on 127.0.0.1
 * that speaks what the jTDS 1.3.1 driver sends (login, SQL batches) and hands each batch to an
 * in-memory H2 database in its SQL Server mode, which does the work. It answers with result sets
 * (int, text and binary columns), update counts and errors, and refuses a wrong user or password.
 * Start: java standin.TdsServer <port> <user> <password> <seed SQL script>
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.concurrent.atomic.AtomicInteger;

import org.h2.tools.RunScript;

/**
 * Each batch is run by H2 in its SQL Server mode, so statements that H2 does not accept fail here
 * with an error, where SQL Server would run them as T-SQL.
 */
public class TdsServer {

    private static final AtomicInteger BANCOS = new AtomicInteger();
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};
    private static final int DONE_MORE = 0x01, DONE_ERROR = 0x02, DONE_COUNT = 0x10;

    private final String usuario;
    private final String senha;
    private final String url;
    private final Connection banco;
    private final ServerSocket serverSocket;

    public TdsServer(int porta, String usuario, String senha, String scriptSeed) throws Exception {
        this.usuario = usuario;
        this.senha = senha;
        url = "jdbc:h2:mem:tds" + BANCOS.incrementAndGet() + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
        banco = DriverManager.getConnection(url);
        RunScript.execute(banco, Files.newBufferedReader(Paths.get(scriptSeed), StandardCharsets.UTF_8));
        serverSocket = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress());
        Thread aceita = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread sessao = new Thread(() -> atende(socket));
                    sessao.setDaemon(true);
                    sessao.start();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        aceita.setDaemon(true);
        aceita.start();
    }

    public int getPorta() {
        return serverSocket.getLocalPort();
    }

    /** A connection to the H2 database behind the server, for checks. */
    public Connection getBanco() {
        return banco;
    }

    public void stop() throws Exception {
        serverSocket.close();
        banco.close();
    }

    private void atende(Socket socket) {
        try (Socket s = socket; Connection conexao = DriverManager.getConnection(url)) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            int[] tipo = new int[1];
            byte[] login = leMensagem(in, tipo);
            if (tipo[0] != 0x10 || !login(login, out))
                return;
            byte[] mensagem;
            while ((mensagem = leMensagem(in, tipo)) != null) {
                // Only SQL batches (0x01) and attention (0x06) get an answer; other message types,
                // such as RPC requests, get no reply here, unlike SQL Server, which serves them.
                // Attention is acknowledged without cancelling anything, because each batch has
                // already run to its end.
                if (tipo[0] == 0x01)
                    envia(out, lote(conexao, new String(mensagem, StandardCharsets.UTF_16LE)));
                else if (tipo[0] == 0x06)
                    envia(out, done(0x20, 0, 0));
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    /** Joins the packets of one message; null at the end of the stream. */
    private static byte[] leMensagem(DataInputStream in, int[] tipo) throws IOException {
        ByteArrayOutputStream mensagem = new ByteArrayOutputStream();
        int status;
        do {
            int primeiro = in.read();
            if (primeiro < 0)
                return null;
            tipo[0] = primeiro;
            status = in.readUnsignedByte();
            int tamanho = in.readUnsignedShort();
            in.skipBytes(4);
            byte[] dados = new byte[tamanho - 8];
            in.readFully(dados);
            mensagem.write(dados);
        } while ((status & 0x01) == 0);
        return mensagem.toByteArray();
    }

    private boolean login(byte[] login, OutputStream out) throws IOException {
        String user = texto(login, 40);
        byte[] senhaBytes = new byte[u16(login, 46) * 2];
        for (int i = 0; i < senhaBytes.length; i++) {
            int b = login[u16(login, 44) + i] & 0xFF;
            b ^= 0xA5;
            senhaBytes[i] = (byte) (((b & 0x0F) << 4) | (b >> 4));
        }
        ByteArrayOutputStream resposta = new ByteArrayOutputStream();
        if (!user.equals(usuario) || !new String(senhaBytes, StandardCharsets.UTF_16LE).equals(senha)) {
            erro(resposta, 18456, 14, "Login failed for user '" + user + "'.");
            resposta.write(done(DONE_ERROR, 0, 0));
            envia(out, resposta.toByteArray());
            return false;
        }
        // The database named at login is echoed back as the current one without checking that it
        // exists, whereas SQL Server refuses a login to a database it does not have.
        String database = texto(login, 68);
        resposta.write(0xE3);
        u16(resposta, 3 + COLLATION.length);
        resposta.write(7);
        resposta.write(COLLATION.length);
        resposta.write(COLLATION);
        resposta.write(0);
        byte[] nome = database.getBytes(StandardCharsets.UTF_16LE);
        resposta.write(0xE3);
        u16(resposta, 3 + 2 * nome.length);
        resposta.write(1);
        bVarchar(resposta, database);
        bVarchar(resposta, database);
        byte[] programa = "Microsoft SQL Server".getBytes(StandardCharsets.UTF_16LE);
        resposta.write(0xAD);
        u16(resposta, 1 + 4 + 1 + programa.length + 4);
        resposta.write(1);
        resposta.write(new byte[]{0x71, 0x00, 0x00, 0x01});
        bVarchar(resposta, "Microsoft SQL Server");
        resposta.write(new byte[]{8, 0, 0, 0});
        resposta.write(done(0, 0, 0));
        envia(out, resposta.toByteArray());
        return true;
    }

    private static byte[] lote(Connection conexao, String sql) throws IOException {
        ByteArrayOutputStream resposta = new ByteArrayOutputStream();
        // Any batch starting with this text gets one fixed row of one integer column holding 38,
        // and the rest of the batch is not run, where SQL Server would run every statement in it.
        if (sql.trim().toUpperCase().startsWith("SELECT @@MAX_PRECISION")) {
            // jTDS's own batch after login: H2 knows none of these settings.
            resposta.write(new byte[]{(byte) 0x81, 1, 0, 0, 0, 1, 0, 0x26, 4});
            bVarchar(resposta, "");
            resposta.write(new byte[]{(byte) 0xD1, 4, 38, 0, 0, 0});
            resposta.write(done(DONE_COUNT, 0xC1, 1));
            return resposta.toByteArray();
        }
        try (Statement statement = conexao.createStatement()) {
            boolean temResultado = statement.execute(sql);
            while (true) {
                if (temResultado) {
                    try (ResultSet rs = statement.getResultSet()) {
                        int linhas = resultado(resposta, rs);
                        resposta.write(done(DONE_COUNT | DONE_MORE, 0xC1, linhas));
                    }
                } else {
                    int contagem = statement.getUpdateCount();
                    if (contagem < 0)
                        break;
                    // jTDS drops the count of a DONE carrying SELECT's code (0xC1): UPDATE's (0xC5) keeps it.
                    resposta.write(done(DONE_COUNT | DONE_MORE, 0xC5, contagem));
                }
                temResultado = statement.getMoreResults();
            }
            resposta.write(done(0, 0, 0));
        } catch (SQLException e) {
            // Every H2 failure is reported as error 50000, class 16, where SQL Server sends each
            // error's own number and severity.
            erro(resposta, 50000, 16, e.getMessage());
            resposta.write(done(DONE_ERROR, 0, 0));
        }
        return resposta.toByteArray();
    }

    private static int resultado(ByteArrayOutputStream resposta, ResultSet rs) throws SQLException, IOException {
        ResultSetMetaData meta = rs.getMetaData();
        int colunas = meta.getColumnCount();
        char[] tipos = new char[colunas];
        resposta.write(0x81);
        u16(resposta, colunas);
        for (int i = 1; i <= colunas; i++) {
            u16(resposta, 0);
            u16(resposta, 0x01);
            // BOOLEAN and BIT go out as 4-byte integers, and any type not listed, dates and
            // decimals included, goes out as Unicode text, unlike SQL Server, which sends bit,
            // date and decimal types.
            switch (meta.getColumnType(i)) {
            case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: case Types.BOOLEAN: case Types.BIT:
                tipos[i - 1] = 'I';
                resposta.write(new byte[]{0x26, 4});
                break;
            case Types.BIGINT:
                tipos[i - 1] = 'L';
                resposta.write(new byte[]{0x26, 8});
                break;
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
                tipos[i - 1] = meta.getPrecision(i) <= 8000 ? 'B' : 'G';
                if (tipos[i - 1] == 'B') {
                    resposta.write(0xA5);
                    u16(resposta, 8000);
                } else {
                    resposta.write(0x22);
                    u32(resposta, Integer.MAX_VALUE);
                    u16(resposta, 0);
                }
                break;
            default:
                tipos[i - 1] = meta.getPrecision(i) <= 4000 ? 'S' : 'T';
                if (tipos[i - 1] == 'S') {
                    resposta.write(0xE7);
                    u16(resposta, 8000);
                    resposta.write(COLLATION);
                } else {
                    resposta.write(0x63);
                    u32(resposta, Integer.MAX_VALUE);
                    resposta.write(COLLATION);
                    u16(resposta, 0);
                }
            }
            bVarchar(resposta, meta.getColumnLabel(i));
        }
        int linhas = 0;
        while (rs.next()) {
            linhas++;
            resposta.write(0xD1);
            for (int i = 1; i <= colunas; i++) {
                switch (tipos[i - 1]) {
                case 'I': case 'L':
                    long numero = rs.getLong(i);
                    int bytes = tipos[i - 1] == 'I' ? 4 : 8;
                    if (rs.wasNull()) {
                        resposta.write(0);
                    } else {
                        resposta.write(bytes);
                        for (int b = 0; b < bytes; b++)
                            resposta.write((int) (numero >> (8 * b)));
                    }
                    break;
                case 'S': case 'B':
                    byte[] valor = tipos[i - 1] == 'S' ? utf16(rs.getString(i)) : rs.getBytes(i);
                    if (valor == null) {
                        u16(resposta, 0xFFFF);
                    } else {
                        u16(resposta, valor.length);
                        resposta.write(valor);
                    }
                    break;
                default:
                    byte[] longo = tipos[i - 1] == 'T' ? utf16(rs.getString(i)) : rs.getBytes(i);
                    if (longo == null) {
                        resposta.write(0);
                    } else {
                        resposta.write(16);
                        resposta.write(new byte[16 + 8]);
                        u32(resposta, longo.length);
                        resposta.write(longo);
                    }
                }
            }
        }
        return linhas;
    }

    private static byte[] utf16(String texto) {
        return texto == null ? null : texto.getBytes(StandardCharsets.UTF_16LE);
    }

    private static void erro(ByteArrayOutputStream resposta, int numero, int classe, String mensagem) throws IOException {
        byte[] texto = mensagem.getBytes(StandardCharsets.UTF_16LE);
        resposta.write(0xAA);
        u16(resposta, 4 + 1 + 1 + 2 + texto.length + 1 + 1 + 2);
        u32(resposta, numero);
        resposta.write(1);
        resposta.write(classe);
        u16(resposta, mensagem.length());
        resposta.write(texto);
        resposta.write(0);
        resposta.write(0);
        u16(resposta, 1);
    }

    private static byte[] done(int status, int comando, int linhas) {
        return new byte[]{(byte) 0xFD, (byte) status, (byte) (status >> 8), (byte) comando, (byte) (comando >> 8),
            (byte) linhas, (byte) (linhas >> 8), (byte) (linhas >> 16), (byte) (linhas >> 24)};
    }

    /** Sends a response as packets of at most 4096 bytes, the last one marked. */
    private static void envia(OutputStream out, byte[] dados) throws IOException {
        int posicao = 0, pacote = 1;
        do {
            // Packets are cut at a fixed 4096 bytes, whatever packet size the client asked for at
            // login.
            int tamanho = Math.min(4096 - 8, dados.length - posicao);
            boolean ultimo = posicao + tamanho >= dados.length;
            out.write(new byte[]{0x04, (byte) (ultimo ? 1 : 0), (byte) ((tamanho + 8) >> 8), (byte) (tamanho + 8), 0, 0, (byte) pacote++, 0});
            out.write(dados, posicao, tamanho);
            posicao += tamanho;
        } while (posicao < dados.length);
        out.flush();
    }

    private static String texto(byte[] login, int posicao) {
        return new String(login, u16(login, posicao), u16(login, posicao + 2) * 2, StandardCharsets.UTF_16LE);
    }

    private static int u16(byte[] dados, int posicao) {
        return (dados[posicao] & 0xFF) | ((dados[posicao + 1] & 0xFF) << 8);
    }

    private static void u16(ByteArrayOutputStream out, int valor) {
        out.write(valor);
        out.write(valor >> 8);
    }

    private static void u32(ByteArrayOutputStream out, int valor) {
        u16(out, valor);
        u16(out, valor >> 16);
    }

    private static void bVarchar(ByteArrayOutputStream out, String texto) throws IOException {
        out.write(texto.length());
        out.write(texto.getBytes(StandardCharsets.UTF_16LE));
    }

    public static void main(String[] args) throws Exception {
        TdsServer server = new TdsServer(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("SQL Server stand-in at 127.0.0.1:" + server.getPorta());
        Thread.currentThread().join();
    }
}
