/*
 * A FlowCollector whose emit accepts any Either value and discards it without any action.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.rx.FlowCollector

private object UrlRequestCollector : FlowCollector<Either<*, *>> {
    override fun emit(it: Either<*, *>) {}
}
