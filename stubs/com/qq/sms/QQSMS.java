/*
 * Stand-in for the QQ SMS billing service library's QQSMS, which no registry here serves. It bills
 * nothing and reports nothing paid: it only hands SmsHelper the fields of a message, built from the
 * index asked for and the MIDlet's properties ("QQSMS-To", "QQSMS-Channel-First",
 * "QQSMS-Channel-Second", "QQSMS-Inter-Channel", "QQSMS-Term", "QQSMS-QQ"; a missing one is "").
 */
package com.qq.sms;

import javax.microedition.midlet.MIDlet;

public class QQSMS {

    private MIDlet midlet;

    public QQSMS(MIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * The body prefix (the index) and the destination (the property "QQSMS-To").
     */
    public String[] requestSMS(int index) {
        return new String[] {String.valueOf(index), property("QQSMS-To")};
    }

    public String getChannelFirst() {
        return property("QQSMS-Channel-First");
    }

    public String getChannelSecond() {
        return property("QQSMS-Channel-Second");
    }

    public String getInterChannel() {
        return property("QQSMS-Inter-Channel");
    }

    public String getTerm() {
        return property("QQSMS-Term");
    }

    public String getQQ() {
        return property("QQSMS-QQ");
    }

    private String property(String key) {
        String value = midlet.getAppProperty(key);
        return value == null ? "" : value;
    }
}
