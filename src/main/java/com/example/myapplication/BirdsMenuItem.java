package com.example.myapplication;

import com.many.hennery.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class BirdsMenuItem extends Lambda implements Function1 {
    public static final BirdsMenuItem instance = new BirdsMenuItem();

    BirdsMenuItem() {
        super(1);
    }

    @Override
    public Object invoke(Object item) {
        this.configure((d.a.a.c.c.b_2) item);
        return Unit.INSTANCE;
    }

    /**
     * The 1 passed to d() matches case 1 in the drawer click switch, which opens
     * ActivityShowFragment with MENU_ID 1.
     */
    public final void configure(d.a.a.c.c.b_2 $receiver) {
        $receiver.d(1L);
        $receiver.e(R.drawable.ic_birds);
        f.c.b.q.a badgeStyle = new f.c.b.q.a();
        badgeStyle.h(-1);
        badgeStyle.g(R.color.design_default_color_secondary_variant);
        $receiver.h(badgeStyle);
    }
}
