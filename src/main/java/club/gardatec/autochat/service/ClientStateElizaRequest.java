/*
 * Pairs a chat message, held by ElizaRequest, with an ElizaState. The String constructor wraps raw
 * state data in a new ElizaState, which stamps the current time.
 */
package club.gardatec.autochat.service;

public class ClientStateElizaRequest extends ElizaRequest {
    
    private ElizaState _state;
    
    /**
     * Leaves the state null until setState is called.
     */
    public ClientStateElizaRequest() {
    }
    
    public ClientStateElizaRequest(String aMessage, ElizaState aElizaState) {
        super(aMessage);
        _state = aElizaState;
    }
    
    public ClientStateElizaRequest(String aMessage, String aElizaState) {
        super(aMessage);
        _state = new ElizaState(aElizaState);
    }
    
    public ElizaState getState() {
        return _state;
    }
    
    public void setState(ElizaState aState) {
        _state = aState;
    }
}
