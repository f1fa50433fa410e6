/*
 * Plain holder for one notice of the message list. Each field keeps exactly the text it was set
 * to, nothing is parsed or checked, and id can be set here but has no getter.
 */
package com.evnobex.Bean;

/**
 * One notice of the message list; time is epoch milliseconds as text.
 */
public class MessageBean {

    private String id;
    private String content;
    private String title;
    private String time;

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
