/*
 * Maps every VastError to the fixed string "-1", ignoring the error's contents.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError

private object ErrorMacroMinusOneA : (VastError) -> String {
    override fun invoke(error: VastError): String = "-1"
}
