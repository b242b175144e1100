/*
 * Identifies the clan autocomplete endpoint: each constructor stores its relative path in the
 * inherited path field, and one also attaches caller-supplied parameters.
 */
package com.zalrovan.warfacewidget.core.connection.services;

public class ClanAutocompleteService extends BasicService 
{
	final String SERVICE_PATH = "/community/clans/autocomplete/";
	
	public ClanAutocompleteService() 
	{
		path = SERVICE_PATH;
	}

	public ClanAutocompleteService(ServiceParameters parameters) 
	{
		path = SERVICE_PATH;
		this.parameters = parameters;
	}
	
	@Override
	public String getServiceInfo() 
	{
		return "Clan autocomplete service";
	}
}
