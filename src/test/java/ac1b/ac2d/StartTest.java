/*
 * Checks the launcher ac1d with the location and storage permissions both denied. It shows two
 * menu rows, and each tap on the utilities row asks for one missing permission, location first,
 * until a third tap opens menu1; the deliveries row opens menu2. grantRequested answers each
 * request as the system would, so the next tap sees the permission granted.
 */
package ac1b.ac2d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Start: the launcher's rows, its permission requests and the location service. */
public class StartTest extends AppTest {

    /** Grants the one permission the launcher asked for, as the user would, and names it. */
    String grantRequested(ac1d a) {
        // Robolectric records a permission request as a started activity with this action, and
        // taking it from the queue here leaves the queue ready for the next request.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", i.getAction());
        String[] names = i.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // The permission is granted on the application shadow before the result is delivered, so a
        // check made while handling the result already sees it granted.
        shadowOf(app).grantPermissions(names);
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_GRANTED}));
        // The request must name exactly one permission: the results array has a single entry and
        // only names[0] is returned.
        return names[0];
    }

    @Test
    public void launcherAsksForPermissionsThenOpensTheMenus() {
        // With both permissions denied, the launcher has to ask for each one before menu1 can
        // open.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ac1d a = launch();
        assertNotNull(service);
        assertEquals("Swift Parcel Utilities\nSwift Parcel Live Deliveries\n", rows(a));
        tap(a, "Swift Parcel Utilities");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, grantRequested(a));
        assertEquals("Permission accepted (loc)", ShadowToast.getTextOfLatestToast());
        tap(a, "Swift Parcel Utilities");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, grantRequested(a));
        tap(a, "Swift Parcel Utilities");
        next(menu1.class);
        tap(a, "Swift Parcel Live Deliveries");
        next(menu2.class);
    }
}
