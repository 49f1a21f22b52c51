package com.jalvino.android.bmp.events;

// Загружены пользователи.
public class UsersLoadedEvent {
}
