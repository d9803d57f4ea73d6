/*
 * Talks to a remote Web API over plain HTTP GET. It can fetch a company's configuration by code,
 * list the module files for the stored company and download one of those files into a folder.
 * Every request goes through executa, which builds a new client with 10-second timeouts and
 * rejects any status other than 200 before the caller reads the body. The company ID is read once
 * from the stored configuration by getEmpresa and reused in the list and download URLs. idModulo
 * and idEstacao are fixed at construction and go into the query of the configuration and list
 * calls.
 */
package br.com.brilaren.instalador;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import vcom.lib.utils.GeralConfiguracao;

/**
 * Cliente da Web API da empresa: configuração da empresa pelo código, lista dos arquivos dos
 * módulos e download de um arquivo.
 */
public class WebAPIUtils {

    /**
     * Host usado quando a configuração não traz a lista de hosts; a propriedade
     * instalador.webapi.host aponta para outro.
     */
    public static String APP_HOST = System.getProperty("instalador.webapi.host", "http://webapi.example");

    /**
     * Sent as idModulo and idEstacao on EmpresaConfConsultar and MontaListaRetorno;
     * ArquivosGetDownload does not send them.
     */
    private final int idModulo;
    private final int idEstacao;
    /**
     * Stays null until the first getEmpresa call, then is cached for the life of this instance.
     */
    private Empresa empresa;

    public WebAPIUtils(int idModulo, int idEstacao) {
        this.idModulo = idModulo;
        this.idEstacao = idEstacao;
    }

    /**
     * Empresa indicada pela configuração gravada (WebAPI_Empresa_ID).
     */
    public Empresa getEmpresa() {
        // The ID is read only on the first call, so a later change to WebAPI_Empresa_ID is not
        // seen by this instance.
        if (empresa == null) {
            empresa = new Empresa();
            empresa.inicializa();
        }
        return empresa;
    }

    /**
     * Returns the whole parsed body without checking ret.codigo, unlike MontaListaRetorno. The
     * code is URL-encoded as UTF-8, so "A B" is sent as "A+B".
     */
    public JSONObject EmpresaConfConsultar(String host, String codigo) throws Exception {
        return new JSONObject(EntityUtils.toString(executa(host + "/api/Empresa/ConfConsultar?codigo=" + URLEncoder.encode(codigo, "UTF-8")
                + "&idModulo=" + idModulo + "&idEstacao=" + idEstacao).getEntity(), "UTF-8"));
    }

    /**
     * Appends to the caller's list without clearing it first, so calling twice with the same list
     * duplicates the entries.
     */
    public void MontaListaRetorno(String host, List<WebApiRetornoArquivo> listaRetorno) throws Exception {
        JSONObject result = new JSONObject(EntityUtils.toString(executa(host + "/api/Arquivos/Listar?idEmpresa=" + getEmpresa().getID()
                + "&idModulo=" + idModulo + "&idEstacao=" + idEstacao).getEntity(), "UTF-8"));

        // The reply is an envelope: a nonzero ret.codigo aborts with ret.mensagem before anything
        // is added, and a missing ret or dados throws a JSONException.
        if (result.getJSONObject("ret").getInt("codigo") != 0)
            throw new Exception(result.getJSONObject("ret").getString("mensagem"));

        JSONArray conteudo = result.getJSONObject("dados").getJSONArray("Conteudo");
        for (int cont = 0; cont < conteudo.length(); cont += 1) {
            JSONObject obj = conteudo.getJSONObject(cont);
            WebApiRetornoArquivo arquivo = new WebApiRetornoArquivo();
            // Each getInt or getString throws when the field is absent, so one malformed entry
            // stops the loop with the earlier entries already in the list.
            arquivo.ID = obj.getInt("ID");
            arquivo.Sequencia = obj.getInt("Sequencia");
            arquivo.Nome = obj.getString("Nome");
            arquivo.Versao = obj.getInt("Versao");
            arquivo.IndTipo = obj.getInt("IndTipo");
            arquivo.IndStatus = obj.getInt("IndStatus");
            listaRetorno.add(arquivo);
        }
    }

    /**
     * Baixa o arquivo para a pasta, com o nome que a API informa.
     */
    public WebApiRetornoArquivo ArquivosGetDownload(String host, String pasta, int id) throws Exception {
        // A non-200 reply throws inside executa, so no file is created in that case.
        HttpResponse response = executa(host + "/api/Arquivos/Download?idEmpresa=" + getEmpresa().getID() + "&id=" + id);

        WebApiRetornoArquivo arquivo = new WebApiRetornoArquivo();
        arquivo.ID = id;
        // Fallback name when the reply has no usable Content-Disposition, for example id 42 gives
        // "42.apk".
        arquivo.Nome = id + ".apk";
        Header disposition = response.getFirstHeader("Content-Disposition");
        if (disposition != null && disposition.getValue().contains("filename="))
            arquivo.Nome = new File(disposition.getValue().split("filename=")[1].replace("\"", "").trim()).getName();

        // FileOutputStream replaces any existing file of that name in the folder.
        arquivo.Conteudo = new File(pasta, arquivo.Nome);
        OutputStream out = new FileOutputStream(arquivo.Conteudo);
        try {
            response.getEntity().writeTo(out);
        } finally {
            // Closes the stream even when writeTo fails, which leaves a partial file on disk.
            out.close();
        }
        return arquivo;
    }

    /**
     * A new client is built per request with 10000 ms for both connecting and reading. The
     * exception message carries the status line and the full URL.
     */
    private HttpResponse executa(String url) throws Exception {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 10000);
        HttpClient client = new DefaultHttpClient(httpParameters);
        HttpResponse response = client.execute(new HttpGet(url));
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            throw new Exception("Web API: " + response.getStatusLine() + " - " + url);
        return response;
    }

    /**
     * ID holds 0 until inicializa runs.
     */
    public static class Empresa {
        private int ID;

        public void inicializa() {
            // Yields 0 when the key is not stored, and that 0 is then sent as idEmpresa.
            ID = GeralConfiguracao.getConfig().LeConfiguracao("WebAPI_Empresa_ID", 0);
        }

        public int getID() {
            return ID;
        }
    }

    /**
     * MontaListaRetorno fills every field except Conteudo. ArquivosGetDownload fills only ID, Nome
     * and Conteudo and leaves the rest at 0. The outer class writes the private fields directly,
     * which Java allows for nested classes.
     */
    public static class WebApiRetornoArquivo {
        private int ID;
        private int Sequencia;
        private String Nome;
        private int Versao;
        private int IndTipo;
        private int IndStatus;
        private File Conteudo;

        public int getID() { return ID; }

        public int getSequencia() { return Sequencia; }

        public String getNome() { return Nome; }

        public int getVersao() { return Versao; }

        public int getIndTipo() { return IndTipo; }

        public int getIndStatus() { return IndStatus; }

        public File getConteudo() { return Conteudo; }
    }
}
