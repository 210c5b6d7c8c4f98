package pl.com.galnolix.bizerbabs800.main;

/**
 * Lifecycle
 *
 * Uruchamianie i zatrzymywanie obiektu
 *
 */

public interface Lifecycle {
    /**
     * Nazwy start2 i stop2 nie koliduja z metodami klasy Thread
     */
    public void start2();
    /**
     * Stops what start2 started.
     */
    public void stop2();
}
