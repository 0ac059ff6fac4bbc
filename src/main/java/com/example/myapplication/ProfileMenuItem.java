package com.example.myapplication;

import com.many.hennery.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ProfileMenuItem extends Lambda implements Function1 {
    public static final ProfileMenuItem instance = new ProfileMenuItem();

    ProfileMenuItem() {
        super(1);
    }

    @Override
    public Object invoke(Object item) {
        this.configure((d.a.a.c.c.b_2) item);
        return Unit.INSTANCE;
    }

    /**
     * This item is shown after the divider. The 7 passed to d() matches case 7, which opens
     * ActivityShowFragment with MENU_ID 7.
     */
    public final void configure(d.a.a.c.c.b_2 $receiver) {
        $receiver.d(7L);
        $receiver.e(R.drawable.ic_profile);
        f.c.b.q.a badgeStyle = new f.c.b.q.a();
        badgeStyle.h(-1);
        badgeStyle.g(R.color.design_default_color_secondary_variant);
        $receiver.h(badgeStyle);
    }
}
