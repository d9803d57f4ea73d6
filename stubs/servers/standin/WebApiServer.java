/*
 * Stand-in for the company Web API (not reachable here): a small HTTP server on 127.0.0.1 that
 * answers the calls WebAPIUtils makes, from a data folder:
 *   <data>/config_v1.txt                  optional, served as is (the list of API hosts)
 *   <data>/empresas/<codigo>/config.txt   one config row a line: ID;Chave;Valor
 *                                         (the row WebAPI_Empresa_ID gives the company id)
 *   <data>/empresas/<codigo>/arquivos.txt one module file a line:
 *                                         ID;Sequencia;Nome;Versao;IndTipo;IndStatus;file name
 *   <data>/empresas/<codigo>/<file name>  the file itself
 * Start: java standin.WebApiServer <port> <data folder>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebApiServer {

    private final File dados;
    private final HttpServer server;

    public WebApiServer(int porta, File dados) throws IOException {
        this.dados = dados;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        server.createContext("/", this::atende);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void atende(HttpExchange troca) throws IOException {
        try {
            String caminho = troca.getRequestURI().getPath();
            Map<String, String> parametros = parametros(troca.getRequestURI().getRawQuery());
            if (caminho.equals("/config_v1.txt") && new File(dados, "config_v1.txt").isFile()) {
                responde(troca, 200, Files.readAllBytes(new File(dados, "config_v1.txt").toPath()), "text/plain");
            } else if (caminho.equals("/api/Empresa/ConfConsultar")) {
                confConsultar(troca, parametros.get("codigo"));
            } else if (caminho.equals("/api/Arquivos/Listar")) {
                listar(troca, parametros.get("idEmpresa"));
            } else if (caminho.equals("/api/Arquivos/Download")) {
                download(troca, parametros.get("idEmpresa"), parametros.get("id"));
            } else {
                responde(troca, 404, "Não encontrado".getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        } catch (Exception e) {
            responde(troca, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private void confConsultar(HttpExchange troca, String codigo) throws Exception {
        File pasta = codigo == null || codigo.contains("/") || codigo.contains("..") ? null : new File(dados, "empresas/" + codigo);
        if (pasta == null || !new File(pasta, "config.txt").isFile()) {
            json(troca, retorno(1, "Código de empresa não encontrado: " + codigo));
            return;
        }
        JSONArray conteudo = new JSONArray();
        for (String[] campos : linhas(new File(pasta, "config.txt"))) {
            conteudo.put(new JSONObject().put("ID", Integer.parseInt(campos[0])).put("Chave", campos[1]).put("Valor", campos[2]));
        }
        json(troca, retorno(0, "").put("dados", new JSONObject().put("Conteudo", conteudo)));
    }

    private void listar(HttpExchange troca, String idEmpresa) throws Exception {
        File pasta = empresa(idEmpresa);
        if (pasta == null) {
            json(troca, retorno(1, "Empresa não encontrada: " + idEmpresa));
            return;
        }
        JSONArray conteudo = new JSONArray();
        for (String[] campos : arquivos(pasta)) {
            conteudo.put(new JSONObject().put("ID", Integer.parseInt(campos[0])).put("Sequencia", Integer.parseInt(campos[1]))
                    .put("Nome", campos[2]).put("Versao", Integer.parseInt(campos[3]))
                    .put("IndTipo", Integer.parseInt(campos[4])).put("IndStatus", Integer.parseInt(campos[5])));
        }
        json(troca, retorno(0, "").put("dados", new JSONObject().put("Conteudo", conteudo)));
    }

    private void download(HttpExchange troca, String idEmpresa, String id) throws Exception {
        File pasta = empresa(idEmpresa);
        for (String[] campos : pasta == null ? new ArrayList<String[]>() : arquivos(pasta)) {
            File arquivo = new File(pasta, campos[6]);
            if (campos[0].equals(id) && arquivo.isFile()) {
                troca.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + arquivo.getName() + "\"");
                responde(troca, 200, Files.readAllBytes(arquivo.toPath()), "application/octet-stream");
                return;
            }
        }
        responde(troca, 404, ("Arquivo não encontrado: " + id).getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    /** The company folder whose config row WebAPI_Empresa_ID holds the id. */
    private File empresa(String idEmpresa) throws IOException {
        File[] pastas = new File(dados, "empresas").listFiles();
        for (File pasta : pastas == null ? new File[0] : pastas) {
            for (String[] campos : linhas(new File(pasta, "config.txt"))) {
                if (campos[1].equalsIgnoreCase("WebAPI_Empresa_ID") && campos[2].equals(idEmpresa))
                    return pasta;
            }
        }
        return null;
    }

    private static List<String[]> arquivos(File pasta) throws IOException {
        return linhas(new File(pasta, "arquivos.txt"));
    }

    private static List<String[]> linhas(File arquivo) throws IOException {
        List<String[]> linhas = new ArrayList<>();
        if (arquivo.isFile()) {
            for (String linha : Files.readAllLines(arquivo.toPath(), StandardCharsets.UTF_8)) {
                if (!linha.trim().isEmpty())
                    linhas.add(linha.split(";", -1));
            }
        }
        return linhas;
    }

    private static JSONObject retorno(int codigo, String mensagem) throws Exception {
        return new JSONObject().put("ret", new JSONObject().put("codigo", codigo).put("mensagem", mensagem));
    }

    private static Map<String, String> parametros(String query) throws IOException {
        Map<String, String> parametros = new HashMap<>();
        for (String par : query == null ? new String[0] : query.split("&")) {
            String[] chaveValor = par.split("=", 2);
            parametros.put(chaveValor[0], chaveValor.length > 1 ? URLDecoder.decode(chaveValor[1], "UTF-8") : "");
        }
        return parametros;
    }

    private static void json(HttpExchange troca, JSONObject json) throws IOException {
        responde(troca, 200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void responde(HttpExchange troca, int status, byte[] corpo, String tipo) throws IOException {
        troca.getResponseHeaders().add("Content-Type", tipo);
        troca.sendResponseHeaders(status, corpo.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(corpo);
        }
    }

    public static void main(String[] args) throws Exception {
        WebApiServer server = new WebApiServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Web API stand-in at " + server.getUrl() + " serving " + args[1]);
    }
}
