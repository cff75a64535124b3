/*
 * An order screen where tapping the order id opens OrderDetails and tapping the close icon
 * finishes this activity.
 */
package in.dortalin.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.dortalin.R;

public class Order extends Activity implements View.OnClickListener{
    private TextView orderid_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order);
        orderid_tv = (TextView)findViewById(R.id.order_orderid_tv);
        // Both views share one click handler, which dispatches on the view id.
        orderid_tv.setOnClickListener(this);

        ((ImageView) findViewById(R.id.or_close_iv)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.or_close_iv:
                finish();
                finish();
                break;
            case R.id.order_orderid_tv:
                Intent go = new Intent(this,OrderDetails.class);
                go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(go);
                break;
        }
    }


}
