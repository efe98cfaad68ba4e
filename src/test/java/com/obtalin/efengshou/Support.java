package com.obtalin.efengshou;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.obtalin.efengshou.common.Configuration;
import com.obtalin.efengshou.common.LocalData;
import com.obtalin.efengshou.core.request.Global;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stub.StubServer;

/** Starts the stub and points the app at it through its own settings. */
public class Support {

    /**
     * The stub at the given version, its address saved as SetingActivity saves it and
     * BASIC_URL set; the built-in address is back in force until Configuration.init runs.
     */
    public static StubServer stub(String version) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer stub = new StubServer(version);
        LocalData.saveIp(RuntimeEnvironment.getApplication(), stub.wapUrl());
        Configuration.BASIC_URL = stub.appUrl();
        Configuration.DEFAULT_BASEURL = Configuration.DEFAULT_BASIC_URL;
        Global.ACCESSTOKEN = "";
        Global.instance().setTitleResponse(null);
        Global.instance().setUpdateversionResponse(null);
        Global.instance().setDialog(null);
        return stub;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** Requests served by {@link #serve}. */
    public static final AtomicInteger served = new AtomicInteger();

    /** A server on 127.0.0.1 that answers every path with 200 and the body; the base URL. */
    public static String serve(final byte[] body) throws Exception {
        served.set(0);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            served.incrementAndGet();
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
