/*
 * Fills each row of a server list with one SvSMSServerSite's name, address and connection state,
 * and highlights one chosen row. getView reuses a recycled row view when given one and otherwise
 * inflates server_row_layout. It then picks the status text from three cases: connected, disabled,
 * or not connected with the stored error. setSelectedIndex only stores a position, and the
 * highlight shows when rows are next drawn.
 */
package com.sv.sms0302;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SvSMSServerDetailsAdapter extends ArrayAdapter<SvSMSServerSite>{

	private ArrayList<SvSMSServerSite> items;
	/**
	 * -1 matches no row position, so nothing is highlighted until setSelectedIndex is called.
	 */
	private int selectedIndex = -1;

	public SvSMSServerDetailsAdapter(Context context, int textViewResourceId,ArrayList<SvSMSServerSite> items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}
	
	public void setSelectedIndex(int index)
	{
		selectedIndex = index;
	}

	@Override
	public View getView(int pos,View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) 
		{

			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.server_row_layout, null);
		}

		SvSMSServerSite serversite = items.get(pos);

		if (serversite != null) {
			
			TextView siteName = (TextView) v.findViewById(R.id.siteNameServer);
			TextView siteIP = (TextView) v.findViewById(R.id.siteIP);
		
			TextView siteStatus = (TextView) v.findViewById(R.id.siteStatus);
			
			TextView siteConnectionStatus = (TextView) v.findViewById(R.id.siteConnectStatus);
			
			// A successful connection takes precedence over the enabled flag; only unconnected
			// sites are split into disabled versus not connected.
			if(serversite.m_b_connectionSuccess)
			{
				if(siteStatus != null) 
				{
					siteStatus.setText("Connected");
				}
				siteConnectionStatus.setText("Available Cameras : " + serversite.m_i_numChannels);
			}else
			{
				if(siteStatus != null) 
				{
		
					if(serversite.m_b_siteEnabled==false)
					{
						siteStatus.setText("Site Disabled");
						siteConnectionStatus.setText(""); 

					}else
					{
						siteStatus.setText("Not Connected");
						
						siteConnectionStatus.setText("" + serversite.m_s_connectionError);
					}
				
				}
				
			}
			
			if(siteName != null) siteName.setText("" + serversite.m_s_siteName);
			if(siteIP != null) 
			{
				siteIP.setText(""+serversite.m_u_ipAddress);
			}
		}
		
		
		// The background is set in both branches because a recycled view may still carry the
		// previous row's highlight.
		if(pos == selectedIndex)
		{
			v.setBackgroundColor(Color.parseColor("#A0A0A0"));
		}else
		{
			v.setBackgroundColor(Color.TRANSPARENT);
		}
		
		
		
		return v;
	}

}
