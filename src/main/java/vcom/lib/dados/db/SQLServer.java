/*
 * Keeps one shared jTDS JDBC connection to SQL Server and runs SQL text on it.
 * setParametrosConexao fills the inner ParametrosConexao holder, and each execute method then
 * calls Open. Open connects only when no connection is open, can first test the host with a plain
 * TCP connect, and fills in a placeholder URL template. Every method locks the object held in the
 * static sqlServer field, so calls run one at a time. reconfiguraConexaoSQLServer reloads the
 * settings and swaps in a fresh instance, closing the old connection so the next call reconnects.
 */
package vcom.lib.dados.db;

import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

import vcom.lib.utils.GeralConfiguracao;
import vcom.lib.utils.LogV;
import vcom.lib.utils.Variaveis;

public class SQLServer {
	public static String TAG = "Banco Servidor"; 
	/**
	 * Template for the appName URL property; Open replaces any [IDEstacao] in it. Being static, it
	 * is shared by all instances.
	 */
	public static String APPNAME = "Mobile_[IDEstacao]";
	
	/**
	 * One holder per instance, read by Open on each connect, so changed values only reach the next
	 * connection. Unset ints stay 0 and the host test stays off.
	 */
	private class ParametrosConexao {
		private int mIDEstacao;
		private String mSQLServerHost;
		private int	mSQLServerPort;
		private String mSQLServerDatabase;
		private String mSQLServerUser;
		private String mSQLServerPassword;
		private boolean mSQLServerTestarHost;
		/**
		 * Above zero, this is appended to the URL as loginTimeout; otherwise it is left out.
		 */
		private int mSQLServerConnectionTimeout;
		/**
		 * Above zero, this is appended as socketTimeout; otherwise it is left out.
		 */
		private int mSQLServerCommandTimeout;
		
		/**
		 * @return the iDEstacao
		 */
		public int getIDEstacao() {
			return mIDEstacao;
		}
		/**
		 * @param idEstacao the iDEstacao to set
		 */
		public void setIDEstacao(int idEstacao) {
			this.mIDEstacao = idEstacao;
		}
		/**
		 * @return the sQLServerHost
		 */
		public String getSQLServerHost() {
			return mSQLServerHost;
		}
		/**
		 * @param sQLServerHost the sQLServerHost to set
		 */
		public void setSQLServerHost(String sQLServerHost) {
			this.mSQLServerHost = sQLServerHost;
		}
		/**
		 * @return the sQLServerPort
		 */
		public int getSQLServerPort() {
			return mSQLServerPort;
		}
		/**
		 * @param sQLServerPort the sQLServerPort to set
		 */
		public void setSQLServerPort(int sQLServerPort) {
			this.mSQLServerPort = sQLServerPort;
		}
		/**
		 * @return the sQLServerDatabase
		 */
		public String getSQLServerDatabase() {
			return mSQLServerDatabase;
		}
		/**
		 * @param sQLServerDatabase the sQLServerDatabase to set
		 */
		public void setSQLServerDatabase(String sQLServerDatabase) {
			this.mSQLServerDatabase = sQLServerDatabase;
		}
		/**
		 * @return the sQLServerUser
		 */
		public String getSQLServerUser() {
			return mSQLServerUser;
		}
		/**
		 * @param sQLServerUser the sQLServerUser to set
		 */
		public void setSQLServerUser(String sQLServerUser) {
			this.mSQLServerUser = sQLServerUser;
		}
		/**
		 * @return the sQLServerPassword
		 */
		public String getSQLServerPassword() {
			return mSQLServerPassword;
		}
		/**
		 * @param sQLServerPassword the sQLServerPassword to set
		 */
		public void setSQLServerPassword(String sQLServerPassword) {
			this.mSQLServerPassword = sQLServerPassword;
		}
		/**
		 * @param sQLServerTestarHost the sQLServerTestarHost to set
		 */
		public void setSQLServerTestarHost(boolean sQLServerTestarHost) {
			this.mSQLServerTestarHost = sQLServerTestarHost;
		}
		/**
		 * @return the sQLServerTestarHost
		 */
		public boolean isSQLServerTestarHost() {
			return mSQLServerTestarHost;
		}
		/**
		 * @param sQLServerConnectionTimeout the sQLServerConnectionTimeout to set
		 */
		public void setSQLServerConnectionTimeout(int sQLServerConnectionTimeout) {
			this.mSQLServerConnectionTimeout = sQLServerConnectionTimeout;
		}
		/**
		 * @return the sQLServerConnectionTimeout
		 */
		public int getSQLServerConnectionTimeout() {
			return mSQLServerConnectionTimeout;
		}
		/**
		 * @param sQLServerCommandTimeout the sQLServerCommandTimeout to set
		 */
		public void setSQLServerCommandTimeout(int sQLServerCommandTimeout) {
			this.mSQLServerCommandTimeout = sQLServerCommandTimeout;
		}
		/**
		 * @return the sQLServerCommandTimeout
		 */
		public int getSQLServerCommandTimeout() {
			return mSQLServerCommandTimeout;
		}
		
	}

