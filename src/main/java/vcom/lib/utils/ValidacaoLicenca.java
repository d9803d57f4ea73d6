/*
 * Abstract license check. Subclasses supply the database, device id, context, fragment manager and
 * screen refresh. ValidarLicenca loads the stored license row into the static licencaVO, checks
 * its hash, device id, last-access date and expiry, sets Mensagem and calls AtualizaTela.
 * ConsultarLicenca asks for a login, runs ConsultaWS in a background task to replace the stored
 * row with the service's reply, and then posts ValidarLicenca through the handler. licencaVO and
 * the DAO are static, so all instances share them.
 */
package vcom.lib.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import androidx.fragment.app.FragmentManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import vcom.lib.dados.dao.GenericsDAO;
import vcom.lib.dados.vo.sysvserverVO;
import vcom.lib.dialogs.DialogConfirm;
import vcom.lib.dialogs.DialogGeral;
import vcom.lib.dialogs.DialogGeralInterface;
import vcom.lib.dialogs.DialogLogin;

public abstract class ValidacaoLicenca {

	/**
	 * new Handler() binds to the looper of the constructing thread, so an instance built on the UI
	 * thread makes the posted ValidarLicenca run there.
	 */
	private Handler handlerAtualiza = new Handler();
	private String Mensagem = "";

	protected abstract SQLiteDatabase getAtualDB();
	protected abstract int getAtualIDMobile();
	protected abstract Context getAtualContext();
	protected abstract FragmentManager getAtualFragmentManager();
	public abstract void AtualizaTela();

	private static sysvserverVO licencaVO;

	public static sysvserverVO getLicencaVO() {
		if (licencaVO == null)
			licencaVO = new sysvserverVO();
		return licencaVO;
	}

	public static void setLicencaVO(sysvserverVO licencaVO) {
		ValidacaoLicenca.licencaVO = licencaVO;
	}

	private static GenericsDAO<sysvserverVO> sysVO;

	/**
	 * The DAO is created once and captures the database passed on that first call; later calls
	 * return it whatever database they pass.
	 */
	public static GenericsDAO<sysvserverVO> getSysVO(final SQLiteDatabase db) {
		if (sysVO == null) {
			sysVO = new GenericsDAO<sysvserverVO>(sysvserverVO.class) {
				@Override
				public SQLiteDatabase getDb() {
					return db;
				}
			};
		}
		return sysVO;
	}

	public boolean ValidarLicenca() {
		boolean ret = false;
		// Resetting first means a table with no rows leaves a blank license object, not the
		// previous one.
		setLicencaVO(new sysvserverVO());
		List<sysvserverVO> rList = getSysVO(getAtualDB()).getByWhereList(null, "T.IDMobile desc");
		if (rList.size() > 0) {
			getLicencaVO().assign(rList.get(0));
			// A row with both keys equal to 2012 and IDMobile 0 is accepted without the hash,
			// device or date checks.
			if (getLicencaVO().getChaveA() == 2012 && getLicencaVO().getChaveB() == 2012 &&  getLicencaVO().getIDMobile() == 0 ) {
				setMensagem("");
				ret = true;
			} else {
				//Confere HASH
				if (!getLicencaVO().getHASH().equalsIgnoreCase(getLicencaVO().GetHASH_Calculada())) {
					setMensagem("Controle HASH Inválido.");
				} else {
					//Confere IDMobile
					if (getLicencaVO().getIDMobile() != getAtualIDMobile()) {
						setMensagem("ID.Móbile da Licença Inválido.");
					} else {
						// This only moves the stored date forward, so the check that follows
						// catches a stored last access later than today, for example after the
						// clock was set back.
						setDataUltimoAcesso();
						int nDias = Utils.GetNDias(Utils.getToday(),getLicencaVO().getDataUltimoAcesso());
						if (nDias < 0 ) {
							setMensagem("Data do último acesso maior que o dia atual.");
						} else {
							// Validity date minus today: negative means expired, and the absolute
							// value is then the number of days past expiry.
							nDias = Utils.GetNDias(getLicencaVO().getValidade(), Utils.getToday());
							boolean bExpirada = false;
							if (nDias < 0) {
								bExpirada = true;
							}
							nDias = Math.abs(nDias);
							if (bExpirada) {
								if (nDias > getLicencaVO().getValidade_Bloqueio()) {
									setMensagem("A Licença está expirada.");
								} else {
									// Example: expired 10 days ago with Validade_Bloqueio 15 gives
									// 5, shown as "6 dia(s)" because today is counted; with
									// Validade_Bloqueio 10 it gives 0, the last allowed day.
									int Expirar_em = getLicencaVO().getValidade_Bloqueio() - nDias;
									String fms = "A Licença está expirada.\nIrá Bloquear em ";
									if (Expirar_em == 0)
										fms = "A Licença está expirada.\nHoje é o Último Dia.";
									else
										fms += String.valueOf(Expirar_em + 1) + " dia(s)";
									setMensagem(fms);
									ret = true;
								}
							} else {
								// Example: validity 3 days ahead and Validade_Aviso 5 warns "3
								// dia(s)"; 6 days ahead clears the message. Either way the license
								// is valid.
								if (nDias > getLicencaVO().getValidade_Aviso()) {
									setMensagem("");
								} else {
									if (nDias == 0)
										setMensagem("A Licença expira hoje.");
									else
										setMensagem("A Licença expira em: " + String.valueOf(nDias) + " dia(s)");
								}
								ret = true;
							}
						}
					}
				}
			}
		} else {
			setMensagem("Liçenca não Cadastrada.");
		}
		// Runs on every path, after Mensagem is set, so the screen always shows the latest result.
		AtualizaTela();
		return ret;
	}

