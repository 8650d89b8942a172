/*
 * Holds one camera event for the event list: type, the actual Date, a separate display string for
 * its time, camera ID, an optional bitmap, server IP and site name. isEqual treats two events as
 * the same when camera ID, site name, server IP and display timestamp strings all match; type,
 * Date and bitmap are not compared.
 */
package com.sv.sms0302;

import android.graphics.Bitmap;

import java.util.Date;

public class SvSMSEventDetail {
	
	private String eventType = "";
	/**
	 * This field has no default and stays null until it is set.
	 */
	private Date eventTimestamp;
	private String eventDisplayTimestamp = "";
	private String cameraID = "";
	/**
	 * Null means no image; the adapter then shows the "noimage" drawable instead.
	 */
	private Bitmap eventBitamp = null;
	private String serverIP = "";
	private String siteName = "";
	
	public String getEventType() {
		return eventType;
	}
	
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	
	public String getEventDisplayTimestamp() {
		return eventDisplayTimestamp;
	}
	
	public void setEventDisplayTimestamp(String eventDisplayTimestamp) {
		this.eventDisplayTimestamp = eventDisplayTimestamp;
	}
	
	public Date getEventActualTimestamp() {
		return eventTimestamp;
	}
	public void setEventActualTimestamp(Date eventActualTimestamp) {
		this.eventTimestamp = eventActualTimestamp;
	}
	
	public String getCameraID() {
		return cameraID;
	}
	
	public void setCameraID(String cameraID) {
		this.cameraID = cameraID;
	}
	
	public Bitmap getBitmap() {
		return eventBitamp;
	}
	
	public void setBitmap(Bitmap bitamp) {
		this.eventBitamp = bitamp;
	}
	
	public String getServerIP(){
		return this.serverIP;
	}

	public void setServerIP(String serverIP){
		this.serverIP = serverIP;
	}

	
	public String getSiteName(){
		return this.siteName;
	}

	public void setSiteName(String siteName){
		this.siteName = siteName;
	}
	
	public boolean isEqual(SvSMSEventDetail eventObj){
		
		boolean isEqual = false;
		// The fields are compared as exact strings. A null field set through a setter, or a null
		// eventObj, throws NullPointerException.
		if((eventObj.cameraID.compareTo(this.cameraID) == 0) &&
		   (eventObj.siteName.compareTo(this.siteName) == 0) &&
		   (eventObj.serverIP.compareTo(this.serverIP) == 0) &&
		   (eventObj.eventDisplayTimestamp.compareTo(this.eventDisplayTimestamp)) == 0)
			
		{
			isEqual = true;
		}
		return isEqual;
	}
}
