/*
 * Drives the location features under Robolectric against the stub backend: the gather service
 * turns simulated GPS fixes into uploaded track points, the location tab moves its marker, and the
 * track viewer draws or reports a track. Each test starts from a fresh install. setUp runs the IO
 * scheduler on the calling thread, and fix() idles the main looper around each simulated fix, so
 * an upload has either finished or never happened once fix() returns. Private screen fields
 * (marker, polylines, endMarkers) are read by reflection, which ties the tests to those member
 * names.
 */
package com.brivono.moji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.brivono.cms.net.ApiClient;
import com.brivono.cms.net.model.UploadLocationEntity;
import com.brivono.cms.utils.LocationProvider;
import com.brivono.cms.utils.UserSettingStore;
import com.brivono.moji.page.location.activity.OtherLocationActivity;
import com.brivono.moji.page.location.service.LocationGatherService;
import com.brivono.moji.page.main.activity.MainActivity;
import com.brivono.moji.utils.JumpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import backend.StubBackend;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * The shadow of this application records started services and activities and holds the granted
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Timestamp of the last fix. Each fix() adds 5000 ms before using it, so fix times strictly
     * increase: starting from T, the first fix carries T+5000 and the second T+10000.
     */
    private long fixTime = System.currentTimeMillis();

    @Before
    public void setUp() {
        Backend.freshInstall();
        // Uploads run on the caller's thread, so a fix that is not uploaded can be told apart.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Restores the default schedulers so the trampoline cannot leak into other test classes
        // run in the same JVM.
        RxJavaPlugins.reset();
    }

    private void fix(double lat, double lon) {
        // Moves main-looper time five seconds ahead before each fix, so fixes are spaced in
        // scheduler time as well as in their timestamps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(fixTime += 5000);
        // SystemClock is driven by Robolectric, so this marks the fix as taken now on the
        // simulated clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow LocationManager hands the fix to the listeners registered with it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs the callbacks that delivery posted. With the trampoline scheduler, any upload has
        // completed before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity binds the gather service for a logged-in user with the permission. */
    @Test
    public void fixesWhileBoundBecomeTrackPoints() {
        // Logging in and granting the permission both happen before setup, because the test
        // comment makes the service start depend on them.
        Backend.login("13800000025");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Picks the intent that MainActivity used for the gather service. get() fails the test if
        // no such service was started.
        Intent bound = shadowOf(app).getAllStartedServices().stream().filter(i ->
                LocationGatherService.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
        // Robolectric records a started service but does not run it, so the test builds the
        // service from that intent and binds it.
        ServiceController<LocationGatherService> service =
                Robolectric.buildService(LocationGatherService.class, bound).create().bind();
        fix(31.1, 121.1);
        fix(31.2, 121.2);
        // The stub server's point list for this user. The same list object is checked again after
        // unbind.
        List<StubBackend.Point> points = Backend.SERVER.findUserByPhone("13800000025").points;
        assertEquals(2, points.size());
        // Points are stored as strings, so 31.2 is compared as "31.2".
        assertEquals("31.2", points.get(1).lat);
        assertEquals("121.2", points.get(1).lon);
        // After unbind the third fix must add no point, so the size stays at 2.
        service.unbind();
        fix(31.3, 121.3);
        assertEquals(2, points.size());
    }

    /** Tab 2 (default) marks the saved position, follows a fix, opens the own track. */
    @Test
    public void locationTabMarksSavedPosition() throws Exception {
        // Saved before the activity is built, so the tab has this position when it creates its
        // marker.
        UserSettingStore.setLat("30.5");
        UserSettingStore.setLon("114.3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // "fragment2" is the default tab's tag.
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("fragment2");
        Marker marker = (Marker) field(tab, "marker");
        assertEquals(new LatLng(30.5, 114.3), marker.getPosition());
        fix(30.6, 114.4);
        // The field is read again in case the tab swapped the marker object when the fix arrived.
        assertEquals(new LatLng(30.6, 114.4), ((Marker) field(tab, "marker")).getPosition());
        main.findViewById(R.id.id_fragment_location_track).performClick();
        // The track button opens the viewer with isDrawTrack set to true, which is the own-track
        // mode.
        Intent track = shadowOf(app).getNextStartedActivity();
        assertEquals(OtherLocationActivity.class.getName(), track.getComponent().getClassName());
        assertTrue(track.getBooleanExtra("isDrawTrack", false));
    }

    /** The own track over a window without points shows the notice; with two, line and start. */
    @Test
    public void trackViewerDrawsTrackOrNotice() throws Exception {
        String userId = Backend.login("13800000009").getUserid();
        long trackId = Backend.SERVER.findUserByPhone("13800000009").gaodeTrackId;
        // The third argument true opens the own track, and the resulting intent is reused for both
        // viewers below.
        JumpUtils.INSTANCE.jumpOtherLocation(userId, trackId, true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        OtherLocationActivity viewer = Robolectric.buildActivity(OtherLocationActivity.class, intent).setup().get();
        // No point has been uploaded yet, so the query yields the loader_track_empty toast.
        viewer.findViewById(R.id.id_activity_other_location_query).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.loader_track_empty), ShadowToast.getTextOfLatestToast());

        // Both points are uploaded directly through the API as the logged-in user, in this order,
        // so the track runs from 31.1 to 31.2.
        ApiClient.INSTANCE.getUserApi().uploadLocation(new UploadLocationEntity("31.1", "121.1", "", "", "", "1")).blockingFirst();
        ApiClient.INSTANCE.getUserApi().uploadLocation(new UploadLocationEntity("31.2", "121.2", "", "", "", "1")).blockingFirst();
        // A new viewer is built from the same intent, so nothing carries over from the empty
        // query.
        viewer = Robolectric.buildActivity(OtherLocationActivity.class, intent).setup().get();
        viewer.findViewById(R.id.id_activity_other_location_query).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<?> lines = (List<?>) field(viewer, "polylines");
        // The first polyline holds the two points in upload order.
        assertEquals(Arrays.asList(new LatLng(31.1, 121.1), new LatLng(31.2, 121.2)), ((Polyline) lines.get(0)).getPoints());
        // The first end marker is the start point, which is the first uploaded fix.
        Marker start = (Marker) ((List<?>) field(viewer, "endMarkers")).get(0);
        assertEquals(new LatLng(31.1, 121.1), start.getPosition());
        // The info window that the map asks for on a marker tap is an empty view.
        Constructor<?> adapter = Class.forName(OtherLocationActivity.class.getName() + "$TrackInfoWindowAdapter")
                .getDeclaredConstructor();
        // The adapter is a nested class of the viewer and is not accessible from here. It is built
        // through its no-argument constructor.
        adapter.setAccessible(true);
        assertNotNull(((AMap.InfoWindowAdapter) adapter.newInstance()).getInfoWindow(start));
    }

    /** A search opens the viewer for that name, as someone else's track. */
    @Test
    public void searchOpensViewerForName() {
        // The search text travels as the "name" extra, and the viewer is opened in the other-user
        // mode.
        JumpUtils.INSTANCE.jumpSearchLocation("10077");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("10077", intent.getStringExtra("name"));
        OtherLocationActivity viewer = Robolectric.buildActivity(OtherLocationActivity.class, intent).setup().get();
        TextView title = viewer.findViewById(R.id.id_activity_other_location_title);
        assertEquals("TA的轨迹", title.getText().toString());
    }

    /**
     * getDeclaredField only looks at the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
