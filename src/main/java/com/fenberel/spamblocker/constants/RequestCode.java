package com.fenberel.spamblocker.constants;

/**
 * Request codes of the activity results and permission requests. Boxed, as callers both compare
 * them with ints and call intValue.
 */
public class RequestCode {
    public static final Integer CALL_SCREENING = 1;
    public static final Integer READ_CALL_LOG = 2;
    public static final Integer READ_CONTACTS = 3;
    public static final Integer SELECT_CONTACT = 4;
}
