package viewmodel.extras

/**
 * Holds keyed values in one shared map and leaves get to subclasses. asMap hands out the live map,
 * not a copy. equals and hashCode use only the map, so Empty equals any MutableCreationExtras with
 * no entries.
 */
public sealed class CreationExtras {

    public interface Key<T>

    private val extras: MutableMap<Key<*>, Any?> = mutableMapOf()

    public abstract operator fun <T> get(key: Key<T>): T?

    public fun asMap(): MutableMap<Key<*>, Any?> = extras

    override fun equals(other: Any?): Boolean =
        other is CreationExtras && this.extras == other.extras

    override fun hashCode(): Int = extras.hashCode()

    override fun toString(): String = "CreationExtras(extras=$extras)"

    public object Empty : CreationExtras() {
        override fun <T> get(key: Key<T>): T? = null
    }

    public companion object
}
