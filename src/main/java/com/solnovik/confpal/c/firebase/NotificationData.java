/*
 * Holds a notification's integer id and its string-to-string message data. They are filled either
 * by the two-argument constructor or by the setters after the no-argument constructor. The getter
 * returns the stored map itself, so changes made by a caller are seen here.
 */
package com.solnovik.confpal.c.firebase;

import java.util.Map;

public class NotificationData {
    private static final String LOG_PREFIX_CONFPAL = "NotificationData";
    public static final String TEXT = "TEXT";
    private int id;
    private Map<String, String> messageData;

    public NotificationData()
    {

    }

    public NotificationData(int id, Map<String, String> messageData)
    {
        this.id = id;
        this.messageData = messageData;
    }

    public int getId()
    {
        return id;
    }

    public Map<String, String> getMessageData()
    {
        return messageData;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setMessageData(Map messageData)
    {
        this.messageData = messageData;
    }
}
