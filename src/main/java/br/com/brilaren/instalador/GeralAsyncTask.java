/*
 * Base task that shows a DialogProgress under a fixed tag before the background work, lets that
 * work change its message through setMessage, and dismisses it when done; subclasses provide the
 * work and the FragmentManager.
 */
package br.com.brilaren.instalador;

import android.os.AsyncTask;
import android.os.Handler;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public abstract class GeralAsyncTask extends AsyncTask<String, Void, String[]>
{

	/**
	 * Bound to the looper of the thread that constructs the task, which is where setMessage posts
	 * its update.
	 */
	Handler handler = new Handler();
	
	protected abstract FragmentManager getAtualFragmentManager();
	private static final String TAGP_PROGRESS = "RequestStatesTask.progressDialog";

	private String titulo;
	private String mensagem;

	
	public GeralAsyncTask(String titulo,String mensagem)
	{
		this.titulo = titulo;
		if (this.titulo == null)
			this.titulo = "";

		this.mensagem = mensagem;
		if (this.mensagem == null)
			this.mensagem = "";
	}

	@Override
	protected void onPreExecute()
	{
		DialogProgress.newInstance(titulo, mensagem).show(getAtualFragmentManager(), TAGP_PROGRESS);
	}

	@Override
	protected void onPostExecute(final String[] result)
	{
		// Null if the dialog was never added or is already gone; an override must call super to
		// dismiss it.
		DialogFragment dialog= (DialogFragment) getAtualFragmentManager().findFragmentByTag(TAGP_PROGRESS);
		if (dialog != null)
			dialog.dismiss();
	}

	public void setMessage(final String message)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				DialogProgress dialog = (DialogProgress) getAtualFragmentManager().findFragmentByTag(TAGP_PROGRESS);
				if (dialog != null)
					dialog.setTexto(message);
			}
		});
	}
}
