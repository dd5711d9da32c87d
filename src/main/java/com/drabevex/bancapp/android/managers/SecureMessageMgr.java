package com.drabevex.bancapp.android.managers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.mappings.SecureMessageAPIResponse;
import com.drabevex.bancapp.android.mappings.SecureMessageCategory;
import com.drabevex.bancapp.android.mappings.SecureMessageRelatesTo;
import com.drabevex.bancapp.android.mappings.SecureMessageThread;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager class for loading and managing SecureMessage API calls.
 *
 */
public class SecureMessageMgr implements UserAccountMgr.AccountAuthoriser, DataCacheMgr.DataCacheInitialiser {

    private boolean isEnabled = false;
    private SecureMessageSessionTokenLoader secureMessageSessionTokenLoader;
    private SecureMessageMailboxLoader inboxLoader;
    private SecureMessageMailboxLoader unreadboxLoader;
    private SecureMessageMailboxLoader sentboxLoader;
    private SecureMessageUnreadCountLoader unreadCountLoader;

    // One per call, since a handler stays failed once it has seen an error.
    private class SilentLoadErrorHandler extends ErrorHandler {
        @Override
        public void onTimeOutClick() {       }

        @Override
        public void onTryAgainNegativeClick() {      }

        @Override
        public void onTryAgainPositiveClick() {      }

        @Override
        public int convertErrorCode(int errorCode) {
            // every error is mapped to the same code
            return 15;
        }

        @Override
        public String convertErrorCode(String errorMessage) {
            return null;
        }

        @Override
        public Activity getActivity() {
            return null;
        }
    }

    public static final SecureMessageRelatesTo RELATES_TO_NONE = new SecureMessageRelatesTo();
    private static SecureMessageMgr instance = null;

    private List<SecureMessageMailboxListener> smInboxListeners = new ArrayList<SecureMessageMailboxListener>();
    private List<SecureMessageMailboxListener> smSentboxListeners = new ArrayList<SecureMessageMailboxListener>();
    private List<SecureMessageMailboxListener> smUnreadboxListeners = new ArrayList<SecureMessageMailboxListener>();
    private List<SecureMessageDeletedListener> smMessageDeletedListeners = new ArrayList<SecureMessageDeletedListener>();
    private List<SecureMessageSentListener> smMessageSentListeners = new ArrayList<SecureMessageSentListener>();
    private List<SecureMessageUnreadCountListener> smUnreadCountListeners = new ArrayList<SecureMessageUnreadCountListener>();
    private List<SecureMessageCategory> smCategories = new ArrayList<SecureMessageCategory>();
    private List<SecureMessageRelatesTo> smRelatesTos = new ArrayList<SecureMessageRelatesTo>();

    public static final String TYPE_INSTITUTION = "Institution";
    public static final String TYPE_CLIENT = "Client";

    //Push Notification constants
    public static final String PUSH_KEY_PN_TYPE = "pn_type";
    public static final String PUSH_KEY_PN_SUB_TYPE = "pn_sub_type";
    public static final String PUSH_KEY_FROM = "from";
    public static final String PUSH_KEY_UNREAD_COUNT = "unread_count";
    public static final String PUSH_KEY_MESSAGE_ID = "sm_id";
    public static final String PUSH_TYPE_SECURE_MSG = "secure_msg";
    public static final String PUSH_TYPE_NEW_SECURE_MSG_AVAIL = "new_secure_msg_avail";
    public static final String PUSH_TYPE_UNREAD_COUNT = "unread_count";

    /**
     * The type of sender in the secure message.
     */
    public enum SecureMessageSenderType {
        CLIENT(0), INSTITUTION(1);

        private int code;

        private SecureMessageSenderType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static SecureMessageSenderType getSenderTypeByCode(int code) {
            for (SecureMessageSenderType senderType : SecureMessageSenderType.values()) {
                if (senderType.getCode() == code) {
                    return senderType;
                }
            }

            return null;
        }
    }

