/*
 * A mutable holder of one chat message, with a no-argument constructor and a setter so it can be
 * filled after creation.
 */
package club.gardatec.autochat.service;

public class ElizaRequest {
    
    private String message;

    public ElizaRequest() {
    }

    public ElizaRequest(String aMessage) {
        message = aMessage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String aMessage) {
        message = aMessage;
    }
}
