package org.bukkit.persistence;

/** Stand-in for Bukkit's PersistentDataType: the type a persistent value is stored as. */
public final class PersistentDataType<T> {
    /**
     * Unlike Bukkit's, these types convert nothing, and containers match them only by identity.
     */
    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>();
    public static final PersistentDataType<Short> SHORT = new PersistentDataType<>();
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>();
    public static final PersistentDataType<Long> LONG = new PersistentDataType<>();
    public static final PersistentDataType<Double> DOUBLE = new PersistentDataType<>();
    public static final PersistentDataType<String> STRING = new PersistentDataType<>();

    private PersistentDataType() {
    }
}
