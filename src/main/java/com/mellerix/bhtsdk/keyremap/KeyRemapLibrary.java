/*
 * Public entry point for key remapping. Callers create an invoker through createKeyRemap, wait for
 * onKeyRemapCreated, then set, read or clear mappings and wakeup behaviour for the keys in
 * KeyCode. Each operation first checks the int key code against the KeyCode values, and
 * setRemapKey also checks the target name against the ScanCode strings. Unknown input is rejected
 * before the invoker is reached; valid input is forwarded to it. A true result only means the
 * request was passed on, since the invoker drops it while the service is not connected.
 * disposeKeyRemap releases the invoker so a later createKeyRemap can bind again.
 */
package com.mellerix.bhtsdk.keyremap;

import android.content.Context;

public class KeyRemapLibrary
{
	/**
	 * Until this fires, setRemapKey and the other setters still return true, but the invoker drops
	 * their requests and getRemapKey returns null.
	 */
	public interface KeyRemapListener {
		void onKeyRemapCreated();
	}

	/**
	 * Only these eight int codes, 284 through 291, pass the key-code checks in the methods below.
	 */
	public enum KeyCode {
        //Constants
        KEY_CODE_M1(284),KEY_CODE_M2(285),KEY_CODE_M3(286),KEY_CODE_M4(287),
		KEY_CODE_LT(288),KEY_CODE_RT(289),KEY_CODE_CT(290),KEY_CODE_GT(291);
        //Key Code Value
        private final int code_value;
        //Key Code Constructor
        KeyCode(int code_value)
        {
            this.code_value = code_value;
        }
        public int getValue(){
            return code_value;
        }
    }

