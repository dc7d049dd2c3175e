package com.fast.video.downloader.manager.webview;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ReflectionHelper {

    /**
     * Looks only at fields declared on type itself, not inherited ones. For static fields target is
     * ignored.
     */
    public static String readStringField(Class<?> type, Object target, String fieldName) {
        // Falls back to the field name when the field can't be read
        String value = fieldName;
        try {
            Field field = type.getDeclaredField(fieldName);
            field.setAccessible(true);
            if(Modifier.isStatic(field.getModifiers())) {
                value = (String) field.get(null);
            }
            else {
                // A non-String value throws ClassCastException, which none of these catches
                // handle.
                value = (String) field.get(target);
            }
        }
        catch (NoSuchFieldException e) {

        }
        catch (IllegalAccessException e) {

        }
        catch (IllegalArgumentException e) {

        }

        return value;
    }

}
