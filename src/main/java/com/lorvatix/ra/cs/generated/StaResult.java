/*
 * Bean pairing a status with an int count; statistic's reply is converted into an array of these.
 */
package com.lorvatix.ra.cs.generated;

public class StaResult {

    private String status;
    private int count;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
