/*
 * Checks of rules that need no screen or server, run under Robolectric. They cover de-duplication
 * and wrap-around in the application's event ring buffer, a stored password that matches only its
 * exact password, and a payload length going into a packet header and back out.
 */
package com.sv.sms0302;

import static com.sv.sms0302.TestApp.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	private static SvSMSEventDetail event(String time)
	{
		// The events built here differ only in their display timestamp, so two built with the same
		// time count as a repeat below.
		SvSMSEventDetail event = new SvSMSEventDetail();
		event.setSiteName("Site");
		event.setCameraID("1");
		event.setEventType("Motion");
		event.setEventDisplayTimestamp(time);
		return event;
	}

	@Test
	public void eventRingBufferDropsRepeatsAndOverwritesTheOldest()
	{
		SvSMSAndroidClientApplicationData data = app();
		data.m_b_showAlert = true;
		// With alerts on, a new event starts a service with action test.action.newEvent. A repeat
		// is neither stored nor starts a second service.
		data.newEventRecvd(event("t0"));
		assertEquals("test.action.newEvent", shadowOf(data).getNextStartedService().getAction());
		data.newEventRecvd(event("t0"));
		assertEquals(1, data.m_recvdEvents.size());
		assertNull(shadowOf(data).getNextStartedService());

		// Distinct times fill the buffer up to MAX_EVENTS, and the oldest event is still at index
		// 0.
		for (int i = 1; i < data.MAX_EVENTS; i++)
			data.newEventRecvd(event("t" + i));
		assertEquals(data.MAX_EVENTS, data.m_recvdEvents.size());
		assertEquals(0, data.m_i_oldestIndex);

		SvSMSEventDetail newest = event("new");
		// One more event wraps around. The newest overwrites slot 0, which becomes the latest
		// slot, and the oldest moves to slot 1, so the size stays at MAX_EVENTS.
		data.newEventRecvd(newest);
		assertEquals(data.MAX_EVENTS, data.m_recvdEvents.size());
		assertSame(newest, data.m_recvdEvents.get(0));
		assertEquals(0, data.m_i_latestIndex);
		assertEquals(1, data.m_i_oldestIndex);
		assertSame(newest, data.m_u_latestEvent);
	}

	@Test
	public void encryptedPasswordMatchesOnlyItsPassword()
	{
		SvSMSEncryptionManager encryption = new SvSMSEncryptionManager();
		encryption.initialize();
		String stored = encryption.encryptPassword("secret");
		// Past its first character, the stored form is not the plain password.
		assertNotEquals("secret", stored.substring(1));
		assertTrue(encryption.matchPassword(stored, "secret"));
		assertFalse(encryption.matchPassword(stored, "secret1"));
		// An empty password and one that differs only in letter case are both rejected.
		assertFalse(encryption.matchPassword(stored, ""));
		assertFalse(encryption.matchPassword(stored, "sEcret"));
		// The phrase is 86 characters long, the 43-character text repeated twice.
		String longPassword = "a pass phrase longer than any of the keys, ".repeat(2);
		assertTrue(encryption.matchPassword(encryption.encryptPassword(longPassword), longPassword));
	}

	@Test
	public void packetHeaderCarriesThePayloadLength()
	{
		// The four marker bytes are followed by the length in big-endian order: 0x01 0x11 0x70 is
		// 65536 + 17·256 + 112 = 70000.
		byte header[] = SvSMSSocketManagerCommon.createPacketHeader(null, 70000);
		assertArrayEquals(new byte[] { 'S', 'V', 'C', 'S', 0, 0, 0, 0x01, 0x11, 0x70 }, header);
		assertEquals(70000, SvSMSSocketManagerCommon.parsePktHeader(header));
		header[0] = 'X';
		// Changing the first marker byte makes the parse answer -1.
		assertEquals(-1, SvSMSSocketManagerCommon.parsePktHeader(header));
	}
}