    /**
     * The types of securemessage attribute
     */
    public enum SecureMessageAttributeType {
        CATEGORIES,
        RELATES_TO
    }

    /**
     * The types of requests able to obtain from the serve.
     */
    public enum SecureMessageRequestType {
        UNREAD,
        RECEIVED,
        SENT,
        NEW,
        REPLY,
        VIEW
    }

    /**
     * Private constructor to enforce singleton pattern.
     */
    private SecureMessageMgr() {
        // Check for config setting for SecureMessage enabled or not
        DataCacheMgr dataCacheMgr = DataCacheMgr.getInstance();

        if (dataCacheMgr != null) {
            dataCacheMgr.addInitialisationListener(this);
            if (dataCacheMgr.getConfiguration() != null) {
                isEnabled = dataCacheMgr.getConfiguration().isSecureMessageEnable();
            }
        }

        UserAccountMgr accountMgr = UserAccountMgr.getInstance();
        accountMgr.addAuthListener(this);

        RELATES_TO_NONE.setRelatesToId("");
        RELATES_TO_NONE.setDescription("None");
    }

    /**
     * Static method for providing the singleton instance of the class.
     * 
     * @return The singleton instance of {@link SecureMessageMgr}.
     */
    public static SecureMessageMgr getInstance() {
        if (instance == null) {
            instance = new SecureMessageMgr();
        }

        return instance;
    }

