/*
 * Tests the AllStreamParser probes and SearchVideoFileCore against a DvrStandIn device on the
 * loopback address: parser type and channel count by address, LAN search with lookup by serial,
 * and the recording search by time window. The dvr.discovery system property points discovery at
 * the device's discovery port, and each test gets a new device that is stopped afterwards.
 */
package com.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.Player.Core.SearchVideoFileCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TDiscoveryDevInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.Calendar;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AllStreamParserTest {
	private DvrStandIn dvr;

	@Before
	public void startDevice() throws Exception {
		dvr = new DvrStandIn("admin", "1234", "SN0042", "Hall", 4, 0x21).start("127.0.0.1", 0, 0);
		// Set per test, since each new device gets its own discovery port.
		System.setProperty("dvr.discovery", "127.0.0.1:" + dvr.discoveryPort());
	}

	@After
	public void stopDevice() {
		dvr.stop();
	}

	@Test
	public void probesParserTypeAndChannelsOfTheDevice() throws Exception {
		assertEquals(0x21, AllStreamParser.getSupportParserType("127.0.0.1", dvr.port()));
		// The right password gives the device's 4 channels; a wrong one gives 0 or less.
		assertEquals(4, AllStreamParser.getDevChnNum("127.0.0.1", dvr.port(), "admin", "1234", 0x21));
		assertTrue(AllStreamParser.getDevChnNum("127.0.0.1", dvr.port(), "admin", "wrong", 0x21) <= 0);
		int closedPort;
		// A server socket on port 0 is opened and closed, leaving a port with nothing listening,
		// so the probe there must give 0 or less.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		assertTrue(AllStreamParser.getSupportParserType("127.0.0.1", closedPort) <= 0);
	}

	@Test
	public void lanSearchFindsTheDeviceAndItsSerialReachesIt() {
		TDiscoveryDevInfo[] found = AllStreamParser.lanSearchDevice();
		assertNotNull(found);
		assertEquals("SN0042", found[0].uid);
		assertEquals("127.0.0.1", found[0].devAddr);
		// The serial SN0042 in the address slot, with port 0, reaches the same device.
		assertEquals(4, AllStreamParser.getDevChnNum("SN0042", 0, "admin", "1234", 0x21));
	}

	@Test
	public void searchFindsRecordingsOnlyInTheirWindow() {
		SearchVideoFileCore search = new SearchVideoFileCore(RuntimeEnvironment.getApplication(), 0x21);
		search.InitParam("127.0.0.1", dvr.port(), "admin", "1234", 1, 0x21, 1);
		Calendar c = Calendar.getInstance();
		// Searches the hour that began two hours ago, minutes 0 to 59, which must find recordings;
		// the same window two days later must find none.
		c.add(Calendar.HOUR_OF_DAY, -2);
		assertTrue(search.startSearch(at(c, 0), at(c, 59)) > 0);
		c.add(Calendar.DAY_OF_MONTH, 2);
		assertTrue(search.startSearch(at(c, 0), at(c, 59)) <= 0);
		search.StopSearch();
	}

	private static Date_Time at(Calendar c, int minute) {
		Date_Time t = new Date_Time();
		t.year = (short) c.get(Calendar.YEAR);
		// Calendar months count from 0, Date_Time months from 1.
		t.month = (short) (c.get(Calendar.MONTH) + 1);
		t.day = (byte) c.get(Calendar.DAY_OF_MONTH);
		t.hour = (byte) c.get(Calendar.HOUR_OF_DAY);
		t.minute = (byte) minute;
		return t;
	}
}
