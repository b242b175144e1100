package com.zalrovan.warfacewidget.core.connection.services;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Service parameters <br/>
 * 
 * Web service url parameters builder. <br/> 
 * It encodes parameter values using Uri.encode() method. <br/>
 * 
 * @see android.net.Uri
 */
public class ServiceParameters
{ 
	/** List of parameters for web request */
	ArrayList<String> parameters = new ArrayList<String>();
	
	
	/** 
	 * Constructor by default
	 */
	public ServiceParameters()
	{	
	}
	
	/**
	 * Add parameter with integer value
	 * @param name  - name of parameter
	 * @param value  - value of parameter
	 */
	public void addParameter(String name, int value)
	{
		addParameter(name, Integer.toString(value));
	}
	
	/**
	 * Add parameter with Double value
	 * @param name  - name of parameter
	 * @param value  - value of parameter
	 */
	public void addParameter(String name, double value)
	{
		addParameter(name, Double.toString(value));
	}
	
	/**
	 * Add parameter with boolean value
	 * @param name  - name of parameter
	 * @param value - value of parameter
	 */
	public void addParameter(String name, boolean value)
	{
		addParameter(name, Boolean.toString(value));
	}
	
	/**
	 * Add parameter with string value
	 * @param name  - name of parameter
	 * @param value - value of parameter
	 */
	public void addParameter(String name, String value)
	{
		String parameter = name + "=" + Uri.encode(value);
		parameters.add(parameter);
	}
	
	/**
	 * Get formated string of parameters
	 * @return formated string of parameters
	 */
	public String getParameters()
	{
		String tmp = "";	
		
		for (int i = 0; i < parameters.size(); i++)
		{
			tmp += parameters.get(i);
			tmp += i != parameters.size() - 1 ? "&" : "";
		}	
		
		return tmp;
	}
	
	/**
	 * Removes all of the elements from this list. 
	 * The list will be empty after this call returns.
	 */
	public void clear()
	{
		parameters.clear();
	}
}
