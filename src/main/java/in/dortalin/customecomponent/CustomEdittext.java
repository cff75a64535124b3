/*
 * Edit field that applies a custom font at inflation. It reads the fontedit attribute of the
 * CustomEditText styleable and loads "fonts/" plus that name through FontCache.
 */
package in.dortalin.customecomponent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import in.dortalin.R;
import in.dortalin.util.FontCache;

public class CustomEdittext extends AppCompatEditText {
    private Typeface fontType;

    public CustomEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview the constructor returns early and the default typeface
        // stays.
        if (isInEditMode())
            return;
        String fontName;

        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.CustomEditText);
        fontName= ta.getString(R.styleable.CustomEditText_fontedit);

        // Without the attribute the default typeface stays; with "bold.ttf" the path becomes
        // "fonts/bold.ttf".
        if (fontName!=null) {
            setTypeface(FontCache.getInstance().getFont(context, "fonts/" + fontName));
        }

        // Recycled after the read so the pooled TypedArray can be reused, which is also why it
        // happens after the font is applied.
        ta.recycle();
    }
}
