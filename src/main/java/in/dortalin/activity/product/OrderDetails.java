/*
 * An order-detail screen that only shows its layout and closes when its close icon is tapped.
 */
package in.dortalin.activity.product;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import in.dortalin.R;

public class OrderDetails extends Activity implements View.OnClickListener{

    private ImageView close_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        close_iv = (ImageView)findViewById(R.id.or_close_iv);

        close_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The close icon is the only view routed here.
        switch (view.getId()){
            case R.id.or_close_iv:
                finish();
                break;
        }
    }
}
