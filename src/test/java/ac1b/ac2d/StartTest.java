package ac1b.ac2d;

import static org.junit.Assert.*;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsMenusAndAsksForPermissions() {
        ac1d a = Robolectric.buildActivity(ac1d.class).setup().get();
        ListView lv = a.getListView();
        assertEquals("Swift Parcel Utilities", lv.getAdapter().getItem(0));
        assertEquals("Swift Parcel Live Deliveries", lv.getAdapter().getItem(1));
        ShadowActivity sa = Shadows.shadowOf(a);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent req = sa.getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", req.getAction());
        Shadows.shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertEquals(menu1.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
    }
}
