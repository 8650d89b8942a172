/*
 * Robolectric tests of the server site list with no server answering. Adding a site writes it to
 * VMSClient/ServerSettings.xml under the app's files folder, and a fresh SvSMSServerSitesManager
 * reading that file gets the same fields back. The tests also cover a duplicate IP, an older file
 * without port tags, the ports of a disabled site, and editing and deleting on the list screen.
 * Sites point at free ports or at none, so their connections fail, and the recorded error or
 * status is what gets checked.
 */
package com.sv.sms0302;

import static com.sv.sms0302.TestApp.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerSitesTest
{
	@Test
	public void addedSiteIsSavedAndLoadedAgain() throws Exception
	{
		SvSMSMainActivity main = TestApp.startMain();
		// Nothing listens on this port, so the site is saved but fails with a network connection
		// error.
		int port = TestApp.freePort();
		TestApp.addSite(main, "127.0.0.1", "admin", "secret", true, port);

		File settings = new File(app().getFilesDir(), "VMSClient/ServerSettings.xml");
		assertTrue(new String(Files.readAllBytes(settings.toPath())).contains("<user>admin</user>"));
		SvSMSServerSite site = app().m_u_serverSiteMgr.m_u_serverSite[0];
		assertFalse(site.m_b_connectionSuccess);
		assertEquals("Network Connection Error.", site.m_s_connectionError);
		// The placeholder for having no sites is gone once a site is added, even though that site
		// did not connect.
		assertEquals(View.GONE, main.findViewById(R.id.noSiteLayout).getVisibility());

		// A second manager reads the saved file, so each field checked below must have been
		// written to the file.
		SvSMSServerSitesManager loaded = new SvSMSServerSitesManager(app());
		loaded.loadServers();
		assertEquals(1, loaded.m_i_numSites);
		SvSMSServerSite again = loaded.m_u_serverSite[0];
		assertEquals("127.0.0.1", again.m_u_ipAddress);
		assertEquals(port, again.m_i_portNumber);
		assertEquals("admin", again.m_u_userName);
		assertEquals("secret", again.m_u_password);
		assertTrue(again.m_b_siteEnabled);
		assertTrue(again.m_b_portFwdEnabled);
		assertEquals(port, again.m_i_tcpPort);

		// the same IP a second time
		Intent intent = TestApp.openSetting(main, 1);
		Activity addSite = TestApp.start(SvSMSAddServerActivity.class, intent);
		// Same IP as the saved site with another user. The status screen refuses it, and the count
		// stays at 1.
		TestApp.typeSite(addSite, "127.0.0.1", "other", "x", true, null);
		Activity status = TestApp.start(SvSMSAddServerStatusActivity.class, shadowOf(addSite).getNextStartedActivity());
		assertEquals("This site is already added.", ((TextView) status.findViewById(R.id.textViewStatus)).getText().toString());
		assertEquals(1, app().m_u_serverSiteMgr.m_i_numSites);

		// an older settings file without the port tags, and a site whose port is not a number
		Files.write(settings.toPath(), ("<root><site><ipAddress>127.0.0.3</ipAddress><user>a</user></site><site><ipAddress>127.0.0.4</ipAddress></site>"
				+ "<site><ipAddress>127.0.0.5</ipAddress><port>x</port></site></root>").getBytes("UTF-8"));
		loaded = new SvSMSServerSitesManager(app());
		loaded.loadServers();
		// The site whose port is x is dropped, and the other two load in file order. With no port
		// tags, a site loads with port number 9900 and TCP port 5500, and a site with no enable
		// tag loads as enabled.
		assertEquals(2, loaded.m_i_numSites);
		assertEquals("127.0.0.4", loaded.m_u_serverSite[1].m_u_ipAddress);
		assertEquals(9900, loaded.m_u_serverSite[1].m_i_portNumber);
		assertEquals(5500, loaded.m_u_serverSite[1].m_i_tcpPort);
		assertTrue(loaded.m_u_serverSite[1].m_b_siteEnabled);
	}

	@Test
	public void disabledSiteKeepsItsOwnForwardedPorts() throws Exception
	{
		SvSMSMainActivity main = TestApp.startMain();
		// Added with the flag false and no port.
		TestApp.addSite(main, "127.0.0.1", "admin", "", false, null);

		Intent intent = TestApp.openSetting(main, 1);
		Activity addSite = TestApp.start(SvSMSAddServerActivity.class, intent);
		((EditText) addSite.findViewById(R.id.EditHTTPPort)).setText("8080");
		((EditText) addSite.findViewById(R.id.EditRTSPPort)).setText("554");
		((EditText) addSite.findViewById(R.id.EditRTPPort)).setText("");
		// HTTP and RTSP are typed, and RTP is left empty. The given port 6000 becomes both the
		// port number and the TCP port.
		TestApp.typeSite(addSite, "127.0.0.2", "guest", "", false, 6000);

		SvSMSServerSite first = app().m_u_serverSiteMgr.m_u_serverSite[0];
		SvSMSServerSite second = app().m_u_serverSiteMgr.m_u_serverSite[1];
		// The first site, given no port, keeps 5500, 5500 and 9900 rather than picking up the
		// ports typed for the second site.
		assertEquals(5500, first.m_i_portNumber);
		assertEquals(5500, first.m_i_tcpPort);
		assertEquals(9900, first.m_i_httpPort);
		assertEquals(6000, second.m_i_portNumber);
		assertEquals(6000, second.m_i_tcpPort);
		assertEquals(8080, second.m_i_httpPort);
		assertEquals(554, second.m_i_rtspPort);
		// The empty RTP field falls back to 20000.
		assertEquals(20000, second.m_i_rtpPort);
		assertFalse(second.m_b_connectionSuccess);
		// The disabled site is not connected and records no connection error at all.
		assertEquals("", second.m_s_connectionError);

		SvSMSServerSitesManager loaded = new SvSMSServerSitesManager(app());
		loaded.loadServers();
		assertEquals(2, loaded.m_i_numSites);
		assertFalse(loaded.m_u_serverSite[1].m_b_siteEnabled);
		assertEquals(8080, loaded.m_u_serverSite[1].m_i_httpPort);
	}

	@Test
	public void siteListShowsEditsAndDeletes() throws Exception
	{
		SvSMSMainActivity main = TestApp.startMain();
		TestApp.addSite(main, "127.0.0.1", "admin", "", true, TestApp.freePort());
		TestApp.addSite(main, "127.0.0.2", "guest", "", false, null);

		Intent listIntent = TestApp.openSetting(main, 0);
		Activity list = TestApp.start(SvSMSEditServerActivity.class, listIntent);
		ListView servers = (ListView) list.findViewById(R.id.serverList);
		assertEquals(2, servers.getAdapter().getCount());
		View row = servers.getAdapter().getView(0, null, servers);
		// The enabled site at a free port shows Not Connected with the network error, while the
		// disabled site shows Site Disabled.
		assertEquals("Not Connected", ((TextView) row.findViewById(R.id.siteStatus)).getText().toString());
		assertEquals("Network Connection Error.", ((TextView) row.findViewById(R.id.siteConnectStatus)).getText().toString());
		row = servers.getAdapter().getView(1, null, servers);
		assertEquals("127.0.0.2", ((TextView) row.findViewById(R.id.siteIP)).getText().toString());
		assertEquals("Site Disabled", ((TextView) row.findViewById(R.id.siteStatus)).getText().toString());

		// edit the second site
		shadowOf(servers).performItemClick(1);
		list.findViewById(R.id.imageEditSite).performClick();
		Intent editIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(1, editIntent.getExtras().getInt("serverIndex"));
		Activity edit = TestApp.start(SvSMSAddServerActivity.class, editIntent);
		assertEquals("guest", ((EditText) edit.findViewById(R.id.EditUser)).getText().toString());
		((EditText) edit.findViewById(R.id.EditUser)).setText("operator");
		// OK saves the change in place, so the count stays at 2.
		edit.findViewById(R.id.buttonOK).performClick();
		assertEquals("operator", app().m_u_serverSiteMgr.m_u_serverSite[1].m_u_userName);
		assertEquals(2, app().m_u_serverSiteMgr.m_i_numSites);

		// delete the first one after confirming
		shadowOf(servers).performItemClick(0);
		list.findViewById(R.id.imageDeleteSite).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Deletion goes through the confirm dialog's positive button and finishes off the main
		// thread, hence the wait. The remaining site then moves to index 0, and a service with
		// action test.action.deleteServer has been started.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitUntil(() -> app().m_u_serverSiteMgr.m_i_numSites == 1);
		assertEquals("operator", app().m_u_serverSiteMgr.m_u_serverSite[0].m_u_userName);
		assertNotNull(TestApp.startedService("test.action.deleteServer"));

		SvSMSServerSitesManager loaded = new SvSMSServerSitesManager(app());
		loaded.loadServers();
		assertEquals(1, loaded.m_i_numSites);
		assertEquals("127.0.0.2", loaded.m_u_serverSite[0].m_u_ipAddress);
	}
}
