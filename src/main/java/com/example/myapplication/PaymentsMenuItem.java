package com.example.myapplication;

import com.many.hennery.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class PaymentsMenuItem extends Lambda implements Function1 {
    public static final PaymentsMenuItem instance = new PaymentsMenuItem();

    PaymentsMenuItem() {
        super(1);
    }

    @Override
    public Object invoke(Object item) {
        this.configure((d.a.a.c.c.b_2) item);
        return Unit.INSTANCE;
    }

    /**
     * This item is added only when the "spa" setting is true. The 3 passed to d() matches case 3,
     * which opens ActivityTransfer directly.
     */
    public final void configure(d.a.a.c.c.b_2 $receiver) {
        $receiver.d(3L);
        $receiver.e(R.drawable.ic_payments);
        f.c.b.q.a badgeStyle = new f.c.b.q.a();
        badgeStyle.h(-1);
        badgeStyle.g(R.color.design_default_color_secondary_variant);
        $receiver.h(badgeStyle);
    }
}
