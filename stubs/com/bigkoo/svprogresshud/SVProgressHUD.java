/* Stand-in for SVProgressHUD (no registry here serves it): shows the status text as a toast. */
package com.bigkoo.svprogresshud;

import android.content.Context;
import android.widget.Toast;

public class SVProgressHUD {
    public enum SVProgressHUDMaskType { None, DiandianFilter }

    private final Context context;

    public SVProgressHUD(Context context) {
        this.context = context;
    }

    public void showSuccessWithStatus(String status, SVProgressHUDMaskType maskType) {
        Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
    }

    public void showInfoWithStatus(String status, SVProgressHUDMaskType maskType) {
        Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
    }
}
