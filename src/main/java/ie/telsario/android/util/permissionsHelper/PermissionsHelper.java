/*
 * Checks and requests the location and external-storage runtime permissions, and handles the
 * result of the storage request. Each request carries its own callback code so the two results can
 * be told apart. getExternalPermissionResultForTag takes a storage result, finds the fragment by
 * tag, and either notifies that fragment on a grant or shows a pop-up on anything else.
 */
package ie.telsario.android.util.permissionsHelper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.util.AndroidUtils;

public abstract class PermissionsHelper {

    public static final int LOCATION_PERMISSION_CALLBACK_CODE = 111;
    public static final int READ_EXTERNAL_STORAGE_PERMISSION_CALLBACK_CODE = 222;

    public static boolean hasLocationPermission( final Context context ) {
        final int fineLocationPermission = ActivityCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION );
        final int coarseLocationPermission = ActivityCompat.checkSelfPermission( context, Manifest.permission.ACCESS_COARSE_LOCATION );

        // Either fine or coarse access counts as having location permission, although
        // requestLocationPermission asks only for fine.
        return fineLocationPermission == PackageManager.PERMISSION_GRANTED || coarseLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestLocationPermission( final AppCompatActivity activity )  {
        ActivityCompat.requestPermissions( activity, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, LOCATION_PERMISSION_CALLBACK_CODE );
    }

    public static boolean hasReadExternalStoragePermission( final Context context )  {
        return ActivityCompat.checkSelfPermission( context, Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestReadExternalStoragePermission( final FragmentActivity fragmentActivity )    {
        ActivityCompat.requestPermissions( fragmentActivity, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, READ_EXTERNAL_STORAGE_PERMISSION_CALLBACK_CODE );
    }

    public static void getExternalPermissionResultForTag( final String fragmentTag, final FragmentManager fragmentManager, final FragmentActivity fragmentActivity,
                                                          final String[] permissions, final int[] grantResults )
    {
        // A null fragment manager, or no fragment under the tag, leaves the fragment null. A grant
        // then notifies nobody, while a denial still shows the pop-up.
        final BaseFragment fragment = fragmentManager != null ? (BaseFragment)fragmentManager.findFragmentByTag( fragmentTag ) : null;
        checkExternalStoragePermission( fragment, fragmentActivity, permissions, grantResults );
    }

    private static void checkExternalStoragePermission( final BaseFragment fragment, final FragmentActivity fragmentActivity, final String[] permissions,
                                                        final int[] grantResults )
    {
        // Only a result covering exactly one permission, external storage read, can count as a
        // grant; an empty result falls to the denial branch. For example, {READ_EXTERNAL_STORAGE}
        // with {PERMISSION_GRANTED} is a grant.
        final boolean permissionFound = permissions.length == 1 && grantResults.length == 1 && Manifest.permission.READ_EXTERNAL_STORAGE.equals( permissions[0] );
        final boolean permissionGranted = permissionFound && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        if( permissionGranted )
        {
            // A grant reaches the fragment only while it is visible; otherwise it is dropped and
            // no message is shown.
            if( fragment != null && fragment.isVisible() ) {
                fragment.onEvent( SystemEvent.PERMISSION_READ_EXTERNAL_STORAGE_GRANTED, null );
            }
        } else {
            final String errorMessage = "Unable to continue without permission, please enable access and try again";
            AndroidUtils.displayPopUpMessage( fragmentActivity, errorMessage, true );
        }
    }
}
