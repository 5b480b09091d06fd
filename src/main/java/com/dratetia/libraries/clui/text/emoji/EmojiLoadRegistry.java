package com.dratetia.libraries.clui.text.emoji;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The emoji names whose image files are extracted and ready under files/emoji/.
 */
public class EmojiLoadRegistry {

    /**
     * Written by EmojiLoader's worker thread, read by the UI.
     */
    public static final Map<String, Boolean> loadedEmojis = new ConcurrentHashMap<>();
}
