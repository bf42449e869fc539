package club.gardatec.autochat.service;

import java.util.List;
import java.util.Locale;

/**
 * Interface for a service which acts as an ELIZA conversation partner.
 */
public interface ServerSessionElizaService extends ElizaMessageHook {
    
    /**
     * Continues an Eliza chat conversation identified by the session id and the given message.
     *
     * @param aRequest the request containing a session id and a message
     * @return an Eliza response answer and a session id
     * @throws IllegalArgumentException if the session expired, is unknown or the message is invalid
     */
    public default ServerSessionElizaResponse continueConversationForSession(ServerSessionElizaRequest aRequest) throws IllegalArgumentException {
        // Session id and message are taken from the one request and passed on unchanged.
        return continueConversationForSession(aRequest.getSessionId(), aRequest.getMessage());
    }
    
    /**
     * Continues an Eliza chat conversation identified by the session id and the given message.
     *
     * @param aSessionId session id of the conversation
     * @param aRequest a message request
     * @return an Eliza response answer and a session id
     * @throws IllegalArgumentException if the session expired, is unknown or the message is invalid
     */
    public default ServerSessionElizaResponse continueConversationForSession(String aSessionId, ElizaRequest aRequest) throws IllegalArgumentException {
        // The session id comes from the argument; only the message is read from the request.
        return continueConversationForSession(aSessionId, aRequest.getMessage());
    }

    /**
     * Continues an Eliza chat conversation identified by the session id and the given message.
     *
     * @param aSessionId session id of the conversation
     * @param aMessage message which is sent to Eliza
     * @return an Eliza response answer
     * @throws IllegalArgumentException if the session expired, is unknown or the message is invalid
     * @see ElizaMessageHook
     */
    public ServerSessionElizaResponse continueConversationForSession(String aSessionId, String aMessage) throws IllegalArgumentException;
    
    /**
     * Returns true if a chat conversation for the given session id exists.
     *
     * @param aSessionId session id of the conversation
     * @return true if a chat conversation for the given session id exists
     */
    public boolean hasConversationSession(String aSessionId);
    
    /**
     * Creates an Eliza chat conversation and returns a generated session id together with the answer from Eliza
     *
     * @param aLocales locale list which sets the language to use in the conversation
     * @param aRequest request with the message which is sent to Eliza
     * @return an generated session id together with the answer from Eliza
     * @throws IllegalArgumentException if the session expired, is unknown or the message is invalid
     */
    public default ServerSessionElizaResponse createConversationSession(List<Locale> aLocales, ElizaRequest aRequest) throws IllegalArgumentException {
        // No session id is passed, so this lands on the two-argument abstract method and the id is
        // left to the implementation. Overloads are chosen by static type: a
        // ServerSessionElizaRequest held as an ElizaRequest comes here and its session id is
        // dropped.
        return createConversationSession(aLocales, aRequest.getMessage());
    }

    /**
     * Creates an Eliza chat conversation and returns a generated session id together with the answer from Eliza
     *
     * @param aLocales locale list which sets the language to use in the conversation
     * @param aMessage message which is sent to Eliza
     * @return an generated session id together with the answer from Eliza
     * @throws IllegalArgumentException if the session expired or is unknown
     * @see ElizaMessageHook
     */
    public ServerSessionElizaResponse createConversationSession(List<Locale> aLocales, String aMessage) throws IllegalArgumentException;

    /**
     * Creates an Eliza chat conversation and returns a generated session id together with the answer from Eliza
     *
     * @param aLocales locale list which sets the language to use in the conversation
     * @param aRequest request with the session id and message which is sent to Eliza
     * @return an generated session id together with the answer from Eliza
     * @throws IllegalArgumentException if the session expired, is unknown or the message is invalid
     * @see ElizaMessageHook
     */
    public default ServerSessionElizaResponse createConversationSession(List<Locale> aLocales, ServerSessionElizaRequest aRequest) throws IllegalArgumentException {
        // The request's own session id is forwarded, so this reaches the three-argument String
        // overload rather than the id-less one. The session id may be null, which the
        // three-argument method treats as optional.
        return createConversationSession(aLocales, aRequest.getSessionId(), aRequest.getMessage());
    }

    
    /**
     * Creates an Eliza chat conversation with a given session id and returns a generated session id together with the answer from Eliza
     *
     * @param aLocales locale list which sets the language to use in the conversation
     * @param aSessionId optional session id which identifies the created ELIZA conversation
     * @param aRequest request with the message which is sent to Eliza
     * @return an generated session id together with the answer from Eliza
     * @throws IllegalArgumentException if the session expired, is unknown or the message is invalid
     * @see ElizaMessageHook
     */
    public default ServerSessionElizaResponse createConversationSession(List<Locale> aLocales, String aSessionId, ElizaRequest aRequest) throws IllegalArgumentException {
        // Only the message is taken from the request. aSessionId is passed as given, including
        // null.
        return createConversationSession(aLocales, aSessionId, aRequest.getMessage());
    }
    
    /**
     * Creates an Eliza chat conversation with a given session id and returns a generated session id together with the answer from Eliza
     *
     * @param aLocales locale list which sets the language to use in the conversation
     * @param aSessionId optional session id which identifies the created ELIZA conversation
     * @param aMessage message which is sent to Eliza
     * @return an generated session id together with the answer from Eliza
     * @throws IllegalArgumentException if the session expired or is unknown
     * @see ElizaMessageHook
     */
    public ServerSessionElizaResponse createConversationSession(List<Locale> aLocales, String aSessionId, String aMessage) throws IllegalArgumentException;
    
}
