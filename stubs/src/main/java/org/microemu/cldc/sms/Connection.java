// Stand-in for the phone's SMS radio, which MicroEmulator 2.0.4 lacks: Connector.open("sms://...")
// looks this class up. Sending is how the game's shop is paid, so it answers unpaid (send throws)
// unless a test's own call sets deliver; delivered messages are kept, number and text, for the test.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    /** Set only by a test: true lets send deliver. */
    public static boolean deliver = false;
    /** Delivered messages, each {number, text}. */
    public static final Vector sent = new Vector();

    private String number;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        Connection c = new Connection();
        // "sms://+123:0" -> "+123"
        String rest = name.substring(name.indexOf("://") + 3);
        int port = rest.indexOf(':');
        c.number = port < 0 ? rest : rest.substring(0, port);
        // a message needs an address: "+" and digits, as a phone number is written
        if (!c.number.matches("\\+?[0-9]+")) {
            throw new IllegalArgumentException("no phone number to send to: " + name);
        }
        return c;
    }

    /**
     * The type is ignored and every message is a TextMessage, whereas JSR-120 gives a
     * BinaryMessage for "binary".
     */
    public Message newMessage(String type) {
        final String address = "sms://" + number;
        return new TextMessage() {
            private String text;

            public void setPayloadText(String t) {
                text = t;
            }

            public String getPayloadText() {
                return text;
            }

            public String getAddress() {
                return address;
            }
        };
    }

    public void send(Message message) throws IOException {
        if (!deliver) {
            throw new IOException("message not sent: unpaid");
        }
        sent.addElement(new String[] { number, ((TextMessage) message).getPayloadText() });
    }

    public void close() {
    }
}
