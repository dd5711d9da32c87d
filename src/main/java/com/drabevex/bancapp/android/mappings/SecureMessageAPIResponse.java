package com.drabevex.bancapp.android.mappings;

import java.util.List;

/**
 * What SecureMessageAPIParser reads out of a secure message reply: the status, the unread count
 * and token of the token call, and the allow-new flag and threads of a mailbox list.
 */
public class SecureMessageAPIResponse {

    private int status;
    private int unreadCount;
    private String secureMessageToken;
    private boolean allowNew;
    private List<SecureMessageThread> messages;

    public SecureMessageAPIResponse() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getSecureMessageToken() {
        return secureMessageToken;
    }

    public void setSecureMessageToken(String secureMessageToken) {
        this.secureMessageToken = secureMessageToken;
    }

    public boolean isAllowNew() {
        return allowNew;
    }

    public void setAllowNew(boolean allowNew) {
        this.allowNew = allowNew;
    }

    /**
     * Null when the reply carried no thread list.
     */
    public List<SecureMessageThread> getMessages() {
        return messages;
    }

    public void setMessages(List<SecureMessageThread> messages) {
        this.messages = messages;
    }
}
