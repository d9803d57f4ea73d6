package br.com.brilaren.instalador.utils;

import java.io.File;

import vcom.lib.utils.Variaveis;

/**
 * Métodos úteis para o funcionamento do instalador.
 */
public class InstaladorUtils {
    /**
     * Método utilizado para criar o diretório do cartão de memória.
     */
    public static void CriaDiretoriosSDCard() {
        File diretorioRaiz = new File(getPastaRaiz());

        if (!diretorioRaiz.exists()) {
            // mkdirs also creates missing parents; its boolean result is ignored, so a failed
            // creation goes unnoticed.
            diretorioRaiz.mkdirs();
        }
    }

    /**
     * Apagar os diretorios do SDCard.
     */
    public static void ApagaDiretoriosSDCard() {
        // Deletes the root folder itself too, not only its contents; call CriaDiretoriosSDCard
        // before using it again.
        removerArquivos(new File(getPastaRaiz()));
    }

    /**
     * Método utilizado para definir o caminho da pasta raiz.
     *
     * @return O caminho do diretório raiz.
     */
    public static String getPastaRaiz() {
        // Uses the app's external cache directory, which is null when external storage is
        // unavailable.
        return Variaveis.getCtx().getExternalCacheDir().getAbsolutePath();
    }

    /**
     * Método utilizado para definir o caminho de um subdiretório da pasta raiz.
     *
     * @return O caminho do subdiretório.
     */
    public static String getPastaRaiz(String subDiretorio) {
        return getPastaRaiz() + "/" + subDiretorio;
    }

    /**
     * Método utilizado para remover todos os arquivos existentes no diretorio informado.
     *
     * @param f Diretorio que deve ser removido.
     */
    private static void removerArquivos(File f) {
        if (f.isDirectory()) {
            // Children are removed first because File.delete fails on a non-empty directory.
            for (File arq : f.listFiles())
                removerArquivos(arq);
        }
        f.delete();
    }
}
