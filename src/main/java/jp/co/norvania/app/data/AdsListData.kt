/*
 * Wraps a list of AdsData groups in a single value.
 */
package jp.co.norvania.app.data

data class AdsListData(
    val adsData: List<AdsData>,
)
