/*
 * Checks HttpRequest and LoginRequest against the local Backend. Each test fires requests, records
 * every callback into events in arrival order, waits until the expected count is reached, and then
 * compares the whole list, so both content and order count. note also checks that each callback
 * runs on the main looper.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.html.HttpRequest;
import app.html.LoginRequest;

/** The request layer that every job rests on, against the backend stand-in. */
public class RequestTest extends AppTest {
    private final List<String> events = new ArrayList<>();

    private void note(String event) {
        // A callback delivered on any other thread fails here before its event is recorded.
        assertEquals(Looper.getMainLooper(), Looper.myLooper());
        events.add(event);
    }

    @Test
    public void repliesOnTheMainThreadAndCarriesTheSessionCookie() {
        signIn();
        new HttpRequest(RuntimeEnvironment.getApplication(), "https://backend.example/s17",
                response -> note(response.getString("title")), error -> note("error " + error), () -> note("finish"));
        waitFor(() -> events.size() == 2);
        assertEquals(List.of("Последние выплаты", "finish"), events);
        // The logged request carries the Cookie header that was sent, so this passes only if
        // signIn left a session cookie for this host.
        assertTrue(backend.requests.stream().anyMatch(r -> r.startsWith("GET /s17 {} session=")));
    }

    @Test
    public void aRefusalReachesOnErrorWithTheServersText() {
        // Backend's s20 rejects the wrong password with an error field, and that text is what
        // onError receives.
        new LoginRequest(RuntimeEnvironment.getApplication(), "https://birdfarm.example/s20",
                response -> note("response"), error -> note(error), () -> note("finish"),
                Map.of("username", "farmer", "password", "wrong"));
        waitFor(() -> events.size() == 2);
        assertEquals(List.of("Неверный логин или пароль", "finish"), events);
    }

    @Test
    public void noConnectionReachesOnErrorAndNullCallbacksAreSkipped() {
        backend.down = true;
        // With the connection dropped and both onResponse and onError null, only onFinish fires,
        // so exactly one event is awaited before the second request.
        new HttpRequest(RuntimeEnvironment.getApplication(), "https://app.example/s4", null, null, () -> note("finish"));
        waitFor(() -> events.size() == 1);
        new HttpRequest(RuntimeEnvironment.getApplication(), "https://app.example/s4", null,
                error -> note(error), () -> note("finish"));
        waitFor(() -> events.size() == 3);
        // While down is set, Backend closes the exchange without a reply, so this error text comes
        // from the client side rather than the server.
        assertEquals(List.of("finish", "Нет подключения к Интернету… Пожалуйста, проверьте подключение", "finish"), events);
    }
}
