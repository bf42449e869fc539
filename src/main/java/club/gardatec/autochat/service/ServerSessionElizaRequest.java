/*
 * Pairs a chat message, passed up to ElizaRequest, with a session id held here; the no-argument
 * constructor leaves the id null until setSessionId is called.
 */
package club.gardatec.autochat.service;

public class ServerSessionElizaRequest extends ElizaRequest {
    
    private String sessionId;
    
    public ServerSessionElizaRequest() {
    }

    public ServerSessionElizaRequest(String aMessage, String aSessionId) {
        super(aMessage);
        this.sessionId = aSessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String aSessionId) {
        this.sessionId = aSessionId;
    }

}
