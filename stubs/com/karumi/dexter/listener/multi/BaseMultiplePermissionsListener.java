// Stand-in for Dexter's BaseMultiplePermissionsListener: callers override onPermissionsChecked and call super.
package com.karumi.dexter.listener.multi;

import com.karumi.dexter.MultiplePermissionsReport;

public class BaseMultiplePermissionsListener {

    public void onPermissionsChecked(MultiplePermissionsReport report) {
    }
}
