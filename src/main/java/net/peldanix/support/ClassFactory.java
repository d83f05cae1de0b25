package net.peldanix.support;

public interface ClassFactory<T> {
    /**
     * Returns an instance of clazz; how it is made is up to implementations.
     */
    T newInstance(Class<T> clazz);
}
