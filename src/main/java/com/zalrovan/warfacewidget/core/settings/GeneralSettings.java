/*
 * Holds app-wide preferences (server region and language, region autodetection, UI language, last
 * ad banner click time and the widget's current service type) and persists them as a properties
 * file in private app storage. Construction takes the UI language from the locale manager, runs
 * the inherited init with the app context, then load copies stored values over the field defaults.
 * Setters change only memory; save writes all six values back through the shared properties
 * object, and both are synchronized so they do not interleave on one instance.
 */
package com.zalrovan.warfacewidget.core.settings;

import android.content.Context;
import android.text.TextUtils;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.WidgetProvider;
import com.zalrovan.warfacewidget.core.LogManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * General settings manager
 * 
 */
public class GeneralSettings extends Settings
{	
    public static final String PREFS_FILE_NAME = "general_settings.ini";
    public static final String className = GeneralSettings.class.getCanonicalName();
 
    /**
     * Overwritten in the constructor by the locale manager's supported UI language before load,
     * which then uses it as the fallback when no value is stored.
     */
    String m_UILang = "ru";
	boolean autodetectRegion = true;
	private String serverRegion = ".ru";
    private String serverLang = "";
    private String typeCurrentService = WidgetProvider.NEWS_TYPE_LIST;

	long lastAdBannerClickTimestamp = 0;
	
	public GeneralSettings() throws Exception
	{
		Context context = AppManager.getContext();
		m_UILang = AppManager.getLocaleManager().getSuppotedUILang();

		// Called before load so the inherited setup with the app context is done before any stored
		// value is read.
		init(context);
		load();		
	}
	
	/**
	 * Is autodetect region in locale manager
	 * @return - true autodetect otherwise false
	 */
	public boolean isAutodetectRegion()
	{
		return autodetectRegion;
	}

	public void setAutodetectRegion(boolean autodetect)
	{
		this.autodetectRegion = autodetect;
	}
	
	public String getServerRegion()
	{
		return serverRegion;
	}

	public void setServerRegion(String serverRegion) throws Exception
	{
		// Only a real change resets the language: switching from ".ru" to another region sets
		// serverLang to that region's first listed language, while passing ".ru" again keeps any
		// language set through setServerLang.
		if(!TextUtils.equals(this.serverRegion, serverRegion))
		{
			this.serverRegion = serverRegion;	
			this.serverLang = AppManager.getLocaleManager().getRegionLangs(serverRegion)[0];
		}
	}

	/**
	 * The index is mapped to a region string by the locale manager, so the same change rule as
	 * setServerRegion applies.
	 */
	public void setServerRegionById(int serverRegionId) throws Exception
	{
		setServerRegion(AppManager.getLocaleManager().getRegionByIndex(serverRegionId));
	}
	
	public String getServerLang()
	{
		return serverLang;
	}

	public void setServerLang(String serverLang)
	{
		this.serverLang = serverLang;
	}
	
	public String getUILang()
	{
		return m_UILang;
	}

	public void setUILang(String uiLang)
	{
		this.m_UILang = uiLang;
	}
	
	
	public long getLastAdBannerClickTimestamp()
	{
		return lastAdBannerClickTimestamp;
	}

	public void setLastAdBannerClickTimestamp(long m_lastAdBannerClickTimestamp)
	{
		this.lastAdBannerClickTimestamp = m_lastAdBannerClickTimestamp;
	}
	