	/**
	 * These strings are the only targets setRemapKey accepts, and they reach the service
	 * unchanged. "NONE" is the exception: it becomes a clear request instead of a remap.
	 */
	public enum ScanCode {
        //Constants
        SCAN_CODE_NONE("NONE"),
        SCAN_CODE_SOFT_LEFT("SOFT_LEFT"),
        SCAN_CODE_SOFT_RIGHT("SOFT_RIGHT"),
        SCAN_CODE_HOME("HOME"),
        SCAN_CODE_BACK("BACK"),
        SCAN_CODE_CALL("CALL"),
        SCAN_CODE_ENDCALL("ENDCALL"),
        SCAN_CODE_0("0"),
        SCAN_CODE_1("1"),
        SCAN_CODE_2("2"),
        SCAN_CODE_3("3"),
        SCAN_CODE_4("4"),
        SCAN_CODE_5("5"),
        SCAN_CODE_6("6"),
        SCAN_CODE_7("7"),
        SCAN_CODE_8("8"),
        SCAN_CODE_9("9"),
        SCAN_CODE_STAR("STAR"),
        SCAN_CODE_POUND("POUND"),
        SCAN_CODE_DPAD_UP("DPAD_UP"),
        SCAN_CODE_DPAD_DOWN("DPAD_DOWN"),
        SCAN_CODE_DPAD_LEFT("DPAD_LEFT"),
        SCAN_CODE_DPAD_RIGHT("DPAD_RIGHT"),
        SCAN_CODE_DPAD_CENTER("DPAD_CENTER"),
        SCAN_CODE_VOLUME_UP("VOLUME_UP"),
        SCAN_CODE_VOLUME_DOWN("VOLUME_DOWN"),
        SCAN_CODE_POWER("POWER"),
        SCAN_CODE_CAMERA("CAMERA"),
        SCAN_CODE_CLEAR("CLEAR"),
        SCAN_CODE_A("A"),
        SCAN_CODE_B("B"),
        SCAN_CODE_C("C"),
        SCAN_CODE_D("D"),
        SCAN_CODE_E("E"),
        SCAN_CODE_F("F"),
        SCAN_CODE_G("G"),
        SCAN_CODE_H("H"),
        SCAN_CODE_I("I"),
        SCAN_CODE_J("J"),
        SCAN_CODE_K("K"),
        SCAN_CODE_L("L"),
        SCAN_CODE_M("M"),
        SCAN_CODE_N("N"),
        SCAN_CODE_O("O"),
        SCAN_CODE_P("P"),
        SCAN_CODE_Q("Q"),
        SCAN_CODE_R("R"),
        SCAN_CODE_S("S"),
        SCAN_CODE_T("T"),
        SCAN_CODE_U("U"),
        SCAN_CODE_V("V"),
        SCAN_CODE_W("W"),
        SCAN_CODE_X("X"),
        SCAN_CODE_Y("Y"),
        SCAN_CODE_Z("Z"),
        SCAN_CODE_COMMA("COMMA"),
        SCAN_CODE_PERIOD("PERIOD"),
        SCAN_CODE_ALT_LEFT("ALT_LEFT"),
        SCAN_CODE_ALT_RIGHT("ALT_RIGHT"),
        SCAN_CODE_SHIFT_LEFT("SHIFT_LEFT"),
        SCAN_CODE_SHIFT_RIGHT("SHIFT_RIGHT"),
        SCAN_CODE_TAB("TAB"),
        SCAN_CODE_SPACE("SPACE"),
        SCAN_CODE_EXPLORER("EXPLORER"),
        SCAN_CODE_ENVELOPE("ENVELOPE"),
        SCAN_CODE_ENTER("ENTER"),
        SCAN_CODE_DEL("DEL"),
        SCAN_CODE_GRAVE("GRAVE"),
        SCAN_CODE_MINUS("MINUS"),
        SCAN_CODE_EQUALS("EQUALS"),
        SCAN_CODE_LEFT_BRACKET("LEFT_BRACKET"),
        SCAN_CODE_RIGHT_BRACKET("RIGHT_BRACKET"),
        SCAN_CODE_BACKSLASH("BACKSLASH"),
        SCAN_CODE_SEMICOLON("SEMICOLON"),
        SCAN_CODE_APOSTROPHE("APOSTROPHE"),
        SCAN_CODE_SLASH("SLASH"),
        SCAN_CODE_AT("AT"),
        SCAN_CODE_NUM("NUM"),
        SCAN_CODE_HEADSETHOOK("HEADSETHOOK"),
        SCAN_CODE_FOCUS("FOCUS"),
        SCAN_CODE_PLUS("PLUS"),
        SCAN_CODE_MENU("MENU"),
        SCAN_CODE_NOTIFICATION("NOTIFICATION"),
        SCAN_CODE_SEARCH("SEARCH"),
        SCAN_CODE_MEDIA_PLAY_PAUSE("MEDIA_PLAY_PAUSE"),
        SCAN_CODE_MEDIA_STOP("MEDIA_STOP"),
        SCAN_CODE_MEDIA_NEXT("MEDIA_NEXT"),
        SCAN_CODE_MEDIA_PREVIOUS("MEDIA_PREVIOUS"),
        SCAN_CODE_MEDIA_REWIND("MEDIA_REWIND"),
        SCAN_CODE_MEDIA_FAST_FORWARD("MEDIA_FAST_FORWARD"),
        SCAN_CODE_MUTE("MUTE"),
        SCAN_CODE_PAGE_UP("PAGE_UP"),
        SCAN_CODE_PAGE_DOWN("PAGE_DOWN"),
        SCAN_CODE_PICTSYMBOLS("PICTSYMBOLS"),
        SCAN_CODE_SWITCH_CHARSET("SWITCH_CHARSET"),
        SCAN_CODE_BUTTON_L1("BUTTON_L1"),
        SCAN_CODE_BUTTON_R1("BUTTON_R1"),
        SCAN_CODE_BUTTON_L2("BUTTON_L2"),
        SCAN_CODE_BUTTON_R2("BUTTON_R2"),
        SCAN_CODE_ESCAPE("ESCAPE"),
        SCAN_CODE_CTRL_LEFT("CTRL_LEFT"),
        SCAN_CODE_CTRL_RIGHT("CTRL_RIGHT"),
        SCAN_CODE_SYSRQ("SYSRQ"),
        SCAN_CODE_BREAK("BREAK"),
        SCAN_CODE_MOVE_HOME("MOVE_HOME"),
        SCAN_CODE_INSERT("INSERT"),
        SCAN_CODE_FORWARD("FORWARD"),
        SCAN_CODE_MEDIA_PLAY("MEDIA_PLAY"),
        SCAN_CODE_MEDIA_PAUSE("MEDIA_PAUSE"),
        SCAN_CODE_MEDIA_CLOSE("MEDIA_CLOSE"),
        SCAN_CODE_MEDIA_EJECT("MEDIA_EJECT"),
        SCAN_CODE_MEDIA_RECORD("MEDIA_RECORD"),
        SCAN_CODE_F1("F1"),
        SCAN_CODE_F2("F2"),
        SCAN_CODE_F3("F3"),
        SCAN_CODE_F4("F4"),
        SCAN_CODE_F5("F5"),
        SCAN_CODE_F6("F6"),
        SCAN_CODE_F7("F7"),
        SCAN_CODE_F8("F8"),
        SCAN_CODE_F9("F9"),
        SCAN_CODE_F10("F10"),
        SCAN_CODE_F11("F11"),
        SCAN_CODE_F12("F12"),
        SCAN_CODE_VOLUME_MUTE("VOLUME_MUTE"),
        SCAN_CODE_INFO("INFO"),
        SCAN_CODE_CHANNEL_UP("CHANNEL_UP"),
        SCAN_CODE_CHANNEL_DOWN("CHANNEL_DOWN"),
        SCAN_CODE_ZOOM_IN("ZOOM_IN"),
        SCAN_CODE_ZOOM_OUT("ZOOM_OUT"),
        SCAN_CODE_TV("TV"),
        SCAN_CODE_WINDOW("WINDOW"),
        SCAN_CODE_GUIDE("GUIDE"),
        SCAN_CODE_DVR("DVR"),
        SCAN_CODE_BOOKMARK("BOOKMARK"),
        SCAN_CODE_CAPTIONS("CAPTIONS"),
        SCAN_CODE_SETTINGS("SETTINGS"),
        SCAN_CODE_TV_POWER("TV_POWER"),
        SCAN_CODE_TV_INPUT("TV_INPUT"),
        SCAN_CODE_STB_POWER("STB_POWER"),
        SCAN_CODE_STB_INPUT("STB_INPUT"),
        SCAN_CODE_AVR_POWER("AVR_POWER"),
        SCAN_CODE_AVR_INPUT("AVR_INPUT"),
        SCAN_CODE_PROG_RED("PROG_RED"),
        SCAN_CODE_PROG_GREEN("PROG_GREEN"),
        SCAN_CODE_PROG_YELLOW("PROG_YELLOW"),
        SCAN_CODE_PROG_BLUE("PROG_BLUE"),
        SCAN_CODE_APP_SWITCH("APP_SWITCH"),
        SCAN_CODE_LANGUAGE_SWITCH("LANGUAGE_SWITCH"),
        SCAN_CODE_MANNER_MODE("MANNER_MODE"),
        SCAN_CODE_3D_MODE("3D_MODE"),
        SCAN_CODE_CONTACTS("CONTACTS"),
        SCAN_CODE_CALENDAR("CALENDAR"),
        SCAN_CODE_MUSIC("MUSIC"),
        SCAN_CODE_ZENKAKU_HANKAKU("ZENKAKU_HANKAKU"),
        SCAN_CODE_EISU("EISU"),
        SCAN_CODE_MUHENKAN("MUHENKAN"),
        SCAN_CODE_HENKAN("HENKAN"),
        SCAN_CODE_KATAKANA_HIRAGANA("KATAKANA_HIRAGANA"),
        SCAN_CODE_YEN("YEN"),
        SCAN_CODE_RO("RO"),
        SCAN_CODE_KANA("KANA"),
        SCAN_CODE_ASSIST("ASSIST"),
        SCAN_CODE_BRIGHTNESS_UP("BRIGHTNESS_UP"),
        SCAN_CODE_BRIGHTNESS_DOWN("BRIGHTNESS_DOWN"),
        SCAN_CODE_TRIGGER_ALL("TRIGGER_ALL"),
        SCAN_CODE_TRIGGER_BARCODE("TRIGGER_BARCODE"),
        SCAN_CODE_TRIGGER_RFID("TRIGGER_RFID");
        //Scan Code value
        private final String code_text;
        //Scan Code Constructor
        ScanCode(String code_text)
        {
            this.code_text = code_text;
        }

