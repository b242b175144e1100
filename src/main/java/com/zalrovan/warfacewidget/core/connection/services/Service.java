package com.zalrovan.warfacewidget.core.connection.services;

/**
 * Service interface
 * 
 */
public interface Service 
{
	/**  Get service description */
	String getServiceInfo();
	
	/**
	 * Get path of service
	 * @return - path to service
	 */
	String getPath();
	
	/** 
	 * Check that path is valid 
	 * @return true if it is valid otherwise false
	 */
	boolean isValid();
	
	/** 
	 * Set parameters for service
	 * @param parameters - parameters for service
	 */
	void setParameters(ServiceParameters parameters);
	
	/** 
	 * Get current parameters for service
	 * @return  - current parameters for service
	 */
	String getParameters();
	
	/** 
	 * Get current status for parameters for service
	 * @return  - true if parameters set otherwise false
	 */
	boolean hasParameters();
}
