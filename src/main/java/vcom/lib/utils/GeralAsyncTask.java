/*
 * AsyncTask base that shows a DialogProgress under a fixed tag in onPreExecute and dismisses it in
 * onPostExecute. Subclasses supply the FragmentManager and the background work, and setMessage
 * changes the dialog text from any thread.
 */
package vcom.lib.utils;

import android.os.AsyncTask;
import android.os.Handler;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import vcom.lib.dialogs.DialogProgress;

public abstract class GeralAsyncTask extends AsyncTask<String, Void, String[]> {
	private static final String TAGP_PROGRESS = "RequestStatesTask.progressDialog";
	private String titulo;
	private String mensagem;
	/**
	 * Bound to the Looper of the thread that builds the task, so setMessage updates run there; the
	 * task must be constructed on the UI thread.
	 */
	Handler handler = new Handler();

	public GeralAsyncTask(String titulo, String mensagem) {
		this.titulo = (titulo == null) ? "" : titulo;
		this.mensagem = (mensagem == null) ? "" : mensagem;
	}

	@Override
	protected void onPreExecute() {
		DialogProgress.newInstance(titulo, mensagem).show(
				getAtualFragmentManager(), TAGP_PROGRESS);
	}

	@Override
	protected void onPostExecute(String[] result) {
		// Found by tag, so nothing fails if the dialog was never added or is already gone.
		DialogFragment progressDialog = (DialogFragment) getAtualFragmentManager()
				.findFragmentByTag(TAGP_PROGRESS);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Updates the progress dialog text on the handler's thread
	 * 
	 * @param message
	 */
	public void setMessage(final String message) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				DialogProgress progressDialog = (DialogProgress) getAtualFragmentManager()
						.findFragmentByTag(TAGP_PROGRESS);
				if (progressDialog != null) {
					progressDialog.setTexto(message);
				}
			}
		});
	}

	/**
	 * {@link FragmentManager}<br>
	 * getSupportFragmentManager():
	 * 
	 * @return getSupportFragmentManager()
	 */
	protected abstract FragmentManager getAtualFragmentManager();
}
