/*
 * Sends one preset text message, trying the two addresses in the order kept in connectionOrder and
 * stopping at the first that sends. save and load persist that order through data streams. init
 * must run before send to set the addresses and message.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
	private static String[] addresses = { "", "" };
	private static int[] connectionOrder = { 0, 1 };
	private static String message = null;

	public static void init(String number, String message) {
	  addresses[0] = "sms://" + number;
		addresses[1] = addresses[0] + ":0";
		
		SmsSender.message = message;
	}

	public static boolean send() {
		boolean success = false;
		MessageConnection msgConn = null;
		
		int i;
		
		for (i = 0; i < addresses.length; i++) {
			try {
				msgConn = (MessageConnection) Connector.open(addresses[connectionOrder[i]]);
				TextMessage msg = (TextMessage) msgConn.newMessage(MessageConnection.TEXT_MESSAGE);
				msg.setPayloadText(SmsSender.message);
				msgConn.send(msg);
				// the working address is tried first next time
				if (i > 0) {
					int tmp = connectionOrder[0];
					connectionOrder[0] = connectionOrder[i];
					connectionOrder[i] = tmp;
				}
				success = true;
				break;
			} catch (Exception ex) {
				// try the next address
			} finally {
				// The connection is closed whether or not sending worked, and close errors are
				// ignored. msgConn is reset so the next attempt starts clean.
				if (null != msgConn) {
					try {
		        msgConn.close();
		      } catch (Exception ex) {
					}
					msgConn = null;
		    }
				System.gc();
			}
		}
		return (success);
	}

	public static void save(DataOutputStream dos) throws IOException {
		for (int i = 0; i < connectionOrder.length; i++) {
			dos.writeInt(connectionOrder[i]);
		}
	}

	/**
	 * Reads as many ints as save writes, in the same order.
	 */
	public static void load(DataInputStream dis) throws IOException {
		for (int i = 0; i < connectionOrder.length; i++) {
			connectionOrder[i] = dis.readInt();
		}
	}
}
