package com.zalrovan.warfacewidget.core.monet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrovan.warfacewidget.core.LogManager;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;
import java.util.Locale;

public class SimplePayPalView extends FrameLayout implements View.OnClickListener 
{
	private static final String APPID_SANDBOX = "YOUR_PAYPAL_SANDBOX_APP_ID";
	private static final String APPID_LIVE = "YOUR_PAYPAL_LIVE_APP_ID";
	
	// Server environment passed to PayPal library initialization
	private static final int SERVER_SANDBOX = 0; // Test Server
	private static final int SERVER_LIVE = 1; // Production Server

    // true = test (sandbox) server, false = live server
    boolean sandboxState = true;

    TextView info;
    LinearLayout horizontalLayout;
    CheckoutButton launchSimplePayment;
    ProgressBar progressBar;

    public static final String className = SimplePayPalView.class.getCanonicalName();
    protected static final int INITIALIZE_SUCCESS = 0;
    protected static final int INITIALIZE_FAILURE = 1;
    
    Handler hRefresh = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case INITIALIZE_SUCCESS:
					setupButtons();
					break;
				case INITIALIZE_FAILURE:
					showFailure();
					break;
			}
		}
	};

	/**
     * Constructor using the live server.
     */
    public SimplePayPalView(Context context) {
        super(context);
        
        sandboxState = false;
        init();
    }


	public SimplePayPalView(Context context, boolean sandboxState) {
        super(context);
        
        this.sandboxState = sandboxState;
        init();
	}
	

	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		if (launchSimplePayment != null) {
			initLibrary();
		}
	}
    

	  public void showMessageDialog(final String title, final String message)
	  {
			Activity activity = (Activity) getContext();
			activity.runOnUiThread(new Runnable() {
				    public void run() {
				    	AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setTitle(title);
						builder.setMessage(message);
						builder.setPositiveButton(android.R.string.ok, null);
						builder.show();
				    }
			});
	  }
	  
	private void init() {
        setLayoutParams(new LayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)));

        horizontalLayout = new LinearLayout(this.getContext()); 
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        progressBar = new ProgressBar(horizontalLayout.getContext());
        progressBar.setScaleY(0.5f);
        progressBar.setScaleX(0.5f);
        
        info = new TextView(horizontalLayout.getContext());
        info.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        info.setGravity(Gravity.CENTER_VERTICAL);
        
        horizontalLayout.addView(progressBar);
        horizontalLayout.addView(info);
        addView(horizontalLayout);

        Thread libraryInitializationThread = new Thread() {
			public void run() {

				initLibrary();

				// Verify that the library is preinitialized.
				if (PayPal.getInstance().isLibraryInitialized()) {
					hRefresh.sendEmptyMessage(INITIALIZE_SUCCESS);
				}
				else {
					hRefresh.sendEmptyMessage(INITIALIZE_FAILURE);
				}
			}
		};

		libraryInitializationThread.start();
    }


	private void initLibrary() {
		info.setText("Init PayPal button");
		
	    // Initialize the PayPal library with the app id and server matching sandboxState.
		PayPal pp = PayPal.getInstance();
		if (pp == null) { // Test to see if the library is already initialized
			if (sandboxState) {
				pp = PayPal.initWithAppID(this.getContext(), APPID_SANDBOX, SERVER_SANDBOX);
			}
			else {
				pp = PayPal.initWithAppID(this.getContext(), APPID_LIVE, SERVER_LIVE);
			}

		    // Set the language for the library from the default locale.
			try {
				pp.setLanguage(Locale.getDefault().toString());
			} catch (Exception e) {
				LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getMessage());
				e.printStackTrace();
			} 

			// Sets who pays any transaction fees.
			pp.setFeesPayer(0);

			// Set to true if the transaction will require shipping.
			pp.setShippingEnabled(true);

			// Dynamic amount calculation is not used for this single-item payment.
			pp.setDynamicAmountCalculationEnabled(false);
		}
	}

    public void setupButtons() {
        PayPal pp = PayPal.getInstance();
        	
        // Arguments for getCheckoutButton are the current context,
        // the button size, and the button text type.
        launchSimplePayment = pp.getCheckoutButton(this.getContext(), 1, 1);
        
        // Set up listener: When the user clicks the button, prepare the payment.
        launchSimplePayment.setOnClickListener(this);
        addView(launchSimplePayment);

        horizontalLayout.setVisibility(View.GONE);
    }
    

    public void showFailure() {
		info.setText("Check Internet connection");
		progressBar.setVisibility(View.GONE);
	}


	public void onClick(View v) {
		// Launch simplePayment if it is the simple payment button that was clicked.
		if (v == launchSimplePayment) {
			
			PayPalPayment payment = exampleSimplePayment();

			launchSimplePayment.updateButton();
			
			PayPal pp = PayPal.getInstance();

			// Perform the checkout. Pass in the payment object, the current context and
			// a result listener for a callback on success or failure.
			Intent checkoutIntent = pp.checkout(payment, this.getContext(), new ResultDelegate(this));
			getContext().startActivity(checkoutIntent);
		}
	}


	/**
	 * Simple donation payment.
	 */
	private  PayPalPayment exampleSimplePayment() {
		
		// Create the payment object to represent the transaction.
		PayPalPayment newPayment = new PayPalPayment();
		
		// The payment amount.
		BigDecimal paymentAmount = new BigDecimal("1.00");
		
		// Set the currency type.
		newPayment.setCurrencyType("USD");
		
		// Set the recipient for the payment.
		newPayment.setRecipient("donations@mail.example");
		
		// Set the payment amount.
		newPayment.setSubtotal(paymentAmount);
		
		// Set payment type.
		newPayment.setPaymentType(0);
		
		// Set the payment details.
		newPayment.setMerchantName("WoT Widget Donate");
		
		// Set a custom ID.
		newPayment.setCustomID("8873482296");
		
		return newPayment;
	}
}
