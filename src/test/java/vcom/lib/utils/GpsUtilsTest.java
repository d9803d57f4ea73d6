/*
 * Drives GpsUtils through Robolectric's shadow LocationManager. GPS is enabled with a poor
 * last-known fix, and fixes are then pushed one at a time. The overridden onAchaLocal records the
 * chosen location and whether the time limit forced it, and it releases a latch. The tests check
 * two cases: a fix within the accuracy limit is taken at once, and when time runs out, the most
 * accurate fix seen so far is returned.
 */
package vcom.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GpsUtilsTest {

    private Location achado;
    private boolean forcado;
    /**
     * Counted down by onAchaLocal. The timeout test waits on it for up to five seconds.
     */
    private final CountDownLatch fim = new CountDownLatch(1);

    private GpsUtils gps() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A last-known fix with accuracy 500, worse than every fix pushed later, so it is never
        // the chosen one.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, local(0, 0, 500));
        return new GpsUtils(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean onAchaLocal(Location location, boolean porTempo) {
                achado = location;
                forcado = porTempo;
                fim.countDown();
                return false;
            }
        };
    }

    private static Location local(double lat, double lon, float precisao) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(precisao);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void recebe(GpsUtils gps, Location location) {
        // Advances the main looper a second before each fix, and then stamps the fix with the
        // current elapsed realtime so later fixes carry later times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps.getLocationManager()).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void melhorLocalDentroDaPrecisao() {
        GpsUtils gps = gps();
        // With a limit of 10, the fix with accuracy 50 is not reported. The fix with 8 is taken at
        // once and not marked as forced.
        gps.setAccuracy(10);
        assertTrue(gps.iniciaGps());
        recebe(gps, local(-23.5, -46.6, 50));
        assertEquals(null, achado);
        recebe(gps, local(-23.6, -46.7, 8));
        assertEquals(-23.6, achado.getLatitude(), 0.0001);
        assertFalse(forcado);
        gps.paraGps();
    }

    @Test
    public void distanciaDeUmPontoAteEleMesmoEZero() {
        // The distance from a point to itself must be exactly zero, so the delta is 0.
        assertEquals(0.0, GpsUtils.Distancia(-3.73, -38.52, -3.73, -38.52), 0.0);
    }

    @Test
    public void melhorLocalQuandoOTempoAcaba() throws Exception {
        GpsUtils gps = gps();
        // A limit of 1 is never met by 30 or 60. When the time limit of 300 expires, the callback
        // fires with forced set and the fix with accuracy 30, not the later fix with 60.
        gps.setAccuracy(1);
        gps.setMaxTimeExec(300);
        assertTrue(gps.iniciaGps());
        recebe(gps, local(-22.9, -43.2, 30));
        recebe(gps, local(-22.8, -43.1, 60));
        assertTrue(fim.await(5, TimeUnit.SECONDS));
        assertTrue(forcado);
        assertEquals(-22.9, achado.getLatitude(), 0.0001);
        assertEquals(30f, achado.getAccuracy(), 0.001f);
    }
}
