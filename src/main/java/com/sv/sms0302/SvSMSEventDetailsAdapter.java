/*
 * Binds SvSMSEventDetail items to rows of R.layout.row in a list. getView reuses convertView when
 * one is given and otherwise inflates a new row. It then fills the image, site name, camera name,
 * event type and display time. The camera name is looked up through the application's server site
 * manager from the site name and camera ID. Each view is checked for null, so a layout without one
 * still binds the rest. Any exception is printed, and the view is returned as it stands.
 */
package com.sv.sms0302;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SvSMSEventDetailsAdapter extends ArrayAdapter<SvSMSEventDetail> {

	/**
	 * The same list is given to the superclass, so changes to it show after notifyDataSetChanged.
	 */
	private ArrayList<SvSMSEventDetail> items;
	SvSMSAndroidClientApplicationData m_u_application = null;
	
	public SvSMSEventDetailsAdapter(Context context, int textViewResourceId, ArrayList<SvSMSEventDetail> items){
	
		super(context, textViewResourceId, items);
		this.items = items;
		// The context's application must be SvSMSAndroidClientApplicationData, or the cast throws
		// ClassCastException in the constructor.
		this.m_u_application = (SvSMSAndroidClientApplicationData) context.getApplicationContext();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    View v = convertView;
		try
		{
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.row, null);
	        }
	        
	        // A null item skips binding, so a reused view keeps showing its previous event.
	        SvSMSEventDetail o = items.get(position);
	        
	        if (o != null) 
	        {
	        	ImageView eventImage = (ImageView) v.findViewById(R.id.eventImageView);	
	        	TextView siteNameText = (TextView) v.findViewById(R.id.siteNameText);  
	        	TextView cameraNameText = (TextView) v.findViewById(R.id.toptext);  
	        	TextView timestampText = (TextView) v.findViewById(R.id.bottomtext);
	        	TextView eventTypeText = (TextView) v.findViewById(R.id.middletext);
	        	
	        	if(eventImage != null){
	        		if(o.getBitmap() != null)
	        			eventImage.setImageBitmap(o.getBitmap());
	        		else
	        			eventImage.setImageResource(this.getContext().getResources().getIdentifier("noimage", "drawable", 
		        															getContext().getPackageName()));
	        	}	        	
	        	if(siteNameText != null){
	        		siteNameText.setText(o.getSiteName() + "");    
	        	}                     	
	        	if(cameraNameText != null){
	        		
	        		// Appending "" turns a null camera name into the text "null" rather than
	        		// throwing.
	        		cameraNameText.setText(this.m_u_application.m_u_serverSiteMgr.getCameraNameFromSiteNameCamID(o.getSiteName(), o.getCameraID()) + "");
	                           	
	        	}
	        	if(eventTypeText != null){
	        		
	        		eventTypeText.setText(o.getEventType() + "");
	                           
	        	}
	        	if(timestampText != null){
	        		timestampText.setText(o.getEventDisplayTimestamp() + "");
	        	}                     
	        }
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
        return v;
	}
}
