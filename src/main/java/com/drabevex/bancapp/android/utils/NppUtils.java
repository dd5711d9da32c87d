package com.drabevex.bancapp.android.utils;

import android.content.Context;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.pojo.BoService;
import com.drabevex.bancapp.android.pojo.PayeeType;

import java.util.Arrays;
import java.util.List;

/**
 * Class represents collection of Utilities for payee types and countries
 */

public class NppUtils {

    /**
     * Check whether given {@link PayeeType} is an NPP type.
     *
     * @param type payee type
     * @return true if the given {@link PayeeType} is an NPP type
     */

    public static synchronized boolean isPayeeTypeNpp(PayeeType type) {
        // All type checks are static synchronized, so they lock on NppUtils.class. Null always
        // answers false.
        if (type == null) {
            return false;
        }
        // There is no default branch: a PayeeType constant not listed falls through to the final
        // return false.
        switch (type) {
            case DES_BSB_ACCOUNT:
            case BPAY_BILLER:
                return false;
            case NPP_BSB_ACCOUNT:
            case NPP_EMAIL:
            case NPP_PHONE:
            case NPP_ABN:
            case NPP_ORG:
                return true;
        }
        return false;
    }

    /**
     * Check whether given {@link PayeeType} is an BPAYBiller type.
     *
     * @param type payee type
     * @return true if the given {@link PayeeType} is an BPAYBiller type
     */

    public static synchronized boolean isPayeeTypeBPAYBiller(PayeeType type) {
        if (type == null) {
            return false;
        }
        switch (type) {
            case BPAY_BILLER:
                return true;
            case DES_BSB_ACCOUNT:
            case NPP_BSB_ACCOUNT:
            case NPP_EMAIL:
            case NPP_PHONE:
            case NPP_ABN:
            case NPP_ORG:
                return false;
        }
        return false;
    }

    /**
     *
     * Check whether given {@link PayeeType} is an NPP alias type.
     **
     * @param type payee type
     * @return return true if the given {@link PayeeType} is an NPP alias type
     */
    public static synchronized boolean isPayeeTypeNppAlias(PayeeType type) {
        if (type == null) {
            return false;
        }
        // Aliases are the NPP types minus NPP_BSB_ACCOUNT, so every alias also passes
        // isPayeeTypeNpp.
        switch (type) {
            case DES_BSB_ACCOUNT:
            case BPAY_BILLER:
            case NPP_BSB_ACCOUNT:
                return false;
            case NPP_EMAIL:
            case NPP_PHONE:
            case NPP_ABN:
            case NPP_ORG:
                return true;
        }
        return false;
    }

    /**
     * Check whether given {@link PayeeType} is an DES type.
     *
     * @param type payee type
     * @return return true if the given {@link PayeeType} is an DES type
     */
    public static synchronized boolean isPayeeTypeDes(PayeeType type) {
        if (type == null) {
            return false;
        }
        switch (type) {
            case DES_BSB_ACCOUNT:
                return true;
            case BPAY_BILLER:
            case NPP_BSB_ACCOUNT:
            case NPP_EMAIL:
            case NPP_PHONE:
            case NPP_ABN:
            case NPP_ORG:
                return false;
        }
        return false;
    }

    /**
     * Check whether given {@link PayeeType} is an BSB account type.
     *
     * @param type payee type
     * @return true if the given {@link PayeeType} is an BSB account type
     */
    public static synchronized boolean isPayeeTypeBSB(PayeeType type) {
        if (type == null) {
            return false;
        }
        // BSB spans both DES_BSB_ACCOUNT and NPP_BSB_ACCOUNT, so true here says nothing about
        // which of the two it is.
        switch (type) {
            case DES_BSB_ACCOUNT:
            case NPP_BSB_ACCOUNT:
                return true;
            case BPAY_BILLER:
            case NPP_EMAIL:
            case NPP_PHONE:
            case NPP_ABN:
            case NPP_ORG:
                return false;
        }
        return false;

    }

    /**
     * Return true if an NPP service is available in BoServices
     *
     * @param boServices boServices list
     * @return true if {@link BoService#SCT} or {@link BoService#X2P1} is in the list
     */

    public static synchronized boolean isNPPAvailableInBoServices(List<BoService> boServices) {
        // A null list and an empty list both mean no NPP service.
        if (boServices == null || boServices.isEmpty()) {
            return false;
        }
        for (BoService boService : boServices) {
            // Constants sit on the left so a null entry in the list is skipped rather than
            // throwing.
            if (BoService.SCT.equals(boService) || BoService.X2P1.equals(boService)) {
                return true;
            }
        }
        return false;


    }

    /**
     * Fetch index of country items from Resource String list
     * @param context the context
     * @param idc selected idc
     * @return index of the selected item in the list
     */
    public static int getCountryIndex(Context context, String idc){
        List<String> idcList =
                Arrays.asList(context.getResources().getStringArray(R.array.country_dial_codes));
        // indexOf uses exact, case-sensitive equality and returns -1 when idc is absent or null.
        return idcList.indexOf(idc);
    }

    /**
     * Fetch country name based on idc selected
     * @param context the context
     * @param idc selected idc
     * @return name of the country with the selected idc
     * @throws ArrayIndexOutOfBoundsException when the index is invalid
     */
    public static String getCountryNameFromIDC(Context context, String idc) throws ArrayIndexOutOfBoundsException{
        // country_names must be index-aligned with country_dial_codes. An unknown idc gives index
        // -1 and throws ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.country_names)[getCountryIndex(context, idc)];
    }

    /**
     * Fetch country code based on index
     * @param context the context
     * @param index the index of selected country
     * @return country code of selected item ("ZW" for example)
     * @throws ArrayIndexOutOfBoundsException when the index is invalid
     */
    public static String getCountryCodeFromIndex(Context context, int index) throws ArrayIndexOutOfBoundsException{
        // country_codes must share the same ordering, so one index selects the name and the code
        // of the same country.
        return context.getResources().getStringArray(R.array.country_codes)[index];
    }

    /**
     * Fetch country name based on index
     * @param context the context
     * @param index the index of selected country
     * @return Name of selected item
     * @throws ArrayIndexOutOfBoundsException when the index is invalid
     */
    public static String getCountryNameFromIndex(Context context, int index) throws ArrayIndexOutOfBoundsException{
        return context.getResources().getStringArray(R.array.country_names)[index];
    }
}
