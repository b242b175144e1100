package com.zalrovan.warfacewidget.core.settings;

import android.content.Context;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.core.LogManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Finder settings manager
 * 
 */
public class FinderSettings extends Settings
{	
    public static final String PREFS_FILE_NAME = "finder_settings.ini";
    public static final String className = GeneralSettings.class.getCanonicalName();
 
	/** General setting show or not autocomplete list */
	private boolean showAuticompleteList = true;
	
	/** General setting always use current (in other words - default) region */
	private boolean alwaysUseCurrentRegion = false;
	
	/** Result items count indexes */
	private final int MIN_RESULT_ITEMS_COUNT_ID = 0;
	private final int DEFAULT_RESULT_ITEMS_COUNT_ID = 1;
	private final int MAX_RESULT_ITEMS_COUNT_ID = 2;
	
	/** Result items count range */
	private final int[] RESULT_ITEMS_RANGE = new int[] {5, 20, 100};
	
	/** Result items count */
	private int resultItemsCount = RESULT_ITEMS_RANGE[DEFAULT_RESULT_ITEMS_COUNT_ID];
	
	
	/**
	 * Constructor 
	 */
	public FinderSettings() 
	{
		Context context = AppManager.getContext();
		
		init(context);
		
		load();
	}
	
	/**
	 * Is show autocomplete list when user is typing search request 
	 * @return - true show otherwise false
	 */
	public boolean isShowAuticompleteList()
	{
		return showAuticompleteList;
	}

	/**
	 * Set show/hide autocomplete list (when user is typing in finder panel) 
	 * @param showAuticompleteList - true show otherwise false
	 */
	public void setShowAuticompleteList(boolean showAuticompleteList)
	{
		this.showAuticompleteList = showAuticompleteList;
	}

	/**
	 * Is always use current (default) domain 
	 * @return - true use current otherwise false
	 */
	public boolean isAlwaysUseCurrentRegion()
	{
		return alwaysUseCurrentRegion;
	}

	/**
	 * Set always/not always use current (default doman) 
	 * @param alwaysUseCurrentRegion - true use current otherwise false
	 */
	public void setAlwaysUseCurrentRegion(boolean alwaysUseCurrentRegion)
	{
		this.alwaysUseCurrentRegion = alwaysUseCurrentRegion;
	}
	
	/**
	 * Get result items count value used when request for search user
	 * @return - result items count value
	 */
	public int getResultItemsCount()
	{
		return resultItemsCount;
	}


	/**
	 * Set result items count used when request for search user
	 * @param resultItemsCount - result items count value
	 */
	public void setResultItemsCount(int resultItemsCount)
	{
		this.resultItemsCount = resultItemsCount;
	}
	
	/**
	 * Get min result items count 
	 * @return -  result items count min value
	 */
	public int getMinResultItemsCount()
	{
		return RESULT_ITEMS_RANGE[MIN_RESULT_ITEMS_COUNT_ID];
	}
	
	/**
	 * Get max result items count
	 * @return -  result items count max value
	 */
	public int getMaxResultItemsCount()
	{
		return RESULT_ITEMS_RANGE[MAX_RESULT_ITEMS_COUNT_ID];
	}
	
    /**
     * Save user preferences in the pref file
     */
	@Override
	public void save()
	{
        Context context = AppManager.getContext();
		
		try 
        {
            // open output stream
			FileOutputStream fos = context.openFileOutput(getPrefFileName(), Context.MODE_PRIVATE);
			
            // put values into properties
			properties.setProperty(getKey(R.string.key_prefs_finder_request_show_autocomplete_list), String.format("%s", showAuticompleteList));
			properties.setProperty(getKey(R.string.key_prefs_finder_request_always_use_default_region), String.format("%s", alwaysUseCurrentRegion));
			properties.setProperty(getKey(R.string.key_prefs_finder_response_result_items_count), String.format("%s", resultItemsCount));
			
            properties.store(fos, "wotwidget");
            fos.close();
            
            LogManager.LogV(NewsSettings.className, LogManager.getExecuteMethodName(), showAuticompleteList, alwaysUseCurrentRegion, resultItemsCount, properties.toString());
        } 
        catch (FileNotFoundException e) 
        {
        	LogManager.LogE(NewsSettings.className, LogManager.getExecuteMethodName() + " can't read pref file", e.getMessage());
            e.printStackTrace();
        } 
        catch (IOException e) 
        {
        	LogManager.LogE(NewsSettings.className, LogManager.getExecuteMethodName() + " can't read pref file", e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e) 
        {
            LogManager.LogE(NewsSettings.className, LogManager.getExecuteMethodName(), e.getMessage());
            e.printStackTrace();
        }
    }
	
	/**
     * Load user preferences from the pref file
     */
	@Override
	public void load() 
    {
    	String showAuticompleteList = properties.getProperty(getKey(R.string.key_prefs_finder_request_show_autocomplete_list), String.format("%s", this.showAuticompleteList));
		String alwaysUseCurrentRegion = properties.getProperty(getKey(R.string.key_prefs_finder_request_always_use_default_region), String.format("%s", this.alwaysUseCurrentRegion));
		String resultItemsCount = properties.getProperty(getKey(R.string.key_prefs_finder_response_result_items_count), String.format("%s", this.resultItemsCount));
    	
    	try
    	{
    		this.showAuticompleteList = Boolean.parseBoolean(showAuticompleteList);
    		this.alwaysUseCurrentRegion = Boolean.parseBoolean(alwaysUseCurrentRegion);
    		this.resultItemsCount = Integer.parseInt(resultItemsCount);
    		
    		LogManager.LogV(NewsSettings.className, LogManager.getExecuteMethodName(), this.showAuticompleteList, this.alwaysUseCurrentRegion, this.resultItemsCount, properties.toString());

    	}
    	catch(Exception e)
    	{
    		LogManager.LogE(NewsSettings.className, LogManager.getExecuteMethodName(), e.getMessage());
    		e.printStackTrace();
    	}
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
