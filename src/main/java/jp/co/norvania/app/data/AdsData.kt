/*
 * Holds one ad group: a display mode, start and end dates as text, and its AdsUrl entries.
 */
package jp.co.norvania.app.data

data class AdsData(
    val displayed_mode: String,
    val display_start_date: String,
    val display_end_date: String,
    val ads: List<AdsUrl>,
)