    /**
     * Clears allocated memory by the manager.
     */
    public void close() {
        DataCacheMgr dataCacheMgr = DataCacheMgr.getInstance();
        dataCacheMgr.removeInitialisationListener(this);

        UserAccountMgr accountMgr = UserAccountMgr.getInstance();
        accountMgr.removeAuthListener(this);

        smInboxListeners = null;
        smSentboxListeners = null;
        smUnreadboxListeners = null;
        smMessageDeletedListeners = null;
        smMessageSentListeners = null;
        smUnreadCountListeners = null;
        smCategories = null;
        smRelatesTos = null;

        instance = null;
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    @Override
    public void onDataCacheLoaded() {
        isEnabled = DataCacheMgr.getInstance().getConfiguration().isSecureMessageEnable();
    }

    @Override
    public void onAccountAuthChange(int type) {
        if (type == 0) {
            isEnabled = DataCacheMgr.getInstance().getConfiguration().isSecureMessageEnable();

            // generate a secure message session token if not already present
            Context context = BancappApplication.getInstance().getApplicationContext();
            UserAccountMgr userAccountMgr = UserAccountMgr.getInstance();

            String smToken = userAccountMgr.getUserData(context, "SECURE_MESSAGE_TOKEN");

            /*
             * if the token is not stored in the user data then request a new one.
             */
            if (StringUtils.isEmpty(smToken)) {
                createSecureMessageTokenWithUnreadCount(new SilentLoadErrorHandler());
            }

            if (DataCacheMgr.getInstance().getConfiguration().isSecureMessageEnable()) {
                loadSecureMessageCategories(null, new SilentLoadErrorHandler());
                loadSecureMessageRelatesTo(null, new SilentLoadErrorHandler());
            }
        } else if (type == 3) {
            smCategories = null;
            smRelatesTos = null;
            setSecureMessagesUnreadCount(0);
        }
    }

    /**
     * Requests a new token to be used in all messaging requests, together with
     * the unread count. Does nothing if secure messages are disabled or a
     * request is already running.
     * 
     * @param errorHandler The error handler implementation to handle error
     *            responses.
     */
    public void createSecureMessageTokenWithUnreadCount(ErrorHandler errorHandler) {
        if (DataCacheMgr.getInstance().getConfiguration().isSecureMessageEnable()
                && secureMessageSessionTokenLoader == null) {
            secureMessageSessionTokenLoader = new SecureMessageSessionTokenLoader(errorHandler);
            secureMessageSessionTokenLoader.execute();
        }
    }

    /**
     * Loads all currently active secure message categories.
     * 
     * @param errorHandler The error handler implementation to handle error
     *            responses.
     */
    public void loadSecureMessageCategories(final Response.Listener<List<SecureMessageCategory>> listener,
            final ErrorHandler errorHandler) {
        new SecureMessageCategoriesLoader(listener, errorHandler).execute();
    }

    /**
     * Checks client setting to allow them to create new secure messages or not.
     * 
     * @return True if the client can send new messages. False otherwise.
     */
    public boolean canCreateNewMessage() {
        return UserSettingsMgr.getInstance().canCreateNewSecureMessage();
    }

    /**
     * Checks config setting for secure messages enabled or not.
     * 
     * @return True if config setting is on secure messages. False otherwise.
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Obtains the category that matches the String categoryId passed in.
     * 
     * @param categoryId The String representation of the categoryId required.
     * @return The category found; null if no categories are loaded, otherwise
     *         the last category if none matches.
     */
    public SecureMessageCategory getSecureMessageCategory(String categoryId) {
        SecureMessageCategory category = null;

        int i = 0;
        while (smCategories != null && i < smCategories.size()) {
            category = smCategories.get(i);

            if (category.getCategoryId().equals(categoryId)) {
                break;
            }

            i++;
        }

        return category;
    }

    /**
     * Obtains all the categories loaded from the server.
     * 
     * @return A List of categories. May be an empty list.
     */
    public List<SecureMessageCategory> getSecureMessageCategories() {
        if (smCategories == null) {
            smCategories = new ArrayList<SecureMessageCategory>();
        }

        return smCategories;
    }

    /**
     * Loads all currently active secure message "related to" categories.
     * 
     * @param errorHandler The error handler implementation to handle error
     *            responses.
     */
    public void loadSecureMessageRelatesTo(final Response.Listener<List<SecureMessageRelatesTo>> listener,
            final ErrorHandler errorHandler) {
        new SecureMessageRelatesToLoader(listener, errorHandler).execute();
    }

    /**
     * Obtains the full List of SecureMessageRelatesTo loaded from the server.
     * 
     * @return A list of SecureMessageRelatesTo objects. May be an empty List.
     */
    public List<SecureMessageRelatesTo> getSecureMessageRelatesTo() {
        if (smRelatesTos == null) {
            smRelatesTos = new ArrayList<SecureMessageRelatesTo>();
        }

        return smRelatesTos;
    }

    /**
     * Obtains the secure message relatesTo that matches the String relatesToId
     * passed in.
     * 
     * @param relatesToId The id to search relatesTo objects by.
     * @return The SecureMessageRelatesTo found; null if none are loaded,
     *         otherwise the last one if none matches.
     */
    public SecureMessageRelatesTo getSecureMessageRelatesTo(String relatesToId) {
        SecureMessageRelatesTo relatesTo = null;

        int i = 0;
        while (smRelatesTos != null && i < smRelatesTos.size()) {
            relatesTo = smRelatesTos.get(i);

            if (relatesTo.getRelatesToId().equals(relatesToId)) {
                break;
            }

            i++;
        }

        return relatesTo;
    }

    /**
     * Loads the secure messages unread box from the server.
     * 
     * @param errorHandler The error handler implementation to handle error
     *            responses.
     */
    public void loadUnreadSecureMessages(final ErrorHandler errorHandler) {
        if (unreadboxLoader == null) {
            unreadboxLoader = new SecureMessageMailboxLoader(errorHandler);
            unreadboxLoader.execute(SecureMessageRequestType.UNREAD);
        }
    }

    /**
     * Fetches the count of unread messages.
     *
     * @return int count of the number of unread messages.
     */
    public int getSecureMessagesUnreadCount() {
        return SharedprefsMgr.getSecureMessageUnreadCount();
    }

    /**
     * Sets the count of unread messages in the shared preferences.
     *
     * @param unreadCount int the new count of unread secure messages.
     */
    public void setSecureMessagesUnreadCount(int unreadCount) {
        if (this.getSecureMessagesUnreadCount() < unreadCount) {
            loadSecureMessagesInbox(new SilentLoadErrorHandler());
        }

        SharedprefsMgr.setSecureMessageUnreadCount(unreadCount);
        notifyUnreadCountListeners(unreadCount);
    }

    /**
     * Loads the unread secure message unreadCount from the server.
     *
     * @param errorHandler {@link ErrorHandler} object that handles any errors received from
     *            data loading.
     */
    public void loadSecureMessagesUnreadCount(final ErrorHandler errorHandler) {
        if (unreadCountLoader == null) {
            UserAccountMgr userAccountMgr = UserAccountMgr.getInstance();
            String smToken = userAccountMgr.getUserData(
                    errorHandler.getActivity() != null ? errorHandler.getActivity() : BancappApplication
                            .getInstance().getApplicationContext(),
                    "SECURE_MESSAGE_TOKEN");
            String deviceId = userAccountMgr.getUserData(
                    errorHandler.getActivity() != null ? errorHandler.getActivity() : BancappApplication
                            .getInstance().getApplicationContext(),
                    "DEVICE_ID");

            unreadCountLoader = new SecureMessageUnreadCountLoader(errorHandler);
            unreadCountLoader.execute(smToken, deviceId);
        }
    }

    /**
     * Loads the secure messages inbox from the server.
     * 
     * @param errorHandler The error handler implementation to handle error
     *            responses.
     */
    public void loadSecureMessagesInbox(final ErrorHandler errorHandler) {
        if (inboxLoader == null) {
            inboxLoader = new SecureMessageMailboxLoader(errorHandler);
            inboxLoader.execute(SecureMessageRequestType.RECEIVED);
        }
    }

    /**
     * Loads the secure messages sentbox from the server.
     * 
     * @param errorHandler The error handler implementation to handle error
     *            responses.
     */
    public void loadSecureMessagesSentBox(final ErrorHandler errorHandler) {
        if (sentboxLoader == null) {
            sentboxLoader = new SecureMessageMailboxLoader(errorHandler);
            sentboxLoader.execute(SecureMessageRequestType.SENT);
        }
    }

    /**
     * Communicate with SecureMessageAPIMgr to obtain the details of
     * the message provided.
     * 
     * @param messageId The messsage id of the message to get details for.
     * @param listener The listener to notify of the details load success/fail.
     * @param errorHandler The error handler implementation to handle error
     *            responses.
     */
    public void getSecureMessageDetails(String messageId, Response.Listener<SecureMessageThread> listener, ErrorHandler errorHandler) {
        SecureMessageAPIMgr.getSecureMessageDetails(messageId, listener, errorHandler);
    }

    /**
     * Communicate with SecureMessageAPIMgr to delete a secure message.
     * 
     * @param messageId The message id of the message to delete.
     * @param listener The listener to notify of the deleted message response.
     * @param errorHandler The error handler implementation to handle error
     *            responses.
     */
    public void deleteSecureMessage(final String messageId, final Response.Listener<Boolean> listener, final ErrorHandler errorHandler) {
        SecureMessageAPIMgr.deleteSecureMessage(messageId, listener, errorHandler);
    }

    /**
     * Communicate with SecureMessageAPIMgr to send a new message.
     * 
     * @param newMessage The SecureMessageThread object to send.
     * @param sessionEncodedToken The string representation of the message
     *            session token required.
     * @param listener The listener to notify of the secure message sent
     *            response.
     * @param errorHandler The error handler implementation to handle error
     *            responses.
     */
    public void sendNewSecureMessage(SecureMessageThread newMessage, String sessionEncodedToken,
            final Response.Listener<Boolean> listener, final ErrorHandler errorHandler) {
        SecureMessageAPIMgr.sendNewSecureMessage(newMessage, sessionEncodedToken, listener,
                errorHandler);
    }

    /**
     * Communicate with SecureMessageAPIMgr to reply to a secure message.
     * 
     * @param currentThread The SecureMessageThread object which is the reply
     *            message currently being created.
     * @param sessionEncodedToken The string representation of the message
     *            session token required.
     * @param listener The response object to notify of success/faiure of the
     *            secure message sent request.
     * @param errorHandler The error handler implementation to handle error
     *            responses.
     */
    public void sendReplySecureMessage(SecureMessageThread currentThread, String sessionEncodedToken,
            final Response.Listener<Boolean> listener, final ErrorHandler errorHandler) {
        SecureMessageAPIMgr.sendReplySecureMessage(currentThread, sessionEncodedToken, listener,
                errorHandler);
    }

    /**
     * Communicate with SecureMessageAPIMgr to mark a secure message as read.
     * 
     * @param messageId The message id of the message to mark as read.
     * @param listener The listener to notify of the response.
     * @param errorHandler The error handler implementation to handle error
     *            responses.
     */
    public void markSecureMessageRead(String messageId, final Response.Listener<Boolean> listener, final ErrorHandler errorHandler) {
        SecureMessageAPIMgr.markSecureMessageRead(messageId, listener, errorHandler);
    }

    /**
     * Adds listeners that are to be notified when the secure message inbox is
     * loaded.
     * 
     * @param listener The listener object.
     */
    public void addInboxLoadedListener(SecureMessageMailboxListener listener) {
        smInboxListeners.add(listener);
    }

    /**
     * Removes the listener that was previous added.
     * 
     * @param listener The listener object.
     */
    public void removeInboxLoadedListener(SecureMessageMailboxListener listener) {
        smInboxListeners.remove(listener);
    }

    /**
     * Adds listeners that are to be notified when the secure message sentbox is
     * loaded.
     * 
     * @param listener The listener object.
     */
    public void addSentboxLoadedListener(SecureMessageMailboxListener listener) {
        smSentboxListeners.add(listener);
    }

    /**
     * Removes the listener that was previous added.
     * 
     * @param listener The listener object.
     */
    public void removeSentboxLoadedListener(SecureMessageMailboxListener listener) {
        smSentboxListeners.remove(listener);
    }

    /**
     * Adds listeners that are to be notified when the secure message unreadbox
     * is loaded.
     * 
     * @param listener The listener object.
     */
    public void addUnreadboxLoadedListener(SecureMessageMailboxListener listener) {
        smUnreadboxListeners.add(listener);
    }

    /**
     * Removes the listener that was previous added.
     * 
     * @param listener The listener object.
     */
    public void removeUnreadboxLoadedListener(SecureMessageMailboxListener listener) {
        smUnreadboxListeners.remove(listener);
    }

    /**
     * Adds listener that is notified once a secure message has been deleted.
     * 
     * @param listener The listener object.
     */
    public void addMessageDeletedListener(SecureMessageDeletedListener listener) {
        smMessageDeletedListeners.add(listener);
    }

    /**
     * Removes the listener that was previously added.
     * 
     * @param listener The listener object.
     */
    public void removeMessageDeletedListener(SecureMessageDeletedListener listener) {
        smMessageDeletedListeners.remove(listener);
    }

    /**
     * Adds listeners that are to be notified when a secure message has been
     * sent.
     * 
     * @param listener The listener object.
     */
    public void addMessageSentListener(SecureMessageSentListener listener) {
        smMessageSentListeners.add(listener);
    }

    /**
     * Removes the listener that was previous added.
     * 
     * @param listener The listener object.
     */
    public void removeMessageSentListener(SecureMessageSentListener listener) {
        smMessageSentListeners.remove(listener);
    }

    /**
     * Adds listeners that are to be notified when a unread counter has been
     * loaded.
     * 
     * @param listener The listener object.
     */
    public void addUnreadCountListener(SecureMessageUnreadCountListener listener) {
        smUnreadCountListeners.add(listener);
    }

    /**
     * Removes the listener that was previous added.
     * 
     * @param listener The listener object.
     */
    public void removeUnreadCountListener(SecureMessageUnreadCountListener listener) {
        smUnreadCountListeners.remove(listener);
    }

    /**
     * Notifies unread counter listeners of the unread count.
     * 
     * @param unreadCount The unread count to notify of.
     */
    public void notifyUnreadCountListeners(int unreadCount) {
        for (SecureMessageUnreadCountListener listener : smUnreadCountListeners) {
            listener.onSecureMessageUnreadCountLoaded(unreadCount);
        }

        unreadCountLoader = null;
    }

    /**
     * Notifies registered listeners once secure message mailboxes have been
     * loaded.
     *
     * @param smRequestType The request type for which the notification is for.
     * @param apiResponse The message response.
     * @param errorHandler The error handler implementation to handle error
     *            responses.
     */
    public void notifyMailboxListeners(SecureMessageRequestType smRequestType,
            SecureMessageAPIResponse apiResponse, ErrorHandler errorHandler) {
        if (apiResponse != null) {
            List<SecureMessageThread> messageThreads = apiResponse.getMessages();

            if (!errorHandler.hasErrorBeenReceived()) {
                switch (smRequestType) {
                case UNREAD:
                    for (SecureMessageMailboxListener mailboxListener : smUnreadboxListeners) {
                        mailboxListener.onMailboxLoaded(messageThreads);
                    }
                    break;
                case RECEIVED:
                    for (SecureMessageMailboxListener mailboxListener : smInboxListeners) {
                        mailboxListener.onMailboxLoaded(messageThreads);
                    }
                    break;
                case SENT:
                    for (SecureMessageMailboxListener mailboxListener : smSentboxListeners) {
                        mailboxListener.onMailboxLoaded(messageThreads);
                    }
                    break;
                default:
                }
            }
        }
    }

    /**
     * Notifies registered listeners once a secure message has been deleted.
     * 
     * @param deletedThread The secure message deleted.
     */
    public void notifyMessageDeleted(SecureMessageThread deletedThread) {
        if (deletedThread != null) {
            for (SecureMessageDeletedListener deletedListener : smMessageDeletedListeners) {
                deletedListener.onSecureMessageDeleted(deletedThread);
            }
        }
    }

    /**
     * Notifies registered listeners once a secure message has been sent.
     */
    public void notifyMessageSent() {
        for (SecureMessageSentListener messageSentList : smMessageSentListeners) {
            messageSentList.onSecureMessageSent();
        }
    }

    private class SecureMessageMailboxLoader extends AsyncTask<SecureMessageRequestType, Void, SecureMessageAPIResponse> {

        private SecureMessageRequestType smRequestType;
        private ErrorHandler errorHandler;

        public SecureMessageMailboxLoader(final ErrorHandler errorHandler) {
            this.errorHandler = errorHandler;
        }

        @Override
        protected SecureMessageAPIResponse doInBackground(SecureMessageRequestType... requests) {
            smRequestType = requests[0];

            switch (requests[0]) {
            case UNREAD:
                return SecureMessageAPIMgr.getSecureMessages(SecureMessageRequestType.UNREAD,
                        errorHandler);
            case RECEIVED:
                return SecureMessageAPIMgr.getSecureMessages(SecureMessageRequestType.RECEIVED,
                        errorHandler);
            case SENT:
                return SecureMessageAPIMgr.getSecureMessages(SecureMessageRequestType.SENT,
                        errorHandler);
            default:
                return null;
            }
        }

        @Override
        protected void onPostExecute(SecureMessageAPIResponse secureMessageAPIResponse) {
            notifyMailboxListeners(smRequestType, secureMessageAPIResponse, errorHandler);

            switch (smRequestType) {
            case UNREAD:
                unreadboxLoader = null;
                break;
            case RECEIVED:
                inboxLoader = null;
                break;
            case SENT:
                sentboxLoader = null;
                break;
            default:
            }
        }
    }

    private class SecureMessageSessionTokenLoader extends AsyncTask<Void, Void, SecureMessageAPIResponse> {

        private ErrorHandler errorHandler = null;

        public SecureMessageSessionTokenLoader(final ErrorHandler errorHandler) {
            this.errorHandler = errorHandler;
        }

        @Override
        protected SecureMessageAPIResponse doInBackground(Void... params) {
            return SecureMessageAPIMgr.createSecureMessageToken(errorHandler);
        }

        @Override
        protected void onPostExecute(SecureMessageAPIResponse apiResponse) {
            if (apiResponse != null) {
                if (!StringUtils.isEmpty(apiResponse.getSecureMessageToken())) {
                    Context ctx = errorHandler.getActivity() != null ? errorHandler.getActivity() : BancappApplication
                            .getInstance().getApplicationContext();
                    UserAccountMgr.getInstance().setUserData(ctx, "SECURE_MESSAGE_TOKEN",
                            apiResponse.getSecureMessageToken());
                }

                notifyUnreadCountListeners(apiResponse.getUnreadCount());
            }

            secureMessageSessionTokenLoader = null;
        }
    }

    private class SecureMessageCategoriesLoader extends AsyncTask<Void, Void, List<SecureMessageCategory>> {

        private Response.Listener<List<SecureMessageCategory>> listener = null;
        private ErrorHandler errorHandler = null;

        public SecureMessageCategoriesLoader(final Response.Listener<List<SecureMessageCategory>> listener,
                final ErrorHandler errorHandler) {
            this.listener = listener;
            this.errorHandler = errorHandler;
        }

        @Override
        protected List<SecureMessageCategory> doInBackground(Void... params) {
            return SecureMessageAPIMgr.getSecureMessageCategories(errorHandler);
        }

        @Override
        protected void onPostExecute(List<SecureMessageCategory> secureMessageCategories) {
            smCategories = secureMessageCategories;

            if (listener != null) {
                listener.onResponse(smCategories);
            }
        }
    }

    private class SecureMessageRelatesToLoader extends AsyncTask<Void, Void, List<SecureMessageRelatesTo>> {

        private Response.Listener<List<SecureMessageRelatesTo>> listener = null;
        private ErrorHandler errorHandler = null;

        public SecureMessageRelatesToLoader(final Response.Listener<List<SecureMessageRelatesTo>> listener,
                final ErrorHandler errorHandler) {
            this.listener = listener;
            this.errorHandler = errorHandler;
        }

        @Override
        protected List<SecureMessageRelatesTo> doInBackground(Void... params) {
            List<SecureMessageRelatesTo> relatesTos = SecureMessageAPIMgr
                    .getSecureMessageRelatesTos(errorHandler);

            // Add a RELATES TO NONE category to the list
            if (relatesTos != null) {
                relatesTos.add(RELATES_TO_NONE);
            }

            return relatesTos;
        }

        @Override
        protected void onPostExecute(List<SecureMessageRelatesTo> relatesTos) {
            smRelatesTos = relatesTos;

            if (listener != null) {
                listener.onResponse(smRelatesTos);
            }
        }
    }

    private class SecureMessageUnreadCountLoader extends AsyncTask<String, Void, Integer> {

        private ErrorHandler errorHandler = null;

        public SecureMessageUnreadCountLoader(final ErrorHandler errorHandler) {
            this.errorHandler = errorHandler;
        }

        @Override
        protected Integer doInBackground(String... params) {
            int unreadCount = SecureMessageAPIMgr.getSecureMessagesUnreadCount(params[0], params[1], errorHandler);
            SharedprefsMgr.setSecureMessageUnreadCount(unreadCount);
            return unreadCount;
        }

        @Override
        protected void onPostExecute(Integer unreadCount) {
            notifyUnreadCountListeners(unreadCount);
        }
    }

    public static interface SecureMessageMailboxListener {
        public void onMailboxLoaded(List<SecureMessageThread> loadedThreads);
    }

    public static interface SecureMessageDeletedListener {
        public void onSecureMessageDeleted(SecureMessageThread deletedThread);
    }

    public static interface SecureMessageSentListener {
        public void onSecureMessageSent();
    }

    public static interface SecureMessageUnreadCountListener {
        public void onSecureMessageUnreadCountLoaded(int unreadCount);
    }
}