	public void setDataUltimoAcesso() {
		// Writes only when today is at least one whole day after the stored access, recalculating
		// the hash and updating both columns by ID in one statement.
		if (Utils.GetNDias(Utils.getToday(), getLicencaVO().getDataUltimoAcesso()) > 0) {
			getLicencaVO().setDataUltimoAcesso(Utils.getToday());
			getLicencaVO().setHASH(getLicencaVO().GetHASH_Calculada());
			String sql = " update sysvserver "
					+ "set DataUltimoAcesso = "
					+ SQLConvert.SqlDate(getLicencaVO().getDataUltimoAcesso())
					+ ",      HASH = "
					+ SQLConvert.SqlStr(getLicencaVO().getHASH())
					+ " where ID = " + SQLConvert.SqlInt(getLicencaVO().getID());
			getAtualDB().execSQL(sql);
		}
	}

	public void ConsultarLicenca() {
		// The dialog is prefilled with the stored user and password; only the positive button
		// starts a query.
		DialogLogin dl = DialogLogin.newInstance("Login.",getLicencaVO().getUsuario(),getLicencaVO().getSenha());
		dl.setCallBack(new DialogGeralInterface.OnClickListener() {
			@Override
			public void onClick(DialogGeral dialog, DialogInterface which, int type, int Id) {
				switch (type) {
					case DialogInterface.BUTTON_POSITIVE:
						final String usuario = ((DialogLogin) dialog).getUsuario().toString();
						final String senha = ((DialogLogin) dialog).getSenha().toString();
						new GeralAsyncTask("Consultando",
								   "Consultando Licença.") {
							@Override
							protected String[] doInBackground(String... params) {
								try {
									ConsultaWS(usuario, senha);
								} finally {
									handlerAtualiza.post(new Runnable() {
										@Override
										public void run() {
											ValidarLicenca();
										}
									});
								}
								return null;
							}

							@Override
							protected FragmentManager getAtualFragmentManager() {
								return ValidacaoLicenca.this.getAtualFragmentManager();
							}
						}.execute();
						break;
				}
			}
		});
		dl.show(getAtualFragmentManager(), "DialogLogin");
	}

	private String GetURL(String Usuario, String Senha){

		// The current time, formatted with a 12-hour hour, is sent as the first key, and the
		// second key is derived from it by TCriptografia.
		String Chave1 = DateFormatUtils.format(Utils.getNow(), "yyyyMMddhhmmss");
		String Chave2 = TCriptografia.Cryptografa_Chave_http(Chave1);

		String URL = System.getProperty("vcom.licenca.host", "http://activation.example") + "/Ativacao/WS/AtivacaoMobile.aspx?Chave1=[Chave1]&Chave2=[Chave2]&NomeMobile=[NomeMobile]&IDMobile=[IDMobile]&Usuario=[Usuario]&Senha=[Senha]";
		// Each bracketed placeholder is replaced by plain string substitution.
		URL = URL.replace("[Chave1]", Chave1);
		URL = URL.replace("[Chave2]", Chave2);
		URL = URL.replace("[IDMobile]", String.valueOf(getAtualIDMobile()));
		URL = URL.replace("[NomeMobile]", "br.com.example.vendaatacado");
		URL = URL.replace("[Usuario]", Usuario);
		URL = URL.replace("[Senha]", Senha);
		return URL;

	}

