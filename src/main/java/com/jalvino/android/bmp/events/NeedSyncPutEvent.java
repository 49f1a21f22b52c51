package com.jalvino.android.bmp.events;

// Вызывается при необходимости синхронизировать данные на сервере, но не срочно. Не приоритетно, так сказать.
public class NeedSyncPutEvent {
}
