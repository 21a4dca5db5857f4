/*
 * Mutable holder for a message code, an optional payload and two integer arguments.
 */
package com.evraren.player.billing.bean;

/**
 * Billing message
 */
public class BillingMessage {

    public int what;
    public Object obj;
    public int arg1;
    public int arg2;

    public BillingMessage() {

    }

    public BillingMessage(int what) {
        this.what = what;
    }

}
