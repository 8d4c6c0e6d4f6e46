package com.qq.sms;

import javax.microedition.midlet.MIDlet;

public class QQSMS {
    public QQSMS(MIDlet midlet) {
    }

    public String[] requestSMS(int index) { return new String[] {"", ""}; }
    public String getChannelFirst() { return ""; }
    public String getChannelSecond() { return ""; }
    public String getInterChannel() { return ""; }
    public String getTerm() { return ""; }
    public String getQQ() { return ""; }
}
