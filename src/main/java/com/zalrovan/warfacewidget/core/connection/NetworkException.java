package com.zalrovan.warfacewidget.core.connection;

import com.zalrovan.warfacewidget.core.StateException;

/**
 * 
 * Network state Exception
 *
 */
public class NetworkException extends StateException {

    private static final long serialVersionUID = 4670272394914007389L;

    /**
     * Constructor
     * 
     * @param state
     */
    public NetworkException(int state) {
        super(state);
    }

    /**
     * Constructor with error message
     * 
     * @param errorMessage
     */
    public NetworkException(String errorMessage) {
        super(errorMessage);
    }

    /**
     * Constructor
     * 
     * @param errorMessage
     * @param state
     */
    public NetworkException(String errorMessage, int state) {
        super(errorMessage, state);
    }

}
