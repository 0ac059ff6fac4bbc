package com.example.myapplication;

import com.many.hennery.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ExchangeMenuItem extends Lambda implements Function1 {
    public static final ExchangeMenuItem instance = new ExchangeMenuItem();

    ExchangeMenuItem() {
        super(1);
    }

    @Override
    public Object invoke(Object item) {
        this.configure((d.a.a.c.c.b_2) item);
        return Unit.INSTANCE;
    }

    /**
     * The 4 passed to d() matches case 4, which opens ActivityShowFragment with MENU_ID 4, and the
     * "badge4" key in onResume.
     */
    public final void configure(d.a.a.c.c.b_2 $receiver) {
        $receiver.d(4L);
        $receiver.e(R.drawable.ic_exchange);
        f.c.b.q.a badgeStyle = new f.c.b.q.a();
        badgeStyle.h(-1);
        badgeStyle.g(R.color.design_default_color_secondary_variant);
        $receiver.h(badgeStyle);
    }
}
