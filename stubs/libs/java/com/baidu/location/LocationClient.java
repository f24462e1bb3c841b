// Stand-in for Baidu location SDK's LocationClient: reports the device's last known platform fix to its listeners on start/requestLocation.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Each call reports the platform's newest last-known fix once and scanSpan is never read, so a
     * started client sends nothing more until this is called again; the Baidu client instead
     * repeats fixes at the scan span when it is 1000 ms or more.
     */
    public int requestLocation() {
        if (!started) return 1;
        final Location fix = lastKnown();
        // With no last-known fix from any provider no listener is called at all, whereas the Baidu
        // client still calls back with a BDLocation whose location type marks the failure.
        if (fix == null) return 0;
        if (option.needAddress && Geocoder.isPresent()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deliver(fix, geocode(fix));
                }
            }, "location-geocode").start();
        } else {
            deliver(fix, null);
        }
        return 0;
    }

    private Location lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) continue;
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for, or no such, provider
            }
        }
        return best;
    }

    private Address geocode(Location fix) {
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    private void deliver(Location fix, Address address) {
        final BDLocation location = new BDLocation();
        double[] p = convert(fix.getLatitude(), fix.getLongitude(), option.coorType);
        location.setLatitude(p[0]);
        location.setLongitude(p[1]);
        if (address != null) {
            location.province = address.getAdminArea();
            location.city = address.getLocality();
            location.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
            }
        });
    }

    /** WGS-84 to the requested type: "gcj02", "bd09ll" (via gcj02); anything else stays WGS-84. */
    private static double[] convert(double lat, double lng, String coorType) {
        if (!"gcj02".equalsIgnoreCase(coorType) && !"bd09ll".equalsIgnoreCase(coorType)) return new double[]{lat, lng};
        if (lng >= 72.004 && lng <= 137.8347 && lat >= 0.8293 && lat <= 55.8271) {
            double a = 6378245.0, ee = 0.00669342162296594323;
            double x = lng - 105.0, y = lat - 35.0;
            double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                    + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                    + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                    + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
            double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                    + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                    + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                    + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
            double rad = lat / 180.0 * Math.PI, magic = 1 - ee * Math.sin(rad) * Math.sin(rad), sq = Math.sqrt(magic);
            lat += (dLat * 180.0) / ((a * (1 - ee)) / (magic * sq) * Math.PI);
            lng += (dLng * 180.0) / (a / sq * Math.cos(rad) * Math.PI);
        }
        if ("gcj02".equalsIgnoreCase(coorType)) return new double[]{lat, lng};
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
