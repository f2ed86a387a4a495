package com.fenberel.spamblocker.constants;

/** Request codes of the activity results and permission requests. */
public class RequestCode {
    public static final int CALL_SCREENING = 1;
    public static final int READ_CALL_LOG = 2;
    public static final int READ_CONTACTS = 3;
    public static final int SELECT_CONTACT = 4;
}