        public String getString(){
            return code_text;
        }
    }

	/**
	 * Null before createKeyRemap and after disposeKeyRemap; every operation returns its failure
	 * value while it is null.
	 */
	private KeyRemapInvoker mKeyRemapInvoker = null;

	public KeyRemapLibrary()
	{
	}
	
	/**
	 * A second call while an invoker exists is ignored, including its context and listener, so the
	 * first listener stays the one notified. Call disposeKeyRemap first to bind with new
	 * arguments.
	 */
	public void createKeyRemap(Context context, KeyRemapListener keyRemapListener)
    {
        if( mKeyRemapInvoker == null )
        {
        	mKeyRemapInvoker = new KeyRemapInvoker(context, keyRemapListener);
        }
	}

	/**
	 * Dropping the reference lets a later createKeyRemap build a fresh invoker; repeated calls do
	 * nothing.
	 */
	public void disposeKeyRemap()
	{
		if( mKeyRemapInvoker != null )
		{
			mKeyRemapInvoker.dispose();
			mKeyRemapInvoker = null;
		}
	}

	/**
	 * Returns false for a key code outside KeyCode, a scan code string that matches no ScanCode,
	 * or a missing invoker. Example: (284, "ENTER") sets a remap, (284, "NONE") clears it, and
	 * (284, "enter") returns false without any service call, because the comparison uses equals
	 * and is case-sensitive.
	 */
	public boolean setRemapKey(int keycode, String scancode)
	{
		{
	        boolean keyCodeFound = false;
	        // Linear scan over the eight constants that stops at the first match; the same check
	        // opens every public operation below.
	        KeyCode[] all_keycode = KeyCode.values();
	        for (KeyCode element : all_keycode) {
	            if( keycode == element.getValue() ){
	                keyCodeFound = true;
	                break;
	            }
	        }
	        if( !keyCodeFound ){
	            return false;
	        }
	    }

	    {
	        boolean scanCodeFound = false;
	        ScanCode[] all_scancode = ScanCode.values();
	        for (ScanCode element : all_scancode) {
	            if( scancode.equals(element.getString()) ){
	                scanCodeFound = true;
	                break;
	            }
	        }
	        if( !scanCodeFound ){
	            return false;
	        }
	    }

	    // Reached only after both checks pass, so only listed scan codes ever reach setRemap.
	    if( mKeyRemapInvoker != null ){
	        if( !scancode.equals(ScanCode.SCAN_CODE_NONE.getString()) ){
	            //通常のリマップ設定
	        	mKeyRemapInvoker.setRemap(keycode, scancode);
	        }else{
	            //リマップ解除
	        	mKeyRemapInvoker.clearRemap(keycode);
	        }
	        // True even when the service is not yet connected, in which case the invoker logs and
	        // drops the request.
	        return true;
	    }
	    
	    
		return false;
	}

