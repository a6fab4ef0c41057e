/*
 * Three-level holder for a refund record: RefundsEntity under refunds, DetailsEntity under
 * details, then ten flat fields. Every field is a String, amounts included, so values such as
 * 15.00 keep their text form and callers parse them before arithmetic. Each level stays null until
 * its setter runs, so readers chaining getRefunds().getDetails() must check each step for null.
 */
package com.weldarix.vshop.model;

import java.io.Serializable;

/**
 * 退款状况的json
 */
public class RefundsModel implements Serializable {

    /**
     * refunds : {"details":{"status":"请求审核","reason":"退货",
     * "memo_user":"收到商品后有问题","rejection":"拒绝理由","memo_staff":"客服人员备注",
     * "operation_log":"操作记录","return_price":"15.00","return_credits":"15.00",
     * "return_money":"15.00","create_time":"2015-09-25 15:58:52"}}
     */

    private RefundsEntity refunds;

    /**
     * Stores the entity reference given; passing null clears it.
     */
    public void setRefunds(RefundsEntity refunds) {
        this.refunds = refunds;
    }

    public RefundsEntity getRefunds() {
        return refunds;
    }
    /**
     * Static nested, so it can be created without an outer RefundsModel instance.
     */
    public static class RefundsEntity implements Serializable {
        /**
         * details : {"status":"请求审核","reason":"退货","memo_user":"收到商品后有问题",
         * "rejection":"拒绝理由","memo_staff":"客服人员备注","operation_log":"操作记录",
         * "return_price":"15.00","return_credits":"15.00","return_money":"15.00",
         * "create_time":"2015-09-25 15:58:52"}
         */

        private DetailsEntity details;

        public void setDetails(DetailsEntity details) {
            this.details = details;
        }

        public DetailsEntity getDetails() {
            return details;
        }
        /**
         * No field is numeric, so none defaults to 0; each reads null when absent.
         */
        public static class DetailsEntity implements Serializable {
            /**
             * status : 请求审核
             * reason : 退货
             * memo_user : 收到商品后有问题
             * rejection : 拒绝理由
             * memo_staff : 客服人员备注
             * operation_log : 操作记录
             * return_price : 15.00
             * return_credits : 15.00
             * return_money : 15.00
             * create_time : 2015-09-25 15:58:52
             */

            private String status;
            private String reason;
            private String memo_user;
            /**
             * Stored alongside status with no link enforced between them, so a value may be
             * present whatever the status is.
             */
            private String rejection;
            private String memo_staff;
            private String operation_log;
            /**
             * The three return amounts are independent Strings; nothing here checks that they
             * agree or add up.
             */
            private String return_price;
            private String return_credits;
            private String return_money;
            /**
             * Kept as text; no date parsing happens here.
             */
            private String create_time;

            /**
             * Setters accept any text, including null.
             */
            public void setStatus(String status) {
                this.status = status;
            }

            public void setReason(String reason) {
                this.reason = reason;
            }

            public void setMemo_user(String memo_user) {
                this.memo_user = memo_user;
            }

            public void setRejection(String rejection) {
                this.rejection = rejection;
            }

            public void setMemo_staff(String memo_staff) {
                this.memo_staff = memo_staff;
            }

            public void setOperation_log(String operation_log) {
                this.operation_log = operation_log;
            }

            public void setReturn_price(String return_price) {
                this.return_price = return_price;
            }

            public void setReturn_credits(String return_credits) {
                this.return_credits = return_credits;
            }

            public void setReturn_money(String return_money) {
                this.return_money = return_money;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            /**
             * Getters return the stored text as is, or null for fields never set.
             */
            public String getStatus() {
                return status;
            }

            public String getReason() {
                return reason;
            }

            public String getMemo_user() {
                return memo_user;
            }

            public String getRejection() {
                return rejection;
            }

            public String getMemo_staff() {
                return memo_staff;
            }

            public String getOperation_log() {
                return operation_log;
            }

            public String getReturn_price() {
                return return_price;
            }

            public String getReturn_credits() {
                return return_credits;
            }

            public String getReturn_money() {
                return return_money;
            }

            public String getCreate_time() {
                return create_time;
            }
        }
    }
}
