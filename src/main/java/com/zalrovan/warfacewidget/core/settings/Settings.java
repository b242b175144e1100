/*
 * Base for settings kept as a Java Properties file in the app's private storage, with each
 * subclass naming the file through getPrefFileName. A subclass calls init with a Context before
 * reading properties: init checks that the file exists, creates it empty if not, then loads its
 * key-value pairs. Read and create failures are logged, not thrown.
 */
package com.zalrovan.warfacewidget.core.settings;

import android.content.Context;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.utils.Serializable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public abstract class Settings implements Serializable {
	
	public static final String className = Settings.class.getCanonicalName();

	/**
	 * Null until init runs, then holds whatever the file yielded.
	 */
	Properties properties;
	
	Settings() {
	}
	
	protected void init(Context context) {
		// Starts true so that an IOException from close alone does not trigger recreation; only
		// FileNotFoundException marks the file missing.
		boolean isExist = true;
		try
        {
            context.openFileInput(getPrefFileName()).close();
        }
        catch (FileNotFoundException e) {
        	LogManager.LogE(className, LogManager.getExecuteMethodName() + " can't read pref file", e.getMessage());
 			e.printStackTrace();
 			isExist = false;
		} catch (IOException e) {
			e.printStackTrace();
		}
		properties = new Properties();
		if (!isExist) {
			reconstruct();
		}
		properties.clear();
		try {
			FileInputStream fin = context.openFileInput(getPrefFileName());
			properties.load(fin);
			fin.close();
		} catch (FileNotFoundException e) {
			LogManager.LogE(className, LogManager.getExecuteMethodName() + " can't read pref file", e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			LogManager.LogE(className, LogManager.getExecuteMethodName() + " can't read pref file", e.getMessage());
			e.printStackTrace();
		}
	}	
	
	private void reconstruct() {
		try
		{
			Context context = AppManager.getContext();
			// Opening with MODE_PRIVATE creates the file, so the load in init finds an empty file
			// instead of failing.
			FileOutputStream fos = context.openFileOutput(getPrefFileName(), Context.MODE_PRIVATE);
			// Файл настроек после метода close пуст, но по этому пути теперь файл настроек 
			// (пустой файл) точно существует.
			fos.close();
		}
		catch(FileNotFoundException e)
		{
			LogManager.LogE(className, LogManager.getExecuteMethodName() + "can't create pref file", e.getMessage());
			e.printStackTrace();
		}
		catch (IOException e) {
			LogManager.LogE(className, LogManager.getExecuteMethodName() + " can't create pref file", e.getMessage());
			e.printStackTrace();
		}
	}
	
	protected String getKey (int id) {
		Context context = AppManager.getContext();
		// Resolves a string resource id to its text; getString throws Resources.NotFoundException
		// for an unknown id.
		return context.getString(id);
	}
	
	@Override
	public void save() {
	}

	@Override
	public void load() throws Exception {}
	
	abstract public String getPrefFileName();
}