	/**
	 * The shortcut text is not validated beyond being non-empty and is passed verbatim.
	 * getRemapKey later shows a display name only from a "TITLE=...;" part of the string the
	 * service returns for that key.
	 */
	public boolean setRemapShortcut(int keycode, String shortcut){
		{
	        boolean keyCodeFound = false;
	        KeyCode[] all_keycode = KeyCode.values();
	        for (KeyCode element : all_keycode) {
	            if( keycode == element.getValue() ){
	                keyCodeFound = true;
	                break;
	            }
	        }
	        if( !keyCodeFound ){
	            return false;
	        }
	    }

	    // An empty shortcut is rejected before the invoker is reached.
	    if( shortcut.equals("") ){
	        return false;
	    }

	    if( mKeyRemapInvoker != null ){
	    	mKeyRemapInvoker.setRemapShortcut(keycode, shortcut);
	        return true;
	    }

		return false;
	}

	/**
	 * Returns "" for an unknown key code or a missing invoker. When the invoker exists but the
	 * service is not connected or the call fails, it returns the invoker's null, so callers must
	 * handle both "" and null.
	 */
	public String getRemapKey(int keycode){
		{
	        boolean keyCodeFound = false;
	        KeyCode[] all_keycode = KeyCode.values();
	        for (KeyCode element : all_keycode) {
	            if( keycode == element.getValue() ){
	                keyCodeFound = true;
	                break;
	            }
	        }
	        if( !keyCodeFound ){
	            return "";
	        }
	    }

	    if( mKeyRemapInvoker != null ){
	    	return mKeyRemapInvoker.getRemap(keycode);
	    }

		return "";
	}

	/**
	 * Returns true whenever the invoker exists, even if all six attempts failed to reach the
	 * requested state; call isWakeupKeyEnabled to confirm the result.
	 */
	public boolean enableWakeupKey( int keycode, boolean enable ){
		{
	        boolean keyCodeFound = false;
	        KeyCode[] all_keycode = KeyCode.values();
	        for (KeyCode element : all_keycode) {
	            if( keycode == element.getValue() ){
	            	keyCodeFound = true;
	                break;
	            }
	        }
	        if( !keyCodeFound ){
	            return false;
	        }
	    }

	    if( mKeyRemapInvoker != null ){
	        mKeyRemapInvoker.enableWakeupKey( keycode, enable );
	        return true;
	    }

	    return false;
	}

	/**
	 * False covers an unknown key code, a missing invoker, a disconnected service and a failed
	 * call, as well as a key that is really disabled.
	 */
	public boolean isWakeupKeyEnabled( int keycode ){
        {
            boolean keyCodeFound = false;
            KeyCode[] all_keycode = KeyCode.values();
            for (KeyCode element : all_keycode) {
                if( keycode == element.getValue() ){
                    keyCodeFound = true;
                    break;
                }
            }
            if( !keyCodeFound ){
                return false;
            }
        }

        if( mKeyRemapInvoker != null ){
            return mKeyRemapInvoker.isWakeupKeyEnabled( keycode );
        }

        return false;
    }


}
