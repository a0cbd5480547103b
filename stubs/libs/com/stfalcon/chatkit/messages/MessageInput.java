// Stand-in for com.stfalcon.chatkit.messages.MessageInput (ChatKit, not served by any registry):
// a text input with a send button (InputListener; the text is cleared when onSubmit returns true) and
// an attachment button (AttachmentsListener), shown when app:showAttachmentButton="true".
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    private final EditText input;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        boolean showAttachment = false;
        // showAttachmentButton is the only attribute read. Other MessageInput attributes in the
        // layout, such as a hint or button styling, are ignored.
        int attr = context.getResources().getIdentifier("showAttachmentButton", "attr", context.getPackageName());
        if (attrs != null && attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            showAttachment = a.getBoolean(0, false);
            a.recycle();
        }

        ImageButton attachmentButton = new ImageButton(context);
        attachmentButton.setImageResource(android.R.drawable.ic_input_add);
        attachmentButton.setBackground(null);
        attachmentButton.setVisibility(showAttachment ? VISIBLE : GONE);
        attachmentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attachmentsListener != null) {
                    attachmentsListener.onAddAttachments();
                }
            }
        });
        addView(attachmentButton);

        input = new EditText(context);
        // The hint is fixed here and cannot be changed from the layout.
        input.setHint("메시지를 입력하세요");
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        ImageButton sendButton = new ImageButton(context);
        sendButton.setImageResource(android.R.drawable.ic_menu_send);
        sendButton.setBackground(null);
        // The send button stays enabled even while the input is empty, so onSubmit can receive "".
        // The library disables the button until some text has been typed.
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputListener != null && inputListener.onSubmit(input.getText().toString())) {
                    input.setText("");
                }
            }
        });
        addView(sendButton);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
    }
}
