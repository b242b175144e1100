package com.zalrovan.warfacewidget.core.connection.services;

/**
 * This is basic service class. All service must extended this class.
 * 
 */
public class BasicService implements Service {
    /** Border symbol for seperate path words */
	private final String borderSymbol = "/";
	
	/** Path for request to service  */
	protected String path = "";
	
	/** Parameters for request*/
	protected ServiceParameters parameters = null;
	

	/** Constructor for basic service */
	public BasicService()
	{
		this.path = borderSymbol;
	}
	
	@Override
	public String getServiceInfo() 
	{
		return "It`s a basic service";
	}
	
	@Override
	public String getPath()
	{
		return path;
	}
	
	@Override
	public final boolean isValid()
	{
		return true;
	}
	
	@Override
	public void setParameters(ServiceParameters parameters)
	{
		this.parameters = parameters;
	}
	
	@Override
	public String getParameters()
	{
		return parameters != null ? parameters.getParameters() : "";
	}
	
	@Override
	public boolean hasParameters()
	{
		return parameters != null && parameters.getParameters().length() != 0 ? true : false;
	}
}
