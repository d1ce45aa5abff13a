/*
 * The two outcomes of a back press: step back in page history or close the activity.
 */
package jp.ac.valrivex.ema.sameuraplus.web

enum class BackAction {
    GO_BACK,
    FINISH_ACTIVITY,
}
