/*
 * Records whether a database result is pending, keeping its integer in resultId. clear resets the
 * type and tag but not resultId, so resultId is meaningful only while isDbResult returns true.
 */
package com.norritec.history;

public class ResultHolder {

    public enum ResultType {
        NO_RES,
        RES_DB
    }

    String resultTag = "";
    int resultId = -1;
    ResultType resultType = ResultType.NO_RES;

    public ResultHolder() {
        resultTag = "";
    }

    public void clear() {
        resultType = ResultType.NO_RES;
        resultTag = "";
    }


    public void setDbResult(int id) {
        resultType = ResultType.RES_DB;
        resultId = id;
    }

    public boolean isDbResult() {
        return (resultType == ResultType.RES_DB);
    }

    public boolean isNoResult() {
        return (resultType == ResultType.NO_RES);
    }

}
