package com.welvilor.interactive.skh.global.chat.emoji;

/**
 * One emoji of the picker, held as the text that is appended to the message.
 */
public class Emojicon {

    private String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
