package com.zalrotia.sdk2.model;

/**
 * Model Entity - a chat message; the content is text or a file path to an image.
 */
@Deprecated
public class Message {
    private String content;

    /**
     * The content is kept as given. Nothing here tells text from a path.
     */
    public Message(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
