/*
 * Holds four display strings for a server list row (IP, site name, connection status and error
 * detail), each read and written through a plain getter/setter pair.
 */
package com.sv.sms0302;

/**
 * A Template of Server listview row.
 * Contains the server site detail.
 * 
 */

public class SvSMSServerDetailForListView {
	
	private String serverIP;
	private String siteName;
	private String connectionStatus;
	private String connectionError;
	
	/**
	 * Every field starts as an empty string, so a getter returns null only after its setter was
	 * passed null.
	 */
	public SvSMSServerDetailForListView()
	{
		serverIP = "";
		siteName = "";
		connectionStatus = "";
		connectionError = "";
	}
	
	public String getserverIP(){
		return serverIP;
	}
	
	public void setserverIP(String serverIP){
		this.serverIP = serverIP;
	}
	public String getsiteName(){
		return siteName;
	}
	
	public void setsiteName(String siteName){
		this.siteName = siteName;
	}
	public String getconnectionStatus(){
		return connectionStatus;
	}
	
	public void setconnectionStatus(String connectionStatus){
		this.connectionStatus = connectionStatus;
	}
	
	/**
	 * The connectionErrorDetail getter and setter map to the connectionError field.
	 */
	public String getconnectionErrorDetail(){
		return connectionError;
	}
	
	public void setconnectionErrorDetail(String connectionError){
		this.connectionError = connectionError;
	}
	


}
