/*
 * Keeps the list of configured server sites, saves it to and loads it from an XML file in the
 * app's private files directory, and answers lookups by site name and camera. The first
 * m_i_numSites entries of m_u_serverSite are the live ones: loadServers fills them from the file
 * and sets the count, saveServers writes exactly those entries, and the lookup methods scan only
 * that prefix. Loading relies on getValue and getElementValue to turn each child tag into a string
 * or null.
 */
package com.sv.sms0302;

import android.content.Context;
import android.util.Xml;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

public class SvSMSServerSitesManager
{
	public Context	m_u_ctx;

	/**
	 * Count of filled entries at the front of m_u_serverSite; entries past it are ignored by
	 * saving and by the lookups.
	 */
	int m_i_numSites;
	/**
	 * Sized to MAX_SITES in the constructor, so no more than that many sites can be held.
	 */
	SvSMSServerSite[] m_u_serverSite;

	int m_i_numVideoStreams;	
	/**
	 * Together these give the settings path <files dir>/VMSClient/ServerSettings.xml, which both
	 * save and load use.
	 */
	public String SETTINGS_SAVE_DIR = "VMSClient";
	public String SETTINGS_SAVE_FILE = "ServerSettings.xml";

	SvSMSServerSitesManager(Context u_ctx)
	{
		m_u_serverSite = new SvSMSServerSite[SvSMSAndroidClientApplicationData.MAX_SITES];
		m_i_numVideoStreams = 0;
		m_u_ctx = u_ctx;
	}	

	/**
	 * Writes one site element per live site, with the five forwarding ports nested under PortFwd.
	 * Numbers and booleans are written in their string forms, e.g. port 9900 as "9900" and true as
	 * "true", which loadServers parses back.
	 */
	void saveServers()
	{
		File appDir = new File(m_u_ctx.getFilesDir(),SETTINGS_SAVE_DIR);
		// Creates the settings folder if it is absent; the result is not checked, so a failure
		// only shows as an exception when the stream opens.
		appDir.mkdir();
		String s_filePath = m_u_ctx.getFilesDir()+"/"+SETTINGS_SAVE_DIR+
			"/"+SETTINGS_SAVE_FILE; 
		File myFile = new File(s_filePath);
		// written beside the settings first, so a failed save leaves them whole
		File newFile = new File(s_filePath + ".new");
		FileOutputStream fOut = null;
		try
		{
			fOut = new FileOutputStream(newFile);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(fOut, "UTF-8");
			serializer.startDocument(null, Boolean.valueOf(true));
			
			serializer.startTag(null,"root");
			for (int ii = 0; ii < m_i_numSites; ii++)
			{
				serializer.startTag(null,"site");
				serializer.startTag(null,"ipAddress");
				serializer.text(m_u_serverSite[ii].m_u_ipAddress);
				serializer.endTag(null,"ipAddress");
				serializer.startTag(null,"port");
				serializer.text(""+ m_u_serverSite[ii].m_i_portNumber);
				serializer.endTag(null,"port");
				serializer.startTag(null,"user");				
				serializer.text(m_u_serverSite[ii].m_u_userName);
				serializer.endTag(null,"user");
				serializer.startTag(null,"password");				
				serializer.text(m_u_serverSite[ii].m_u_password);
				serializer.endTag(null,"password");
				serializer.startTag(null,"siteEnabled");				
				serializer.text(""+ m_u_serverSite[ii].m_b_siteEnabled);
				serializer.endTag(null,"siteEnabled");
				serializer.startTag(null, "PortFwd");
				serializer.startTag(null, "PortFwdEnabled");
				serializer.text(""+ m_u_serverSite[ii].m_b_portFwdEnabled);
				serializer.endTag(null, "PortFwdEnabled");
				serializer.startTag(null, "http");
				serializer.text(""+ m_u_serverSite[ii].m_i_httpPort);
				serializer.endTag(null, "http");
				serializer.startTag(null, "tcp");
				serializer.text(""+ m_u_serverSite[ii].m_i_tcpPort);
				serializer.endTag(null, "tcp");
				serializer.startTag(null, "rtcp");
				serializer.text(""+ m_u_serverSite[ii].m_i_rtcpPort);
				serializer.endTag(null, "rtcp");
				serializer.startTag(null, "rtsp");
				serializer.text(""+ m_u_serverSite[ii].m_i_rtspPort);
				serializer.endTag(null, "rtsp");
				serializer.startTag(null, "rtp");
				serializer.text(""+ m_u_serverSite[ii].m_i_rtpPort);
				serializer.endTag(null, "rtp");
				serializer.endTag(null,"PortFwd");
			
				serializer.endTag(null,"site");
			}
			serializer.endTag(null,"root");
			serializer.flush();
			// The stream is closed before the rename so the whole document is on disk before it
			// takes the settings file's name.
			fOut.close();
			newFile.renameTo(myFile);
		}
	
		catch(Exception e)
		{
			// On any failure the partial .new file stays behind and the existing settings file is
			// not touched.
			e.printStackTrace();
			closeStream(fOut);
		}
	}	
	
