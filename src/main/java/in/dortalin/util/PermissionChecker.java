package in.dortalin.util;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * Asks for runtime permissions through Dexter. onAccepted comes when all are granted. After a
 * denial the rationale is shown in a Snackbar on view, and onDecline comes only when the user taps
 * its action, so a caller that asks again from onDecline never loops on its own.
 */
public class PermissionChecker {

    private Context context;
    private Activity activity;
    private View view;

    public PermissionChecker(Context context, Activity activity, View view) {
        this.context = context;
        this.activity = activity;
        this.view = view;
    }

    public void check(String[] permissions, String rationale, OnPermissionResponse response) {
        if (Constant.hasPermissions(context, permissions)) {
            response.onAccepted();
            return;
        }
        Dexter.withActivity(activity).withPermissions(permissions).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    response.onAccepted();
                } else {
                    Snackbar.make(view, rationale, Snackbar.LENGTH_INDEFINITE)
                            .setAction("OK", v -> response.onDecline()).show();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).check();
    }

    public interface OnPermissionResponse {
        void onAccepted();

        void onDecline();
    }
}
