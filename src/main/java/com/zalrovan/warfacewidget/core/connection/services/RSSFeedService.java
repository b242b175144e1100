/*
 * Points the inherited path at the site's RSS XML feed; takes no parameters.
 */
package com.zalrovan.warfacewidget.core.connection.services;

public class RSSFeedService extends BasicService 
{
	public RSSFeedService() 
	{
		path = "/rss.xml";
	}

	@Override
	public String getServiceInfo() 
	{
		return "RSS feed service";
	}
}
