/*
 * Holds back the launch of MainActivity on Android 9 and later until two special access grants
 * exist: drawing over other apps, then installing unknown apps. Each missing grant opens its
 * settings screen for a result, and onActivityResult runs the check again, so the user is sent
 * back until both are granted; on older versions MainActivity starts at once. A runtime permission
 * result with code 1 starts MainActivity when every permission is granted, and otherwise shows a
 * dialog that asks again.
 */
package com.nornetia.DEVINE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Requested together under code 1 from the dialog.
     */
    private final String[] PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
    };

    private Context m_context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this;
        checkAppPermision();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        checkAppPermision();
    }

    private void StartGameActivity(){
        System.out.println("StartGameActivity@@@ !");
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes this activity, so Back from the game does not return here.
        finish();
    }

    private void checkAppPermision () {
        Intent intent;
        int request_code;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            if( !Settings.canDrawOverlays(this) ){
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // onActivityResult does not read the request codes 100 and 200; it rechecks both
                // grants whichever screen returned.
                startActivityForResult(intent, request_code=100);
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !getPackageManager().canRequestPackageInstalls()) {
                intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, request_code = 200);
            }else{
                StartGameActivity();
            }
        }else{
            StartGameActivity();
        }
    }

    private void TipsNeedPermission( List<String> permissions ){
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("需要权限:"+permissions.toString())
                .setPositiveButton( "知道了", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Asks for the whole PERMISSIONS set again, not only the denied entries.
                        ActivityCompat.requestPermissions(PermissionActivity.this, PERMISSIONS, 1);
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        System.out.println("requestCode is " + requestCode + " @@@@");

        // Ignores other request codes and an empty result, which the platform returns when the
        // request is interrupted.
        if( 1 != requestCode || grantResults.length <= 0){
            return;
        }

        List<String> denyPermissions = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED ){
                denyPermissions.add(permissions[i]);
            }
        }

        // For example, if read is granted and write is denied, only the write permission is listed
        // in the dialog.
        if( denyPermissions.size() == 0 ){
            StartGameActivity();
        }else{
            TipsNeedPermission(denyPermissions);
        }
    }
}
