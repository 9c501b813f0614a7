/*
 * Installs an InputFilter that drops disallowed characters as they are typed or pasted. FirstName
 * and LastName share the rule of letters and spaces.
 */
package com.dalvetia.driver.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Input filters by kind of field: names take letters and spaces, passwords take no spaces.
 */
public class Validation {

    public enum TextType { FirstName, LastName, Password }

    public void setValidationFilter(final TextType type, EditText editText) {
        // setFilters replaces any filters the field already had, such as a length limit.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    boolean allowed = type == TextType.Password ? !Character.isWhitespace(c)
                            : Character.isLetter(c) || c == ' ';
                    if (allowed) {
                        kept.append(c);
                    }
                }
                // Returning null keeps the input unchanged; otherwise only the kept characters go
                // in, so pasting ab1 into a name field enters ab.
                return kept.length() == end - start ? null : kept;
            }
        }});
    }
}
