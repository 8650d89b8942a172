/*
 * Helpers for runtime external storage permissions. checkAndRequestPermissions gathers read and
 * write permissions that are not granted and asks for all of them in one system request coded
 * REQUEST_PERMISSION_MULTIPLE. The user's answer arrives later in the calling activity's
 * onRequestPermissionsResult. checkExternalStoragePermission only checks write access and never
 * asks.
 */
package com.sv.sms0302;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SvSMSAppPermissionUtils
{
    public static final int REQUEST_PERMISSION_MULTIPLE = 0;
    public static final int REQUEST_PERMISSION_READ_STOARGE = 1;
    public static final int REQUEST_WRITE_EXTERNAL = 3;

    /**
     * Asks for application permissions
     * @param context   The activity calling the function
     * @return check if all permissions are already granted
     */
    public static boolean checkAndRequestPermissions(Activity context)
    {
        System.out.println("PermissionsUtils checkAndRequestPermissions()");
        int permissionReadStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWriteStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionReadStorage != PackageManager.PERMISSION_GRANTED)
        {
            // Rationale is true after the user has denied once without choosing not to be asked
            // again, so the toast appears only on repeat requests; write access gets no toast.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                Toast.makeText(context, "Read Storage is required for this app to run", Toast.LENGTH_SHORT).show();
            }
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty())
        {
            // A false return means the request is pending, not denied; true only when both
            // permissions were already granted.
            ActivityCompat.requestPermissions(context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_PERMISSION_MULTIPLE);
            return false;
        }
        else
            return true;
    }
    
    /**
     * Pure check: true only if write access is granted, with no request shown.
     */
    public static boolean checkExternalStoragePermission(Activity context) 
	{
		int permissionWriteStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionWriteStorage == PackageManager.PERMISSION_GRANTED)
			return true;
		else
			return false;
	}
}
