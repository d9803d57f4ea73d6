/*
 * Maps the lower-cased input to characters of Vetor. Each position is (char code + seed + index)
 * mod the Vetor length, and each chosen position is then added to the seed.
 */
package vcom.lib.utils;

@Deprecated
public class Criptografia {
	 private String Vetor;
	 @Deprecated
	 public Criptografia() 
	 { 
		 Vetor = "1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	 }
	 @Deprecated
	 public Criptografia(String xChave)
	 {
		 Vetor = xChave; 
	 }

	 @Deprecated 
	 public String Cryptografa(final String xValor) 
	 { 
		 String lcTeste, lcCryp = ""; 
		 int lnSeed, lnAsc, lnPos,i; 
		 lnSeed = xValor.length(); 
		 lcTeste = xValor.toLowerCase(); 
		 try 
		 { 
			 for (i = 0; i < lcTeste.length(); i++) 
			 {
				 lnAsc = lcTeste.charAt(i);
				 // With the default Vetor, "ab" gives (97+2+0)%36=27 → R with seed 29, then
				 // (98+29+1)%36=20 → K.
				 lnPos = (lnAsc + (lnSeed + i)) % Vetor.length();
				 lcCryp += Vetor.substring(lnPos, lnPos+1); 
				 lnSeed += lnPos;
			 }
			 return lcCryp;
		 } 
		 catch (Exception e) 
		 {
			 e.printStackTrace();
		 }
	 return "";
	 }
}
