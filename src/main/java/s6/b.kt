package s6

import A5.r_2

public sealed class b {
    public abstract fun d(): Boolean

    public abstract fun a(collector: d_2)

    /**
     * Result may be null, so callers must handle a failed lookup.
     */
    public abstract fun getContextual(kClass: V5.c_2<*>, typeArgumentsSerializers: List<l6.b<*>> = r_2.i()): l6.b<*>?

    public abstract fun e(baseClass: V5.c_2<*>, serializedClassName: String?): l6.a_2<*>?

    public abstract fun f(baseClass: V5.c_2<*>, value: Any): l6.j_2<*>?
}
