/*
 * Mutable row model with empty defaults; JvmName exposes the getter of read to Java as isRead.
 */
package jp.co.norvania.app.data

import android.graphics.Bitmap

/**
 * One row of the news list: a Popinfo message with its tag and the tag's list image.
 */
class NewsDetail {
    var infoId: Long = 0
    var message: String? = null
    @get:JvmName("isRead")
    var read: Boolean = false
    var date: String? = null
    var tagTypeId: Long = 0
    var image: Bitmap? = null
}
