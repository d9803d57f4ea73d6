/*
 * Resolves resource names to numeric ids at run time through getIdentifier on the shared context
 * from Variaveis, so screens can find layouts and views by a name string. Each lookup logs an
 * error when the name is not found (id 0) and still returns or uses that 0.
 */
package br.com.brilaren.bplgeral.res;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import vcom.lib.utils.Variaveis;

public class ResourceUtils {
	private static final String LOG_TAG = "RESOURCE_UTILS";
	    
	private static Resources getResources(){		
		return Variaveis.getCtx().getResources();
	}
	
	private static String getPackageName(){
		return Variaveis.getCtx().getPackageName();
	}
	
	/**
	 * Returns 0 when the app package has no layout of that name, after logging the full name it
	 * looked for.
	 */
	public static int findLayoutIdByName(String name){
		int resourceId = getResources().getIdentifier(name, "layout", getPackageName());

		if (resourceId == 0){
			Log.e(LOG_TAG, "Resource não encontrado. findLayoutIdByName(): " + 
					getPackageName() + ".R.layout." + name);
		}
		
		
		return resourceId;
	}

	public static int findIdByName(String name){
		int resourceId = getResources().getIdentifier(name, "id", getPackageName());

		if (resourceId == 0){
			Log.e(LOG_TAG, "Resource não encontrado. findLayoutName(): " + 
					getPackageName() + ".R.id." + name);
		}
		
		return resourceId;
	}
	
	/**
	 * Resolves the id and then searches the activity's view tree; a missing name is logged, but 0
	 * is still passed on to findViewById.
	 */
	public static View findViewByName(Activity activity, String name) {
		int resourceId = getResources().getIdentifier(name, "id", getPackageName());
		
		if (resourceId == 0){
			Log.e(LOG_TAG, "Resource não encontrado. findLayoutName(): " + 
					getPackageName() + ".R.id." + name);
		}

		return activity.findViewById(resourceId);
	}

	public static View findViewByName(View view, String name) {
		int resourceId = getResources().getIdentifier(name, "id", getPackageName());

		if (resourceId == 0){
			Log.e(LOG_TAG, "Resource não encontrado. findLayoutName(): " + 
					getPackageName() + ".R.id." + name);
		}
		
		return view.findViewById(resourceId);
	}
}
