/*
 * Wraps one lazily created Apache Commons Net FTPClient for a connect, transfer and disconnect
 * cycle. conectar logs in, sets binary type and picks passive or active data mode. Every transfer
 * and listing method first changes the remote working directory through cwd and then uses names
 * relative to it, so the server's current directory is state shared between calls. Results come
 * back as Booleans, and the latest failure text is kept in erro for getErro.
 */
package vcom.lib.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class Ftp{

	private int porta;
	private String servidor;
	private String usuario;
	private String senha;
	private Boolean passivo;
	/**
	 * Last failure text. downLoad, upLoad, dirList, deleteFile and renameFile reset it to empty at
	 * their start; conectar and desconectar do not.
	 */
	private String erro = "";

	/**
	 * Created on first use by getFtp and reused for every later connection.
	 */
	private FTPClient ftp;
	
	private FTPClient getFtp(){
		if (ftp == null){
			ftp = new FTPClient(){

				// Replaces the host from the PASV reply with the address of the connected server
				@Override
				protected void _parsePassiveModeReply(String reply)
						throws MalformedServerReplyException {
					// Matches six comma-separated numbers: group 1 is the advertised host, and
					// groups 2 and 3 are the port's high and low bytes, so ...,19,137 means port
					// 19*256+137 = 5001.
					Matcher m = Pattern
							.compile(
									"(\\d{1,3},\\d{1,3},\\d{1,3},\\d{1,3}),(\\d{1,3}),(\\d{1,3})")
							.matcher(reply);
					if (!m.find()) {
						throw new MalformedServerReplyException(
								"Could not parse passive host information.\nServer Reply: "
										+ reply);
					}

					reply = "227 Entering Passive Mode (";
					// Dots become commas to rebuild the h1,h2,h3,h4 host field from the control
					// connection's address; the port bytes are kept from the server's reply.
					reply += getRemoteAddress().getHostAddress().replace('.', ',');
					reply += "," + m.group(2) + "," + m.group(3) + ")";
					super._parsePassiveModeReply(reply);
				}	
			};	
		}
		return ftp;
	}

	public String getErro() {
		return erro;
	}
	/**
	 * Null or empty text is ignored, so an empty reply string never wipes an earlier exception
	 * message.
	 */
	private void setErro(String erro) {
		if ((erro != null) && (!erro.equals(""))){
			this.erro = erro;
		}
	}

	public Ftp() {
	}

	public Boolean getConectado(){
		return getFtp().isConnected();
	}

	/**
	 * Connects with a 30 s timeout, logs in and sets binary type; the data mode is chosen only
	 * when both succeed. Any false result or exception reaches the finally block, which records
	 * the last reply and disconnects, so a failed call does not leave the session open. A null
	 * passivo throws when it is unboxed, and that is handled as a failure.
	 */
	public Boolean conectar(String servidor, int porta, String usuario, String senha, Boolean passivo){
		Boolean retorno = false;
    	this.servidor = servidor;
		this.porta = porta;
		this.usuario = usuario;
		this.senha = senha;
		this.passivo = passivo;
		try {
			getFtp().setConnectTimeout(30000);
			getFtp().connect(this.servidor, this.porta);
			if (getFtp().login(this.usuario, this.senha)){
				if (getFtp().setFileType(FTP.BINARY_FILE_TYPE) ){
					if (this.passivo){
						getFtp().enterLocalPassiveMode();
					}else{
						getFtp().enterLocalActiveMode();
					}

					retorno = true;
				}
			} 
		} catch (Exception e) {
			setErro(e.getMessage());
		}finally{
			if (!retorno){
				// The server's reply replaces the exception message whenever the reply is not
				// empty.
				setErro(getFtp().getReplyString());
				desconectar();
			}
		}
		
		return retorno;
		
	}
	
	/**
	 * Acts only while connected. disconnect sits in finally so the socket closes even when logout
	 * throws, and an IOException is kept as the error.
	 */
	public void desconectar(){
		try {
			if (getConectado()){
				try {
					getFtp().logout();
				} finally {
					getFtp().disconnect();
				}
			}
		} catch (IOException e) {
			setErro(e.getMessage());
		}
	}
	
	/**
	 * Null or blank becomes the root "/"; any other value is returned untrimmed.
	 */
	private String validaRemoteDir(String RemoteDir){
		if ((RemoteDir == null) || (RemoteDir.trim().equals(""))){
			RemoteDir = "/";
		}
		return RemoteDir;
	}
	
	/**
	 * On success the server stays in RemoteDir, and later relative names resolve against it. A
	 * refused change stores the reply text.
	 */
	private Boolean cwd(String RemoteDir){
		Boolean retorno = false;
		try {
			RemoteDir = validaRemoteDir(RemoteDir);
			
			if (getFtp().changeWorkingDirectory(RemoteDir)){
				retorno = true;
			}else{
				setErro(getFtp().getReplyString());
			}
		} catch (IOException e) {
			setErro(e.getMessage());
		}
		return retorno;
	}
	
	/**
	 * False means either no exact, case-sensitive name match or a failed listing, because dirList
	 * returns an empty array on failure; getErro tells the two apart.
	 */
	public Boolean fileExists(String RemoteDir, String RemoteFileName){
		RemoteDir = validaRemoteDir(RemoteDir);
		FTPFile[] fs = dirList(RemoteDir);
		boolean existe = false;
		for (FTPFile f : fs) {
			if (f.getName().equals(RemoteFileName)){
				existe = true;
				break;
			}
		}
		return existe;	
	}
	
	/**
	 * Downloads into LocalFile plus ".tmp" (a.zip becomes a.zip.tmp). That file is renamed onto
	 * LocalFile only after retrieveFile reports success, and is deleted otherwise.
	 */
	public Boolean downLoad(String RemoteDir, String RemoteFileName, String LocalFile){
		RemoteDir = validaRemoteDir(RemoteDir);
		erro = "";
		Boolean retorno = false;
		try {
			if (getConectado()){
				FileOutputStream fos = new FileOutputStream(LocalFile + ".tmp");
				try{
					if (cwd(RemoteDir)){
						if (getFtp().retrieveFile(RemoteFileName, fos)){
							retorno = true;
						}else{
							setErro(getFtp().getReplyString());
						}
					}
				}finally{
					// Runs even when cwd or retrieveFile throws, so the stream is closed before
					// the temporary file is renamed or deleted.
					fos.close();
					File f = new File(LocalFile + ".tmp");
					if (f.exists()){
						if (retorno){
							File local = new File(LocalFile);
							f.renameTo(local);
						}else{
							f.delete();
						}
					}
				}
			}else{
				setErro("N\u00e3o conectado");
			}
		} catch (Exception e) {
			setErro(e.getMessage());
		}
		return retorno;		
		
	}
	
	/**
	 * Follows the same flow as downLoad but without a temporary file. When not connected it
	 * returns false and leaves getErro empty.
	 */
	public  Boolean upLoad(String LocalFile, String RemoteDir, String RemoteFileName) {
		RemoteDir = validaRemoteDir(RemoteDir);
		erro = "";
		Boolean retorno = false;
		try {
			if (getConectado()){
				File f = new File(LocalFile);
				FileInputStream fis = new FileInputStream(f);
				try{
					if (cwd(RemoteDir)){
						if (getFtp().storeFile(RemoteFileName, fis)){
							retorno = true;
						}else{
							setErro(getFtp().getReplyString());
						}
					}
				}finally{
					fis.close();
				}
			}
		} catch (Exception e) {
			setErro(e.getMessage());
		}
		return retorno;		
	}

	/**
	 * Starts from an empty array, so a refused directory change or an exception returns zero
	 * entries.
	 */
	public FTPFile[] dirList(String RemoteDir){
		FTPFile FTPFiles[] = new FTPFile[0];
		RemoteDir = validaRemoteDir(RemoteDir);		
		erro = "";
		try {
			if (cwd(RemoteDir)){
				FTPFiles = getFtp().listFiles();
			}
		} catch (Exception e) {
			setErro(e.getMessage());
		}
		return FTPFiles;		
	}
	
	/**
	 * RemoteFileName is resolved in RemoteDir after the directory change.
	 */
	public Boolean deleteFile(String RemoteDir, String RemoteFileName) {
		RemoteDir = validaRemoteDir(RemoteDir);
		erro = "";
		Boolean retorno = false;
		try {
			if (cwd(RemoteDir)){
				if (getFtp().deleteFile(RemoteFileName)){
					retorno = true;
				}else{
					setErro(getFtp().getReplyString());
				}
			}
		} catch (Exception e) {
			setErro(e.getMessage());
		}
		return retorno;		
	}
	/**
	 * Both names are sent as given, after the change to RemoteDir.
	 */
	public  Boolean renameFile(String RemoteDir, String RemoteFileName, String RenamedFileName) {
		RemoteDir = validaRemoteDir(RemoteDir);		
		erro = "";
		Boolean retorno = false;
		try {
			if (cwd(RemoteDir)){
				if (getFtp().rename(RemoteFileName, RenamedFileName)){
					retorno = true;
				}else{
					setErro(getFtp().getReplyString());
				}
			}
		} catch (Exception e) {
			setErro(e.getMessage());
		}
		return retorno;		
	}
	

}