	private ParametrosConexao parametrosConexao = new ParametrosConexao();

	private static String DRIVER= "net.sourceforge.jtds.jdbc.Driver";
	private static String URL = "jdbc:jtds:sqlserver://[HOST]:[PORT]/[DATABASE];appName=[APPNAME];";

	/**
	 * The connection every statement shares, or null; Close always resets it to null.
	 */
	private Connection con = null;

	/**
	 * The current shared instance and the lock for every method. resetConnection replaces it, so
	 * later calls lock the new object.
	 */
	private static SQLServer sqlServer = new SQLServer();
	
	public SQLServer() {
		Log.i(LogV.TAG , "SQLServer(): criando instancia da classe ");
	}
	/**
	 * Only stores values; an open connection keeps its old settings until it is closed. Host and
	 * database must be set before the first query, because String.replace in Open throws on a null
	 * replacement.
	 */
	public void setParametrosConexao(int idEstacao, String sqlServerHost, int sqlServerPort, String sqlServerDatabase, String user, String password, boolean sqlServerTestarHost, int sqlServerConnectionTimeout, int sqlServerCommandTimeout) {
		synchronized (sqlServer) {
			Log.i(TAG , "SQLServer().setParametrosConexao");

			getParametrosConexao().setIDEstacao(idEstacao);
			getParametrosConexao().setSQLServerHost(sqlServerHost);
			getParametrosConexao().setSQLServerPort(sqlServerPort);
			getParametrosConexao().setSQLServerDatabase(sqlServerDatabase);
			getParametrosConexao().setSQLServerUser( user );
			getParametrosConexao().setSQLServerPassword(password);
			getParametrosConexao().setSQLServerTestarHost(sqlServerTestarHost);
			getParametrosConexao().setSQLServerConnectionTimeout(sqlServerConnectionTimeout);
			getParametrosConexao().setSQLServerCommandTimeout(sqlServerCommandTimeout);
		}
	}

	public ParametrosConexao getParametrosConexao(){
		return parametrosConexao;
	}

	/**
	 * Returns true or throws TimeoutException. Any connect error, such as a refusal, an unknown
	 * host or the 5000 ms limit running out, becomes false inside the task and then that
	 * exception.
	 */
	private boolean testaHostPort( final String host , final int port) throws Exception 
	{
		synchronized (sqlServer) {
			// A new executor for each check, shut down in finally so its thread ends on every
			// path.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			try {
				Log.i(TAG , "SQLServer().testaHostPort");

				Future<Boolean> future = executor.submit(new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						try { 
							Socket socket = new Socket(); 
							socket.connect(new InetSocketAddress(host, port), 5000); 
							socket.close(); 

							return true; 
						} catch (Exception e) { 
							return false; 
						} 
					}  
				});

				// Polls in 1 ms sleeps while holding the lock, so other callers wait too; once
				// isDone is true, get returns at once.
				while (!future.isDone()) { 
					Thread.sleep(1); 
				} 
				Log.i(TAG , "SQLServer().testaHostPort: Tarefa completa!");

