package vcom.lib.utils;

/**
 * Reversible stream cipher. Every output value also advances the key, so DeCrypt must start from
 * the same key.
 */
public class TCriptografia {

	// Fator de multiplicação, incremento e chave para algoritmo de cryptografia
    private static int multiplier = 52845;
    private static int increment = 22719;
    private static int cccChavePadrao = 23037;

 // Vetor de caracteres usado em Cryptografa_Chave_http
    private static String cccVetor = "1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static String EnCrypt (String Text, Integer Chave){
        // Encripta uma String usando a Chave a primeira vez
        String vResult = "";
        int cipherBy, plainBy;

        for (int i=0; i<Text.length();i++){
            plainBy = Text.charAt(i);
            // Only the key's high byte is mixed in. Key 0x1234 with 'A' (0x41) gives 0x41 ^ 0x12 =
            // 0x53, written "53".
            cipherBy = plainBy ^ (Chave.intValue() >> 8);
            vResult = vResult + String.format("%2s",Integer.toHexString(cipherBy)).replace(' ','0');
            // The cipher value, not the plain one, feeds the next key, so decryption can rebuild
            // the same sequence. long keeps the product from overflowing int, and the result stays
            // within 0..65535.
            Chave = (int) (((long) (cipherBy + Chave.intValue()) * multiplier + increment) % 65536L); 
        }

        return vResult.toUpperCase();
    }

    public static String EnCrypt(String Text){
        // Encripta uma String usando uma Chave Semente
        return (EnCrypt(Text, cccChavePadrao));
    }
    
    public static String DeCrypt (String Text, int Chave){
        // DeCripta uma String usando a Chave a primeira vez
        String vResult = "";
        int cipherBy, plainBy;

        // Reads two hex digits per step. A trailing odd digit is ignored.
        for (int i=0; i<Text.length()-1; i=i+2){
            cipherBy = Integer.parseInt(Text.substring(i,i+2),16);
            plainBy = cipherBy ^ (Chave >> 8);
            vResult = vResult + (char)plainBy;
            Chave = (int) (((long) (cipherBy + Chave) * multiplier + increment) % 65536L);
        }
        return vResult;
    }

    public static String DeCrypt(String Text){
        // DeCripta uma String usando uma Chave Semente
        return (DeCrypt(Text, cccChavePadrao));
    }

    public static String Cryptografa_Chave_http(String chave, String vTmpChave) {
        int somaVetor; //SOMATORIA DAS POSICOES, INICIA COM O SIZE DA CHAVE
        int somaChar; // POSICAO NO VETOR
        String tmpChave; // CHAVE TEMPORARIA
        String outChave; // CHAVE DE SAIDA

        somaVetor = chave.length();
        tmpChave = chave.toLowerCase();
        outChave = "";
        try {
            for (int i = 0; i < tmpChave.length(); i++){
                // Emits one vTmpChave character per input character. Any exception, such as from
                // an empty vTmpChave, yields "".
                somaChar = ((tmpChave.getBytes())[i] + (i + somaVetor)) % vTmpChave.length();
                // For "a" with cccVetor: (97 + 0 + 1) % 36 = 26, giving "Q".
                outChave = outChave + vTmpChave.substring(somaChar,somaChar+1);
                somaVetor = somaVetor + somaChar;
            }
                        
            return outChave;

        } catch (Exception e) {
        e.printStackTrace();
        }

        return "";
    }

    public static String Cryptografa_Chave_http(String chave) {
        return (Cryptografa_Chave_http(chave,cccVetor));
    }
}
