/*
 * Checks that IImeChangeAPI's Stub and the interface it builds over a binder carry each call and
 * result across. ImeChanger is a local service that keeps its state and logs some calls.
 * asInterface on it hands back the same object, while asInterface on a RemoteBinder around it
 * gives an interface that is not a Stub, and every assertion then goes through that one. Lists, an
 * index, a flag, a settings map, a null reply and int results each make a round trip, and the call
 * log shows the calls arrived in order.
 */
package com.mellerix.imechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import terminal.RemoteBinder;

@RunWith(RobolectricTestRunner.class)
public class IImeChangeAPITest {
    /** An input method changer service: its input formats, their saved settings and what it was asked. */
    private static final class ImeChanger extends IImeChangeAPI.Stub {
        final List<String> methods = List.of("numeric", "alphabet", "kana");
        /**
         * Settings maps kept by path; importSettings of a path that was never exported gets null,
         * as the test checks with "/sdcard/none.cfg".
         */
        final Map<String, Map> files = new HashMap<>();
        final List<String> calls = new ArrayList<>();
        /**
         * The index that getLastInputMethod reads from methods; it starts at 0, "numeric".
         */
        int current;
        boolean show;

        @Override public int getInputMethodIndex(String id) { return methods.indexOf(id); }
        @Override public void setInputMethod(int index) { current = index; }
        @Override public int exportSettings(Map settings, String path) { files.put(path, settings); return ERROR_SUCCESS; }
        @Override public Map importSettings(String path) { return files.get(path); }
        @Override public List getInputMethods() { return methods; }
        @Override public String getLastInputMethod() { return methods.get(current); }
        @Override public boolean isShowHardKeyboard() { return show; }
        @Override public void setShowHardKeyboard(boolean flag) { show = flag; }
        @Override public void init() { calls.add("init"); }
        @Override public void reloadIms() { calls.add("reloadIms"); }
        @Override public int sendKeyEvent(int keycode) { calls.add("key " + keycode); return ERROR_SUCCESS_TRUE; }
    }

    @Test
    public void callsAreMarshalledThroughTheProxy() throws Exception {
        ImeChanger service = new ImeChanger();
        // A local Stub comes back as is, so calls on it are plain method calls.
        assertSame(service, IImeChangeAPI.Stub.asInterface(service));
        IImeChangeAPI ime = IImeChangeAPI.Stub.asInterface(new RemoteBinder(service));
        assertFalse(ime instanceof IImeChangeAPI.Stub);

        ime.init();
        ime.reloadIms();
        assertEquals(List.of("numeric", "alphabet", "kana"), ime.getInputMethods());
        // getInputMethodIndex("kana") is 2, so the service stores 2 and getLastInputMethod returns
        // methods.get(2), "kana".
        ime.setInputMethod(ime.getInputMethodIndex("kana"));
        assertEquals("kana", ime.getLastInputMethod());
        ime.setShowHardKeyboard(true);
        assertTrue(ime.isShowHardKeyboard());
        ime.setShowHardKeyboard(false);
        assertFalse(ime.isShowHardKeyboard());

        Map<String, String> settings = new HashMap<>(Map.of("kana", "romaji", "alphabet", "upper"));
        assertEquals(IImeChangeAPI.ERROR_SUCCESS, ime.exportSettings(settings, "/sdcard/ime.cfg"));
        // The service received a map equal to the one sent, and importSettings below returns it
        // through the proxy.
        assertEquals(settings, service.files.get("/sdcard/ime.cfg"));
        assertEquals(settings, ime.importSettings("/sdcard/ime.cfg"));
        assertNull(ime.importSettings("/sdcard/none.cfg"));
        assertEquals(IImeChangeAPI.ERROR_SUCCESS_TRUE, ime.sendKeyEvent(59));
        assertEquals(List.of("init", "reloadIms", "key 59"), service.calls);
    }
}
