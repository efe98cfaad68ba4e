/*
 * Checks HttpConnection.requesturl against the stub: a repeated cached GET sends no new request,
 * an uncached GET fetches again and replaces the cached answer, removeDataCache empties the cache,
 * and a status other than 200 gives null.
 */
package com.obtalin.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.obtalin.efengshou.Support;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/** The GET and its cache. Each codeGet answer holds a new code, so a repeat shows a hit. */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {
    private StubServer stub;
    private final HttpConnection http = new HttpConnection();

    @Before
    public void setUp() throws Exception {
        stub = Support.stub("1.0.0");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void cacheHitsRefreshesAndEmpties() {
        String page1 = stub.wapUrl() + "webService.do?method=codeGet&currentPage=1&phone=13800138000";
        String page2 = stub.wapUrl() + "webService.do?method=codeGet&currentPage=2&phone=13800138000";
        // Two cached reads of page1 give the same text, and the stub records only one request.
        String first = http.requesturl(page1, true);
        assertEquals(first, http.requesturl(page1, true));
        assertEquals(1, stub.requests.size());
        String second = http.requesturl(page2, true);

        // The uncached read gets a new code, and the next cached read of page1 returns that code;
        // a cached read of page2 no longer returns its earlier answer either.
        String fresh = http.requesturl(page1, false);
        assertNotEquals(first, fresh);
        assertEquals(fresh, http.requesturl(page1, true));
        assertNotEquals(second, http.requesturl(page2, true));

        // Once the cache is emptied, a cached read has to fetch again and gets a new code.
        http.removeDataCache();
        assertNotEquals(fresh, http.requesturl(page1, true));
    }

    @Test
    public void statusOtherThan200GivesNull() {
        assertNull(http.requesturl(stub.wapUrl() + "missing.htm", true));
    }
}
