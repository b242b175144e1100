/*
 * Identifies the base clan endpoint by storing its relative path in the inherited path field,
 * optionally with caller-supplied request parameters.
 */
package com.zalrovan.warfacewidget.core.connection.services;

public class ClanMainService extends BasicService 
{
	final String SERVICE_PATH = "/community/clans/";
	
	public ClanMainService() 
	{
		path = SERVICE_PATH;
	}

	public ClanMainService(ServiceParameters parameters) 
	{
		path = SERVICE_PATH;
		this.parameters = parameters;
	}
	
	@Override
	public String getServiceInfo() 
	{
		return "Clan main service";
	}
}
