/*
 * A single callback; TopScreenFragment, for one, opens the received string in another app.
 */
package jp.co.norvania.app

/**
 * Receives a string result from a dialog, e.g. the URL to open.
 */
interface StringListener {
    fun onResult(url: String)
}
