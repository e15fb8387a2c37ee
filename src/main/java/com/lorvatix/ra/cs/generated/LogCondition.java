/*
 * Bean with one operation property, sent as searchLog's only argument.
 */
package com.lorvatix.ra.cs.generated;

public class LogCondition {

    private String operation;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

}
