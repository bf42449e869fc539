package club.gardatec.autochat.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

class ElizaServiceImplTest {

    private final ElizaServiceImpl service = new ElizaServiceImpl();

    @Test
    void serverSessionConversationGoesOn() {
        // The answer shows the synonym and "my" to "your" substitution at work through the
        // service.
        ServerSessionElizaResponse theFirst = service.createConversationSession(List.of(Locale.ENGLISH), "I am sad about my job");
        String theId = theFirst.getSessionId();
        assertTrue(service.hasConversationSession(theId));
        assertEquals("I am sorry to hear that you are unhappy about your job.", theFirst.getAnswer());
        assertEquals("Why do you say your boss does not like you?", service.continueConversationForSession(theId, "My boss does not like me").getAnswer());
        // The request form reaches the same session and gets its next rule.
        assertEquals("Do you think coming here will help you not to be unhappy?", service.continueConversationForSession(new ServerSessionElizaRequest("I am sad", theId)).getAnswer());
        // A caller-given id is kept instead of a random one.
        assertEquals("given", service.createConversationSession(List.of(), "given", "hello").getSessionId());
    }

    @Test
    void clientStateConversationGoesOnFromTheReturnedState() {
        ClientStateElizaResponse theFirst = service.createConversationState(List.of(Locale.ENGLISH), "I am sad");
        ClientStateElizaResponse theSecond = service.continueConversationForState(new ClientStateElizaRequest("I am sad", theFirst.getState()));
        assertEquals("Do you think coming here will help you not to be unhappy?", theSecond.getAnswer());
        assertEquals("Can you explain what made you unhappy?", service.continueConversationForState(new ClientStateElizaRequest("I am sad", theSecond.getState())).getAnswer());
    }

    @Test
    void theFirstLocaleWithAScriptChoosesTheLanguage() {
        String theGerman = "Guten Tag. Bitte schildere dein Problem.";
        String theEnglish = "How do you do. Please state your problem.";
        assertEquals(theGerman, service.createConversationState(List.of(Locale.GERMAN), "Hallo").getAnswer());
        // As the test expects, French has no script, so the next locale, German, decides.
        assertEquals(theGerman, service.createConversationState(List.of(Locale.FRENCH, Locale.GERMAN), "Hallo").getAnswer());
        assertEquals(theEnglish, service.createConversationState(List.of(Locale.FRENCH), "Hello").getAnswer());
        // An empty locale list gives English.
        assertEquals(theEnglish, service.createConversationState(List.of(), "Hello").getAnswer());
    }

    @Test
    void hookAnswerKeepsTheMessageFromEliza() {
        ElizaServiceImpl theService = new ElizaServiceImpl() {
            @Override
            public String onMessageHook(String aMessage) {
                return aMessage.equals("ping") ? "pong" : null;
            }
        };
        ServerSessionElizaResponse theFirst = theService.createConversationSession(List.of(Locale.ENGLISH), "ping");
        assertEquals("pong", theFirst.getAnswer());
        // The hook also answers in a continued session, before Eliza is built.
        assertEquals("pong", theService.continueConversationForSession(theFirst.getSessionId(), "ping").getAnswer());
        // A message the hook leaves alone reaches Eliza, and the session made during a hook answer
        // still exists.
        assertEquals("Please go on.", theService.continueConversationForSession(theFirst.getSessionId(), "Rain").getAnswer());
    }

    @Test
    void unknownSessionAndNullMessageAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> service.continueConversationForSession("unknown", "Hello"));
        assertThrows(IllegalArgumentException.class, () -> service.createConversationSession(List.of(), (String) null));
    }

    @Test
    void expiredMissingAndDamagedStatesAreRejected() throws IOException {
        String theData = service.createConversationState(List.of(), "Hello").getState().getStateData();
        ByteArrayOutputStream theBytes = new ByteArrayOutputStream();
        // Valid Base64 text whose content is a gzip-compressed serialized Date rather than data
        // from the service.
        try (ObjectOutputStream theOut = new ObjectOutputStream(new GZIPOutputStream(theBytes))) {
            theOut.writeObject(new Date());
        }
        String theForeign = Base64.getEncoder().encodeToString(theBytes.toByteArray());
        // In turn: an expired time of zero, no state, a state without data, text that is not
        // Base64, truncated data and the foreign data above; each must fail with
        // IllegalArgumentException.
        for (ElizaState eState : new ElizaState[] {new ElizaState(theData, 0), null, new ElizaState(), new ElizaState("no base64!"),
            new ElizaState(theData.substring(0, theData.length() / 2)), new ElizaState(theForeign)}) {
            assertThrows(IllegalArgumentException.class, () -> service.continueConversationForState(new ClientStateElizaRequest("Hello", eState)));
        }
    }
}
