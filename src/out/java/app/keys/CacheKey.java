/*
 * Key that matches when the same owner object, compared by identity, is paired with an equal
 * adapter; valid starts true and plays no part in equality.
 */
package app.keys;

final class CacheKey {
    final Object owner;
    final AgentAdapter adapter;
    volatile boolean valid;

    CacheKey(Object owner, AgentAdapter adapter){
        this.owner = owner;
        this.adapter = adapter;
        this.valid = true;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof CacheKey) && owner == ((CacheKey) obj).owner && adapter.equals(((CacheKey) obj).adapter);
    }

    @Override
    public int hashCode() {
        return owner.hashCode() + adapter.key.hashCode();
    }
}
