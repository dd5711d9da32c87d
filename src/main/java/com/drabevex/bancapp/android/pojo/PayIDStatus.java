/*
 * Maps PayID status codes 0 to 4 to constants, and uses each code as the index of its label in a
 * string array resource.
 */
package com.drabevex.bancapp.android.pojo;

import android.content.Context;

import com.drabevex.bancapp.android.R;

public enum PayIDStatus {

    CREATED(0),
    TRANSFER(1),
    CANCEL_TRANSFER(2),
    CLOSE(3),
    LOCKED(4);

    private int code;

    PayIDStatus(int code) {
        this.code = code;
    }

    /**
     * Returns null for any code outside 0 to 4.
     */
    public static PayIDStatus getPayIDStatus(int code) {
        for (PayIDStatus status : PayIDStatus.values()) {
            if (code == status.getCode()) {
                return status;
            }
        }
        return null;
    }

    public int getCode() {
        return this.code;

    }

    public String getLabel(Context context, boolean isPayer) {
        // A transfer seen by the non-paying side uses entry 5 instead of entry 1, so the label
        // array needs at least six entries.
        if (TRANSFER.code == code && !isPayer) {
            return context.getResources().getStringArray(R.array.npp_pay_id_status_label_array)[5];
        }
        return context.getResources().getStringArray(R.array.npp_pay_id_status_label_array)[code];
    }
}
