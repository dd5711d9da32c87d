/*
 * Declares an empty class with no fields or methods.
 */
package com.drabevex.bancapp.android.ui.views;

public class NumberTitleWditText {
}