	/**
	 * Returns the text of the node's first child, or "" when the node, its child or the value is
	 * missing.
	 */
	private String StringDef(Node node){
		String ret="";
		if ((node != null) && (node.getChildNodes() != null))
			if ((node.getChildNodes().item(0) != null) && (node.getChildNodes().item(0).getNodeValue() != null))
				ret = node.getChildNodes().item(0).getNodeValue();
		return ret;
	}

	/**
	 * Missing values give 0; non-numeric text throws NumberFormatException, which ConsultaWS's
	 * catch turns into an error dialog.
	 */
	private int IntegerDef(Node node){
		int ret=0;
		if ((node != null) && (node.getChildNodes() != null))
			if ((node.getChildNodes().item(0) != null) && (node.getChildNodes().item(0).getNodeValue() != null))
				ret = Integer.valueOf(node.getChildNodes().item(0).getNodeValue());
		return ret;
	}


	/**
	 * Runs inside the background task. Only the first AtivacaoMobile element is read; if there is
	 * none, the resulting exception goes to the catch.
	 */
	protected void ConsultaWS(String Usuario, String Senha) {

		sysvserverVO sysVO = new sysvserverVO();
		String URL = GetURL(Usuario, Senha);
		try {

			HttpGetXML httpxml = new HttpGetXML(URL);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			InputStream in = new ByteArrayInputStream(httpxml.XMLRet.getBytes());
			Document doc = builder.parse(new InputSource(in));

			doc.getDocumentElement().normalize();
			NodeList nList = doc.getElementsByTagName("AtivacaoMobile");
			Node nNode = nList.item(0);
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
				Element eElement = (Element) nNode;
				int nretorno = IntegerDef(eElement.getElementsByTagName("nretorno").item(0));
				String retorno = StringDef(eElement.getElementsByTagName("retorno").item(0));

				// A positive nretorno means the service sent a license; otherwise the service's
				// retorno text is shown to the user.
				if (nretorno > 0) {
					sysVO.setChaveA(IntegerDef(eElement.getElementsByTagName("ChaveA").item(0)));
					sysVO.setChaveB(IntegerDef(eElement.getElementsByTagName("ChaveB").item(0)));

					sysVO.setIDMobile(IntegerDef(eElement.getElementsByTagName("IDMobile").item(0)));
					sysVO.setCnpjCpf(StringDef(eElement.getElementsByTagName("CnpjCpf").item(0)));
					sysVO.setCliente(StringDef(eElement.getElementsByTagName("Cliente")	.item(0)));

					sysVO.setValidade(StringDef(eElement.getElementsByTagName("Validade").item(0)));
					sysVO.setValidade_Aviso(IntegerDef(eElement.getElementsByTagName("Validade_Aviso").item(0)));
					sysVO.setValidade_Bloqueio(IntegerDef(eElement.getElementsByTagName("Validade_Bloqueio").item(0)));
					sysVO.setDataUltimoAcesso(StringDef(eElement.getElementsByTagName("DataHoje").item(0)));

					sysVO.setUsuario(Usuario);
					sysVO.setSenha(Senha);
					// The hash is computed last, once all the other fields are filled.
					sysVO.setHASH(sysVO.GetHASH_Calculada());

					// Deleting every row before inserting leaves exactly one license row for
					// ValidarLicenca to read.
					getSysVO(getAtualDB()).deleteByWhere(null);
					getSysVO(getAtualDB()).insert(sysVO);

				} else {
					DialogConfirm dc = DialogConfirm.newInstance_OK("Registro.", retorno);
					dc.show(getAtualFragmentManager(), "DialogConfirm");
				}
			}
		} catch (Exception e) {
			DialogConfirm dc = DialogConfirm.newInstance_OK(
					"Registro.",
					"Ocorreu um Erro ao Consultar. Tente Novamente...\n"
							+ e.getMessage());
			dc.show(getAtualFragmentManager(), "DialogConfirm");
			// After the error dialog, the request is sent once more with fresh keys, and its
			// result or failure is ignored.
			try {
				URL = GetURL(Usuario, Senha);
				new HttpGetXML(URL);
			} catch (Exception e1) {
			}
			e.printStackTrace();
		}
	}

	public String getMensagem() {
		return Mensagem;
	}

	public void setMensagem(String mensagem) {
		Mensagem = mensagem;
	}

}