	/**
	 * Rebuilds the site array from the saved XML. Missing tags fall back to defaults: empty
	 * strings for address, user and password, 9900 for port, and the new site's starting values
	 * for the flags and forwarding ports. Any exception, such as a missing file or a port that is
	 * not a number, ends the load; sites already read stay counted and later ones are dropped.
	 */
	void loadServers()
	{
		String s_filePath = m_u_ctx.getFilesDir()+"/"+SETTINGS_SAVE_DIR+"/"+SETTINGS_SAVE_FILE; 
		File myFile = new File(s_filePath);
		InputStream ips = null;
		try
		{
			InputStream iS = new FileInputStream(myFile.getPath());
			String s = "";
			byte[] b = s.getBytes();
			iS.read(b);
			iS.close();
			
			ips=  new FileInputStream(myFile.getPath());
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db=dbf.newDocumentBuilder();
			Document doc=db.parse(new InputSource(ips));
			doc.getDocumentElement().normalize();
			
			NodeList nodeList = doc.getElementsByTagName("site");
			// With no site elements the current sites and count are kept as they are.
			if (nodeList.getLength() > 0)
			{
				// counts each site once it is read whole
				m_i_numSites = 0;
				for (int ii = 0; ii < nodeList.getLength(); ii++)
				{
					// More site elements than the array holds throws here, which ends the loop
					// with m_i_numSites at the array length.
					m_u_serverSite[ii] = new SvSMSServerSite((SvSMSAndroidClientApplicationData)m_u_ctx.getApplicationContext());
					Element element=(Element)nodeList.item(ii);
					m_u_serverSite[ii].m_u_ipAddress = getValue(element, "ipAddress") == null ? "" :getValue(element, "ipAddress");
					// The site name is the address, so the name lookups below match against the IP
					// string.
					m_u_serverSite[ii].m_s_siteName = m_u_serverSite[ii].m_u_ipAddress;
					m_u_serverSite[ii].m_i_portNumber = getValue(element, "port") == null ? 9900 : Integer.parseInt(getValue(element, "port"));
					m_u_serverSite[ii].m_u_userName = getValue(element, "user") == null ?  "" : getValue(element, "user");
					m_u_serverSite[ii].m_u_password = getValue(element, "password") == null ? "" : getValue(element, "password");
					if (getValue(element, "siteEnabled") != null)
					{
						// Any value other than true, in any letter case, turns the flag off; e.g.
						// "TRUE" enables it and "yes" disables it.
						if (getValue(element, "siteEnabled").compareToIgnoreCase("true") == 0)
							m_u_serverSite[ii].m_b_siteEnabled = true;
						else
							m_u_serverSite[ii].m_b_siteEnabled = false;
					}
					
					if (getValue(element, "PortFwdEnabled") != null)
					{
						if (getValue(element, "PortFwdEnabled").compareToIgnoreCase("true") == 0)
							m_u_serverSite[ii].m_b_portFwdEnabled = true;
						else
							m_u_serverSite[ii].m_b_portFwdEnabled = false;
					}					
					// getElementsByTagName searches all descendants, so these tags are found
					// inside the nested PortFwd element.
					if (getValue(element, "http") != null)
						m_u_serverSite[ii].m_i_httpPort = Integer.parseInt(getValue(element, "http"));
					if (getValue(element, "tcp") != null)
						m_u_serverSite[ii].m_i_tcpPort = Integer.parseInt(getValue(element, "tcp"));
					if (getValue(element, "rtcp") != null)
						m_u_serverSite[ii].m_i_rtcpPort = Integer.parseInt(getValue(element, "rtcp"));
					if (getValue(element, "rtsp") != null)
						m_u_serverSite[ii].m_i_rtspPort = Integer.parseInt(getValue(element, "rtsp"));
					if (getValue(element, "rtp") != null)
						m_u_serverSite[ii].m_i_rtpPort = Integer.parseInt(getValue(element, "rtp"));
					m_i_numSites = ii + 1;
				}
			}
			ips.close();
		}
		catch(Exception ex)
		{
			System.out.println("loadServers Excpetion = " + ex.getMessage());
			closeStream(ips);
		}
	}
	
