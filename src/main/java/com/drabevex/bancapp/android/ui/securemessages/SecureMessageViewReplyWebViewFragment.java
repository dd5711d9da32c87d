/*
 * Shows a secure message thread in a WebView by building one HTML page from the message list. The
 * page's inline CSS takes its colours and paddings from resources read in onCreate. While building
 * the page, each formatter also fills sbAccessibility with a plain spoken version of the thread.
 * The two overridden populate hooks check the list, pick the normal or the reply formatter, load
 * the result into the WebView and return the spoken text. onCreate must run before either
 * formatter, and onCreateView must bind smViewWV before either populate hook is called.
 */
package com.drabevex.bancapp.android.ui.securemessages;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.mappings.SecureMessageThread;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;

import java.util.Date;
import java.util.List;

/**
 * Fragment to display Secure Messages thread using an html browser view.
 */
public class SecureMessageViewReplyWebViewFragment extends AbstractSecureMessageViewReplyFragment {

    /**
     * Bundle key for the thread id. newInstance stores it with putSerializable and onCreate reads
     * it with getString, which works because the stored value is a String.
     */
    public final static String ARG_MSG_ID = "secureMessageId";
    private Unbinder unbinder;
    @BindView(R.id.smViewWV)
    WebView smViewWV;
    /**
     * CSS colour strings of the form "#RRGGBB", filled in onCreate and used in every formatted
     * page.
     */
    private String separatorColor, senderFromColor, sentDateColor, repeatBodyColor,
            firstMessageColor, repeatSubjectColor, replyBodyColor;
    /**
     * CSS length strings such as "24.0px", plus the separator markup, all built once in onCreate.
     */
    private String threeQuarterPadding, oneAndQuarterPadding, doubleAndHalfPadding, separatorHTML;
    /**
     * Spoken text for the last formatted thread. It is replaced on each formatter call and read by
     * the populate hooks right after, so it is null until a formatter has run.
     */
    private StringBuilder sbAccessibility;

    public static SecureMessageViewReplyWebViewFragment newInstance(String secureMessageId) {
        SecureMessageViewReplyWebViewFragment instance = new SecureMessageViewReplyWebViewFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_MSG_ID, secureMessageId);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ((AuthCheckerActivity) getActivity()).getSupportActionBar().setTitle(R.string.sm_title_view);

        // Get message ID from bundle.
        if (getArguments() != null) {
            setSecureMessageId(getArguments().getString(ARG_MSG_ID));
        }

