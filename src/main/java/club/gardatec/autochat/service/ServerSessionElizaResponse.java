/*
 * Carries Eliza's answer together with the id of the session that continues the conversation. The
 * no-argument constructor and setters let the object be filled field by field, and `toString`
 * shows both values.
 */
package club.gardatec.autochat.service;

public class ServerSessionElizaResponse {
    
    private String answer;
    private String sessionId;

    public ServerSessionElizaResponse() {
    }

    /**
     * @param aAnswer the answer
     * @param aSessionId the session id of the conversation
     */
    public ServerSessionElizaResponse(String aAnswer, String aSessionId) {
        answer = aAnswer;
        sessionId = aSessionId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String aAnswer) {
        answer = aAnswer;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String aSessionId) {
        sessionId = aSessionId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [answer=" + answer + ", sessionId=" + sessionId + "]";
    }
}
