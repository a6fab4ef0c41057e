/*
 * Two-level holder whose nesting follows a payments object containing one charge string; each
 * level is null until set.
 */
package com.weldarix.vshop.model;

import java.io.Serializable;

/**
 * 客户端生成payments json，用以获得charge对象
 */
public class PaymentsModel implements Serializable {

    private PaymentsEntity payments;

    public void setPayments(PaymentsEntity payments) {
        this.payments = payments;
    }

    public PaymentsEntity getPayments() {
        return payments;
    }
    public static class PaymentsEntity implements Serializable {

        /**
         * Raw text; this class does not parse or check it.
         */
        private String charge;

        public void setCharge(String charge) {
            this.charge = charge;
        }

        public String getCharge() {
            return charge;
        }
    }
}
