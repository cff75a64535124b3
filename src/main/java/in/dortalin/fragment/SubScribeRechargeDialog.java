/*
 * Bottom-sheet dialog offering six delivery counts (3, 6, 15, 30 or 90, plus 60). Tapping one
 * highlights it, reports the count to the host through DaySelectListener, and dismisses the sheet.
 * The host context must implement DaySelectListener, enforced in onAttach. An optional int "days"
 * argument preselects a count when the view is created, and that preselection also notifies the
 * listener at once.
 */
package in.dortalin.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.dortalin.R;

public class SubScribeRechargeDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * One tappable label per count, each handled in onClick by its view id.
     */
    private TextView sp_3deliveries_tv,sp_6deliveries_tv,sp_15deliveries_tv,sp_30deliveries_tv,sp_60deliveries_tv,
            sp_90deliveries_tv;
    private DaySelectListener mListener;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.recharge_dialog,container,false);
        sp_3deliveries_tv=view.findViewById(R.id.sp_3deliveries_tv);
        sp_3deliveries_tv.setOnClickListener(this);
        sp_6deliveries_tv=view.findViewById(R.id.sp_6deliveries_tv);
        sp_6deliveries_tv.setOnClickListener(this);
        sp_15deliveries_tv=view.findViewById(R.id.sp_15deliveries_tv);
        sp_15deliveries_tv.setOnClickListener(this);
        sp_30deliveries_tv=view.findViewById(R.id.sp_30deliveries_tv);
        sp_30deliveries_tv.setOnClickListener(this);
        sp_60deliveries_tv=view.findViewById(R.id.sp_60deliveries_tv);
        sp_60deliveries_tv.setOnClickListener(this);
        sp_90deliveries_tv=view.findViewById(R.id.sp_90deliveries_tv);
        sp_90deliveries_tv.setOnClickListener(this);
        view.findViewById(R.id.sp_recharge_close_iv).setOnClickListener(this);
        // Bundle.getInt yields 0 when "days" is absent, so no label is highlighted, yet the
        // listener is still told 0.
        Bundle bundle=getArguments();
        if(bundle!=null){
            setDeliveryDay(bundle.getInt("days"));
        }
        return view;
    }
    /**
     * All six backgrounds are cleared first so that at most one label stays highlighted. A number
     * outside the six cases leaves none highlighted but is still passed to the listener.
     */
    private void setDeliveryDay(int dayNo){

        sp_3deliveries_tv.setBackgroundResource(0);
        sp_6deliveries_tv.setBackgroundResource(0);
        sp_15deliveries_tv.setBackgroundResource(0);
        sp_30deliveries_tv.setBackgroundResource(0);
        sp_60deliveries_tv.setBackgroundResource(0);
        sp_90deliveries_tv.setBackgroundResource(0);
        switch (dayNo){
            case 3:
                sp_3deliveries_tv.setBackgroundResource(R.drawable.txt_bg);
                break;
            case 6:
                sp_6deliveries_tv.setBackgroundResource(R.drawable.txt_bg);
                break;
            case 15:
                sp_15deliveries_tv.setBackgroundResource(R.drawable.txt_bg);
                break;
            case 30:
                sp_30deliveries_tv.setBackgroundResource(R.drawable.txt_bg);
                break;
            case 60:
                sp_60deliveries_tv.setBackgroundResource(R.drawable.txt_bg);
                break;
            case 90:
                sp_90deliveries_tv.setBackgroundResource(R.drawable.txt_bg);
                break;
        }
        // Runs after every highlight, including the prefill from arguments, so the host hears
        // about the preselected value too.
        mListener.onDaySelect(dayNo);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            // The choice is highlighted and reported before the sheet closes.
            case R.id.sp_3deliveries_tv:
                setDeliveryDay(3);
                dismiss();
                break;
            case R.id.sp_6deliveries_tv:
                setDeliveryDay(6);
                dismiss();
                break;
            case R.id.sp_15deliveries_tv:
                setDeliveryDay(15);
                dismiss();
                break;
            case R.id.sp_30deliveries_tv:
                setDeliveryDay(30);
                dismiss();
                break;
            case R.id.sp_60deliveries_tv:
                setDeliveryDay(60);
                dismiss();
                break;
            case R.id.sp_90deliveries_tv:
                setDeliveryDay(90);
                dismiss();
                break;
            // Closing this way does not call the listener.
            case R.id.sp_recharge_close_iv:
                dismiss();
                break;

        }
    }
    public interface DaySelectListener {
        void onDaySelect(int days);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement DaySelectListener fails here on attach, rethrown with
            // the context's description.
            mListener = (DaySelectListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + "Must be implemented");
        }

    }
}
