/*
 * Identifies the clan search endpoint; both constructors set the inherited path, and the second
 * also keeps the given parameters for the request.
 */
package com.zalrovan.warfacewidget.core.connection.services;

public class ClanSearchService extends BasicService 
{
	final String SERVICE_PATH = "/community/clans/search/";
	
	public ClanSearchService() 
	{
		path = SERVICE_PATH;
	}

	public ClanSearchService(ServiceParameters parameters) 
	{
		path = SERVICE_PATH;
		this.parameters = parameters;
	}
	
	@Override
	public String getServiceInfo() 
	{
		return "Clan search service";
	}
}
