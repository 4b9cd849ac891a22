package com.selsadex.controller.network.communication;

import android.content.Context;

import com.selsadex.model.ErrorHandler;

/**
 * The Class ServerException wraps an error reported by the server. It is used
 * to provide the error to the {@code RequestCallback} object.
 */
public class ServerException {

    /**
     * The messageKey represent the string corresponds to the server provided key
     */
    private String messageKey;


    /**
     * Fetched once when the exception is built; the message text is looked up only when getMessage
     * is called.
     */
    private ErrorHandler errorHandler;

    /**
     * Instantiates a new ServerException.
     *
     * @param desc    the message key
     * @param context the context
     */
    public ServerException(String desc, Context context) {
        this.messageKey = desc;
        this.errorHandler = ErrorHandler.getErrorHandlerInstance(context);
    }

    /**
     * Gets the error message.
     *
     * @return the error message
     */
    public String getMessage() {
        // The stored key is turned into display text by ErrorHandler.
        return errorHandler.getMessage(messageKey);
    }

}
