/*
 * EditText with its background drawable removed.
 */
package quavonex.com.smartcan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/* 没有下划线的输入框 */
public class NoLineEditText extends EditText {
    public NoLineEditText(Context context) {
        this(context, null);
    }

    public NoLineEditText(Context context, AttributeSet attrs) {
        // Both shorter constructors chain through the standard editTextStyle, so normal EditText
        // styling still applies and only the background is dropped afterwards.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public NoLineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackground(null);
    }
}
