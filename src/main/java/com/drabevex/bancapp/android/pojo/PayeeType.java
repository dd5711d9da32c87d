/*
 * Numbers eight payee kinds from 0 to 7 and uses each code as the index of its label in a string
 * array resource.
 */
package com.drabevex.bancapp.android.pojo;

import android.content.Context;

import com.drabevex.bancapp.android.R;

public enum PayeeType {

    DES_BSB_ACCOUNT(0),
    NPP_BSB_ACCOUNT(1),
    NPP_EMAIL(2),
    NPP_PHONE(3),
    NPP_ABN(4),
    NPP_ORG(5),
    BPAY_BILLER(6),
    ADD_FROM_CONTACT(7);

    private int code;

    PayeeType(int code) {
        this.code = code;
    }

    /**
     * Linear search; any code outside 0 to 7, such as 8, returns null.
     */
    public static PayeeType getPayeeType(int code) {
        for (PayeeType type : PayeeType.values()) {
            if (code == type.getCode()) {
                return type;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getLabel(Context context) {
        return context.getResources().getStringArray(R.array.npp_payee_type_label_array)[code];
    }
}
