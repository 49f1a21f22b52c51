package com.jalvino.android.bmp.events;

// Когда сервис синхронизации завершил загрузку списка, приходит это событие.
public class SyncGetFinishedEvent {

}
