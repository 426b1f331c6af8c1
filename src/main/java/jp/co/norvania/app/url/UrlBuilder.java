/*
 * Builds request URLs by appending uid, hkey, rdid and optional from and barcode values as query
 * parameters to a path, with the Mk2 variants putting the api2 base prefix in front. The
 * buildQueryUrl overloads assemble the string and honour their platform and version flags, while
 * the buildMk2Url overloads and buildBarcodeUrl call them with both flags forced on. The static
 * buildUrl is a shortcut into the shared Defaults instance. Values are concatenated exactly as
 * given.
 */
package jp.co.norvania.app.url;

import androidx.annotation.NonNull;

public final class UrlBuilder {

    /**
     * The one Defaults object; its constructor is private, so other classes reach every builder
     * method through this field.
     */
    @NonNull
    public static final Defaults instance = new Defaults();

    /**
     * Forwards to the seven-argument buildMk2Url, so its own two flags do not change the result.
     * Example: uri "coupon", uid "U", hkey "H", rdid "R" and from "F" give the api2 prefix
     * followed by "coupon?uid=U&hkey=H&rdid=R&from=F&platform=android&version=38".
     */
    @NonNull
    public final static String buildUrl(
            @NonNull String uri,
            @NonNull String uid,
            @NonNull String hkey,
            @NonNull String rdid,
            @NonNull String from,
            boolean includePlatform,
            boolean includeAppVer
    ) {
        return UrlBuilder
                .instance
                .buildMk2Url(
                        uri,
                        uid,
                        hkey,
                        rdid,
                        from,
                        includePlatform,
                        includeAppVer
                );
    }

    /**
     * Holds no state, so one shared instance can serve all callers.
     */
    public static final class Defaults {

        private Defaults() {
        }

        /**
         * Goes through the six-argument buildMk2Url, which takes no from value, so the result
         * carries no from parameter.
         */
        @NonNull
        public final String buildBarcodeUrl(
                @NonNull String uri,
                @NonNull String uid,
                @NonNull String hkey,
                @NonNull String rdid,
                @NonNull String barcode
        ) {
            // Platform and version are always on, and barcode is added last. Example: "...&rdid=R&platform=android&version=38&barcode=B".
            return buildMk2Url(
                            uri,
                            uid,
                            hkey,
                            rdid,
                            true,
                            true
                    ) + "&barcode=" + barcode;
        }

        /**
         * Parameters follow a fixed order: uid, hkey, rdid, from, then platform and version when
         * their flags are true. Example: uri "a", from "F", includePlatform true and includeAppVer
         * false give "a?uid=U&hkey=H&rdid=R&from=F&platform=android".
         */
        @NonNull
        public final String buildQueryUrl(
                @NonNull String uri,
                @NonNull String uid,
                @NonNull String hkey,
                @NonNull String rdid,
                @NonNull String from,
                boolean includePlatform,
                boolean includeAppVer
        ) {
            String url = uri +
                    "?uid=" +
                    uid +
                    "&hkey=" +
                    hkey +
                    "&rdid=" +
                    rdid +
                    "&from=" +
                    from;

            if (includePlatform) {
                url = url + "&platform=android";
            }

            if (includeAppVer) {
                url = url + "&version=" + "38";
            }

            return url;
        }

        /**
         * Appends both from and barcode, with barcode placed before platform and version, whereas
         * buildBarcodeUrl puts barcode last.
         */
        @NonNull
        public final String buildMk2Url(
                @NonNull String uri,
                @NonNull String uid,
                @NonNull String hkey,
                @NonNull String rdid,
                @NonNull String from,
                @NonNull String barcode,
                boolean includePlatform,
                boolean includeAppVer
        ) {
            // Platform and version are always on, so this method's own
            // includePlatform and includeAppVer have no effect. uri follows the base prefix
            // directly.
            return "https://platform.example/api2/" +
                    buildQueryUrl(
                            uri,
                            uid,
                            hkey,
                            rdid,
                            from,
                            barcode,
                            true,
                            true
                    );
        }

        /**
         * Same as the from overload but without from: "a?uid=U&hkey=H&rdid=R", followed by the
         * flagged parts.
         */
        @NonNull
        public final String buildQueryUrl(
                @NonNull String uri,
                @NonNull String uid,
                @NonNull String hkey,
                @NonNull String rdid,
                boolean includePlatform,
                boolean includeAppVer
        ) {
            String url = uri +
                    "?uid=" +
                    uid +
                    "&hkey=" +
                    hkey +
                    "&rdid=" +
                    rdid;

            if (includePlatform) {
                url = url + "&platform=android";
            }

            if (includeAppVer) {
                url = url + "&version=" + "38";
            }

            return url;
        }

        /**
         * Adds barcode right after from; the optional platform and version follow it.
         */
        @NonNull
        public final String buildQueryUrl(
                @NonNull String uri,
                @NonNull String uid,
                @NonNull String hkey,
                @NonNull String rdid,
                @NonNull String from,
                @NonNull String barcode,
                boolean includePlatform,
                boolean includeAppVer
        ) {
            String url = uri +
                    "?uid=" +
                    uid +
                    "&hkey=" +
                    hkey +
                    "&rdid=" +
                    rdid +
                    "&from=" +
                    from +
                    "&barcode=" +
                    barcode;

            if (includePlatform) {
                url = url + "&platform=android";
            }

            if (includeAppVer) {
                url = url + "&version=" + "38";
            }

            return url;
        }

        /**
         * This is the overload the static buildUrl calls.
         */
        @NonNull
        public final String buildMk2Url(
                @NonNull String uri,
                @NonNull String uid,
                @NonNull String hkey,
                @NonNull String rdid,
                @NonNull String from,
                boolean includePlatform,
                boolean includeAppVer
        ) {
            // Platform and version are always on, whatever includePlatform and includeAppVer say.
            return "https://platform.example/api2/" +
                    buildQueryUrl(
                            uri,
                            uid,
                            hkey,
                            rdid,
                            from,
                            true,
                            true
                    );
        }

        /**
         * Used by buildBarcodeUrl, which appends barcode after the version parameter added here.
         */
        @NonNull
        public final String buildMk2Url(
                @NonNull String uri,
                @NonNull String uid,
                @NonNull String hkey,
                @NonNull String rdid,
                boolean includePlatform,
                boolean includeAppVer
        ) {
            // Platform and version are always on, whatever includePlatform and includeAppVer say.
            return "https://platform.example/api2/" +
                    buildQueryUrl(
                            uri,
                            uid,
                            hkey,
                            rdid,
                            true,
                            true
                    );
        }
    }
}
