/*
 * Maps each of three service codes to an index, a code string and localized text taken from
 * Android string resources. getBoService turns a code string back into a constant, while getLabel,
 * getLabelForPayment and getDisclaimer pick text per constant and return an empty string when no
 * Context is given. ServiceComparator orders constants by their index.
 */
package com.drabevex.bancapp.android.pojo;

import android.content.Context;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.managers.DataCacheMgr;

import java.util.Comparator;

public enum BoService {
    X2P1(1, "X2P1"),
    SCT(2, "SCT"),
    DES(3, "DES");

    private int index;
    private String service;


    BoService(int index, String service) {
        this.service = service;
        this.index = index;
    }

    /**
     * Linear search by exact, case-sensitive match on the code string. It returns null for an
     * unknown code or a null argument, so callers must check the result.
     */
    public static BoService getBoService(String service) {
        for (BoService boService : BoService.values()) {
            if (boService.getService().equals(service)) {
                return boService;
            }
        }
        return null;
    }


    public int getIndex() {
        return this.index;
    }

    public String getService() {
        return this.service;
    }

    public String getLabel(Context context) {
        if (context == null)
            return "";
        String lable = "";
        switch (this) {
            case X2P1:
                lable = context.getString(R.string.npp_x2p1);
                break;
            case SCT:
                lable = context.getString(R.string.npp_sct);
                break;
            case DES:
                lable = context.getString(R.string.npp_des);
                break;
            default:
                lable = "";

        }
        return lable;
    }

    /**
     * Unlike getLabel, the X2P1 and SCT labels go through DataCacheMgr's tag lookup with a tag key
     * and a resource id, while DES reads its payment resource directly.
     */
    public String getLabelForPayment(Context context) {

        if (context == null)
            return "";
        String label = "";
        switch (this) {
            case X2P1:
                label = DataCacheMgr.getInstance().getTag(context, "NppX2pTransfer", R.string.npp_x2p1_payment);
                break;
            case SCT:
                label = DataCacheMgr.getInstance().getTag(context, "NppCreditTransfer", R.string.npp_sct);
                break;
            case DES:
                label = context.getString(R.string.npp_des_payment);
                break;
            default:
                label = "";

        }

        return label;
    }


    public String getDisclaimer(Context context) {
        if (context == null)
            return "";
        String disclaimer = "";
        switch (this) {
            case X2P1:
                disclaimer = context.getString(R.string.npp_x2p1_disclaimer);
                break;
            case SCT:
                disclaimer = context.getString(R.string.npp_sct_disclaimer);
                break;
            case DES:
                disclaimer = context.getString(R.string.npp_des_disclaimer);
                break;
            default:
                disclaimer = "";

        }

        return disclaimer;
    }

    /**
     * Sorts by descending index. Comparing X2P1 (1) with DES (3) gives 3 - 1 = 2, so DES comes
     * first and a sorted list reads DES, SCT, X2P1.
     */
    public static final class ServiceComparator implements Comparator<BoService> {
        // max to min
        @Override
        public int compare(BoService lhs, BoService rhs) {
            return rhs.getIndex() - lhs.getIndex();
        }
    }
}
