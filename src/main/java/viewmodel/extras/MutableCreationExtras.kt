/*
 * Copies the entries of the given extras into its own map when built, so later writes to either
 * side stay separate. It then reads and writes values by typed key, and set replaces any earlier
 * value.
 */
package viewmodel.extras

public class MutableCreationExtras : CreationExtras {

    public constructor(initialExtras: CreationExtras = Empty) : this(initialExtras.asMap())

    public constructor(initialExtras: Map<Key<*>, Any?>) {
        asMap().putAll(initialExtras)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: Key<T>): T? = asMap()[key] as T?

    public operator fun <T> set(key: Key<T>, t: T) {
        asMap()[key] = t
    }
}
