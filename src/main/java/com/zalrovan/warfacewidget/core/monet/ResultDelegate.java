/*
 * Receives PayPal payment outcomes and turns each one into a message dialog on a SimplePayPalView.
 * The view is held in a static field, so all instances share it and the latest constructor call
 * decides where every dialog appears; being static, it is also left out of serialized state.
 */
package com.zalrovan.warfacewidget.core.monet;

import com.zalrovan.warfacewidget.core.LogManager;
import com.paypal.android.MEP.PayPalResultDelegate;

import java.io.Serializable;

public class ResultDelegate implements PayPalResultDelegate, Serializable {
	private static final long serialVersionUID = 10001L;
	public static final String className = ResultDelegate.class.getCanonicalName(); 
	private static SimplePayPalView context;
	
	/**
	 * Constructor
	 * @param c - view used to show payment result dialogs
	 */
	public ResultDelegate(SimplePayPalView c) {
		context = c;
	}

	// Invoked after a payment to receive information about payment
	public void onPaymentSucceeded(String payKey, String paymentStatus) {
		
		// Only the success callback guards the dialog call, logging and swallowing any error,
		// whereas the failure and cancel callbacks let exceptions reach the caller.
		try {
			context.showMessageDialog("WoT Widget Donate", String.format("SUCCESS. You have successfully completed your transaction. Key: %s", payKey));
		} catch (Exception e) {
			LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getLocalizedMessage());
			e.printStackTrace();
		}

	}

	public void onPaymentFailed(String paymentStatus, String correlationID, String payKey, String errorID, String errorMessage) {
		context.showMessageDialog("WoT Widget Donate", String.format("FAILURE. %s. Error ID: %s, correlation ID: %s, Pay Key: %s", errorMessage, errorID, correlationID, payKey));
	}

	public void onPaymentCanceled(String paymentStatus) {
		context.showMessageDialog("WoT Widget Donate", "CANCELED. The transaction has been cancelled.");
	}
}
