/*
 * Holds one secure-message conversation and lets it travel between Android components as a Parcel.
 * The thread data covers category, related item, subject, first and last sender, read and reply
 * flags and a message count, plus a list of SecureMessage entries. writeToParcel and readParcel
 * share one fixed field order. The nested SecureMessage list is written element by element through
 * that class's own Parcelable code. The no-argument constructor gives every field a non-null
 * starting value, while the Parcel constructor takes whatever the parcel holds.
 */
package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;

import com.drabevex.bancapp.android.managers.SecureMessageMgr;

import java.util.ArrayList;
import java.util.Calendar;

public class SecureMessageThread implements Parcelable {

    private String secureMessageCategoryId;
    private String secureMessageCategory;
    private String secureMessageRelatesToId;
    private String secureMessageRelatesTo;
    private SecureMessageMgr.SecureMessageSenderType firstSender;
    private SecureMessageMgr.SecureMessageSenderType lastSender;
    private String subject;
    private String secureMessageId;
    private boolean unread;
    private boolean allowReply;
    /**
     * Starts at -1 from the no-argument constructor and changes only through
     * setSecureMessagesCount or readParcel. It is not computed from secureMessages, so the two can
     * differ.
     */
    private int secureMessagesCount;
    private ArrayList<SecureMessage> secureMessages;

    public SecureMessageThread(Parcel in) {
        readParcel(in);
    }

    /**
     * Sets each string to empty, both senders to INSTITUTION, both flags to false and the list to
     * an empty mutable list, so every getter returns non-null until a setter replaces a value.
     */
    public SecureMessageThread() {
        // Default constructor
        secureMessageId = "";
        secureMessageCategoryId = "";
        secureMessageCategory = "";
        secureMessageRelatesToId = "";
        secureMessageRelatesTo = "";
        unread = false;
        firstSender = SecureMessageMgr.SecureMessageSenderType.INSTITUTION;
        lastSender = SecureMessageMgr.SecureMessageSenderType.INSTITUTION;
        subject = "";
        allowReply = false;
        secureMessagesCount = -1;
        secureMessages = new ArrayList<>();
    }

    public String getSecureMessageId() {
        return secureMessageId;
    }

    public void setSecureMessageId(final String secureMessageId) {
        this.secureMessageId = secureMessageId;
    }

    public String getCategoryId() {
        return secureMessageCategoryId;
    }

    public void setCategoryId(final String categoryId) {
        this.secureMessageCategoryId = categoryId;
    }

    public String getCategory() {
        return secureMessageCategory;
    }

    public void setCategory(final String category) {
        this.secureMessageCategory = category;
    }

    public String getRelatesToId() {
        return secureMessageRelatesToId;

    }

    public void setRelatesToId(final String relatesToId) {
        this.secureMessageRelatesToId = relatesToId;
    }

    public String getRelatesTo() {
        return secureMessageRelatesTo;

    }

    public void setRelatesTo(String relatesTo) {
        this.secureMessageRelatesTo = relatesTo;
    }

    public SecureMessageMgr.SecureMessageSenderType getFirstSenderType() {
        return firstSender;
    }

    public void setFirstSender(final SecureMessageMgr.SecureMessageSenderType firstSender) {
        this.firstSender = firstSender;
    }

    public SecureMessageMgr.SecureMessageSenderType getLastSender() {
        return lastSender;
    }

