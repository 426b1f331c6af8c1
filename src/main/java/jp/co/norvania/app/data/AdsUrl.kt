/*
 * Holds one ad entry as three strings: product, url and banner_url.
 */
package jp.co.norvania.app.data

data class AdsUrl(
    val product: String,
    val url: String,
    val banner_url: String,
)
