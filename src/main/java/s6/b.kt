package s6

import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.modules.SerializersModuleCollector

public sealed class b {
    public abstract fun d(): Boolean

    public abstract fun a(collector: SerializersModuleCollector)

    /**
     * Result may be null, so callers must handle a failed lookup.
     */
    public abstract fun getContextual(kClass: KClass<*>, typeArgumentsSerializers: List<KSerializer<*>> = emptyList()): KSerializer<*>?

    public abstract fun e(baseClass: KClass<*>, serializedClassName: String?): DeserializationStrategy<*>?

    public abstract fun f(baseClass: KClass<*>, value: Any): SerializationStrategy<*>?
}
