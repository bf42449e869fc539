package club.gardatec.autochat.service;

public interface ElizaMessageHook {
    /**
     * Message hook method is called before every user input to the ELIZA chat-bot.
     * If the hook returns a value it is used as a direct response from the hook, so the processing by ELIZA is skipped.
     *
     * @param aMessage to process by hook and/or Eliza
     * @return optional result of the hook
     */
    public default String onMessageHook(String aMessage) {
        // Null means the hook gives no answer, so by default every message goes on to Eliza.
        return null;
    }
}
