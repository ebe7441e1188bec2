/*
 * Declares the lookups a serializers module answers: contextual serializers by class, polymorphic
 * strategies by serial name or by value, and a dump of every registration to a collector.
 */
package serialization.modules

import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.modules.SerializersModuleCollector

/**
 * Being sealed, it can be subclassed only within its own package and module.
 */
public sealed class SerializersModule {
    public abstract fun hasInterfaceContextualSerializers(): Boolean

    public abstract fun dumpTo(collector: SerializersModuleCollector)

    /**
     * Result may be null, so callers must handle a failed lookup.
     */
    public abstract fun getContextual(kClass: KClass<*>, typeArgumentsSerializers: List<KSerializer<*>> = emptyList()): KSerializer<*>?

    public abstract fun getPolymorphic(baseClass: KClass<*>, serializedClassName: String?): DeserializationStrategy<*>?

    public abstract fun getPolymorphic(baseClass: KClass<*>, value: Any): SerializationStrategy<*>?
}
