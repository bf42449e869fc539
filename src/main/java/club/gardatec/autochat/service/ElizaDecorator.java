/*
 * Extends Eliza so a conversation can be saved to and rebuilt from an ElizaState. It keeps the
 * script array passed to initScript and records every input given to processInput. toState
 * serializes both arrays, gzips the bytes and Base64-encodes them. The state constructor reverses
 * these steps, restores the script, then replays each saved input through processInput, which
 * rebuilds the conversation and refills the input list.
 */
package club.gardatec.autochat.service;

import club.gardatec.autochat.eliza.Eliza;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ElizaDecorator extends Eliza {
    
    /**
     * Grows by one entry per processInput call, in call order, and is the only record of the
     * conversation that toState writes.
     */
    private List<String> input = new ArrayList<String>();
    private String[] script;

    /**
     * Constructs an <code>ElizaDecorator</code> with the script of the first
     * locale that has one, falling back to the default script
     */
    public ElizaDecorator(List<Locale> aLocales) {
        // Locales are tried in list order. The first script that readScript reports as read ends
        // the constructor. A false result or an IOException moves on to the next locale.
        for (Locale eLocale : aLocales) {
            // For example, Locale.GERMAN gives "eliza-de.script".
            String eScriptName = "eliza-" + eLocale.getLanguage() + ".script";
            try {
                if (readScript(eScriptName)) return;
            } catch (IOException e) {
                // no script for language 
            }
        }
        // Reached only when no locale produced a script, including an empty list.
        readDefaultScript();
    }
    
    public ElizaDecorator(ElizaState aState) {
        byte[] theBytes = Base64.getDecoder().decode( aState.getStateData() );
        try (
            ByteArrayInputStream theByteIn = new ByteArrayInputStream(theBytes);
            GZIPInputStream theZipIn = new GZIPInputStream(theByteIn);
            ObjectInput theObjIn = new ObjectInputStream(theZipIn) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass aDesc) throws IOException, ClassNotFoundException {
                    String theName = aDesc.getName();
                    // Only String and String[] may be resolved, so any other class in the stream
                    // fails before it is created and surfaces as IllegalArgumentException.
                    if (!String[].class.getName().equals(theName) && !String.class.getName().equals(theName)) {
                        throw new InvalidClassException(theName, "Unexpected class in state data");
                    }
                    return super.resolveClass(aDesc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] aInterfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Unexpected proxy class in state data");
                }
            }) {
                // Read order must match the write order in toState: script first, then inputs.
                initScript((String[])theObjIn.readObject());
                // Replaying re-runs Eliza on each saved input and discards the answers.
                readInput((String[])theObjIn.readObject());
        } catch (ClassNotFoundException | IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
    
    @Override
    protected void initScript(String[] aScript) {
        super.initScript(aScript);
        // Keeps the array so toState can write the same script back out.
        script = aScript;
    } 
    
    @Override
    public String processInput(String aInput) {
        // Recorded before processing, so replayed inputs are captured again and a restored session
        // saves the same list.
        input.add(aInput);
        return super.processInput(aInput);
    }
    
    public ElizaState toState() {
        try (
            ByteArrayOutputStream theByteOut = new ByteArrayOutputStream();
            GZIPOutputStream theZipOut = new GZIPOutputStream(theByteOut);
            ObjectOutput theObjOut = new ObjectOutputStream(theZipOut);) {
                theObjOut.writeObject( getScript() );
                theObjOut.writeObject( getInput() );
                theObjOut.flush();
                // Closing finishes the GZIP stream so its trailer is in the buffer before
                // toByteArray reads it.
                theObjOut.close();
                return new ElizaState(Base64.getEncoder().encodeToString(theByteOut.toByteArray()));
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    protected void readInput(String[] aInput) {
        for (String eInput : aInput) {
            processInput(eInput);
        }
    }
    
    protected String[] getInput() {
        // Returns a copy, so later inputs do not change an array already handed out.
        return input.toArray(new String[input.size()]);
    }
    
    protected String[] getScript() {
        return script;
    }
}
