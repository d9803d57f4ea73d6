/*
 * Lists configuration records and connection records from their DAOs in one list, under header
 * strings, and ends with a "Nova Conexão" entry. Tapping a configuration first offers it to the
 * subclass hook onClickConfig, then handles a few special keys, and otherwise edits the value in a
 * text dialog. Tapping a connection, or the new entry, puts the record in
 * GeralActivityConexao.conexoesVO and opens that screen. onActivityResult then inserts the record
 * when its ID is 0 and updates it otherwise. The static fields adapter, activityConfigGeral and
 * geralVO are shared between the list, the dialog callbacks and that result handler.
 */
package br.com.brilaren.bplgeral.config;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import br.com.brilaren.bplgeral.res.ResourceUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import vcom.lib.classes.ActivityGeral;
import vcom.lib.dados.vo.GeralVO;
import vcom.lib.dialogs.DialogConfirm;
import vcom.lib.dialogs.DialogGeral;
import vcom.lib.dialogs.DialogGeralInterface;
import vcom.lib.dialogs.DialogListSingleChoice;
import vcom.lib.dialogs.DialogText;
import vcom.lib.utils.GeralConfiguracao;
import vcom.lib.utils.VCompare;

public abstract class GeralActivityConfig extends ActivityGeral implements AdapterView.OnItemClickListener {
		
	/**
	 * Static so dialog callbacks can reach the list, this activity and the record being edited.
	 * geralVO must still hold the record when onActivityResult runs.
	 */
	private static GeralAdapter adapter;
	private static GeralActivityConfig activityConfigGeral;
	private static GeralVO geralVO;
	
	/**
	 * REQUEST_CONFIG has no initializer and so stays 0, which keeps it distinct from
	 * REQUEST_CONFIG_BT's 1.
	 */
	private static int REQUEST_CONFIG_BT = 1;
	private static int REQUEST_CONFIG;
	
