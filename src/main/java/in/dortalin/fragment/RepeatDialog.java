/*
 * Bottom-sheet dialog for picking which weekdays something repeats on, using seven day checkboxes
 * and three preset buttons. Every checkbox change calls checkSelectedValue, which rebuilds the day
 * list and repeatDays and switches the apply button's background between inactive and default. The
 * presets only set checkboxes, so they reach the same recomputation through the change listener.
 * The host context must implement RepeatSelectListener, enforced in onAttach, and Apply reports
 * repeatDays to it only when at least one day is checked.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import in.dortalin.R;

import java.util.ArrayList;
import java.util.Arrays;

public class RepeatDialog extends BottomSheetDialogFragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    /**
     * Host activity, captured in onAttach, which receives the final comma-separated day string.
     */
    private RepeatSelectListener mListener;
    private Button repeat_apply_btn;
    private CheckBox monday_cb,tuesdays_cb,wednesday_cb,thursday_cb,friday_cb,saturday_cb,sunday_cb;
    /**
     * Checked day codes joined with ", ", e.g. "MON, WED", derived from days in
     * checkSelectedValue.
     */
    private String repeatDays;
    /**
     * Rebuilt from scratch on every checkbox change, and stays null until the first change.
     */
    private ArrayList<String> days;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.repeat_dialog,container,false);
        view.findViewById(R.id.sp_everyday_btn).setOnClickListener(this);
        view.findViewById(R.id.sp_weekdays_btn).setOnClickListener(this);
        view.findViewById(R.id.sp_weekend_btn).setOnClickListener(this);
        view.findViewById(R.id.sp_repeat_close_iv).setOnClickListener(this);
        repeat_apply_btn=view.findViewById(R.id.sp_repeat_apply_btn);
        repeat_apply_btn.setOnClickListener(this);

        monday_cb=view.findViewById(R.id.sp_monday_cb);
        monday_cb.setOnCheckedChangeListener(this);
        tuesdays_cb=view.findViewById(R.id.sp_tuesdays_cb);
        tuesdays_cb.setOnCheckedChangeListener(this);
        wednesday_cb=view.findViewById(R.id.sp_wednesday_cb);
        wednesday_cb.setOnCheckedChangeListener(this);
        thursday_cb=view.findViewById(R.id.sp_thursday_cb);
        thursday_cb.setOnCheckedChangeListener(this);
        friday_cb=view.findViewById(R.id.sp_friday_cb);
        friday_cb.setOnCheckedChangeListener(this);
        saturday_cb=view.findViewById(R.id.sp_saturday_cb);
        saturday_cb.setOnCheckedChangeListener(this);
        sunday_cb=view.findViewById(R.id.sp_sunday_cb);
        sunday_cb.setOnCheckedChangeListener(this);

        // Listeners are attached before this prefill runs, so each box it checks fires
        // onCheckedChanged and fills days and repeatDays.
        Bundle bundle=getArguments();
        if(bundle!=null){
            setSelectedValue(bundle.getString("days"));
        }
        return view;
    }
    /**
     * Matches day codes by substring, so order and separators in value do not matter. It only
     * checks boxes and never unchecks them, and value must be non-null.
     */
    private void setSelectedValue(String value){
        if(value.contains("MON")){
            monday_cb.setChecked(true);
        }
        if(value.contains("TUE")){
            tuesdays_cb.setChecked(true);
        }
        if(value.contains("WED")){
            wednesday_cb.setChecked(true);
        }
        if(value.contains("THU")){
            thursday_cb.setChecked(true);
        }
        if(value.contains("FRI")){
            friday_cb.setChecked(true);
        }
        if(value.contains("SAT")){
            saturday_cb.setChecked(true);
        }
        if(value.contains("SUN")){
            sunday_cb.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sp_everyday_btn:
                setRepeat("everday");
                break;
            case R.id.sp_weekdays_btn:
                setRepeat("weekdays");
                break;
            case R.id.sp_weekend_btn:
                setRepeat("weekend");
                break;
            case R.id.sp_repeat_close_iv:
                dismiss();
                break;
            // Recomputing first guards the case where no checkbox ever changed, in which days
            // would still be null.
            case R.id.sp_repeat_apply_btn:
                checkSelectedValue();
                // With nothing selected the dialog stays open and the listener is not called.
                if(days.size()>0){
                    mListener.onRepeatSelect(repeatDays);
                    dismiss();
                }

                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        checkSelectedValue();
    }
    /**
     * weekType must equal one of the strings passed from onClick; any other value leaves every
     * checkbox as it was.
     */
    private void setRepeat(String weekType){
        switch (weekType){
            case "everday":
                monday_cb.setChecked(true);
                tuesdays_cb.setChecked(true);
                wednesday_cb.setChecked(true);
                thursday_cb.setChecked(true);
                friday_cb.setChecked(true);
                saturday_cb.setChecked(true);
                sunday_cb.setChecked(true);
                break;
            case "weekdays":
                monday_cb.setChecked(true);
                tuesdays_cb.setChecked(true);
                wednesday_cb.setChecked(true);
                thursday_cb.setChecked(true);
                friday_cb.setChecked(true);
                saturday_cb.setChecked(false);
                sunday_cb.setChecked(false);
                break;
            case "weekend":
                monday_cb.setChecked(false);
                tuesdays_cb.setChecked(false);
                wednesday_cb.setChecked(false);
                thursday_cb.setChecked(false);
                friday_cb.setChecked(false);
                saturday_cb.setChecked(true);
                sunday_cb.setChecked(true);
                break;
        }
    }
    /**
     * Days are always collected in Monday-to-Sunday order, whatever order the boxes were ticked
     * in.
     */
    private void checkSelectedValue(){
        days=new ArrayList<>();
        if(monday_cb.isChecked()){
            days.add("MON");
        }
        if(tuesdays_cb.isChecked()){
            days.add("TUE");
        }
        if(wednesday_cb.isChecked()){
            days.add("WED");
        }
        if(thursday_cb.isChecked()){
            days.add("THU");
        }
        if(friday_cb.isChecked()){
            days.add("FRI");
        }
        if(saturday_cb.isChecked()){
            days.add("SAT");
        }
        if(sunday_cb.isChecked()){
            days.add("SUN");
        }
        if(days.size()==0){
            repeat_apply_btn.setBackgroundResource(R.drawable.inactive_option);
        }
        else{
            repeat_apply_btn.setBackgroundResource(R.drawable.button_default);
        }
        // Arrays.toString gives e.g. "[TUE, SAT]"; stripping the brackets leaves "TUE, SAT", and
        // an empty list ends as "".
        repeatDays= Arrays.toString(days.toArray());
        repeatDays=repeatDays.replace("[","");
        repeatDays=repeatDays.replace("]","");

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time, with a message naming
        // the context.
        try {
            mListener = (RepeatSelectListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + "Must be implemented");
        }

    }

    public interface RepeatSelectListener {
        void onRepeatSelect(String days);
    }
}
