package com.example.myapplication;

import app.html.ErrorCallback;

public final class LoginErrorListener implements ErrorCallback {
    final ActivitySplashScreen activity;
    final f.b.b.b.r.b_2 builder;
    final String login;
    final String password;

    LoginErrorListener(ActivitySplashScreen activitySplashScreen, f.b.b.b.r.b_2 builder, String login, String password) {
        this.activity = activitySplashScreen;
        this.builder = builder;
        this.login = login;
        this.password = password;
    }

    @Override
    public void onError(String str) {
        // Without a connection offer a retry; any other error goes to the login screen
        if ("Нет подключения к Интернету… Пожалуйста, проверьте подключение".equals(str)) {
            this.builder.o(str);
            this.builder.u(false);
            this.builder.z("Попробовать еще раз...", new RetryClickListener(this));
            this.builder.a();
            this.builder.p();
            return;
        }
        this.activity.navigateAfterDelay(true);
    }
}
