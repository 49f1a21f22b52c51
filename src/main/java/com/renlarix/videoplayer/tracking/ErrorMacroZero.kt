/*
 * Maps every VastError to the constant string "0", never inspecting the error.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError

private object ErrorMacroZero : (VastError) -> String {
    override fun invoke(error: VastError): String = "0"
}
