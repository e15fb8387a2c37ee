/*
 * Bean pairing an operation with an int count; staLog's reply is converted into an array of these,
 * and count is 0 until set.
 */
package com.lorvatix.ra.cs.generated;

public class LogStaResult {

    private String operation;
    private int count;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
