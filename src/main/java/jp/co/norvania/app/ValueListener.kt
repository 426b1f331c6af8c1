/*
 * TopScreenFragment implements it for ContentDetail to react to home grid taps.
 */
package jp.co.norvania.app

/**
 * Receives the item of a list that was tapped.
 */
interface ValueListener<T> {
    fun onContentClicked(value: T)
}
