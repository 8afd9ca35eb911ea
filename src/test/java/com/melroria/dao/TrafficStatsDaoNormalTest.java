package com.melroria.dao;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class TrafficStatsDaoNormalTest {

	@Test
	public void loopbackTrafficMovesTheCountersReadFromDevFile() throws Exception {
		TrafficStatsDaoNormal before = new TrafficStatsDaoNormal("lo", "lo");
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		Socket peer = server.accept();
		OutputStream out = client.getOutputStream();
		InputStream in = peer.getInputStream();
		byte[] buffer = new byte[64 * 1024];
		int received = 0;
		for (int i = 0; i < 4; i++) {
			out.write(buffer);
			out.flush();
			for (int got = 0; got < buffer.length; got += in.read(buffer, 0, buffer.length - got)) {
			}
			received += buffer.length;
		}
		client.close();
		peer.close();
		server.close();
		TrafficStatsDaoNormal after = new TrafficStatsDaoNormal("lo", "lo");
		assertTrue(after.getGPRSReceiveBytes() - before.getGPRSReceiveBytes() >= received);
		assertTrue(after.getWIFITransmitBytes() - before.getWIFITransmitBytes() >= received);
		assertTrue(after.getGPRSData().getDay() >= 1);
	}
}
