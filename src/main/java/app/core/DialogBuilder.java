package app.core;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

/**
 * The button state of an alert dialog (appcompat AlertController): each button, the message sent
 * when it is clicked, and the handler that then dismisses the dialog (message 1).
 */
public final class DialogBuilder {
    public DialogInterface dialog;
    public Handler handler;
    public Button positiveButton;
    public Message positiveMessage;
    public Button negativeButton;
    public Message negativeMessage;
    public Button neutralButton;
    public Message neutralMessage;
}
