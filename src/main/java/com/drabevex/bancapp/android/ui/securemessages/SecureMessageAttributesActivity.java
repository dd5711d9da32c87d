/*
 * Lets the user pick one category or relates-to item for a new secure message. onCreate reads the
 * extras and sets a cancelled result. onUserInit then shows the list cached in SecureMessageMgr,
 * or loads it from the server first, and showAttributes fills a RecyclerView or shows the empty
 * label. Tapping a row sets RESULT_OK with that item and finishes; any type other than RELATES_TO
 * shows categories.
 */
package com.drabevex.bancapp.android.ui.securemessages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.managers.SecureMessageMgr;
import com.drabevex.bancapp.android.mappings.SecureMessageAttribute;
import com.drabevex.bancapp.android.mappings.SecureMessageCategory;
import com.drabevex.bancapp.android.mappings.SecureMessageRelatesTo;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker for a new message's category or relates-to item. The "smAttribueType" extra says which
 * list to show and "smAttribue" holds the current choice (may be null). The pick goes back with
 * RESULT_OK under "smAttribue"; leaving without one gives RESULT_CANCELED.
 */
public class SecureMessageAttributesActivity extends AuthCheckerActivity {

    // The key names are spelled as SecureMessageNewFragment sends and reads them.
    public static final String EXTRA_ATTRIBUTE_TYPE = "smAttribueType";
    public static final String EXTRA_ATTRIBUTE = "smAttribue";

    /**
     * Null when the extra is absent, which then selects categories and the category title.
     */
    private SecureMessageMgr.SecureMessageAttributeType attributeType;
    /**
     * Matched to rows by id rather than by object, so a parcelled copy from the caller still marks
     * its row.
     */
    private SecureMessageAttribute selectedAttribute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the content is set, since onUserInit may run from inside setContentView.
        attributeType = (SecureMessageMgr.SecureMessageAttributeType) getIntent().getSerializableExtra(EXTRA_ATTRIBUTE_TYPE);
        selectedAttribute = getIntent().getParcelableExtra(EXTRA_ATTRIBUTE);
        // Back or up without a pick reports a cancel.
        setResult(RESULT_CANCELED);

        setDrawerShown(false);
        setSettingsRequired(false);
        setContentView(R.layout.activity_secure_message_attributes);

