/*
 * Shows an about screen with the app's version and offers three ways to buy a key: a market
 * listing, a PayPal checkout and a dialog for typing a key in. A checkout started from onClick
 * through purchase comes back to onActivityResult under request code 1. On success, obtainKey
 * creates a key on a background thread, stores its MD5 through Pref, moves the stored install time
 * and posts the result dialog back to the main thread through mHandler. The enter-key button is
 * wired only when a PayPal instance exists, so onClick must cope with a null mEnterKey. Lifecycle
 * callbacks are forwarded to WLND.
 */
package com.dordavex.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;

public class AboutActivity extends Activity implements
        android.view.View.OnClickListener {
    private TextView mCopyrightView;

    /**
     * Created with the activity on the main thread, so runnables posted to it from the worker in
     * obtainKey run on the UI thread, where dialogs may be shown and dismissed.
     */
    private Handler mHandler = new Handler();

    /**
     * Library singleton taken in onCreate before initView; when it is null, initView adds no
     * checkout button and leaves mEnterKey null.
     */
    private PayPal mPayPal;
    /**
     * Stays null unless a PayPal instance was found in initView; onClick checks for that before
     * comparing.
     */
    private Button mEnterKey;

    private TextView mMarketPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Views and strings are looked up by type and name through ComUtils.getResId, and the
        // layout must be set before initView looks them up.
        setContentView(ComUtils.getResId("layout", "dordavex_about_view"));
        mPayPal = PayPal.getInstance();

        initView();
        
        WLND.onActivityCreate(this, false);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	WLND.onActivityResume(this);
    }
    
    
    @Override
    protected void onPause() {
    	super.onPause();
    	WLND.onActivityPause(this);
    }

    private void initView() {
        mCopyrightView = (TextView) findViewById(ComUtils.getResId("id",
                "dordavex_copyright"));
        // Starts empty, so the view shows blank text if the package lookup below fails.
        String copyright = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            copyright = getString(ComUtils.getResId("string",
                    "dordavex_about_copyright"), pi.versionName, pi.versionCode
                    + "");
        } catch (PackageManager.NameNotFoundException e) {
            if (WLND.sTestMode) {
                e.printStackTrace();
            }
        }
        mCopyrightView.setText(copyright);

        mMarketPay = (TextView) findViewById(ComUtils.getResId("id",
                "dordavex_pay_by_market"));
        mMarketPay.setOnClickListener(this);

        // add a paypal button
        if (null != mPayPal) {
            // The checkout button is created in code and appended to the dedicated layout; its
            // clicks reach onClick through the final else branch.
            CheckoutButton launchPayPalButton = mPayPal.getCheckoutButton(this,
                    1, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            launchPayPalButton.setOnClickListener(this);
            launchPayPalButton.setLayoutParams(params);
            ((LinearLayout) findViewById(ComUtils.getResId("id",
                    "dordavex_paypal_btn_layout"))).addView(launchPayPalButton);

            // find enter key button
            mEnterKey = (Button) findViewById(ComUtils.getResId("id",
                    "dordavex_enter_key"));
            mEnterKey.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Order matters: the null-guarded enter-key test comes first and the market view second.
        // The only other view registered with this listener is the PayPal checkout button, so
        // everything else takes the PayPal branch.
        if (mEnterKey != null && mEnterKey.equals(view)) {
            MobclickAgent.onEvent(this, "purchase", "click_enter_key");
            showEnterKeyDialog();
        } else if (mMarketPay.equals(view)) {
            MobclickAgent.onEvent(this, "purchase", "click_market_payment");
            payByGoogleMarket();
        } else {
            MobclickAgent.onEvent(this, "purchase", "click_paypal_payment");
            // The payment description carries the package name and the IMEI, e.g. "Pay for
            // <pkgName:com.example.app><IMEI:123456>".
            String ident = "Pay for <pkgName:"
                    + getApplicationInfo().packageName + "><IMEI:"
                    + ComUtils.getIMEI() + ">";
            // Request code 1 is the one onActivityResult handles; false means the library was not
            // ready and purchase only started a re-initialisation.
            boolean result = purchase(this,
                    WLND.getPaypalPrice(), ident, 1);
            if (!result) { // 启动支付包失败，不让再试用
                // Sets the ExitAdActivity flag, then tells the user the payment library was not
                // initialised and closes this screen.
                ExitAdActivity.setKillSelfAfterExit(true);
                Toast.makeText(
                        this,
                        ComUtils.getResId("string", "dordavex_toast_paypal_not_initialized"),
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }

    }

    private boolean payByGoogleMarket() {
        // Returns false without opening anything when no package name is configured; the market
        // event is logged only when the URL actually opened.
        String pkg = WLND.getCheckoutPaymentPackageName();
        boolean result = false;
        if (!TextUtils.isEmpty(pkg)) {
            result = ComUtils.openCustomUrl("market://details?id=" + pkg);
            if (result) {
                MobclickAgent.onEvent(this, "purchase", "show_market_payment");
            }
        }
        return result;
    }

    /**
     * Static and takes the activity explicitly, so the checkout result is delivered to that
     * activity's onActivityResult under requestCode.
     */
    public static boolean purchase(Activity activity, String price,
            String name, int requestCode) {
        PayPal mPayPal = PayPal.getInstance();

        // When the library is missing or not yet initialised, this asks WLND to initialise it and
        // returns false at once. No checkout is started, so the caller has to try again later.
        if (null == mPayPal || !mPayPal.isLibraryInitialized()) {
            if (WLND.sTestMode) {
                Log.d("PayPal.isLibraryInitialized=false, return");
            }
            // 尝试重新初始化
            WLND.initPaypalLibrary(activity);
            return false;
        }

        MobclickAgent.onEvent(activity, "purchase", "show_paypal_payment");
        // Create a basic PayPal payment
        PayPalPayment newPayment = exampleSimplePayment(activity, price, name);

        Intent checkoutIntent = PayPal.getInstance().checkout(newPayment,
                activity);
        // The checkout runs as a separate activity and its outcome arrives later, so returning
        // true means only that the checkout was started, not that payment succeeded.
        activity.startActivityForResult(checkoutIntent, requestCode);

        if (WLND.sTestMode) {
            Log.d("go to paypal");
        }

        return true;
    }

    /**
     * Show an example of using a simple payment to checkout.
     */
    private static PayPalPayment exampleSimplePayment(Context ctx,
            String price, String name) {
        // The subtotal and the single invoice item use the same price. With price "1.99", the
        // subtotal, unit price and total price are all 1.99 USD, with zero tax and shipping. A
        // price string that BigDecimal cannot parse throws NumberFormatException from here.
        PayPalPayment payment = new PayPalPayment();
        payment.setCurrencyType("USD");
        // Payments go to the address in WLND.sEmail, the same address the key-failure dialog
        // shows.
        payment.setRecipient(WLND.sEmail);
        payment.setSubtotal(new BigDecimal(price));
        payment.setPaymentType(1);
        payment.setMerchantName("WLND");
        payment.setDescription(name);
        // The IMEI is also sent as the custom id and as the item id, and the network operator as
        // the memo, which ties the payment to this device.
        payment.setCustomID(ComUtils.getIMEI());
        payment.setMemo(ComUtils.getNetworkOperator());

        PayPalInvoiceData invoice = new PayPalInvoiceData();

        invoice.setTax(new BigDecimal("0.00"));
        invoice.setShipping(new BigDecimal("0.00"));

        PayPalInvoiceItem item = new PayPalInvoiceItem();

        item.setName(name);
        item.setID(ComUtils.getIMEI());
        item.setTotalPrice(new BigDecimal(price));
        item.setUnitPrice(new BigDecimal(price));
        item.setQuantity(1);

        invoice.getInvoiceItems().add(item);

        payment.setInvoiceData(invoice);
        return payment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only request code 1, the code onClick passes to purchase, is handled; results for other
        // codes are ignored.
        switch (requestCode) {
        case 1:
            switch (resultCode) {
            case Activity.RESULT_OK:
                MobclickAgent.onEvent(this, "purchase", "Paypal=sucessfual");
                if (WLND.sTestMode) {
                    Log.d("You have successfully completed your transaction,  Transaction ID: "
                            + data.getStringExtra("com.paypal.android.PAY_KEY"));
                }

                // Success does not close the screen; obtainKey shows progress and then the key
                // dialog on top of it.
                obtainKey();
                break;
            case Activity.RESULT_CANCELED:
                MobclickAgent.onEvent(this, "purchase", "Paypal=canceled");
                if (WLND.sTestMode) {
                    Log.d("The transaction has been cancelled.");
                }
                
                // A cancelled checkout only closes the about screen and does not set the
                // ExitAdActivity flag.
                finish();
                break;
            // Result code 2 is handled as a payment failure: the exit flag is set, the error id
            // and message extras go to analytics, the screen is closed and a failure toast is
            // shown.
            case 2:
                ExitAdActivity.setKillSelfAfterExit(true);
            	String errorId = data
                        .getStringExtra("com.paypal.android.ERROR_ID");
                String errorMessage = data
                        .getStringExtra("com.paypal.android.ERROR_MESSAGE");
                MobclickAgent.onEvent(this, "purchase", "Paypal=failed, ErrorId="
                        + errorId + " ErrorMsg=<" + errorMessage + ">");
                if (WLND.sTestMode) {
                    Log.d("Error ID: " + errorId + "\nError message:"
                            + errorMessage);
                }
                
                finish();
                Toast.makeText(this,
                		ComUtils.getResId("string", "dordavex_toast_failed_to_pay"),
                		Toast.LENGTH_LONG).show();
                break;
            }
            break;
        }
    }

    private void showEnterKeyDialog() {
        // The typed text is read only when the positive button is pressed, so the field is final
        // for the listener to reach.
        final EditText edit = new EditText(this);
        edit.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(ComUtils.getResId("string",
                "dordavex_dialog_title_enter_key"));
        builder.setView(edit);

        builder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Compares the MD5 of a freshly created key with the stored purchase key.
                        // Only when they differ, and the created key hashes to a non-empty value,
                        // is the MD5 of the typed text stored in its place; the typed text itself
                        // is never stored.
                        String localKey = ComUtils.getMD5(ComUtils.createKey());
                        if (!TextUtils.isEmpty(localKey)
                                && !localKey.equalsIgnoreCase(Pref
                                        .getPurchaseKey())) {
                            Pref.setPurchaseKey(ComUtils.getMD5(edit.getText()
                                    .toString()));
                        }

                        // Hours taken from Umeng.getFloatParam("2", 7) are turned into
                        // milliseconds; with 7 this is 3600 * 1000 * 7 = 25,200,000 ms.
                        long install = (long) (3600 * 1000 * Umeng.getFloatParam("2",
                                        7));
                        // The install time is set to that many hours ago plus 30 minutes
                        // (1,800,000 ms); with 7 the stored time is 6.5 hours before now. This
                        // runs whether or not a key was stored above, and the toast reports
                        // success either way.
                        Pref.setInstalledTime(System.currentTimeMillis()
                                - install + 1800000);
                        Toast.makeText(AboutActivity.this,
                                ComUtils.getResId("string", "dordavex_toast_save_key_ok"),
                                Toast.LENGTH_LONG).show();
                    }
                });

        // Cancel has no listener, so it only closes the dialog and stores nothing.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * The key arrives in plain form, so the user sees and can copy the same text whose MD5
     * obtainKey stored.
     */
    private void showPayOkDialog(final String key) {
        Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(ComUtils.getResId("string", "dordavex_dialog_title_pay_ok"));
        builder.setMessage(getString(
                ComUtils.getResId("string", "dordavex_dialog_message_pay_ok"), key));

        builder.setPositiveButton(
                ComUtils.getResId("string", "dordavex_dialog_btn_pay_ok_copy_key"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the text-only ClipboardManager, which takes the key directly
                        // through setText.
                        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(key);
                    }
                });

        builder.setNegativeButton(
                ComUtils.getResId("string", "dordavex_dialog_btn_pay_ok_close"), null);
        builder.show();
    }

    private ProgressDialog showObtainKeyDialog() {
        // Not cancelable, so it stays up until the runnable posted by obtainKey dismisses it.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage(getString(ComUtils.getResId("string",
                "dordavex_dialog_message_getting_key")));
        dialog.show();
        return dialog;
    }

    private void obtainKey() {
        // The dialog is shown on the main thread before the worker starts, and the worker reaches
        // it through this final local.
        final ProgressDialog progressDialog = showObtainKeyDialog();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Simulate a little delay.
                try {
                    // Waits a random 0 to 8 seconds before creating the key; an interrupt only
                    // cuts the wait short.
                    Thread.sleep((long) (Math.random() * 8 * 1000));
                } catch (InterruptedException e) {
                    if (WLND.sTestMode) {
                        e.printStackTrace();
                    }
                }
                final String key = ComUtils.createKey();
                // Only the MD5 of the key is kept in Pref; the plain key exists only in this
                // runnable and the dialog it leads to.
                Pref.setPurchaseKey(ComUtils.getMD5(key));

                // reset install time
                long install = 60 * 1000;
                // The stored install time becomes one minute (60,000 ms) before now.
                Pref.setInstalledTime(System.currentTimeMillis() - install);
                // Dialogs must be shown from the main thread, so the result goes back through
                // mHandler. The progress dialog is dismissed after the next dialog is shown,
                // whichever one it is.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // An empty created key shows the failure dialog; otherwise the key is
                        // shown with a button to copy it.
                        if (TextUtils.isEmpty(key)) {
                            showObtainKeyFailedDialog();
                        } else {
                            showPayOkDialog(key);
                        }

                        progressDialog.dismiss();
                    }

                });
            }
        });

        // Low priority keeps the wait and the key work from competing with the UI thread.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    private void showObtainKeyFailedDialog() {
        Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(ComUtils.getResId("string",
                "dordavex_dialog_title_obtain_key_failed"));
        // The message is formatted with WLND.sEmail, the same address set as the payment
        // recipient.
        builder.setMessage(getString(ComUtils.getResId("string",
                "dordavex_dialog_message_obtain_key_failed"),
                WLND.sEmail));

        builder.setNegativeButton(android.R.string.yes, null);
        builder.show();
    }
}
