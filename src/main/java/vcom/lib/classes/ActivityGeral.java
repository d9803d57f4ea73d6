package vcom.lib.classes;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import vcom.lib.utils.Variaveis;

public abstract class ActivityGeral extends FragmentActivity
{

	/**
	 * Static reference to the activity that last ran onResume or the themed onCreate; cleared when
	 * that activity is destroyed.
	 */
	public static FragmentActivity lastActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTheme(Variaveis.getDefaultTheme());
	}

	/**
	 * Overload not called by the framework; a theme of zero or less keeps the current one.
	 */
	public void onCreate(Bundle savedInstanceState,int theme)
	{
		super.onCreate(savedInstanceState);
		if (theme > 0)
			setTheme(theme);
		lastActivity = this;
	}


	@Override
	protected void onResume()
	{
		lastActivity = this;
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		if (lastActivity == this)
			lastActivity = null;
		super.onDestroy();
	}

}