    /**
     * Save user preferences in the pref file
     */
	@Override
	public synchronized void save()
	{
        Context context = AppManager.getContext();
		
		try 
        {
            // open output stream
			FileOutputStream fos = context.openFileOutput(getPrefFileName(), Context.MODE_PRIVATE);
			
            // put values into properties
			properties.setProperty(getKey(R.string.key_prefs_general_server_autodetect), String.format("%s", autodetectRegion));
			properties.setProperty(getKey(R.string.key_prefs_general_server_region), serverRegion);
			properties.setProperty(getKey(R.string.key_prefs_general_server_language), serverLang);
			properties.setProperty(getKey(R.string.key_prefs_general_ui_language), m_UILang);
			// Booleans and the timestamp are stored as text, for example true or 0, which load
			// parses back with Boolean.parseBoolean and Long.parseLong.
			properties.setProperty(getKey(R.string.key_prefs_ad_click_timestamp), String.format("%s", lastAdBannerClickTimestamp));
			properties.setProperty(getKey(R.string.key_prefs_type_current_service), String.format("%s", typeCurrentService));
			
            // The whole properties object is written, so keys loaded earlier but not set above
            // stay in the file too.
            properties.store(fos, "warfacewidget");
            fos.close();
            
            LogManager.LogV(className, LogManager.getExecuteMethodName(), autodetectRegion, serverRegion, serverLang, m_UILang, properties, typeCurrentService);
        } 
        catch (FileNotFoundException e) 
        {
        	// A file that cannot be opened is logged and the save is dropped; callers get no
        	// exception.
        	LogManager.LogE(className, LogManager.getExecuteMethodName() + " can't read pref file", e.getMessage());
            e.printStackTrace();
        } 
        catch (IOException e) 
        {
        	LogManager.LogE(className, LogManager.getExecuteMethodName() + " can't read pref file", e.getMessage());
            e.printStackTrace();
        }
    }
	
	/**
     * Load user preferences from the pref file
     */
	@Override
	public synchronized void load() throws Exception 
    {
    	
    	try
    	{
    		// Each lookup uses the current field value as its default, so a key absent from the
    		// file leaves that setting unchanged.
    		String autodetectRegion = properties.getProperty(getKey(R.string.key_prefs_general_server_autodetect), String.format("%s", this.autodetectRegion));
    		String serverRegion = properties.getProperty(getKey(R.string.key_prefs_general_server_region), String.format("%s", this.serverRegion));
    		String serverLang = properties.getProperty(getKey(R.string.key_prefs_general_server_language), String.format("%s", this.serverLang));
    		String UILang = properties.getProperty(getKey(R.string.key_prefs_general_ui_language), String.format("%s", m_UILang));
    		String lastAdBannerClickTimestamp = properties.getProperty(getKey(R.string.key_prefs_ad_click_timestamp), String.format("%s", this.lastAdBannerClickTimestamp));
    		String typeCurrentService =  properties.getProperty(getKey(R.string.key_prefs_type_current_service), String.format("%s", this.typeCurrentService));
    		
    		// parseBoolean yields false for any text other than true in any letter case, so a
    		// corrupted entry turns autodetection off.
    		this.autodetectRegion = Boolean.parseBoolean(autodetectRegion);
    		this.serverRegion = serverRegion;
    		this.serverLang = serverLang;
            this.m_UILang = UILang;
            // A non-numeric timestamp throws here; the four fields above are already updated but
            // typeCurrentService is not, and the exception is only logged.
            this.lastAdBannerClickTimestamp = Long.parseLong(lastAdBannerClickTimestamp);
    		
    		setTypeCurrentService(typeCurrentService);
    		
    		LogManager.LogV(className, LogManager.getExecuteMethodName(), this.autodetectRegion, this.serverRegion, this.serverLang, m_UILang, this.typeCurrentService, properties.toString());
    	}
    	catch(Exception e)
    	{
    		LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getMessage());
    		e.printStackTrace();
    	}
    }
	 
	/**
	 * Get type of service for current widget.
	 * 
	 * Default is - WidgetProvider.NEWS_TYPE_LIST;
	 * 
	 * @return - type of service for current widget
	 */
	public String getTypeCurrentService() 
	{
		return typeCurrentService;
	}

	/**
	 * Set type of service for current widget.
	 * 
	 * @param typeCurrentService - type of service for current widget
	 */
	public void setTypeCurrentService(String typeCurrentService)
	{
		this.typeCurrentService = typeCurrentService;
	}
	
	/**
	 * Getter for name of settings file
	 * @return - name of settings file
	 */
	@Override
	public String getPrefFileName()
	{
		return PREFS_FILE_NAME;
	}
}
