package com.TelneMex.ikilhoyasengmeletupisasi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part that Robolectric leaves out: runs the services the app starts (one instance
 * of each class, as the system does), hands over the cache service's binder, gives a connected
 * network and a media player that accepts the files it is asked to play. It also serves tracks
 * over loopback.
 */
final class Host {
    final Application app = RuntimeEnvironment.getApplication();
    final AudioCacheService cacheService;
    /** Every intent the host ran, in order */
    final List<Intent> ran = new ArrayList<>();
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    private int startId;
    private HttpServer server;

    Host() {
        // A fresh process: Robolectric keeps statics from one test to the next.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AudioCacheService.class, "caches", null);
        setConnected(true);
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        services.put(AudioCacheService.class, controller);
        cacheService = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), cacheService.onBind(null));
    }

    void setConnected(boolean connected) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> serviceClass) {
        return ((ServiceController<T>) services.get(serviceClass)).get();
    }

    int count(Class<?> serviceClass) {
        return (int) ran.stream().filter(i -> i.getComponent().getClassName().equals(serviceClass.getName())).count();
    }

    /** Runs each service started since the last call with the intent it was started with */
    @SuppressWarnings("unchecked")
    void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Robolectric records a bind as a start too; the binder handed over serves the bind.
            if (classOf(intent) == AudioCacheService.class && intent.getAction() == null)
                continue;
            ran.add(intent);
            String path = intent.getStringExtra(AudioService.EXTRA_PATH);
            if (path != null)
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
            ServiceController<?> controller = services.computeIfAbsent(classOf(intent),
                    c -> Robolectric.buildService((Class<? extends Service>) c).create());
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs started services and the main looper until the condition holds, for 10 s at most */
    void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Serves the body under the path with the content type, or 404 for a null body */
    String serve(String path, String type, byte[] body) throws IOException {
        return serve(path, type, body, null);
    }

    /** As serve, but holds the body's rest after its first 8 KiB until the gate opens */
    String serve(String path, String type, byte[] body, CountDownLatch gate) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                int first = (gate == null) ? body.length : 8192;
                out.write(body, 0, first);
                out.flush();
                if (gate != null)
                    gate.await();
                out.write(body, first, body.length - first);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Collects the local broadcasts of the actions into the list */
    void collect(List<Intent> broadcasts, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
            filter.addAction(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /** The list a player screen shows */
    static RecyclerView list(Activity screen) {
        return (RecyclerView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The titles of the rows the screen shows */
    static List<String> rows(Activity screen) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = list(screen);
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i)).getText().toString());
        return titles;
    }

    void stop() {
        if (server != null)
            server.stop(0);
    }
}
