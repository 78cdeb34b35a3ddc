// Stand-in for JSR-120 (Wireless Messaging), which MicroEmulator 2.0.4 lacks: a text message.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);

    String getPayloadText();
}