        getSupportActionBar().setTitle(attributeType == SecureMessageMgr.SecureMessageAttributeType.RELATES_TO
                ? R.string.sm_title_relates_to : R.string.sm_title_category);
    }

    @Override
    protected void onUserInit() {
        SecureMessageMgr secureMessageMgr = SecureMessageMgr.getInstance();

        // The lists normally arrive at login. If they are missing, they are loaded now.
        if (attributeType == SecureMessageMgr.SecureMessageAttributeType.RELATES_TO) {
            // The manager must return a non-null list here, because isEmpty is called on it
            // directly.
            if (secureMessageMgr.getSecureMessageRelatesTo().isEmpty()) {
                // Stays on until showAttributes runs, either on success or through the error
                // handler.
                setLoadingState(true);
                secureMessageMgr.loadSecureMessageRelatesTo(new Response.Listener<List<SecureMessageRelatesTo>>() {
                    @Override
                    public void onResponse(List<SecureMessageRelatesTo> relatesTos) {
                        showAttributes(relatesTos);
                    }
                }, newErrorHandler());
            } else {
                showAttributes(secureMessageMgr.getSecureMessageRelatesTo());
            }
        } else {
            if (secureMessageMgr.getSecureMessageCategories().isEmpty()) {
                setLoadingState(true);
                secureMessageMgr.loadSecureMessageCategories(new Response.Listener<List<SecureMessageCategory>>() {
                    @Override
                    public void onResponse(List<SecureMessageCategory> categories) {
                        showAttributes(categories);
                    }
                }, newErrorHandler());
            } else {
                showAttributes(secureMessageMgr.getSecureMessageCategories());
            }
        }
    }

    private void showAttributes(List<? extends SecureMessageAttribute> attributes) {
        // Also called with null from the error handler; both paths end the loading state.
        setLoadingState(false);
        RecyclerView attributesRV = (RecyclerView) findViewById(R.id.smAttributesRV);
        TextView emptyTV = (TextView) findViewById(R.id.smAttributesEmptyTV);

        if (attributes == null || attributes.isEmpty()) {
            emptyTV.setVisibility(View.VISIBLE);
            attributesRV.setVisibility(View.GONE);
        } else {
            emptyTV.setVisibility(View.GONE);
            attributesRV.setVisibility(View.VISIBLE);
            // The layout manager and adapter are set again on each call, so a retry replaces the
            // earlier list.
            attributesRV.setLayoutManager(new LinearLayoutManager(this));
            attributesRV.setAdapter(new AttributesAdapter(attributes));
        }
    }

    private void onAttributePicked(SecureMessageAttribute attribute) {
        Intent data = new Intent();
        data.putExtra(EXTRA_ATTRIBUTE, attribute);
        setResult(RESULT_OK, data);
        // Finishes straight after the result is set, so only the first tap counts.
        finish();
    }

    /**
     * Only the two known types carry an id; any other attribute gives null and matches no row.
     */
    private static String getId(SecureMessageAttribute attribute) {
        if (attribute instanceof SecureMessageCategory) {
            return ((SecureMessageCategory) attribute).getCategoryId();
        } else if (attribute instanceof SecureMessageRelatesTo) {
            return ((SecureMessageRelatesTo) attribute).getRelatesToId();
        }
        return null;
    }

    /**
     * Any other type shows an empty description.
     */
    private static String getDescription(SecureMessageAttribute attribute) {
        if (attribute instanceof SecureMessageCategory) {
            return ((SecureMessageCategory) attribute).getDescription();
        } else if (attribute instanceof SecureMessageRelatesTo) {
            return ((SecureMessageRelatesTo) attribute).getDescription();
        }
        return "";
    }

    /**
     * One row per item, the current choice marked as selected.
     */
    private class AttributesAdapter extends RecyclerView.Adapter<AttributesAdapter.AttributeViewHolder> {

        /**
         * Copied into a list of the base type, so the wildcard list can be read by position.
         */
        private final List<SecureMessageAttribute> attributes;

        AttributesAdapter(List<? extends SecureMessageAttribute> attributes) {
            this.attributes = new ArrayList<SecureMessageAttribute>(attributes);
        }

        @Override
        public AttributeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_secure_message_attribute, parent, false);
            return new AttributeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AttributeViewHolder holder, int position) {
            final SecureMessageAttribute attribute = attributes.get(position);

            holder.descriptionTV.setText(getDescription(attribute));
            // A row is marked only when both ids are non-null and equal; with no current choice,
            // nothing is marked.
            boolean isSelected = selectedAttribute != null && getId(attribute) != null
                    && getId(attribute).equals(getId(selectedAttribute));
            holder.itemView.setSelected(isSelected);
            // INVISIBLE keeps the mark's space in every row.
            holder.selectedIV.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

            // The listener is set again on each bind, so a recycled row returns its current item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAttributePicked(attribute);
                }
            });
        }

        @Override
        public int getItemCount() {
            return attributes.size();
        }

        class AttributeViewHolder extends RecyclerView.ViewHolder {
            final TextView descriptionTV;
            final View selectedIV;

            AttributeViewHolder(View itemView) {
                super(itemView);
                descriptionTV = (TextView) itemView.findViewById(R.id.smAttributeDescriptionTV);
                selectedIV = itemView.findViewById(R.id.smAttributeSelectedIV);
            }
        }
    }

    /**
     * A new handler per load, so a retry after a failure is not answered by the old error. A
     * failure leaves the empty label showing.
     */
    private ErrorHandler newErrorHandler() {
        return new ErrorHandler() {
            @Override
            public String convertErrorCode(String code) {
                // The conversion hook also serves as the failure signal: it shows the empty label
                // and passes the code on unchanged.
                showAttributes(null);
                return code;
            }

            @Override
            public void onTimeOutClick() {
                // Leaving on a timeout or on declining to retry keeps the cancelled result set in
                // onCreate.
                finish();
            }

            @Override
            public void onTryAgainNegativeClick() {
                finish();
            }

            @Override
            public void onTryAgainPositiveClick() {
                // Runs onUserInit again, which loads only if the cached list is still empty.
                onUserInit();
            }

            @Override
            public Activity getActivity() {
                return SecureMessageAttributesActivity.this;
            }
        };
    }
}