				boolean result = future.get(); 

				if ( !result ) { 
					throw new TimeoutException("Problemas para conectar no banco de dados.\n[" + host + ":" + port  +"].");
				} else { 
					Log.i(TAG , "SQLServer().testaHostPort: OK");
				} 
			} finally {
				executor.shutdown();
			}
		}
		return true;
	}

	/**
	 * Does nothing if already connected. On any failure it closes, logs and rethrows, so con is
	 * null afterwards and the next call tries again.
	 */
	private boolean Open() throws Exception {
		synchronized (sqlServer) {
			try {
				if (!isConnected()) {

					ParametrosConexao parametrosConexao = getParametrosConexao();
					// Stays true when the test is off. When the test runs, testaHostPort returns
					// true or throws, so the connect step runs unless an exception occurred.
					boolean testarPort = true;

					if ( parametrosConexao.isSQLServerTestarHost() ) {
						testarPort = testaHostPort( parametrosConexao.getSQLServerHost() , parametrosConexao.getSQLServerPort() ); 
					}

					if ( testarPort ) {
						Log.i(TAG , "SQLServer().Open: conectando no SQL: URL=" + URL);

						Class.forName(SQLServer.DRIVER);

						String url = SQLServer.URL;
						url = url.replace("[HOST]", parametrosConexao.getSQLServerHost());
						url = url.replace("[PORT]", Integer.toString( parametrosConexao.getSQLServerPort() ));
						url = url.replace("[DATABASE]", parametrosConexao.getSQLServerDatabase());
						// APPNAME goes in first, so an [IDEstacao] inside it, as in the default
						// "Mobile_[IDEstacao]", is replaced too.
						url = url.replace("[APPNAME]", APPNAME);
						url = url.replace("[IDEstacao]", Integer.toString( parametrosConexao.getIDEstacao() ));

						// Example: timeouts 15 and 30 extend that URL with
						// "loginTimeout=15;socketTimeout=30;" after its final semicolon.
						if ( parametrosConexao.getSQLServerConnectionTimeout() > 0 ) {
							url += "loginTimeout=" + String.valueOf( parametrosConexao.getSQLServerConnectionTimeout() ) + ";";
						}

						if ( parametrosConexao.getSQLServerCommandTimeout() > 0 ) {
							url += "socketTimeout=" + String.valueOf( parametrosConexao.getSQLServerCommandTimeout() ) + ";";
						}

						Log.i(TAG , "SQLServer().Open: conectando no SQL: URL=" + url);
						con = DriverManager.getConnection(url, parametrosConexao.getSQLServerUser(), parametrosConexao.getSQLServerPassword());
						Log.i(TAG , "SQLServer().Open: Conexão Aberta com Sucesso");
					}
				}
			} catch ( Exception err ) {
				Close();
				Log.e(TAG,  "SQLServer().Open: " + err.getClass().getSimpleName() + ": " + err.getMessage());
				err.printStackTrace();
				throw err; 
			}
		}
		return true;
	}

	/**
	 * Can be called repeatedly. An error from close is printed and swallowed, and con ends up null
	 * either way.
	 */
	private void Close() {
		synchronized (sqlServer) {
			try {
				Log.i(TAG, "SQLServer().Close: Conexão Servidor Fechada");
			} finally {
				if (con != null) {
					try {
						con.close();
					} catch ( Exception err ) {
						err.printStackTrace();
					}
					con = null;
				}
			}
		}
	}

	/**
	 * The Statement stays open because closing it would close the returned ResultSet. The caller
	 * owns both and reads the rows after the lock is released.
	 */
	public ResultSet executeQuery(String sql) throws Exception {
		synchronized (sqlServer) {
			Open();
			Statement s = con.createStatement();		
			return s.executeQuery(sql);
		}
	}
	
	public ResultSet executeQueryScroll(String sql) throws Exception {
		synchronized (sqlServer) {
			Open();
			// Scroll-insensitive and read-only, so the caller can move backward or jump to any
			// row.
			Statement s = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);		
			return s.executeQuery(sql);
		}
	}
	
	/**
	 * Returns the affected row count; the statement is closed even when the update throws.
	 */
	public int executeUpdate(String sql) throws Exception {
		synchronized (sqlServer) {
			Open();
			Statement s = con.createStatement();		
			try {
				return s.executeUpdate(sql);
			} finally {
				s.close();
			}
		}
	}
	
	public void execute(String sql) throws Exception {
		synchronized (sqlServer) {
			Open();
			Statement s = con.createStatement();
			try {
				s.execute(sql);
			} finally {
				s.close();
			}
		}
	}

	/**
	 * Hands out the shared connection itself. Work done on it runs outside the lock, and a Close
	 * or reset closes it under the caller.
	 */
	public Connection getConnectionDriver() throws SQLException, Exception {
		synchronized (sqlServer) {
			Open();
			return this.con;
		}
	}

	/**
	 * If isClosed itself throws, the connection is dropped through Close, so the next Open
	 * reconnects.
	 */
	private boolean isConnected() {
		synchronized (sqlServer) {
			boolean retorno = false;
			try {
				if (con!=null) {
					if(!con.isClosed()) {
						retorno = true;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				Close();
			}
			return retorno;
		}
	}
	/**
	 * Returns the current instance; a reference kept from before a reset still points to the
	 * replaced one.
	 */
	public static SQLServer getConection() {
		return sqlServer;		
	}

	/**
	 * Example: APK "vendas.apk" and station 7 set APPNAME to "vendas_7". The settings go into the
	 * current instance, then resetConnection copies them into a fresh one and closes the old
	 * connection.
	 */
	public static void reconfiguraConexaoSQLServer() {
		APPNAME = Variaveis.getApkName().replace(".apk", "") +"_"+Variaveis.getIDEstacao();

		SQLServer.getConection().setParametrosConexao(
				Variaveis.getIDEstacao(),
				GeralConfiguracao.getConfig().getConexao().getSQLServerHost(), 
				GeralConfiguracao.getConfig().getConexao().getSQLServerPort(),
				GeralConfiguracao.getConfig().getConexao().getSQLServerDatabase(), 
				GeralConfiguracao.getConfig().getConexao().getSQLServerUser(),
				GeralConfiguracao.getConfig().getConexao().getSQLServerPasswordPlano(),
				GeralConfiguracao.getConfig().getConexao().isSQLServerTestarHost(),
				GeralConfiguracao.getConfig().getConexao().getSQLServerConnectionTimeout(),
				GeralConfiguracao.getConfig().getConexao().getSQLServerCommandTimeout());

		SQLServer.getConection().resetConnection();
	}

	/**
	 * Copies the settings from the current instance into a new one, then closes the old
	 * connection. It holds the old instance's lock, so a query already running on it finishes
	 * first.
	 */
	private synchronized void resetConnection(){
		SQLServer sqlServerOld = sqlServer;
		// The field is swapped before copying, so calls arriving now lock and use the new
		// instance, which connects lazily on first use.
		sqlServer = new SQLServer();
		if ( sqlServerOld != null ) {
			sqlServer.setParametrosConexao(
					sqlServerOld.getParametrosConexao().getIDEstacao(), 
					sqlServerOld.getParametrosConexao().getSQLServerHost(), 
					sqlServerOld.getParametrosConexao().getSQLServerPort(), 
					sqlServerOld.getParametrosConexao().getSQLServerDatabase(), 
					sqlServerOld.getParametrosConexao().getSQLServerUser(), 
					sqlServerOld.getParametrosConexao().getSQLServerPassword(), 
					sqlServerOld.getParametrosConexao().isSQLServerTestarHost(),
					sqlServerOld.getParametrosConexao().getSQLServerConnectionTimeout(),
					sqlServerOld.getParametrosConexao().getSQLServerCommandTimeout());
			sqlServerOld.Close();
		}
	}

}