	/**
	 * Close used on error paths; null is allowed and a failed close is only printed.
	 */
	private void closeStream(Closeable stream)
	{
		try
		{
			if (stream != null)
				stream.close();
		}
		catch (Exception ex)
		{
			System.out.println("closeStream Excpetion = " + ex.getMessage());
		}
	}
	
	/**
	 * Returns the text of the first descendant tag named str, null when there is none, and the
	 * empty string if the tag has no text or the lookup throws.
	 */
	public String getValue(Element item, String str)
	{
		String s_ret = "";
		try
		{
			NodeList n = item.getElementsByTagName(str);
			// null for a tag the file does not hold, such as those of an older version
			if (n.getLength() == 0)
				return null;
			s_ret = this.getElementValue(n.item(0));
		}
		catch (Exception ex)
		{
			System.out.println("getValue Excpetion = " + ex.getMessage());
		}
		return s_ret;
	}
	
	/**
	 * Scans the node's direct children and returns the value of the first text node; a null node
	 * or an element with no text child gives the empty string.
	 */
	public final String getElementValue( Node elem )
	{
		Node child;
		try
		{
			if( elem != null)
			{
				if (elem.hasChildNodes())
				{
					for( child = elem.getFirstChild(); child != null; child = child.getNextSibling() )
					{
						if( child.getNodeType() == Node.TEXT_NODE  )
						{
							return child.getNodeValue();
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println("getElementValue Excpetion = " + ex.getMessage());
		}
		
		return "";
	}	
	
	/**
	 * Linear, case-insensitive search over the live sites; the first match wins, and -1 means no
	 * match or a comparison that threw.
	 */
	public int getSiteIndexFromName(String s_siteName)
	{
		try
		{
			for (int ii = 0; ii < m_i_numSites; ii++)
			{
				if (m_u_serverSite[ii].m_s_siteName.equalsIgnoreCase(s_siteName))
					return ii;
			}
		}
		catch (Exception ex)
		{
			System.out.println("getSiteIndexFromName = " + ex.getMessage());
		}
		return -1;
	}
	
	/**
	 * Maps a channel ID to its display name within the named site. Every site with that name is
	 * searched, and when nothing matches, the ID itself is returned, so callers always get a
	 * label.
	 */
	public String getCameraNameFromSiteNameCamID(String siteName, String camID)
	{
		try
		{
			for (int ii = 0; ii < m_i_numSites; ii++)
			{
				if (m_u_serverSite[ii].m_s_siteName.equalsIgnoreCase(siteName))
				{
					for (int jj = 0; jj < m_u_serverSite[ii].m_i_numChannels; jj++)
					{
						if (m_u_serverSite[ii].m_u_videoStreamsInfo[jj].m_c_channelID.compareToIgnoreCase(camID) == 0)
						{
							return m_u_serverSite[ii].m_u_videoStreamsInfo[jj].m_c_channelName;
						}
					}
	
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println("getCameraNameFromSiteNameCamID Excpetion = " + ex.getMessage());
		}
		return camID;
	}
	
	/**
	 * Only the first site whose name matches is searched; the result is the channel's position in
	 * that site's stream list, or -1 when the site or the camera is absent.
	 */
	public int getCameraIndexFromSiteNameCamName(String siteName, String camName)
	{
		try
		{
			int ii;
			for (ii = 0; ii < m_i_numSites; ii++)
			{
				if (m_u_serverSite[ii].m_s_siteName.compareToIgnoreCase(siteName) == 0)
				{
					break;
				}
			}
			// site not found
			if (ii >= m_i_numSites)
				ii = -1;
			
			if (ii >= 0)
			{
				for (int jj = 0; jj < m_u_serverSite[ii].m_i_numChannels; jj++)
				{
					if (m_u_serverSite[ii].m_u_videoStreamsInfo[jj].m_c_channelName.compareToIgnoreCase(camName) == 0)
					{
						return jj;
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return -1;
	}
}