    public void setLastSender(final SecureMessageMgr.SecureMessageSenderType lastSender) {
        this.lastSender = lastSender;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(final String subject) {
        this.subject = subject;
    }

    /**
     * Returns the primitive field boxed, so the result is never null. Apart from readParcel,
     * setUnread and setRead are the only writers.
     */
    public Boolean isUnread() {
        return unread;
    }

    public void setUnread() {
        this.unread = true;
    }

    public void setRead() {
        this.unread = false;
    }

    public Boolean getAllowReply() {
        return allowReply;
    }

    /**
     * The argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setAllowReply(final Boolean allowReply) {
        this.allowReply = allowReply;
    }

    public int getSecureMessagesCount() {
        return secureMessagesCount;
    }

    public void setSecureMessagesCount(final int secureMessagesCount) {
        this.secureMessagesCount = secureMessagesCount;
    }

    /**
     * Returns the stored list itself, so a caller's changes show up in this thread and in anything
     * parcelled from it later.
     */
    public ArrayList<SecureMessage> getSecureMessages() {
        return secureMessages;
    }

    public void setSecureMessages(final ArrayList<SecureMessage> secureMessages) {
        this.secureMessages = secureMessages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel format. readParcel reads the same fields in the
        // same order, so adding, removing or reordering a field here needs the matching change
        // there, or every later field is read from the wrong bytes.
        dest.writeString(secureMessageId);
        dest.writeString(secureMessageCategoryId);
        dest.writeString(secureMessageCategory);
        dest.writeString(secureMessageRelatesToId);
        dest.writeString(secureMessageRelatesTo);
        // Booleans go out as one byte, 1 or 0, and come back true for any non-zero byte.
        dest.writeByte((byte) (unread ? 1 : 0));
        // firstSender is written as its int code and rebuilt by getSenderTypeByCode, while
        // lastSender goes through Java serialization. Each encoding must match its own read in
        // readParcel.
        dest.writeInt(firstSender.getCode());
        dest.writeSerializable(lastSender);
        dest.writeString(subject);
        dest.writeByte((byte) (allowReply ? 1 : 0));
        dest.writeInt(secureMessagesCount);
        dest.writeList(secureMessages);
    }


    private void readParcel(Parcel in) {
        secureMessageId = in.readString();
        secureMessageCategoryId = in.readString();
        secureMessageCategory = in.readString();
        secureMessageRelatesToId = in.readString();
        secureMessageRelatesTo = in.readString();
        unread = in.readByte() != 0;
        firstSender = SecureMessageMgr.SecureMessageSenderType.getSenderTypeByCode(in.readInt());
        lastSender = (SecureMessageMgr.SecureMessageSenderType) in.readSerializable();
        subject = in.readString();
        allowReply = in.readByte() != 0;
        secureMessagesCount = in.readInt();
        // The SecureMessage class loader lets the parcel find the nested CREATOR when it rebuilds
        // each list element.
        secureMessages = in.readArrayList(SecureMessage.class.getClassLoader());
    }

    public static final Parcelable.Creator<SecureMessageThread> CREATOR =
            new Parcelable.Creator<SecureMessageThread>() {
                public SecureMessageThread createFromParcel(Parcel in) {
                    return new SecureMessageThread(in);
                }

                public SecureMessageThread[] newArray(int size) {
                    return new SecureMessageThread[size];
                }
            };

    /**
     * One message inside a thread: sender text, body, sent time and two attachment flags, with its
     * own Parcel encoding used when the thread's list is written.
     */
    public static class SecureMessage implements Parcelable {

        private String sender;
        private String body;
        private Calendar sent;
        private boolean hasAttachment;
        private boolean attachmentRequired;

        public SecureMessage(Parcel in) {
            readConversationParcel(in);
        }

        /**
         * Leaves sent null and both attachment flags false. With no setters for the flags, only a
         * parcel can make them true.
         */
        public SecureMessage() {
            sender = "";
            body = "";
        }

        public String getSender() {
            return sender;
        }

        public void setSender(final String sender) {
            this.sender = sender;
        }

        public String getBody() {
            return body;
        }

        public void setBody(final String body) {
            this.body = body;
        }

        public Calendar getSent() {
            return sent;
        }

        public void setSent(final Calendar sent) {
            this.sent = sent;
        }

        public boolean isAttachment() {
            return hasAttachment;
        }

        public boolean isAttachmentRequired() {
            return attachmentRequired;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(sender);
            dest.writeString(body);
            // A null sent time is written as 0. For example, a message from the no-argument
            // constructor goes out as 0 and comes back with sent still null.
            dest.writeLong(sent == null ? 0 : sent.getTimeInMillis());
            dest.writeByte((byte) (hasAttachment ? 1 : 0));
            dest.writeByte((byte) (attachmentRequired ? 1 : 0));
        }

        public void readConversationParcel(Parcel in) {
            sender = in.readString();
            body = in.readString();
            long timestamp = in.readLong();
            // Only a positive timestamp creates a Calendar, in the default time zone. A value of
            // 0, or any time at or before the epoch, leaves sent null.
            if (timestamp > 0) {
                Calendar s = Calendar.getInstance();
                s.setTimeInMillis(timestamp);
                sent = s;
            }
            hasAttachment = in.readByte() != 0;
            attachmentRequired = in.readByte() != 0;
        }

        public static final Parcelable.Creator<SecureMessage> CREATOR =
                new Parcelable.Creator<SecureMessage>() {
                    public SecureMessage createFromParcel(Parcel in) {
                        return new SecureMessage(in);
                    }

                    public SecureMessage[] newArray(int size) {
                        return new SecureMessage[size];
                    }
                };
    }
}
