/*
 * One click listener whose action code decides what target is and what a click does. Code 0 calls
 * a ClickHandler. Code 1 sends a dialog button's message and then a message to the dialog's
 * handler. Code 2 checks a PIN on a BorrowQrActivity and, if it is valid, builds and shows a
 * borrow QR code. Code 3 swaps a StateToggleView between states 1 and 2, and any other code
 * collapses a Toolbar's expanded action view.
 */
package app.core;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.du.dtc.bike.R;
import com.du.dtc.bike.borrow.BorrowCrypto;
import com.du.dtc.bike.borrow.BorrowQrActivity;

public final class ActionClickListener2 implements View.OnClickListener {
   /**
    * Chooses the branch in onClick and so the type that target is cast to; a mismatched pair
    * throws ClassCastException on click.
    */
   public final int action;
   public final Object target;

   public ActionClickListener2(int action, Object target) {
      this.action = action;
      this.target = target;
   }

   @Override
   public final void onClick(View view) {
      Message message = null;
      Toolbar expandedItem = null;
      Object target = this.target;
      switch(this.action) {
      case 0:
         ((ClickHandler)target).handleClick();
         break;
      case 1:
         DialogBuilder dialog = (DialogBuilder)target;
         // Message.obtain copies the stored message, so the template can be sent again on a later
         // click; a button with no message sends nothing of its own.
         if(view == dialog.positiveButton && dialog.positiveMessage != null) {
            message = Message.obtain(dialog.positiveMessage);
         } else if(view == dialog.negativeButton && dialog.negativeMessage != null) {
            message = Message.obtain(dialog.negativeMessage);
         } else if(view == dialog.neutralButton) {
            if(dialog.neutralMessage != null) {
               message = Message.obtain(dialog.neutralMessage);
            }
         }

         if(message != null) {
            message.sendToTarget();
         }

         // Sent on every click in this branch, with what set to 1 and the dialog as obj, after any
         // button message.
         dialog.handler.obtainMessage(1, dialog.dialog).sendToTarget();
         break;
      case 2:
         BorrowQrActivity activity = (BorrowQrActivity)target;

         // Errors while hiding the keyboard are swallowed so the PIN checks below still run.
         try {
            View focused = activity.getCurrentFocus();
            if(focused == null) {
               focused = activity.pinEditText;
            }

            InputMethodManager inputManager = (InputMethodManager)activity.getSystemService("input_method");
            if(inputManager != null && focused != null) {
               inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }

            View pinView = activity.pinEditText;
            if(pinView != null) {
               pinView.clearFocus();
            }
         } catch (Exception ignored) {
            ;
         }

         String pin = activity.pinEditText.getText().toString().trim();
         // Four to six digits only: "123" and "1234567" both fail here.
         if(!pin.matches("\\d{4,6}")) {
            Toast.makeText(activity, activity.getString(R.string.borrow_toast_pin_length_invalid), Toast.LENGTH_SHORT).show();
         } else if(pin.matches("(\\d)\\1{3,5}")) {
            Toast.makeText(activity, activity.getString(R.string.borrow_toast_pin_too_weak), Toast.LENGTH_SHORT).show();
         } else {
            int minutes;
            // Spinner positions 0 to 3 map to 15 minutes, 1 hour, 4 hours and 1 day; any other
            // position falls back to 15 minutes.
            switch(activity.durationSpinner.getSelectedItemPosition()) {
            case 0:
               minutes = 15;
               break;
            case 1:
               minutes = 60;
               break;
            case 2:
               minutes = 240;
               break;
            case 3:
               minutes = 1440;
               break;
            default:
               minutes = 15;
            }

            // Position 2 gives 240 * 60 * 1000 = 14,400,000 ms.
            long durationMs = (long)minutes * 60L * 1000L;

            try {
               BleManager bleManager = BleManager.getInstance();
               String description = activity.getString(R.string.borrow_payload_desc_from_owner);
               // The token is built from the duration and description, then encoded together with
               // the PIN into the QR text.
               BorrowInfo token = bleManager.createBorrowToken(durationMs, description);
               String qrContent = BorrowCrypto.buildQrUri(token, pin);
               Bitmap bitmap = BorrowQrActivity.createQrBitmap(qrContent);
               activity.qrBitmap = bitmap;
               activity.qrImageView.setImageBitmap(bitmap);
               activity.qrImageView.setVisibility(View.VISIBLE);
               activity.resultText.setText(activity.getString(R.string.borrow_msg_qr_generated));
               activity.resultText.setVisibility(View.VISIBLE);
               activity.pinHintText.setText(activity.getString(R.string.borrow_msg_pin_hint_format, new Object[]{pin}));
               activity.pinHintText.setVisibility(View.VISIBLE);

               View shareButton = activity.shareButton;
               if(shareButton != null) {
                  shareButton.setVisibility(View.VISIBLE);
               }

               View scrollView = activity.findViewById(R.id.borrow_qr_scroll);
               if(scrollView instanceof ScrollView) {
                  ScrollView qrScroll = (ScrollView)scrollView;
                  // Posted rather than run now, so the scroll action runs on a later pass of the
                  // UI thread.
                  ActivityMessage scrollAction = new ActivityMessage(activity, 12, qrScroll);
                  scrollView.post(scrollAction);
               }

               Toast.makeText(activity, activity.getString(R.string.borrow_toast_qr_generated_success), Toast.LENGTH_SHORT).show();
               // Reached only after the QR is shown; an exception anywhere in this block skips it
               // and shows the error toast with the exception message.
               activity.confirmDisconnectBike();
            } catch (Exception e) {
               Toast.makeText(activity, activity.getString(R.string.borrow_error_invalid_qr_code) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
         }
         break;
      case 3:
         StateToggleView toggleView = (StateToggleView)target;
         // Only states 1 and 2 swap; any other state is left as it is.
         if(toggleView.state == 2) {
            toggleView.setState(1);
         } else if(toggleView.state == 1) {
            toggleView.setState(2);
         }
         break;
      default:
         Toolbar presenter = (Toolbar)target;
         // Collapses only when an action view is expanded.
         if(presenter.hasExpandedActionView()) {
            expandedItem = presenter;
         }

         if(expandedItem != null) {
            expandedItem.collapseActionView();
         }
      }

   }
}
