package com.fenberel.spamblocker.dtos;

/** One call of the device's call log: the number and the name the call log cached for it. */
public class CallDetail {
    public String Number;
    public String Name;
}
