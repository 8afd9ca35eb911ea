/*
 * Reads the interface counters before and after loopback traffic made by
 * TrafficDataServerTest.loopback. "lo" is passed as both names, so the same bytes raise the mobile
 * receive counter and the Wi-Fi transmit counter. The checks use at-least because other programs
 * may add loopback traffic.
 */
package com.melroria.dao;

import static org.junit.Assert.assertTrue;

import com.melroria.service.TrafficDataServerTest;

import org.junit.Test;

public class TrafficStatsDaoNormalTest {

	@Test
	public void loopbackTrafficMovesTheCountersReadFromDevFile() throws Exception {
		TrafficStatsDaoNormal before = new TrafficStatsDaoNormal("lo", "lo");
		int sent = 256 * 1024;
		TrafficDataServerTest.loopback(sent);
		TrafficStatsDaoNormal after = new TrafficStatsDaoNormal("lo", "lo");
		assertTrue(after.getGPRSReceiveBytes() - before.getGPRSReceiveBytes() >= sent);
		assertTrue(after.getWIFITransmitBytes() - before.getWIFITransmitBytes() >= sent);
		assertTrue(after.getGPRSData().getDay() >= 1);
	}
}