	private Button btnDebug;
	private Button btnVoltar;
	private ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, android.R.style.Theme_Light_NoTitleBar);
		
		activityConfigGeral = this;
		
		setContentView(ResourceUtils.findLayoutIdByName("bplgeral_activity_config"));
		
		btnVoltar = (Button) ResourceUtils.findViewByName(this, "bplgeral_activity_config_btnVoltar");
		btnDebug = (Button) ResourceUtils.findViewByName(this, "bplgeral_activity_config_btnDebug");
		
		listView = (ListView) ResourceUtils.findViewByName(this, "bplgeral_activity_config_listView");
		
		btnVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnDebug.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final File arquivoDebug;
				
				// The file's existence is checked once when the button is clicked, to choose the
				// question text. It is checked again on confirmation to decide between delete and
				// create.
				arquivoDebug = new File(Environment.getExternalStorageDirectory().getPath() + "/debug.txt");
				
				DialogConfirm dialogConfirm = DialogConfirm.newInstance_YES_NO("DEBUG", (arquivoDebug.exists()) ? "Deseja remover o arquivo de debug?" : "Deseja criar o arquivo de debug?");				
				dialogConfirm.setCallBack(new DialogGeralInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogGeral dialog, DialogInterface dialogInterface, int which, int idArg) {

						if (which == DialogInterface.BUTTON_POSITIVE) {														
							
							if (arquivoDebug.exists()) {
								arquivoDebug.delete();
							} else {
								try {
									arquivoDebug.createNewFile();
								} catch (IOException e) {
									// A failure to create the file is only printed; nothing is
									// shown to the user.
									e.printStackTrace();
								}
							}											
						}
						
					}
				});
				dialogConfirm.show(getSupportFragmentManager(), "DialogConfirm");				

			}
		});
		
		listView.setOnItemClickListener(this);

		registerForContextMenu(listView);
				
		carregaListView(true);
	}
	
	/**
	 * With recarrega false, the existing static adapter is reused when there is one. Every call
	 * here passes true, so the lists are read again from the DAOs each time.
	 */
	private void carregaListView(boolean recarrega){
	
		if ((adapter == null)  || (recarrega)) {
						
			// Configuration keys matching the LIKE pattern 'sys_%' are left out of the list, and
			// the rest are sorted by key.
			List<GeralConfigVO> listaVOs = GeralConfigVO.getConfigDAO().getByWhereList("T.Chave not like 'sys_%'", "T.Chave");
			List<GeralConexoesVO> listaVOsConexao = GeralConexoesVO.getConexoesDAO().getByWhereList("", "T.Ordem");						
			// A raw list, because it mixes header strings, both record types and the
			// ClassAdicionar entry. Code reading items tells them apart with instanceof.
			List listaGeralVOs = new ArrayList();
						
			listaGeralVOs.add("Configurações");
			listaGeralVOs.addAll(listaVOs);
			listaGeralVOs.add("Conexões");
			listaGeralVOs.addAll(listaVOsConexao);
			listaGeralVOs.add(new ClassAdicionar("Nova Conexão", 1));			
						
			adapter = new GeralAdapter(this, listaGeralVOs);						
		}
		
		listView.setAdapter(adapter);
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	
		// Configurations get an info item (id 3) and connections get a clone item (id 2). Both
		// also get delete (id 0). Headers and the new-connection entry fall through to the default
		// menu and return before delete is added.
		if (v.getId() == listView.getId()) {

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			
			Object object = adapter.getItem(info.position);
			
			if (object instanceof GeralConfigVO) { 
				menu.setHeaderTitle("Operações da Configuração");
				menu.add(Menu.NONE, 3, 3, "Informações [" + ((GeralConfigVO) object).getChave() + "]");				
			} else if (object instanceof GeralConexoesVO) {
				menu.setHeaderTitle("Operações das Conexões");
				menu.add(Menu.NONE, 2, 2, "Clonar conexão");
			} else {
				
				super.onCreateContextMenu(menu, v, menuInfo);
				
				return;			
			}
			
			menu.setHeaderIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info));								
			menu.add(Menu.NONE, 0, 0, "Excluir Linha");
		}	
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// The deletion waits for confirmation. The callback reads the item again by the saved
		// position, then reloads the list so it matches the database.
		if (item.getItemId() == 0) {
			
			DialogConfirm dialogConfirm = DialogConfirm.newInstance_YES_NO("Confirmação", "Confirma a exclusão do registro?");				
			dialogConfirm.setCallBack(new DialogGeralInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogGeral dialog, DialogInterface dialogInterface, int which, int idArg) {

					if (which == DialogInterface.BUTTON_POSITIVE) {					
						Object object = adapter.getItem(info.position);
						
						if (object instanceof GeralConfigVO) {
							GeralConfigVO.getConfigDAO().deleteByVO((GeralConfigVO) object);
							activityConfigGeral.carregaListView(true);
						} else if (object instanceof GeralConexoesVO) {
							GeralConexoesVO.getConexoesDAO().deleteByVO((GeralConexoesVO) object);
							activityConfigGeral.carregaListView(true);								
						}	
					}
				}			
			});		
			dialogConfirm.show(getSupportFragmentManager(), "DialogConfirm");
						
		}
		
		if (item.getItemId() == 2) {
			
			Object object = adapter.getItem(info.position);

			if (object instanceof GeralConexoesVO) {				
				// The clone gets ID 0, so onActivityResult inserts it as a new row. It also gets a
				// "Cópia - " name prefix and the next order: with a maximum order of 3, the clone
				// gets 4.
				geralVO = ((GeralConexoesVO) object).clone();
				((GeralConexoesVO) geralVO).setID(0);
				((GeralConexoesVO) geralVO).setNome("Cópia - " + ((GeralConexoesVO) geralVO).getNome());
				((GeralConexoesVO) geralVO).setOrdem(GeralConexoesVO.getMaxOrdem() + 1);
				
				GeralActivityConexao.conexoesVO = (GeralConexoesVO) geralVO;
				startActivityForResult(new Intent(getBaseContext(), GeralActivityConexao.class), REQUEST_CONFIG);			
			}
		}
		
		if (item.getItemId() == 3) {

			// Looks up the key's documentation section in the asset file. The dialog is given only
			// a "Voltar" button label.
			DialogConfirm dialogConfirm = DialogConfirm.newInstance("Configurações", retornaDocConfig(((GeralConfigVO)adapter.getItem(info.position)).getChave()), "Voltar", "", "");
			
			dialogConfirm.show(getSupportFragmentManager(), "DialogConfirm");		
		}		
		
		// Returns false for every item, including the ones handled above.
		return false;
	}	
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		Adapter adapter = adapterView.getAdapter();
		
		Object object = adapter.getItem(position);
		
		final List<GeralConexoesVO> listaVOs;

		if (object instanceof GeralConfigVO) {
			
			geralVO = (GeralVO) object;
			
			// When the subclass returns true, it has handled the tap and nothing else runs.
			if (onClickConfig((GeralConfigVO) geralVO)) {
				
			} else if (((GeralConfigVO) geralVO).getChave().equalsIgnoreCase(GeralConfiguracao.ImpressaoMacAddress)) {
				
				// Uses REQUEST_CONFIG_BT, so the list is only reloaded when that screen reports
				// RESULT_OK.
				startActivityForResult(new Intent(getBaseContext(), GeralActivityImpressaoMacAddress.class), REQUEST_CONFIG_BT);
				
			} else if (((GeralConfigVO) geralVO).getChave().equalsIgnoreCase("IDConexao")) {
								
				listaVOs = GeralConexoesVO.getConexoesDAO().getByWhereList("", "T.Ordem, T.Nome");				
				
				if (listaVOs.size() > 0) {
					
					// Stays -1 when the stored value is not a whole number.
					int idAtual =  -1;
					
					try {						
						idAtual = Integer.parseInt(((GeralConfigVO) geralVO).getValor());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// The preselected row is the index returned by indexOf for the current
					// connection ID.
					DialogListSingleChoice dialogListSingleChoice = DialogListSingleChoice.newInstance("Conexão", listaVOs.indexOf(VCompare.newInstance(idAtual)), listaVOs);
					
					dialogListSingleChoice.setCallBack(new DialogGeralInterface.OnClickListener() {					
						@Override
						public void onClick(DialogGeral dialog, DialogInterface dialogInterface, int which, int idArg) {
							
							// Any answer other than the negative button is used as an index into
							// listaVOs. The chosen connection's ID is stored as the value's text.
							if (which != DialogInterface.BUTTON_NEGATIVE) {							
									int id = listaVOs.get(which).getID(); 
									
									((GeralConfigVO) geralVO).setValor(String.valueOf(id));
									activityConfigGeral.atualizaValorConfig((GeralConfigVO) geralVO);									
							}						
						}
					});		
					dialogListSingleChoice.show(getSupportFragmentManager(), "DialogListSingleChoice");
				} else {
					Toast.makeText(getBaseContext(), "Não possui nenhuma conexão.", Toast.LENGTH_SHORT).show();
				}				
			} else {
				
				DialogText dialogText = DialogText.newInstance(((GeralConfigVO) geralVO).getChave(), ((GeralConfigVO) geralVO).getValor());		
				dialogText.setCallBack(new DialogGeralInterface.OnClickListener() {					
					@Override
					public void onClick(DialogGeral dialog, DialogInterface dialogInterface, int which, int idArg) {

						if (which == DialogInterface.BUTTON_POSITIVE) {
							// The value is only saved when validaValor accepts it. On rejection
							// the dialog is still dismissed and the record is unchanged.
							if (validaValor((GeralConfigVO) geralVO, ((DialogText)dialog).getTexto().toString())) {
								((GeralConfigVO) geralVO).setValor(((DialogText)dialog).getTexto().toString());
								activityConfigGeral.atualizaValorConfig((GeralConfigVO) geralVO);
							}
						}						
					}
				});		
				dialogText.show(getSupportFragmentManager(), "DialogText");			
			}					
		} else if (object instanceof GeralConexoesVO) {
			
			geralVO = (GeralVO) object;
			// The record is passed by reference. GeralActivityConexao edits this same object, and
			// onActivityResult saves it through geralVO.
			GeralActivityConexao.conexoesVO = (GeralConexoesVO) geralVO;
			startActivityForResult(new Intent(getBaseContext(), GeralActivityConexao.class), REQUEST_CONFIG);			
						
		} else if (object instanceof ClassAdicionar) {
						
			if (((ClassAdicionar) object).tipo == 1) {
				// A blank connection, ID 0 so it will be inserted, with the next order, port 1433
				// and host testing on. The timeouts are not set here.
				geralVO = new GeralConexoesVO();					
				((GeralConexoesVO)geralVO).setID(0);
				((GeralConexoesVO)geralVO).setOrdem(GeralConexoesVO.getMaxOrdem() + 1);
				((GeralConexoesVO)geralVO).setNome("");
				((GeralConexoesVO)geralVO).setSQLServerHost("");
				((GeralConexoesVO)geralVO).setSQLServerPort(1433);
				((GeralConexoesVO)geralVO).setSQLServerDatabase("");
				((GeralConexoesVO)geralVO).setSQLServerPassword("");
				((GeralConexoesVO)geralVO).setSQLServerUser("");
				((GeralConexoesVO)geralVO).setSQLServerTestarHost(true);
				
				GeralActivityConexao.conexoesVO = (GeralConexoesVO) geralVO;
				startActivityForResult(new Intent(getBaseContext(), GeralActivityConexao.class), REQUEST_CONFIG);
			}
			
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// Saves the record left in geralVO by the tap or clone that opened the editor. Cancelled
		// edits are not written to the database.
		if (requestCode == REQUEST_CONFIG) {
			
			if (resultCode == RESULT_OK) {							
					
				if (((GeralConexoesVO)geralVO).getID() == 0) {
					GeralConexoesVO.getConexoesDAO().insert((GeralConexoesVO)geralVO);
				} else {
					GeralConexoesVO.getConexoesDAO().update((GeralConexoesVO)geralVO);						
				}									
				
				carregaListView(true);				
			}
		} else if (requestCode == REQUEST_CONFIG_BT) {
			if (resultCode == RESULT_OK) {
				carregaListView(true);
			}			
		}
	}

	/**
	 * Subclass hook called before the built-in key handling. Returning true stops that handling.
	 */
	protected abstract boolean onClickConfig(GeralConfigVO configVO);	
	
	/**
	 * Because geralVO is the object taken from the adapter's list, updating it and notifying the
	 * adapter refreshes the row without reloading from the database.
	 */
	protected void atualizaValorConfig(GeralConfigVO geralconfigVO){			
		GeralConfigVO.getConfigDAO().update(geralconfigVO);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Keys are compared in lower case. For OrigemPrecoVenda, ProntaEntrega and QtdDiasEntrega, the
	 * new value must parse as an int: for QtdDiasEntrega, "5" passes while "abc" shows a message
	 * and returns false. Any other key accepts any text. Subclasses may override this.
	 */
	protected boolean validaValor(GeralConfigVO geralconfigVO, String novoValor) {
				
		List<String> listaVerificarInteiro;
			
		listaVerificarInteiro = new ArrayList<String>();
		listaVerificarInteiro.add(StringUtils.lowerCase("OrigemPrecoVenda"));
		listaVerificarInteiro.add(StringUtils.lowerCase("ProntaEntrega"));
		listaVerificarInteiro.add(StringUtils.lowerCase("QtdDiasEntrega"));
		
		if (listaVerificarInteiro.indexOf(StringUtils.lowerCase(geralconfigVO.getChave())) >= 0) {
			try {
				Integer.parseInt(novoValor);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "Valor [" + novoValor + "] não é válido para a chave [" + geralconfigVO.getChave() + "].", Toast.LENGTH_SHORT).show();
				return false;
			}						
		}
		
		return true;	
	}
	
	/**
	 * List entry for adding a record. toString gives the row text, and tipo 1 opens a new
	 * connection.
	 */
	private class ClassAdicionar {
		int tipo;
		String nome;
		
		public ClassAdicionar(String nome, int tipo) {
			this.nome = nome;
			this.tipo = tipo;
		}
		
		@Override
		public String toString() {
			
			return nome;
		}
	}
	
	/**
	 * Reads the asset file line by line and collects the section for a key. The section starts at
	 * the line equal to "[chave]", ignoring case, and runs until the next line that both starts
	 * with "[" and ends with "]".
	 */
	private String retornaDocConfig(String chave) {
		
		String tudo = "";
		boolean encontrou = false;
		try (DataInputStream dataInputStream = new DataInputStream(getAssets().open("DOC_Configuracao.txt"))) {
			
			while (true) {			
				
				String linha = dataInputStream.readLine();
				if (linha == null) break;
								
				if (linha.equalsIgnoreCase("[" + chave + "]")) {
					encontrou = true;
				} else if ((encontrou) && (linha.length() > 0) && (linha.substring(0,1).equals("[")) && (linha.substring(linha.length() - 1,linha.length()).equals("]"))) {
					encontrou = false;
				}
				
				if (encontrou) {
					tudo += linha + "\n";					
				}				
			}			
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
		// Returns an empty string when the key is missing or the asset cannot be read, because IO
		// errors are only printed.
		return StringUtils.trim(tudo);
	}	
	
}
