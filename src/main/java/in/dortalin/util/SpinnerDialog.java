/*
 * Dialog that shows a progress layout in a transparent style and can be dismissed with back or a
 * tap outside.
 */
package in.dortalin.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import in.dortalin.R;

public class SpinnerDialog extends Dialog {
    private Context mContext;

    public SpinnerDialog(Context context)
    {
        // The transparent theme is applied here, before onCreate sets the layout.
        super(context, R.style.TransparentProgressDialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prrogress_dialog);
        setCancelable(true);
    }

    @Override
    public void cancel()
    {
        super.cancel();
    }

}
