/*
 * Serves both kinds of conversation. Every call first passes its message to the message hook, and
 * a non-null hook answer is returned instead of one from Eliza. Session conversations live as
 * states in a concurrent map keyed by session id, and each answer replaces the stored state.
 * Client-state calls store nothing: they rebuild an `ElizaDecorator` from the request's state and
 * return its new state with the answer. A new conversation builds its decorator from the locales
 * instead.
 */
package club.gardatec.autochat.service;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Eliza service keeping server session conversations as their states in memory.
 */
public class ElizaServiceImpl implements ElizaService {

    /**
     * Concurrent because calls may come from several threads. Entries are replaced after each
     * answer and removed only when found expired.
     */
    private final Map<String, ElizaState> sessions = new ConcurrentHashMap<>();

    @Override
    public ServerSessionElizaResponse createConversationSession(List<Locale> aLocales, String aMessage) throws IllegalArgumentException {
        return createConversationSession(aLocales, null, aMessage);
    }

    @Override
    public ServerSessionElizaResponse createConversationSession(List<Locale> aLocales, String aSessionId, String aMessage) throws IllegalArgumentException {
        // Called first, so a null message is rejected before any session is created.
        String theHookAnswer = toHookAnswer(aMessage);
        // A given id is used as is; an existing session under that id is replaced by the put
        // below.
        String theSessionId = aSessionId != null ? aSessionId : UUID.randomUUID().toString();
        ElizaDecorator theEliza = new ElizaDecorator(aLocales);
        // Even when the hook answers, a fresh state is stored, so the session exists for later
        // calls.
        String theAnswer = theHookAnswer != null ? theHookAnswer : theEliza.processInput(aMessage);
        sessions.put(theSessionId, theEliza.toState());
        return new ServerSessionElizaResponse(theAnswer, theSessionId);
    }

    @Override
    public ServerSessionElizaResponse continueConversationForSession(String aSessionId, String aMessage) throws IllegalArgumentException {
        String theHookAnswer = toHookAnswer(aMessage);
        // A null id is tested here because `ConcurrentHashMap.get(null)` throws
        // NullPointerException rather than returning null.
        ElizaState theState = aSessionId != null ? sessions.get(aSessionId) : null;
        if (theState == null) {
            throw new IllegalArgumentException("Unknown session <" + aSessionId + ">.");
        }
        if (theState.isExpired()) {
            // The two-argument remove deletes the entry only while it still maps to this expired
            // state, so a state stored meanwhile by another call survives.
            sessions.remove(aSessionId, theState);
            throw new IllegalArgumentException("Expired session <" + aSessionId + ">.");
        }
        // Checked after the expiry test, so a hook answer cannot revive an expired session, and
        // the stored state stays unchanged.
        if (theHookAnswer != null) {
            return new ServerSessionElizaResponse(theHookAnswer, aSessionId);
        }
        ElizaDecorator theEliza = new ElizaDecorator(theState);
        String theAnswer = theEliza.processInput(aMessage);
        sessions.put(aSessionId, theEliza.toState());
        return new ServerSessionElizaResponse(theAnswer, aSessionId);
    }

    @Override
    public boolean hasConversationSession(String aSessionId) {
        return aSessionId != null && sessions.containsKey(aSessionId);
    }

    @Override
    public ClientStateElizaResponse createConversationState(List<Locale> aLocales, String aMessage) throws IllegalArgumentException {
        String theHookAnswer = toHookAnswer(aMessage);
        ElizaDecorator theEliza = new ElizaDecorator(aLocales);
        String theAnswer = theHookAnswer != null ? theHookAnswer : theEliza.processInput(aMessage);
        return new ClientStateElizaResponse(theAnswer, theEliza.toState());
    }

    @Override
    public ClientStateElizaResponse continueConversationForState(ClientStateElizaRequest aRequest) throws IllegalArgumentException {
        String theHookAnswer = toHookAnswer(aRequest.getMessage());
        ElizaState theState = aRequest.getState();
        // A null message has already been rejected by the hook call above, before the state is
        // checked.
        if (theState == null || theState.getStateData() == null || theState.isExpired()) {
            throw new IllegalArgumentException("The conversation state is missing or expired.");
        }
        ElizaDecorator theEliza = new ElizaDecorator(theState);
        String theAnswer = theHookAnswer != null ? theHookAnswer : theEliza.processInput(aRequest.getMessage());
        return new ClientStateElizaResponse(theAnswer, theEliza.toState());
    }

    /**
     * The hook sees every message first.
     */
    private String toHookAnswer(String aMessage) {
        // This check guards all four operations, as each calls this method first.
        if (aMessage == null) {
            throw new IllegalArgumentException("The message must not be null.");
        }
        return onMessageHook(aMessage);
    }
}
