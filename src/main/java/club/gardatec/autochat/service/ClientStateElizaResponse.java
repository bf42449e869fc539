package club.gardatec.autochat.service;

public class ClientStateElizaResponse {
    
    private String answer;
    private ElizaState state;

    /**
     * Leaves answer and state null until the setters are called.
     */
    public ClientStateElizaResponse() {
    }

    /**
     * @param aAnswer the answer
     * @param aState the state
     */
    public ClientStateElizaResponse(String aAnswer, ElizaState aState) {
        this.answer = aAnswer;
        this.state = aState;
    }
    
    /**
     * The blob is wrapped in a new ElizaState stamped with the current time, so expiry counts from
     * here.
     */
    public ClientStateElizaResponse(String aAnswer, String aState) {
        answer = aAnswer;
        state = new ElizaState(aState);
    }

    /**
     * @return the answer
     */
    public String getAnswer() {
        return answer;
    }

    /**
     * @param aAnswer the answer to set
     */
    public void setAnswer(String aAnswer) {
        answer = aAnswer;
    }
    
    /**
     * @param aState the state to set
     */
    public void setState(ElizaState aState) {
        state = aState;
    }

    /**
     * @return the state
     */
    public ElizaState getState() {
        return state;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The state is printed through ElizaState.toString, which shortens long state data.
        return getClass().getSimpleName() + " [answer=" + answer + ", state=" + state + "]";
    }
}
