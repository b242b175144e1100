/*
 * Parser-specific StateException; each constructor delegates directly, so the message, the state
 * code and the toString format all come from StateException.
 */
package com.zalrovan.warfacewidget.core;

public class ParserException extends StateException {

    private static final long serialVersionUID = 5779077754769538201L;

    public ParserException(int stateRequest) {
        super(stateRequest);
    }

    public ParserException(String detailMessage) {
        super(detailMessage);
    }

    public ParserException(String detailMessage, int stateRequest) {
        super(detailMessage, stateRequest);
    }


}
