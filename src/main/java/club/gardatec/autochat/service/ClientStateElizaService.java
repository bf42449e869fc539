package club.gardatec.autochat.service;

import java.util.List;
import java.util.Locale;

/**
 * Interface for a service which acts as an ELIZA conversation partner, the conversation being
 * held by the client as its state.
 */
public interface ClientStateElizaService extends ElizaMessageHook {

    /**
     * Creates an Eliza chat conversation and returns its state together with the answer from Eliza
     *
     * @param aLocales locale list which sets the language to use in the conversation
     * @param aMessage message which is sent to Eliza
     * @return the answer from Eliza and the state of the conversation
     * @throws IllegalArgumentException if the message is invalid
     * @see ElizaMessageHook
     */
    public ClientStateElizaResponse createConversationState(List<Locale> aLocales, String aMessage) throws IllegalArgumentException;

    /**
     * Continues the Eliza chat conversation held by the request's state with the request's message.
     *
     * @param aRequest the request containing a state and a message
     * @return the answer from Eliza and the new state of the conversation
     * @throws IllegalArgumentException if the state expired or is invalid, or the message is invalid
     * @see ElizaMessageHook
     */
    public ClientStateElizaResponse continueConversationForState(ClientStateElizaRequest aRequest) throws IllegalArgumentException;
}
