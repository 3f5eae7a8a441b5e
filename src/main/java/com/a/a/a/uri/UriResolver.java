/*
 * Resolves a URI reference against a base URI by slicing strings, and returns the result as a
 * string, or as an android Uri through resolveUri. splitUri finds where the scheme colon, path,
 * query and fragment sit in each string. resolve picks a case from the reference's boundaries,
 * copies the needed prefix of the base and appends the reference. removeDotSegments then collapses
 * "." and ".." inside the new path in place. A null base or reference is treated as an empty
 * string.
 */
package com.a.a.a.uri;

import android.net.Uri;
import android.text.TextUtils;

public final class UriResolver {
    
    public static Uri resolveUri(String base, String ref) {
        String resolved = resolve(base, ref);
        return Uri.parse(resolved);
    }

    // Removes "." and ".." segments from the path between start and end
    private static String removeDotSegments(StringBuilder path, int start, int end) {
        // The builder is edited in place, and callers read the builder rather than the returned
        // text. An empty range leaves it unchanged.
        if (start >= end) {
            return path.toString();
        }
        // A leading slash is stepped over so that it is never deleted, which keeps the path
        // rooted.
        if (path.charAt(start) == '/') {
            start++;
        }
        int segmentStart = start;
        int i = start;
        while (i <= end) {
            int nextSegmentStart;
            if (i == end) {
                nextSegmentStart = i;
            } else if (path.charAt(i) == '/') {
                nextSegmentStart = i + 1;
            } else {
                i++;
                continue;
            }
            // Here i is on the slash or the end after a segment, so a one- or two-character
            // segment starting with '.' is "." or "..".
            if (i == segmentStart + 1 && path.charAt(segmentStart) == '.') {
                // "." segment: drop it and rescan from the same position
                path.delete(segmentStart, nextSegmentStart);
                end -= nextSegmentStart - segmentStart;
                i = segmentStart;
            } else if (i == segmentStart + 2 && path.charAt(segmentStart) == '.' && path.charAt(segmentStart + 1) == '.') {
                // ".." segment: drop it together with the preceding segment
                int previousSegmentStart = path.lastIndexOf("/", segmentStart - 2) + 1;
                int removeFrom = previousSegmentStart > start ? previousSegmentStart : start;
                path.delete(removeFrom, nextSegmentStart);
                end -= nextSegmentStart - removeFrom;
                segmentStart = previousSegmentStart;
                i = previousSegmentStart;
            } else {
                i++;
                segmentStart = i;
            }
        }
        return path.toString();
    }

    // Returns {scheme colon index, path start, query start, fragment start}
    private static int[] splitUri(String uri) {
        int[] indices = new int[4];
        if (TextUtils.isEmpty(uri)) {
            indices[0] = -1;
        } else {
            boolean slash;
            int pathStart;
            int len = uri.length();
            // 35, 63, 47 and 58 are the char codes of '#', '?', '/' and ':'. Each missing mark
            // falls back to the later boundary.
            int end = uri.indexOf(35);
            if (end == -1) {
                end = len;
            }
            int q = uri.indexOf(63);
            if (q == -1 || q > end) {
                q = end;
            }
            int f = uri.indexOf(47);
            if (f == -1 || f > q) {
                f = q;
            }
            int c = uri.indexOf(58);
            // A colon after the first slash or query is part of the path, so c becomes -1 and a
            // path with no scheme starts at 0.
            if (c > f) {
                c = -1;
            }
            // A "//" right after the colon, or at the start when there is no scheme, opens an
            // authority, so the path starts at the next slash after it.
            if (c + 2 < q && uri.charAt(c + 1) == '/' && uri.charAt(c + 2) == '/') {
                slash = true;
            } else {
                slash = false;
            }
            if (slash) {
                pathStart = uri.indexOf(47, c + 3);
                if (pathStart == -1 || pathStart > q) {
                    pathStart = q;
                }
            } else {
                pathStart = c + 1;
            }
            indices[0] = c;
            indices[1] = pathStart;
            indices[2] = q;
            indices[3] = end;
        }
        return indices;
    }

    public static String resolve(String baseUri, String uriReference) {
        StringBuilder target = new StringBuilder();
        if (baseUri == null) {
            baseUri = "";
        }
        if (uriReference == null) {
            uriReference = "";
        }
        int[] details = splitUri(uriReference);
        // A reference with a scheme is taken whole, and only its own path is cleaned.
        if (details[0] != -1) {
            target.append(uriReference);
            removeDotSegments(target, details[1], details[2]);
        } else {
            int[] baseDetails = splitUri(baseUri);
            if (details[3] == 0) {
                target.append(baseUri, 0, baseDetails[3]).append(uriReference);
            } else if (details[2] == 0) {
                target.append(baseUri, 0, baseDetails[2]).append(uriReference);
            } else {
                // Without a scheme, a nonzero path start arises only from a leading "//". The base
                // scheme and colon are kept, so the offsets shift by c+1.
                if (details[1] != 0) {
                    int c = baseDetails[0];
                    target.append(baseUri, 0, c + 1).append(uriReference);
                    removeDotSegments(target, c + 1 + details[1], c + 1 + details[2]);
                } else if (details[1] == details[2] || uriReference.charAt(details[1]) != '/') {
                    int c = baseDetails[1];
                    int start;
                    if (baseDetails[0] + 2 >= baseDetails[1] || baseDetails[1] != baseDetails[2]) {
                        start = baseUri.lastIndexOf(47, baseDetails[2] - 1);
                        if (start == -1) {
                            start = baseDetails[1];
                        } else {
                            start++;
                        }
                        target.append(baseUri, 0, start).append(uriReference);
                        removeDotSegments(target, baseDetails[1] + 0, start + details[2]);
                    } else {
                        target.append(baseUri, 0, baseDetails[1]).append('/').append(uriReference);
                        removeDotSegments(target, baseDetails[1], c + details[2] + 1);
                    }
                } else {
                    // A reference path starting with '/' replaces the whole base path.
                    target.append(baseUri, 0, baseDetails[1]).append(uriReference);
                    removeDotSegments(target, baseDetails[1], baseDetails[1] + details[2]);
                }
            }
        }
        return target.toString();
    }
}
