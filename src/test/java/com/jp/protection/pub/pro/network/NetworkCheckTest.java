/*
 * Exercises the copy count of NetworkCheck by feeding it request and response packets built in
 * memory. Check overrides start to mark itself running and send to record outgoing packets, so
 * processDatagramPacket is the only way data enters. Responses from copies started earlier on
 * other hosts are counted per check, and a count above the allowed copies goes to listeners.
 * Requests for its own license are answered with its host and start time. Packets that differ in
 * product, license, signature, start time or host are ignored, and the host policies change which
 * hosts count.
 */
package com.jp.protection.pub.pro.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Drives the check with packets built here; no socket is opened. */
@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class NetworkCheckTest {

	/**
	 * sent keeps every packet the check would send; violations keeps each copy count handed to the
	 * listeners.
	 */
	static class Check extends NetworkCheck {
		final List<NetworkCheckPacket> sent = new ArrayList<>();
		final List<Integer> violations = new ArrayList<>();

		/**
		 * numberCopies is the number of copies allowed before listeners are told.
		 */
		Check(int numberCopies) {
			setProductID("P");
			setLicenseNumber("L-1");
			setNumberCopies(numberCopies);
			setVerbose(false);
			addNetworkCheckListener((source, copies) -> violations.add(copies));
		}

		/**
		 * Marking the check as running without opening a socket lets incoming packets be processed
		 * as if it were live.
		 */
		@Override
		public synchronized void start() {
			fRunning = true;
		}

		@Override
		protected void send(NetworkCheckPacket np) {
			sent.add(np);
		}

		/**
		 * Type 0 builds a request and any other type a response; the packet is turned into bytes
		 * and arrives from loopback on SOCKET_PORT_NUMBER, as a real datagram would.
		 */
		void receive(int type, String product, String license, String signature,
				String host, long timestamp) throws Exception {
			NetworkCheckPacket np = type == 0
					? NetworkCheckPacket.createRequest(product, license, signature, host, timestamp)
					: NetworkCheckPacket.createResponse(product, license, signature, host, timestamp);
			byte[] data = np.toByteArray();
			processDatagramPacket(new DatagramPacket(data, data.length,
					InetAddress.getLoopbackAddress(), SOCKET_PORT_NUMBER));
		}

		/**
		 * Uses the check's own fSignature, product and license, so only host and start time decide
		 * whether the response counts.
		 */
		void response(String host, long timestamp) throws Exception {
			receive(1, "P", "L-1", fSignature, host, timestamp);
		}
	}

	@Test
	void earlierCopiesOnOtherHostsAreCountedPerCheckAndTold() throws Exception {
		assertEquals("", NetworkCheck.SIGNATURE); // hidden strings decode to empty
		Check nc = new Check(2);
		nc.check();
		assertEquals(0, nc.sent.get(0).getType());
		assertEquals("L-1", nc.sent.get(0).getLicenseNumber());
		// With 2 copies allowed, the check itself plus one earlier copy on "other" makes 2, within
		// the limit, so nothing is reported.
		nc.response("other", nc.fHostTimestamp - 1);
		assertEquals(List.of(), nc.violations);
		nc.check(); // a new check counts afresh
		nc.response("other", nc.fHostTimestamp - 1);
		assertEquals(List.of(), nc.violations);
		// The second check started from zero: "other" again gives 2, then "third" raises the count
		// to 3, above the allowed 2, so listeners get 3.
		nc.response("third", nc.fHostTimestamp - 5);
		assertEquals(List.of(3), nc.violations);
	}

	@Test
	void requestsForItsOwnLicenseAreAnswered() throws Exception {
		Check nc = new Check(1);
		// The request for L-2 is ignored; only the L-1 request is answered, with type 1 and the
		// check's own host ID and start time.
		nc.receive(0, "P", "L-2", "", "other", 1);
		nc.receive(0, "P", "L-1", "", "other", 1);
		assertEquals(1, nc.sent.size());
		NetworkCheckPacket answer = nc.sent.get(0);
		assertEquals(List.of(1, "P", "L-1", "", nc.fHostID, nc.fHostTimestamp),
				List.of(answer.getType(), answer.getProductID(), answer.getLicenseNumber(),
						answer.getSignature(), answer.getHostID(), answer.getHostTimestamp()));
		assertEquals(List.of(), nc.violations);
	}

	@Test
	void otherLicensesSignaturesLaterStartsAndOwnHostAreIgnored() throws Exception {
		Check nc = new Check(1);
		long before = nc.fHostTimestamp - 1;
		nc.receive(1, "Q", "L-1", "", "other", before);
		nc.receive(1, "P", "L-2", "", "other", before);
		// Each packet here differs in one way: product, license, a signature other than the
		// check's, a start not earlier than the check's, or the check's own host; none raises the
		// response count.
		nc.receive(1, "P", "L-1", "sig", "other", before);
		nc.response("other", nc.fHostTimestamp);
		nc.response("other", nc.fHostTimestamp + 1);
		nc.response(nc.fHostID, before);
		assertEquals(0, nc.getResponseCount());
		assertEquals(List.of(), nc.violations);
	}

	@Test
	void hostPolicies() throws Exception {
		// Under POLICY_SAME_HOST with 1 allowed, the response from "other" is not counted but the
		// one from its own host is, giving 2 copies and a single report of 2.
		Check same = new Check(1);
		same.setCheckHostPolicy(NetworkCheck.POLICY_SAME_HOST);
		same.response("other", same.fHostTimestamp - 1);
		same.response(same.fHostID, same.fHostTimestamp - 1);
		assertEquals(List.of(2), same.violations);

		// Under POLICY_ANY_HOST both hosts count: "other" brings it to 2, within the allowed 2,
		// and its own host to 3, which is reported.
		Check any = new Check(2);
		any.setCheckHostPolicy(NetworkCheck.POLICY_ANY_HOST);
		any.response("other", any.fHostTimestamp - 1);
		any.response(any.fHostID, any.fHostTimestamp - 1);
		assertEquals(List.of(3), any.violations);
	}
}
