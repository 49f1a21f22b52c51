/*
 * Same behavior as ErrorMacroMinusOneA: any VastError yields the constant string "-1".
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError

private object ErrorMacroMinusOneB : (VastError) -> String {
    override fun invoke(error: VastError): String = "-1"
}
