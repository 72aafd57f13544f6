/*
 * Stand-in for MaskNumberEditText (me.dkzwm.widget.fet), which no registry here serves: an EditText for
 * amounts.
 */
package me.dkzwm.widget.fet;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaskNumberEditText extends AppCompatEditText {

    public MaskNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
}
