/*
 * Checks UriResolver.resolve against the RFC 3986 section 5.4 examples, each given as a reference
 * and its expected result. It also checks that resolveUri parses the result and treats a null base
 * or a null reference as empty.
 */
package com.a.a.a.uri;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J21: RFC 3986 section 5.4 reference resolution against the base "http://a/b/c/d;p?q". */
@RunWith(RobolectricTestRunner.class)
public class UriResolverTest {

    private static final String BASE = "http://a/b/c/d;p?q";

    private static void assertResolves(String[][] cases) {
        for (String[] c : cases) {
            // c[0] is the reference and also the failure message, so a failing row names its
            // input.
            assertEquals(c[0], c[1], UriResolver.resolve(BASE, c[0]));
        }
    }

    @Test
    public void resolvesNormalExamples() {
        // Trace for ../g: the base path /b/c/d;p loses its last segment, merging gives /b/c/../g,
        // and removing the dot segment leaves /b/g.
        assertResolves(new String[][] {
                {"g:h", "g:h"}, {"g", "http://a/b/c/g"}, {"./g", "http://a/b/c/g"},
                {"g/", "http://a/b/c/g/"}, {"/g", "http://a/g"}, {"//g", "http://g"},
                {"?y", "http://a/b/c/d;p?y"}, {"g?y", "http://a/b/c/g?y"},
                {"#s", "http://a/b/c/d;p?q#s"}, {"g#s", "http://a/b/c/g#s"},
                {"g?y#s", "http://a/b/c/g?y#s"}, {";x", "http://a/b/c/;x"},
                {"g;x", "http://a/b/c/g;x"}, {"g;x?y#s", "http://a/b/c/g;x?y#s"},
                {"", "http://a/b/c/d;p?q"}, {".", "http://a/b/c/"}, {"./", "http://a/b/c/"},
                {"..", "http://a/b/"}, {"../", "http://a/b/"}, {"../g", "http://a/b/g"},
                {"../..", "http://a/"}, {"../../", "http://a/"}, {"../../g", "http://a/g"}});
    }

    @Test
    public void resolvesAbnormalExamples() {
        // Surplus .. segments stop at the root. Dot segments are removed only from the path, never
        // from the query or fragment. http:g stays an absolute URI even though its scheme matches
        // the base's.
        assertResolves(new String[][] {
                {"../../../g", "http://a/g"}, {"../../../../g", "http://a/g"},
                {"/./g", "http://a/g"}, {"/../g", "http://a/g"}, {"g.", "http://a/b/c/g."},
                {".g", "http://a/b/c/.g"}, {"g..", "http://a/b/c/g.."}, {"..g", "http://a/b/c/..g"},
                {"./../g", "http://a/b/g"}, {"./g/.", "http://a/b/c/g/"},
                {"g/./h", "http://a/b/c/g/h"}, {"g/../h", "http://a/b/c/h"},
                {"g;x=1/./y", "http://a/b/c/g;x=1/y"}, {"g;x=1/../y", "http://a/b/c/y"},
                {"g?y/./x", "http://a/b/c/g?y/./x"}, {"g?y/../x", "http://a/b/c/g?y/../x"},
                {"g#s/./x", "http://a/b/c/g#s/./x"}, {"g#s/../x", "http://a/b/c/g#s/../x"},
                {"http:g", "http:g"}});
    }

    @Test
    public void resolveUriParsesTheResultAndTakesNullAsEmpty() {
        Uri uri = UriResolver.resolveUri(BASE, "../g?y#s");
        assertEquals("a", uri.getHost());
        assertEquals("/b/g", uri.getPath());
        assertEquals("y", uri.getQuery());
        assertEquals("s", uri.getFragment());
        // A null base leaves the relative reference as it is, and a null reference yields the base
        // unchanged.
        assertEquals("g/h", UriResolver.resolveUri(null, "g/h").toString());
        assertEquals(BASE, UriResolver.resolveUri(BASE, null).toString());
    }
}
