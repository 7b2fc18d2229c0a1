/*
 * A CodeBean reply whose data holds the unionId. getData returns null when the answer lacks data,
 * so check it before calling getUnionId.
 */
package com.welsatec.fz.http.bean;

public class UidBean extends CodeBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String unionId;

        public String getUnionId() {
            return unionId;
        }
    }
}
