package com.jalvino.android.bmp.events;

// Событие приходит, когда пользователь не авторизован. Когда, например, нужно отправить запрос, но пользователь
// не заходил под юзернеймом.
public class UnauthorizedUserEvent {
}
