// Stand-in for JSR-120 (Wireless Messaging), which MicroEmulator 2.0.4 lacks: a message to send.
package javax.wireless.messaging;

public interface Message {
    String getAddress();
}
