/*
 * Tests whether a string has the form of a mobile number against one precompiled pattern; callers
 * reach it as PhoneValidator.Companion.isPhoneNumber.
 */
package com.dratetia.libraries.login.util;

import java.util.regex.Pattern;

/**
 * Checks the form of a mainland mobile number: 11 digits starting with 1 and a second digit of 3 to 9.
 */
public class PhoneValidator {

    public static final Companion Companion = new Companion();

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static final class Companion {

        private Companion() {
        }

        public boolean isPhoneNumber(String phone) {
            // Null gives false instead of an exception, and matches() needs the whole string to
            // fit, so "13912345678 " with a trailing space fails.
            return phone != null && PHONE.matcher(phone).matches();
        }
    }
}
