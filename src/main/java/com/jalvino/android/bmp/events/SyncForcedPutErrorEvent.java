package com.jalvino.android.bmp.events;

// При ошибке синхронизации, когда делался запрос в форсированном режиме.
public class SyncForcedPutErrorEvent {
}
