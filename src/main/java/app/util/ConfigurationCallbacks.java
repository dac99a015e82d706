package app.util;

import android.content.res.Configuration;

import androidx.core.util.Consumer;

/**
 * Defines an interface for classes that can have functions added to {@link android.content.res.Configuration} changes.
 */
public interface ConfigurationCallbacks
{
    /**
     * Add a new callback to the {@link Configuration} changes.
     *
     * @param listener listener.
     */
    void addOnConfigurationChangedListener( Consumer<Configuration> listener );

    /**
     * Remove a callback from the {@link Configuration} changes.
     *
     * @param listener listener.
     */
    void removeOnConfigurationChangedListener( Consumer<Configuration> listener );
}