        // The mask drops the alpha byte so %06X always yields six hex digits, for example
        // 0xFF336699 becomes "#336699".
        separatorColor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getContext(), R.color.sm_separator)));
        senderFromColor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getContext(), R.color.sm_detail_from)));
        sentDateColor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getContext(), R.color.sm_detail_date)));
        firstMessageColor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getContext(), R.color.sm_detail_first_message)));
        repeatSubjectColor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getContext(), R.color.sm_detail_repeat_subject)));
        repeatBodyColor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getContext(), R.color.sm_detail_repeat_body)));
        replyBodyColor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getContext(), R.color.sm_detail_reply_body)));
        // The pixel size is divided by screen density and given a "px" unit, for example 48 pixels
        // at density 2.0 gives "24.0px".
        threeQuarterPadding = ((float) getResources().getDimensionPixelSize(R.dimen.padding_three_quarter) /
                getResources().getDisplayMetrics().density) + "px";
        oneAndQuarterPadding = ((float) getResources().getDimensionPixelSize(R.dimen.padding_one_and_quarter) /
                getResources().getDisplayMetrics().density) + "px";
        doubleAndHalfPadding = ((float) getResources().getDimensionPixelSize(R.dimen.padding_double_and_half) /
                getResources().getDisplayMetrics().density) + "px";
        // A 1px line in the separator colour with fixed 20px margins, placed between messages.
        separatorHTML = "<div style='height:1px;background:" + separatorColor + ";margin-top:20px;margin-bottom:20px;'></div>";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The fragment's own layout is inflated without attaching and is handed to the parent's
        // container.
        View contentView = inflater.inflate(R.layout.fragment_secure_message_view_reply_web_view, container, false);
        addViewToContainer(contentView);
        // Binding runs against the root returned by the parent, after the content view was added,
        // so smViewWV can be found inside it.
        unbinder = ButterKnife.bind(this, v);

        smViewWV.setVerticalScrollBarEnabled(false);
        smViewWV.setHorizontalScrollBarEnabled(false);
        // Returning true for ACTION_MOVE consumes drag gestures, so the WebView does not scroll on
        // its own, while taps and other actions still reach it.
        smViewWV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets smViewWV to null, so a populate hook called after this would fail on the
        // WebView.
        unbinder.unbind();
    }

    @Override
    protected String populateMessageThread(List<SecureMessageThread.SecureMessage> messages, int messageCount) {
        if (messages != null && !messages.isEmpty()) {
            // The count is clamped to the list size so the formatters never index past the list,
            // for example a count of 5 with 3 messages becomes 3.
            if (messageCount != messages.size()) {
                messageCount = messages.size();
            }

            // The page is loaded with no base URL, so relative links in message bodies have
            // nothing to resolve against.
            smViewWV.loadDataWithBaseURL(null, formatSecureMessageAsHTML(messages, messageCount),
                    "text/html", "UTF-8", null);

            return sbAccessibility.toString();
        }
        // A null or empty list leaves the WebView as it was and yields no spoken text.
        return "";
    }

    @Override
    protected String populateMessageThreadOnReplyMode(List<SecureMessageThread.SecureMessage> messages, int messageCount) {
        if (messages != null && !messages.isEmpty()) {
            if (messageCount != messages.size()) {
                messageCount = messages.size();
            }

            smViewWV.loadDataWithBaseURL(null, formatSecureMessageAsHTMLReplyMode(messages, messageCount),
                    "text/html", "UTF-8", null);

            return sbAccessibility.toString();
        }
        return "";
    }

    /**
     * Normal layout: the first message shows only its body, in the first-message colour. Each
     * later message gets a separator, the thread subject, a date and sender line, and its body in
     * the repeat colour.
     */
    private String formatSecureMessageAsHTML(List<SecureMessageThread.SecureMessage> messages, int messageCount) {
        StringBuilder sb = new StringBuilder();
        sbAccessibility = new StringBuilder();
        sb.append("<body style='margin:0px; padding:0px'>");
        sbAccessibility.append(" ").append(getString(R.string.accessibility_sm_detail_view_thread_start)).append(". ");

        sb.append("<style>.side_padding { padding-left:");
        sb.append(doubleAndHalfPadding);
        sb.append("; padding-right:");
        sb.append(doubleAndHalfPadding);
        sb.append(";} ");

        sb.append(".first_message { color: ");
        sb.append(firstMessageColor);
        sb.append(" !important; margin-top:0px; margin-bottom:0px;} ");

        sb.append(".repeat_message { color: ");
        sb.append(repeatBodyColor);
        sb.append(" !important; margin-top:0px; margin-bottom:0px;} ");

        sb.append(".repeat_message_nested * { color: ");
        sb.append(repeatBodyColor);
        sb.append(" !important; margin-top:0px; margin-bottom:0px;} ");

        sb.append(".repeat_subject { color: ");
        sb.append(repeatSubjectColor);
        sb.append(" !important;  font-size:18px;} ");

        sb.append(".repeat_sub_header { color: ");
        sb.append(senderFromColor);
        sb.append(" !important; font-size:12px;} ");

        sb.append("p { margin-top:0px; margin-bottom:0px;}</style>");

        // Add the first message
        SecureMessageThread.SecureMessage message = messages.get(0);

        sb.append("<div style='height:1px;margin-top:");
        sb.append(doubleAndHalfPadding);
        sb.append(";'></div>");
        sb.append("<div class='first_message side_padding'>");
        // Message bodies are inserted as raw HTML, while the subject and sender are HTML-encoded
        // before insertion.
        sb.append(message.getBody());
        sb.append("</div>");
        // Html.fromHtml strips the body's markup so the spoken text holds only its readable
        // content.
        sbAccessibility.append(getString(R.string.accessibility_sm_detail_view_body)).append(": ")
                .append(Html.fromHtml(message.getBody()).toString()).append(". ");
        sbAccessibility.append(getString(R.string.accessibility_sm_detail_view_message_break)).append(". ");

        // Add the remaining messages
        for (int i = 1; i < messageCount; i++) {
            message = messages.get(i);
            sb.append(separatorHTML);
            sb.append("<div class='repeat_subject side_padding'>");
            // String.valueOf turns a null subject into the text "null" rather than failing.
            sb.append(TextUtils.htmlEncode(String.valueOf(getMessageSubject())));
            sb.append("</div>");
            sb.append("<div style='height:1px;margin-top:");
            sb.append(threeQuarterPadding);
            sb.append(";'></div>");
            sb.append("<div class='repeat_sub_header side_padding'>");
            // The sent time is formatted by the parent's date formatter, and the encoded sender is
            // filled into the localized date-and-sender template.
            sb.append(getString(R.string.sm_detail_message_repeat_date_and_from,
                    getToDateFormatter().format(new Date(message.getSent().getTimeInMillis())),
                    TextUtils.htmlEncode(String.valueOf(message.getSender()))));
            sb.append("</div>");
            sbAccessibility.append(getString(R.string.accessibility_sm_detail_view_from)).append(": ")
                    .append(message.getSender()).append(". ");
            sb.append("<div style='height:1px;margin-top:");
            sb.append(oneAndQuarterPadding);
            sb.append("; margin-bottom:");
            sb.append(oneAndQuarterPadding);
            sb.append(";'></div>");
            sb.append("<div class='repeat_message repeat_message_nested side_padding'>");
            sb.append(message.getBody());
            sb.append("</div>");
            sbAccessibility.append(getString(R.string.accessibility_sm_detail_view_body)).append(": ")
                    .append(Html.fromHtml(message.getBody()).toString()).append(". ");

            // A spoken break goes only between messages. With 3 messages, breaks follow the first
            // (written above) and the second, but not the third.
            if(i + 1 < messageCount){
                sbAccessibility.append(getString(R.string.accessibility_sm_detail_view_message_break)).append(". ");
            }
        }

        // A bottom spacer matches the top one, so the page has equal space above and below the
        // thread.
        sb.append("<div style='height:1px;margin-top:");
        sb.append(doubleAndHalfPadding);
        sb.append(";'></div>");

        sb.append("</body>");

        sbAccessibility.append(getString(R.string.accessibility_sm_detail_view_thread_end)).append(". ");
        return sb.toString();
    }

    /**
     * Reply layout: every message, the first included, gets the subject, the date and sender line
     * and the body. All of these use the single reply colour, and there is no first-message style.
     */
    private String formatSecureMessageAsHTMLReplyMode(List<SecureMessageThread.SecureMessage> messages, int messageCount) {
        StringBuilder sb = new StringBuilder();
        sbAccessibility = new StringBuilder();
        sb.append("<body style='margin:0px; padding:0px'>");
        sbAccessibility.append(" ").append(getString(R.string.accessibility_sm_detail_view_thread_start)).append(". ");

        sb.append("<style>.side_padding { padding-left:");
        sb.append(doubleAndHalfPadding);
        sb.append("; padding-right:");
        sb.append(doubleAndHalfPadding);
        sb.append(";} ");

        sb.append(".repeat_message { color: ");
        sb.append(replyBodyColor);
        sb.append(" !important; margin-top:0px; margin-bottom:0px;} ");

        sb.append(".repeat_message_nested * { color: ");
        sb.append(replyBodyColor);
        sb.append(" !important; margin-top:0px; margin-bottom:0px;} ");

        sb.append(".repeat_subject { color: ");
        sb.append(replyBodyColor);
        sb.append(" !important;  font-size:18px;} ");

        sb.append(".repeat_sub_header { color: ");
        sb.append(replyBodyColor);
        sb.append(" !important; font-size:12px;} ");

        sb.append("p { margin-top:0px; margin-bottom:0px;}</style>");

        for(int i = 0; i < messageCount; i++) {
            SecureMessageThread.SecureMessage message = messages.get(i);

            // The first message gets a top spacer instead of a separator, so no line is drawn
            // above the thread.
            if(i != 0) {
                sb.append(separatorHTML);
            }else {
                sb.append("<div style='height:1px;margin-top:");
                sb.append(doubleAndHalfPadding);
                sb.append(";'></div>");
            }

            sb.append("<div class='repeat_subject side_padding'>");
            sb.append(TextUtils.htmlEncode(String.valueOf(getMessageSubject())));
            sb.append("</div>");
            sb.append("<div style='height:1px;margin-top:");
            sb.append(threeQuarterPadding);
            sb.append(";'></div>");
            sb.append("<div class='repeat_sub_header side_padding'>");
            sb.append(getString(R.string.sm_detail_message_repeat_date_and_from,
                    getToDateFormatter().format(new Date(message.getSent().getTimeInMillis())),
                    TextUtils.htmlEncode(String.valueOf(message.getSender()))));
            sb.append("</div>");
            sbAccessibility.append(getString(R.string.accessibility_sm_detail_view_from)).append(": ")
                    .append(message.getSender()).append(". ");
            sb.append("<div style='height:1px;margin-top:");
            sb.append(oneAndQuarterPadding);
            sb.append("; margin-bottom:");
            sb.append(oneAndQuarterPadding);
            sb.append(";'></div>");
            sb.append("<div class='repeat_message repeat_message_nested side_padding'>");
            sb.append(message.getBody());
            sb.append("</div>");
            sbAccessibility.append(getString(R.string.accessibility_sm_detail_view_body)).append(": ")
                    .append(Html.fromHtml(message.getBody()).toString()).append(". ");

            // With a single message no spoken break is added at all. In the normal layout, by
            // contrast, a break always follows the first message.
            if(i + 1 < messageCount){
                sbAccessibility.append(getString(R.string.accessibility_sm_detail_view_message_break)).append(". ");
            }
        }

        sb.append("<div style='height:1px;margin-top:");
        sb.append(doubleAndHalfPadding);
        sb.append(";'></div>");

        sb.append("</body>");

        // The thread-end marker closes the spoken text in both layouts, after the last message's
        // body.
        sbAccessibility.append(getString(R.string.accessibility_sm_detail_view_thread_end)).append(". ");
        return sb.toString();
    }
}
