/*
 * Checked exception that carries an integer state code next to the usual message; the message-only
 * constructor leaves the code at 0, and toString appends it, so code 3 gives "<exception text>;
 * state - 3".
 */
package com.zalrovan.warfacewidget.core;

public class StateException extends Exception {
    private static final long serialVersionUID = 1L;

    private int stateRequest;

    public StateException(int stateRequest) {
        this.setStateRequest(stateRequest);
    }

    public StateException(String detailMessage) {
        super(detailMessage);
    }

    public StateException(String detailMessage, int stateRequest) {
        super(detailMessage);
        setStateRequest(stateRequest);
    }

    public int getStateRequest() {
        return stateRequest;
    }

    public void setStateRequest(int stateRequest) {
        this.stateRequest = stateRequest;
    }

    @Override
    public String toString() {
        return String.format("%s; state - %s", super.toString(), stateRequest);
    }
}
