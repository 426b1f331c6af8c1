package jp.co.norvania.app.url;

import androidx.annotation.NonNull;

/**
 * Every Mk2 URL is the fixed API base prefix followed by a query URL built from uri. Version is
 * always the literal 38.
 */
public final class UrlBuilder {

    @NonNull
    public static final Defaults instance = new Defaults();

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
        // includePlatform and includeAppVer are handed on, but the 7-argument buildMk2Url ignores
        // them. The result always carries platform and version.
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

    public static final class Defaults {

        private Defaults() {
        }

        // mask のビットが立っている bool 引数は既定値 true に置き換えて呼び出します。
        public static String buildQueryUrl$default(Defaults defaults, String uri, String uid, String hkey,
                String rdid, String from, String barcode, boolean includePlatform, boolean includeAppVer,
                int mask, Object marker) {
            // Bit n of mask stands for parameter n, counting uri as 0. Here includePlatform is 6
            // (0x40) and includeAppVer is 7 (0x80). A set bit forces true.
            return defaults.buildQueryUrl(uri, uid, hkey, rdid, from, barcode,
                    (mask & 0x40) != 0 ? true : includePlatform, (mask & 0x80) != 0 ? true : includeAppVer);
        }

        public static String buildQueryUrl$default(Defaults defaults, String uri, String uid, String hkey,
                String rdid, String from, boolean includePlatform, boolean includeAppVer, int mask,
                Object marker) {
            // Same scheme without barcode: includePlatform is bit 5 (0x20) and includeAppVer is
            // bit 6 (0x40).
            return defaults.buildQueryUrl(uri, uid, hkey, rdid, from,
                    (mask & 0x20) != 0 ? true : includePlatform, (mask & 0x40) != 0 ? true : includeAppVer);
        }

        public static String buildQueryUrl$default(Defaults defaults, String uri, String uid, String hkey,
                String rdid, boolean includePlatform, boolean includeAppVer, int mask, Object marker) {
            // Same scheme without from and barcode: includePlatform is bit 4 (0x10) and
            // includeAppVer is bit 5 (0x20).
            return defaults.buildQueryUrl(uri, uid, hkey, rdid,
                    (mask & 0x10) != 0 ? true : includePlatform, (mask & 0x20) != 0 ? true : includeAppVer);
        }

        public static String buildMk2Url$default(Defaults defaults, String uri, String uid, String hkey,
                String rdid, String from, String barcode, boolean includePlatform, boolean includeAppVer,
                int mask, Object marker) {
            return defaults.buildMk2Url(uri, uid, hkey, rdid, from, barcode,
                    (mask & 0x40) != 0 ? true : includePlatform, (mask & 0x80) != 0 ? true : includeAppVer);
        }

        public static String buildMk2Url$default(Defaults defaults, String uri, String uid, String hkey,
                String rdid, String from, boolean includePlatform, boolean includeAppVer, int mask,
                Object marker) {
            return defaults.buildMk2Url(uri, uid, hkey, rdid, from,
                    (mask & 0x20) != 0 ? true : includePlatform, (mask & 0x40) != 0 ? true : includeAppVer);
        }

        public static String buildMk2Url$default(Defaults defaults, String uri, String uid, String hkey,
                String rdid, boolean includePlatform, boolean includeAppVer, int mask, Object marker) {
            return defaults.buildMk2Url(uri, uid, hkey, rdid,
                    (mask & 0x10) != 0 ? true : includePlatform, (mask & 0x20) != 0 ? true : includeAppVer);
        }

        @NonNull
        public final String buildBarcodeUrl(
                @NonNull String uri,
                @NonNull String uid,
                @NonNull String hkey,
                @NonNull String rdid,
                @NonNull String barcode
        ) {
            // Mask 48 = 0x10 | 0x20 forces both flags true, so the false arguments have no effect.
            // barcode is added last. Example: "...&rdid=R&platform=android&version=38&barcode=B".
            return buildMk2Url$default(
                            this,
                            uri,
                            uid,
                            hkey,
                            rdid,
                            false,
                            false,
                            48,
                            null
                    ) + "&barcode=" + barcode;
        }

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
            // Parameter order is fixed: uid, hkey, rdid, from, then optional platform and version.
            // Values are inserted as given. Example:
            // "u?uid=1&hkey=k&rdid=r&from=f&platform=android&version=38".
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
                // The version value is a constant, not taken from any argument.
                url = url + "&version=" + "38";
            }

            return url;
        }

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
            // Mask 192 = 0x40 | 0x80 forces platform and version on, so this method's own
            // includePlatform and includeAppVer have no effect. uri follows the base prefix
            // directly.
            return "https://platform.example/api2/" +
                    buildQueryUrl$default(
                            this,
                            uri,
                            uid,
                            hkey,
                            rdid,
                            from,
                            barcode,
                            false,
                            false,
                            192,
                            null
                    );
        }

        @NonNull
        public final String buildQueryUrl(
                @NonNull String uri,
                @NonNull String uid,
                @NonNull String hkey,
                @NonNull String rdid,
                boolean includePlatform,
                boolean includeAppVer
        ) {
            // Same as the from overload, minus the from parameter.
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
            // barcode sits before platform and version here. buildBarcodeUrl appends it after them
            // instead.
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
            // Mask 96 = 0x20 | 0x40 covers the flag bits of the from overload, so both flags come
            // out true.
            return "https://platform.example/api2/" +
                    buildQueryUrl$default(
                            this,
                            uri,
                            uid,
                            hkey,
                            rdid,
                            from,
                            false,
                            false,
                            96,
                            null
                    );
        }

        @NonNull
        public final String buildMk2Url(
                @NonNull String uri,
                @NonNull String uid,
                @NonNull String hkey,
                @NonNull String rdid,
                boolean includePlatform,
                boolean includeAppVer
        ) {
            // Mask 48 = 0x10 | 0x20 covers the flag bits of this overload, so both flags come out
            // true whatever is passed.
            return "https://platform.example/api2/" +
                    buildQueryUrl$default(
                            this,
                            uri,
                            uid,
                            hkey,
                            rdid,
                            false,
                            false,
                            48,
                            null
                    );
        }
    }
}
