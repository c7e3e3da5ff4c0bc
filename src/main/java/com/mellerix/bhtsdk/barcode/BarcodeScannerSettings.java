package com.mellerix.bhtsdk.barcode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Objects;

/**
 * This class specifies the settings of barcode scanner.
 */
public class BarcodeScannerSettings {

    /**
     * This object specifies settings related to barcode decoding.
     *
     * @see DecodeSettings
     */
    public DecodeSettings decode = new DecodeSettings();

    /**
     * This object specifies the extra data settings.
     *
     * @see OutputSettings
     */
    public OutputSettings output = new OutputSettings();

    /**
     * Runs the null checks of every part before checkValidity dereferences them.
     */
    static BarcodeScannerSettings requireNonNull(BarcodeScannerSettings settings) {
        Objects.requireNonNull(settings, "settings must not be null.");
        DecodeSettings.requireNonNull(settings.decode);
        OutputSettings.requireNonNull(settings.output);
        OutputSettings.OutputSettingsIntent.requireNonNull(settings.output.intent);
        return settings;
    }

    /**
     * Only the decode settings depend on the scanner type; the output settings have no range.
     */
    BarcodeScannerSettings checkValidity(BarcodeScannerInfo.BarcodeScannerType type) {
        decode.checkValidity(type);
        return this;
    }

    /**
     * Puts every public setting under its dotted field path, such as "decode.decodeLevel" or
     * "decode.symbologies.itf.enabled". Enums are sent by getId() and the charset by name.
     */
    void convertToMap(Map<String, Object> map) {
        putFields(map, "decode", decode);
        putFields(map, "output", output);
    }

    private static void putFields(Map<String, Object> map, String path, Object settings) {
        try {
            for (Field field : settings.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String key = path + "." + field.getName();
                Object value = field.get(settings);
                if (value instanceof Integer || value instanceof Boolean || value instanceof String) {
                    map.put(key, value);
                } else if (value instanceof Charset) {
                    map.put(key, ((Charset) value).name());
                } else if (value instanceof Enum) {
                    map.put(key, value.getClass().getMethod("getId").invoke(value));
                } else {
                    putFields(map, key, value);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
