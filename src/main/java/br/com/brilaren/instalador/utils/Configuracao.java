package br.com.brilaren.instalador.utils;

import vcom.lib.utils.GeralConfiguracao;

/**
 * Configurações básicas do sistema.
 */
public class Configuracao extends GeralConfiguracao {
    /**
     * The stored value is the ordinal, so reordering or inserting constants changes the meaning of
     * saved settings.
     */
    public enum IndTipo {
        tipoNenhum,
        tipoAPI,
        tipoSQL
    }

    /**
     * Método utilizado para retorno a configuração padrão do aplicativo.
     */
    @Override
    public void resetConfig() {
        super.resetConfig();
    }

    /**
     * Método utilizado para pegar o tipo da configuração.
     */
    public static IndTipo getIndTipo() {
        switch (getConfig().LeConfiguracao("IndTipo", 0)) {
            // Any unknown stored number falls back to tipoNenhum, the same as a missing key read
            // as 0.
            default:
            case 0:
                return IndTipo.tipoNenhum;
            case 1:
                return IndTipo.tipoAPI;
            case 2:
                return IndTipo.tipoSQL;
        }
    }

    /**
     * Método utilizado para definir o tipo de configuração.
     */
    public static void setIndTipo(IndTipo tipoConexao) {
        // Writes the ordinal as text, matching the numbers read back by getIndTipo.
        getConfig().GravaConfiguracao("IndTipo", String.valueOf(tipoConexao.ordinal()));
    }
}
