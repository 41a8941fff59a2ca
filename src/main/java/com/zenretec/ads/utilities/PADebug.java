/*
 * Shows assertion details in an AlertDialog. The message is built from the expression, class,
 * method and line number, plus the arguments when these are not empty.
 */
package com.zenretec.ads.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class PADebug {

	private static Context context = null;
	
	/**
	 * Replaces the shared static context, so the last call wins; throwAssert uses its own Context
	 * parameter instead.
	 */
	public static void updateContext(Context c) {
		context = c;
	}
	
	/**
	 * arguments must not be null because equalsIgnoreCase is called on it, and an empty string
	 * leaves the Arguments line out. c must be able to host a dialog, such as an Activity.
	 */
	public static void throwAssert(Context c, String exp, String cls, String method, int lineNumber, String arguments) {
		
		String assertMsg = "";
		AlertDialog errorDialog = null;
		
		if(!arguments.equalsIgnoreCase("")) {
			assertMsg = "Exp:" + exp + "\n" +
			    "Class: " + cls + "\n" +
			    "Method: " + method + "\n" +
			    "Line Number: " + lineNumber + "\n" +
			    "Arguments" + arguments;
		}
		else {
			assertMsg = "Exp:" + exp + "\n" +
			    "Class: " + cls + "\n" +
			    "Method: " + method + "\n" +
			    "Line Number: " + lineNumber;
		}
		
		// show() returns at once, so the caller carries on while the dialog is still visible.
		errorDialog = new AlertDialog.Builder(c).create(); 
		errorDialog.setTitle("Assert");
        errorDialog.setMessage(assertMsg);
        
        // AlertDialog closes itself after a button's listener runs. Either button therefore only
        // dismisses the dialog.
        errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Abort", 
        		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});
        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Continue",
        		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { dialog.dismiss(); }
		});
        
        errorDialog.show();
	}
	
	public static void throwBadExpressionAssert(String exp, String cls, String method, int lineNumber, String arguments) {
	}
	
	public static void throwInfoAssert(String exp, String cls, String method, int lineNumber) {
	}
	
}
